/*
 * Stand-in for the MileRix web service, which can't be had here (JDK only).
 * GET serves the file an administrator put in the data folder for the path: "/v4/sdk/poll/" is
 * v4_sdk_poll.json, and a lang parameter is added to the name ("/v4/sdk/textmanager/?lang=fr" is
 * v4_sdk_textmanager_fr.json); 404 when there is none.
 * POST records the path, its query and form fields, one line each, in posts.log of the data
 * folder, and answers with the file for the path, named as for GET, or else "true".
 * Run: java stubs/server/com/milerix/stub/MileRixStandIn.java PORT DATA_DIR
 */
package com.milerix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MileRixStandIn {
    private final HttpServer server;
    private final Path dataDir;
    private final List<Map<String, String>> posts = new ArrayList<>();

    public MileRixStandIn(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MileRixStandIn standIn = new MileRixStandIn(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("MileRix stand-in on " + standIn.getUrl() + ", data in " + args[1]);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * What was posted, oldest first: each the form fields and "path".
     */
    public synchronized List<Map<String, String>> getPosts() {
        return new ArrayList<>(posts);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        String name = path.replaceAll("^/+|/+$", "") + (query.containsKey("lang") ? "_" + query.get("lang") : "");
        Path file = dataDir.resolve(name.replace('/', '_') + ".json");
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> fields = query;
            fields.putAll(parseForm(body));
            StringBuilder line = new StringBuilder(path);
            fields.forEach((key, value) -> line.append(' ').append(key).append('=').append(value));
            synchronized (this) {
                fields.put("path", path);
                posts.add(fields);
                Files.writeString(dataDir.resolve("posts.log"), line.append('\n'), StandardCharsets.UTF_8,
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            reply(exchange, 200, Files.isRegularFile(file) ? Files.readString(file, StandardCharsets.UTF_8) : "true");
            return;
        }
        if (Files.isRegularFile(file)) {
            reply(exchange, 200, Files.readString(file, StandardCharsets.UTF_8));
        } else {
            reply(exchange, 404, "no data for " + path);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                String[] keyValue = pair.split("=", 2);
                fields.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
