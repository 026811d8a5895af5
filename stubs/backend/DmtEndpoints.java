// Part of the backend stand-in (see Backend.java): domestic money transfer (DMT) and its activation.
// Senders (remitters) with their monthly limit, banks with the accounts they hold, the charge slabs,
// the penny-drop fee and the activation charges come from stubs/backend/dmt.json. The rules are
// shared by every provider: a sender registers with an OTP (Backend.issueOtp/checkOtp), keeps
// beneficiaries (added, verified by a penny drop that charges its fee and answers the name the bank
// holds, deleted), and a transfer stays within the sender's remaining limit, costs the slab's charge
// and debits the wallet by amount plus charge through Backend.recordTransaction. The providers only
// name the endpoints and the reply fields differently; each registration below maps them onto the
// shared rules. History, charges, earnings and the wallet summary are read back from the recorded
// transfers.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.ResponseCode;

public final class DmtEndpoints {

    /** A sender (remitter) and the beneficiaries it keeps. */
    public static final class Sender {
        public String mobile, name;
        public double used;
        public final List<JSONObject> beneficiaries = new ArrayList<>();
    }

    final Backend backend;
    public final JSONObject seed;
    public final Map<String, Sender> senders = new LinkedHashMap<>();
    /** Registrations waiting for their OTP: reference -> {mobile, name}. */
    final Map<String, JSONObject> pending = new HashMap<>();
    /** Activation requests per retailer: customer id -> the request types asked for. */
    final Map<String, List<String>> activations = new HashMap<>();
    int nextId = 900;

