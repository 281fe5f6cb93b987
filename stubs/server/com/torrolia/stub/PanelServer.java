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
import java.util.Base64;
import java.util.List;

public class PanelServer {
    /** The refusal status: anything but 100 and 101 keeps the app behind its licence check. */
    public static final int REFUSED = 103;

    private final HttpServer server;
    private final JSONObject catalogue;
    private final Path media;
    /** Every request that reached the server, in order, as "mode" or the path of a file. */
    public final List<String> requests = new ArrayList<>();
    /** The last request of each mode, with its parameters. */
    public final java.util.Map<String, JSONObject> lastRequest = new java.util.concurrent.ConcurrentHashMap<>();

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
            lastRequest.put(mode, request);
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
            case "channels":
            case "trends":
                return catalogue.getJSONArray(mode);
            case "demand":
                return new JSONObject().put("status", 100)
                        .put("message", "Thank you, \"" + request.getString("title").replace("%20", " ") + "\" has been requested.");
            case "movies_cat":
                return categories("movie_categories", request.getString("parent"));
            case "series_cat":
                return categories("series_categories", "all");
            case "movies_list":
                return list("movies", request);
            case "series_list":
                return list("series", request);
            case "movies_latest":
                return latest(catalogue.getJSONArray("movies"), false);
            case "series_latest":
                return latest(catalogue.getJSONArray("series"), true);
            case "movies_filters":
                return filters(request.getInt("catid"));
            case "movies_info":
                return new JSONArray().put(movieInfo(find("movies", request.getInt("movie_id"))));
            case "series_details":
                return seriesDetails(find("series", request.getInt("catid")));
            case "episode_info":
                return new JSONArray().put(episodeInfo(findEpisode(request.getInt("movie_id"))));
            case "series_episodes":
                return seriesEpisodes(find("series", request.getInt("catid")));
            case "comment_get":
                return new JSONObject().put("comments", comments(itemId(request)));
            case "comment_add":
                return addComment(request);
            case "likes":
            case "dislikes":
                JSONObject item = find(request.getString("for").equals("movie") ? "movies" : "series", itemId(request));
                item.put(mode, item.getInt(mode) + 1);
                return new JSONObject().put("status", 100).put(mode, item.getInt(mode));
            case "epg":
                return method.equals("GET") ? epgPage(request.getInt("ch_id"), request.optString("ch_name"))
                        : epg(request.getInt("channel_id"));
            case "osd":
                return osd(request);
            default:
                throw new IllegalArgumentException("Unknown mode " + mode);
        }
    }

    /** "all" lists every category; a number lists the children of that category. */
    private JSONArray categories(String key, String parent) throws JSONException {
        JSONArray all = catalogue.getJSONArray(key);
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject category = all.getJSONObject(i);
            if (parent.equals("all") || category.getInt("parent_id") == Integer.parseInt(parent)) {
                result.put(category);
            }
        }
        return result;
    }

    /** A category's titles filtered by genre and year, or a search ("base64:" + the words). */
    private JSONArray list(String key, JSONObject request) throws JSONException {
        String search = request.optString("search", null);
        if (search != null) {
            search = new String(Base64.getMimeDecoder().decode(search.substring("base64:".length())), StandardCharsets.UTF_8)
                    .trim().toLowerCase();
        }
        // catid 0 is every category, as for the filters; the spinners' hint words are no filter.
        String catid = filter(request, "catid", "0");
        String genre = filter(request, "genre", "Genre");
        String year = filter(request, "year", "Year");
        JSONArray all = catalogue.getJSONArray(key);
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            boolean match = search != null ? item.getString("title").toLowerCase().contains(search)
                    : (catid.equals("all") || item.getInt("catid") == Integer.parseInt(catid))
                    && (genre.equals("all") || genre.equals(item.optString("genre")))
                    && (year.equals("all") || year.equals(item.optString("year")));
            if (match) {
                result.put(summary(item));
            }
        }
        return result;
    }

    /** The request's value for key, or "all" when it is missing or the word that means no filter. */
    private static String filter(JSONObject request, String key, String none) {
        String value = request.optString(key, "all");
        return value.equals(none) ? "all" : value;
    }

    private static JSONObject summary(JSONObject item) throws JSONException {
        return new JSONObject().put("id", item.getInt("id")).put("catid", item.getInt("catid"))
                .put("title", item.getString("title")).put("icon", item.getString("icon"))
                .put("view_order", item.getInt("view_order")).put("views", item.getString("views"));
    }

    /** Newest first; for series, each one's last episode with its season and stream. */
    private static JSONArray latest(JSONArray all, boolean episodes) throws JSONException {
        List<JSONObject> items = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            items.add(all.getJSONObject(i));
        }
        items.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        JSONArray result = new JSONArray();
        for (JSONObject item : items) {
            JSONObject entry = summary(item);
            if (episodes) {
                JSONArray seasons = item.getJSONArray("seasons");
                JSONObject season = seasons.getJSONObject(seasons.length() - 1);
                JSONArray list = season.getJSONArray("episodes");
                JSONObject episode = list.getJSONObject(list.length() - 1);
                entry.put("season", seasons.length()).put("episode", list.length())
                        .put("stream", bestQuality(episode.getJSONObject("qualities"))).put("season_name", season.getString("title"));
            }
            result.put(entry);
        }
        return result;
    }

    private static String bestQuality(JSONObject qualities) throws JSONException {
        String best = "";
        for (String quality : new String[]{"480p", "720p", "1080p", "4k"}) {
            best = qualities.optString(quality, best);
        }
        return best;
    }

    private JSONObject filters(int catid) throws JSONException {
        JSONArray movies = catalogue.getJSONArray("movies");
        java.util.TreeSet<String> genres = new java.util.TreeSet<>();
        java.util.TreeSet<String> years = new java.util.TreeSet<>();
        for (int i = 0; i < movies.length(); i++) {
            JSONObject movie = movies.getJSONObject(i);
            if (catid == 0 || movie.getInt("catid") == catid) {
                genres.add(movie.getString("genre"));
                years.add(movie.getString("year"));
            }
        }
        return new JSONObject().put("genres", new JSONArray(genres)).put("years", new JSONArray(years));
    }

    private JSONObject find(String key, int id) throws JSONException {
        JSONArray all = catalogue.getJSONArray(key);
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("id") == id) {
                return all.getJSONObject(i);
            }
        }
        throw new IllegalArgumentException("No " + key + " with id " + id);
    }

    private static JSONObject movieInfo(JSONObject movie) throws JSONException {
        return new JSONObject().put("plot", movie.getString("plot")).put("release_date", movie.getString("date"))
                .put("duration", movie.getString("duration")).put("rating", movie.getString("rate"))
                .put("MPAA", movie.getString("mpaa")).put("cast", movie.getString("cast"))
                .put("likes", movie.getInt("likes")).put("dislikes", movie.getInt("dislikes"))
                .put("genre", movie.getString("genre")).put("stream_url", movie.getJSONObject("qualities"))
                .put("subtitle", movie.getString("subtitle")).put("trailer", movie.getString("trailer"))
                .put("cast_images", movie.getJSONArray("cast_images"));
    }

    private static JSONObject seriesDetails(JSONObject series) throws JSONException {
        JSONArray seasons = new JSONArray();
        JSONArray all = series.getJSONArray("seasons");
        for (int i = 0; i < all.length(); i++) {
            JSONObject season = all.getJSONObject(i);
            JSONArray episodes = new JSONArray();
            JSONArray list = season.getJSONArray("episodes");
            for (int j = 0; j < list.length(); j++) {
                episodes.put(new JSONObject().put("id", list.getJSONObject(j).getInt("id")).put("title", list.getJSONObject(j).getString("title")));
            }
            seasons.put(new JSONObject().put("id", season.getInt("id")).put("title", season.getString("title")).put("episodes", episodes));
        }
        JSONObject details = new JSONObject();
        for (String key : new String[]{"id", "title", "icon", "plot", "cast", "date", "genre", "trailer", "cast_images", "likes", "dislikes", "rate"}) {
            details.put(key, series.get(key));
        }
        return details.put("seasons", seasons);
    }

    private JSONObject findEpisode(int id) throws JSONException {
        JSONArray all = catalogue.getJSONArray("series");
        for (int i = 0; i < all.length(); i++) {
            for (JSONObject episode : episodes(all.getJSONObject(i))) {
                if (episode.getInt("id") == id) {
                    return episode;
                }
            }
        }
        throw new IllegalArgumentException("No episode with id " + id);
    }

    private static List<JSONObject> episodes(JSONObject series) throws JSONException {
        List<JSONObject> result = new ArrayList<>();
        JSONArray seasons = series.getJSONArray("seasons");
        for (int i = 0; i < seasons.length(); i++) {
            JSONArray list = seasons.getJSONObject(i).getJSONArray("episodes");
            for (int j = 0; j < list.length(); j++) {
                result.add(list.getJSONObject(j));
            }
        }
        return result;
    }

    private static JSONObject episodeInfo(JSONObject episode) throws JSONException {
        return new JSONObject().put("stream_url", episode.getJSONObject("qualities"))
                .put("subtitle", episode.getString("subtitle")).put("episode_name", episode.getString("title"));
    }

    private static JSONArray seriesEpisodes(JSONObject series) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject episode : episodes(series)) {
            result.put(new JSONObject().put("stream_id", episode.getInt("id")).put("title", episode.getString("title"))
                    .put("stream_url", bestQuality(episode.getJSONObject("qualities"))));
        }
        return result;
    }

    private static int itemId(JSONObject request) throws JSONException {
        return request.getString("for").equals("movie") ? request.getInt("movie_id") : request.getInt("series_id");
    }

    private JSONArray comments(int itemId) throws JSONException {
        JSONArray all = catalogue.getJSONArray("comments");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject comment = all.getJSONObject(i);
            if (comment.getInt("item_id") == itemId) {
                result.put(new JSONObject().put("name", comment.getString("name")).put("comment", comment.getString("comment"))
                        .put("dtime", comment.getString("date")).put("rating", comment.getDouble("rate")));
            }
        }
        return result;
    }

    private JSONObject addComment(JSONObject request) throws JSONException {
        catalogue.getJSONArray("comments").put(new JSONObject().put("item_id", itemId(request))
                .put("name", request.getString("name").replace("%20", " ")).put("comment", request.getString("comment"))
                .put("rate", request.getInt("ratingPoints")).put("date", java.time.LocalDate.now().toString()));
        return new JSONObject().put("status", 100).put("message", "Your comment has been added.");
    }

    private JSONArray epg(int channelId) throws JSONException {
        JSONArray all = catalogue.getJSONArray("epg");
        JSONArray result = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject programme = all.getJSONObject(i);
            if (programme.getInt("channel_id") == channelId) {
                result.put(new JSONObject().put("title", programme.getString("title")).put("description", programme.opt("desc"))
                        .put("start", programme.getString("start")).put("end", programme.getString("end")));
            }
        }
        return result;
    }

    private String epgPage(int channelId, String channelName) throws JSONException {
        StringBuilder page = new StringBuilder("<html><body><h3>").append(channelName).append("</h3><table>");
        JSONArray programmes = epg(channelId);
        for (int i = 0; i < programmes.length(); i++) {
            JSONObject p = programmes.getJSONObject(i);
            page.append("<tr><td>").append(p.getString("start")).append('-').append(p.getString("end"))
                    .append("</td><td>").append(p.getString("title")).append("</td></tr>");
        }
        return page.append("</table></body></html>").toString();
    }

    /** The message is offered until a reply marks it read. */
    private JSONObject osd(JSONObject request) throws JSONException {
        JSONObject osd = catalogue.getJSONObject("osd");
        if (request.has("read")) {
            osd.put("reply", request.optString("reply")).put("read", true);
            return new JSONObject().put("status", 100);
        }
        return osd.optBoolean("read") ? new JSONObject().put("status", 101)
                : new JSONObject().put("status", 100).put("message", osd.getString("message"));
    }

    private static JSONObject refusal(String mode) throws JSONException {
        String message = mode.equals("restore") ? "No activation key is registered for this device."
                : mode.equals("login") ? "Login refused: unknown user or password." : "Activation refused: invalid code.";
        return new JSONObject().put("status", REFUSED).put("message", message).put("code", "")
                .put("username", "").put("password", "").put("expire", "").put("code_id", "").put("user_agent", "");
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        // A live stream's address carries the account: /live/<user>/<pass>/<channel id>.ts
        path = path.replaceFirst("^/live/[^/]+/[^/]+/", "/live/");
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
