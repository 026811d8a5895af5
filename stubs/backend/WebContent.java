// Part of the backend stand-in (see Backend.java): what the server answers beside /api/. The
// privacy policy and the terms (/privacy, /terms) are plain HTML pages made from
// stubs/backend/pages.json; every image path the seed files name (operator icons, service icons,
// sliders, offer banners, plan images...) is answered with the same small plain placeholder PNG,
// whatever folder the app asks it under; anything else is 404.
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class WebContent {

    /** The HTML of each page by its path. */
    private final Map<String, byte[]> pages = new HashMap<>();
    /** The image paths the seed files name, e.g. "airtel.png", "plans/tata_play.jpg". */
    private final Set<String> images = new HashSet<>();
    private final byte[] placeholder;

    WebContent() throws Exception {
        JSONObject seed = Backend.readSeed("stubs/backend/pages.json");
        for (String name : new String[]{"privacy", "terms"}) {
            JSONObject p = seed.getJSONObject(name);
            StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>").append(p.getString("title"))
                    .append("</title></head><body><h1>").append(p.getString("title")).append("</h1>");
            JSONArray paragraphs = p.getJSONArray("paragraphs");
            for (int i = 0; i < paragraphs.length(); i++) {
                html.append("<p>").append(paragraphs.getString(i)).append("</p>");
            }
            pages.put("/" + name, html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
        }
        Pattern image = Pattern.compile("\"([^\"\\s]+\\.(?:png|jpg|jpeg|gif|webp))\"", Pattern.CASE_INSENSITIVE);
        try (DirectoryStream<Path> seeds = Files.newDirectoryStream(Paths.get("stubs/backend"), "*.json")) {
            for (Path file : seeds) {
                Matcher m = image.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    images.add(m.group(1));
                }
            }
        }
        // a 48x48 light grey square
        java.awt.image.BufferedImage square = new java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                square.setRGB(x, y, 0xDDDDDD);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(square, "png", png);
        placeholder = png.toByteArray();
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (pages.containsKey(path)) {
            send(exchange, 200, "text/html; charset=utf-8", pages.get(path));
            return;
        }
        for (String image : images) {
            if (path.endsWith("/" + image)) {
                send(exchange, 200, "image/png", placeholder);
                return;
            }
        }
        send(exchange, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
