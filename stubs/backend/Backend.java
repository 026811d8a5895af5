// Stand-in for the app's backend server, which can't be had here: a small HTTP server on
// 127.0.0.1 that speaks the app's protocol (form fields "data" = the encrypted request JSON and
// "hash" = its SHA-256; the whole reply encrypted the same way) and keeps its state in memory,
// seeded from stubs/backend/seed.json. Each endpoint computes its answer from the request and the
// state; endpoints come in with the jobs that call them.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.core.ResponseCode;

public class Backend {

    /** One endpoint: the decrypted request in, the plain reply out. */
    public interface Handler {
        String handle(JSONObject request) throws Exception;
    }

    /** Thrown to answer with a bare code, e.g. INVALID_PASSWORD. */
    public static class Reply extends Exception {
        public final String body;

        public Reply(Object body) {
            super(String.valueOf(body));
            this.body = String.valueOf(body);
        }
    }

    public static class Retailer {
        public String customerId, mobile, password, pin, name, email, firebaseToken = "", token = "";
        public double balance;
        public boolean active, otpLogin;
    }

    public final int port;
    private final String key;
    private final String securityToken;
    public final List<Retailer> retailers = new ArrayList<>();
    public final Map<String, Handler> handlers = new HashMap<>();
    /** Every request the server took, as "path": the decrypted JSON, in order. */
    public final List<String> log = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;

    public Backend(String seedFile) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        port = seed.getInt("port");
        key = seed.getString("key");
        securityToken = seed.getString("security_token");
        JSONArray list = seed.getJSONArray("retailers");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Retailer r = new Retailer();
            r.customerId = o.getString("customer_id");
            r.mobile = o.getString("mobile");
            r.password = o.getString("password");
            r.pin = o.getString("pin");
            r.name = o.getString("name");
            r.email = o.getString("email");
            r.balance = Double.parseDouble(o.getString("balance"));
            r.active = o.getBoolean("active");
            r.otpLogin = o.getBoolean("otp_login");
            retailers.add(r);
        }
        handlers.put("public", req -> login(req, ResponseCode.MOBILE_NOT_FOUND));
        handlers.put("password_login", req -> login(req, ResponseCode.INVALID_MOBILE_NUMBER));
        handlers.put("google_login", this::googleLogin);
        handlers.put("firebase_token_url", this::firebaseToken);
    }

    public static Backend startDefault() throws Exception {
        Backend backend = new Backend("stubs/backend/seed.json");
        backend.start();
        return backend;
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::serve);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public Retailer retailer(String mobile) {
        for (Retailer r : retailers) {
            if (r.mobile.equals(mobile)) {
                return r;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
        String reply;
        synchronized (this) {
            reply = answer(path, form);
        }
        byte[] body = encrypt(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String path, Map<String, String> form) {
        String json = decrypt(form.get("data"));
        if (json == null || !sha256(json).equals(form.get("hash"))) {
            return ResponseCode.BAD_REQUEST.toString();
        }
        log.add(path + ": " + json);
        try {
            JSONObject request = new JSONObject(json);
            if (!securityToken.equals(request.optString("securityToken"))) {
                return ResponseCode.BAD_REQUEST.toString();
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                return ResponseCode.BAD_REQUEST.toString();
            }
            return handler.handle(request);
        } catch (Reply r) {
            return r.body;
        } catch (Exception e) {
            e.printStackTrace();
            return ResponseCode.SERVER_ERROR.toString();
        }
    }

    /** The retailer the request speaks for: its customer_id with that account's password. */
    public Retailer authenticate(JSONObject request) throws Reply {
        for (Retailer r : retailers) {
            if (r.customerId.equals(request.optString("customer_id"))) {
                if (!r.active) {
                    throw new Reply(ResponseCode.ACCOUNT_DEACTIVATED);
                }
                if (!r.password.equals(request.optString("password"))) {
                    throw new Reply(ResponseCode.INVALID_PASSWORD);
                }
                return r;
            }
        }
        throw new Reply(ResponseCode.INVALID_PASSWORD);
    }

    private String login(JSONObject request, Integer unknownNumber) throws Exception {
        Retailer r = retailer(request.optString("mobile_number"));
        if (r == null) {
            throw new Reply(unknownNumber);
        }
        if (!r.active) {
            throw new Reply(ResponseCode.ACCOUNT_DEACTIVATED);
        }
        if (!r.password.equals(request.optString("password"))) {
            throw new Reply(ResponseCode.INVALID_PASSWORD);
        }
        r.token = newToken();
        JSONObject reply = new JSONObject();
        reply.put("status", ResponseCode.SUCCESS.toString());
        reply.put("customer_id", r.customerId);
        reply.put("token", r.token);
        reply.put("firebase_token", r.firebaseToken);
        reply.put("auth", r.otpLogin ? "1" : "0");
        reply.put("email", r.email);
        return reply.toString();
    }

    private String googleLogin(JSONObject request) throws Exception {
        for (Retailer r : retailers) {
            if (r.email.equalsIgnoreCase(request.optString("email"))) {
                if (!r.active) {
                    throw new Reply(ResponseCode.ACCOUNT_DEACTIVATED);
                }
                r.token = newToken();
                JSONObject reply = new JSONObject();
                reply.put("status", "1");
                reply.put("customer_id", r.customerId);
                reply.put("token", r.token);
                reply.put("password", r.password);
                reply.put("firebase_token", r.firebaseToken);
                return reply.toString();
            }
        }
        throw new Reply(ResponseCode.NOT_REGISTERED);
    }

    private String firebaseToken(JSONObject request) throws Reply {
        Retailer r = authenticate(request);
        r.firebaseToken = request.optString("firebase_token");
        return ResponseCode.SUCCESS.toString();
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    // The protocol's payload encryption: AES/ECB/PKCS5 under the shared key, uppercase hex text.
    public String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return hex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) {
        try {
            byte[] data = new byte[text.length() / 2];
            for (int i = 0; i < data.length; i++) {
                data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha256(String text) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseForm(byte[] body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
