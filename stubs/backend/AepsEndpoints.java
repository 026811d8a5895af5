// Part of the backend stand-in (see Backend.java): AEPS, micro ATM and the transfers between wallets.
// Each retailer has, beside the main (recharge) wallet Backend keeps, a DMT wallet (the profile's
// dmt_balance) and an AEPS wallet seeded from stubs/backend/aeps.json (with the charges).
// - Internal transfer (INTERNAL_TRANSFER_URL) moves an amount between the retailer's own wallets;
//   the source pays it and the charge (CHARGES_URL).
// - Retailer to retailer: FIND_RETAILER / RETAILER_DETAILS find an active retailer by mobile number,
//   RETAILER_TRANSFER moves an amount from the main wallet to that retailer's (recorded with
//   Backend.recordTransaction).
// - AEPS: the banks by IIN (AEPS_BANK_LIST) and the Aadhaar-linked customers with their bank balance
//   and mini statement come from the seed. A transaction (AEPS_TRANSACTION) checks the bank, the
//   12-digit Aadhaar number linked to it, the fingerprint's PID block and, for a withdrawal, the
//   amount against the customer's balance and the commission slabs; the withdrawal leaves the
//   customer's account and is credited with its commission to the retailer's AEPS wallet. Each is kept
//   for the AEPS history, and each wallet movement for the AEPS wallet summary.
// - Settlement: to the main or DMT wallet (AEPS_SETTLEMENT_TRANSFER) or to a saved bank beneficiary
//   (AEPS_BENEFICIARIES and its add, update, delete; TRANSFER_TO_ACCOUNT by IMPS or NEFT), each
//   debiting the AEPS wallet with the amount and its charge; InstantPay's settlement (AEPS_SETTLEMENT)
//   pays a bank account or UPI ID the same way, after the OTP (AEPS_SETTLEMENT_SEND_OTP) when the
//   retailer's OTP settings (dmt.json otp_settings) ask for one. Money put into the main wallet is
//   recorded with Backend.recordCredit. The banking screens' balances
//   (USER_BALANCE) and the profile's onboarding flag (paysrpint_onboard) come from here too.
// - Teldevik AEPS: its banks (TELDEVIK_AEPS_BANK_LIST) and transactions as above; the onboarding
//   state (AEPS_ONBOARD_STATUS) from the seed; settlement beneficiaries that wait for their
//   documents (TELDEVIK_UPLOAD, the files kept under documents/) before TELDEVIK_AEPS_SETTLEMENT pays them.
// - Micro ATM: the partner credentials (MATM_CREDENTIALS_URL) for the micro-ATM library, whose
//   stand-in (com.teldevik.microatmlib HostActivity) sends the card's transaction to matm_transaction:
//   a balance enquiry answers the card's balance, a withdrawal leaves the card's account and is
//   credited with its commission to the AEPS wallet; each is kept for the AEPS history.
// - Eko offline bank transfer: the AEPS wallet to one of the retailer's own bank accounts
//   (OFFLINE_TRANSFER_BANKS, those it saved through AddBank), kept as processing (8) for the offline report.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class AepsEndpoints {

    /** The wallets as InternalPaymentTransfer numbers them (TypeIds). */
    static final int MAIN_WALLET = 1, DMT_WALLET = 2, AEPS_WALLET = 3;

    final Backend backend;
    final JSONObject seed;
    /** AEPS and micro ATM transactions, newest last: the ids, the customer, the amounts, the status code (1 success, as the history screens read it). */
    final List<JSONObject> aepsTransactions = new ArrayList<>();
    /** Movements of the AEPS wallets: created_at, credit_amount, debit_amount, balance, transaction_type. */
    final List<JSONObject> ledger = new ArrayList<>();
    /** Settlement bank accounts of the retailers: id, customer_id, bank, account, IFSC, name. */
    final List<JSONObject> beneficiaries = new ArrayList<>();
    /** Teldevik settlement beneficiaries: beneid, customer_id, bank, account, IFSC, name, status ("1" once documents are in). */
    final List<JSONObject> teldevikBeneficiaries = new ArrayList<>();
    /** Offline bank transfers: customer_id, amount, status, txn_id, created_at and the account. */
    final List<JSONObject> offlineTransfers = new ArrayList<>();

    private AepsEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/aeps.json");
        JSONObject wallets = seed.getJSONObject("aeps_wallets");
        for (Backend.Retailer r : backend.retailers) {
            r.profile.put("aeps_balance", wallets.optString(r.customerId, "0.00"));
        }
    }

    static void register(Backend b) throws Exception {
        AepsEndpoints e = new AepsEndpoints(b);
        // The balances reply also names the AEPS wallet
        Backend.Handler balance = b.handlers.get("balance_url");
        b.handlers.put("balance_url", req -> {
            Backend.Retailer r = b.authenticate(req);
            return new JSONObject(balance.handle(req)).put("aeps_balance", Backend.money(e.wallet(r, AEPS_WALLET))).toString();
        });
        // The banking screen's DMT and AEPS wallets
        b.handlers.put("money_transfer_balance", b.handlers.get("balance_url"));
        b.handlers.put("charges_url", req -> { b.authenticate(req); return e.seed.getJSONObject("charges").toString(); });
        b.handlers.put("internal_transfer_url", e::internalTransfer);
        // The AEPS and micro ATM services, on or off per retailer as the seed gives them
        JSONArray services = b.home.getJSONArray("services");
        for (int i = 0; i < e.seed.getJSONArray("services").length(); i++) {
            services.put(e.seed.getJSONArray("services").get(i));
        }
        Backend.Handler details = b.handlers.get("details_url");
        b.handlers.put("details_url", req -> {
            Backend.Retailer r = b.authenticate(req);
            JSONObject reply = new JSONObject(details.handle(req));
            reply.getJSONObject("customer_details").put("teldevik_aeps", r.profile.getString("teldevik_aeps")).put("teldevik_matm", r.profile.getString("teldevik_matm"));
            return reply.toString();
        });
        Backend.Handler profile = b.handlers.get("customer_profile");
        b.handlers.put("customer_profile", req -> {
            Backend.Retailer r = b.authenticate(req);
            return new JSONObject(profile.handle(req)).put("paysrpint_onboard", e.seed.getJSONObject("onboarded").optString(r.customerId, "0")).toString();
        });
        b.handlers.put("user_balance", req -> {
            Backend.Retailer r = b.authenticate(req);
            return new JSONObject().put("main_balance", Backend.money(r.balance)).put("aeps_balance", Backend.money(e.wallet(r, AEPS_WALLET)))
                    .put("slider", b.home.getJSONArray("sliders")).toString();
        });
        b.handlers.put("aeps_settlement_transfer", e::settlementToWallet);
        b.handlers.put("aeps_wallet_summary", req -> e.inRange(e.ledger, req));
        b.handlers.put("aeps_transaction_history", e::history);
        b.handlers.put("aeps_beneficiaries", e::beneficiaryList);
        b.handlers.put("add_aeps_beneficiary", req -> e.saveBeneficiary(req, false));
        b.handlers.put("update_aeps_beneficiary", req -> e.saveBeneficiary(req, true));
        b.handlers.put("delete_aeps_beneficiary", e::deleteBeneficiary);
        b.handlers.put("transfer_to_account", e::settlementToBank);
        // InstantPay's settlement to a bank account or UPI ID, with an OTP first when the retailer's OTP settings ask for one
        b.handlers.put("aeps_settlement_config", b.handlers.get("otp_settings"));
        b.handlers.put("aeps_settlement_send_otp", e::settlementOtp);
        b.handlers.put("aeps_settlement", e::instPaySettlement);
        b.handlers.put("offline_transfer_banks", req -> b.handlers.get("customer_banks").handle(req));
        b.handlers.put("offline_bank_transfer", e::offlineTransfer);
        b.handlers.put("offline_bank_transfer_report", req -> e.inRange(e.offlineTransfers, req));
        b.handlers.put("matm_credentials_url", req -> {
            Backend.Retailer r = b.authenticate(req);
            JSONObject matm = e.seed.getJSONObject("matm");
            return new JSONObject().put("partnerId", matm.getString("partner_id")).put("jwt", matm.getString("jwt"))
                    .put("customer_display_id", r.profile.getString("customer_display_id")).toString();
        });
        b.handlers.put("matm_transaction", e::matmTransaction);
        b.handlers.put("aeps_bank_list", e::bankList);
        b.handlers.put("teldevik_aeps_bank_list", req -> {
            JSONArray list = new JSONArray(e.bankList(req));
            JSONArray banks = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                banks.put(new JSONObject().put("BANKID", list.getJSONObject(i).getString("BankID")).put("BANKNAME", list.getJSONObject(i).getString("BANK_NAME")));
            }
            return banks.toString();
        });
        b.handlers.put("teldevik_aeps_transaction", e::aepsTransaction);
        b.handlers.put("aeps_onboard_status", req -> "1".equals(e.seed.getJSONObject("onboarded").optString(b.authenticate(req).customerId))
                ? Backend.reply("1", "Your AEPS onboarding is complete.") : Backend.reply("2", "Your AEPS onboarding is not completed yet."));
        b.handlers.put("teldevik_aeps_beneficiaries", e::teldevikBeneficiaryList);
        b.handlers.put("teldevik_aeps_add_beneficiary", e::teldevikAddBeneficiary);
        b.handlers.put("teldevik_aeps_settlement", e::teldevikSettlement);
        b.handlers.put("teldevik_upload", e::teldevikUpload);
        b.handlers.put("aeps_transaction", e::aepsTransaction);
        b.handlers.put("find_retailer", e::findRetailer);
        b.handlers.put("retailer_details", e::findRetailer);
        b.handlers.put("retailer_transfer", e::retailerTransfer);
    }

    /** Puts the amount into one of the retailer's wallets; what goes into the main wallet is recorded as a credit. */
    void credit(Backend.Retailer r, int wallet, double amount, String service) throws Exception {
        if (wallet == MAIN_WALLET) {
            backend.recordCredit(r, service, "", r.mobile, amount);
        } else {
            setWallet(r, wallet, wallet(r, wallet) + amount);
        }
    }

    double wallet(Backend.Retailer r, int wallet) {
        if (wallet == MAIN_WALLET) {
            return r.balance;
        }
        return Double.parseDouble(r.profile.optString(wallet == DMT_WALLET ? "dmt_balance" : "aeps_balance", "0"));
    }

    void setWallet(Backend.Retailer r, int wallet, double amount) throws Exception {
        if (wallet == MAIN_WALLET) {
            r.balance = amount;
        } else {
            r.profile.put(wallet == DMT_WALLET ? "dmt_balance" : "aeps_balance", Backend.money(amount));
        }
    }

    static double amount(JSONObject req) {
        return RechargeEndpoints.parse(req.optString("amount"));
    }

    String internalTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        int from = req.optInt("from_wallet"), to = req.optInt("to_wallet");
        double amount = amount(req);
        double charge = seed.getJSONObject("charges").getDouble("internal_transfer");
        if (from < MAIN_WALLET || from > AEPS_WALLET || to < MAIN_WALLET || to > AEPS_WALLET || from == to) {
            return Backend.reply("2", "Choose two different wallets.");
        }
        if (amount <= 0) {
            return Backend.reply("2", "Please enter amount.");
        }
        if (wallet(r, from) < amount + charge) {
            return Backend.reply("2", "Insufficient wallet balance for the amount and its charge of " + Backend.money(charge) + ".");
        }
        setWallet(r, from, wallet(r, from) - amount - charge);
        credit(r, to, amount, "Internal Transfer");
        return Backend.reply("1", "Rs " + Backend.money(amount) + " transferred.");
    }

    /** An active retailer other than the one asking, by mobile number. */
    String findRetailer(JSONObject req) throws Exception {
        backend.authenticate(req);
        Backend.Retailer other = backend.retailer(req.optString("retailer_mobile_number").trim());
        if (other == null || !other.active) {
            return Backend.reply("2", "No retailer is registered with this mobile number.");
        }
        JSONObject data = new JSONObject().put("customer_id", other.customerId)
                .put("first_name", other.profile.getString("first_name")).put("last_name", other.profile.getString("last_name"))
                .put("customer_display_id", other.profile.getString("customer_display_id"))
                .put("business_name", other.profile.getString("business_name")).put("photo_file", other.profile.optString("photo_file"));
        return new JSONObject().put("status", "1").put("message", "Retailer found.").put("data", data).toString();
    }

    String retailerTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Backend.Retailer other = backend.byId(req.optString("retailer_id"));
        double amount = amount(req);
        if (other == null || !other.active || other == r) {
            return Backend.reply("2", "No such retailer to transfer to.");
        }
        if (amount <= 0) {
            return Backend.reply("2", "Please enter amount.");
        }
        if (r.balance < amount) {
            return Backend.reply("2", "Insufficient wallet balance.");
        }
        backend.recordTransaction(r, "Retailer Transfer", other.name, other.mobile, amount, "Success").put("remark", req.optString("remark"));
        backend.recordCredit(other, "Retailer Transfer", r.name, r.profile.getString("customer_display_id"), amount).put("remark", req.optString("remark"));
        return Backend.reply("1", "Rs " + Backend.money(amount) + " transferred to " + other.name + ".");
    }

    String bankList(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray list = new JSONArray();
        JSONArray banks = seed.getJSONArray("banks");
        for (int i = 0; i < banks.length(); i++) {
            JSONObject bank = banks.getJSONObject(i);
            list.put(new JSONObject().put("BankID", bank.getString("iin")).put("BANK_NAME", bank.getString("name"))
                    .put("ShortCode", bank.getString("short_code")).put("IMPS_Status", "1").put("NEFT_Status", "1").put("IsVerficationAvailable", "1"));
        }
        return list.toString();
    }

    JSONObject bank(String iin) throws Exception {
        return Backend.find(seed.getJSONArray("banks"), "iin", iin);
    }

    static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date());
    }

    /** Moves the retailer's AEPS wallet by credit minus debit and keeps the movement. */
    void moveAepsWallet(Backend.Retailer r, double credit, double debit, String type) throws Exception {
        double balance = wallet(r, AEPS_WALLET) + credit - debit;
        setWallet(r, AEPS_WALLET, balance);
        ledger.add(new JSONObject().put("customer_id", r.customerId).put("created_at", now()).put("credit_amount", Backend.money(credit))
                .put("debit_amount", Backend.money(debit)).put("balance", Backend.money(balance)).put("transaction_type", type));
    }

    /** The commission of a withdrawal of this amount, or -1 when no slab takes it. */
    double commission(double amount) throws Exception {
        JSONArray slabs = seed.getJSONArray("withdrawal_commission");
        for (int i = 0; i < slabs.length(); i++) {
            JSONObject slab = slabs.getJSONObject(i);
            if (amount >= slab.getDouble("min") && amount <= slab.getDouble("max")) {
                return slab.getDouble("commission");
            }
        }
        return -1;
    }

    /** Balance enquiry (1), mini statement (2), cash withdrawal (3) or Aadhaar Pay (4) for a customer's fingerprint. */
    String aepsTransaction(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String aadhaar = req.optString("aadhaar_number").trim();
        int service = req.optInt("service_type");
        JSONObject bank = bank(req.optString("bank_id"));
        if (bank == null) {
            return Backend.reply("2", "Please select a bank.");
        }
        if (!aadhaar.matches("[0-9]{12}")) {
            return Backend.reply("2", "Invalid Aadhaar number.");
        }
        if (!req.optString("pid_data").replace(" ", "").contains("errCode=\"0\"")) {
            return Backend.reply("2", "Fingerprint not captured.");
        }
        JSONObject customer = Backend.find(seed.getJSONArray("customers"), "aadhaar", aadhaar);
        if (customer == null || !customer.getString("iin").equals(bank.getString("iin"))) {
            return Backend.reply("2", "This Aadhaar number is not linked to an account in " + bank.getString("name") + ".");
        }
        double balance = customer.getDouble("balance");
        double amount = service == 3 || service == 4 ? amount(req) : 0;
        double commission = 0;
        if (service == 3 || service == 4) {
            commission = service == 3 ? commission(amount) : 0;
            if (amount <= 0 || commission < 0) {
                return Backend.reply("2", "The amount must be between Rs 100 and Rs 10000.");
            }
            if (amount > balance) {
                return Backend.reply("2", "Insufficient balance in the customer's account.");
            }
            balance -= amount;
            customer.put("balance", Backend.money(balance));
            customer.getJSONArray("statement").put(new JSONObject().put("date", new java.text.SimpleDateFormat("dd/MM/yyyy", java.util.Locale.US).format(new java.util.Date()))
                    .put("type", "Dr").put("amount", Backend.money(amount)).put("narration", "AEPS " + r.profile.getString("business_name")));
        }
        String[] names = {"", "Balance Enquiry", "Mini Statement", "Cash Withdrawal", "Aadhaar Pay"};
        String message = names[Math.max(0, Math.min(service, 4))] + " successful.";
        if (service == 2) {
            StringBuilder statement = new StringBuilder();
            JSONArray entries = customer.getJSONArray("statement");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                statement.append("\n").append(entry.getString("date")).append(" ").append(entry.getString("narration")).append(" ")
                        .append(entry.getString("type")).append(" ").append(entry.getString("amount"));
            }
            message += statement;
        }
        JSONObject t = new JSONObject().put("id", String.valueOf(aepsTransactions.size() + 1)).put("customer_id", r.customerId)
                .put("txn_id", "AEPS" + (500001 + aepsTransactions.size())).put("rrn", String.valueOf(634000000001L + aepsTransactions.size()))
                .put("operator_id", "OP" + (700001 + aepsTransactions.size())).put("order_id", "ORD" + (900001 + aepsTransactions.size()))
                .put("amount", Backend.money(amount)).put("bank_name", bank.getString("name")).put("created_at", now()).put("status", "1")
                .put("surcharge", "0.00").put("commission", Backend.money(commission)).put("description", message)
                .put("operator_name", names[Math.max(0, Math.min(service, 4))]).put("aadhaar_uid", aadhaar.replaceAll("[0-9](?=[0-9]{4})", "X"))
                .put("account_balance", Backend.money(balance)).put("ifsc", "").put("bene_name", customer.getString("name")).put("api_txn_id", "ORD" + (900001 + aepsTransactions.size()));
        aepsTransactions.add(t);
        if (amount > 0) {
            moveAepsWallet(r, amount + commission, 0, names[service]);
        }
        return new JSONObject().put("status", "1").put("message", message).put("rrn", t.getString("rrn")).put("txn_id", t.getString("txn_id"))
                .put("order_id", t.getString("order_id")).put("commission", t.getString("commission")).put("balance", Backend.money(balance)).toString();
    }

    /** AEPS wallet to the main (1) or DMT (2) wallet, with the settlement charge. */
    String settlementToWallet(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        int to = req.optInt("transfer_type");
        double amount = amount(req);
        double charge = seed.getJSONObject("charges").getDouble("aeps_settlement");
        if (to != MAIN_WALLET && to != DMT_WALLET) {
            return Backend.reply("2", "Choose the wallet to settle to.");
        }
        if (amount <= 0) {
            return Backend.reply("2", "Please enter amount.");
        }
        if (wallet(r, AEPS_WALLET) < amount + charge) {
            return Backend.reply("2", "Insufficient AEPS wallet balance for the amount and its charge of Rs " + Backend.money(charge) + ".");
        }
        moveAepsWallet(r, 0, amount + charge, "Settlement");
        credit(r, to, amount, "AEPS Settlement");
        return Backend.reply("1", "Rs " + Backend.money(amount) + " settled to your " + (to == MAIN_WALLET ? "main" : "DMT") + " wallet.");
    }

    /** The retailer's rows of the list (the AEPS wallet's movements, the offline transfers) in the request's dates, newest first. */
    String inRange(List<JSONObject> rows, JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray list = new JSONArray();
        for (int i = rows.size() - 1; i >= 0; i--) {
            JSONObject t = rows.get(i);
            if (t.getString("customer_id").equals(r.customerId) && Backend.between(t.getString("created_at"), req.optString("from_date"), req.optString("to_date"))) {
                list.put(t);
            }
        }
        return list.toString();
    }

    String history(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String id = req.optString("transaction_id").trim();
        JSONArray list = new JSONArray();
        for (int i = aepsTransactions.size() - 1; i >= 0; i--) {
            JSONObject t = aepsTransactions.get(i);
            if (t.getString("customer_id").equals(r.customerId) && (id.isEmpty() ? Backend.between(t.getString("created_at"), req.optString("from_date"), req.optString("to_date"))
                    : id.equals(t.getString("txn_id")) || id.equals(t.getString("rrn")))) {
                list.put(t);
            }
        }
        return list.toString();
    }

    String beneficiaryList(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray list = new JSONArray();
        for (JSONObject bene : beneficiaries) {
            if (bene.getString("customer_id").equals(r.customerId)) {
                list.put(new JSONObject().put("BeneficiaryCode", bene.getString("id")).put("BeneficiaryName", bene.getString("bene_name"))
                        .put("AccountNumber", bene.getString("account_number")).put("IFSC", bene.getString("ifsc")).put("Bankname", bene.getString("bank_name"))
                        .put("status", "1"));
            }
        }
        return Backend.reply("1", list);
    }

    /** The retailer's beneficiary of the list (the settlement accounts, Teldevik's) whose key holds the id, or null. */
    static JSONObject beneficiary(List<JSONObject> list, String key, String id, Backend.Retailer r) throws Exception {
        for (JSONObject bene : list) {
            if (bene.getString(key).equals(id) && bene.getString("customer_id").equals(r.customerId)) {
                return bene;
            }
        }
        return null;
    }

    /**
     * Saves a settlement account and answers the status and message the forms read. Eko's form
     * names its bank by IIN (BankID) and sends no name: the account is the retailer's own.
     */
    String saveBeneficiary(JSONObject req, boolean update) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject ekoBank = bank(req.optString("BankID"));
        String account = req.optString("account_number").trim(), ifsc = req.optString("ifsc").trim();
        String name = req.optString("bene_name").trim();
        if (!account.matches("[0-9]{9,18}") || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") || name.isEmpty() || req.has("BankID") && ekoBank == null) {
            return Backend.reply("2", "Please check the bank, account number, IFSC and name.");
        }
        JSONObject bene = update ? beneficiary(beneficiaries, "id", req.optString("id"), r) : new JSONObject().put("id", String.valueOf(beneficiaries.size() + 1)).put("customer_id", r.customerId);
        if (bene == null) {
            return Backend.reply("2", "Beneficiary not found.");
        }
        bene.put("bank_name", ekoBank != null ? ekoBank.getString("name") : req.optString("bank_name").trim()).put("account_number", account).put("ifsc", ifsc).put("bene_name", name);
        if (!update) {
            beneficiaries.add(bene);
        }
        return Backend.reply("1", update ? "Beneficiary updated." : "Beneficiary added.");
    }

    String deleteBeneficiary(JSONObject req) throws Exception {
        JSONObject bene = beneficiary(beneficiaries, "id", req.optString("id"), backend.authenticate(req));
        return bene != null && beneficiaries.remove(bene) ? "1" : "2";
    }

    /** AEPS wallet to a saved bank account by IMPS or NEFT, with that mode's charge. */
    String settlementToBank(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject bene = beneficiary(beneficiaries, "id", req.optString("beneficiary_code"), r);
        if (bene == null) {
            return Backend.reply("2", "Beneficiary not found.");
        }
        return payOut(r, req.optString("mode").trim().toLowerCase(java.util.Locale.US), amount(req), bene.getString("bank_name") + " " + bene.getString("account_number"), bene.getString("bene_name"));
    }

    /** Pays the amount out of the AEPS wallet by the mode (imps, neft, upi) to an account, with that mode's charge. */
    String payOut(Backend.Retailer r, String mode, double amount, String account, String name) throws Exception {
        if (!seed.getJSONObject("charges").has(mode) || mode.equals("internal_transfer") || mode.equals("aeps_settlement")) {
            return Backend.reply("2", "Please select the transfer mode.");
        }
        double charge = seed.getJSONObject("charges").getDouble(mode);
        if (amount <= 0) {
            return Backend.reply("2", "Please enter amount.");
        }
        if (wallet(r, AEPS_WALLET) < amount + charge) {
            return Backend.reply("2", "Insufficient AEPS wallet balance for the amount and its charge of Rs " + Backend.money(charge) + ".");
        }
        moveAepsWallet(r, 0, amount + charge, "Settlement to " + account);
        return Backend.reply("1", "Rs " + Backend.money(amount) + " sent to " + name + " by " + mode.toUpperCase(java.util.Locale.US) + ".");
    }

    /** Whether the retailer's OTP settings ask for an OTP before an InstantPay settlement. */
    boolean settlementOtpAsked() throws Exception {
        return "1".equals(backend.dmt.seed.getJSONObject("otp_settings").optString("aeps_otp_auth"));
    }

    /** AEPS_SETTLEMENT_SEND_OTP: texts an OTP for the settlement to the retailer's mobile. */
    String settlementOtp(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        if (!(req.optDouble("credit_amount", 0) > 0)) {
            return Backend.reply("2", "Please enter amount.");
        }
        backend.sms.add(r.mobile + ": " + backend.issueOtp("aeps:" + r.mobile, 600) + " is your AEPS settlement OTP.");
        return Backend.reply("1", "OTP sent to your mobile number.");
    }

    /** AEPS_SETTLEMENT: InstantPay's settlement by IMPS (1), NEFT (2) or to a UPI ID (3), with the OTP when one is asked. */
    String instPaySettlement(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        if (settlementOtpAsked() && !backend.checkOtp("aeps:" + r.mobile, req.optString("otp"))) {
            return Backend.reply("2", "Invalid OTP");
        }
        String mode = new String[]{"", "imps", "neft", "upi"}[Math.max(0, Math.min(req.optInt("txn_mode"), 3))];
        String account = mode.equals("upi") ? req.optString("vpa").trim() : req.optString("bank_name").trim() + " " + req.optString("credit_account").trim();
        return payOut(r, mode, amount(req), account, req.optString("bene_name").trim());
    }

    /** The AEPS wallet to the retailer's own bank account, paid out offline. */
    String offlineTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject bank = Backend.find(new JSONArray(backend.handlers.get("customer_banks").handle(req)), "id", req.optString("bank_id"));
        double amount = amount(req);
        if (bank == null) {
            return Backend.reply("2", "Please select your bank account.");
        }
        if (amount <= 0) {
            return Backend.reply("2", "Please enter amount.");
        }
        if (wallet(r, AEPS_WALLET) < amount) {
            return Backend.reply("2", "Insufficient AEPS wallet balance.");
        }
        moveAepsWallet(r, 0, amount, "Offline Bank Transfer");
        offlineTransfers.add(new JSONObject(bank.toString()).put("customer_id", r.customerId).put("amount", Backend.money(amount)).put("status", "8")
                .put("txn_id", "OBT" + (300001 + offlineTransfers.size())).put("created_at", now()));
        return Backend.reply("1", "Your request to transfer Rs " + Backend.money(amount) + " to " + bank.getString("name") + " is being processed.");
    }

    String teldevikBeneficiaryList(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray list = new JSONArray();
        for (JSONObject bene : teldevikBeneficiaries) {
            if (bene.getString("customer_id").equals(r.customerId)) {
                list.put(bene);
            }
        }
        return new JSONObject().put("status", "1").put("message", list.length() + " beneficiaries").put("data", list).toString();
    }

    String teldevikAddBeneficiary(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject bank = bank(req.optString("bank_id"));
        String account = req.optString("account_number").trim(), ifsc = req.optString("ifsc").trim(), name = req.optString("bene_name").trim();
        if (bank == null) {
            return Backend.reply("2", "Please select a bank.");
        }
        if (!account.matches("[0-9]{9,18}") || !ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}") || name.isEmpty()) {
            return Backend.reply("2", "Please check the account number, IFSC and name.");
        }
        teldevikBeneficiaries.add(new JSONObject().put("beneid", "TB" + (teldevikBeneficiaries.size() + 1)).put("customer_id", r.customerId)
                .put("bankname", bank.getString("name")).put("account", account).put("ifsc", ifsc).put("name", name).put("account_type", "Savings")
                .put("verified", "0").put("status", "0").put("merchantcode", "M" + r.customerId));
        return Backend.reply("1", "Beneficiary added. Upload its documents to start settlements.");
    }

    /** The AEPS wallet to a Teldevik beneficiary whose documents are in, with the settlement charge. */
    String teldevikSettlement(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject bene = beneficiary(teldevikBeneficiaries, "beneid", req.optString("beneid"), r);
        double amount = amount(req);
        double charge = seed.getJSONObject("charges").getDouble("aeps_settlement");
        if (bene == null) {
            return Backend.reply("2", "Beneficiary not found.");
        }
        if (!"1".equals(bene.getString("status"))) {
            return Backend.reply("2", "Upload the beneficiary's documents before settling to it.");
        }
        if (amount <= 0) {
            return Backend.reply("2", "Please enter amount.");
        }
        if (wallet(r, AEPS_WALLET) < amount + charge) {
            return Backend.reply("2", "Insufficient AEPS wallet balance for the amount and its charge of Rs " + Backend.money(charge) + ".");
        }
        moveAepsWallet(r, 0, amount + charge, "Settlement to " + bene.getString("bankname") + " " + bene.getString("account"));
        return Backend.reply("1", "Rs " + Backend.money(amount) + " settled to " + bene.getString("name") + ".");
    }

    /** A card read by the micro-ATM: balance enquiry (BE) or cash withdrawal (CW) with the partner's key. */
    String matmTransaction(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject matm = seed.getJSONObject("matm");
        if (!matm.getString("partner_id").equals(req.optString("partnerId"))) {
            return Backend.reply("2", "Unknown partner.");
        }
        JSONObject card = Backend.find(seed.getJSONArray("cards"), "card_number", req.optString("card_number"));
        if (card == null) {
            return Backend.reply("2", "Card not supported.");
        }
        String type = req.optString("transactionType");
        double amount = type.equals("CW") ? amount(req) : 0;
        double balance = card.getDouble("balance");
        double commission = 0;
        if (type.equals("CW")) {
            commission = commission(amount);
            if (amount <= 0 || commission < 0) {
                return Backend.reply("2", "The amount must be between Rs 100 and Rs 10000.");
            }
            if (amount > balance) {
                return Backend.reply("2", "Insufficient balance in the card's account.");
            }
            balance -= amount;
            card.put("balance", Backend.money(balance));
        } else if (!type.equals("BE")) {
            return Backend.reply("2", "Unknown transaction type.");
        }
        String name = type.equals("CW") ? "Micro ATM Cash Withdrawal" : "Micro ATM Balance Enquiry";
        String number = card.getString("card_number");
        JSONObject t = new JSONObject().put("id", String.valueOf(aepsTransactions.size() + 1)).put("customer_id", r.customerId)
                .put("txn_id", "MATM" + (600001 + aepsTransactions.size())).put("rrn", String.valueOf(635000000001L + aepsTransactions.size()))
                .put("operator_id", req.optString("referenceNumber")).put("order_id", req.optString("referenceNumber"))
                .put("amount", Backend.money(amount)).put("bank_name", card.getString("bank")).put("created_at", now()).put("status", "1")
                .put("surcharge", "0.00").put("commission", Backend.money(commission)).put("description", name + " successful.")
                .put("operator_name", name).put("aadhaar_uid", "").put("account_balance", Backend.money(balance))
                .put("account_number", number.substring(0, 4) + "XXXXXXXX" + number.substring(number.length() - 4)).put("ifsc", "")
                .put("bene_name", "").put("api_txn_id", req.optString("referenceNumber"));
        aepsTransactions.add(t);
        if (amount > 0) {
            moveAepsWallet(r, amount + commission, 0, name);
        }
        return new JSONObject().put("status", "1").put("message", name + " successful.").put("amount", Backend.money(amount))
                .put("balance", Backend.money(balance)).put("rrn", t.getString("rrn")).put("txn_id", t.getString("txn_id"))
                .put("transaction_type", type).put("card_number", t.getString("account_number")).put("card_type", card.getString("card_type"))
                .put("terminal_id", matm.getString("terminal_id")).put("bank_name", card.getString("bank")).toString();
    }

    /** A beneficiary's documents (multipart): the passbook with the PAN or both sides of the Aadhaar card. */
    String teldevikUpload(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject files = req.optJSONObject("files") == null ? new JSONObject() : req.getJSONObject("files");
        JSONObject bene = beneficiary(teldevikBeneficiaries, "beneid", req.optString("bene_id"), r);
        if (bene == null) {
            return Backend.reply("2", "Beneficiary not found.");
        }
        if (!files.has("passbook_file") || !(files.has("pan_file") || files.has("front_image") && files.has("back_image"))) {
            return Backend.reply("2", "Upload the passbook with the PAN card or both sides of the Aadhaar card.");
        }
        for (java.util.Map.Entry<String, byte[]> part : backend.uploads.entrySet()) {
            backend.keepFile("documents/" + bene.getString("beneid") + "_" + part.getKey(), part.getValue());
        }
        bene.put("status", "1").put("verified", "1");
        return Backend.reply("1", "Documents uploaded.");
    }
}
