// Part of the backend stand-in (see Backend.java): the reports. Every report is computed from
// Backend.transactions (what Backend.recordTransaction and recordCredit kept: recharges and bills,
// fund transfers between a distributor and a member, QR collections, coupon purchases; fund
// requests are WalletEndpoints' deposits) with the filters the screens send: from_date/to_date
// (yyyy-MM-dd; empty means open, a from-date after the to-date finds nothing), a number or
// transaction id, a member id and an offset for paging. A recharge's commission follows the
// account's package (MemberEndpoints); credited with the recharge, it counts in the day book's balances.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

final class ReportEndpoints {

    /** Rows per page of the QR collection report. */
    static final int PAGE = 10;

    final Backend backend;
    final MemberEndpoints members;

    private ReportEndpoints(Backend backend, MemberEndpoints members) {
        this.backend = backend;
        this.members = members;
    }

    static ReportEndpoints register(Backend b, MemberEndpoints members) {
        ReportEndpoints e = new ReportEndpoints(b, members);
        b.handlers.put("transaction_report_url", e::transactionReport);
        b.handlers.put("recharge_report", e::rechargeReport);
        b.handlers.put("todays_sales_report", e::salesReport);
        b.handlers.put("fund_request_summary", e::fundRequests);
        b.handlers.put("internal_payment_transfer_report", e::internalTransfers);
        b.handlers.put("member_credit_debit_report", e::creditDebit);
        b.handlers.put("member_wallet_topup", e::walletTopups);
        b.handlers.put("member_profit_report", e::profitReport);
        b.handlers.put("member_transaction_history", e::memberHistory);
        b.handlers.put("qr_collection_count", e::qrCount);
        b.handlers.put("qr_collection_report_url", e::qrReport);
        b.handlers.put("qr_collection_chart_url", e::qrChart);
        return e;
    }

