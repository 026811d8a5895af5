// Part of the backend stand-in (see Backend.java): a retailer's other services, seeded from
// stubs/backend/services.json. Bank accounts: the seed's, an account added (bank of BANK_LIST, holder,
// number, IFSC, branch, mobile) or edited, the list of the retailer's accounts,
// the company's accounts for deposits and the account-opening partners. UTI PAN services: PSA
// registration (a PSA id for a retailer whose profile holds what UTI needs) and coupons bought
// from the wallet (recorded with Backend.recordTransaction). Disputes: raised against one of the
// retailer's recorded transactions, once each, and listed with their status, those raised from the
// money transfer screens (dispute_type 2) apart from the others.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.ResponseCode;

final class ServicesEndpoints {

    final Backend backend;
    final JSONObject seed;
    /** customer_id -> its bank accounts (id, ac_holder_name, bank_id, name, ac_type, account_number, ifsc, branch, mobile_number). */
    final Map<String, List<JSONObject>> accounts = new HashMap<>();
    /** customer_id -> its PSA id once registered with UTI. */
    final Map<String, String> psaIds = new HashMap<>();
    /** Every dispute: dispute_id, customer_id, dispute_type, txn_id, number, dispute_message, status, admin_remark, dispute_date. */
    final List<JSONObject> disputes = new ArrayList<>();

