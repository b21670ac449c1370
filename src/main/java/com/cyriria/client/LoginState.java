/*
 * Holds the backend URL, server id and ticket received from the server in static fields, which
 * BackendClient reads to build each request. Until configure runs, all three are empty strings.
 */
package com.cyriria.client;

public final class LoginState {
    private static String backendUrl = "";
    private static String serverId = "";
    private static String ticket = "";

    private LoginState() {
    }

    public static void configure(String url, String server, String signedTicket) {
        // A null argument becomes an empty string, so the getters never return null.
        backendUrl = normalize(url);
        serverId = server == null ? "" : server;
        ticket = signedTicket == null ? "" : signedTicket;
    }

    public static String backendUrl() {
        return backendUrl;
    }

    public static String serverId() {
        return serverId;
    }

    public static String ticket() {
        return ticket;
    }

    public static String endpoint(String path) {
        // Leading slashes are removed from path before joining with a single "/". For example,
        // base "b" and "/api.php?action=x" give "b/api.php?action=x".
        return backendUrl + "/" + path.replaceFirst("^/+", "");
    }

    private static String normalize(String url) {
        // Trailing slashes are stripped, so "b///" becomes "b" and endpoint never produces a
        // double slash at the join.
        return url == null ? "" : url.replaceAll("/+$", "");
    }
}
