/*
 * Sends login requests to the configured backend over HTTP and returns each reply as a JSON
 * object. Every public call builds its URL from LoginState.endpoint with an action query. It adds
 * the ticket, the server id for startSocial and the SMS calls, and the local player's uuid and
 * name when present, then goes through getJson or postJson. Both share one HttpClient and map
 * bodies through parse, so an unparseable reply arrives as an object with ok false, while a
 * connection error still fails the future.
 */
package com.cyriria.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.StringJoiner;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

public final class BackendClient {
    /**
     * Shared by every request. The 10-second limit covers only opening the connection; each
     * request also sets its own 15-second timeout.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private BackendClient() {
    }

    /**
     * endpoint already supplies the "?", so further parameters are joined with "&". Values go
     * through encode, so a null becomes an empty parameter. playerParams brings its own leading
     * "&", or nothing.
     */
    public static CompletableFuture<JsonObject> startSocial(String type) {
        String url = LoginState.endpoint("/api.php?action=social_start")
                + "&type=" + encode(type)
                + "&server_id=" + encode(LoginState.serverId())
                + "&ticket=" + encode(LoginState.ticket())
                + playerParams();
        return getJson(url);
    }

    /**
     * Asks for the status of a social session by its id. Only the session, ticket and player are
     * sent here, with no server id.
     */
    public static CompletableFuture<JsonObject> pollSession(String session) {
        String url = LoginState.endpoint("/api.php?action=session_status")
                + "&session=" + encode(session)
                + "&ticket=" + encode(LoginState.ticket())
                + playerParams();
        return getJson(url);
    }

    public static CompletableFuture<JsonObject> sendSms(String phone) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("server_id", LoginState.serverId());
        body.addProperty("ticket", LoginState.ticket());
        addPlayer(body);
        return postJson(LoginState.endpoint("/api.php?action=sms_send"), body);
    }

    /**
     * session is whatever sendSms last returned and can be empty when no send reply carried one.
     */
    public static CompletableFuture<JsonObject> verifySms(String phone, String code, String session) {
        JsonObject body = new JsonObject();
        body.addProperty("phone", phone);
        body.addProperty("code", code);
        body.addProperty("server_id", LoginState.serverId());
        body.addProperty("ticket", LoginState.ticket());
        body.addProperty("session", session);
        addPlayer(body);
        return postJson(LoginState.endpoint("/api.php?action=sms_verify"), body);
    }

    /**
     * Unlike the SMS calls, no server id is put in the body.
     */
    public static CompletableFuture<JsonObject> sendEmail(String email) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("ticket", LoginState.ticket());
        addPlayer(body);
        return postJson(LoginState.endpoint("/api.php?action=email_send"), body);
    }

    public static CompletableFuture<JsonObject> verifyEmail(String email, String code, String session) {
        JsonObject body = new JsonObject();
        body.addProperty("email", email);
        body.addProperty("code", code);
        body.addProperty("session", session);
        body.addProperty("ticket", LoginState.ticket());
        addPlayer(body);
        return postJson(LoginState.endpoint("/api.php?action=email_verify"), body);
    }

    /**
     * The HTTP status is not checked, so any body, including an error reply, is handed to parse.
     */
    private static CompletableFuture<JsonObject> getJson(String url) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(HttpResponse::body)
                .thenApply(BackendClient::parse);
    }

    /**
     * Same pipeline as getJson, but with a UTF-8 JSON body and an explicit JSON content type.
     */
    private static CompletableFuture<JsonObject> postJson(String url, JsonObject body) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                .build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8))
                .thenApply(HttpResponse::body)
                .thenApply(BackendClient::parse);
    }

    // Malformed responses become a failed result instead of an exception.
    private static JsonObject parse(String body) {
        try {
            // Catching Exception also covers valid JSON that is not an object, such as an array or
            // a bare string, because getAsJsonObject throws for those. An empty body ends in the
            // catch as well.
            return JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception exception) {
            JsonObject json = new JsonObject();
            json.addProperty("ok", false);
            json.addProperty("message", "后端返回格式错误。");
            return json;
        }
    }

    private static String playerParams() {
        // The prefix "&" makes a filled result start with it, for example
        // "&player_uuid=…&player_name=…". setEmptyValue("") makes the no-player case yield ""
        // instead of a lone "&".
        StringJoiner joiner = new StringJoiner("&", "&", "");
        joiner.setEmptyValue("");
        Minecraft minecraft = Minecraft.m_91087_();
        // Player fields are added only when f_91074_ is non-null; otherwise the URL carries none.
        if (minecraft.f_91074_ != null) {
            joiner.add("player_uuid=" + encode(minecraft.f_91074_.m_20148_().toString()));
            joiner.add("player_name=" + encode(minecraft.f_91074_.m_36316_().getName()));
        }
        return joiner.toString();
    }

    /**
     * JSON counterpart of playerParams with the same null rule. Values are not URL-encoded here
     * because Gson escapes them when the body is serialized.
     */
    private static void addPlayer(JsonObject body) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ != null) {
            body.addProperty("player_uuid", minecraft.f_91074_.m_20148_().toString());
            body.addProperty("player_name", minecraft.f_91074_.m_36316_().getName());
        }
    }

    private static String encode(String value) {
        // A null becomes an empty string. UTF-8 form encoding turns a space into "+" and reserved
        // characters into %XX escapes.
        return URLEncoder.encode(value == null ? "" : value, StandardCharsets.UTF_8);
    }
}
