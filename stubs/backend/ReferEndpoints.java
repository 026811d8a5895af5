// Part of the backend stand-in (see Backend.java): the refer-and-earn terms. REFER_CONSENT records
// that the retailer agrees to them (ReferAndEarn1's "Yes"); REFER_AND_EARN then answers
// refer_amount_freeze "1" for that retailer, and the screen shows the refer code to share.
package backend;

import org.json.JSONObject;

final class ReferEndpoints {

    private ReferEndpoints() {
    }

    static void register(Backend b) {
        b.handlers.put("refer_consent", req -> {
            Backend.Retailer r = b.authenticate(req);
            JSONObject reply = new JSONObject().put("status", "1");
            if ("1".equals(r.profile.optString("refer_amount_freeze"))) {
                return reply.put("message", "You have already accepted the refer and earn terms.").toString();
            }
            r.profile.put("refer_amount_freeze", "1");
            return reply.put("message", "You have accepted the refer and earn terms.").toString();
        });
        Backend.Handler refer = b.handlers.get("refer_and_earn");
        b.handlers.put("refer_and_earn", req -> {
            Backend.Retailer r = b.authenticate(req);
            JSONObject reply = new JSONObject(refer.handle(req));
            if (r.profile.has("refer_amount_freeze")) {
                reply.put("refer_amount_freeze", r.profile.getString("refer_amount_freeze"));
            }
            return reply.toString();
        });
    }
}
