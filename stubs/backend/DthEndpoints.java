// Part of the backend stand-in (see Backend.java): DTH recharge. Its seed, stubs/backend/dth.json,
// holds the DTH operators (id, name, code, icon, whether active, heavy refresh, customer id length,
// plan chart image), their plans and channel packages, a few subscribers by operator and customer
// id (with their registered mobile number). A recharge checks the operator, the customer id, the
// amount and the wallet, then records the transaction (which debits the wallet); wrong-recharge
// complaints are kept and listed per retailer. Payment options and recent recharges of every
// service come from RechargeEndpoints.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.core.CodeValue;
import app.core.ResponseCode;

final class DthEndpoints {

    /** The service name transactions of a DTH recharge carry, and the app's DTH service type. */
    static final String SERVICE = "DTH", SERVICE_TYPE = "4";

    private DthEndpoints() {
    }

    static void register(Backend b) throws Exception {
        JSONObject dth = Backend.readSeed("stubs/backend/dth.json");
        JSONArray operators = dth.getJSONArray("operators");
        JSONObject plans = dth.getJSONObject("plans");
        JSONObject channels = dth.getJSONObject("channels");
        JSONArray customers = dth.getJSONArray("customers");
        List<JSONObject> complaints = new ArrayList<>();

        // Operator lists: a bare array of {operator_id, operator_name, icon}; a bare "1" when none
        Backend.Handler operatorList = req -> {
            b.authenticate(req);
            return operatorArray(operators, false);
        };
        b.handlers.put("dth_operators", operatorList);
        b.handlers.put("dthoperators", operatorList);
        b.handlers.put("operatorlisturl", operatorList);
        b.handlers.put("heavy_refresh_operators", req -> {
            b.authenticate(req);
            return operatorArray(operators, true);
        });

        b.handlers.put("dth_customer_info", req -> {
            b.authenticate(req);
            // DTHActivity sends "operator", AdisDTHActivity "operator_id" (with service_type)
            boolean adis = req.has("operator_id");
            JSONObject operator = Backend.find(operators, "operator_id", adis ? req.optString("operator_id") : req.optString("operator"));
            String number = req.optString("number");
            if (operator == null || !validNumber(operator, number)) {
                return ResponseCode.INCORRECT_CUSTOMER_DETAILS.toString();
            }
            JSONObject customer = customer(customers, operator.getString("operator_id"), number);
            if (customer == null) {
                return ResponseCode.RECORD_NOT_FOUND.toString();
            }
            JSONObject reply = new JSONObject().put("status", "true").put("customer_name", customer.getString("customer_name"));
            if (adis) {
                reply.put("plan_name", customer.getString("plan_details")).put("balance", customer.getString("account_balance"))
                        .put("next_due", customer.getString("next_due")).put("amount", customer.getString("monthly_plan"));
            } else {
                for (String key : new String[]{"monthly_plan", "account_balance", "next_due", "last_recharge_date", "last_recharge", "plan_details"}) {
                    reply.put(key, customer.getString(key));
                }
            }
            return reply.toString();
        });

        // Plans of an operator: {status "1", data {Plan [{plan_name, desc, rs {validity: amount}}]}}
        b.handlers.put("dthplans", req -> {
            b.authenticate(req);
            JSONArray list = plans.optJSONArray(req.optString("operator_id"));
            if (list == null) {
                return Backend.reply("0", "No plans found for this operator");
            }
            JSONArray out = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                out.put(new JSONObject().put("plan_name", p.getString("plan_name")).put("desc", p.getString("desc")).put("rs", p.getJSONObject("rs")));
            }
            return new JSONObject().put("status", "1").put("data", new JSONObject().put("Plan", out)).toString();
        });

