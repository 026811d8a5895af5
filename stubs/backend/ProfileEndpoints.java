// Part of the backend stand-in (see Backend.java): the retailer's profile and e-KYC. Profile updates
// come as multipart uploads (UPDATE_PROFILE, UPDATE_PROFILE_URL, EKYC_UPDATE): the fields are
// checked (names, date of birth, pincode, PAN and Aadhaar formats, GST when given), the documents
// and photo are kept and served under /images/ (the photo under /images/profile/ too), and the
// profile's aadhaar_file, aadhaar_back_file, pan_file, photo_file and bank_document hold their file names, which
// the app puts after its image address; the KYC location and time are kept when sent. /checkip answers the caller's address, as the public-IP
// service the app asks before each e-KYC request does. e-KYC sends an OTP (Backend.issueOtp, texted
// to the account's mobile and kept in Backend.sms) for the account's own mobile, PAN, Aadhaar and
// e-mail; the right OTP marks the KYC verified (kyc_status and ekyc_status "2"). The stand-in's
// rules (seed: stubs/backend/profile.json) give the document size limits and the e-KYC OTP's life;
// certificate.png is the certificate's blank template (served at BASE_URL/certificate).
package backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import app.core.ResponseCode;

final class ProfileEndpoints {

    static final String PAN = "[A-Z]{5}[0-9]{4}[A-Z]", AADHAAR = "[0-9]{12}", EMAIL = "[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}";
    static final String GST = "[0-9]{2}[A-Z]{5}[0-9]{4}[A-Z][0-9A-Z]Z[0-9A-Z]";
    static final String[] DOCUMENTS = {"aadhar_file", "aadhaar_back_file", "pan_file", "photo_file", "bank_document"};

    final Backend backend;
    final JSONObject seed;
    /** e-KYC requests waiting for their OTP: otpReferenceID -> {customer_id, hash}. */
    final Map<String, String[]> pending = new HashMap<>();
    int nextReference = 700001;

