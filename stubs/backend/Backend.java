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
        /** The session waits for the account's PIN before it is answered (see AccountEndpoints). */
        public boolean pinRequired;
        /** The session was ended by a logout: calls with its credentials are refused until the next sign-in. */
        public boolean signedOut;
        /** The profile fields as the seed gives them (names as the app reads them). */
        public JSONObject profile;
        public List<String> cashbacks = new ArrayList<>();
    }

    public final int port;
    private final String key;
    private final String securityToken;
    public final List<Retailer> retailers = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Dashboard content: services, sliders, news, offers, support, social links, premium, refer. */
    public final JSONObject home;
    public final Map<String, Handler> handlers = new HashMap<>();
    /** Every request the server took, as "path": the decrypted JSON, in order. */
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    /** OTPs issued per mobile number or e-mail: the code and the time it stops being valid. */
    private final Map<String, Object[]> otps = new HashMap<>();
    /** Every recharge, bill and transfer the stand-in took, newest last (see recordTransaction). */
    public final List<JSONObject> transactions = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The reports, which also give a recharge's commission (see creditCommission). */
    ReportEndpoints reports;
    /** Money transfer: senders and their beneficiaries (see DmtEndpoints). */
    public DmtEndpoints dmt;
    /** The wallet: the gateways' payment orders (see WalletEndpoints), which the shop's online payments use too. */
    WalletEndpoints wallet;

    /** The file parts of the multipart request being answered: part name -> "file name" and bytes. */
    public Map<String, byte[]> uploads = new HashMap<>();
    /** Files the stand-in serves, by path (see keepFile): uploaded photos and documents, the wallet's QR images and pages, the certificate template. */
    public final Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
    /** Text messages the stand-in sends, as "mobile: text", newest last. */
    public final List<String> sms = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The code (the first word) of the last text sent to the number, or null. */
    public String textedCode(String mobile) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            if (sms.get(i).startsWith(mobile + ": ")) {
                return sms.get(i).substring(mobile.length() + 2).split(" ")[0];
            }
        }
        return null;
    }

    public Backend(String seedFile) throws Exception {
        JSONObject seed = readSeed(seedFile);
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
            r.profile = o;
            JSONArray cashbacks = o.getJSONArray("cashbacks");
            for (int c = 0; c < cashbacks.length(); c++) {
                r.cashbacks.add(cashbacks.getString(c));
            }
            retailers.add(r);
        }
        home = seed.getJSONObject("home");
        handlers.put("public", req -> login(req, ResponseCode.MOBILE_NOT_FOUND));
        handlers.put("password_login", req -> login(req, ResponseCode.INVALID_MOBILE_NUMBER));
        handlers.put("google_login", this::googleLogin);
        handlers.put("firebase_token_url", this::firebaseToken);
        handlers.put("balance_url", this::balance);
        handlers.put("details_url", this::dashboard);
        // The codes of the services the retailer is authorized for (UTI: 271 with 17, 272 its
        // registration, 273 its coupons), as the seed gives them; none where it names none.
        handlers.put("authorized_services_url", req -> {
            Retailer r = authenticate(req);
            return new JSONObject().put("auth", r.profile.optJSONArray("auth") == null ? new JSONArray() : r.profile.getJSONArray("auth"))
                    .put("services", r.profile.optJSONArray("services") == null ? new JSONArray() : r.profile.getJSONArray("services")).toString();
        });
        handlers.put("customer_profile", req -> profile(authenticate(req)).toString());
        handlers.put("support_details", req -> { authenticate(req); return home.getJSONObject("support").toString(); });
        handlers.put("supportdetailsurl", req -> { authenticate(req); return home.getJSONObject("support").toString(); });
        handlers.put("whatsapp_support_url", req -> { authenticate(req); return new JSONObject().put("whatsapp_support", home.getJSONObject("support").getString("whatsapp_support")).toString(); });
        handlers.put("social_media_url", req -> { authenticate(req); return home.getJSONArray("social").toString(); });
        handlers.put("offersurl", req -> { authenticate(req); return home.getJSONArray("offers").toString(); });
        handlers.put("dth_customer_care", req -> { authenticate(req); return home.getJSONArray("dth_care").toString(); });
        handlers.put("premium_conditions", this::premiumConditions);
        handlers.put("upgrade_premium", this::upgradePremium);
        handlers.put("rewards", this::rewards);
        handlers.put("referandearn", this::refer);
        handlers.put("refer_and_earn", this::refer);
        handlers.put("referdetailsurl", this::refer);
        OffersEndpoints.register(this);
        ReferEndpoints.register(this);
        AccountEndpoints.register(this);
        BillEndpoints.register(this);
        RechargeEndpoints.register(this);
        DthEndpoints.register(this);
        CustomerEndpoints.register(this);
        RegistrationEndpoints.register(this);
        OperatorsEndpoints.register(this);
        wallet = WalletEndpoints.register(this);
        dmt = DmtEndpoints.register(this);
        AepsEndpoints.register(this);
        ShopEndpoints.register(this);
        reports = ReportEndpoints.register(this, MemberEndpoints.register(this));
        ServicesEndpoints.register(this);
        ProfileEndpoints.register(this);
    }

    public static Backend startDefault() throws Exception {
        Backend backend = new Backend("stubs/backend/seed.json");
        backend.start();
        return backend;
    }

    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/", this::serve);
        server.createContext("/files/", this::serveFile);
        server.createContext("/certificate", this::serveFile);
        server.createContext("/storage/", StorageFiles::serve);
        server.createContext("/checkip", ProfileEndpoints::checkIp);
        WebContent web = new WebContent();
        // Kept files (the uploads under images/ and documents/, see keepFile) before the placeholders of the seed's images.
        server.createContext("/", exchange -> {
            if (files.containsKey(exchange.getRequestURI().getPath().substring(1))) {
                serveFile(exchange);
            } else {
                web.serve(exchange);
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * A path several screens or providers share: the requests that pass the test go to the handler,
     * the others to the handler the path had (all to the new one where it had none).
     */
    public void route(String path, java.util.function.Predicate<JSONObject> test, Handler handler) {
        Handler others = handlers.get(path);
        handlers.put(path, req -> test.test(req) || others == null ? handler.handle(req) : others.handle(req));
    }

    public Retailer retailer(String mobile) {
        for (Retailer r : retailers) {
            if (r.mobile.equals(mobile)) {
                return r;
            }
        }
        return null;
    }

    /** The account with that customer_id, or null. */
    public Retailer byId(String customerId) {
        for (Retailer r : retailers) {
            if (r.customerId.equals(customerId)) {
                return r;
            }
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        byte[] raw = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, byte[]> fileParts = new HashMap<>();
        Map<String, String> form = type.startsWith("multipart/form-data") ? parseMultipart(raw, type.substring(type.indexOf("boundary=") + 9), fileParts) : parseForm(raw);
        String reply;
        synchronized (this) {
            uploads = fileParts;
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
            // The files of a multipart upload, by field name (see parseMultipart)
            for (Map.Entry<String, String> part : form.entrySet()) {
                if (part.getKey().startsWith("file:")) {
                    request.put("files", request.has("files") ? request.getJSONObject("files") : new JSONObject());
                    String[] file = part.getValue().split("\n");
                    request.getJSONObject("files").put(part.getKey().substring("file:".length()),
                            new JSONObject().put("filename", file[0]).put("type", file[1]).put("size", Integer.parseInt(file[2])));
                }
            }
            if (!securityToken.equals(request.optString("securityToken"))) {
                return ResponseCode.BAD_REQUEST.toString();
            }
            Handler handler = handlers.get(path);
            if (handler == null) {
                return ResponseCode.BAD_REQUEST.toString();
            }
            AccountEndpoints.checkPin(this, path, request);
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
        Retailer r = byId(request.optString("customer_id"));
        if (r != null && !r.active) {
            throw new Reply(ResponseCode.ACCOUNT_DEACTIVATED);
        }
        if (r == null || !r.password.equals(request.optString("password")) || r.signedOut) {
            throw new Reply(ResponseCode.INVALID_PASSWORD);
        }
        return r;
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
        r.signedOut = false;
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
                r.signedOut = false;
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

    /** Issues a new six-digit OTP for a mobile number or e-mail, valid for the given seconds. */
    public String issueOtp(String to, int seconds) {
        String code = String.format(java.util.Locale.US, "%06d", random.nextInt(1000000));
        otps.put(to, new Object[]{code, System.currentTimeMillis() + seconds * 1000L});
        return code;
    }

    /** True when the code is the one last issued to that number or e-mail and still valid; it is then used up. */
    public boolean checkOtp(String to, String code) {
        Object[] otp = otps.get(to);
        if (otp == null || !otp[0].equals(code) || System.currentTimeMillis() > (Long) otp[1]) {
            return false;
        }
        otps.remove(to);
        return true;
    }

    /**
     * A new active account; its customer id follows the highest one in use. Its profile is its own:
     * the name's first word is the first name and the rest the last name; the other details are
     * empty until the caller or the account fills them; KYC not done, the usual services on.
     */
    public Retailer addRetailer(String mobile, String password, String name, String email) throws Exception {
        int id = 1000;
        for (Retailer other : retailers) {
            id = Math.max(id, Integer.parseInt(other.customerId));
        }
        Retailer r = new Retailer();
        r.customerId = String.valueOf(id + 1);
        r.mobile = mobile;
        r.password = password;
        r.pin = "";
        r.name = name;
        r.email = email;
        r.active = true;
        r.profile = new JSONObject();
        for (String key : new String[]{"business_name", "address", "village", "taluka", "district", "state", "pincode", "date_of_birth",
                "aadhaar_number", "pan_number", "gst_number", "referred_by"}) {
            r.profile.put(key, "");
        }
        String[] names = name.trim().split(" +", 2);
        r.profile.put("customer_id", r.customerId).put("name", name).put("first_name", names[0]).put("last_name", names.length > 1 ? names[1] : "")
                .put("customer_display_id", "SR" + r.customerId).put("customer_type", "5").put("kyc_status", "0").put("is_premium", "0")
                .put("sale", "0.00").put("commission", "0.00").put("dmt_balance", "0.00")
                .put("money_transfer_status", "1").put("aeps_status", "1").put("teldevik_aeps", "1").put("teldevik_matm", "1").put("refer_earn", "1")
                .put("refer_code", "REF" + r.customerId).put("pushes", new JSONArray());
        retailers.add(r);
        return r;
    }

    /**
     * Records a transaction of the retailer (debiting the wallet when it succeeds) and returns it:
     * id, service, operator, number, amount, status, time, balance after it.
     */
    public JSONObject recordTransaction(Retailer r, String service, String operator, String number, double amount, String status) throws Exception {
        if ("Success".equals(status) || "Pending".equals(status)) {
            r.balance -= amount;
        }
        JSONObject t = new JSONObject();
        t.put("id", String.valueOf(100001 + transactions.size()));
        t.put("customer_id", r.customerId);
        t.put("service", service);
        t.put("operator", operator);
        t.put("number", number);
        t.put("amount", money(amount));
        t.put("status", status);
        t.put("time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        t.put("balance", money(r.balance));
        transactions.add(t);
        return t;
    }

    /**
     * A successful recharge or bill: the commission the reports give on it is credited to the
     * wallet and kept in the transaction, whose balance stays the one after the debit (the
     * transaction report adds the commission to it).
     */
    public void creditCommission(Retailer r, JSONObject t) throws Exception {
        double commission = Double.parseDouble(money(reports.commission(t)));
        if (commission > 0) {
            r.balance += commission;
            t.put("commission", money(commission));
        }
    }

    /** Records money put into the retailer's wallet (credited at once) and returns it, marked credit. */
    public JSONObject recordCredit(Retailer r, String service, String operator, String number, double amount) throws Exception {
        JSONObject t = recordTransaction(r, service, operator, number, -amount, "Success");
        return t.put("amount", money(amount)).put("credit", true);
    }

    /** A seed file's JSON. */
    static JSONObject readSeed(String path) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
    }

    /** The entry of a list whose key has this value, or null (also for no list). */
    static JSONObject find(JSONArray list, String key, String value) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).getString(key).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    /** Whether a "yyyy-MM-dd HH:mm:ss" time (or a bare date) falls between two "yyyy-MM-dd" dates (an empty date is open). */
    static boolean between(String time, String from, String to) {
        String day = time.substring(0, 10);
        return (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0);
    }

    static String money(double amount) {
        return String.format(java.util.Locale.US, "%.2f", amount);
    }

    /** The {status, message} reply of most endpoints: status a code or a word, message a text or the reply's details. */
    static String reply(Object status, Object message) throws Exception {
        return new JSONObject().put("status", String.valueOf(status)).put("message", message).toString();
    }

    private String balance(JSONObject request) throws Exception {
        Retailer r = authenticate(request);
        JSONObject reply = new JSONObject();
        reply.put("balance", money(r.balance));
        reply.put("sale", r.profile.getString("sale"));
        reply.put("commission", r.profile.getString("commission"));
        reply.put("dmt_balance", r.profile.getString("dmt_balance"));
        reply.put("slider", home.getJSONArray("sliders"));
        return reply.toString();
    }

    /** The retailer's profile as CUSTOMER_PROFILE answers it. */
    private JSONObject profile(Retailer r) throws Exception {
        JSONObject p = new JSONObject();
        for (String key : new String[]{"customer_display_id", "customer_type", "first_name", "last_name", "address", "date_of_birth", "pincode",
                "village", "taluka", "district", "state", "business_name", "gst_number", "kyc_status", "is_premium"}) {
            p.put(key, r.profile.getString(key));
        }
        p.put("email", r.email);
        p.put("mobile", r.mobile);
        p.put("aadhaar_number", r.profile.getString("aadhaar_number"));
        p.put("pan_number", r.profile.getString("pan_number"));
        p.put("is_onboarded", r.profile.optString("is_onboarded", "0"));
        p.put("ekyc_status", r.profile.optString("ekyc_status", "0"));
        p.put("aadhaar_file", r.profile.optString("aadhaar_file"));
        p.put("aadhaar_back_file", r.profile.optString("aadhaar_back_file"));
        p.put("pan_file", r.profile.optString("pan_file"));
        p.put("photo_file", r.profile.optString("photo_file"));
        p.put("kyc_location", r.profile.optString("kyc_location"));
        p.put("kyc_time", r.profile.optString("kyc_time"));
        p.put("bank_document", r.profile.optString("bank_document"));
        return p;
    }

    private String dashboard(JSONObject request) throws Exception {
        Retailer r = authenticate(request);
        JSONObject details = new JSONObject();
        for (String key : new String[]{"first_name", "last_name", "customer_display_id", "customer_type"}) {
            details.put(key, r.profile.getString(key));
        }
        details.put("mobile", r.mobile);
        details.put("email", r.email);
        // Which of the retailer's services are on ("1") or off, as the seed gives them.
        details.put("money_transfer_status", r.profile.getString("money_transfer_status"));
        details.put("aeps_status", r.profile.getString("aeps_status"));
        // the second money-transfer provider (Teldevik) is on only where the seed names it
        if (r.profile.has("teldevik_dmt")) {
            details.put("teldevik_dmt", r.profile.getString("teldevik_dmt"));
        }
        JSONObject reply = new JSONObject();
        reply.put("status", "1");
        reply.put("customer_details", details);
        reply.put("notifications", home.getJSONArray("news"));
        reply.put("services", home.getJSONArray("services"));
        reply.put("refer_earn", new JSONObject().put("status", r.profile.getString("refer_earn")));
        reply.put("sliders", home.getJSONArray("sliders"));
        return reply.toString();
    }

    private String premiumConditions(JSONObject request) throws Exception {
        authenticate(request);
        JSONObject premium = home.getJSONObject("premium");
        JSONArray upgrade = new JSONArray();
        JSONArray info = premium.getJSONArray("info");
        for (int i = 0; i < info.length(); i++) {
            upgrade.put(new JSONObject().put("info", info.getString(i)));
        }
        return new JSONObject().put("upgrade", upgrade).put("charges", new JSONObject().put("premium_account", premium.getString("charge"))).toString();
    }

    /** Debits the premium charge from the wallet and marks the account premium. */
    private String upgradePremium(JSONObject request) throws Exception {
        Retailer r = authenticate(request);
        double charge = Double.parseDouble(home.getJSONObject("premium").getString("charge"));
        if ("1".equals(r.profile.getString("is_premium"))) {
            return reply("2", "Your account is already premium.");
        }
        if (r.balance < charge) {
            return reply("2", "Insufficient wallet balance.");
        }
        r.balance -= charge;
        r.profile.put("is_premium", "1");
        return reply("1", "Your account is now premium.");
    }

    private String rewards(JSONObject request) throws Exception {
        Retailer r = authenticate(request);
        JSONArray list = new JSONArray();
        double total = 0;
        for (String cashback : r.cashbacks) {
            list.put(new JSONObject().put("cashback", cashback));
            total += Double.parseDouble(cashback);
        }
        return new JSONObject().put("cashbacks", list).put("total", new JSONObject().put("total_cashback", money(total))).toString();
    }

    private String refer(JSONObject request) throws Exception {
        Retailer r = authenticate(request);
        JSONObject refer = home.getJSONObject("refer");
        JSONObject conditions = new JSONObject();
        for (String key : new String[]{"max_refer", "minimum_amount", "refer_message", "refer_image", "cashback_amount", "is_flat_percent", "refer_condition"}) {
            conditions.put(key, refer.getString(key));
        }
        JSONArray levels = refer.getJSONArray("levels");
        for (int i = 0; i < levels.length(); i++) {
            conditions.put("level_" + (i + 1), levels.getString(i));
        }
        int referred = 0;
        for (Retailer other : retailers) {
            if (r.profile.getString("refer_code").equals(other.profile.optString("referred_by"))) {
                referred++;
            }
        }
        return new JSONObject().put("refer_code", r.profile.getString("refer_code")).put("refer_count", String.valueOf(referred))
                .put("refer_amount_freeze", refer.getString("refer_amount_freeze")).put("conditions", conditions).toString();
    }

    String newToken() {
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

    static String hex(byte[] bytes) {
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

    /** Answers a file of files by its path. */
    private void serveFile(HttpExchange exchange) throws IOException {
        byte[] file = files.get(exchange.getRequestURI().getPath().substring(1));
        exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (file != null) {
                out.write(file);
            }
        }
    }

    /** Keeps a file the stand-in then serves at its path (images/..., documents/..., files/...) and answers its address. */
    public String keepFile(String path, byte[] bytes) {
        files.put(path, bytes);
        return "http://127.0.0.1:" + port + "/" + path;
    }

    /**
     * A multipart/form-data body: text parts by name; each file part into files by its name, and in
     * the form as "file:" + its name, holding its file name, content type and size on three lines.
     */
    private static Map<String, String> parseMultipart(byte[] body, String boundary, Map<String, byte[]> files) {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (headersEnd < 0 || !name.find() || name.start() > headersEnd) {
                continue;
            }
            String headers = part.substring(0, headersEnd);
            String content = part.substring(headersEnd + 4, Math.max(headersEnd + 4, part.length() - 2));
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher contentType = java.util.regex.Pattern.compile("Content-Type: *(\\S+)").matcher(headers);
            if (file.find()) {
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                form.put("file:" + name.group(1), file.group(1) + "\n" + (contentType.find() ? contentType.group(1) : "") + "\n" + content.length());
            } else {
                form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        return form;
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
