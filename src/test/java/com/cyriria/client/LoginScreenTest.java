/*
 * Walks LoginScreen through its social, SMS and email sign-in flows and its failure messages by
 * pressing buttons and filling boxes found by label or hint. The screen's state is read from the
 * texts its render records, and the client-thread queue is run until the expected status appears
 * or the screen closes. All tests share one backend, one client and one list of the messages the
 * server side received, which open clears.
 */
package com.cyriria.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import com.mojang.authlib.GameProfile;
import com.sun.net.httpserver.HttpServer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.player.LocalPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.LoginBackend;

/** Drives LoginScreen as the game would, against the stand-in backend, with the game server catching the token. */
class LoginScreenTest {
    private static final Minecraft MINECRAFT = Minecraft.m_91087_();
    /**
     * The backend's gateway records each code it sends here, keyed by phone or email, so a test
     * can type the real code.
     */
    private static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();
    private static final List<Object> SERVER_RECEIVED = new CopyOnWriteArrayList<>();
    private static String backend;

    @BeforeAll
    static void startBackend() throws Exception {
        new ClientLoginMod();
        // Swaps the channel's default server side, which drops messages, for this list.
        ClientNetwork.CHANNEL.connect(SERVER_RECEIVED::add);
        backend = LoginBackend.start(0, SENT_CODES::put);
        MINECRAFT.f_91074_ = new LocalPlayer(new GameProfile(UUID.randomUUID(), "Steve"));
    }

    @Test
    void socialLoginSendsTheTokenOnceTheBrowserAuthorises() throws Exception {
        open(backend);
        click("复制授权链接");
        // Copying before a social login has started gives this hint at once, with no client task
        // run.
        assertShows("请先点击 QQ 或微信登录生成授权链接。");
        click("QQ 登录");
        awaitStatus("浏览器已打开，请完成授权。");
        click("复制授权链接");
        String url = MINECRAFT.f_91068_.clipboard();
        assertTrue(url.startsWith(backend + "/authorize"), url);
        // Requesting the link acts as the browser: the backend marks the session authorised, and
        // the screen's polling then finds the token.
        HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.discarding());
        awaitTokenAtServer();
    }

    @Test
    void smsLoginChecksThePhoneAndTheCode() throws Exception {
        open(backend);
        type("手机号", "12345");
        click("发送验证码");
        assertShows("请输入正确的手机号。");
        type("手机号", "13800000000");
        click("发送验证码");
        awaitStatus("验证码已发送。");
        type("验证码", "wrong");
        click("手机登录");
        awaitStatus("Wrong or expired code.");
        type("验证码", SENT_CODES.get("13800000000"));
        click("手机登录");
        awaitTokenAtServer();
    }

    @Test
    void emailLoginNeedsTheSentCode() throws Exception {
        open(backend);
        type("邮箱地址", "steve@example.com");
        type("邮箱验证码", "123456");
        click("邮箱登录");
        // Verifying before a code was sent is refused at once, with no client task run.
        assertShows("请先发送邮件验证码，再输入验证码。");
        click("发送邮件");
        awaitStatus("邮件验证码已发送。");
        type("邮箱验证码", SENT_CODES.get("steve@example.com"));
        click("邮箱登录");
        awaitTokenAtServer();
    }

    @Test
    void backendFailuresShowTheirMessages() throws Exception {
        int closedPort;
        // Closing the socket frees its port, so a connection to it is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        open("http://127.0.0.1:" + closedPort);
        click("QQ 登录");
        awaitStatus("无法连接登录后端。");
        // The consent page answers text, not JSON.
        open(backend + "/authorize");
        click("微信登录");
        awaitStatus("后端返回格式错误。");
        // A backend whose social link is not a web link, then one that stops while the screen polls.
        String[] url = {"file:///etc/passwd"};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path answers success with the link url[0] holds, so one server gives a non-web
            // link first and a web link after.
            byte[] reply = ("{\"ok\":true,\"session\":\"s\",\"url\":\"" + url[0] + "\"}").getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        open("http://127.0.0.1:" + server.getAddress().getPort());
        click("QQ 登录");
        awaitStatus("创建登录会话失败。");
        url[0] = "https://example.com/authorize";
        click("QQ 登录");
        awaitStatus("浏览器已打开，请完成授权。");
        server.stop(0);
        awaitStatus("无法连接登录后端。");
    }

    private static void open(String backendUrl) {
        LoginState.configure(backendUrl, "survival", "ticket-1");
        MINECRAFT.m_91152_(new LoginScreen());
        SERVER_RECEIVED.clear();
    }

    /**
     * A missing widget gives a NullPointerException, and a widget of the other kind gives a
     * ClassCastException.
     */
    private static void click(String text) {
        ((Button) MINECRAFT.f_91080_.widget(text)).onPress();
    }

    private static void type(String box, String value) {
        ((EditBox) MINECRAFT.f_91080_.widget(box)).setValue(value);
    }

    /**
     * Renders the open screen into a fresh GuiGraphics and returns the texts drawn, in order;
     * statuses are matched exactly against them.
     */
    private static List<String> drawn() {
        GuiGraphics guiGraphics = new GuiGraphics();
        MINECRAFT.f_91080_.m_88315_(guiGraphics, 0, 0, 0);
        return guiGraphics.texts;
    }

    private static void assertShows(String status) {
        assertTrue(drawn().contains(status), () -> String.join("\n", drawn()));
    }

    private static void awaitStatus(String status) throws InterruptedException {
        // runUntil gives up silently at its limit, so the assertion after it is what fails and
        // lists the drawn texts.
        runUntil(() -> drawn().contains(status));
        assertShows(status);
    }

    private static void awaitTokenAtServer() throws InterruptedException {
        runUntil(() -> MINECRAFT.f_91080_ == null);
        assertTrue(MINECRAFT.f_91080_ == null, "the screen is still open");
        // The first message since open must be the token packet; a message of another type fails
        // the cast.
        AuthTokenPacket packet = (AuthTokenPacket) SERVER_RECEIVED.get(0);
        assertFalse(packet.token().isBlank());
    }

    /** Runs the client thread's tasks until the condition holds, for up to 20 seconds. */
    private static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Each runTask waits at most 100 ms, so the condition is rechecked even while no task
        // arrives.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            MINECRAFT.runTask(100);
        }
    }
}
