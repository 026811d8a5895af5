// Part of the backend stand-in (see Backend.java): accounts and passwords. A new retailer signs up
// (CustomerEndpoints checks the number is free and answers PINCODE, REGISTRATION opens the
// account), a forgotten password is reset (SEND_OTP starts the reset for a registered number,
// SET_NEW_PASSWORD sets the new one within the reset's time), and a logged-in retailer changes the
// password (CHANGE_PASSWORD, checked against the old one). The mobile codes of these screens are
// Firebase phone sign-in's (its stand-in issues and checks them), not this server's. The reset's
// time is in registration.json.
package backend;

import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import app.core.ResponseCode;

final class RegistrationEndpoints {

    private RegistrationEndpoints() {
    }

    static void register(Backend b) throws Exception {
        JSONObject data = Backend.readSeed("stubs/backend/registration.json");
        long resetMillis = data.getLong("password_reset_minutes") * 60000L;
        // Mobile number -> the time its password reset stops being open.
        Map<String, Long> resets = new HashMap<>();
        SecureRandom random = new SecureRandom();

        // Forgot password (VerifyMobile): bare NO_ACCOUNT for an unknown number, else OTP_SENT and
        // the reset is open for that number.
        b.handlers.put("send_otp", req -> {
            String mobile = req.optString("mobile");
            if (b.retailer(mobile) == null) {
                return ResponseCode.NO_ACCOUNT.toString();
            }
            resets.put(mobile, System.currentTimeMillis() + resetMillis);
            return ResponseCode.OTP_SENT.toString();
        });

        // ForgotPassword: "1" when the number's reset is open and the password has 8 characters or
        // more (the reset is then closed), else "2".
        b.handlers.put("set_new_password", req -> {
            String mobile = req.optString("mobile_number");
            String password = req.optString("new_password");
            Backend.Retailer r = b.retailer(mobile);
            Long until = resets.get(mobile);
            if (r == null || until == null || System.currentTimeMillis() > until || password.length() < 8) {
                return "2";
            }
            resets.remove(mobile);
            r.password = password;
            return "1";
        });

        // ChangePassword: the session's saved password authenticates, old_password must be the
        // account's password.
        b.handlers.put("change_password", req -> {
            Backend.Retailer r = b.authenticate(req);
            if (!r.password.equals(req.optString("old_password"))) {
                return ResponseCode.INVALID_OLD_PASSWORD.toString();
            }
            String password = req.optString("new_password");
            if (password.length() < 8) {
                return ResponseCode.PASSWORD_CHANGE_FAILED.toString();
            }
            r.password = password;
            return ResponseCode.PASSWORD_CHANGED.toString();
        });

        // Registration: ALREADY_EXISTS when the mobile number or e-mail has an account, FAILED when a
        // required field is missing or malformed, else SUCCESS with a new active account. Without
        // user_password the server makes the login password (sent by SMS on a real server; here
        // it stays on the account, where whoever plays the phone reads it).
        b.handlers.put("registration", req -> {
            String mobile = req.optString("mobile");
            String email = req.optString("email");
            if (b.retailer(mobile) != null || CustomerEndpoints.emailTaken(b, email)) {
                return ResponseCode.ALREADY_EXISTS.toString();
            }
            String type = req.optString("customer_type");
            if (!mobile.matches("[6-9][0-9]{9}") || !email.contains("@") || !(type.equals("5") || type.equals("6"))
                    || !req.optString("pincode").matches("[0-9]{6}")) {
                return ResponseCode.FAILED.toString();
            }
            for (String key : new String[]{"first_name", "last_name", "date_of_birth", "address", "village", "taluka", "district", "state"}) {
                if (req.optString(key).isEmpty()) {
                    return ResponseCode.FAILED.toString();
                }
            }
            String password = req.optString("user_password");
            if (password.isEmpty()) {
                password = "Sr@" + String.format(java.util.Locale.US, "%06d", random.nextInt(1000000)) + "a";
            }
            String name = req.getString("first_name") + " " + req.getString("last_name");
            Backend.Retailer r = b.addRetailer(mobile, password, name, email);
            r.pin = req.optString("pin");
            for (String key : new String[]{"first_name", "last_name", "business_name", "gst_number", "date_of_birth", "address", "village",
                    "pincode", "taluka", "district", "state"}) {
                r.profile.put(key, req.optString(key));
            }
            r.profile.put("customer_type", type).put("referred_by", req.optString("refer_code"))
                    .put("kyc_status", "0").put("aadhaar_number", "").put("pan_number", "");
            return ResponseCode.SUCCESS.toString();
        });
    }
}
