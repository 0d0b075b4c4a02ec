/*
 * Stand-in for the maker's data server, which can't be had here. A small working replacement in
 * plain JDK: it keeps the records uploaded to it (by uuid, in memory) and answers the four calls
 * that persenter.ServerConnect makes, under /cd96:
 *   GET  /test      200 when the server is up
 *   POST /upload    JSON array of records; each is kept under its "uuid"
 *   POST /isupload  JSON array of uuids; answers a JSON array of booleans, one per uuid, in order
 *   GET  /download  JSON array of every kept record
 * Start: java stubs/server/DataServer.java PORT
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataServer {
    private static final Pattern UUID_FIELD = Pattern.compile("\"uuid\"\\s*:\\s*\"([^\"]+)\"");
    private static final Map<String, String> RECORDS = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/cd96/", DataServer::handle);
        server.start();
        System.out.println("DataServer listening on 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/cd96".length());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        synchronized (RECORDS) {
            switch (path) {
                case "/test":
                    answer = "{\"result\":true}";
                    break;
                case "/upload":
                    for (String record : elements(body)) {
                        Matcher m = UUID_FIELD.matcher(record);
                        if (m.find()) {
                            RECORDS.put(m.group(1), record);
                        }
                    }
                    answer = "{\"result\":true}";
                    break;
                case "/isupload":
                    List<String> flags = new ArrayList<>();
                    for (String uuid : elements(body)) {
                        flags.add(String.valueOf(RECORDS.containsKey(uuid.replace("\"", "").trim())));
                    }
                    answer = "[" + String.join(",", flags) + "]";
                    break;
                case "/download":
                    answer = "[" + String.join(",", RECORDS.values()) + "]";
                    break;
                default:
                    status = 404;
                    answer = "{}";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    // Splits a JSON array into the text of its top-level elements.
    private static List<String> elements(String array) {
        List<String> items = new ArrayList<>();
        int depth = 0;
        int start = -1;
        boolean inString = false;
        for (int i = 0; i < array.length(); i++) {
            char c = array.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
                continue;
            }
            if (c == '"') {
                inString = true;
            } else if (c == '[' || c == '{') {
                if (++depth == 1) start = i + 1;
            } else if (c == ']' || c == '}') {
                if (--depth == 0) addItem(items, array.substring(start, i));
            } else if (c == ',' && depth == 1) {
                addItem(items, array.substring(start, i));
                start = i + 1;
            }
        }
        return items;
    }

    private static void addItem(List<String> items, String item) {
        if (!item.trim().isEmpty()) {
            items.add(item.trim());
        }
    }
}