    private ProfileEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/profile.json");
    }

    static void register(Backend b) throws Exception {
        ProfileEndpoints e = new ProfileEndpoints(b);
        // The certificate's blank template, on which the app writes the retailer's details.
        b.keepFile("certificate", Files.readAllBytes(Paths.get("stubs/backend/certificate.png")));
        b.handlers.put("update_profile", e::update);
        b.handlers.put("update_profile_url", e::update);
        b.handlers.put("ekyc_update", e::update);
        b.handlers.put("ekyc_send_otp", e::sendOtp);
        b.handlers.put("ekycverify", e::sendOtp);
        b.handlers.put("ekyc_verify_otp", e::verifyOtp);
        b.handlers.put("ekycverifyotp", e::verifyOtp);
    }

    /** The caller's address as text, on one line. */
    static void checkIp(HttpExchange exchange) throws IOException {
        byte[] body = (exchange.getRemoteAddress().getAddress().getHostAddress() + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The first broken field, as {field: message}; null when every field holds. */
    JSONObject check(Backend.Retailer r, JSONObject req) throws Exception {
        for (String key : new String[]{"first_name", "last_name", "address", "pincode", "state"}) {
            if (req.optString(key).trim().isEmpty()) {
                return new JSONObject().put(key, "This field is required.");
            }
        }
        if (!req.optString("date_of_birth").matches("[0-9]{4}-[0-9]{2}-[0-9]{2}")) {
            return new JSONObject().put("date_of_birth", "Enter the date of birth.");
        }
        if (!req.optString("pincode").matches("[0-9]{6}")) {
            return new JSONObject().put("pincode", "Invalid pincode.");
        }
        // A number the profile already holds (shown masked) stays as it is.
        String pan = req.optString("pan_number");
        if (!pan.equals(r.profile.getString("pan_number")) && !pan.matches(PAN)) {
            return new JSONObject().put("pan_number", "Invalid PAN number.");
        }
        String aadhaar = req.optString("aadhaar_number");
        if (!aadhaar.equals(r.profile.getString("aadhaar_number")) && !aadhaar.matches(AADHAAR)) {
            return new JSONObject().put("aadhaar_number", "Invalid Aadhaar number.");
        }
        String gst = req.optString("gst_number");
        if (!gst.isEmpty() && !gst.matches(GST)) {
            return new JSONObject().put("gst_number", "Invalid GST number.");
        }
        return null;
    }

    /** Checks and saves the profile fields and keeps the uploaded documents; {status, error[]}. */
    String update(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray errors = new JSONArray();
        JSONObject broken = check(r, req);
        if (broken != null) {
            errors.put(broken);
        }
        int maxBytes = seed.getInt("max_document_kb") * 1024;
        for (String part : DOCUMENTS) {
            byte[] file = backend.uploads.get(part);
            if (file != null && (file.length == 0 || file.length > maxBytes)) {
                errors.put(new JSONObject().put(part, "The image is empty or too large."));
            }
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", ResponseCode.FAILURE.toString()).put("error", errors).toString();
        }
        for (String key : new String[]{"first_name", "last_name", "date_of_birth", "address", "village", "pincode", "taluka", "district", "state",
                "aadhaar_number", "pan_number", "business_name", "gst_number"}) {
            r.profile.put(key, req.optString(key).trim());
        }
        r.name = r.profile.getString("first_name") + " " + r.profile.getString("last_name");
        for (String key : new String[]{"kyc_location", "kyc_time"}) {
            if (req.has(key)) {
                r.profile.put(key, req.getString(key));
            }
        }
        keepDocuments(backend, r, "images/");
        if (backend.uploads.containsKey("photo_file")) {
            // where the profile tab asks for the photo
            backend.keepFile("images/profile/" + r.profile.getString("photo_file"), backend.uploads.get("photo_file"));
        }
        return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("error", new JSONArray()).toString();
    }

    /**
     * Keeps the request's uploaded documents under the folder (Backend.keepFile), each by a new name
     * the account's profile then holds (the Aadhaar front as "aadhaar_file").
     */
    static void keepDocuments(Backend b, Backend.Retailer r, String folder) throws Exception {
        for (String part : DOCUMENTS) {
            byte[] file = b.uploads.get(part);
            if (file != null) {
                String key = part.equals("aadhar_file") ? "aadhaar_file" : part;
                String name = r.customerId + "_" + key + "_" + System.currentTimeMillis() + ".jpg";
                b.keepFile(folder + name, file);
                r.profile.put(key, name);
            }
        }
    }

    /** The account's own mobile, PAN, Aadhaar and e-mail are needed; then an OTP goes to the mobile. */
    String sendOtp(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String pan = req.optString("pan"), aadhaar = req.optString("aadhaar"), email = req.optString("email");
        String message = null;
        if (!r.mobile.equals(req.optString("mobile"))) {
            message = "The mobile number is not the account's.";
        } else if (!pan.matches(PAN)) {
            message = "Invalid PAN number.";
        } else if (!aadhaar.matches(AADHAAR)) {
            message = "Invalid Aadhaar number.";
        } else if (!email.matches(EMAIL)) {
            message = "Invalid e-mail address.";
        } else if ("2".equals(r.profile.optString("ekyc_status"))) {
            message = "Your KYC is already verified.";
        }
        if (message != null) {
            return Backend.reply("2", message);
        }
        String reference = String.valueOf(nextReference++);
        String hash = Integer.toHexString((reference + r.customerId).hashCode());
        String code = backend.issueOtp("ekyc:" + reference, seed.getInt("otp_seconds"));
        backend.sms.add(r.mobile + ": " + code + " is your e-KYC OTP.");
        pending.put(reference, new String[]{r.customerId, hash, pan, aadhaar, email});
        return new JSONObject().put("status", "1").put("message", "OTP sent to your mobile number.")
                .put("data", new JSONObject().put("otpReferenceID", reference).put("hash", hash)).toString();
    }

    String verifyOtp(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String[] p = pending.get(req.optString("otpReferenceID"));
        if (p == null || !p[0].equals(r.customerId) || !p[1].equals(req.optString("hash"))) {
            return Backend.reply("2", "Invalid request.");
        }
        if (!backend.checkOtp("ekyc:" + req.optString("otpReferenceID"), req.optString("otp"))) {
            return Backend.reply("2", "Invalid OTP.");
        }
        pending.remove(req.optString("otpReferenceID"));
        r.profile.put("pan_number", p[2]).put("aadhaar_number", p[3]).put("kyc_status", "2").put("ekyc_status", "2");
        r.email = p[4];
        return Backend.reply("1", "Your e-KYC is verified.");
    }
}
