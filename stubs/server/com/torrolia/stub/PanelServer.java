// Stand-in for the IPTV panel server that the app talks to. It listens on 127.0.0.1 and is
// reached through Java's proxy setting, so it answers whatever host a request names. Each "mode"
// (JSON POST body or GET query) is answered from stubs/catalogue.json; any other path is served
// from stubs/media. Activation, login and key restore are the licence check: they are always
// refused.
package com.torrolia.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class PanelServer {
    /** The refusal status: anything but 100 and 101 keeps the app behind its licence check. */
    public static final int REFUSED = 103;

    private final HttpServer server;
    private final JSONObject catalogue;
    private final Path media;
    /** Every request that reached the server, in order, as "mode" or the path of a file. */
    public final List<String> requests = new ArrayList<>();

    public PanelServer(Path stubs) throws IOException, JSONException {
        catalogue = new JSONObject(new String(Files.readAllBytes(stubs.resolve("catalogue.json")), StandardCharsets.UTF_8));
        media = stubs.resolve("media");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server and points the JVM's HTTP proxy setting at it. */
    public static PanelServer startAsProxy() throws IOException, JSONException {
        PanelServer panel = new PanelServer(Paths.get("stubs"));
        panel.server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(panel.server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        return panel;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            JSONObject request = readRequest(exchange, uri);
            String mode = request.optString("mode", null);
            synchronized (requests) {
                requests.add(mode != null ? mode : uri.getPath());
            }
            if (mode == null) {
                serveFile(exchange, uri.getPath());
                return;
            }
            Object reply = answer(mode, request, exchange.getRequestMethod());
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            send(exchange, 200, body);
        } catch (JSONException | RuntimeException e) {
            send(exchange, 400, String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JSONObject readRequest(HttpExchange exchange, URI uri) throws IOException, JSONException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JSONObject request = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
        String query = uri.getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    request.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return request;
    }

    private Object answer(String mode, JSONObject request, String method) throws JSONException {
        switch (mode) {
            case "active":
            case "login":
            case "restore":
                return refusal(mode);
            case "packages":
                return catalogue.getJSONArray("packages");
            case "channels":
                return catalogue.getJSONArray("channels");
            case "trends":
                return catalogue.getJSONArray("trends");
            case "demand":
                return new JSONObject().put("status", 100)
                        .put("message", "Thank you, \"" + request.getString("title").replace("%20", " ") + "\" has been requested.");
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
        }
    }

    private static JSONObject refusal(String mode) throws JSONException {
        String message = mode.equals("restore") ? "No activation key is registered for this device."
                : mode.equals("login") ? "Login refused: unknown user or password." : "Activation refused: invalid code.";
        return new JSONObject().put("status", REFUSED).put("message", message).put("code", "")
                .put("username", "").put("password", "").put("expire", "").put("code_id", "").put("user_agent", "");
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Path file = media.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(media) || !Files.isRegularFile(file)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
