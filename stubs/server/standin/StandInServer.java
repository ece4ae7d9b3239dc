/*
 * Stand-in for the two servers that the app talks to and that can't be had here: its config
 * endpoint (R.string.string_new) and the track search API with its stream and artwork URLs
 * (R.string.api_base). It answers from users.properties and catalogue.tsv beside it.
 * Start it from the project root: java stubs/server/standin/StandInServer.java [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import javax.imageio.ImageIO;

public class StandInServer {
    public static final int PORT = 8765;
    private static final File DIR = new File("stubs/server");

    private final Properties users = new Properties();
    private final List<String[]> catalogue = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Stand-in server on http://localhost:" + port);
    }

    public static HttpServer start(int port) throws IOException {
        StandInServer standIn = new StandInServer();
        try (FileReader reader = new FileReader(new File(DIR, "users.properties"))) {
            standIn.users.load(reader);
        }
        for (String line : Files.readAllLines(new File(DIR, "catalogue.tsv").toPath())) {
            if (!line.startsWith("#") && !line.isEmpty()) {
                standIn.catalogue.add(line.split("\t"));
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", exchange -> {
            try {
                standIn.handle(exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/config") && exchange.getRequestMethod().equals("POST")) {
            config(exchange);
            return;
        }
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String[] track = track(path.substring(path.lastIndexOf('/') + 1));
        boolean known = users.containsValue(query.getOrDefault("client_id", ""));
        if (path.startsWith("/artwork/") && track != null) {
            artwork(exchange, track);
        } else if (!known && (path.equals("/tracks.json") || path.startsWith("/stream/"))) {
            send(exchange, 401, "text/plain", "invalid client_id".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/tracks.json")) {
            search(exchange, query);
        } else if (path.startsWith("/stream/") && track != null) {
            stream(exchange, track);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private void config(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String user = form(body).getOrDefault("username", "");
        if (users.getProperty(user + ".best_apk") == null) {
            send(exchange, 403, "text/plain", ("unknown user " + user).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String json = "{\"semangat\":[{\"new_apk\":" + quote(users.getProperty(user + ".new_apk"))
                + ",\"info_apk\":" + quote(users.getProperty(user + ".info_apk"))
                + ",\"best_apk\":" + quote(users.getProperty(user + ".best_apk")) + "}]}";
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    /** Tracks whose title holds every word of q, at most limit. */
    private void search(HttpExchange exchange, Map<String, String> query) throws IOException {
        String[] words = query.getOrDefault("q", "").toLowerCase().trim().split("\\s+");
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        StringBuilder json = new StringBuilder("[");
        int count = 0;
        for (String[] track : catalogue) {
            boolean matches = true;
            for (String word : words) {
                matches &= track[1].toLowerCase().contains(word);
            }
            if (!matches || count == limit) {
                continue;
            }
            json.append(count++ == 0 ? "" : ",")
                    .append("{\"title\":").append(quote(track[1]))
                    .append(",\"artwork_url\":").append(quote(base + "/artwork/" + track[0]))
                    .append(",\"stream_url\":").append(quote(base + "/stream/" + track[0]))
                    .append(",\"duration\":").append(track[2])
                    .append(",\"likes_count\":").append(track[3])
                    .append(",\"playback_count\":").append(track[4])
                    .append(",\"original_content_size\":").append(track[5]).append('}');
        }
        send(exchange, 200, "application/json", json.append(']').toString().getBytes(StandardCharsets.UTF_8));
    }

    /** original_content_size bytes, a pattern of the track's id. */
    private void stream(HttpExchange exchange, String[] track) throws IOException {
        long size = Long.parseLong(track[5]);
        int id = Integer.parseInt(track[0]);
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        exchange.sendResponseHeaders(200, size);
        OutputStream out = exchange.getResponseBody();
        byte[] chunk = new byte[8192];
        for (long sent = 0; sent < size; sent += chunk.length) {
            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = (byte) (sent + i + id);
            }
            out.write(chunk, 0, (int) Math.min(chunk.length, size - sent));
        }
    }

    /** A 40x30 image in a colour of the track's id. */
    private void artwork(HttpExchange exchange, String[] track) throws IOException {
        BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor(Integer.parseInt(track[0]) / 7f, 0.8f, 0.9f);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private String[] track(String id) {
        for (String[] track : catalogue) {
            if (id.equals(track[0])) {
                return track;
            }
        }
        return null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : encoded == null ? new String[0] : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
    }
}
