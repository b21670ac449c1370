/*
 * Login screen offering two social browser logins, an SMS-code login and an email-code login; each
 * ends by sending the backend's token to the server and closing the screen. Button handlers call
 * BackendClient asynchronously and return through execute on the Minecraft instance before
 * touching any field, so screen state changes only on that thread. Social login stores a session,
 * opens its URL and polls every 3 seconds until a token arrives, 40 polls fail, or another session
 * replaces it. The SMS and email flows keep the session id from their send step for the verify
 * step.
 */
package com.cyriria.client;

import com.google.gson.JsonObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LoginScreen extends Screen {
    /**
     * Static, so it is shared by all LoginScreen instances and outlives any single screen. Its one
     * thread runs scheduled polls one at a time.
     */
    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor();
    private EditBox phoneInput;
    private EditBox codeInput;
    private EditBox emailInput;
    private EditBox emailCodeInput;
    private String status = "请选择登录方式。";
    /**
     * Id of the current social session. Poll results for any other id are dropped, so starting a
     * new session ends the older polling loop.
     */
    private String activeSession = "";
    /**
     * Session ids taken from the send replies. Email verify refuses to run while emailSession is
     * blank; SMS verify sends smsSession even when it is empty.
     */
    private String smsSession = "";
    private String emailSession = "";
    /**
     * URL of the current social session, shown shortened and used by the copy button. A blank
     * value means no session has been started.
     */
    private String activeUrl = "";
    private int pollCount = 0;

    public LoginScreen() {
        super(Component.m_237113_("服务器登录"));
    }

    @Override
    protected void m_7856_() {
        int centerX = this.f_96543_ / 2;
        // Example: a height of 240 gives 120 - 154 = -34, clamped to 22; a height of 600 gives
        // 146. m_88315_ repeats this formula so the panel lines up with these widgets, and the two
        // must change together.
        int top = Math.max(22, this.f_96544_ / 2 - 154);

        // Rows sit 28 pixels apart below top. Paired widgets are 100 wide with a 4-pixel gap
        // either side of centerX, matching the 208-wide single widgets.
        this.m_142416_(Button.m_253074_(Component.m_237113_("QQ 登录"), button -> startSocial("qq"))
                .m_252987_(centerX - 104, top, 100, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("微信登录"), button -> startSocial("wx"))
                .m_252987_(centerX + 4, top, 100, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("复制授权链接"), button -> copyUrl())
                .m_252987_(centerX - 104, top + 28, 208, 20)
                .m_253136_());

        phoneInput = new EditBox(this.f_96547_, centerX - 104, top + 60, 208, 20, Component.m_237113_("手机号"));
        phoneInput.m_257771_(Component.m_237113_("手机号"));
        this.m_142416_(phoneInput);
        codeInput = new EditBox(this.f_96547_, centerX - 104, top + 88, 100, 20, Component.m_237113_("验证码"));
        codeInput.m_257771_(Component.m_237113_("验证码"));
        this.m_142416_(codeInput);
        this.m_142416_(Button.m_253074_(Component.m_237113_("发送验证码"), button -> sendSms())
                .m_252987_(centerX + 4, top + 88, 100, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("手机登录"), button -> verifySms())
                .m_252987_(centerX - 104, top + 116, 208, 20)
                .m_253136_());

        emailInput = new EditBox(this.f_96547_, centerX - 104, top + 144, 208, 20, Component.m_237113_("邮箱地址"));
        emailInput.m_257771_(Component.m_237113_("邮箱验证码登录"));
        this.m_142416_(emailInput);
        emailCodeInput = new EditBox(this.f_96547_, centerX - 104, top + 172, 100, 20, Component.m_237113_("邮箱验证码"));
        emailCodeInput.m_257771_(Component.m_237113_("验证码"));
        this.m_142416_(emailCodeInput);
        this.m_142416_(Button.m_253074_(Component.m_237113_("发送邮件"), button -> sendEmail())
                .m_252987_(centerX + 4, top + 172, 100, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237113_("邮箱登录"), button -> verifyEmail())
                .m_252987_(centerX - 104, top + 200, 208, 20)
                .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        int centerX = this.f_96543_ / 2;
        int top = Math.max(22, this.f_96544_ / 2 - 154);
        // The panel spans 264 pixels across and runs from top - 38 to top + 240, enclosing every
        // widget and the status line at top + 230.
        guiGraphics.m_280509_(centerX - 132, top - 38, centerX + 132, top + 240, 0xE8172A3A);
        guiGraphics.m_280509_(centerX - 132, top - 38, centerX + 132, top - 35, 0xFF4ED6A4);
        guiGraphics.m_280137_(this.f_96547_, "星河网络", centerX, top - 25, 0xFF6EE7B7);
        guiGraphics.m_280137_(this.f_96547_, "安全登录到此服务器", centerX, top - 10, 0xFFEAF2FF);

        if (!activeUrl.isBlank()) {
            guiGraphics.m_280488_(this.f_96547_, "授权地址：", centerX - 104, top + 40, 0xFFA7BDD6);
            // A URL longer than 43 characters shows its first 43 followed by "...". For example, a
            // 60-character URL displays as 46 characters.
            String display = activeUrl.length() > 43 ? activeUrl.substring(0, 43) + "..." : activeUrl;
            guiGraphics.m_280488_(this.f_96547_, display, centerX - 48, top + 40, 0xFF6EE7B7);
        }
        guiGraphics.m_280137_(this.f_96547_, status, centerX, top + 230, 0xFFE0E9F4);
        // Called last so the widgets draw on top of the panel and text.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    /**
     * Asks the backend for a social session, opens the returned URL and starts polling. Failures
     * leave the previous session and URL untouched.
     */
    private void startSocial(String type) {
        setStatus("正在创建登录会话...");
        BackendClient.startSocial(type).thenAccept(json -> Minecraft.m_91087_().execute(() -> {
            // A missing or false "ok" counts as failure, and the backend's message is shown when
            // it sent one.
            if (!json.has("ok") || !json.get("ok").getAsBoolean()) {
                setStatus(message(json, "创建登录会话失败。"));
                return;
            }
            String url = json.get("url").getAsString();
            // Only a web link is handed to the system's browser.
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                setStatus("创建登录会话失败。");
                return;
            }
            // Set before schedulePoll, which captures this value as the session it polls.
            activeSession = json.get("session").getAsString();
            activeUrl = url;
            Util.m_137581_().m_137646_(url);
            setStatus("浏览器已打开，请完成授权。");
            // Reset so each new session gets the full 40 polls.
            pollCount = 0;
            schedulePoll();
        })).exceptionally(error -> {
            Minecraft.m_91087_().execute(() -> setStatus("无法连接登录后端。"));
            return null;
        });
    }

    private void schedulePoll() {
        // The session is captured at scheduling time so that handlePollResult and the error path
        // can tell whether it is still current. Each call schedules one poll after 3 seconds, and
        // the next is scheduled only from handlePollResult, so each session has at most one
        // pending poll.
        final String session = activeSession;
        POLLER.schedule(() -> BackendClient.pollSession(session)
                .thenAccept(json -> Minecraft.m_91087_().execute(() -> handlePollResult(session, json)))
                .exceptionally(error -> {
                    Minecraft.m_91087_().execute(() -> {
                        // A connection error is reported only for the current session. No new poll
                        // is scheduled after it, so polling stops until the user starts again.
                        if (session.equals(activeSession)) {
                            setStatus("无法连接登录后端。");
                        }
                    });
                    return null;
                }), 3, TimeUnit.SECONDS);
    }

    private void handlePollResult(String session, JsonObject json) {
        // Results for a session that has since been replaced are ignored.
        if (!session.equals(activeSession)) {
            return;
        }
        // A reply counts as success only when it has ok true and a token.
        if (json.has("ok") && json.get("ok").getAsBoolean() && json.has("token")) {
            submitToken(json.get("token").getAsString());
            return;
        }
        // At 3 seconds between polls, 40 unsuccessful replies mean roughly two minutes plus
        // request time before the timeout message.
        pollCount++;
        if (pollCount >= 40) {
            setStatus("授权超时，请重新登录。");
            return;
        }
        // The backend's message, when present, replaces the waiting text on each round.
        setStatus(message(json, "等待授权完成..."));
        schedulePoll();
    }

    private void sendSms() {
        String phone = phoneInput.m_94155_().trim();
        // The only check is a length of at least 6 after trimming; the content is not validated.
        if (phone.length() < 6) {
            setStatus("请输入正确的手机号。");
            return;
        }
        setStatus("正在发送验证码...");
        BackendClient.sendSms(phone).thenAccept(json -> Minecraft.m_91087_().execute(() -> {
            // A session id is stored whenever one is returned, even in a reply with ok false.
            if (json.has("session")) {
                smsSession = json.get("session").getAsString();
            }
            // The backend's message wins over both defaults; the ok flag only picks the fallback
            // text.
            setStatus(message(json, json.has("ok") && json.get("ok").getAsBoolean() ? "验证码已发送。" : "验证码发送失败。"));
        })).exceptionally(error -> {
            Minecraft.m_91087_().execute(() -> setStatus("无法连接登录后端。"));
            return null;
        });
    }

    private void verifySms() {
        String phone = phoneInput.m_94155_().trim();
        String code = codeInput.m_94155_().trim();
        // Requires at least 6 characters of phone number and 4 of code. Unlike verifyEmail, a
        // blank smsSession does not block the request.
        if (phone.length() < 6 || code.length() < 4) {
            setStatus("请输入手机号和验证码。");
            return;
        }
        setStatus("正在验证...");
        BackendClient.verifySms(phone, code, smsSession).thenAccept(json -> Minecraft.m_91087_().execute(() -> {
            if (!json.has("ok") || !json.get("ok").getAsBoolean() || !json.has("token")) {
                setStatus(message(json, "验证码错误或已过期。"));
                return;
            }
            submitToken(json.get("token").getAsString());
        })).exceptionally(error -> {
            Minecraft.m_91087_().execute(() -> setStatus("无法连接登录后端。"));
            return null;
        });
    }

    private void sendEmail() {
        String email = emailInput.m_94155_().trim();
        // The only check is that the address contains "@".
        if (!email.contains("@")) {
            setStatus("请输入正确的邮箱地址。");
            return;
        }
        setStatus("正在发送邮件验证码...");
        BackendClient.sendEmail(email).thenAccept(json -> Minecraft.m_91087_().execute(() -> {
            if (json.has("session")) {
                emailSession = json.get("session").getAsString();
            }
            setStatus(message(json, json.has("ok") && json.get("ok").getAsBoolean() ? "邮件验证码已发送。" : "邮件发送失败。"));
        })).exceptionally(error -> {
            Minecraft.m_91087_().execute(() -> setStatus("无法连接登录后端。"));
            return null;
        });
    }

    private void verifyEmail() {
        String email = emailInput.m_94155_().trim();
        String code = emailCodeInput.m_94155_().trim();
        // The email flow needs a session from sendEmail first, so all three conditions share one
        // message.
        if (!email.contains("@") || code.length() < 4 || emailSession.isBlank()) {
            setStatus("请先发送邮件验证码，再输入验证码。");
            return;
        }
        setStatus("正在验证邮箱...");
        BackendClient.verifyEmail(email, code, emailSession).thenAccept(json -> Minecraft.m_91087_().execute(() -> {
            if (!json.has("ok") || !json.get("ok").getAsBoolean() || !json.has("token")) {
                setStatus(message(json, "邮箱验证码错误或已过期。"));
                return;
            }
            submitToken(json.get("token").getAsString());
        })).exceptionally(error -> {
            Minecraft.m_91087_().execute(() -> setStatus("无法连接登录后端。"));
            return null;
        });
    }

    private void copyUrl() {
        // Requires a URL from a successful social session. The copy goes through f_91068_.
        if (activeUrl.isBlank()) {
            setStatus("请先点击 QQ 或微信登录生成授权链接。");
            return;
        }
        Minecraft.m_91087_().f_91068_.m_90911_(activeUrl);
        setStatus("授权链接已复制，请粘贴到浏览器打开。");
    }

    private void submitToken(String token) {
        // The token goes to the server over the channel before the screen is cleared with
        // m_91152_(null).
        ClientNetwork.CHANNEL.sendToServer(new AuthTokenPacket(token));
        setStatus("登录成功，正在进入服务器...");
        Minecraft.m_91087_().m_91152_(null);
    }

    private void setStatus(String text) {
        status = text;
    }

    private static String message(JsonObject json, String fallback) {
        // The backend's "message" is preferred whenever the key exists; otherwise the caller's
        // fallback is used.
        return json.has("message") ? json.get("message").getAsString() : fallback;
    }
}