    /** The account's transactions in the date range, newest first (none when from is after to). */
    List<JSONObject> of(String customerId, JSONObject req) {
        String from = req.optString("from_date"), to = req.optString("to_date");
        List<JSONObject> list = new ArrayList<>();
        if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) {
            return list;
        }
        for (JSONObject t : backend.transactions) {
            if (t.optString("customer_id").equals(customerId) && Backend.between(t.optString("time"), from, to)) {
                list.add(0, t);
            }
        }
        return list;
    }

    /** Services other stand-ins record that are not recharges or bills. */
    static final java.util.Set<String> OTHER_SERVICES = java.util.Set.of("DMT", "Account Verification", "Activation", "Retailer Transfer",
            "Shopping", "Shopping refund", "Add Money");

    /** A recharge or bill payment: no other kind, not money put in, not another service. */
    static boolean isRecharge(JSONObject t) {
        return !t.has("kind") && !t.optBoolean("credit") && !OTHER_SERVICES.contains(t.optString("service"));
    }

    static boolean counts(JSONObject t) {
        return "Success".equals(t.optString("status")) || "Pending".equals(t.optString("status"));
    }

    /** The wallet change of a transaction: plus for a credit, minus for a debit, nothing when it failed. */
    static double change(JSONObject t) {
        if (!counts(t)) {
            return 0;
        }
        double amount = Double.parseDouble(t.optString("amount"));
        return t.optBoolean("credit") ? amount : -amount;
    }

    /** The commission credited to the wallet with a recharge (Backend.creditCommission), else nothing. */
    double credited(JSONObject t) throws Exception {
        return t.has("commission") ? commission(t) : 0;
    }

    /** The commission the account's package gives on a recharge (a transaction may carry its own). */
    double commission(JSONObject t) throws Exception {
        if (!isRecharge(t) || !"Success".equals(t.optString("status"))) {
            return 0;
        }
        if (t.has("commission")) {
            return Double.parseDouble(t.getString("commission"));
        }
        return commission(backend.byId(t.getString("customer_id")), t.optString("operator"), Double.parseDouble(t.getString("amount")));
    }

    /** The commission the account's package slab for the operator gives on this amount (DTH's Cashback shows it before the recharge). */
    double commission(Backend.Retailer r, String operatorId, double amount) throws Exception {
        JSONObject slab = r == null ? null : members.slab(r, operatorId);
        if (slab == null) {
            return 0;
        }
        double rate = Double.parseDouble(slab.getString("commission"));
        return "2".equals(slab.getString("is_flat_percent")) ? rate : amount * rate / 100;
    }

    /** A recorded status as the app's reports and histories code it: 1 success, 2 failed, 3 pending. */
    static String statusCode(String status) {
        return "Success".equals(status) ? "1" : "Pending".equals(status) ? "3" : "2";
    }

    /** TRANSACTION_REPORT_URL: the wallet rows of id, one recharge_id, or a range with a number. */
    String transactionReport(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String rechargeId = req.optString("recharge_id");
        String number = req.optString("number");
        JSONArray rows = new JSONArray();
        for (JSONObject t : of(r.customerId, rechargeId.isEmpty() ? req : new JSONObject())) {
            if (!rechargeId.isEmpty() ? !t.getString("id").equals(rechargeId) : !t.optString("number").contains(number)) {
                continue;
            }
            JSONObject row = new JSONObject();
            for (String key : new String[]{"wallet_id", "fund_request_id", "fund_transfer_id", "recharge_id", "surcharge", "operator_id", "number",
                    "recharge_amount", "recharge_date", "operator_name", "recharge_status", "api_message", "operator_reference", "request_date",
                    "request_amount", "utr_number", "request_status", "transfer_date", "transfer_amount", "transfer_status", "downline_id", "member_name", "icon"}) {
                row.put(key, "");
            }
            double change = change(t);
            row.put("wallet_id", t.getString("id")).put("wallet_balance", t.getString("balance")).put("created_at", t.getString("time"))
                    .put("credit_amount", Backend.money(Math.max(change, 0))).put("debit_amount", Backend.money(Math.max(-change, 0)))
                    .put("commission", Backend.money(commission(t)));
            if (t.optString("kind").equals("transfer")) {
                row.put("transaction_type", "3").put("fund_transfer_id", t.getString("id")).put("transfer_date", t.getString("time"))
                        .put("transfer_amount", t.getString("amount")).put("transfer_status", t.getString("transfer_status"))
                        .put("downline_id", t.getString("downline_id")).put("member_name", t.getString("counterpart"));
            } else if (!isRecharge(t)) {
                row.put("transaction_type", "4");
            } else {
                row.put("transaction_type", "1").put("recharge_id", t.getString("id")).put("operator_id", t.getString("operator"))
                        .put("operator_name", t.optString("operator_name", t.getString("operator"))).put("number", t.getString("number")).put("recharge_amount", t.getString("amount"))
                        .put("recharge_date", t.getString("time")).put("recharge_status", statusCode(t.getString("status")))
                        .put("api_message", t.getString("service") + " " + t.getString("status")).put("operator_reference", "OP" + t.getString("id"));
            }
            rows.put(row);
        }
        return rows.toString();
    }

    /** RECHARGE_REPORT: the successful recharges' amount and count today, yesterday, this and last month, and the commission. */
    String rechargeReport(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US), month = new SimpleDateFormat("yyyy-MM", Locale.US);
        Calendar c = Calendar.getInstance();
        String today = day.format(c.getTime()), thisMonth = month.format(c.getTime());
        c.add(Calendar.DAY_OF_MONTH, -1);
        String yesterday = day.format(c.getTime());
        c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        String lastMonth = month.format(c.getTime());
        double[][] totals = new double[4][2];
        double commission = 0;
        for (JSONObject t : of(r.customerId, new JSONObject())) {
            if (!isRecharge(t) || !"Success".equals(t.getString("status"))) {
                continue;
            }
            String time = t.getString("time");
            String[] periods = {today, yesterday, thisMonth, lastMonth};
            for (int i = 0; i < 4; i++) {
                if (time.startsWith(periods[i])) {
                    totals[i][0] += Double.parseDouble(t.getString("amount"));
                    totals[i][1]++;
                }
            }
            commission += commission(t);
        }
        JSONObject reply = new JSONObject().put("commission", Backend.money(commission));
        String[] names = {"today", "yesterday", "this_month", "last_month"};
        for (int i = 0; i < 4; i++) {
            reply.put(names[i], new JSONObject().put("amount", Backend.money(totals[i][0])).put("count", String.valueOf((int) totals[i][1])));
        }
        return reply.toString();
    }

    /** TODAYS_SALES_REPORT: the day book of the range; bare "1" when the range is turned round. */
    String salesReport(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String from = req.optString("from_date"), to = req.optString("to_date");
        if (!from.isEmpty() && !to.isEmpty() && from.compareTo(to) > 0) {
            return "1";
        }
        double closing = r.balance;
        for (JSONObject t : of(r.customerId, new JSONObject())) {
            if (!to.isEmpty() && t.getString("time").substring(0, 10).compareTo(to) > 0) {
                closing -= change(t) + credited(t);
            }
        }
        double opening = closing, recharge = 0, added = 0, transferred = 0, commission = 0;
        for (JSONObject t : of(r.customerId, req)) {
            double change = change(t);
            opening -= change + credited(t);
            if (isRecharge(t)) {
                recharge -= change;
                commission += commission(t);
            } else if (change > 0) {
                added += change;
            } else {
                transferred -= change;
            }
        }
        return new JSONObject().put("opening_balance", Backend.money(opening)).put("closing_balance", Backend.money(closing))
                .put("total_recharge", Backend.money(recharge)).put("add_balance", Backend.money(added)).put("transfer_amt", Backend.money(transferred))
                .put("refund_amt", "0.00").put("commission", Backend.money(commission)).put("surcharge", "0.00").toString();
    }

    /**
     * FUND_REQUEST_SUMMARY: the account's fund requests (as WalletEndpoints keeps them and
     * DEPOSIT_HISTORY pages them) in the range, or the one with that UTR number.
     */
    String fundRequests(JSONObject req) throws Exception {
        backend.authenticate(req);
        String from = req.optString("from_date"), to = req.optString("to_date"), txn = req.optString("txn_id");
        JSONArray rows = new JSONArray();
        Backend.Handler deposits = backend.handlers.get("deposit_history");
        for (int offset = 0; deposits != null; offset += PAGE) {
            JSONArray page = new JSONArray(deposits.handle(new JSONObject(req.toString()).put("offset", String.valueOf(offset))));
            for (int i = 0; i < page.length(); i++) {
                JSONObject d = page.getJSONObject(i);
                if (Backend.between(d.getString("request_date"), from, to) && (txn.isEmpty() || txn.equals(d.optString("utr_number")))) {
                    rows.put(new JSONObject().put("utr_number", d.optString("utr_number")).put("amount", d.getString("amount"))
                            .put("from_bank", d.optString("from_bank", "null")).put("to_bank", d.optString("to_bank")).put("status", d.getString("status"))
                            .put("request_date", d.getString("request_date")).put("payment_mode", d.optString("payment_mode"))
                            .put("process_date", "null").put("remark", d.optString("remark")).put("payment_date", d.getString("request_date").substring(0, 10)));
                }
            }
            if (page.length() < PAGE) {
                break;
            }
        }
        return rows.toString();
    }

    /** The account's fund transfers in the range. */
    List<JSONObject> transfers(String customerId, JSONObject req) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : of(customerId, req)) {
            if (t.optString("kind").equals("transfer")) {
                list.add(t);
            }
        }
        return list;
    }

    /**
     * INTERNAL_PAYMENT_TRANSFER_REPORT: the account's transfers to other retailers and its fund
     * transfers; one it made names its receiver (transferer_id "null"), one it received names who
     * made it (downline_id "null").
     */
    String internalTransfers(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray rows = new JSONArray();
        for (JSONObject t : of(r.customerId, req)) {
            // A transfer to another retailer (AepsEndpoints' RETAILER_TRANSFER) credited that retailer.
            Backend.Retailer other = "Retailer Transfer".equals(t.optString("service")) ? backend.retailer(t.optString("number")) : null;
            if (other != null) {
                rows.put(new JSONObject().put("transfer_date", t.getString("time")).put("transferer_id", "null").put("txn_id", t.getString("id"))
                        .put("amount", t.getString("amount")).put("status", "1").put("transferer", r.name).put("downline_id", other.customerId)
                        .put("receiver", other.name));
            }
        }
        for (JSONObject t : transfers(r.customerId, req)) {
            boolean made = t.getString("transferer_id").equals(r.customerId);
            Backend.Retailer transferer = backend.byId(t.getString("transferer_id")), receiver = backend.byId(t.getString("downline_id"));
            rows.put(new JSONObject().put("transfer_date", t.getString("time")).put("transferer_id", made ? "null" : transferer.customerId)
                    .put("txn_id", t.getString("id")).put("amount", t.getString("amount")).put("status", t.getString("transfer_status"))
                    .put("transferer", transferer.name).put("downline_id", made ? receiver.customerId : "null").put("receiver", receiver.name));
        }
        return rows.toString();
    }

    /**
     * MEMBER_CREDIT_DEBIT_REPORT: self "1" lists what the account's upline credited or debited to
     * it; otherwise what it credited or debited to its members.
     */
    String creditDebit(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        boolean self = "1".equals(req.optString("self"));
        JSONArray rows = new JSONArray();
        for (JSONObject t : transfers(r.customerId, req)) {
            if (self == t.getString("downline_id").equals(r.customerId)) {
                Backend.Retailer other = backend.byId(self ? t.getString("transferer_id") : t.getString("downline_id"));
                rows.put(new JSONObject().put("status", t.getString("transfer_status")).put("amount", t.getString("amount"))
                        .put("name", other.name).put("customer_display_id", other.profile.getString("customer_display_id"))
                        .put("txn_id", t.getString("id")).put("remark", t.optString("remark")).put("created_at", t.getString("time")));
            }
        }
        return rows.toString();
    }

    /** MEMBER_WALLET_TOPUP: what the account gave downline_id (one of its members) in the range. */
    String walletTopups(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Backend.Retailer member = members.downline(r, req.optString("downline_id"));
        JSONArray rows = new JSONArray();
        for (JSONObject t : transfers(member.customerId, req)) {
            if (!t.getString("transferer_id").equals(r.customerId)) {
                continue;
            }
            boolean credit = "1".equals(t.getString("transfer_status"));
            rows.put(new JSONObject().put("credit_amount", credit ? t.getString("amount") : "0.00").put("debit_amount", credit ? "0.00" : t.getString("amount"))
                    .put("transaction_type", "3").put("remark", t.optString("remark")).put("created_at", t.getString("time"))
                    .put("fund_transfer_id", t.getString("id")).put("fund_request_id", "").put("downline_id", member.customerId)
                    .put("downline_customer", member.name).put("transferer_id", r.customerId).put("transferer", r.name)
                    .put("payment_mode", "").put("utr_number", "").put("upi_txn_id", "").put("upi_app_name", "")
                    .put("from_bank_id", "").put("from_bank", "").put("to_bank", ""));
        }
        return rows.toString();
    }

    /** MEMBER_PROFIT_REPORT: the commission earned on the successful recharges of id (the account or one of its members). */
    String profitReport(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Backend.Retailer member = members.downline(r, req.optString("id"));
        JSONArray rows = new JSONArray();
        for (JSONObject t : of(member.customerId, req)) {
            double commission = commission(t);
            if (commission > 0) {
                rows.put(new JSONObject().put("recharge_date", t.getString("time")).put("service", t.getString("service"))
                        .put("operator_id", t.getString("operator")).put("operator_name", t.optString("operator_name", t.getString("operator"))).put("number", t.getString("number"))
                        .put("txn_id", t.getString("id")).put("remark", "Commission").put("credit_amount", Backend.money(commission))
                        .put("debit_amount", "0.00").put("wallet_balance", t.getString("balance")).put("transaction_type", "5")
                        .put("recharge_amount", t.getString("amount")).put("name", member.name).put("icon", ""));
            }
        }
        return rows.toString();
    }

    /** MEMBER_TRANSACTION_HISTORY: the recharges of one of the account's members in the range. */
    String memberHistory(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        Backend.Retailer member = members.downline(r, req.optString("id"));
        JSONArray rows = new JSONArray();
        for (JSONObject t : of(member.customerId, req)) {
            if (isRecharge(t)) {
                rows.put(new JSONObject().put("operator_id", t.getString("operator")).put("operator_name", t.optString("operator_name", t.getString("operator")))
                        .put("number", t.getString("number")).put("status", statusCode(t.getString("status"))).put("recharge_amount", t.getString("amount"))
                        .put("txn_id", t.getString("id")).put("recharge_date", t.getString("time")).put("operator_reference", "OP" + t.getString("id"))
                        .put("circle_id", "").put("circle_name", "").put("service", t.getString("service"))
                        .put("api_message", t.getString("service") + " " + t.getString("status")).put("icon", ""));
            }
        }
        return rows.toString();
    }

    List<JSONObject> qrCollections(Backend.Retailer r) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : of(r.customerId, new JSONObject())) {
            if (t.optString("kind").equals("qr")) {
                list.add(t);
            }
        }
        return list;
    }

    String qrCount(JSONObject req) throws Exception {
        return new JSONObject().put("count", String.valueOf(qrCollections(backend.authenticate(req)).size())).toString();
    }

    /** QR_COLLECTION_REPORT_URL: the page of collections from offset; bare "1" when there are none left. */
    String qrReport(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        List<JSONObject> all = qrCollections(r);
        int offset = Integer.parseInt(req.optString("offset", "0"));
        if (offset >= all.size()) {
            return "1";
        }
        JSONArray rows = new JSONArray();
        for (JSONObject t : all.subList(offset, Math.min(offset + PAGE, all.size()))) {
            rows.put(new JSONObject().put("customerName", t.optString("payer")).put("created_at", t.getString("time"))
                    .put("upi_txn_id", t.optString("upi_txn_id")).put("utr_number", t.optString("utr_number"))
                    .put("business_name", r.profile.getString("business_name")).put("customer_display_id", r.profile.getString("customer_display_id"))
                    .put("amount", t.getString("amount")));
        }
        return rows.toString();
    }

    /** QR_COLLECTION_CHART_URL: the collected total per day. */
    String qrChart(JSONObject req) throws Exception {
        TreeMap<String, Double> days = new TreeMap<>();
        for (JSONObject t : qrCollections(backend.authenticate(req))) {
            days.merge(t.getString("time").substring(0, 10), Double.parseDouble(t.getString("amount")), Double::sum);
        }
        JSONObject reply = new JSONObject();
        for (String day : days.keySet()) {
            reply.put(day, Backend.money(days.get(day)));
        }
        return reply.toString();
    }
}
