// Part of the backend stand-in (see Backend.java): the account's security steps.
// - Login OTP: accounts with otp_login answer login with auth "1"; otp_type says whether the app
//   then checks a code sent by SMS (Firebase phone sign-in, "1") or by e-mail ("2", SEND_LOGIN_EMAIL_OTP,
//   which answers with the code it issued: the app compares it itself).
// - PIN: an account with pin_lock must give its PIN after each saved-login sign-in (PASSWORD_LOGIN,
//   the one MainActivity makes at launch): until VERIFY_PIN (or the fingerprint's REGENERATE_TOKEN)
//   every other call of that account is answered PIN_REQUIRED. FORGOT_PIN texts a new PIN,
//   CHANGE_PIN replaces it after checking the old one.
// - Logout (SUBMITREQUESTURL, PROFILEACTIONURL) ends the session it carries.
// The extra accounts come from stubs/backend/accounts.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import app.core.ResponseCode;

final class AccountEndpoints {

    /** What a session still waiting for its PIN may call: signing in and the PIN steps themselves. */
    static final Set<String> OPEN_BEFORE_PIN = new HashSet<>(Arrays.asList("public", "password_login", "google_login",
            "firebase_token_url", "verify_pin", "regenerate_token", "forgot_pin", "send_login_email_otp",
            "submitrequesturl", "profileactionurl"));

    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountEndpoints() {
    }

    static void register(Backend b) throws Exception {
        JSONArray accounts = Backend.readSeed("stubs/backend/accounts.json")
                .getJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            Backend.Retailer r = b.addRetailer(a.getString("mobile"), a.getString("password"), a.getString("name"), a.getString("email"));
            // Ids below the seed's keep the ids that new registrations get (the next after 1001...).
            r.customerId = a.getString("customer_id");
            r.profile.put("customer_id", r.customerId).put("customer_display_id", "SR" + r.customerId).put("refer_code", "REF" + r.customerId);
            r.pin = a.getString("pin");
            r.balance = Double.parseDouble(a.getString("balance"));
            r.otpLogin = a.getBoolean("otp_login");
            r.profile.put("otp_type", a.getString("otp_type")).put("pin_lock", a.getBoolean("pin_lock"));
            // Its own business, address and KYC details.
            JSONObject details = a.getJSONObject("profile");
            for (java.util.Iterator<String> keys = details.keys(); keys.hasNext(); ) {
                String key = keys.next();
                r.profile.put(key, details.get(key));
            }
        }

        // Login replies also say which kind of OTP the account uses; the saved-login sign-in of a
        // PIN-locked account leaves its session waiting for the PIN.
        for (String path : new String[]{"public", "password_login"}) {
            Backend.Handler login = b.handlers.get(path);
            b.handlers.put(path, req -> {
                JSONObject reply = new JSONObject(login.handle(req));
                Backend.Retailer r = b.retailer(req.optString("mobile_number"));
                reply.put("otp_type", r.profile.optString("otp_type", "1"));
                if (path.equals("password_login") && r.profile.optBoolean("pin_lock")) {
                    r.pinRequired = true;
                }
                return reply.toString();
            });
        }

        b.handlers.put("send_login_email_otp", req -> {
            String email = req.optString("email").trim();
            if (email.isEmpty()) {
                return "2";
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return "1";
            }
            Backend.Retailer r = b.byId(req.optString("customer_id"));
            if (r == null || !r.email.equalsIgnoreCase(email)) {
                return "3";
            }
            String code = b.issueOtp(r.email, 600);
            System.out.println("E-mail to " + r.email + ": your login OTP is " + code);
            return code;
        });

        b.handlers.put("verify_pin", req -> {
            Backend.Retailer r = b.authenticate(req);
            if (r.pin.isEmpty() || !r.pin.equals(req.optString("pin"))) {
                return "2";
            }
            r.pinRequired = false;
            r.token = b.newToken();
            return new JSONObject().put("status", ResponseCode.PIN_VERIFIED.toString()).put("token", r.token).toString();
        });

        // The device's own fingerprint check stands for the PIN here.
        b.handlers.put("regenerate_token", req -> {
            Backend.Retailer r = b.authenticate(req);
            if (!"1".equals(req.optString("regenerate_token"))) {
                return new JSONObject().put("status", ResponseCode.FAILED.toString()).toString();
            }
            r.pinRequired = false;
            r.token = b.newToken();
            return new JSONObject().put("status", ResponseCode.TOKEN_REGENERATED.toString()).put("token", r.token).toString();
        });

        b.handlers.put("forgot_pin", req -> {
            Backend.Retailer r = b.authenticate(req);
            String old = r.pin;
            while (r.pin.equals(old)) {
                r.pin = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
            }
            b.sms.add(r.mobile + ": " + r.pin + " is your new security PIN.");
            return ResponseCode.SMS_SENT.toString();
        });

        b.handlers.put("change_pin", req -> {
            Backend.Retailer r = b.authenticate(req);
            if (!r.pin.equals(req.optString("old_pin"))) {
                return ResponseCode.INVALID_OLD_PIN.toString();
            }
            String pin = req.optString("new_pin");
            if (!pin.matches("[0-9]{4}")) {
                return ResponseCode.PIN_CHANGE_FAILED.toString();
            }
            r.pin = pin;
            return ResponseCode.PIN_CHANGED.toString();
        });

        // Logout, from the drawer (SUBMITREQUESTURL) and the profile tab (PROFILEACTIONURL): the
        // session of the customer id and password it carries is ended (its token dropped, its
        // later calls refused until the next sign-in); a logout without a valid session gets the
        // answer any call without one gets.
        b.handlers.put("submitrequesturl", req -> {
            Backend.Retailer r = b.authenticate(req);
            r.token = "";
            r.pinRequired = false;
            r.signedOut = true;
            return ResponseCode.SUCCESS.toString();
        });
        b.handlers.put("profileactionurl", b.handlers.get("submitrequesturl"));
    }

    /** Answers PIN_REQUIRED for a call of an account whose session still waits for its PIN. */
    static void checkPin(Backend b, String path, JSONObject req) throws Backend.Reply {
        if (OPEN_BEFORE_PIN.contains(path)) {
            return;
        }
        Backend.Retailer r = b.byId(req.optString("customer_id"));
        if (r != null && r.pinRequired && r.password.equals(req.optString("password"))) {
            throw new Backend.Reply(ResponseCode.PIN_REQUIRED);
        }
    }

}
