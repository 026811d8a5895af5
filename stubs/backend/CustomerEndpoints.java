// Part of the backend stand-in (see Backend.java): sign-up of new customers and B2C users. It
// checks whether a mobile number or e-mail is free, mails e-mail OTPs (the reply is the OTP
// itself, as the app expects; Backend.issueOtp keeps it), looks up pincodes (for every form that
// does) from the table in stubs/backend/registration.json and creates the account (Backend.addRetailer) that then logs in.
// The mobile OTPs of these screens come from the phone-auth stand-in, not from here.
package backend;

import org.json.JSONObject;

import java.security.SecureRandom;

import app.core.ResponseCode;

final class CustomerEndpoints {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CustomerEndpoints() {
    }

    static void register(Backend b) throws Exception {
        JSONObject pincodes = Backend.readSeed("stubs/backend/registration.json").getJSONObject("pincodes");

        // CustomerMobileVerification / CustomerEmailVerification: SUCCESS when the number or e-mail is free.
        b.handlers.put("verifymobile", req -> b.retailer(req.optString("mobile")) != null ? ResponseCode.ALREADY_EXISTS.toString() : ResponseCode.SUCCESS.toString());
        b.handlers.put("verifyemail", req -> emailTaken(b, req.optString("email")) ? ResponseCode.ALREADY_EXISTS.toString() : ResponseCode.SUCCESS.toString());
        // CustomerRegistration: AVAILABLE when free.
        b.handlers.put("check_mobile", req -> b.retailer(req.optString("mobile")) != null ? ResponseCode.ALREADY_EXISTS.toString() : ResponseCode.AVAILABLE.toString());
        b.handlers.put("check_email", req -> emailTaken(b, req.optString("email")) ? ResponseCode.ALREADY_EXISTS.toString() : ResponseCode.AVAILABLE.toString());
        // b2c/UserRegistration.
        b.handlers.put("check_mobile_url", req -> b.retailer(req.optString("mobile")) != null ? ResponseCode.MOBILE_ALREADY_EXISTS.toString() : ResponseCode.MOBILE_NOT_REGISTERED.toString());

        // The e-mail OTP, valid ten minutes; "2" no e-mail, "1" not an e-mail address.
        Backend.Handler emailOtp = req -> {
            String email = req.optString("email").trim();
            if (email.isEmpty()) {
                return "2";
            }
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return "1";
            }
            return b.issueOtp(email.toLowerCase(), 600);
        };
        b.handlers.put("sendemailotp", emailOtp);
        b.handlers.put("send_email_otp", emailOtp);
        b.handlers.put("resend_email_otp", emailOtp);

        // The pincode lookups of the sign-up and profile forms (PINCODE, PINCODE_DETAILS,
        // PINCODE_DETAILS_URL): taluka, district and state, or bare INVALID_PINCODE, the one code
        // the forms' several names for an unknown pincode share.
        Backend.Handler pincode = req -> {
            JSONObject place = pincodes.optJSONObject(req.optString("pincode"));
            return place == null ? ResponseCode.INVALID_PINCODE.toString() : place.toString();
        };
        b.handlers.put("pincode", pincode);
        b.handlers.put("pincode_details", pincode);
        b.handlers.put("pincode_details_url", pincode);

        // CustomerVerifyOTP, after both OTPs: the new account, with a password the stand-in makes
        // up (as the real server would send it by SMS); FAILURE when the number or e-mail is taken.
        b.handlers.put("register_customer", req -> {
            String mobile = req.optString("mobile"), email = req.optString("email");
            if (!app.core.AppUtils.isValidMobile(mobile) || email.isEmpty() || req.optString("first_name").isEmpty()
                    || b.retailer(mobile) != null || emailTaken(b, email)) {
                return ResponseCode.FAILURE.toString();
            }
            Backend.Retailer r = b.addRetailer(mobile, newPassword(), (req.optString("first_name") + " " + req.optString("last_name")).trim(), email);
            copyProfile(req, r);
            r.profile.put("first_name", req.optString("first_name")).put("last_name", req.optString("last_name")).put("gst_number", req.optString("gst_number"))
                    .put("date_of_birth", req.optString("date_of_birth")).put("referred_by", req.optString("refer_code"));
            return ResponseCode.SUCCESS.toString();
        });

        // LoginActivity, with what b2c/UserRegistration collected: the account, logged in at once
        // (status "1", customer_id, token, password); it logs in again through google_login.
        b.handlers.put("register", req -> {
            String mobile = req.optString("mobile"), email = req.optString("email");
            JSONObject reply = new JSONObject();
            if (!app.core.AppUtils.isValidMobile(mobile) || email.isEmpty() || b.retailer(mobile) != null || emailTaken(b, email)) {
                return reply.put("status", "0").toString();
            }
            Backend.Retailer r = b.addRetailer(mobile, newPassword(), req.optString("first_name"), email);
            copyProfile(req, r);
            r.profile.put("date_of_birth", req.optString("date_of_birth"));
            r.token = b.newToken();
            return reply.put("status", "1").put("customer_id", r.customerId).put("token", r.token).put("password", r.password).toString();
        });
    }

    static boolean emailTaken(Backend b, String email) {
        for (Backend.Retailer r : b.retailers) {
            if (r.email.equalsIgnoreCase(email.trim())) {
                return true;
            }
        }
        return false;
    }

    private static void copyProfile(JSONObject req, Backend.Retailer r) throws Exception {
        for (String key : new String[]{"customer_type", "business_name", "address", "village", "pincode", "taluka", "district", "state"}) {
            r.profile.put(key, req.optString(key));
        }
    }

    private static String newPassword() {
        return "Pw@" + (10000 + RANDOM.nextInt(90000));
    }
}