    private DmtEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/dmt.json");
        JSONArray list = seed.getJSONArray("senders");
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            Sender s = new Sender();
            s.mobile = o.getString("mobile");
            s.name = o.getString("name");
            s.used = Double.parseDouble(o.getString("used"));
            JSONArray benes = o.getJSONArray("beneficiaries");
            for (int b = 0; b < benes.length(); b++) {
                s.beneficiaries.add(benes.getJSONObject(b));
            }
            senders.put(s.mobile, s);
        }
    }

    static DmtEndpoints register(Backend b) throws Exception {
        DmtEndpoints e = new DmtEndpoints(b);
        // activation of the money-transfer services
        b.handlers.put("activation_status_url", req -> { b.authenticate(req); return e.seed.getJSONObject("activation").toString(); });
        b.handlers.put("transfer_request_url", e::activationRequest);
        b.handlers.put("activation_request_status", e::activationRequestStatus);
        // the default provider
        b.handlers.put("dmt_verify_sender", e::dmtVerifySender);
        b.handlers.put("dmt_sender_registration", e::dmtRegister);
        b.handlers.put("dmt_verify_otp", e::dmtVerifyOtp);
        b.handlers.put("dmt_resend_otp", e::dmtResendOtp);
        b.handlers.put("get_beneficiaries", e::dmtBeneficiaries);
        b.handlers.put("get_bank_list", e::dmtBanks);
        // the providers share these names; the keys each one sends tell them apart
        b.handlers.put("add_beneficiary", req -> req.has("dob") ? e.teldevikAddBeneficiary(req) : e.dmtAddBeneficiary(req));
        b.handlers.put("verify_beneficiary", req -> req.has("bene_id") ? e.teldevikVerifyBeneficiary(req) : e.dmtVerifyBeneficiary(req));
        b.handlers.put("delete_beneficiary", req -> req.has("bene_id") ? e.teldevikDeleteBeneficiary(req) : e.dmtDeleteBeneficiary(req));
        b.handlers.put("dmt_modes", e::dmtModes);
        b.handlers.put("dmt_charges", e::dmtCharges);
        b.handlers.put("dmt_transfer", e::dmtTransfer);
        b.handlers.put("dmt_transaction_history", e::dmtHistory);
        b.handlers.put("dmt_transaction_count", req -> new JSONObject().put("count", String.valueOf(e.history(req).size())).toString());
        b.handlers.put("dmt_transaction_list", e::dmtHistoryPage);
        b.handlers.put("dmt_wallet_summary", e::dmtWalletSummary);
        // Eko (money_transfer/dmt/eko): its own names, and on the shared names the keys only it sends
        b.handlers.put("register_remitter", e::ekoRegister);
        b.handlers.put("eko_verify_otp", e::ekoVerifyOtp);
        b.handlers.put("eko_resend_otp", e::ekoResendOtp);
        b.handlers.put("eko_recipients", e::ekoRecipients);
        b.route("check_mobile", req -> req.has("mobile_number"), e::ekoCheckMobile);
        b.route("add_beneficiary", req -> req.has("bank") && req.has("bene_mobile"), e::ekoAddRecipient);
        b.route("verify_beneficiary", req -> req.has("ifsc_code"), req -> e.teldevikVerifyBeneficiary(req.put("ifsc", req.optString("ifsc_code"))));
        b.route("dmt_charges", req -> req.has("mode") && !req.has("dmt2"), e::teldevikCharges);
        b.route("dmt_transfer", req -> req.has("recipient_id"), e::ekoTransfer);
        // Teldevik (money_transfer/dmt/teldevik); BANK_LIST is the one bank list every bare-array reader takes
        b.handlers.put("checkremitterurl", e::teldevikCheckRemitter);
        b.handlers.put("remitter_registration", e::teldevikRegister);
        b.handlers.put("beneficiary_list", e::teldevikBeneficiaries);
        b.handlers.put("bank_list", e::bankList);
        b.handlers.put("chargesurl", e::teldevikCharges);
        b.handlers.put("remittertransferurl", e::teldevikTransfer);
        // Netlink (money_transfer/dmt/netlink): the names it shares are told apart by the sender id
        // (dmt2 for the charges) its requests carry; its add, verify and delete answer as Teldevik's
        b.handlers.put("verify_sender", e::netlinkVerifySender);
        b.handlers.put("netlink_sender_registration", e::netlinkRegister);
        b.handlers.put("netlink_verify_otp", e::netlinkVerifyOtp);
        b.handlers.put("fetch_banks", e::netlinkBanks);
        // Netlink sends IMPS transfers by sender and beneficiary id; the reply is Eko's
        b.handlers.put("netlink_money_transfer", req -> e.ekoTransfer(req.put("mobile_number", req.optString("sender_id")).put("recipient_id", req.optString("beneficiary_id")).put("mode", "IMPS")));
        b.route("get_beneficiaries", req -> req.has("sender_id"), e::netlinkBeneficiaries);
        b.route("add_beneficiary", req -> req.has("sender_id"), e::teldevikAddBeneficiary);
        b.route("verify_account", req -> req.has("sender_id"), e::teldevikVerifyBeneficiary);
        b.route("dmt_charges", req -> req.has("dmt2"), e::netlinkCharges);
        // InstantPay (money_transfer/dmt/instant_pay); its charges and transfer replies are Teldevik's, and
        // the names it shares with the other providers go to it by a key only it sends
        b.handlers.put("check_remitter", e::instPayCheckRemitter);
        b.handlers.put("remitter_register", e::instPayRegister);
        b.handlers.put("remitter_otp_verify", e::instPayVerifyOtp);
        b.handlers.put("fetch_beneficiaries", req -> e.instPayVpaBeneficiaries(req, e.instPayBeneficiaries(req)));
        b.handlers.put("inst_pay_bank_list", e::instPayBanks);
        b.handlers.put("otp_settings", req -> { b.authenticate(req); return e.seed.getJSONObject("otp_settings").toString(); });
        b.handlers.put("inst_pay_charges", e::teldevikCharges);
        b.handlers.put("inst_pay_transfer", req -> e.teldevikTransfer(req.put("bene_id", e.instPayBeneficiaryId(req))));
        b.route("add_beneficiary", req -> req.has("sender_mobile"), e::instPayAddBeneficiary);
        b.route("verify_account", req -> req.has("ifsc_code"), req -> e.teldevikVerifyBeneficiary(req.put("ifsc", req.optString("ifsc_code"))));
        b.route("delete_beneficiary", req -> req.has("id"), e::instPayDeleteBeneficiary);
        // its UPI side: VPA beneficiaries (added without a bank), their verification (upi_mode "VPA"),
        // listed after the bank beneficiaries, deleted by id, and transfers to them (upi_mode "VPA")
        Backend.Handler instPayDelete = b.handlers.get("delete_beneficiary");
        b.route("add_beneficiary", req -> req.has("sender_mobile") && !req.has("bank"), e::instPayAddVpa);
        b.route("verify_account", req -> req.has("upi_mode"), e::instPayVerifyVpa);
        b.handlers.put("delete_beneficiary", req -> e.instPayDeleteVpa(req) ? "1" : instPayDelete.handle(req));
        b.route("inst_pay_transfer", req -> "VPA".equals(req.optString("upi_mode")), e::instPayUpiTransfer);

        // GoProcessing (money_transfer/dmt/go_processing); check_mobile and add_beneficiary are shared with other screens
        b.route("check_mobile", req -> !req.has("mobile") && "go_processing".equals(e.seed.optString("check_mobile_provider")), e::gpCheckMobile);
        b.handlers.put("gp_sender_registration", e::gpRegister);
        b.handlers.put("verify_otp", e::gpVerifyOtp);
        b.handlers.put("resend_otp", e::gpResendOtp);
        b.handlers.put("gp_beneficiaries", e::gpBeneficiaries);
        b.route("add_beneficiary", req -> req.has("bank") && req.has("mobile_number") && !req.has("sender_id") && !req.has("bene_mobile"), e::gpAddBeneficiary);
        b.handlers.put("verify_beneficiary_otp", e::gpVerifyBeneficiaryOtp);
        b.handlers.put("gp_beneficiary_status", e::gpBeneficiaryStatus);
        b.handlers.put("gp_verify_beneficiary", e::gpVerifyBeneficiary);
        b.handlers.put("gp_transfer_modes", e::gpModes);
        b.handlers.put("gp_transfer_charges", e::gpCharges);
        b.handlers.put("gp_money_transfer", e::gpTransfer);
        return e;
    }

    // ---- the shared rules ----

    double limit() throws Exception {
        return Double.parseDouble(seed.getString("monthly_limit"));
    }

    /** What the sender may still send this month. */
    double remaining(Sender s) throws Exception {
        return Math.max(0, limit() - s.used);
    }

    /** Texts a registration OTP to the number (Backend.sms) and keeps it for checkOtp. */
    void sendOtp(String mobile) {
        backend.sms.add(mobile + ": " + backend.issueOtp("dmt:" + mobile, 600) + " is your money transfer OTP.");
    }

    /** Starts a registration: null when the number or name is not acceptable, else its reference. */
    String startRegistration(String mobile, String name) throws Exception {
        if (!mobile.matches("[6-9][0-9]{9}") || name.trim().isEmpty() || senders.containsKey(mobile)) {
            return null;
        }
        String ref = "REF" + (nextId++);
        pending.put(ref, new JSONObject().put("mobile", mobile).put("name", name.trim()));
        sendOtp(mobile);
        return ref;
    }

    /** Completes a registration with its OTP; the new sender, or null for a wrong code. */
    Sender completeRegistration(String ref, String otp) throws Exception {
        JSONObject p = pending.get(ref);
        if (p == null || !backend.checkOtp("dmt:" + p.getString("mobile"), otp)) {
            return null;
        }
        pending.remove(ref);
        Sender s = new Sender();
        s.mobile = p.getString("mobile");
        s.name = p.getString("name");
        senders.put(s.mobile, s);
        return s;
    }

    JSONObject bank(String bankId) throws Exception {
        return Backend.find(seed.getJSONArray("banks"), "bank_id", bankId);
    }

    /** The bank whose IFSC prefix (its first four letters) the code carries, or null. */
    JSONObject bankOfIfsc(String ifsc) throws Exception {
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            return null;
        }
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            if (banks.getJSONObject(i).getString("ifsc").startsWith(ifsc.substring(0, 4))) {
                return banks.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Checks a beneficiary's details: an error message, or null when the account number and IFSC are
     * filled in and the IFSC is a valid code of a known bank.
     */
    String checkAccount(String name, String account, String ifsc) throws Exception {
        if (name.trim().isEmpty()) {
            return "Please enter the beneficiary name.";
        }
        if (!account.matches("[0-9]{9,18}")) {
            return "Please enter a valid account number.";
        }
        if (bankOfIfsc(ifsc) == null) {
            return "Invalid IFSC code.";
        }
        return null;
    }

    /** Adds a beneficiary to the sender and returns it (id, name, account_number, ifsc, bank_id, mobile, verified). */
    JSONObject addBeneficiary(Sender s, String name, String account, String ifsc, String mobile) throws Exception {
        JSONObject bene = new JSONObject().put("id", String.valueOf(nextId++)).put("name", name.trim()).put("account_number", account)
                .put("ifsc", ifsc).put("bank_id", bankOfIfsc(ifsc).getString("bank_id")).put("mobile", mobile).put("verified", "0");
        s.beneficiaries.add(bene);
        return bene;
    }

    JSONObject beneficiary(Sender s, String id) throws Exception {
        for (JSONObject bene : s.beneficiaries) {
            if (bene.getString("id").equals(id)) {
                return bene;
            }
        }
        return null;
    }

    /**
     * The penny drop: charges the verification fee from the wallet and answers the name the bank
     * holds for the account. Throws an error message when the wallet can't pay the fee or the bank
     * holds no such account.
     */
    String pennyDrop(Backend.Retailer r, String account, String ifsc) throws Exception {
        double fee = Double.parseDouble(seed.getString("verification_fee"));
        JSONObject bank = bankOfIfsc(ifsc);
        if (bank == null || !account.matches("[0-9]{9,18}")) {
            throw new Failure("Invalid account number or IFSC code.");
        }
        if (r.balance < fee) {
            throw new Failure("Insufficient wallet balance.");
        }
        backend.recordTransaction(r, "Account Verification", bank.getString("bank_name"), account, fee, "Success");
        String holder = bank.getJSONObject("accounts").optString(account, "");
        if (holder.isEmpty()) {
            throw new Failure("The bank holds no account " + account + ".");
        }
        for (Sender s : senders.values()) {
            for (JSONObject bene : s.beneficiaries) {
                if (bene.getString("account_number").equals(account)) {
                    bene.put("verified", "1");
                }
            }
        }
        return holder;
    }

    /** A rule that refuses the request, with the message the provider answers. */
    static final class Failure extends Exception {
        Failure(String message) {
            super(message);
        }
    }

    /** A slab's value for the amount: a fixed sum, or a percentage of the amount ("1%"). */
    static double slabValue(String value, double amount) {
        if (value.endsWith("%")) {
            return Math.round(amount * Double.parseDouble(value.substring(0, value.length() - 1))) / 100.0;
        }
        return Double.parseDouble(value);
    }

    /** The slab the amount falls in, or null outside every slab. */
    JSONObject slab(double amount) throws Exception {
        JSONArray slabs = seed.getJSONArray("slabs");
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject slab = slabs.getJSONObject(i);
            if (amount >= Double.parseDouble(slab.getString("from")) && amount <= Double.parseDouble(slab.getString("to"))) {
                return slab;
            }
        }
        return null;
    }

    /** The charge for sending the amount; throws when no slab covers it. */
    double charge(double amount) throws Exception {
        JSONObject slab = slab(amount);
        if (slab == null) {
            throw new Failure("No charges are set for this amount.");
        }
        return slabValue(slab.getString("charge"), amount);
    }

    /** The retailer's commission out of the charge for the amount. */
    double commission(double amount) throws Exception {
        JSONObject slab = slab(amount);
        return slab == null ? 0 : slabValue(slab.getString("commission"), amount);
    }

    static double amountOf(String text) throws Failure {
        double amount = RechargeEndpoints.parse(text);
        if (amount > 0) {
            return amount;
        }
        throw new Failure("Please enter a valid amount.");
    }

    /**
     * Sends money from the sender to the beneficiary: the amount must fit the sender's remaining
     * limit and the wallet must hold amount plus charge. Records the transfer (reference, which
     * starts with the mode, charge, sender, beneficiary) and returns it.
     */
    JSONObject transfer(Backend.Retailer r, Sender s, JSONObject bene, String amountText, String modeName) throws Exception {
        double amount = amountOf(amountText);
        if (amount > remaining(s)) {
            throw new Failure("Amount exceeds the sender's remaining monthly limit of " + Backend.money(remaining(s)) + ".");
        }
        double charge = charge(amount);
        if (r.balance < amount + charge) {
            throw new Failure("Insufficient wallet balance.");
        }
        JSONObject bank = bankOfIfsc(bene.getString("ifsc"));
        JSONObject t = backend.recordTransaction(r, "DMT", modeName, bene.getString("account_number"), amount + charge, "Success");
        s.used += amount;
        t.put("transfer_amount", Backend.money(amount)).put("charges", Backend.money(charge)).put("commission", Backend.money(commission(amount)))
                .put("sender", s.name).put("sender_mobile", s.mobile).put("bene_id", bene.getString("id")).put("bene_name", bene.getString("name"))
                .put("ifsc", bene.getString("ifsc")).put("bank_name", bank == null ? "" : bank.getString("bank_name"))
                .put("ref_no", modeName + t.getString("id")).put("txn_id", "DMT" + t.getString("id"));
        return t;
    }

    /** The retailer's transfers, newest first, filtered by the request's dates (yyyy-MM-dd) and transaction id. */
    List<JSONObject> history(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String from = req.optString("from_date"), to = req.optString("to_date"), id = req.optString("transaction_id").trim();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : backend.transactions) {
            if (t.getString("customer_id").equals(r.customerId) && "DMT".equals(t.getString("service")) && Backend.between(t.getString("time"), from, to)
                    && (id.isEmpty() || id.equals(t.getString("txn_id")) || id.equals(t.getString("ref_no")))) {
                list.add(0, t);
            }
        }
        return list;
    }

    /** A recorded transfer as the history lists read it. */
    static JSONObject historyRow(JSONObject t) throws Exception {
        return new JSONObject().put("sender", t.getString("sender")).put("account_number", t.getString("number"))
                .put("amount", t.getString("transfer_amount")).put("gst", "0.00").put("status", "1")
                .put("ref_no", t.getString("ref_no")).put("txn_id", t.getString("txn_id"))
                .put("description", "Transferred to " + t.getString("bene_name")).put("banking_name", t.getString("bene_name"))
                .put("created_at", t.getString("time")).put("operator_name", t.getString("operator"))
                .put("ccf", t.getString("charges")).put("charges", t.getString("charges")).put("commission", t.getString("commission")).put("tds", "0.00").put("name", t.getString("bank_name"));
    }

    // ---- activation ----

    static String activationKey(String requestType) {
        switch (requestType) {
            case "1": return "dmt_activation";
            case "2": return "aeps_activation";
            case "6": return "teldevik_matm";
            default: return null;
        }
    }

    /** An activation request: its charge is debited from the wallet once, then the request is kept. */
    String activationRequest(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String type = req.optString("request_type");
        String key = activationKey(type);
        if (key == null || !seed.getJSONObject("activation").has(key)) {
            return ResponseCode.CHARGES_NOT_FOUND.toString();
        }
        List<String> asked = activations.computeIfAbsent(r.customerId, k -> new ArrayList<>());
        if (asked.contains(type)) {
            return ResponseCode.SUCCESS.toString();
        }
        double charge = Double.parseDouble(seed.getJSONObject("activation").getString(key));
        if (r.balance < charge) {
            return ResponseCode.LOW_BALANCE.toString();
        }
        backend.recordTransaction(r, "Activation", key, r.mobile, charge, "Success");
        asked.add(type);
        return ResponseCode.SUCCESS.toString();
    }

    String activationRequestStatus(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        List<String> asked = activations.getOrDefault(r.customerId, new ArrayList<>());
        return new JSONObject().put("dmt", asked.contains("1") ? "1" : "0").put("aeps", asked.contains("2") ? "1" : "0")
                .put("matm", asked.contains("6") ? "1" : "0").toString();
    }

    // ---- the default provider (money_transfer/dmt) ----

    String dmtVerifySender(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        if (s == null) {
            return Backend.reply(ResponseCode.FAILED, "Sender not registered. Please register the sender.");
        }
        return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("message", "Sender verified").put("name", s.name).toString();
    }

    String dmtRegister(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        if (senders.containsKey(mobile)) {
            return Backend.reply(ResponseCode.FAILURE, "Sender already registered.");
        }
        String ref = startRegistration(mobile, req.optString("name"));
        if (ref == null) {
            return Backend.reply(ResponseCode.ERROR, "Please enter a valid name and mobile number.");
        }
        return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("message", "OTP sent to " + mobile).put("ref_no", ref).toString();
    }

    String dmtVerifyOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        if (completeRegistration(req.optString("reference_number"), req.optString("otp")) == null) {
            return Backend.reply(ResponseCode.DMT_OTP_INVALID, "Invalid OTP");
        }
        return Backend.reply(ResponseCode.DMT_OTP_VERIFIED, "Sender registered successfully");
    }

    String dmtResendOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject p = pending.get(req.optString("ref_id"));
        if (p == null) {
            return Backend.reply(ResponseCode.DMT_OTP_RESEND_FAILED, "Unknown reference");
        }
        sendOtp(p.getString("mobile"));
        return Backend.reply(ResponseCode.DMT_OTP_RESENT, "OTP sent again");
    }

    String dmtBeneficiaries(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        if (s == null) {
            throw new Backend.Reply(ResponseCode.FAILED);
        }
        JSONArray list = new JSONArray();
        for (JSONObject bene : s.beneficiaries) {
            JSONObject bank = bank(bene.getString("bank_id"));
            list.put(new JSONObject().put("BeneficiaryCode", bene.getString("id")).put("BeneficiaryName", bene.getString("name"))
                    .put("AccountNumber", bene.getString("account_number")).put("AccountType", "Savings")
                    .put("IFSC", bene.getString("ifsc")).put("Bankname", bank.getString("bank_name")));
        }
        return new JSONObject().put("sender", new JSONObject().put("balance", Backend.money(remaining(s))).put("max_limit", Backend.money(limit())))
                .put("beneficiary", new JSONObject().put("Beneficiary", list)).toString();
    }

    String dmtBanks(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray list = new JSONArray();
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            list.put(new JSONObject().put("bank_id", b.getString("bank_id")).put("bank_name", b.getString("bank_name")).put("ifsc", b.getString("ifsc"))
                    .put("ifsc_required", b.getString("ifsc_required")).put("verification_required", b.getString("verification_required")));
        }
        return list.toString();
    }

    String dmtAddBeneficiary(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        String error = s == null ? "Sender not registered." : checkAccount(req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"));
        if (error != null) {
            return Backend.reply(ResponseCode.BENEFICIARY_NOT_ADDED, error);
        }
        addBeneficiary(s, req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"), req.optString("bene_mobile"));
        return Backend.reply(ResponseCode.BENEFICIARY_ADDED, "Beneficiary added successfully");
    }

    String dmtVerifyBeneficiary(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        try {
            String name = pennyDrop(r, req.optString("account_number"), req.optString("bank_code"));
            return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("message", "Account verified").put("name", name).toString();
        } catch (Failure f) {
            return Backend.reply(ResponseCode.FAILURE, f.getMessage());
        }
    }

    String dmtDeleteBeneficiary(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = s == null ? null : beneficiary(s, req.optString("code"));
        if (bene == null) {
            return Backend.reply(ResponseCode.BENEFICIARY_NOT_DELETED, "No such beneficiary");
        }
        s.beneficiaries.remove(bene);
        return Backend.reply(ResponseCode.BENEFICIARY_DELETED, "Beneficiary deleted");
    }

    String modeName(String id) throws Exception {
        JSONArray modes = seed.getJSONArray("modes");
        for (int i = 0; i < modes.length(); i++) {
            if (modes.getJSONObject(i).getString("operator_id").equals(id) || modes.getJSONObject(i).getString("operator_name").equalsIgnoreCase(id)) {
                return modes.getJSONObject(i).getString("operator_name");
            }
        }
        return null;
    }

    /** DMT_MODES: the transfer modes the bank of the IFSC (bank_code) offers. */
    String dmtModes(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject bank = bankOfIfsc(req.optString("bank_code"));
        JSONArray modes = seed.getJSONArray("modes"), list = new JSONArray();
        for (int i = 0; i < modes.length(); i++) {
            if (bank != null && bank.getJSONArray("modes").toString().contains("\"" + modes.getJSONObject(i).getString("operator_id") + "\"")) {
                list.put(modes.getJSONObject(i));
            }
        }
        return list.toString();
    }

    /** DMT_CHARGES: the transfer screen's breakdown (operator_id sent) or the charges screen's list per mode. */
    String dmtCharges(JSONObject req) throws Exception {
        backend.authenticate(req);
        if (req.has("operator_id")) {
            try {
                double amount = amountOf(req.optString("amount"));
                double charge = charge(amount);
                String commission = Backend.money(commission(amount));
                return Backend.reply(ResponseCode.CHARGES_SUCCESS, new JSONObject()
                        .put("amount", Backend.money(amount)).put("ccf", Backend.money(charge)).put("ezypay_charges", Backend.money(charge))
                        .put("gst", "0.00").put("commission_without_gst", commission).put("commission_with_gst", commission)
                        .put("tds", "0.00").put("charges_gst", "0.00").put("commission_gst", "0.00"));
            } catch (Failure f) {
                return Backend.reply(ResponseCode.CHARGES_FAILED, f.getMessage());
            }
        }
        JSONArray list = new JSONArray();
        double amount;
        try {
            amount = amountOf(req.optString("amount"));
        } catch (Failure f) {
            return list.toString();
        }
        if (slab(amount) != null) {
            JSONArray modes = seed.getJSONArray("modes");
            for (int i = 0; i < modes.length(); i++) {
                list.put(new JSONObject().put("amount", Backend.money(amount)).put("mode", modes.getJSONObject(i).getString("operator_name"))
                        .put("ccf", Backend.money(charge(amount))).put("commission_without_gst", Backend.money(commission(amount))));
            }
        }
        return list.toString();
    }

    String dmtTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = s == null ? null : beneficiary(s, req.optString("bene_code"));
        try {
            if (bene == null) {
                throw new Failure("No such beneficiary.");
            }
            String mode = modeName(req.optString("operator_id"));
            if (mode == null) {
                throw new Failure("Please select a transfer mode.");
            }
            JSONObject t = transfer(r, s, bene, req.optString("amount"), mode);
            return new JSONObject().put("status", ResponseCode.TRANSFER_SUCCESS.toString()).put("message", "Transfer successful")
                    .put("details", new JSONObject().put("ref_no", t.getString("ref_no")).put("txn_id", t.getString("txn_id")))
                    .put("success", t.getString("transfer_amount")).put("failed", "0.00").put("errors", new JSONArray()).toString();
        } catch (Failure f) {
            return Backend.reply(ResponseCode.TRANSFER_FAILED, f.getMessage());
        }
    }

    String dmtHistory(JSONObject req) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject t : history(req)) {
            list.put(historyRow(t));
        }
        return list.toString();
    }

    /** One page (ten rows) of the history from the request's offset. */
    String dmtHistoryPage(JSONObject req) throws Exception {
        List<JSONObject> all = history(req);
        int offset = Math.max(0, req.optInt("offset", 0));
        JSONArray list = new JSONArray();
        for (int i = offset; i < Math.min(all.size(), offset + 10); i++) {
            list.put(historyRow(all.get(i)));
        }
        return list.toString();
    }

    /** The wallet's debits for transfers and verifications between the dates (dd/MM/yyyy or yyyy-MM-dd). */
    String dmtWalletSummary(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String from = isoDate(req.optString("from_date")), to = isoDate(req.optString("to_date"));
        JSONArray list = new JSONArray();
        for (JSONObject t : backend.transactions) {
            String service = t.getString("service");
            if (t.getString("customer_id").equals(r.customerId) && ("DMT".equals(service) || "Account Verification".equals(service))
                    && Backend.between(t.getString("time"), from, to)) {
                list.put(new JSONObject().put("created_at", t.getString("time")).put("credit_amount", "0.00").put("debit_amount", t.getString("amount"))
                        .put("wallet_balance", t.getString("balance")).put("txn_id", t.optString("txn_id", t.getString("id")))
                        .put("transaction_type", "DMT".equals(service) ? "Money transfer to " + t.getString("bene_name") : "Account verification " + t.getString("number")));
            }
        }
        return list.toString();
    }

    // ---- Eko (money_transfer/dmt/eko): "2" is success, "1" a refusal, "3" an OTP still to be entered ----

    /** The registration of the number still waiting for its OTP, or null. */
    String pendingRef(String mobile) throws Exception {
        for (Map.Entry<String, JSONObject> p : pending.entrySet()) {
            if (p.getValue().getString("mobile").equals(mobile)) {
                return p.getKey();
            }
        }
        return null;
    }

    /** A known customer with its limits; one whose registration waits for its OTP gets a new OTP ("3"); else "1". */
    String ekoCheckMobile(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        Sender s = senders.get(mobile);
        if (s != null) {
            return new JSONObject().put("status", "2").put("message", "Customer found").put("data", new JSONObject().put("mobile", s.mobile).put("name", s.name)
                    .put("used_limit", Backend.money(s.used)).put("total_limit", Backend.money(limit())).put("available_limit", Backend.money(remaining(s)))).toString();
        }
        String ref = pendingRef(mobile);
        if (ref != null) {
            sendOtp(mobile);
            return new JSONObject().put("status", "3").put("message", "Customer not verified. OTP sent to " + mobile).put("data", new JSONObject().put("otp_ref_id", ref)).toString();
        }
        return Backend.reply("1", "Customer not registered. Please register the customer.");
    }

    String ekoRegister(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        if (senders.containsKey(mobile)) {
            return Backend.reply("2", "Customer already registered.");
        }
        String ref = startRegistration(mobile, req.optString("name"));
        if (ref == null) {
            return Backend.reply("2", "Please enter a valid name and mobile number.");
        }
        return new JSONObject().put("status", "1").put("message", "OTP sent to " + mobile).put("data", new JSONObject().put("otp_ref_id", ref)).toString();
    }

    String ekoVerifyOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject p = pending.get(req.optString("ref_no"));
        if (p == null || !p.getString("mobile").equals(req.optString("mobile_number")) || completeRegistration(req.optString("ref_no"), req.optString("otp")) == null) {
            return Backend.reply("1", "Invalid OTP");
        }
        return Backend.reply("2", "Customer registered successfully");
    }

    /** A new OTP for the waiting registration ("2"); "1" when the customer is already verified. */
    String ekoResendOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        if (senders.containsKey(mobile)) {
            return Backend.reply("1", "Customer already verified.");
        }
        String ref = pendingRef(mobile);
        if (ref == null) {
            return Backend.reply("3", "No registration is waiting for an OTP.");
        }
        sendOtp(mobile);
        return new JSONObject().put("status", "2").put("message", "OTP sent again").put("data", new JSONObject().put("otp_ref_id", ref)).toString();
    }

    String ekoRecipients(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        if (s == null) {
            return Backend.reply("3", "Customer not registered.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject bene : s.beneficiaries) {
            list.put(new JSONObject().put("recipient_id", bene.getString("id")).put("bank", bank(bene.getString("bank_id")).getString("bank_name"))
                    .put("recipient_mobile", bene.getString("mobile")).put("recipient_name", bene.getString("name"))
                    .put("ifsc", bene.getString("ifsc")).put("account", bene.getString("account_number")));
        }
        return new JSONObject().put("status", "2").put("message", list.length() + " recipients").put("data", new JSONObject().put("recipient_list", list)).toString();
    }

    String ekoAddRecipient(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        String error = s == null ? "Customer not registered." : checkAccount(req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"));
        if (error != null) {
            return Backend.reply("1", error);
        }
        addBeneficiary(s, req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"), req.optString("bene_mobile"));
        return Backend.reply("2", "Recipient added successfully");
    }

    String ekoTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = s == null ? null : beneficiary(s, req.optString("recipient_id"));
        try {
            if (bene == null) {
                throw new Failure("No such recipient.");
            }
            String mode = modeName(req.optString("mode"));
            if (mode == null) {
                throw new Failure("Please select a transfer mode.");
            }
            JSONObject t = transfer(r, s, bene, req.optString("amount"), mode);
            return new JSONObject().put("status", ResponseCode.TRANSFER_SUCCESS.toString()).put("message", "Transfer successful")
                    .put("res", new JSONObject().put("ref_no", t.getString("ref_no")).put("txn_id", t.getString("txn_id"))).toString();
        } catch (Failure f) {
            return Backend.reply(ResponseCode.TRANSFER_FAILED, f.getMessage());
        }
    }

    /** The banks as a bare array, each under the key names the providers' bank pickers read. */
    String bankList(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray list = new JSONArray();
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            list.put(new JSONObject().put("id", b.getString("bank_id")).put("name", b.getString("bank_name"))
                    .put("BANKID", b.getString("bank_id")).put("BANKNAME", b.getString("bank_name"))
                    .put("BankID", b.getString("bank_id")).put("BANK_NAME", b.getString("bank_name")).put("ShortCode", b.getString("ifsc"))
                    .put("IMPS_Status", "1").put("NEFT_Status", "1").put("IsVerficationAvailable", b.getString("verification_required")));
        }
        return list.toString();
    }

    // ---- Teldevik (money_transfer/dmt/teldevik): status "1" is success ----

    /** A known remitter with its remaining limit, or "3" with the reference of the registration its OTP was sent for. */
    String teldevikCheckRemitter(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        Sender s = senders.get(mobile);
        if (s != null) {
            String[] names = (s.name + " ").split(" ", 2);
            return new JSONObject().put("status", "1").put("message", "Remitter found").put("data", new JSONObject().put("data", new JSONObject()
                    .put("fname", names[0]).put("lname", names[1].trim()).put("mobile", s.mobile).put("bank1_limit", Backend.money(remaining(s))))).toString();
        }
        String ref = startRegistration(mobile, "-");
        if (ref == null) {
            return Backend.reply("2", "Please enter a valid mobile number.");
        }
        return new JSONObject().put("status", "3").put("message", "Remitter not registered. OTP sent to " + mobile).put("data", new JSONObject().put("stateresp", ref)).toString();
    }

    String teldevikRegister(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject p = pending.get(req.optString("stateresp"));
        String name = (req.optString("first_name") + " " + req.optString("last_name")).trim();
        if (p == null || !p.getString("mobile").equals(req.optString("mobile_number")) || name.isEmpty()) {
            return Backend.reply("2", "Registration failed. Please check the details.");
        }
        p.put("name", name);
        if (completeRegistration(req.optString("stateresp"), req.optString("otp")) == null) {
            return Backend.reply("2", "Invalid OTP");
        }
        return Backend.reply("1", "Remitter registered successfully");
    }

    String teldevikBeneficiaries(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        if (s == null) {
            return Backend.reply("2", "Remitter not registered.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject bene : s.beneficiaries) {
            list.put(new JSONObject().put("bene_id", bene.getString("id")).put("bankid", bene.getString("bank_id"))
                    .put("bankname", bank(bene.getString("bank_id")).getString("bank_name")).put("name", bene.getString("name"))
                    .put("accno", bene.getString("account_number")).put("ifsc", bene.getString("ifsc")).put("verified", bene.getString("verified")));
        }
        return new JSONObject().put("status", "1").put("message", list.length() + " beneficiaries").put("data", list).toString();
    }

    String teldevikAddBeneficiary(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        String error = s == null ? "Remitter not registered." : checkAccount(req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"));
        if (error != null) {
            return Backend.reply("2", error);
        }
        addBeneficiary(s, req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"), s.mobile);
        return Backend.reply("1", "Beneficiary added successfully");
    }

    String teldevikVerifyBeneficiary(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        try {
            String name = pennyDrop(r, req.optString("account_number"), req.optString("ifsc"));
            return new JSONObject().put("status", "1").put("message", "Account verified").put("name", name).toString();
        } catch (Failure f) {
            return Backend.reply("2", f.getMessage());
        }
    }

    String teldevikDeleteBeneficiary(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = s == null ? null : beneficiary(s, req.optString("bene_id"));
        if (bene == null) {
            return Backend.reply("2", "No such beneficiary");
        }
        s.beneficiaries.remove(bene);
        return Backend.reply("1", "Beneficiary deleted");
    }

    String teldevikCharges(JSONObject req) throws Exception {
        backend.authenticate(req);
        try {
            double amount = amountOf(req.optString("amount"));
            return Backend.reply("1", new JSONObject().put("amount", Backend.money(amount)).put("charges", Backend.money(charge(amount))));
        } catch (Failure f) {
            return Backend.reply("2", f.getMessage());
        }
    }

    String teldevikTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = s == null ? null : beneficiary(s, req.optString("bene_id"));
        try {
            if (bene == null) {
                throw new Failure("No such beneficiary.");
            }
            String mode = modeName(req.optString("mode"));
            if (mode == null) {
                throw new Failure("Please select a transfer mode.");
            }
            JSONObject t = transfer(r, s, bene, req.optString("amount"), mode);
            return new JSONObject().put("status", "1").put("message", "Transfer successful").put("rrn", t.getString("ref_no")).put("txn_id", t.getString("txn_id")).toString();
        } catch (Failure f) {
            return Backend.reply("2", f.getMessage());
        }
    }

    // ---- Netlink (money_transfer/dmt/netlink): status "1" is success; a sender's id is its mobile number ----

    /** A known sender with its remaining and used limit, or "2" (not registered). */
    String netlinkVerifySender(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        if (s == null) {
            return Backend.reply("2", "Sender not registered. Please register the sender.");
        }
        return new JSONObject().put("status", "1").put("message", "Sender verified").put("name", s.name).put("mobile", s.mobile)
                .put("senderID", s.mobile).put("remainingLimit", Backend.money(remaining(s))).put("consumed", Backend.money(s.used)).toString();
    }

    /** Starts a registration (a new one replaces an earlier one for the number) and sends its OTP. */
    String netlinkRegister(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        if (senders.containsKey(mobile)) {
            return Backend.reply("2", "Sender already registered.");
        }
        pending.values().removeIf(p -> p.optString("mobile").equals(mobile));
        if (startRegistration(mobile, req.optString("name")) == null) {
            return Backend.reply("2", "Please enter a valid name and mobile number.");
        }
        return Backend.reply("1", "OTP sent to " + mobile);
    }

    String netlinkVerifyOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        String ref = pendingRef(req.optString("mobile_number"));
        if (ref == null || completeRegistration(ref, req.optString("otp")) == null) {
            return Backend.reply("2", "Invalid OTP");
        }
        return Backend.reply("1", "Sender registered successfully");
    }

    String netlinkBeneficiaries(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("sender_id"));
        if (s == null) {
            return Backend.reply("2", "Sender not registered.");
        }
        JSONArray list = new JSONArray();
        for (JSONObject bene : s.beneficiaries) {
            list.put(new JSONObject().put("name", bene.getString("name")).put("mobile", bene.getString("mobile"))
                    .put("bankName", bank(bene.getString("bank_id")).getString("bank_name")).put("accountNo", bene.getString("account_number"))
                    .put("ifsc", bene.getString("ifsc")).put("beneficiaryID", bene.getString("id")).put("senderID", s.mobile));
        }
        return new JSONObject().put("status", "1").put("message", list.length() + " beneficiaries").put("list", list).toString();
    }

    String netlinkBanks(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray list = new JSONArray();
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject b = banks.getJSONObject(i);
            list.put(new JSONObject().put("name", b.getString("bank_name")).put("bankID", b.getString("bank_id")).put("defaultIFSC", b.getString("ifsc")));
        }
        return new JSONObject().put("status", "1").put("message", list.length() + " banks").put("list", list).toString();
    }

    String netlinkCharges(JSONObject req) throws Exception {
        backend.authenticate(req);
        try {
            double amount = amountOf(req.optString("amount"));
            return new JSONObject().put("status", ResponseCode.SUCCESS.toString())
                    .put("message", new JSONObject().put("amount", Backend.money(amount)).put("charges", Backend.money(charge(amount)))).toString();
        } catch (Failure f) {
            return Backend.reply(ResponseCode.FAILED, f.getMessage());
        }
    }

    // ---- InstantPay (money_transfer/dmt/instant_pay): status "1" is success ----

    /** A known remitter with its limit (its id is its mobile number), or REMITTER_NOT_REGISTERED for a new number. */
    String instPayCheckRemitter(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        Sender s = senders.get(mobile);
        if (s == null) {
            return mobile.matches("[6-9][0-9]{9}") ? Backend.reply(ResponseCode.REMITTER_NOT_REGISTERED, "Remitter not registered. Please register the remitter.")
                    : Backend.reply(ResponseCode.FAILURE, "Please enter a valid mobile number.");
        }
        JSONObject limit = new JSONObject().put("total", Backend.money(limit())).put("consumed", Backend.money(s.used)).put("remaining", Backend.money(remaining(s)));
        return new JSONObject().put("status", ResponseCode.REMITTER_FOUND.toString()).put("message", "Remitter found").put("data", new JSONObject()
                .put("remitter", new JSONObject().put("id", s.mobile).put("is_verified", "1").put("name", s.name).put("mobile", s.mobile))
                .put("remitter_limit", new JSONArray().put(new JSONObject().put("mode", new JSONObject().put("imps", "1").put("neft", "1")).put("limit", limit)))).toString();
    }

    /** Starts a registration: the remitter's id is the reference its OTP is checked against. */
    String instPayRegister(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        String ref = startRegistration(mobile, req.optString("name").trim() + " " + req.optString("surname").trim());
        if (ref == null) {
            return Backend.reply("2", senders.containsKey(mobile) ? "Remitter already registered." : "Please enter a valid name and mobile number.");
        }
        return new JSONObject().put("status", "1").put("message", "OTP sent to " + mobile)
                .put("data", new JSONObject().put("remitter", new JSONObject().put("id", ref).put("is_verified", "0"))).toString();
    }

    String instPayVerifyOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject p = pending.get(req.optString("remitterid"));
        Sender s = p == null || !p.getString("mobile").equals(req.optString("mobile_number")) ? null : completeRegistration(req.optString("remitterid"), req.optString("otp"));
        if (s == null) {
            return Backend.reply("2", "Invalid OTP");
        }
        return new JSONObject().put("status", "1").put("message", "Remitter registered successfully")
                .put("data", new JSONObject().put("remitter", new JSONObject().put("id", s.mobile).put("is_verified", "1"))).toString();
    }

    String instPayBeneficiaries(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONArray list = new JSONArray();
        for (JSONObject bene : s == null ? new ArrayList<JSONObject>() : s.beneficiaries) {
            list.put(new JSONObject().put("id", bene.getString("id")).put("customer_id", r.customerId).put("bene_name", bene.getString("name"))
                    .put("account_number", bene.getString("account_number")).put("ifsc", bene.getString("ifsc"))
                    .put("bank", bank(bene.getString("bank_id")).getString("bank_name")).put("customer_mobile", bene.getString("mobile"))
                    .put("sender_mobile", s.mobile).put("status", bene.getString("verified")));
        }
        return list.toString();
    }

    String instPayBanks(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray list = new JSONArray();
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            list.put(new JSONObject().put("bank_name", banks.getJSONObject(i).getString("bank_name")).put("branch_ifsc", banks.getJSONObject(i).getString("ifsc")));
        }
        return new JSONObject().put("status", "1").put("message", list.length() + " banks").put("data", list).toString();
    }

    /** Adds the beneficiary: a bare "1", or the rule's message when the details are refused. */
    String instPayAddBeneficiary(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("sender_mobile"));
        String error = s == null ? "Remitter not registered." : checkAccount(req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"));
        if (error != null) {
            return Backend.reply("0", error);
        }
        addBeneficiary(s, req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"), req.optString("customer_mobile"));
        return "1";
    }

    /** Deletes the beneficiary by its id alone: a bare "1", or "2" when there is none. */
    String instPayDeleteBeneficiary(JSONObject req) throws Exception {
        backend.authenticate(req);
        for (Sender s : senders.values()) {
            JSONObject bene = beneficiary(s, req.optString("id"));
            if (bene != null) {
                s.beneficiaries.remove(bene);
                return "1";
            }
        }
        return "2";
    }

    /** The id of the sender's beneficiary with the transfer's account and IFSC, or "" when there is none. */
    String instPayBeneficiaryId(JSONObject req) throws Exception {
        Sender s = senders.get(req.optString("mobile_number"));
        for (JSONObject bene : s == null ? new ArrayList<JSONObject>() : s.beneficiaries) {
            if (bene.getString("account_number").equals(req.optString("credit_account")) && bene.getString("ifsc").equals(req.optString("ifsc_code"))) {
                return bene.getString("id");
            }
        }
        return "";
    }

    // ---- InstantPay's UPI side: beneficiaries by VPA (a UPI id such as 9822000111@ybl) ----

    /** VPA beneficiaries per sender's mobile number (id, name, account_number = the VPA, ifsc "", mobile, verified). */
    final Map<String, List<JSONObject>> vpaBeneficiaries = new HashMap<>();
    /** What a VPA looks like: a handle, "@", the UPI app's or bank's suffix. */
    static final String VPA = "[A-Za-z0-9._-]{2,256}@[A-Za-z]{2,64}";

    /**
     * The VPA check, charged like the penny drop: the verification fee is taken from the wallet and
     * the name the seed's banks hold for the VPA answered. Throws an error message for a malformed
     * VPA, a wallet that can't pay the fee or a VPA no bank holds.
     */
    String vpaHolder(Backend.Retailer r, String vpa) throws Exception {
        double fee = Double.parseDouble(seed.getString("verification_fee"));
        if (!vpa.matches(VPA)) {
            throw new Failure("Invalid UPI ID.");
        }
        if (r.balance < fee) {
            throw new Failure("Insufficient wallet balance.");
        }
        backend.recordTransaction(r, "Account Verification", "UPI", vpa, fee, "Success");
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            String holder = banks.getJSONObject(i).optJSONObject("vpas") == null ? "" : banks.getJSONObject(i).getJSONObject("vpas").optString(vpa, "");
            if (!holder.isEmpty()) {
                for (List<JSONObject> list : vpaBeneficiaries.values()) {
                    for (JSONObject bene : list) {
                        if (bene.getString("account_number").equals(vpa)) {
                            bene.put("verified", "1");
                        }
                    }
                }
                return holder;
            }
        }
        throw new Failure("No bank holds the UPI ID " + vpa + ".");
    }

    String instPayVerifyVpa(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        try {
            String name = vpaHolder(r, req.optString("vpa"));
            return new JSONObject().put("status", "1").put("message", "UPI ID verified").put("name", name).toString();
        } catch (Failure f) {
            return Backend.reply("2", f.getMessage());
        }
    }

    /** Adds a VPA beneficiary to the sender: a bare "1", or the rule's message when the details are refused. */
    String instPayAddVpa(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("sender_mobile"));
        String vpa = req.optString("account_number");
        String error = s == null ? "Remitter not registered." : req.optString("bene_name").trim().isEmpty() ? "Please enter the account name."
                : !vpa.matches(VPA) ? "Invalid UPI ID." : null;
        if (error != null) {
            return Backend.reply("0", error);
        }
        vpaBeneficiaries.computeIfAbsent(s.mobile, k -> new ArrayList<>()).add(new JSONObject().put("id", String.valueOf(nextId++))
                .put("name", req.optString("bene_name").trim()).put("account_number", vpa).put("ifsc", "").put("mobile", req.optString("customer_mobile")).put("verified", "0"));
        return "1";
    }

    /** The sender's bank beneficiaries (the list already answered) followed by its VPA beneficiaries, whose bank is blank. */
    String instPayVpaBeneficiaries(JSONObject req, String bankList) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray list = new JSONArray(bankList);
        String mobile = req.optString("mobile_number");
        for (JSONObject bene : vpaBeneficiaries.getOrDefault(mobile, new ArrayList<>())) {
            list.put(new JSONObject().put("id", bene.getString("id")).put("customer_id", r.customerId).put("bene_name", bene.getString("name"))
                    .put("account_number", bene.getString("account_number")).put("ifsc", "").put("bank", "")
                    .put("customer_mobile", bene.getString("mobile")).put("sender_mobile", mobile).put("status", bene.getString("verified")));
        }
        return list.toString();
    }

    /** Deletes the VPA beneficiary with the request's id; false when there is none. */
    boolean instPayDeleteVpa(JSONObject req) throws Exception {
        backend.authenticate(req);
        boolean removed = false;
        for (List<JSONObject> list : vpaBeneficiaries.values()) {
            removed |= list.removeIf(bene -> bene.optString("id").equals(req.optString("id")));
        }
        return removed;
    }

    /** A UPI transfer to the sender's VPA beneficiary, under the shared limit, charges and wallet rules. */
    String instPayUpiTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = null;
        for (JSONObject b : s == null ? new ArrayList<JSONObject>() : vpaBeneficiaries.getOrDefault(s.mobile, new ArrayList<>())) {
            if (b.getString("account_number").equals(req.optString("vpa"))) {
                bene = b;
            }
        }
        try {
            if (bene == null) {
                throw new Failure("No such beneficiary.");
            }
            JSONObject t = transfer(r, s, bene, req.optString("amount"), "UPI");
            return new JSONObject().put("status", "1").put("message", "Transfer successful").put("rrn", t.getString("ref_no")).put("txn_id", t.getString("txn_id")).toString();
        } catch (Failure f) {
            return Backend.reply("2", f.getMessage());
        }
    }

    // ---- GoProcessing (money_transfer/dmt/go_processing): ResponseCode statuses, beneficiaries "1" ----

    /** Beneficiaries added but waiting for the code sent to the sender: reference -> {mobile, name, account_number, ifsc}. */
    final Map<String, JSONObject> pendingBeneficiaries = new HashMap<>();

    /** A known sender goes to its beneficiaries; a registered one still owes the OTP sent at registration. */
    String gpCheckMobile(JSONObject req) throws Exception {
        backend.authenticate(req);
        String mobile = req.optString("mobile_number");
        if (senders.containsKey(mobile)) {
            return new JSONObject().put("status", ResponseCode.MOBILE_REGISTERED.toString()).put("message", "Sender found").put("otp", "0").toString();
        }
        String ref = pendingRef(mobile);
        if (ref != null) {
            return new JSONObject().put("status", ResponseCode.MOBILE_REGISTERED.toString()).put("message", "Please verify the OTP sent to " + mobile)
                    .put("otp", "1").put("trans_id", ref).toString();
        }
        if (!mobile.matches("[6-9][0-9]{9}")) {
            return Backend.reply(ResponseCode.MOBILE_CHECK_INFO, "Please enter a valid mobile number.");
        }
        return Backend.reply(ResponseCode.MOBILE_NOT_REGISTERED, "Sender not registered. Please register the sender.");
    }

    String gpRegister(JSONObject req) throws Exception {
        backend.authenticate(req);
        String ref = startRegistration(req.optString("mobile_number"), req.optString("name"));
        if (ref == null) {
            return Backend.reply(ResponseCode.REGISTER_FAILURE, "Please enter a valid name and mobile number of a new sender.");
        }
        return Backend.reply(ResponseCode.REGISTER_SUCCESS, "Sender registered. Verify the mobile number with the OTP sent to it.");
    }

    /** The sender's limits and beneficiaries as the GoProcessing screens read them. */
    JSONObject gpSender(Sender s, JSONObject reply) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject bene : s.beneficiaries) {
            JSONObject bank = bank(bene.getString("bank_id"));
            list.put(new JSONObject().put("beneficiary_id", bene.getString("id")).put("beneficiary_name", bene.getString("name"))
                    .put("beneficiary_account_no", bene.getString("account_number")).put("beneficiary_type", "Savings")
                    .put("beneficiary_ifsc_code", bene.getString("ifsc")).put("beneficiary_bank_name", bank.getString("bank_name"))
                    .put("beneficiary_bank_code", bank.getString("ifsc")).put("is_active", "1").put("is_verified", bene.getString("verified"))
                    .put("verified_on", "").put("verification_available", "1".equals(bene.getString("verified")) ? "0" : bank.getString("verification_required"))
                    .put("delete_available", "1").put("disabled_available", "0").put("enable_available", "0"));
        }
        return reply.put("user_name", s.name).put("remaining_limit", Backend.money(remaining(s))).put("total_limit", Backend.money(limit()))
                .put("consume_limit", Backend.money(s.used)).put("beneficiary", list);
    }

    /** The registration's OTP: the new sender with its (empty) beneficiary list. */
    String gpVerifyOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = completeRegistration(req.optString("trans_id"), req.optString("otp"));
        if (s == null) {
            return Backend.reply(ResponseCode.FAILURE, "Invalid OTP");
        }
        return gpSender(s, new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("message", "Sender verified")).toString();
    }

    /** Sends the code of a registration or of a beneficiary being added again. */
    String gpResendOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        String ref = req.optString("trans_id");
        boolean registration = pending.containsKey(ref);
        JSONObject p = registration ? pending.get(ref) : pendingBeneficiaries.get(ref);
        if (p == null) {
            return Backend.reply(registration ? ResponseCode.RESEND_FAILURE : ResponseCode.RESEND_FAILED, "Unknown reference");
        }
        sendOtp(p.getString("mobile"));
        return new JSONObject().put("status", (registration ? ResponseCode.RESEND_SUCCESS : ResponseCode.RESENT).toString()).put("message", "OTP sent again")
                .put("trans_id", ref).put("remarks", "OTP sent again to " + p.getString("mobile")).toString();
    }

    String gpBeneficiaries(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        if (s == null) {
            return Backend.reply("2", "Sender not registered.");
        }
        return gpSender(s, new JSONObject().put("status", "1").put("message", s.beneficiaries.size() + " beneficiaries").put("otp_status", "0")).toString();
    }

    /** Keeps the beneficiary until the code sent to the sender's number confirms it. */
    String gpAddBeneficiary(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        String error = s == null ? "Sender not registered." : checkAccount(req.optString("bene_name"), req.optString("account_number"), req.optString("ifsc"));
        if (error != null) {
            return Backend.reply(ResponseCode.FAILURE, error);
        }
        String ref = "REF" + (nextId++);
        pendingBeneficiaries.put(ref, new JSONObject().put("mobile", s.mobile).put("name", req.optString("bene_name"))
                .put("account_number", req.optString("account_number")).put("ifsc", req.optString("ifsc")));
        sendOtp(s.mobile);
        return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("message", "OTP sent").put("otp_status", "1")
                .put("remarks", "OTP sent to " + s.mobile).put("trans_id", ref).toString();
    }

    String gpVerifyBeneficiaryOtp(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject p = pendingBeneficiaries.get(req.optString("trans_id"));
        if (p == null || !backend.checkOtp("dmt:" + p.getString("mobile"), req.optString("otp"))) {
            return Backend.reply(ResponseCode.INVALID_OTP, "Invalid OTP");
        }
        pendingBeneficiaries.remove(req.optString("trans_id"));
        addBeneficiary(senders.get(p.getString("mobile")), p.getString("name"), p.getString("account_number"), p.getString("ifsc"), p.getString("mobile"));
        return new JSONObject().put("status", ResponseCode.VERIFIED.toString()).put("message", "Verified").put("remarks", "Beneficiary added successfully").toString();
    }

    /** Deletes a beneficiary at once; beneficiaries are never disabled here, so enable and disable are refused. */
    String gpBeneficiaryStatus(JSONObject req) throws Exception {
        backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = s == null ? null : beneficiary(s, req.optString("beneficiary_id"));
        if (bene == null || !"delete".equals(req.optString("type"))) {
            return Backend.reply(ResponseCode.FAILURE, bene == null ? "No such beneficiary" : "Not available");
        }
        s.beneficiaries.remove(bene);
        return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("message", "Beneficiary deleted").put("otp_status", "0")
                .put("remarks", "Beneficiary deleted").toString();
    }

    /** The penny drop: the reply carries the name the bank holds for the account. */
    String gpVerifyBeneficiary(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = s == null ? null : beneficiary(s, req.optString("beneficiary_id"));
        try {
            if (bene == null) {
                throw new Failure("No such beneficiary");
            }
            String name = pennyDrop(r, bene.getString("account_number"), bene.getString("ifsc"));
            JSONObject bank = bank(bene.getString("bank_id"));
            return new JSONObject().put("status", "1").put("message", "Account verified").put("response", new JSONObject()
                    .put("beneficiary_name", name).put("beneficiary_account_no", bene.getString("account_number"))
                    .put("beneficiary_bank_name", bank.getString("bank_name")).put("beneficiary_ifsc_code", bene.getString("ifsc"))
                    .put("beneficiary_bank_code", bank.getString("ifsc"))).toString();
        } catch (Failure f) {
            return Backend.reply("2", f.getMessage());
        }
    }

    /** The transfer modes as an object of mode id to name. */
    String gpModes(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject modes = new JSONObject();
        JSONArray list = seed.getJSONArray("modes");
        for (int i = 0; i < list.length(); i++) {
            modes.put(list.getJSONObject(i).getString("operator_id"), list.getJSONObject(i).getString("operator_name"));
        }
        return modes.toString();
    }

    String gpCharges(JSONObject req) throws Exception {
        backend.authenticate(req);
        try {
            double amount = amountOf(req.optString("amount"));
            String charge = Backend.money(charge(amount));
            return Backend.reply(ResponseCode.CHARGES_SUCCESS, new JSONObject().put("amount", Backend.money(amount))
                    .put("customer_fee", charge).put("charges", charge).put("gst", "0.00").put("service_charge", "0.00")
                    .put("commission", Backend.money(commission(amount))));
        } catch (Failure f) {
            return Backend.reply(ResponseCode.CHARGES_FAILURE, f.getMessage());
        }
    }

    /** A transfer within the sender's limit; the reply's response carries the receipt. */
    String gpTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Sender s = senders.get(req.optString("mobile_number"));
        JSONObject bene = s == null ? null : beneficiary(s, req.optString("beneficiary_id"));
        String mode = modeName(req.optString("operator_id"));
        try {
            if (bene == null || mode == null) {
                throw new Failure(bene == null ? "No such beneficiary." : "Please select a transfer mode.");
            }
            JSONObject t = transfer(r, s, bene, req.optString("amount"), mode);
            return new JSONObject().put("status", ResponseCode.SUCCESS.toString()).put("message", "Transfer successful").put("response", new JSONObject()
                    .put("otp_status", "0").put("beneficiary_id", bene.getString("id")).put("beneficiary_name", bene.getString("name"))
                    .put("beneficiary_account_no", bene.getString("account_number")).put("beneficiary_bank_name", t.getString("bank_name"))
                    .put("beneficiary_ifsc_code", bene.getString("ifsc")).put("transfer_type", mode).put("amount", t.getString("transfer_amount"))
                    .put("bank_trans_id", t.getString("ref_no")).put("client_trans_id", t.getString("txn_id")).put("message", "Transaction successful")
                    .put("datetime", t.getString("time")).put("customer_fee", t.getString("charges"))).toString();
        } catch (Failure f) {
            return Backend.reply(ResponseCode.FAILURE, f.getMessage());
        }
    }

    static String isoDate(String date) {
        if (date.matches("[0-9]{2}/[0-9]{2}/[0-9]{4}")) {
            return date.substring(6) + "-" + date.substring(3, 5) + "-" + date.substring(0, 2);
        }
        return date;
    }
}