        // Packages for the Adis DTH plans screen: one row per package with its price for 1, 3, 6
        // and 12 months ("0" when not sold for that period) and the category it is listed under;
        // a plan with a "zone" (131 rest of India, 132 South India) is offered in that zone only
        b.handlers.put("adis_dth_plans", req -> {
            b.authenticate(req);
            JSONArray list = plans.optJSONArray(req.optString("operator_id"));
            JSONArray out = new JSONArray();
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject p = list.getJSONObject(i);
                if (p.has("zone") && !p.getString("zone").equals(req.optString("zone"))) {
                    continue;
                }
                JSONObject rs = p.getJSONObject("rs");
                out.put(new JSONObject().put("packageid", p.getString("package_id")).put("packagename", p.getString("plan_name"))
                        .put("package_language", p.optString("language", "Hindi")).put("description", p.getString("desc"))
                        .put("amount", rs.optString("1 Month", "0")).put("amount_3", rs.optString("3 Months", "0"))
                        .put("amount_6", rs.optString("6 Months", "0")).put("amount_12", rs.optString("12 Months", "0"))
                        .put("category", p.getString("type")));
            }
            if (out.length() == 0) {
                return Backend.reply("0", "No plans found for this operator");
            }
            return new JSONObject().put("status", "1").put("data", out).toString();
        });

        // Channels of a package: {status "1", data [{channelname, category, logo}]}
        b.handlers.put("dth_package_channels", req -> {
            b.authenticate(req);
            String packageId = req.optString("package_id");
            for (Iterator<String> it = plans.keys(); it.hasNext(); ) {
                JSONArray list = plans.getJSONArray(it.next());
                for (int i = 0; i < list.length(); i++) {
                    JSONObject p = list.getJSONObject(i);
                    if (p.getString("package_id").equals(packageId)) {
                        JSONArray out = new JSONArray();
                        JSONArray names = p.getJSONArray("channels");
                        for (int c = 0; c < names.length(); c++) {
                            JSONObject channel = channels.getJSONObject(names.getString(c));
                            out.put(new JSONObject().put("channelname", names.getString(c)).put("category", channel.getString("category"))
                                    .put("logo", channel.getString("logo").isEmpty() ? "" : "http://127.0.0.1:" + b.port + "/images/" + channel.getString("logo")));
                        }
                        return new JSONObject().put("status", "1").put("data", out).toString();
                    }
                }
            }
            return Backend.reply("0", "Package not found");
        });

        // The plan chart image of an operator: a bare file name, "" when it has none
        b.handlers.put("dth_plan_image", req -> {
            b.authenticate(req);
            JSONObject operator = Backend.find(operators, "operator_id", req.optString("operator_id"));
            return operator == null ? "" : operator.getString("plan_image");
        });

        Backend.Handler heavyRefresh = req -> {
            b.authenticate(req);
            JSONObject operator = Backend.find(operators, "operator_id", req.optString("operator_id"));
            if (operator == null || !operator.getBoolean("heavy_refresh")) {
                return Backend.reply("0", "Heavy refresh is not available for this operator");
            }
            JSONObject customer = customer(customers, operator.getString("operator_id"), req.optString("number"));
            if (customer == null) {
                return Backend.reply("0", "Customer not found");
            }
            customer.put("heavy_refreshes", customer.optInt("heavy_refreshes") + 1);
            JSONObject data = new JSONObject().put("Message", "Heavy refresh sent to " + customer.getString("number") + ". Keep the set-top box on for 30 minutes.")
                    .put("CustomerName", customer.getString("customer_name"));
            return new JSONObject().put("status", "1").put("data", data).toString();
        };
        b.handlers.put("heavy_refresh", heavyRefresh);
        b.handlers.put("dth_heavy_refresh", heavyRefresh);

        // Customer ids registered to a mobile number with an operator
        b.handlers.put("dthcustomerinfourl", req -> {
            b.authenticate(req);
            String operatorId = req.optString("operator_id");
            JSONArray ids = new JSONArray();
            JSONObject found = null;
            for (int i = 0; i < customers.length(); i++) {
                JSONObject c = customers.getJSONObject(i);
                if (c.getString("operator_id").equals(operatorId) && c.getString("mobile").equals(req.optString("number"))) {
                    ids.put(c.getString("number"));
                    found = c;
                }
            }
            JSONObject entry = new JSONObject();
            if (ids.length() == 1) {
                entry.put("status", "1").put("Custmerid", found.getString("number")).put("customerName", found.getString("customer_name"));
            } else if (ids.length() > 1) {
                entry.put("status", "0").put("Custmerid", ids);
            } else {
                entry.put("status", "0").put("desc", "No DTH connection is registered with this mobile number");
            }
            return Backend.reply("1", new JSONArray().put(entry));
        });

        // Which operator a customer id belongs to, and whether the app may ask
        b.handlers.put("dth_operator_check", req -> {
            b.authenticate(req);
            for (int i = 0; i < customers.length(); i++) {
                JSONObject c = customers.getJSONObject(i);
                if (c.getString("number").equals(req.optString("number"))) {
                    return new JSONObject().put("status", "1").put("operator_id", c.getString("operator_id")).toString();
                }
            }
            return Backend.reply("0", "Operator not found");
        });
        b.handlers.put("operator_check_setting", req -> {
            b.authenticate(req);
            return new JSONObject().put("dth_operator_checking", dth.getString("operator_checking")).toString();
        });

        b.handlers.put("dth_commission", req -> {
            Backend.Retailer r = b.authenticate(req);
            double amount = RechargeEndpoints.parse(req.optString("amount"));
            if (Backend.find(operators, "operator_id", req.optString("operator_id")) == null || amount <= 0) {
                return Backend.reply("0", "Commission not found");
            }
            return Backend.reply("1", Backend.money(b.reports.commission(r, req.optString("operator_id"), amount)));
        });

        // The recharge: operator, customer id, amount, then the wallet
        b.handlers.put("dth_recharge", req -> {
            Backend.Retailer r = b.authenticate(req);
            JSONObject operator = Backend.find(operators, "operator_id", req.optString("dth_operator"));
            String number = req.optString("dth_number");
            double amount = RechargeEndpoints.parse(req.optString("dth_amount"));
            if (operator == null) {
                return ResponseCode.OPERATOR_NOT_FOUND.toString();
            } else if (!operator.getBoolean("active")) {
                return ResponseCode.OPERATOR_NOT_ACTIVE.toString();
            } else if (!validNumber(operator, number)) {
                return ResponseCode.INCORRECT_CUSTOMER_DETAILS.toString();
            } else if (amount <= 0) {
                return ResponseCode.INVALID_AMOUNT.toString();
            } else if (r.balance < amount) {
                return ResponseCode.LOW_BALANCE.toString();
            }
            JSONObject t = b.recordTransaction(r, SERVICE, operator.getString("operator_id"), number, amount, "Success");
            t.put("service_type", SERVICE_TYPE).put("operator_name", operator.getString("operator_name")).put("operator_image", operator.getString("icon"))
                    .put("transaction_type", CodeValue.RECHARGE.toString());
            b.creditCommission(r, t);
            Pushes.send(r, "RECHARGE SUCCESS", operator.getString("operator_name") + " " + number + " recharged with Rs " + Backend.money(amount), "");
            return ResponseCode.RECHARGE_SUBMITTED.toString();
        });

        // Wrong-number complaint: the recharge to the incorrect number must exist ("3" if not)
        b.handlers.put("dthwrongrechargesubmit", req -> {
            Backend.Retailer r = b.authenticate(req);
            String operatorId = req.optString("operator_id");
            String incorrect = req.optString("incorrect_number");
            boolean recharged = false;
            for (JSONObject t : b.transactions) {
                recharged |= t.getString("customer_id").equals(r.customerId) && t.getString("service").equals(SERVICE)
                        && t.getString("operator").equals(operatorId) && t.getString("number").equals(incorrect);
            }
            if (!recharged) {
                return "3";
            }
            if (req.optString("correct_number").isEmpty() || req.optString("description").isEmpty()) {
                return ResponseCode.FAILURE.toString();
            }
            JSONObject operator = Backend.find(operators, "operator_id", operatorId);
            complaints.add(new JSONObject().put("id", String.valueOf(complaints.size() + 1)).put("customer_id", r.customerId)
                    .put("operator_id", operatorId).put("icon", operator.getString("icon")).put("incorrect_number", incorrect)
                    .put("correct_number", req.getString("correct_number")).put("description", req.getString("description"))
                    .put("status", "0").put("ref_no", "WR" + (1000 + complaints.size() + 1)).put("admin_remark", "")
                    .put("created_at", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date())));
            return ResponseCode.SUCCESS.toString();
        });
        b.handlers.put("dthwrongrechargecount", req -> {
            Backend.Retailer r = b.authenticate(req);
            return new JSONObject().put("count", String.valueOf(complaintsOf(complaints, r).size())).toString();
        });
        // Ten complaints a page from "offset", newest first
        b.handlers.put("dthwrongrechargelist", req -> {
            Backend.Retailer r = b.authenticate(req);
            List<JSONObject> mine = complaintsOf(complaints, r);
            int offset = (int) RechargeEndpoints.parse(req.optString("offset"));
            JSONArray out = new JSONArray();
            for (int i = offset; i < mine.size() && i < offset + 10; i++) {
                out.put(mine.get(i));
            }
            return out.toString();
        });
    }

    static String operatorArray(JSONArray operators, boolean heavyRefreshOnly) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < operators.length(); i++) {
            JSONObject o = operators.getJSONObject(i);
            if (!heavyRefreshOnly || o.getBoolean("heavy_refresh")) {
                out.put(new JSONObject().put("operator_id", o.getString("operator_id")).put("operator_name", o.getString("operator_name")).put("icon", o.getString("icon")));
            }
        }
        return out.length() == 0 ? "1" : out.toString();
    }

    static JSONObject customer(JSONArray customers, String operatorId, String number) throws Exception {
        for (int i = 0; i < customers.length(); i++) {
            JSONObject c = customers.getJSONObject(i);
            if (c.getString("operator_id").equals(operatorId) && c.getString("number").equals(number)) {
                return c;
            }
        }
        return null;
    }

    /** A customer id is digits, as long as the operator's ids are. */
    static boolean validNumber(JSONObject operator, String number) throws Exception {
        return number.matches("\\d+") && number.length() >= operator.getInt("min_length") && number.length() <= operator.getInt("max_length");
    }

    static List<JSONObject> complaintsOf(List<JSONObject> complaints, Backend.Retailer r) throws Exception {
        List<JSONObject> mine = new ArrayList<>();
        for (int i = complaints.size() - 1; i >= 0; i--) {
            if (complaints.get(i).getString("customer_id").equals(r.customerId)) {
                mine.add(complaints.get(i));
            }
        }
        return mine;
    }
}
