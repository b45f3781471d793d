/*
 * Stand-in for the game's online score server, which can't be had here. A small HTTP server on
 * 127.0.0.1, at the port given as its argument, that the game reaches as its HTTP proxy
 * (http.proxyHost and http.proxyPort), so the request line carries the game's full URL.
 * scoresubmission.asp records the name, score, e-mail and country of a game and series;
 * globalhighscore1.asp answers that game and series' scores, best first, as "name,country-score~~"
 * entries followed by '{' and their count. What it is sent is kept while it runs.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ScoreServer {
    private final Map<String, List<String[]>> scores = new HashMap<>();

    public static void main(String[] args) throws IOException {
        ScoreServer scoreServer = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/backend/scoresubmission.asp", scoreServer::submit);
        server.createContext("/backend/globalhighscore1.asp", scoreServer::list);
        server.start();
        System.out.println("score server on 127.0.0.1:" + server.getAddress().getPort());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static String table(Map<String, String> values) {
        return values.get("game") + "/" + values.get("series");
    }

    private void submit(HttpExchange exchange) throws IOException {
        Map<String, String> values = query(exchange);
        int score;
        try {
            score = Integer.parseInt(values.get("score"));
        } catch (NumberFormatException e) {
            answer(exchange, 400, "bad score");
            return;
        }
        synchronized (scores) {
            scores.computeIfAbsent(table(values), k -> new ArrayList<>()).add(new String[]{
                values.getOrDefault("name", ""), String.valueOf(score),
                values.getOrDefault("email", ""), values.getOrDefault("country", "")});
        }
        answer(exchange, 200, "OK");
    }

    private void list(HttpExchange exchange) throws IOException {
        List<String[]> entries;
        synchronized (scores) {
            entries = new ArrayList<>(scores.getOrDefault(table(query(exchange)), new ArrayList<>()));
        }
        entries.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        StringBuilder body = new StringBuilder();
        for (String[] entry : entries) {
            body.append(entry[0]).append(',').append(entry[3]).append('-').append(entry[1]).append("~~");
        }
        answer(exchange, 200, body.append('{').append(entries.size()).toString());
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
