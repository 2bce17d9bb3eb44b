/*
 * Stand-in for the three outside servers that the app talks to, on 127.0.0.1 only:
 * - the app's own settings server (the fixed address in the splash activities): serves the settings file;
 * - SoundCloud's API: GET /tracks.json?client_id=&q=&limit= answers the catalogue tracks that match q;
 * - Free Music Archive: GET /search/?quicksearch=Q answers an HTML page with one block per matching track.
 * The app keeps its URLs: start() points the JVM's proxy setting at this server, which tells the sites
 * apart by the request's Host header.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Server {

    static final String SOUNDCLOUD = "api.soundcloud.com";
    static final String FMA = "freemusicarchive.org";
    public static final Path SETTINGS = Path.of("stubs/settings.json");
    public static final Path CATALOGUE = Path.of("stubs/catalogue.tsv");

    final HttpServer http;
    final Path settings;
    final List<String> catalogue;

    Server(Path settings, Path catalogue) throws IOException {
        this.settings = settings;
        this.catalogue = Files.readAllLines(catalogue, StandardCharsets.UTF_8);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "text/plain", String.valueOf(e));
            }
        });
    }

    /** Starts the stand-in and sends every plain HTTP request of this JVM to it. */
    public static Server start(Path settings, Path catalogue) throws IOException {
        Server server = new Server(settings, catalogue);
        server.http.start();
        // Unlike the real sites, which also answer HTTPS, only plain HTTP reaches this server,
        // since only the http.* proxy properties are set.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    void handle(HttpExchange exchange) throws Exception {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        if (host.equals(SOUNDCLOUD) && path.equals("/tracks.json")) {
            soundCloud(exchange, query);
        } else if (host.equals(FMA) && path.equals("/search/")) {
            freeMusicArchive(exchange, query.getOrDefault("quicksearch", ""));
        } else if (host.equals(SOUNDCLOUD) || host.equals(FMA)) {
            send(exchange, 404, "text/plain", "Not found");
        } else {
            send(exchange, 200, "application/json", Files.readString(settings, StandardCharsets.UTF_8));
        }
    }

    void soundCloud(HttpExchange exchange, Map<String, String> query) throws Exception {
        JSONArray clientIds = new JSONObject(Files.readString(settings, StandardCharsets.UTF_8)).getJSONArray("cloudid");
        boolean known = false;
        for (int i = 0; i < clientIds.length(); i++) {
            known |= clientIds.getString(i).equals(query.get("client_id"));
        }
        if (!known) {
            send(exchange, 401, "application/json", "{\"error\":\"401 - Unauthorized\"}");
            return;
        }
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        JSONArray tracks = new JSONArray();
        for (int id : matches(query.getOrDefault("q", ""))) {
            if (tracks.length() == limit) {
                break;
            }
            String base = "http://" + SOUNDCLOUD + "/tracks/" + id;
            // Each track carries only title, stream_url and artwork_url, far fewer fields than a
            // SoundCloud track object has.
            tracks.put(new JSONObject()
                    .put("title", catalogue.get(id).split("\t")[1])
                    .put("stream_url", base + "/stream")
                    .put("artwork_url", base + "/artwork.jpg"));
        }
        send(exchange, 200, "application/json", tracks.toString());
    }

    void freeMusicArchive(HttpExchange exchange, String quicksearch) throws IOException {
        // The page holds just the result blocks and none of the rest of a real Free Music Archive
        // page.
        StringBuilder page = new StringBuilder("<html><body><div class=\"results\">\n");
        for (int id : matches(quicksearch)) {
            String[] track = catalogue.get(id).split("\t");
            String music = "http://" + FMA + "/music/" + track[0].replace(' ', '_');
            page.append("<div class=\"play-item\"><div class=\"playtxt\"><span class=\"ptxt-artist\"><a href=\"")
                    .append(music).append("/\">").append(track[0]).append("</a></span>\n")
                    .append("<span class=\"ptxt-track\"><a href=\"").append(music).append('/')
                    .append(track[1].replace(' ', '_')).append("\">").append(track[1]).append("</a></span></div>\n")
                    .append("<div class=\"playicn\"><a href=\"http://").append(FMA).append("/track/").append(id)
                    .append("/download\" class=\"icn-arrow\">play</a></div></div>\n");
        }
        send(exchange, 200, "text/html", page.append("</div></body></html>\n").toString());
    }

    /** The catalogue lines whose artist and title hold every word of the query, case-insensitive. */
    List<Integer> matches(String query) {
        List<Integer> found = new ArrayList<>();
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (int id = 0; id < catalogue.size(); id++) {
            String text = catalogue.get(id).toLowerCase(Locale.ROOT);
            boolean all = !catalogue.get(id).isBlank();
            for (String word : words) {
                all &= text.contains(word);
            }
            if (all) {
                found.add(id);
            }
        }
        return found;
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
