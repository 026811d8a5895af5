// Part of the backend stand-in (see Backend.java): the wallet. Its ledger (wallet summary) and the
// recharge history are the seed's earlier rows (stubs/backend/wallet.json) followed by what
// Backend.transactions recorded since; money added through a gateway, UPI or QR is an order kept
// pending until a test marks it paid in this state (as the bank would tell the backend), and a paid
// order credits the wallet once.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class WalletEndpoints {

    final Backend backend;
    final JSONObject seed;

    private WalletEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend/wallet.json")), StandardCharsets.UTF_8));
    }

    static void register(Backend b) throws Exception {
        WalletEndpoints e = new WalletEndpoints(b);
        b.handlers.put("wallet_summary", e::walletSummary);
        b.handlers.put("transaction_history", e::transactionHistory);
    }

    /**
     * WALLET_SUMMARY: the retailer's ledger (seed rows, then each recorded transaction as a debit
     * or a credit), newest first; from_date/to_date (yyyy-MM-dd, either may be empty) bound it.
     */
    String walletSummary(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String from = req.optString("from_date"), to = req.optString("to_date");
        JSONArray rows = own(seed.getJSONArray("ledger"), r);
        for (JSONObject t : backend.transactions) {
            if (t.getString("customer_id").equals(r.customerId) && !"Failed".equals(t.getString("status"))) {
                boolean credit = t.optBoolean("credit");
                rows.put(new JSONObject().put("created_at", t.getString("time"))
                        .put("credit_amount", credit ? t.getString("amount") : "0.00").put("debit_amount", credit ? "0.00" : t.getString("amount"))
                        .put("wallet_balance", t.getString("balance")).put("remark", t.optString("remark", t.getString("service") + " of " + t.getString("number")))
                        .put("transaction_type", t.getString("service")).put("number", credit ? JSONObject.NULL : t.getString("number")));
            }
        }
        JSONArray reply = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            String day = rows.getJSONObject(i).getString("created_at").substring(0, 10);
            if ((from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                reply.put(rows.getJSONObject(i));
            }
        }
        return reply.toString();
    }

    /**
     * TRANSACTION_HISTORY: the retailer's recharges and bills (seed rows, then the recorded ones),
     * newest first; only the one recharge_id when it is sent, only a number's when number is.
     */
    String transactionHistory(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String number = req.optString("number"), rechargeId = req.optString("recharge_id");
        JSONArray rows = own(seed.getJSONArray("recharges"), r);
        for (JSONObject t : backend.transactions) {
            if (t.getString("customer_id").equals(r.customerId) && !t.optBoolean("credit")) {
                rows.put(new JSONObject().put("txn_id", t.getString("id")).put("operator_id", t.getString("operator"))
                        .put("operator_name", t.optString("operator_name", t.getString("operator"))).put("number", t.getString("number"))
                        .put("status", status(t.getString("status"))).put("recharge_amount", t.getString("amount")).put("recharge_date", t.getString("time"))
                        .put("operator_reference", t.optString("operator_reference", "OP" + t.getString("id"))).put("circle_id", t.optString("circle_id"))
                        .put("circle_name", t.optString("circle_name")).put("service", t.getString("service"))
                        .put("api_message", t.getString("status")).put("icon", t.optString("operator_image")));
            }
        }
        JSONArray reply = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            JSONObject row = rows.getJSONObject(i);
            if ((number.isEmpty() || row.getString("number").equals(number)) && (rechargeId.isEmpty() || row.getString("txn_id").equals(rechargeId))) {
                reply.put(row);
            }
        }
        return reply.toString();
    }

    /** The rows of a seed list that belong to the retailer. */
    static JSONArray own(JSONArray list, Backend.Retailer r) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("customer_id").equals(r.customerId)) {
                rows.put(list.getJSONObject(i));
            }
        }
        return rows;
    }

    /** A recorded status as the app's reports code it: 1 success, 2 failed, 3 pending. */
    static String status(String status) {
        return "Success".equals(status) ? "1" : "Pending".equals(status) ? "3" : "2";
    }
}
