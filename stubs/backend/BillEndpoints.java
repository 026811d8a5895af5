// Part of the backend stand-in (see Backend.java): bill payments and the other services. The
// billers are the operator pickers' (stubs/backend/operators.json, see OperatorsEndpoints);
// stubs/backend/bills.json holds the billing units and the unpaid bills per consumer. A bill fetch answers the seed's bill for the biller and consumer
// number (and billing unit where the board asks for one), or its not-found answer; a payment is
// checked against the biller, the bill and the wallet, then recorded with Backend.recordTransaction
// (which debits the wallet) and the bill marked paid; a refused one is kept as failed and announced
// by a RECHARGE FAILED push, as a refused recharge is.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.CodeValue;
import app.core.ResponseCode;

final class BillEndpoints {

    final Backend backend;
    final JSONObject seed;
    /** The operator pickers' seed: the operators of each service and the electricity providers. */
    final JSONObject operators;

    private BillEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/bills.json");
        this.operators = Backend.readSeed("stubs/backend/operators.json");
    }

    static void register(Backend b) throws Exception {
        BillEndpoints e = new BillEndpoints(b);
        b.handlers.put("billing_unit_url", e::billingUnits);
        b.handlers.put("bill_fetch_url", e::electricityBill);
        b.handlers.put("electricity_wallet_payment", req -> e.pay(req, "Electricity", "6", "6", "number", "operator_id", "amount", ResponseCode.BILL_PAYMENT_SUBMITTED));
        b.handlers.put("gas_operators", req -> { b.authenticate(req); return e.operators("7"); });
        b.handlers.put("view_bill", req -> e.fetch(req, "7", "mobile_number", "operator_id"));
        b.handlers.put("gas_recharge", req -> e.pay(req, "GAS", "7", "7", "gas_number", "gas_operator", "gas_amount", ResponseCode.SUBMITTED));
        // Landline's operators come from GET_RECENT_RECHARGE (the screen reads its reply as the operator list)
        b.handlers.put("get_recent_recharge", req -> { b.authenticate(req); return e.operators("5"); });
        b.handlers.put("landline_recharge", req -> e.pay(req, "Landline", "5", "5", "number", "operator_id", "amount", ResponseCode.SUCCESS));
        b.handlers.put("broadband_operator_list", req -> { b.authenticate(req); return e.operators("10"); });
        b.handlers.put("broadband_bill_info", req -> e.billInfo(req, "10", "number"));
        b.handlers.put("broadband_recharge", req -> e.pay(req, "BroadBand", "10", "10", "number", "operator_id", "amount", ResponseCode.REQUEST_SUBMITTED));
        b.handlers.put("fastag_operators", req -> { b.authenticate(req); return e.operators("19"); });
        b.handlers.put("fastag_bill_info", req -> e.billInfo(req, "19", "number"));
        b.handlers.put("fastag_recharge", req -> e.pay(req, "FasTag", "19", "19", "number", "operator_id", "amount", ResponseCode.REQUEST_SENT));
        b.handlers.put("loan_operators", req -> { b.authenticate(req); return e.operators("12"); });
        b.handlers.put("loan_payment", req -> e.pay(req, "Loan Emi", "12", "12", "loan_number", "operator_id", "amount", ResponseCode.REQUEST_SUBMITTED));
        b.handlers.put("metro_operators", req -> { b.authenticate(req); return e.operators("22"); });
        b.handlers.put("metro_recharge", req -> e.pay(req, "Metro", "22", "22", "number", "operator_id", "amount", ResponseCode.REQUEST_SUBMITTED));
        b.handlers.put("utilities_operators", req -> { b.authenticate(req); return e.operators("utilities"); });
        b.handlers.put("utilities_payment", req -> e.pay(req, "Utilities Payments", "20", "utilities", "number", "operator_id", "amount", ResponseCode.REQUEST_SUBMITTED));
        b.handlers.put("gift_voucher_operators_url", req -> { b.authenticate(req); return e.operators("21"); });
        b.handlers.put("gift_voucher_recharge_url", req -> e.pay(req, "Gift Vouchers", "21", "21", "number", "operator_id", "amount", ResponseCode.RECHARGE_SUCCESS));
        // OPERATOR_LIST is one list for the screens that call it without naming a service: the DTH
        // operators (Adis DTH) and the insurers, water boards and Google Play codes
        b.handlers.put("operator_list", req -> {
            JSONArray list = new JSONArray(b.handlers.get("dth_operators").handle(req));
            for (String serviceType : new String[]{"8", "14", "18"}) {
                String billers = e.operators(serviceType);
                JSONArray more = billers.equals("1") ? new JSONArray() : new JSONArray(billers);
                for (int i = 0; i < more.length(); i++) {
                    list.put(more.get(i));
                }
            }
            return list.toString();
        });
        b.handlers.put("insurance_info", req -> e.fetch(req, "8", "number", "operator_id"));
        b.handlers.put("insurance_recharge_submit", req -> e.pay(req, "Insurance", "8", "8", "insurance_number", "insurance_operator", "insurance_amount", ResponseCode.SUCCESS));
        b.handlers.put("water_bill_payment", req -> e.pay(req, "Water", "14", "14", "number", "operator_id", "amount", ResponseCode.REQUEST_SUBMITTED));
        b.handlers.put("google_play_recharge", req -> e.pay(req, "Google Play", "18", "18", "number", "operator_id", "amount", ResponseCode.RECHARGE_SUBMITTED));
        // The Euronet (BBPS) electricity screen: its boards, their fields (OPERATOR_PARAMETERS) and the bill
        b.handlers.put("electricity_operators", req -> { b.authenticate(req); return e.operators("6"); });
        b.handlers.put("fetch_bill", e::bbpsBill);
        // The server-defined services (Service, ServiceConfirm) and their pickers
        b.handlers.put("service_operators", req -> b.handlers.get("operators").handle(req));
        b.handlers.put("operator_parameters", e::operatorParameters);
        b.handlers.put("bill_fetch", req -> e.fetch(req, req.optString("service_type"), "number", "operator_id"));
        b.handlers.put("service_request", e::serviceRequest);
        b.handlers.put("billing_units", e::billingUnits);
        b.handlers.put("ott_plans", e::ottPlans);
        b.handlers.put("set_top_box_list", req -> { b.authenticate(req); return e.listOf("set_top_boxes", req.optString("operator_id")); });
        b.handlers.put("box_packages", req -> { b.authenticate(req); return e.listOf("box_packages", req.optString("box_id")); });
        b.handlers.put("vip_number_list", req -> { b.authenticate(req); return e.seed.getJSONArray("vip_numbers").toString(); });
        // The confirm screens' payment settings are the recharge screens' (RechargeEndpoints)
        b.handlers.put("payment_settings", req -> b.handlers.get("payment_options").handle(req));
        b.handlers.put("settings_url", req -> b.handlers.get("payment_options").handle(req));
        // Pay-by-UPI of an electricity bill opens an order as a recharge by UPI does (§6.2)
        b.handlers.put("electricity_bill_payment", req -> b.handlers.get("recharge").handle(req));
    }

    /**
     * The billers of a service type: the operator pickers' list of it (operators.json), the list
     * the endpoint it names answers for the request (postpaid, DTH), or none.
     */
    JSONArray billers(String serviceType, JSONObject req) throws Exception {
        Object listed = operators.getJSONObject("services").opt(serviceType);
        if (listed instanceof JSONArray) {
            return (JSONArray) listed;
        }
        if ("electricity".equals(listed)) {
            return operators.getJSONArray("electricity");
        }
        String answer = listed instanceof String && backend.handlers.containsKey(listed) ? backend.handlers.get((String) listed).handle(req) : "[]";
        return answer.startsWith("[") ? new JSONArray(answer) : new JSONArray();
    }

    /** The active biller with this id of the service type, or null. */
    JSONObject biller(String serviceType, String id, JSONObject req) throws Exception {
        JSONObject o = Backend.find(billers(serviceType, req), "operator_id", id);
        return o != null && o.optBoolean("active", true) ? o : null;
    }

    /** The unpaid bill of a consumer with this biller, or null. */
    JSONObject bill(String operatorId, String number) throws Exception {
        JSONArray list = seed.getJSONArray("bills");
        for (int i = 0; i < list.length(); i++) {
            JSONObject bill = list.getJSONObject(i);
            if (bill.getString("operator_id").equals(operatorId) && bill.getString("consumer_number").equals(number) && !bill.optBoolean("paid")) {
                return bill;
            }
        }
        return null;
    }

    /** The active billers of a service type as a bare array {operator_id, operator_name, icon}; a bare "1" when there are none. */
    String operators(String serviceType) throws Exception {
        JSONArray list = new JSONArray();
        JSONArray billers = billers(serviceType, null);
        for (int i = 0; i < billers.length(); i++) {
            JSONObject o = billers.getJSONObject(i);
            if (o.optBoolean("active", true)) {
                list.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon")));
            }
        }
        return list.length() == 0 ? "1" : list.toString();
    }

    /**
     * A bill fetch of the other services: {status "1", message, bill{consumer_number, due_date,
     * amount, name and the seed bill's other fields}}, or status "2" with a message.
     */
    String fetch(JSONObject req, String serviceType, String numberKey, String operatorKey) throws Exception {
        backend.authenticate(req);
        JSONObject biller = biller(serviceType, req.optString(operatorKey), req);
        if (biller == null) {
            return Backend.reply("2", "Operator not active");
        }
        JSONObject bill = bill(biller.getString("operator_id"), req.optString(numberKey).trim());
        if (bill == null) {
            return Backend.reply("2", "Bill not found for this consumer number");
        }
        if (req.has("billing_unit") && !bill.getString("billing_unit").equals(req.optString("billing_unit"))) {
            return Backend.reply("2", "Bill not found for this consumer number");
        }
        JSONObject b = new JSONObject(bill.toString());
        b.remove("operator_id");
        b.remove("billing_unit");
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", b).toString();
    }

    /**
     * A bill info of the more services (broadband, FASTag): {status "1", message, data{CustomerName,
     * BillNumber, BillPeriod, BillDate, BillDueDate, BillAmount and a FASTag's max_recharge_amount,
     * tag_status, vehical_model}}, or status "2" with a message.
     */
    String billInfo(JSONObject req, String serviceType, String numberKey) throws Exception {
        backend.authenticate(req);
        JSONObject biller = biller(serviceType, req.optString("operator_id"), req);
        JSONObject bill = biller == null ? null : bill(biller.getString("operator_id"), req.optString(numberKey).trim());
        if (bill == null) {
            return Backend.reply("2", biller == null ? "Operator not active" : "Bill not found for this number");
        }
        JSONObject data = new JSONObject().put("CustomerName", bill.getString("name")).put("BillNumber", bill.optString("bill_number"))
                .put("BillPeriod", bill.optString("bill_period")).put("BillDate", bill.optString("bill_date"))
                .put("BillDueDate", bill.getString("due_date")).put("BillAmount", bill.getString("amount"));
        for (String key : new String[]{"max_recharge_amount", "tag_status", "vehical_model"}) {
            if (bill.has(key)) {
                data.put(key, bill.getString(key));
            }
        }
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("data", data).toString();
    }

    /**
     * FETCH_BILL (ElectricityEuronet): the bill of the board for the parameters sent (consumer
     * number, billing unit), as {status "1", message, data{PaymentRefNo, BillDetail{AdditionalAmount,
     * CustomerName, Amount in paise, DueDate, CustConvFee, CustConvDesc, BillDate, BillNumber,
     * BillPeriod}, BillPaymentToken, SubscriptionDetails, Pay2newRefNo}}; otherwise status "2".
     */
    String bbpsBill(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray parameters = new JSONArray(req.optString("parameteres", "[]"));
        JSONObject biller = biller("6", req.optString("operator_id"), req);
        JSONObject bill = biller == null ? null : bill(biller.getString("operator_id"), parameters.optString(0).trim());
        String unit = bill == null ? "" : bill.getString("billing_unit");
        if (bill == null || (!unit.isEmpty() && !unit.equals(parameters.optString(1).trim()))) {
            return Backend.reply("2", "Bill not found for this consumer number");
        }
        String paise = new java.math.BigDecimal(bill.getString("amount")).movePointRight(2).toBigInteger().toString();
        JSONObject detail = new JSONObject().put("AdditionalAmount", new JSONArray()).put("CustomerName", bill.getString("name")).put("Amount", paise)
                .put("DueDate", bill.getString("due_date")).put("CustConvFee", "0").put("CustConvDesc", "").put("BillDate", bill.optString("bill_date"))
                .put("BillNumber", bill.optString("bill_number")).put("BillPeriod", bill.optString("bill_period"));
        String ref = "BBPS" + bill.getString("consumer_number");
        JSONObject data = new JSONObject().put("PaymentRefNo", ref).put("BillDetail", detail).put("BillPaymentToken", ref)
                .put("SubscriptionDetails", new JSONArray()).put("Pay2newRefNo", ref);
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("data", data).toString();
    }

    /** The service definition of a service id with the form fields of this operator, or null. */
    JSONObject definition(String serviceId, String operatorId) throws Exception {
        JSONObject d = seed.getJSONObject("service_definitions").optJSONObject(serviceId);
        if (d == null) {
            return null;
        }
        JSONObject own = d.optJSONObject("operator_parameters");
        JSONArray parameters = own != null && own.has(operatorId) ? own.getJSONArray(operatorId) : d.getJSONArray("parameters");
        return new JSONObject(d.toString()).put("parameters", parameters);
    }

    /**
     * OPERATOR_PARAMETERS: the operator's service definition as Service reads it (its flags, the
     * form fields as a JSON text in parameters, the extra buttons in services), with status "1" and
     * param_details {paramName} of the fields besides the amount as ElectricityEuronet reads them;
     * status "2" for an unknown operator.
     */
    String operatorParameters(JSONObject req) throws Exception {
        backend.authenticate(req);
        String operatorId = req.optString("operator_id");
        JSONObject services = operators.getJSONObject("services");
        for (java.util.Iterator<String> ids = services.keys(); ids.hasNext(); ) {
            String serviceId = ids.next();
            JSONObject o = biller(serviceId, operatorId, req);
            JSONObject d = o == null ? null : definition(serviceId, operatorId);
            if (d != null) {
                JSONArray details = new JSONArray();
                JSONArray parameters = d.getJSONArray("parameters");
                for (int i = 0; i < parameters.length(); i++) {
                    if (!"amount".equals(parameters.getJSONObject(i).getString("backendName"))) {
                        details.put(new JSONObject().put("paramName", parameters.getJSONObject(i).getString("paramName")));
                    }
                }
                return new JSONObject().put("status", "1").put("message", "").put("operator_id", operatorId).put("operator_name", o.getString("operator_name"))
                        .put("operator_code", operatorId).put("service_id", serviceId).put("icon", o.getString("icon")).put("has_plan", "0")
                        .put("has_roffer", "0").put("has_promo", "0").put("has_bill", d.getString("has_bill")).put("services", d.getString("services"))
                        .put("amount_editable", d.getString("amount_editable")).put("parameters", parameters.toString()).put("param_details", details).toString();
            }
        }
        return Backend.reply("2", "Operator not active");
    }

    /** SERVICE_REQUEST: a server-defined service paid from the wallet, its number under "number". */
    String serviceRequest(JSONObject req) throws Exception {
        String serviceId = req.optString("service_type");
        JSONObject d = definition(serviceId, req.optString("operator_id"));
        if (d == null) {
            backend.authenticate(req);
            return ResponseCode.SERVICE_NOT_ACTIVE.toString();
        }
        return pay(req, d.getString("service"), serviceId, serviceId, "number", "operator_id", "amount", ResponseCode.REQUEST_SUBMITTED);
    }

    /** OTT_PLANS: {status "1", data[]{plan_id, planCode, duration, duration_in_days, amount}} of the operator, or status "2". */
    String ottPlans(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray plans = seed.getJSONObject("ott_plans").optJSONArray(req.optString("operator_id"));
        if (plans == null) {
            return Backend.reply("2", "No plans for this operator");
        }
        return new JSONObject().put("status", "1").put("data", plans).toString();
    }

    /** The seed's list under a table and key (set-top boxes per operator, packages per box), empty when there is none. */
    String listOf(String table, String key) throws Exception {
        JSONArray list = seed.getJSONObject(table).optJSONArray(key);
        return list == null ? "[]" : list.toString();
    }

    /** BILLING_UNIT_URL and BILLING_UNITS: a bare array {bu, name}. */
    String billingUnits(JSONObject req) throws Exception {
        backend.authenticate(req);
        return seed.getJSONArray("billing_units").toString();
    }

    /**
     * BILL_FETCH_URL: {status "1", bill{consumer_number, billing_unit, due_date, amount, name,
     * validator3}} for the board, consumer number and (where the bill has one) billing unit;
     * otherwise status "2" with a message.
     */
    String electricityBill(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONObject biller = biller("6", req.optString("operator_id"), req);
        if (biller == null) {
            return Backend.reply("2", "Operator not active");
        }
        JSONObject bill = bill(biller.getString("operator_id"), req.optString("consumer_number").trim());
        String unit = req.optString("validator").trim();
        if (bill == null || (!bill.getString("billing_unit").isEmpty() && !bill.getString("billing_unit").equals(unit))) {
            return Backend.reply("2", "Bill not found for this consumer number");
        }
        JSONObject b = new JSONObject().put("consumer_number", bill.getString("consumer_number")).put("billing_unit", bill.getString("billing_unit"))
                .put("due_date", bill.getString("due_date")).put("amount", bill.getString("amount")).put("name", bill.getString("name"))
                .put("validator3", unit);
        return new JSONObject().put("status", "1").put("message", "Bill fetched").put("bill", b).toString();
    }

    /**
     * A bill paid from the wallet: the biller must be active; a consumer with an unpaid bill pays
     * that bill's amount, and one without is refused where the service's bills are fetched
     * (fetched_services) and otherwise pays any amount above zero (a voucher: one of its
     * denominations); the wallet must hold it. Then the payment is recorded (the wallet debited,
     * the commission credited), the bill marked paid, and the screen's submitted code answered.
     * A refused payment is recorded as failed (nothing debited), announced by a "RECHARGE FAILED"
     * push, and the refusal's code answered. A landline number is kept as "STD-number" (its STD
     * code comes as optional1).
     */
    String pay(JSONObject req, String service, String serviceType, String billers, String numberKey, String operatorKey, String amountKey, Integer submitted) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String operatorId = req.optString(operatorKey);
        JSONObject biller = biller(billers, operatorId, req);
        String number = req.optString(numberKey).trim();
        JSONObject bill = biller == null ? null : bill(operatorId, number);
        double amount = RechargeEndpoints.parse(req.optString(amountKey));
        JSONArray denominations = biller == null ? null : biller.optJSONArray("denominations");
        Integer refused = null;
        if (biller == null) {
            refused = ResponseCode.OPERATOR_NOT_ACTIVE;
        } else if (number.isEmpty() || (bill == null && seed.getJSONArray("fetched_services").toString().contains("\"" + serviceType + "\""))) {
            refused = ResponseCode.RECORD_NOT_FOUND;
        } else if (amount <= 0 || (bill != null && amount != RechargeEndpoints.parse(bill.getString("amount")))
                || (denominations != null && !denominations.toString().contains("\"" + req.optString(amountKey).trim() + "\""))) {
            refused = ResponseCode.INVALID_AMOUNT;
        } else if (r.balance < amount) {
            refused = ResponseCode.LOW_BALANCE;
        }
        String kept = "5".equals(serviceType) && !req.optString("optional1").trim().isEmpty() ? req.optString("optional1").trim() + "-" + number : number;
        String operatorName = biller == null ? operatorId : biller.getString("operator_name");
        JSONObject t = backend.recordTransaction(r, service, operatorId, kept, amount, refused == null ? "Success" : "Failed");
        t.put("service_type", serviceType).put("operator_name", operatorName).put("operator_image", biller == null ? "" : biller.getString("icon"))
                .put("transaction_type", CodeValue.RECHARGE.toString());
        if (refused != null) {
            Pushes.send(r, "RECHARGE FAILED", operatorName + " " + kept + " Rs " + Backend.money(amount), "");
            return refused.toString();
        }
        if (bill != null) {
            t.put("customer_name", bill.getString("name"));
            bill.put("paid", true);
        }
        backend.creditCommission(r, t);
        return submitted.toString();
    }
}
