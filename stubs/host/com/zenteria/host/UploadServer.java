/*
 * Stand-in for the Zenteria upload service (part of the start host): a POST to /upload stores the
 * picture in its body under the query's fileName and answers
 * {"success":"true","message":"<URL of the picture>"}; a GET of that URL serves the picture.
 */
package com.zenteria.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenteria.pro.webservices.ZenteRiaApi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class UploadServer {

    private final HttpServer server;
    private final String base;
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();

    private UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/upload", this::upload);
        server.createContext("/pictures/", this::picture);
        server.start();
    }

    public static UploadServer start() throws IOException {
        UploadServer uploadServer = new UploadServer();
        // Points the app's upload address at this local server, so uploads never reach the remote
        // service while it runs.
        ZenteRiaApi.put = uploadServer.base + "/upload";
        return uploadServer;
    }

    public void stop() {
        server.stop(0);
    }

    /** The pictures stored so far. */
    public int pictureCount() {
        return pictures.size();
    }

    private void upload(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String fileName = null;
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("fileName=")) {
                fileName = URLDecoder.decode(pair.substring(9), StandardCharsets.UTF_8);
            }
        }
        byte[] picture = exchange.getRequestBody().readAllBytes();
        if (!"POST".equals(exchange.getRequestMethod()) || fileName == null || fileName.contains("/")
                || picture.length == 0) {
            answer(exchange, 400, "{\"success\":\"false\",\"message\":\"a picture and its fileName are needed\"}"
                    .getBytes(StandardCharsets.UTF_8), "application/json");
            return;
        }
        String path;
        synchronized (pictures) {
            path = "/pictures/" + (pictures.size() + 1) + "/" + fileName;
            pictures.put(path, picture);
        }
        answer(exchange, 200, ("{\"success\":\"true\",\"message\":\"" + base + path + "\"}")
                .getBytes(StandardCharsets.UTF_8), "application/json");
    }

    private void picture(HttpExchange exchange) throws IOException {
        byte[] picture = pictures.get(exchange.getRequestURI().getPath());
        if (picture == null) {
            answer(exchange, 404, new byte[0], "text/plain");
        } else {
            answer(exchange, 200, picture, "image/png");
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
