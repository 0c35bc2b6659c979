/*
 * Stand-in for the AppInbox inbox service that com.evvalio.appinbox talks to (part of the start host).
 * It keeps users (one per device), their messages with read state, the replies and the pricing plan,
 * and answers the SDK's form-encoded POSTs from what it holds: datapoint, get_messages, markasread and
 * reply_message. addMessage plays the service's own console, which gives a user a new message.
 * Binds 127.0.0.1 on an ephemeral port and points AppInBoxWS.BASE_URL at itself.
 */
package com.zenteria.host;

import com.evvalio.appinbox.utils.AppInBoxWS;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class InboxServer {

    private final HttpServer server;
    private final Map<String, String> userByDevice = new HashMap<>();
    private final Map<String, List<JSONObject>> messagesByUser = new HashMap<>();
    private final Map<String, List<Map<String, String>>> repliesByUser = new HashMap<>();
    private String pricingPlan = "Free";
    private int lastId = 0;

    private InboxServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static InboxServer start() {
        try {
            InboxServer inbox = new InboxServer();
            AppInBoxWS.BASE_URL = "http://127.0.0.1:" + inbox.server.getAddress().getPort() + "/api/";
            return inbox;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The console: gives the user a new unread message and returns its id. */
    public synchronized String addMessage(String userId, String owner, String subject, String body, boolean acceptResponse) {
        String id = String.valueOf(++lastId);
        JSONObject message = new JSONObject();
        try {
            message.put("id", id);
            message.put("subject", subject);
            message.put("body", body);
            message.put("owner", owner);
            message.put("message_id", "msg-" + id);
            message.put("accept_response", acceptResponse ? "1" : "0");
            message.put("is_read", false);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        messagesByUser.computeIfAbsent(userId, u -> new ArrayList<>()).add(message);
        return id;
    }

    /** The console: sets the pricing plan the service reports ("Free" until then). */
    public synchronized void setPricingPlan(String plan) {
        pricingPlan = plan;
    }

    public synchronized String userOf(String deviceId, String androidId) {
        return userByDevice.get(deviceId + "/" + androidId);
    }

    public synchronized int unreadCount(String userId) {
        int count = 0;
        for (JSONObject message : messagesByUser.getOrDefault(userId, List.of())) {
            if (!message.optBoolean("is_read")) {
                count++;
            }
        }
        return count;
    }

    public synchronized List<Map<String, String>> replies(String userId) {
        return new ArrayList<>(repliesByUser.getOrDefault(userId, List.of()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(exchange.getRequestBody());
        JSONObject answer;
        try {
            synchronized (this) {
                answer = answer(action, form);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(String action, Map<String, String> form) throws JSONException {
        JSONObject res = new JSONObject();
        if (action.equals("datapoint")) {
            String device = form.get("device_id") + "/" + form.get("android_id");
            String userId = userByDevice.computeIfAbsent(device, d -> "u" + (userByDevice.size() + 1));
            return res.put("success", 1).put("user_id", userId);
        }
        String userId = form.get("user_id");
        if (!userByDevice.containsValue(userId)) {
            return res.put("success", 0).put("message", "Unknown user");
        }
        List<JSONObject> messages = messagesByUser.getOrDefault(userId, List.of());
        switch (action) {
            case "get_messages": {
                long after = form.containsKey("last_message_id") ? Long.parseLong(form.get("last_message_id")) : 0;
                JSONArray list = new JSONArray();
                for (JSONObject message : messages) {
                    if (Long.parseLong(message.getString("id")) > after) {
                        JSONObject copy = new JSONObject(message.toString());
                        copy.remove("is_read");
                        list.put(copy);
                    }
                }
                return res.put("success", 1).put("messages", list).put("unread_count", String.valueOf(unreadCount(userId)))
                        .put("pricing_plan", pricingPlan);
            }
            case "markasread": {
                JSONObject message = find(messages, "id", form.get("message_id"));
                if (message == null) {
                    return res.put("success", 0).put("message", "Unknown message");
                }
                message.put("is_read", true);
                return res.put("success", 1).put("unread_count", String.valueOf(unreadCount(userId)));
            }
            case "reply_message": {
                JSONObject message = find(messages, "message_id", form.get("message_id"));
                if (message == null || !message.getString("owner").equals(form.get("owner"))) {
                    return res.put("success", 0).put("message", "Unknown message");
                }
                repliesByUser.computeIfAbsent(userId, u -> new ArrayList<>()).add(form);
                return res.put("success", 1).put("message", "Reply to \"" + message.getString("subject") + "\" sent");
            }
            default:
                return null;
        }
    }

    private static JSONObject find(List<JSONObject> messages, String key, String value) {
        for (JSONObject message : messages) {
            if (message.optString(key).equals(value)) {
                return message;
            }
        }
        return null;
    }

    private static Map<String, String> parseForm(InputStream in) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
