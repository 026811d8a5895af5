// Part of the backend stand-in (see Backend.java): the distributor's member network. The members
// of stubs/backend/members.json (a master distributor, a distributor under it and retailers under
// each, with profile, KYC fields, package and wallet) join Backend.retailers, so they can log in;
// each knows its upline. The packages there hold the commission slabs per operator. A distributor
// sees and serves only the members below it: lists, search, team counts per month, the tree, and
// a member's details and their update.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import app.core.ResponseCode;

final class MemberEndpoints {

    final Backend backend;
    final JSONObject seed;
    final JSONArray packages;

    private MemberEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/members.json");
        this.packages = seed.getJSONArray("packages");
    }

    static MemberEndpoints register(Backend b) throws Exception {
        MemberEndpoints e = new MemberEndpoints(b);
        JSONArray members = e.seed.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            Backend.Retailer r = b.addRetailer(m.getString("mobile"), m.getString("password"), m.getString("first_name") + " " + m.getString("last_name"), m.getString("email"));
            r.customerId = m.getString("customer_id");
            r.pin = m.getString("pin");
            r.balance = Double.parseDouble(m.getString("balance"));
            for (java.util.Iterator<String> keys = m.keys(); keys.hasNext(); ) {
                String key = keys.next();
                r.profile.put(key, m.get(key));
            }
        }
        b.handlers.put("member_list", req -> e.memberList(req, false));
        b.handlers.put("dmt_member_list", req -> e.memberList(req, true));
        b.handlers.put("member_history", req -> e.memberList(req, false));
        b.handlers.put("downline", e::downlineList);
        b.handlers.put("member_search", e::search);
        b.handlers.put("total_team_members", e::teamCounts);
        // Member registration: the number and e-mail checks with their OTPs (as at sign-up,
        // CustomerEndpoints, as are the pincodes), then the new member. SEND_OTP and REGISTER also
        // serve a visitor's sign-up: a distributor's session is answered here, anything else as before.
        b.route("send_otp", req -> e.distributor(req) != null, e::mobileCheck);
        b.route("register", req -> e.distributor(req) != null, e::registerMember);
        b.handlers.put("resend_mobile_otp", req -> { b.authenticate(req); return b.issueOtp(req.optString("mobile"), 600); });
        b.handlers.put("verify_email", req -> { b.authenticate(req); return (CustomerEndpoints.emailTaken(b, req.optString("email")) ? ResponseCode.EMAIL_EXISTS : ResponseCode.EMAIL_AVAILABLE).toString(); });
        b.handlers.put("send_email", req -> { b.authenticate(req); return b.handlers.get("send_email_otp").handle(req); });
        b.handlers.put("package_list", req -> req.has("type") ? e.packageList(req) : e.ownPackages(req));
        b.handlers.put("create_package", e::createPackage);
        b.handlers.put("rename_package", e::renamePackage);
        b.handlers.put("package_commission", e::packageCommission);
        b.handlers.put("update_package_commission", e::updateCommission);
        b.handlers.put("my_commission", e::myCommission);
        // What a distributor may do for its members (a retailer none of it).
        b.handlers.put("member_permissions", req -> {
            b.authenticate(req);
            JSONObject flags = new JSONObject(e.seed.getJSONObject("distributor_permissions").toString());
            if (e.distributor(req) == null) {
                for (String key : new String[]{"credit", "debit", "create_package", "edit_package", "dmt_credit", "dmt_debit"}) {
                    flags.put(key, "0");
                }
            }
            return flags.toString();
        });
        b.handlers.put("member_details", e::memberDetails);
        b.handlers.put("update_member", e::updateMember);
        b.handlers.put("fund_transfer", req -> e.transfer(req, false));
        b.handlers.put("fund_transfer_dmt", req -> e.transfer(req, true));
        return e;
    }

    /** The account's upline chain holds the other account. */
    boolean isBelow(Backend.Retailer member, Backend.Retailer upline) {
        for (Backend.Retailer r = backend.byId(member.profile.optString("upline_id")); r != null; r = backend.byId(r.profile.optString("upline_id"))) {
            if (r == upline) {
                return true;
            }
        }
        return false;
    }

    /** The account itself (empty id or its own) or a member below it; anything else finds nothing. */
    Backend.Retailer downline(Backend.Retailer r, String id) throws Backend.Reply {
        Backend.Retailer member = id.isEmpty() ? r : backend.byId(id);
        if (member == null || (member != r && !isBelow(member, r))) {
            throw new Backend.Reply(new JSONArray());
        }
        return member;
    }

    /** The members directly below the account, in the order they joined. */
    List<Backend.Retailer> direct(Backend.Retailer r) {
        List<Backend.Retailer> list = new ArrayList<>();
        for (Backend.Retailer m : backend.retailers) {
            if (m.profile.optString("upline_id").equals(r.customerId)) {
                list.add(m);
            }
        }
        return list;
    }

    /** Every member below the account. */
    List<Backend.Retailer> all(Backend.Retailer r) {
        List<Backend.Retailer> list = new ArrayList<>();
        for (Backend.Retailer m : backend.retailers) {
            if (isBelow(m, r)) {
                list.add(m);
            }
        }
        return list;
    }

    JSONObject pack(String packageId) throws Exception {
        return Backend.find(packages, "package_id", packageId);
    }

    /** The account's package (the default one when it has none). */
    JSONObject packageOf(Backend.Retailer r) throws Exception {
        JSONObject p = pack(r.profile.optString("package_id"));
        return p != null ? p : pack(seed.getString("default_package"));
    }

    /** The commission slab of the account's package for the operator, or null. */
    JSONObject slab(Backend.Retailer r, String operatorId) throws Exception {
        return Backend.find(packageOf(r).getJSONArray("slabs"), "operator_id", operatorId);
    }

    JSONObject summary(Backend.Retailer m) throws Exception {
        return new JSONObject().put("customer_id", m.customerId).put("first_name", m.profile.getString("first_name"))
                .put("last_name", m.profile.getString("last_name")).put("customer_display_id", m.profile.getString("customer_display_id"));
    }

    /** MEMBER_LIST, MEMBER_HISTORY, DMT_MEMBER_LIST: every member below the account with its wallet (and DMT wallet). */
    String memberList(JSONObject req, boolean dmt) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray list = new JSONArray();
        for (Backend.Retailer m : all(r)) {
            JSONObject row = summary(m).put("wallet_balance", Backend.money(m.balance)).put("mobile", m.mobile)
                    .put("business_name", m.profile.getString("business_name")).put("package_name", packageOf(m).getString("package_name"));
            if (dmt) {
                row.put("money_transfer_wallet_balance", m.profile.getString("dmt_balance"));
            }
            list.put(row);
        }
        return list.toString();
    }

    /** DOWNLINE: the members directly below id (the account or one of its members). */
    String downlineList(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray list = new JSONArray();
        for (Backend.Retailer m : direct(downline(r, req.optString("id")))) {
            list.put(summary(m));
        }
        return list.toString();
    }

    /** MEMBER_SEARCH: the members below the account whose name, id or mobile holds the text. */
    String search(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String text = req.optString("string").toLowerCase(Locale.US);
        JSONArray list = new JSONArray();
        for (Backend.Retailer m : all(r)) {
            if ((m.name + " " + m.profile.getString("customer_display_id") + " " + m.mobile).toLowerCase(Locale.US).contains(text)) {
                list.put(summary(m));
            }
        }
        return list.toString();
    }

    /** TOTAL_TEAM_MEMBERS: how many members below the account joined in each month. */
    String teamCounts(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        TreeMap<String, Integer> months = new TreeMap<>();
        for (Backend.Retailer m : all(r)) {
            months.merge(m.profile.getString("joined").substring(0, 7), 1, Integer::sum);
        }
        JSONArray list = new JSONArray();
        for (String month : months.keySet()) {
            String label = new SimpleDateFormat("MMM yyyy", Locale.US).format(new SimpleDateFormat("yyyy-MM", Locale.US).parse(month));
            list.put(new JSONObject().put("month_year", label).put("customer_count", String.valueOf(months.get(month))));
        }
        return list.toString();
    }

    /**
     * FUND_TRANSFER (main wallet) and FUND_TRANSFER_DMT: status "1" moves the amount from the
     * distributor's wallet to the member's, "0" takes it back from the member; recorded for both.
     */
    String transfer(JSONObject req, boolean dmt) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Backend.Retailer member = backend.byId(req.optString("downline_id"));
        double amount = RechargeEndpoints.parse(req.optString("amount"));
        if (member == null || member == r || !isBelow(member, r) || amount <= 0) {
            return ResponseCode.FAILED.toString();
        }
        boolean add = "1".equals(req.optString("status"));
        Backend.Retailer from = add ? r : member, to = add ? member : r;
        if (dmt) {
            double fromBalance = Double.parseDouble(from.profile.getString("dmt_balance"));
            if (fromBalance < amount) {
                return ResponseCode.INSUFFICIENT_BALANCE.toString();
            }
            from.profile.put("dmt_balance", Backend.money(fromBalance - amount));
            to.profile.put("dmt_balance", Backend.money(Double.parseDouble(to.profile.getString("dmt_balance")) + amount));
            return ResponseCode.SUCCESS.toString();
        }
        if (from.balance < amount) {
            return ResponseCode.INSUFFICIENT_BALANCE.toString();
        }
        String service = "Fund Transfer";
        JSONObject out = backend.recordTransaction(from, service, "", to.profile.getString("customer_display_id"), amount, "Success");
        JSONObject in = backend.recordCredit(to, service, "", from.profile.getString("customer_display_id"), amount);
        for (JSONObject t : new JSONObject[]{out, in}) {
            t.put("kind", "transfer").put("transfer_status", add ? "1" : "0").put("transferer_id", r.customerId).put("downline_id", member.customerId)
                    .put("remark", req.optString("remark")).put("counterpart", (t == out ? to : from).name);
        }
        return ResponseCode.SUCCESS.toString();
    }

    /** The distributor (DT) or master distributor (MD) the request's session speaks for, or null. */
    Backend.Retailer distributor(JSONObject req) {
        Backend.Retailer r = backend.byId(req.optString("customer_id"));
        if (r == null || !r.active || !r.password.equals(req.optString("password"))) {
            return null;
        }
        String id = r.profile.optString("customer_display_id");
        return id.startsWith("DT") || id.startsWith("MD") ? r : null;
    }

    /** SEND_OTP from MobileVerification: MOBILE_EXISTS, or FIREBASE_VERIFY (the phone is verified by Firebase). */
    String mobileCheck(JSONObject req) throws Exception {
        backend.authenticate(req);
        return (backend.retailer(req.optString("mobile")) != null ? ResponseCode.MOBILE_EXISTS : ResponseCode.FIREBASE_VERIFY).toString();
    }

    /**
     * PACKAGE_LIST with type: the packages for that customer type a distributor may give (its own
     * and the common ones) as package_id, package_name.
     */
    String packageList(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray list = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            String owner = p.getString("owner_id");
            if (p.getString("customer_type").equals(req.optString("type"))
                    && (owner.isEmpty() || owner.equals(r.customerId) || isBelow(r, backend.byId(owner)))) {
                list.put(new JSONObject().put("package_id", p.getString("package_id")).put("package_name", p.getString("package_name")));
            }
        }
        return list.toString();
    }

    /** PACKAGE_LIST from the packages screen: the distributor's own packages and how many it may have. */
    String ownPackages(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray list = new JSONArray();
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            if (p.getString("owner_id").equals(r.customerId)) {
                list.put(new JSONObject().put("package_id", p.getString("package_id")).put("package_name", p.getString("package_name"))
                        .put("customer_type", p.getString("customer_type")));
            }
        }
        JSONObject limit = new JSONObject().put("package_limit", seed.getString("package_limit")).put("package_count", String.valueOf(list.length()));
        return new JSONObject().put("limit", limit).put("packages", list).toString();
    }

    /** The distributor's own package, or a reply of FAILURE. */
    JSONObject ownPackage(Backend.Retailer r, String packageId) throws Exception {
        JSONObject p = pack(packageId);
        if (p == null || !p.getString("owner_id").equals(r.customerId)) {
            throw new Backend.Reply(Backend.reply(ResponseCode.FAILURE, "Package not found."));
        }
        return p;
    }

    /** CREATE_PACKAGE: a new package of the distributor with the default package's slabs; names are unique per distributor. */
    String createPackage(JSONObject req) throws Exception {
        Backend.Retailer r = distributor(req);
        String name = req.optString("package_name").trim();
        if (r == null || name.isEmpty()) {
            return Backend.reply(ResponseCode.FAILURE, "Package could not be created.");
        }
        int count = 0, id = 0;
        for (int i = 0; i < packages.length(); i++) {
            JSONObject p = packages.getJSONObject(i);
            id = Math.max(id, Integer.parseInt(p.getString("package_id")));
            if (p.getString("owner_id").equals(r.customerId)) {
                count++;
                if (p.getString("package_name").equalsIgnoreCase(name)) {
                    return Backend.reply(ResponseCode.FAILURE, "A package with this name already exists.");
                }
            }
        }
        if (count >= Integer.parseInt(seed.getString("package_limit"))) {
            return Backend.reply(ResponseCode.FAILURE, "Package limit reached.");
        }
        JSONObject slabs = new JSONObject(pack(seed.getString("default_package")).toString());
        packages.put(new JSONObject().put("package_id", String.valueOf(id + 1)).put("package_name", name).put("owner_id", r.customerId)
                .put("customer_type", req.optString("customer_type")).put("slabs", slabs.getJSONArray("slabs")));
        return Backend.reply(ResponseCode.SUCCESS, "Package created.");
    }

    /** RENAME_PACKAGE: a new name for one of the distributor's packages. */
    String renamePackage(JSONObject req) throws Exception {
        JSONObject p = ownPackage(backend.authenticate(req), req.optString("package_id"));
        String name = req.optString("package_name").trim();
        if (name.isEmpty()) {
            return Backend.reply(ResponseCode.FAILURE, "Please enter the package name.");
        }
        p.put("package_name", name);
        return Backend.reply(ResponseCode.SUCCESS, "Package renamed.");
    }

    /** PACKAGE_COMMISSION: the slabs of one of the distributor's packages. */
    String packageCommission(JSONObject req) throws Exception {
        JSONArray slabs = ownPackage(backend.authenticate(req), req.optString("package_id")).getJSONArray("slabs");
        JSONArray list = new JSONArray();
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject s = slabs.getJSONObject(i);
            list.put(new JSONObject().put("operator_id", s.getString("operator_id")).put("operator_name", s.getString("operator_name"))
                    .put("service", s.getString("service")).put("commission_surcharge", s.getString("commission"))
                    .put("is_flat_percent", s.getString("is_flat_percent")));
        }
        return list.toString();
    }

    /** UPDATE_PACKAGE_COMMISSION: new amounts for the slabs (a number each, not below zero). */
    String updateCommission(JSONObject req) throws Exception {
        JSONArray slabs = ownPackage(backend.authenticate(req), req.optString("package_id")).getJSONArray("slabs");
        JSONArray changes = new JSONArray(req.optString("commissions", "[]"));
        for (int i = 0; i < changes.length(); i++) {
            JSONObject c = changes.getJSONObject(i);
            double amount;
            try {
                amount = Double.parseDouble(c.getString("commission_surcharge"));
            } catch (NumberFormatException ex) {
                amount = -1;
            }
            if (amount < 0) {
                return Backend.reply(ResponseCode.FAILURE, "Please enter a valid amount.");
            }
            for (int k = 0; k < slabs.length(); k++) {
                if (slabs.getJSONObject(k).getString("operator_id").equals(c.getString("operator_id"))) {
                    slabs.getJSONObject(k).put("commission", c.getString("commission_surcharge"));
                }
            }
        }
        return Backend.reply(ResponseCode.SUCCESS, "Commission updated.");
    }

    /** MY_COMMISSION: the slabs of the account's package. */
    String myCommission(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray slabs = packageOf(r).getJSONArray("slabs");
        JSONArray list = new JSONArray();
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject s = slabs.getJSONObject(i);
            list.put(new JSONObject().put("operator_name", s.getString("operator_name")).put("service", s.getString("service"))
                    .put("commission_surcharge", s.getString("commission")).put("type", "2").put("is_flat_percent", s.getString("is_flat_percent"))
                    .put("operator_id", s.getString("operator_id")).put("icon", ""));
        }
        return list.toString();
    }

    /** The display id prefix of a customer type id (4 distributor, 5 retailer, 6 customer). */
    static String prefix(String type) {
        return "4".equals(type) ? "DT" : "6".equals(type) ? "CU" : "SR";
    }

    /**
     * REGISTER from a distributor: a new member of the type under the distributor (or upline_id,
     * a member of its), with the next id of its type. A taken mobile number answers "4", a taken
     * e-mail EMAIL_ALREADY_EXISTS (EMAIL_EXISTS to the short form, which sends no birth date).
     */
    String registerMember(JSONObject req) throws Exception {
        Backend.Retailer r = distributor(req);
        String mobile = req.optString("mobile"), email = req.optString("email").trim(), type = req.optString("customer_type");
        if (backend.retailer(mobile) != null) {
            return "4";
        }
        if (CustomerEndpoints.emailTaken(backend, email)) {
            return ResponseCode.EMAIL_EXISTS.toString();
        }
        Backend.Retailer upline = req.optString("upline_id").isEmpty() ? r : backend.byId(req.optString("upline_id"));
        if (!app.core.AppUtils.isValidMobile(mobile) || email.isEmpty() || req.optString("first_name").isEmpty() || upline == null
                || (upline != r && !isBelow(upline, r)) || ("4".equals(type) && !r.profile.getString("customer_display_id").startsWith("MD"))
                || pack(req.optString("package_id")) == null) {
            return ResponseCode.REGISTRATION_FAILED.toString();
        }
        int number = 1000;
        for (Backend.Retailer other : backend.retailers) {
            String id = other.profile.getString("customer_display_id");
            if (id.startsWith(prefix(type))) {
                number = Math.max(number, Integer.parseInt(id.substring(2)));
            }
        }
        Backend.Retailer m = backend.addRetailer(mobile, "Member@" + mobile.substring(6), (req.optString("first_name") + " " + req.optString("last_name")).trim(), email);
        m.pin = "";
        m.profile.put("customer_display_id", prefix(type) + (number + 1))
                .put("customer_type", "4".equals(type) ? "Distributor" : "6".equals(type) ? "Customer" : "Retailer")
                .put("upline_id", upline.customerId).put("joined", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new java.util.Date()))
                .put("pan_number", "").put("aadhaar_number", "").put("kyc_status", "0").put("dmt_balance", "0.00");
        for (String key : new String[]{"first_name", "last_name", "business_name", "gst_number", "date_of_birth", "address", "village", "pincode", "taluka", "district", "state", "package_id"}) {
            m.profile.put(key, req.optString(key));
        }
        return ResponseCode.REGISTRATION_SUCCESS.toString();
    }

    /** A member below the distributor by downline_customer; anything else (or the account itself) finds nothing. */
    Backend.Retailer member(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Backend.Retailer m = backend.byId(req.optString("downline_customer"));
        if (distributor(req) == null || m == null || !isBelow(m, r)) {
            throw new Backend.Reply(ResponseCode.INVALID_REQUEST);
        }
        return m;
    }

    /** MEMBER_DETAILS: the member's profile, package, KYC fields and documents as stored. */
    String memberDetails(JSONObject req) throws Exception {
        Backend.Retailer m = member(req);
        String id = m.profile.getString("customer_display_id");
        JSONObject d = new JSONObject().put("customer_type", id.startsWith("MD") ? "3" : id.startsWith("DT") ? "4" : id.startsWith("CU") ? "6" : "5")
                .put("package_id", packageOf(m).getString("package_id")).put("package_name", packageOf(m).getString("package_name"))
                .put("mobile", m.mobile).put("email", m.email).put("dmt_activated", m.profile.has("dmt_balance") ? "1" : "0");
        for (String key : new String[]{"business_name", "gst_number", "first_name", "last_name", "date_of_birth", "address", "pincode", "village",
                "district", "taluka", "state", "kyc_status", "aadhaar_file", "pan_file", "photo_file", "aadhaar_back_file", "aadhaar_number", "pan_number"}) {
            d.put(key, m.profile.optString(key));
        }
        for (String key : new String[]{"recharge_wallet_lock", "fund_request_lock", "money_transfer_wallet_lock"}) {
            d.put(key, m.profile.optString(key, "0.00"));
        }
        return d.toString();
    }

    /**
     * UPDATE_MEMBER (multipart): the member's profile fields and package from the text parts, the
     * uploaded documents by name. An empty required field or unknown package answers FAILED; a
     * mobile, e-mail or PAN another account holds answers the error naming it, and nothing changes.
     */
    String updateMember(JSONObject req) throws Exception {
        Backend.Retailer m = member(req);
        String[] required = {"first_name", "last_name", "date_of_birth", "address", "pincode", "village", "taluka", "district", "state", "package_id"};
        for (String key : required) {
            if (req.optString(key).trim().isEmpty()) {
                return new JSONObject().put("status", ResponseCode.FAILED.toString()).put("error", new JSONArray()).toString();
            }
        }
        if (pack(req.optString("package_id")) == null) {
            return new JSONObject().put("status", ResponseCode.FAILED.toString()).put("error", new JSONArray()).toString();
        }
        JSONArray errors = new JSONArray();
        String mobile = req.optString("mobile").trim(), email = req.optString("email").trim(), pan = req.optString("pan_number").trim();
        for (Backend.Retailer other : backend.retailers) {
            if (other == m) {
                continue;
            }
            if (!mobile.isEmpty() && other.mobile.equals(mobile)) {
                errors.put(new JSONObject().put("mobile", "Mobile number already exists."));
            }
            if (!email.isEmpty() && other.email.equalsIgnoreCase(email)) {
                errors.put(new JSONObject().put("email", "E-mail already exists."));
            }
            if (!pan.isEmpty() && other.profile.optString("pan_number").equalsIgnoreCase(pan)) {
                errors.put(new JSONObject().put("pan_number", "PAN number already exists."));
            }
        }
        if (errors.length() > 0) {
            return new JSONObject().put("status", ResponseCode.FAILED.toString()).put("error", errors).toString();
        }
        for (String key : new String[]{"business_name", "gst_number", "first_name", "last_name", "date_of_birth", "address", "pincode", "village",
                "taluka", "district", "state", "package_id", "aadhaar_number", "pan_number"}) {
            if (req.has(key)) {
                m.profile.put(key, req.optString(key).trim());
            }
        }
        if (!mobile.isEmpty()) {
            m.mobile = mobile;
        }
        if (!email.isEmpty()) {
            m.email = email;
        }
        m.name = (m.profile.getString("first_name") + " " + m.profile.getString("last_name")).trim();
        // Kept as the profile keeps them, served where the app reads documents (DOCUMENT_BASE_URL + name).
        ProfileEndpoints.keepDocuments(backend, m, "documents/");
        return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("error", new JSONArray()).toString();
    }
}
