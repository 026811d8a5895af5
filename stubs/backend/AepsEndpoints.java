// Part of the backend stand-in (see Backend.java): AEPS, micro ATM and the transfers between wallets.
// Each retailer has, beside the main (recharge) wallet Backend keeps, a DMT wallet (the profile's
// dmt_balance) and an AEPS wallet seeded from stubs/backend/aeps.json (with the charges).
// - Internal transfer (INTERNAL_TRANSFER_URL) moves an amount between the retailer's own wallets;
//   the source pays it and the charge (CHARGES_URL).
// - Retailer to retailer: FIND_RETAILER / RETAILER_DETAILS find an active retailer by mobile number,
//   RETAILER_TRANSFER moves an amount from the main wallet to that retailer's (recorded with
//   Backend.recordTransaction).
package backend;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class AepsEndpoints {

    /** The wallets as InternalPaymentTransfer numbers them (TypeIds). */
    static final int MAIN_WALLET = 1, DMT_WALLET = 2, AEPS_WALLET = 3;

    final Backend backend;
    final JSONObject seed;

    private AepsEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/aeps.json")), StandardCharsets.UTF_8));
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
        b.handlers.put("find_retailer", e::findRetailer);
        b.handlers.put("retailer_details", e::findRetailer);
        b.handlers.put("retailer_transfer", e::retailerTransfer);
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
        try {
            return Double.parseDouble(req.optString("amount").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String reply(String status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message).toString();
    }

    String internalTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        int from = req.optInt("from_wallet"), to = req.optInt("to_wallet");
        double amount = amount(req);
        double charge = seed.getJSONObject("charges").getDouble("internal_transfer");
        if (from < MAIN_WALLET || from > AEPS_WALLET || to < MAIN_WALLET || to > AEPS_WALLET || from == to) {
            return reply("2", "Choose two different wallets.");
        }
        if (amount <= 0) {
            return reply("2", "Please enter amount.");
        }
        if (wallet(r, from) < amount + charge) {
            return reply("2", "Insufficient wallet balance for the amount and its charge of " + Backend.money(charge) + ".");
        }
        setWallet(r, from, wallet(r, from) - amount - charge);
        setWallet(r, to, wallet(r, to) + amount);
        return reply("1", "Rs " + Backend.money(amount) + " transferred.");
    }

    /** An active retailer other than the one asking, by mobile number. */
    String findRetailer(JSONObject req) throws Exception {
        backend.authenticate(req);
        Backend.Retailer other = backend.retailer(req.optString("retailer_mobile_number").trim());
        if (other == null || !other.active) {
            return reply("2", "No retailer is registered with this mobile number.");
        }
        JSONObject data = new JSONObject().put("customer_id", other.customerId)
                .put("first_name", other.profile.getString("first_name")).put("last_name", other.profile.getString("last_name"))
                .put("customer_display_id", other.profile.getString("customer_display_id"))
                .put("business_name", other.profile.getString("business_name")).put("photo_file", other.profile.optString("photo_file"));
        return new JSONObject().put("status", "1").put("message", "Retailer found.").put("data", data).toString();
    }

    String retailerTransfer(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Backend.Retailer other = null;
        for (Backend.Retailer each : backend.retailers) {
            if (each.customerId.equals(req.optString("retailer_id"))) {
                other = each;
            }
        }
        double amount = amount(req);
        if (other == null || !other.active || other == r) {
            return reply("2", "No such retailer to transfer to.");
        }
        if (amount <= 0) {
            return reply("2", "Please enter amount.");
        }
        if (r.balance < amount) {
            return reply("2", "Insufficient wallet balance.");
        }
        backend.recordTransaction(r, "Retailer Transfer", other.name, other.mobile, amount, "Success").put("remark", req.optString("remark"));
        other.balance += amount;
        return reply("1", "Rs " + Backend.money(amount) + " transferred to " + other.name + ".");
    }
}
