// Part of the backend stand-in (see Backend.java): mobile prepaid and postpaid recharge. Operators,
// circles, plans, number series, promocodes and postpaid bills come from stubs/backend/recharge.json;
// a recharge from the wallet is checked against them and the wallet, then recorded with
// Backend.recordTransaction (which debits it, or keeps a refused one as failed) and announced by a push; a promocode's cashback and
// the commission the reports give (Backend.creditCommission) are credited. Pay-by-UPI submits (RECHARGE, RECHARGE_URL) open a pending order and
// answer the upi://pay link built from it. Recent recharges are read back from Backend.transactions.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.CodeValue;
import app.core.ResponseCode;

final class RechargeEndpoints {

    final Backend backend;
    final JSONObject seed;
    /** Pay-by-UPI orders waiting for their payment: order_id, customer_id, service_type, number, amount... */
    final List<JSONObject> upiOrders = new ArrayList<>();

    private RechargeEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/recharge.json");
    }

    static void register(Backend b) throws Exception {
        RechargeEndpoints e = new RechargeEndpoints(b);
        b.handlers.put("prepaid_operators", req -> { b.authenticate(req); return e.operatorList(e.seed.getJSONArray("prepaid_operators")); });
        b.handlers.put("postpaid_operators", req -> { b.authenticate(req); return e.operatorList(e.seed.getJSONArray("postpaid_operators")); });
        b.handlers.put("circle_list", e::circles);
        b.handlers.put("circle_settings", req -> { b.authenticate(req); return e.seed.getJSONObject("circle_settings").toString(); });
        b.handlers.put("operator_lookup", req -> e.lookup(req, ResponseCode.RECORD_NOT_FOUND.toString()));
        b.handlers.put("operator_check", req -> e.lookup(req, "1"));
        b.handlers.put("recharge_amounts", req -> e.planRecords(req, "operator"));
        b.handlers.put("plansurl", req -> e.planRecords(req, "operator"));
        b.handlers.put("mobile_plans", e::mobilePlans);
        b.handlers.put("cashback", e::commission);
        b.handlers.put("mobilerecharge", e::walletRecharge);
        b.handlers.put("recharge", e::upiRecharge);
        b.handlers.put("recharge_url", e::upiRecharge);
        b.handlers.put("postpaid_bill", e::postpaidBill);
        b.route("bill_fetch", req -> req.has("mobile_number"), e::billFetch);
        b.handlers.put("promocode_list", e::promocodes);
        b.handlers.put("apply_promocode", e::applyPromocode);
        b.handlers.put("recent_recharges", e::recentRecharges);
        // The payment options of the recharge and bill confirm screens (mobile, DTH and the others), under both names
        Backend.Handler paymentSettings = req -> { b.authenticate(req); return e.seed.getJSONObject("payment_settings").toString(); };
        b.handlers.put("paymentsettings", paymentSettings);
        b.handlers.put("payment_options", paymentSettings);
        // The wallet balance as WalletBalanceRequest asks for it (BALANCE), the same as balance_url
        b.handlers.putIfAbsent("balance", b.handlers.get("balance_url"));
    }

    /** A bare array of operator_id, operator_name, icon. */
    String operatorList(JSONArray operators) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 0; i < operators.length(); i++) {
            JSONObject o = operators.getJSONObject(i);
            list.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon")));
        }
        return list.toString();
    }

    String circles(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray list = new JSONArray();
        JSONArray circles = seed.getJSONArray("circles");
        for (int i = 0; i < circles.length(); i++) {
            JSONObject c = circles.getJSONObject(i);
            list.put(new JSONObject().put("circle_id", c.getString("circle_id")).put("circle_name", c.getString("circle_name")));
        }
        return list.toString();
    }

    /** The operator (prepaid or postpaid) with this id, or null. */
    JSONObject operator(String id) throws Exception {
        JSONObject prepaid = Backend.find(seed.getJSONArray("prepaid_operators"), "operator_id", id);
        return prepaid != null ? prepaid : Backend.find(seed.getJSONArray("postpaid_operators"), "operator_id", id);
    }

    JSONObject circle(String id) throws Exception {
        return Backend.find(seed.getJSONArray("circles"), "circle_id", id);
    }

    /** The number series entry with the longest prefix of this number, or null. */
    JSONObject series(String number) throws Exception {
        JSONObject best = null;
        JSONArray list = seed.getJSONArray("series");
        for (int i = 0; i < list.length(); i++) {
            JSONObject s = list.getJSONObject(i);
            if (number.startsWith(s.getString("prefix")) && (best == null || s.getString("prefix").length() > best.getString("prefix").length())) {
                best = s;
            }
        }
        return best;
    }

    /** Operator and circle of a number from its series (prepaid numbers only). */
    String lookup(JSONObject req, String notFound) throws Exception {
        backend.authenticate(req);
        JSONObject s = series(req.optString("number"));
        if (s == null || !"1".equals(req.optString("service_type", "1"))) {
            return notFound;
        }
        return new JSONObject().put("operator_id", s.getString("operator_id")).put("operator_name", operator(s.getString("operator_id")).getString("operator_name"))
                .put("circle_id", s.getString("circle_id")).put("circle_name", circle(s.getString("circle_id")).getString("circle_name")).toString();
    }

    /** The plans of an operator in a circle (a circle of null: the plans of every circle). */
    List<JSONObject> plans(String operatorId, String circleId) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        JSONArray list = seed.getJSONArray("plans");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            JSONArray circles = p.getJSONArray("circles");
            boolean inCircle = circles.length() == 0 || circleId == null;
            for (int c = 0; c < circles.length() && !inCircle; c++) {
                inCircle = circles.getString(c).equals(circleId);
            }
            if (p.getString("operator_id").equals(operatorId) && inCircle) {
                found.add(p);
            }
        }
        return found;
    }

    /** The circle the request names (circle_id) or that the number's series gives, else null. */
    String circleOf(JSONObject req) throws Exception {
        if (!req.optString("circle_id").isEmpty()) {
            return req.getString("circle_id");
        }
        JSONObject s = series(req.optString("number"));
        return s == null ? null : s.getString("circle_id");
    }

    /** RECHARGE_AMOUNTS and plansurl: {records: [{rs, desc, validity}]} of the operator for the number's circle. */
    String planRecords(JSONObject req, String operatorKey) throws Exception {
        backend.authenticate(req);
        JSONArray records = new JSONArray();
        for (JSONObject p : plans(req.optString(operatorKey), circleOf(req))) {
            records.put(new JSONObject().put("rs", p.getString("amount")).put("desc", p.getString("desc")).put("validity", p.getString("validity")));
        }
        return new JSONObject().put("records", records).toString();
    }

    /** MOBILE_PLANS: {status "1", data: [{benefit, amount, validity}]} for operator_id and the number's (or the given) circle. */
    String mobilePlans(JSONObject req) throws Exception {
        backend.authenticate(req);
        if (operator(req.optString("operator_id")) == null) {
            return Backend.reply("2", "Operator not found");
        }
        JSONArray data = new JSONArray();
        for (JSONObject p : plans(req.getString("operator_id"), circleOf(req))) {
            data.put(new JSONObject().put("benefit", p.getString("desc")).put("amount", p.getString("amount")).put("validity", p.getString("validity")));
        }
        return new JSONObject().put("status", "1").put("data", data).toString();
    }

    /** CASHBACK: the commission the retailer earns on this amount, at the operator's rate. */
    String commission(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject o = operator(req.optString("operator_id"));
        if (o == null) {
            return Backend.reply("2", "Operator not found");
        }
        double amount = parse(req.optString("amount"));
        return Backend.reply("1", Backend.money(amount * parse(o.getString("commission")) / 100));
    }

    /**
     * The code a recharge of this operator, circle, number and amount is refused with, or null
     * when the plans' rules allow it. Prepaid amounts must be one of the operator's plans in the
     * circle; postpaid amounts lie within the postpaid limits.
     */
    Integer refusal(String serviceType, String operatorId, String circleId, String number, double amount) throws Exception {
        JSONObject o = operator(operatorId);
        boolean prepaid = "1".equals(serviceType);
        if (o == null || !o.getBoolean("active") || seed.getJSONArray(prepaid ? "prepaid_operators" : "postpaid_operators").toString().indexOf("\"" + operatorId + "\"") < 0) {
            return ResponseCode.OPERATOR_NOT_ACTIVE;
        }
        JSONObject c = circle(circleId);
        if (c == null || !c.getBoolean("active")) {
            return ResponseCode.CIRCLE_NOT_ACTIVE;
        }
        if (!number.matches("[6-9][0-9]{9}")) {
            return ResponseCode.INVALID_MOBILE_NUMBER;
        }
        if (prepaid) {
            for (JSONObject p : plans(operatorId, circleId)) {
                if (parse(p.getString("amount")) == amount) {
                    return null;
                }
            }
            return ResponseCode.INVALID_AMOUNT;
        }
        JSONObject limits = seed.getJSONObject("postpaid_amount");
        if (amount < parse(limits.getString("min")) || amount > parse(limits.getString("max"))) {
            return ResponseCode.INVALID_AMOUNT;
        }
        return null;
    }

    /**
     * mobilerecharge, paid from the wallet: checked (operator, circle, number, amount, balance),
     * then recorded as a successful recharge that debits the wallet; a promocode's cashback is
     * credited, and the retailer gets a "RECHARGE SUCCESS" push. A refused one is recorded as
     * failed and gets a "RECHARGE FAILED" push. Answers the bare outcome code.
     */
    String walletRecharge(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String serviceType = req.optString("mobile_service_type");
        String operatorId = req.optString("mobile_operator");
        String number = req.optString("mobile");
        double amount = parse(req.optString("amount"));
        String service = "1".equals(serviceType) ? "Prepaid-Mobile" : "Postpaid-Mobile";
        Integer refused = refusal(serviceType, operatorId, req.optString("circle"), number, amount);
        if (refused == null && r.balance < amount) {
            refused = ResponseCode.LOW_BALANCE;
        }
        if (refused != null) {
            // The app learns the outcome from the push, not from this reply: the refusal is kept
            // as a failed recharge (nothing debited) and announced
            JSONObject t = backend.recordTransaction(r, service, operatorId, number, amount, "Failed");
            JSONObject o = operator(operatorId);
            t.put("service_type", serviceType).put("circle_id", req.optString("circle")).put("promocode_id", "")
                    .put("operator_name", o == null ? operatorId : o.getString("operator_name")).put("transaction_type", CodeValue.RECHARGE.toString());
            Pushes.send(r, "RECHARGE FAILED", t.getString("operator_name") + " " + number + " Rs " + Backend.money(amount), "");
            return refused.toString();
        }
        String promocodeId = req.optString("promocode_id");
        JSONObject promocode = promocodeId.isEmpty() ? null : promocode(promocodeId);
        if (promocode != null && !applicable(r, promocode, operatorId, amount)) {
            promocode = null;
        }
        JSONObject t = backend.recordTransaction(r, service, operatorId, number, amount, "Success");
        t.put("service_type", serviceType).put("circle_id", req.optString("circle")).put("promocode_id", promocode == null ? "" : promocodeId)
                .put("operator_name", operator(operatorId).getString("operator_name")).put("transaction_type", CodeValue.RECHARGE.toString());
        if (promocode != null) {
            double cashback = cashback(promocode, amount);
            r.balance += cashback;
            r.cashbacks.add(Backend.money(cashback));
            t.put("cashback", Backend.money(cashback)).put("balance", Backend.money(r.balance));
        }
        backend.creditCommission(r, t);
        Pushes.send(r, "RECHARGE SUCCESS", operator(operatorId).getString("operator_name") + " " + number + " Rs " + Backend.money(amount), "");
        return ResponseCode.SUBMITTED.toString();
    }

    /**
     * RECHARGE / RECHARGE_URL, paid by UPI: the recharge is checked like a wallet one (mobile
     * service types against the plans; other services need a number and an amount), then a
     * pending order is opened and the upi://pay link for it answered: {status "1", qr_string}.
     */
    String upiRecharge(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String serviceType = req.optString("service_type");
        String number = req.optString("number");
        double amount = parse(req.optString("amount"));
        String message = null;
        if ("1".equals(serviceType) || "2".equals(serviceType)) {
            Integer refused = refusal(serviceType, req.optString("operator_id"), req.optString("circle_id"), number, amount);
            if (refused != null) {
                message = refused.equals(ResponseCode.INVALID_AMOUNT) ? "Invalid amount for this operator" : refused.equals(ResponseCode.INVALID_MOBILE_NUMBER)
                        ? "Invalid mobile number" : refused.equals(ResponseCode.CIRCLE_NOT_ACTIVE) ? "Circle not active" : "Operator not active";
            }
        } else if (number.isEmpty() || amount <= 0) {
            message = number.isEmpty() ? "Enter the number" : "Enter a valid amount";
        }
        if (message != null) {
            return Backend.reply("2", message);
        }
        JSONObject order = new JSONObject();
        order.put("order_id", "UPI" + (500001 + upiOrders.size()));
        order.put("customer_id", r.customerId).put("service_type", serviceType).put("operator_id", req.optString("operator_id"))
                .put("circle_id", req.optString("circle_id")).put("number", number).put("amount", Backend.money(amount))
                .put("promocode_id", req.optString("promocode_id")).put("status", "Pending");
        upiOrders.add(order);
        JSONObject payee = seed.getJSONObject("upi_payee");
        String link = "upi://pay?pa=" + payee.getString("vpa") + "&pn=" + payee.getString("name").replace(" ", "%20") + "&tr=" + order.getString("order_id")
                + "&tn=Recharge%20" + number + "&am=" + Backend.money(amount) + "&cu=INR";
        return new JSONObject().put("status", "1").put("qr_string", link).put("order_id", order.getString("order_id")).toString();
    }

    /** The unpaid bill of a postpaid number with this operator, or null. */
    JSONObject bill(String number, String operatorId) throws Exception {
        JSONArray bills = seed.getJSONArray("bills");
        for (int i = 0; i < bills.length(); i++) {
            JSONObject bill = bills.getJSONObject(i);
            if (bill.getString("number").equals(number) && bill.getString("operator_id").equals(operatorId)) {
                return bill;
            }
        }
        return null;
    }

    /** BILL_FETCH (MobileActivity): {status "1", bill{consumer_number, due_date, amount, name}} or status "2" with a message. */
    String billFetch(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject bill = bill(req.optString("mobile_number"), req.optString("operator_id"));
        if (bill == null) {
            return Backend.reply("2", "No bill due for this number");
        }
        JSONObject b = new JSONObject().put("consumer_number", bill.getString("number")).put("due_date", bill.getString("due_date"))
                .put("amount", bill.getString("amount")).put("name", bill.getString("name"));
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", b).toString();
    }

    /** POSTPAID_BILL (AdisMobileActivity): {status "1", data{DueDate, BillDueAmount, CustomerName}} or status "2" with a message. */
    String postpaidBill(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject bill = bill(req.optString("number"), req.optString("operator_id"));
        if (bill == null) {
            return Backend.reply("2", "No bill due for this number");
        }
        JSONObject data = new JSONObject().put("DueDate", bill.getString("due_date")).put("BillDueAmount", bill.getString("amount")).put("CustomerName", bill.getString("name"));
        return new JSONObject().put("status", "1").put("data", data).toString();
    }

    JSONObject promocode(String id) throws Exception {
        return Backend.find(seed.getJSONArray("promocodes"), "promocode_id", id);
    }

    /** PROMOCODE_LIST: every promocode with its operators as {operator_id, operator_name, icon}. */
    String promocodes(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray list = new JSONArray();
        JSONArray codes = seed.getJSONArray("promocodes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject p = new JSONObject(codes.getJSONObject(i).toString());
            JSONArray operators = new JSONArray();
            JSONArray ids = p.getJSONArray("operators");
            for (int k = 0; k < ids.length(); k++) {
                JSONObject o = operator(ids.getString(k));
                operators.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon")));
            }
            p.put("operators", operators);
            list.put(p);
        }
        return list.toString();
    }

    /**
     * A promocode applies when it names the operator, the amount reaches its minimum, a
     * first-recharge code finds no earlier recharge of the retailer, and the retailer has used it
     * fewer times than it allows.
     */
    boolean applicable(Backend.Retailer r, JSONObject promocode, String operatorId, double amount) throws Exception {
        if (promocode.getJSONArray("operators").toString().indexOf("\"" + operatorId + "\"") < 0 || amount < parse(promocode.getString("min_amount"))) {
            return false;
        }
        int recharges = 0, uses = 0;
        for (JSONObject t : backend.transactions) {
            if (t.getString("customer_id").equals(r.customerId) && t.has("service_type") && !"Failed".equals(t.getString("status"))) {
                recharges++;
                if (t.optString("promocode_id").equals(promocode.getString("promocode_id"))) {
                    uses++;
                }
            }
        }
        if ("1".equals(promocode.getString("is_for_first_recharge")) && recharges > 0) {
            return false;
        }
        int times = (int) parse(promocode.getString("number_of_times"));
        return times <= 0 || uses < times;
    }

    /** The cashback: cashback_type "1" a percent of the amount (up to max_cashback), "2" a flat sum. */
    double cashback(JSONObject promocode, double amount) throws Exception {
        double value = parse(promocode.getString("cashback"));
        if (!"1".equals(promocode.getString("cashback_type"))) {
            return value;
        }
        double cashback = amount * value / 100;
        double max = parse(promocode.optString("max_cashback"));
        return max > 0 ? Math.min(cashback, max) : cashback;
    }

    /** APPLY_PROMOCODE: bare SUCCESS when the promocode applies to this operator and amount, else NOT_APPLICABLE. */
    String applyPromocode(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject promocode = promocode(req.optString("promocode_id"));
        if (promocode == null || !applicable(r, promocode, req.optString("operator_id"), parse(req.optString("amount")))) {
            return ResponseCode.NOT_APPLICABLE.toString();
        }
        return ResponseCode.SUCCESS.toString();
    }

    /**
     * RECENT_RECHARGES: the retailer's last five recharges of the service_type, newest first, as
     * recharge_id, operator_id, operator_image, number, amount, date, status (1 success, 2
     * failed, 3 pending); a bare "1" when there are none. Recharges of other services (DTH) carry
     * their operator's image in the transaction.
     */
    String recentRecharges(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String serviceType = req.optString("service_type");
        JSONArray list = new JSONArray();
        for (int i = backend.transactions.size() - 1; i >= 0 && list.length() < 5; i--) {
            JSONObject t = backend.transactions.get(i);
            if (t.getString("customer_id").equals(r.customerId) && serviceType.equals(t.optString("service_type"))) {
                JSONObject o = operator(t.getString("operator"));
                String status = t.getString("status");
                list.put(new JSONObject().put("recharge_id", t.getString("id")).put("operator_id", t.getString("operator"))
                        .put("operator_image", o == null ? t.optString("operator_image") : o.getString("icon")).put("number", t.getString("number"))
                        .put("amount", t.getString("amount")).put("date", t.getString("time"))
                        .put("status", "Success".equals(status) ? "1" : "Pending".equals(status) ? "3" : "2"));
            }
        }
        return list.length() == 0 ? "1" : list.toString();
    }

    static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
