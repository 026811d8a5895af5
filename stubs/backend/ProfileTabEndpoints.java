// Part of the backend stand-in (see Backend.java): what the profile tabs of the home screen send.
// PROFILEACTIONURL is the logout the profile tab's "Logout" sends (empty params): the retailer's
// session token is dropped, so the session it gave out no longer stands.
package backend;

import app.core.ResponseCode;

final class ProfileTabEndpoints {

    private ProfileTabEndpoints() {
    }

    static void register(Backend b) {
        b.handlers.put("profileactionurl", req -> {
            Backend.Retailer r = b.authenticate(req);
            r.token = "";
            return ResponseCode.SUCCESS.toString();
        });
    }
}
