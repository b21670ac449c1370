// Stand-in for the login backend (api.php), a sign-in service that can't be had here: a small HTTP
// server on 127.0.0.1 that keeps its sessions, codes and tokens in memory. Its /authorize page
// stands for the QQ or WeChat consent page; the gateway it is given stands for SMS and mail.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public final class LoginBackend {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Social sessions: the token once authorised in the browser, else "". */
    private final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** The code sent to each phone or address. */
    private final Map<String, String> codes = new ConcurrentHashMap<>();
    private final BiConsumer<String, String> gateway;
    private final HttpServer server;

    private LoginBackend(int port, BiConsumer<String, String> gateway) throws IOException {
        this.gateway = gateway;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api.php", exchange -> reply(exchange, api(exchange).toString()));
        server.createContext("/authorize", exchange -> {
            String session = query(exchange).getOrDefault("session", "");
            boolean known = sessions.replace(session, "", UUID.randomUUID().toString());
            reply(exchange, known ? "Authorised: you may return to the game." : "No session waits for this consent.");
        });
        server.start();
    }

    /** Starts the backend on the port (0 picks a free one); the gateway gets (phone or address, code). */
    public static String start(int port, BiConsumer<String, String> gateway) throws IOException {
        InetSocketAddress address = new LoginBackend(port, gateway).server.getAddress();
        return "http://127.0.0.1:" + address.getPort();
    }

    public static void main(String[] args) throws IOException {
        String url = start(Integer.parseInt(args[0]), (to, code) -> System.out.println("[gateway] code " + code + " sent to " + to));
        System.out.println("Login backend listening on " + url);
    }

    private JsonObject api(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JsonObject body = exchange.getRequestMethod().equals("POST")
                ? JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject()
                : new JsonObject();
        query.forEach(body::addProperty);
        JsonObject json = new JsonObject();
        if (text(body, "ticket").isEmpty()) {
            return fail(json, "Missing ticket.");
        }
        String address = "http://" + exchange.getRequestHeaders().getFirst("Host");
        String action = text(body, "action");
        String session = UUID.randomUUID().toString();
        switch (action) {
            case "social_start" -> {
                sessions.put(session, "");
                json.addProperty("session", session);
                json.addProperty("url", address + "/authorize?session=" + session);
            }
            case "session_status" -> {
                String token = sessions.getOrDefault(text(body, "session"), "");
                if (token.isEmpty()) {
                    return fail(json, null);
                }
                json.addProperty("token", token);
            }
            case "sms_send", "email_send" -> {
                String to = text(body, action.equals("sms_send") ? "phone" : "email");
                String code = String.format("%06d", RANDOM.nextInt(1_000_000));
                codes.put(to, code);
                gateway.accept(to, code);
                json.addProperty("session", session);
            }
            case "sms_verify", "email_verify" -> {
                String to = text(body, action.equals("sms_verify") ? "phone" : "email");
                if (!codes.remove(to, text(body, "code"))) {
                    return fail(json, "Wrong or expired code.");
                }
                json.addProperty("token", UUID.randomUUID().toString());
            }
            default -> {
                return fail(json, "Unknown action.");
            }
        }
        json.addProperty("ok", true);
        return json;
    }

    private static JsonObject fail(JsonObject json, String message) {
        json.addProperty("ok", false);
        if (message != null) {
            json.addProperty("message", message);
        }
        return json;
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) ? body.get(name).getAsString() : "";
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void reply(HttpExchange exchange, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
