/*
 * Stand-in for the UpRise ad service: on 127.0.0.1 it answers the dialog ad call with the offers it
 * holds, the exit confirmation call with the dialog texts it holds for the asked language (none for
 * a language it doesn't hold), and serves the offers' thumbnail. It keeps the request lines it got.
 */
package com.zenteria.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talleria.uprise.utils.StringConstants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdServer {

    private static final String AD_PATH = "/uprisepublic/getdialogad";
    private static final String LANGUAGE_PATH = "/uprisepublic/gp_language/";
    private static final String THUMBNAIL_PATH = "/thumbnail.png";

    public final List<JSONObject> offers = new ArrayList<JSONObject>();
    public final Map<String, JSONObject> languages = new HashMap<String, JSONObject>();
    /** "METHOD /path?query" of every request, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<String>();

    private final HttpServer server;

    private AdServer() throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        offers.add(new JSONObject().put("thumbnail_url", base + THUMBNAIL_PATH)
                .put("public_name", "Zenteria Pro: notes without ads")
                .put("offer_url", "market://details?id=com.zenteria.pro.paid")
                .put("language_button_confirm", "Get it").put("language_button_dismiss", "No thanks"));
        languages.put("en", new JSONObject().put("answer_yes", "Yes").put("answer_no", "No")
                .put("dialogTitle", "Before you go")
                .put("dialogMessage", "Enjoyed Zenteria?**newline**Have a look at more free apps."));
        StringConstants.CUSTOM_AD_URL = base + AD_PATH;
        StringConstants.GET_UP_RISE_CONFIRMATION_DIALOG_DETAILS_URL = base + LANGUAGE_PATH;
    }

    public static AdServer start() throws IOException, JSONException {
        return new AdServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The offers' thumbnail: a plain orange square, the size of the dialog ad's picture. */
    private static byte[] thumbnail() throws IOException {
        BufferedImage image = new BufferedImage(95, 95, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 95; x++) {
            for (int y = 0; y < 95; y++) {
                image.setRGB(x, y, 0xF57C00);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] body = null;
        try {
            if (path.equals(AD_PATH)) {
                JSONObject data = new JSONObject().put("offer", new JSONArray(offers));
                body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith(LANGUAGE_PATH)) {
                JSONArray texts = new JSONArray();
                JSONObject language = languages.get(path.substring(LANGUAGE_PATH.length()));
                if (language != null) {
                    texts.put(language);
                }
                JSONObject data = new JSONObject().put("language", texts);
                body = new JSONObject().put("data", data).toString().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(THUMBNAIL_PATH)) {
                body = thumbnail();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
