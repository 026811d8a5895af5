// Stand-in for Firebase Remote Config's fetch service, which can't be had here: a small HTTP server
// on 127.0.0.1 that answers the Remote Config SDK's fetch (POST
// /v1/projects/<project number>/namespaces/<namespace>:fetch, with the project's API key and the
// device's installation token in its headers) with the project's current parameters. They are
// seeded from the "remote_config" object of stubs/backend/seed.json (values are strings, as the
// service keeps them: "turn_app_off" is the app's kill switch, off unless published on;
// "latest_version_code" is the app's own version code until a newer one is published); publish()
// changes one and gives the template a new version, as publishing in the console does.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteConfigServer {

    private static final Pattern FETCH = Pattern.compile("/v1/projects/([0-9]+)/namespaces/([^/:]+):fetch");

    /** The published parameters, by key. */
    public final Map<String, String> parameters = new LinkedHashMap<>();
    public int templateVersion = 1;
    /** Every fetch request the service answered (its JSON body), in order. */
    public final List<JSONObject> fetches = new ArrayList<>();
    private HttpServer server;

    public RemoteConfigServer(String seedFile) throws Exception {
        JSONObject seed = Backend.readSeed(seedFile);
        JSONObject config = seed.getJSONObject("remote_config");
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            parameters.put(key, config.getString(key));
        }
    }

    /** Starts on a free loopback port; url() then gives the address to fetch from. */
    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Publishes a new value of one parameter. */
    public synchronized void publish(String key, String value) {
        parameters.put(key, value);
        templateVersion++;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status;
        String reply;
        Matcher path = FETCH.matcher(exchange.getRequestURI().getPath());
        if (!"POST".equals(exchange.getRequestMethod()) || !path.matches()) {
            status = 404;
            reply = "{\"error\":{\"code\":404,\"status\":\"NOT_FOUND\"}}";
        } else if (empty(exchange.getRequestHeaders().getFirst("X-Goog-Api-Key"))
                || empty(exchange.getRequestHeaders().getFirst("X-Goog-Firebase-Installations-Auth"))) {
            // The service takes no fetch without the project's key and the installation's token.
            status = 403;
            reply = "{\"error\":{\"code\":403,\"status\":\"PERMISSION_DENIED\"}}";
        } else {
            try {
                reply = fetch(new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
                status = 200;
            } catch (JSONException e) {
                status = 400;
                reply = "{\"error\":{\"code\":400,\"status\":\"INVALID_ARGUMENT\"}}";
            }
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("ETag", "etag-" + templateVersion);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String fetch(JSONObject request) throws JSONException {
        fetches.add(request);
        JSONObject entries = new JSONObject();
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            entries.put(parameter.getKey(), parameter.getValue());
        }
        return new JSONObject().put("state", "UPDATE").put("entries", entries)
                .put("templateVersion", String.valueOf(templateVersion)).toString();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        return in.readAllBytes();
    }
}
