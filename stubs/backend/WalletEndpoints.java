// Part of the backend stand-in (see Backend.java): the wallet. Its ledger (wallet summary) and the
// recharge history are the seed's earlier rows (stubs/backend/wallet.json) followed by what
// Backend.transactions recorded since; money added through a gateway, UPI, ICICI, QR or a collect
// request is an order kept pending until the bank's word (payment_webhook, which tests call) marks
// it paid, which credits the wallet once (Backend.recordCredit, with the order's kind).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import app.core.CodeValue;
import app.core.ResponseCode;

final class WalletEndpoints {

    final Backend backend;
    final JSONObject seed;
    /** Money being added: order_id, customer_id, amount, gateway, status (pending, paid, failed), credited. */
    final List<JSONObject> orders = new java.util.concurrent.CopyOnWriteArrayList<>();

    private WalletEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/wallet.json");
    }

    static WalletEndpoints register(Backend b) throws Exception {
        WalletEndpoints e = new WalletEndpoints(b);
        b.handlers.put("wallet_summary", e::walletSummary);
        b.handlers.put("transaction_history", e::transactionHistory);
        b.handlers.put("payment_options_url", req -> { b.authenticate(req); return e.seed.getJSONObject("payment_options").toString(); });
        b.handlers.put("add_money_options", req -> { b.authenticate(req); return e.seed.getJSONObject("add_money_options").toString(); });
        b.handlers.put("payment_modes", e::paymentModes);
        Backend.Handler payee = req -> { b.authenticate(req); return e.seed.getJSONObject("payee").toString(); };
        b.handlers.put("payee_details", payee);
        b.handlers.put("upi_account_details", payee);
        b.handlers.put("fund_request_lock", req -> { b.authenticate(req); return new JSONObject().put("fund_request_lock", e.seed.getString("fund_request_lock")).toString(); });
        b.handlers.put("upi_remark", req -> e.newOrder(b.authenticate(req), 0, "UPI").getString("order_id"));
        b.handlers.put("upi_fund_request", e::upiResult);
        b.handlers.put("upi_add_money_status", e::upiResult);
        b.handlers.put("razorpay_key", req -> { b.authenticate(req); return new JSONObject().put("razor_key", e.seed.getJSONObject("razorpay").getString("key_id")).toString(); });
        b.handlers.put("razorpay_order", e::razorpayOrder);
        b.handlers.put("razorpay_verify", e::razorpayVerify);
        b.handlers.put("upi_payment_data", e::upiPaymentData);
        b.handlers.put("upi_apps", e::upiApps);
        b.handlers.put("cashfree_order", e::cashfreeOrder);
        b.handlers.put("add_money_payu_params", e::payuParams);
        b.handlers.put("cashfree_verify", e::gatewayVerify);
        // Fund requests: the company's banks (as BANK_DETAILS), the retailer's banks, the request
        // itself, the deposit history; the minimum is FUND_REQUEST_LOCK's.
        b.handlers.put("to_banks", req -> b.handlers.get("bank_details").handle(req));
        b.handlers.put("from_banks", req -> e.fromBanks(req).toString());
        b.handlers.put("send_request", e::sendRequest);
        b.handlers.put("deposit_count", req -> new JSONObject().put("count", String.valueOf(e.deposits(b.authenticate(req)).length())).toString());
        b.handlers.put("deposit_history", e::depositHistory);
        b.handlers.put("collect_pay_request", e::collectPay);
        // The QR screens and the UPI gateway: a QR image of a new order, a gateway page for one,
        // the support contact the QR shows.
        b.handlers.put("razorpay_qr", e::razorpayQr);
        b.handlers.put("add_money", e::upiGatewayOrder);
        b.handlers.put("customer_support", b.handlers.get("support_details"));
        // Not the app's: the gateway or bank telling the backend how an order ended (tests call it).
        b.handlers.put("payment_webhook", e::webhook);
        return e;
    }

    /**
     * The gateway's or bank's word on an order: order_id, or else the customer_id's latest
     * pending order, gets the status (paid or failed); a paid one is credited at once (an order
     * whose amount the payer chose takes the amount paid, and a QR payment its payer, upi_txn_id
     * and utr_number). Answers the order id.
     */
    String webhook(JSONObject req) throws Exception {
        JSONObject order = order(req.optString("order_id"));
        for (int i = orders.size() - 1; order == null && i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (o.getString("customer_id").equals(req.optString("customer_id")) && "pending".equals(o.getString("status"))) {
                order = o;
            }
        }
        order.put("status", req.getString("status"));
        if (order.getDouble("amount") == 0) {
            order.put("amount", RechargeEndpoints.parse(req.optString("amount")));
        }
        for (String key : new String[]{"payer", "upi_txn_id", "utr_number"}) {
            order.put(key, req.optString(key));
        }
        settle(backend.byId(order.getString("customer_id")), order);
        return order.getString("order_id");
    }

    /** A new pending order of the retailer for the amount (0 when the app names it later). */
    JSONObject newOrder(Backend.Retailer r, double amount, String gateway) throws Exception {
        JSONObject order = new JSONObject().put("order_id", gateway.toLowerCase().replace(' ', '_') + "_" + (700001 + orders.size())).put("customer_id", r.customerId)
                .put("amount", amount).put("gateway", gateway).put("status", "pending").put("credited", false);
        orders.add(order);
        return order;
    }

    /** A new pending order of the gateway (Cashfree, PayU, Razorpay) for the request's amount; no amount is answered "Enter a valid amount". */
    JSONObject gatewayOrder(JSONObject req, String gateway) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        double amount = RechargeEndpoints.parse(req.optString("amount"));
        if (amount <= 0) {
            throw new Backend.Reply(Backend.reply("2", "Enter a valid amount"));
        }
        return newOrder(r, amount, gateway);
    }

    JSONObject order(String orderId) {
        for (JSONObject o : orders) {
            if (o.optString("order_id").equals(orderId)) {
                return o;
            }
        }
        return null;
    }

    /**
     * A paid order credits the wallet once, recorded as money added (an online payment in the
     * wallet summary) with the order's kind (its gateway's name in lower case: qr for a QR
     * payment); true when the order is paid (now or before).
     */
    boolean settle(Backend.Retailer r, JSONObject order) throws Exception {
        if (order == null || !order.getString("customer_id").equals(r.customerId) || !"paid".equals(order.getString("status"))) {
            return false;
        }
        if (!order.getBoolean("credited")) {
            order.put("credited", true);
            backend.recordCredit(r, "Add Money", order.getString("gateway"), order.getString("order_id"), order.getDouble("amount"))
                    .put("kind", order.getString("gateway").toLowerCase()).put("transaction_type", CodeValue.ONLINE_PAYMENT.toString()).put("payer", order.optString("payer"))
                    .put("upi_txn_id", order.optString("upi_txn_id")).put("utr_number", order.optString("utr_number"))
                    .put("remark", "Money added through " + order.getString("gateway") + " (order " + order.getString("order_id") + ")");
        }
        return true;
    }

    /**
     * UPI_FUND_REQUEST and UPI_ADD_MONEY_STATUS: the UPI app's result for the order named in the
     * remark (user id "." order id). Failed ("3") closes the order; success ("1") or submitted
     * ("2") is SUCCESS only when the bank has paid the order (then credited once); an unpaid
     * success is FAILURE and an unpaid submitted one stays pending (SUCCESS).
     */
    String upiResult(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String remark = req.optString("remark");
        JSONObject order = order(remark.substring(remark.indexOf('.') + 1));
        if (order == null || !order.getString("customer_id").equals(r.customerId)) {
            return ResponseCode.FAILURE.toString();
        }
        if (order.getDouble("amount") == 0) {
            order.put("amount", RechargeEndpoints.parse(req.optString("amount")));
        }
        String txnStatus = req.optString("txn_status");
        if ("3".equals(txnStatus)) {
            if ("pending".equals(order.getString("status"))) {
                order.put("status", "failed");
            }
            return ResponseCode.SUCCESS.toString();
        }
        if (settle(r, order) || "2".equals(txnStatus)) {
            return ResponseCode.SUCCESS.toString();
        }
        return ResponseCode.FAILURE.toString();
    }

    /**
     * UPI_PAYMENT_DATA: a pending order for the amount and the upi://pay link that pays it to the
     * company's payee: type 1 a link for a UPI app (ICICI's), type 2 the retailer's QR, which may
     * leave the amount to the payer ("0").
     */
    String upiPaymentData(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject order = newOrder(r, RechargeEndpoints.parse(req.optString("amount")), "2".equals(req.optString("type")) ? "QR" : "ICICI");
        return new JSONObject().put("status", "1").put("upi_url", upiLink(r, order)).toString();
    }

    /** The upi://pay link that pays the order to the company's payee (no amount when the payer chooses it). */
    String upiLink(Backend.Retailer r, JSONObject order) throws Exception {
        JSONObject payee = seed.getJSONObject("payee");
        double amount = order.getDouble("amount");
        return "upi://pay?pa=" + payee.getString("upi_id") + "&pn=" + payee.getString("ac_holder_name").replace(" ", "%20")
                + "&tr=" + order.getString("order_id") + "&tn=" + r.profile.getString("customer_display_id") + (amount > 0 ? "&am=" + Backend.money(amount) : "") + "&cu=INR";
    }

    /** RAZORPAY_QR: status "1" and img_url, where the stand-in serves the QR of a new QR order's link. */
    String razorpayQr(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject order = newOrder(r, 0, "QR");
        com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(upiLink(r, order), com.google.zxing.BarcodeFormat.QR_CODE, 300, 300);
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(300, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", png);
        return new JSONObject().put("status", "1").put("img_url", backend.keepFile("files/" + order.getString("order_id") + ".png", png.toByteArray())).toString();
    }

    /**
     * ADD_MONEY (the UPI gateway): a pending order for the amount and the url of the gateway's
     * page for it, a plain page with the order's upi://pay link.
     */
    String upiGatewayOrder(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        double amount = RechargeEndpoints.parse(req.optString("amount"));
        if (amount < RechargeEndpoints.parse(seed.getString("fund_request_lock"))) {
            return Backend.reply("2", "Minimum amount is " + seed.getString("fund_request_lock"));
        }
        JSONObject order = newOrder(r, amount, "UPI Gateway");
        String page = "<!DOCTYPE html><html><body><p><a href=\"" + upiLink(r, order) + "\">Pay ₹" + Backend.money(amount) + " with a UPI app</a></p></body></html>";
        return new JSONObject().put("status", "1").put("url", backend.keepFile("files/" + order.getString("order_id") + ".html", page.getBytes(StandardCharsets.UTF_8))).toString();
    }

    /** PAYMENT_MODES: the add-money limits of the customer_type sent (all when none is). */
    String paymentModes(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray all = seed.getJSONArray("payment_modes"), reply = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!req.has("customer_type") || all.getJSONObject(i).getString("customer_type").equals(req.getString("customer_type"))) {
                reply.put(all.getJSONObject(i));
            }
        }
        return reply.toString();
    }

    /** UPI_APPS: the company's UPI apps, each logo a full address where the stand-in serves it. */
    String upiApps(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray apps = new JSONArray(seed.getJSONArray("upi_apps").toString());
        for (int i = 0; i < apps.length(); i++) {
            apps.getJSONObject(i).put("app_logo", "http://127.0.0.1:" + backend.port + "/images/upi_apps/" + apps.getJSONObject(i).getString("app_logo"));
        }
        return apps.toString();
    }

    /** CASHFREE_ORDER: a pending order for the amount; status "1" with the data the Cashfree SDK opens. */
    String cashfreeOrder(JSONObject req) throws Exception {
        JSONObject order = gatewayOrder(req, "Cashfree");
        JSONObject data = new JSONObject().put("app_id", "CF_STANDIN").put("orderId", order.getString("order_id"))
                .put("callback", "http://127.0.0.1:" + backend.port + "/api/cashfree_notify").put("token", "cftoken_" + order.getString("order_id")).put("env", "TEST");
        return new JSONObject().put("status", "1").put("data", data).toString();
    }

    /** A gateway's verify (the SDK's result fields): status "1" once the order is paid and credited. */
    String gatewayVerify(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        if (!settle(r, order(req.optString("orderId")))) {
            return Backend.reply("2", "Payment not received");
        }
        return Backend.reply("1", "Amount added to wallet");
    }

    /**
     * FROM_BANKS: the retailer's banks, the seed's and then the accounts saved through AddBank
     * (ServicesEndpoints' CUSTOMER_BANKS, under "A" and the account's id).
     */
    JSONArray fromBanks(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray banks = own(seed.getJSONArray("retailer_banks"), r);
        for (int i = 0; i < banks.length(); i++) {
            banks.put(i, new JSONObject().put("bank_id", banks.getJSONObject(i).getString("bank_id")).put("name", banks.getJSONObject(i).getString("name")));
        }
        JSONArray saved = new JSONArray(backend.handlers.get("customer_banks").handle(req));
        for (int i = 0; i < saved.length(); i++) {
            JSONObject a = saved.getJSONObject(i);
            banks.put(new JSONObject().put("bank_id", "A" + a.getString("id")).put("name", a.getString("name") + " - " + a.getString("ac_holder_name")));
        }
        return banks;
    }

    /** The name of the bank with that id in a list of {key: id, name}, or null. */
    static String bankName(JSONArray banks, String key, String id) throws Exception {
        JSONObject bank = Backend.find(banks, key, id);
        return bank == null ? null : bank.getString("name");
    }

    /** The retailer's fund requests, newest first: the seed's, then those sent since. */
    JSONArray deposits(Backend.Retailer r) throws Exception {
        JSONArray own = own(seed.getJSONArray("deposits"), r);
        JSONArray newest = new JSONArray();
        for (int i = own.length() - 1; i >= 0; i--) {
            newest.put(own.getJSONObject(i));
        }
        return newest;
    }

    /**
     * SEND_REQUEST: a fund request kept processing (status "8") for the company to check, with the
     * names of its banks; the same reference twice is ALREADY_EXISTS; an amount under the minimum
     * or an unknown bank FAILURE.
     */
    String sendRequest(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String utr = req.optString("utr_number");
        JSONArray deposits = seed.getJSONArray("deposits");
        for (int i = 0; i < deposits.length(); i++) {
            if (deposits.getJSONObject(i).getString("utr_number").equalsIgnoreCase(utr)) {
                return ResponseCode.ALREADY_EXISTS.toString();
            }
        }
        double amount = RechargeEndpoints.parse(req.optString("amount"));
        String fromBank = bankName(fromBanks(req), "bank_id", req.optString("from_bank")), toBank = bankName(new JSONArray(backend.handlers.get("bank_details").handle(req)), "id", req.optString("to_bank"));
        if (amount < RechargeEndpoints.parse(seed.getString("fund_request_lock")) || fromBank == null || toBank == null) {
            return ResponseCode.FAILURE.toString();
        }
        deposits.put(new JSONObject().put("customer_id", r.customerId).put("utr_number", utr).put("amount", Backend.money(amount)).put("status", "8")
                .put("request_date", req.optString("payment_date") + " 00:00:00").put("payment_mode", req.optString("payment_mode"))
                .put("from_bank", fromBank).put("to_bank", toBank).put("remark", req.optString("remark")));
        return ResponseCode.SUCCESS.toString();
    }

    /** DEPOSIT_HISTORY: ten of the retailer's fund requests from the offset. */
    String depositHistory(JSONObject req) throws Exception {
        JSONArray all = deposits(backend.authenticate(req));
        int offset = (int) RechargeEndpoints.parse(req.optString("offset"));
        JSONArray page = new JSONArray();
        for (int i = offset; i < all.length() && i < offset + 10; i++) {
            page.put(all.getJSONObject(i));
        }
        return page.toString();
    }

    /** COLLECT_PAY_REQUEST: a pending order collected from the payer's VPA (the bank asks the payer to approve it). */
    String collectPay(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        double amount = RechargeEndpoints.parse(req.optString("amount"));
        if (amount < RechargeEndpoints.parse(seed.getString("fund_request_lock"))) {
            return Backend.reply("2", "Minimum amount is " + seed.getString("fund_request_lock"));
        }
        JSONObject order = newOrder(r, amount, "Collect").put("vpa", req.optString("vpa"));
        return Backend.reply("1", "Payment request sent to " + req.optString("vpa") + " (order " + order.getString("order_id") + ")");
    }

    /**
     * ADD_MONEY_PAYU_PARAMS: a pending order for the amount and the parameters PayU's checkout
     * opens with (the hash is SHA-512 of key|txnid|amount|||salt, as PayU's is).
     */
    String payuParams(JSONObject req) throws Exception {
        JSONObject order = gatewayOrder(req, "PayU");
        JSONObject payu = seed.getJSONObject("payu");
        String hash = Backend.hex(java.security.MessageDigest.getInstance("SHA-512").digest((payu.getString("key") + "|" + order.getString("order_id") + "|"
                + req.optString("amount") + "|||" + payu.getString("salt")).getBytes(StandardCharsets.UTF_8))).toLowerCase();
        return new JSONObject().put("status", "1").put("key", payu.getString("key")).put("is_production", "0")
                .put("surl", "http://127.0.0.1:" + backend.port + "/api/payu_success").put("furl", "http://127.0.0.1:" + backend.port + "/api/payu_failure")
                .put("hash", hash).put("txn_id", order.getString("order_id")).toString();
    }

    /** RAZORPAY_ORDER: a pending order for the amount; status "1" with r_order_id. */
    String razorpayOrder(JSONObject req) throws Exception {
        return new JSONObject().put("status", "1").put("r_order_id", gatewayOrder(req, "Razorpay").getString("order_id")).toString();
    }

    /**
     * RAZORPAY_VERIFY: the signature must be the HMAC-SHA256 of "order id|payment id" under the
     * key secret, and the order paid; then it is credited (once) and the answer is status "1".
     */
    String razorpayVerify(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String orderId = req.optString("razorpay_order_id");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(seed.getJSONObject("razorpay").getString("key_secret").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        String expected = Backend.hex(mac.doFinal((orderId + "|" + req.optString("razorpay_payment_id")).getBytes(StandardCharsets.UTF_8))).toLowerCase();
        if (!expected.equals(req.optString("razorpay_signature"))) {
            return Backend.reply("2", "Payment signature does not match");
        }
        if (!settle(r, order(orderId))) {
            return Backend.reply("2", "Payment not received yet");
        }
        return Backend.reply("1", "Amount added to wallet");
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
                        .put("transaction_type", t.optString("transaction_type", t.getString("service"))).put("number", credit ? JSONObject.NULL : t.getString("number")));
            }
        }
        JSONArray reply = new JSONArray();
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (Backend.between(rows.getJSONObject(i).getString("created_at"), from, to)) {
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
                        .put("status", ReportEndpoints.statusCode(t.getString("status"))).put("recharge_amount", t.getString("amount")).put("recharge_date", t.getString("time"))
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
}