    private ServicesEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/services.json");
        JSONObject saved = seed.getJSONObject("accounts");
        for (String id : saved.keySet()) {
            for (int i = 0; i < saved.getJSONArray(id).length(); i++) {
                accounts.computeIfAbsent(id, k -> new ArrayList<>()).add(saved.getJSONArray(id).getJSONObject(i));
            }
        }
    }

    static void register(Backend b) throws Exception {
        ServicesEndpoints e = new ServicesEndpoints(b);
        b.handlers.put("add_bank", e::addBank);
        b.handlers.put("customer_banks", req -> new JSONArray(e.accountsOf(b.authenticate(req))).toString());
        b.handlers.put("bank_details", req -> { b.authenticate(req); return e.seed.getJSONArray("company_banks").toString(); });
        b.handlers.put("bankaccountopening", req -> { b.authenticate(req); return e.seed.getJSONArray("account_opening").toString(); });
        b.handlers.put("uti_status", e::utiStatus);
        b.handlers.put("register_uti", e::registerUti);
        b.handlers.put("fetch_unit_price", req -> {
            b.authenticate(req);
            JSONObject uti = e.seed.getJSONObject("uti");
            return new JSONObject().put("charges", uti.getString("coupon_charge")).put("quantity", uti.getJSONArray("quantities")).toString();
        });
        b.handlers.put("apply_coupon", e::applyCoupon);
        b.handlers.put("uti_count", req -> new JSONObject().put("count", String.valueOf(e.coupons(b.authenticate(req)).size())).toString());
        b.handlers.put("uti_history", e::utiHistory);
        b.handlers.put("check_transaction", req -> (e.transaction(b.authenticate(req), req.optString("txn_id")) != null
                ? ResponseCode.TRANSACTION_FOUND : ResponseCode.TRANSACTION_NOT_FOUND).toString());
        b.handlers.put("raise_dispute", e::raiseDispute);
        b.handlers.put("dispute_list", e::disputeList);
    }

    List<JSONObject> accountsOf(Backend.Retailer r) {
        return accounts.computeIfAbsent(r.customerId, k -> new ArrayList<>());
    }

    /**
     * ADD_BANK: a new account of the retailer (or, with id, a change to one of its accounts). The
     * bank must be one of the list, the IFSC of the form ABCD0123456, the number 9 to 18 digits and
     * not one the retailer already has; else bare FAILURE.
     */
    String addBank(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject bank = Backend.find(new JSONArray(backend.handlers.get("bank_list").handle(req)), "id", req.optString("bank_id"));
        String number = req.optString("account_number").trim(), id = req.optString("id");
        JSONObject edited = null;
        for (JSONObject a : accountsOf(r)) {
            if (a.getString("id").equals(id)) {
                edited = a;
            } else if (a.getString("account_number").equals(number)) {
                return ResponseCode.FAILURE.toString();
            }
        }
        if (bank == null || !number.matches("[0-9]{9,18}") || !req.optString("ifsc").toUpperCase().matches("[A-Z]{4}0[A-Z0-9]{6}")
                || req.optString("ac_holder_name").trim().isEmpty() || !app.core.AppUtils.isValidMobile(req.optString("mobile_number"))
                || (!id.isEmpty() && edited == null)) {
            return ResponseCode.FAILURE.toString();
        }
        JSONObject account = edited != null ? edited : new JSONObject().put("id", String.valueOf(accounts.values().stream().mapToInt(List::size).sum() + 1));
        account.put("ac_holder_name", req.optString("ac_holder_name").trim()).put("bank_id", bank.getString("id")).put("name", bank.getString("name"))
                .put("ac_type", req.optString("ac_type")).put("account_number", number).put("ifsc", req.optString("ifsc").toUpperCase())
                .put("branch", req.optString("branch")).put("mobile_number", req.optString("mobile_number"));
        if (edited == null) {
            accountsOf(r).add(account);
        }
        return ResponseCode.SUCCESS.toString();
    }

    /** UTI_STATUS: "2" with the PSA id once registered, else "0" (not registered). */
    String utiStatus(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String psa = psaIds.get(r.customerId);
        return new JSONObject().put("status", psa == null ? "0" : "2").put("psa_id", psa == null ? "" : psa)
                .put("reg_check", "0").put("blood_check", "0").toString();
    }

    /** REGISTER_UTI: a PSA id for the retailer, whose profile must hold a PAN and an Aadhaar number. */
    String registerUti(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        if (psaIds.containsKey(r.customerId)) {
            return Backend.reply(ResponseCode.FAILURE, "You are already registered with UTI.");
        }
        if (r.profile.optString("pan_number").isEmpty() || r.profile.optString("aadhaar_number").isEmpty()) {
            return Backend.reply(ResponseCode.FAILURE, "Please update your PAN and Aadhaar in your profile.");
        }
        psaIds.put(r.customerId, seed.getJSONObject("uti").getString("psa_prefix") + r.profile.getString("customer_display_id"));
        return Backend.reply(ResponseCode.SUCCESS, "UTI registration successful.");
    }

    List<JSONObject> coupons(Backend.Retailer r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : backend.transactions) {
            if (t.optString("customer_id").equals(r.customerId) && t.optString("kind").equals("coupon")) {
                list.add(0, t);
            }
        }
        return list;
    }

    /** APPLY_COUPON: buys quantity coupons at the unit charge from the wallet (registered retailers only). */
    String applyCoupon(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject uti = seed.getJSONObject("uti");
        String quantity = req.optString("quantity");
        boolean offered = false;
        for (int i = 0; i < uti.getJSONArray("quantities").length(); i++) {
            offered |= uti.getJSONArray("quantities").getString(i).equals(quantity);
        }
        if (!psaIds.containsKey(r.customerId) || !offered) {
            return Backend.reply(ResponseCode.FAILURE, "Coupons could not be bought.");
        }
        double amount = Integer.parseInt(quantity) * Double.parseDouble(uti.getString("coupon_charge"));
        if (r.balance < amount) {
            return Backend.reply(ResponseCode.FAILURE, "Insufficient wallet balance.");
        }
        backend.recordTransaction(r, "UTI Coupon", "UTI", psaIds.get(r.customerId), amount, "Success").put("kind", "coupon").put("quantity", quantity);
        return Backend.reply(ResponseCode.SUCCESS, quantity + " coupons bought for " + Backend.money(amount) + ".");
    }

    /** UTI_HISTORY: the page of coupon purchases from offset (ten a page). */
    String utiHistory(JSONObject req) throws Exception {
        List<JSONObject> all = coupons(backend.authenticate(req));
        int offset = Integer.parseInt(req.optString("offset", "0"));
        JSONArray rows = new JSONArray();
        for (JSONObject t : all.subList(Math.min(offset, all.size()), Math.min(offset + 10, all.size()))) {
            rows.put(new JSONObject().put("quantity", t.getString("quantity")).put("charges", t.getString("amount"))
                    .put("remark", "UTI coupons for " + t.getString("number")).put("created_at", t.getString("time")));
        }
        return rows.toString();
    }

    /** The retailer's recorded transaction with that id, or null. */
    JSONObject transaction(Backend.Retailer r, String id) {
        for (JSONObject t : backend.transactions) {
            if (t.optString("customer_id").equals(r.customerId) && t.optString("id").equals(id.trim())) {
                return t;
            }
        }
        return null;
    }

    /**
     * RAISE_DISPUTE: a dispute on one of the retailer's transactions, with a message; one per
     * transaction. It keeps its dispute_type ("2" from the money transfer screens, else "1").
     */
    String raiseDispute(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject t = transaction(r, req.optString("txn_id"));
        if (t == null || req.optString("msg").trim().isEmpty()) {
            return ResponseCode.DISPUTE_FAILED.toString();
        }
        for (JSONObject d : disputes) {
            if (d.getString("txn_id").equals(t.getString("id"))) {
                return ResponseCode.DISPUTE_ALREADY_RAISED.toString();
            }
        }
        disputes.add(new JSONObject().put("dispute_id", String.valueOf(disputes.size() + 1)).put("customer_id", r.customerId)
                .put("dispute_type", req.optString("dispute_type", "1"))
                .put("txn_id", t.getString("id")).put("number", t.getString("number")).put("dispute_message", req.optString("msg").trim())
                .put("status", "0").put("admin_remark", "")
                .put("dispute_date", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date())));
        return ResponseCode.DISPUTE_RAISED.toString();
    }

    /** DISPUTE_LIST: the retailer's disputes of the dispute_type asked ("1" when none is sent), newest first. */
    String disputeList(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : disputes) {
            if (d.getString("customer_id").equals(r.customerId) && d.getString("dispute_type").equals(req.optString("dispute_type", "1"))) {
                JSONObject row = new JSONObject(d.toString());
                row.remove("customer_id");
                row.remove("dispute_type");
                rows.add(0, row);
            }
        }
        return new JSONArray(rows).toString();
    }
}
