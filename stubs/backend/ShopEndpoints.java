// Part of the backend stand-in (see Backend.java): the shop. The catalogue (sliders, categories,
// sub-categories, brands, products with their variants' prices, discounts, stock, images and
// specifications, reviews), the delivery and cancellation charges and the orders already made come
// from stubs/backend/shop.json. Each retailer has a wishlist, a cart (quantities within stock),
// delivery addresses and orders; an order paid from the wallet is debited through
// Backend.recordTransaction, one paid online is a Razorpay order kept with the wallet's
// (WalletEndpoints), and either lowers the stock; orders are listed, tracked, cancelled (stock and
// a wallet payment given back less the cancellation charge), returned and reviewed after delivery.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.core.ResponseCode;

final class ShopEndpoints {

    /** Search filter and item-count types, as the app sends them (shop.QrCollectionView). */
    static final String CATEGORY = "1", SUBCATEGORY = "2", BRAND = "3", PRODUCT = "4";
    /** Order statuses (shop.OrderStatus); "0" asks for every open order. */
    static final String OPEN = "0", ORDERED = "1", SHIPPED = "3", DELIVERED = "4", CANCELLED = "5";
    /** Payment types of PLACE_ORDER (app.shop.ui.FilterCodes). */
    static final String WALLET = "1", RAZORPAY = "2", COD = "3";
    static final int PAGE = 10;

    final Backend backend;
    final JSONObject seed;
    /** Stock left per variant (product_details_id). */
    final Map<String, Integer> stock = new HashMap<>();
    final Map<String, Set<String>> wishlists = new HashMap<>();
    /** Per retailer: product_details_id -> quantity, in the order added. */
    final Map<String, Map<String, Integer>> carts = new HashMap<>();
    final Map<String, List<JSONObject>> addresses = new HashMap<>();
    final List<JSONObject> orders = new ArrayList<>();
    final List<JSONObject> reviews = new ArrayList<>();
    int nextAddressId = 1, nextOrderId = 5001, nextReviewId = 1;

    private ShopEndpoints(Backend backend) throws Exception {
        this.backend = backend;
        this.seed = Backend.readSeed("stubs/backend/shop.json");
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONArray variants = products.getJSONObject(i).getJSONArray("variants");
            for (int v = 0; v < variants.length(); v++) {
                stock.put(variants.getJSONObject(v).getString("product_details_id"), variants.getJSONObject(v).getInt("stock"));
            }
        }
        for (int i = 0; i < seed.getJSONArray("reviews").length(); i++) {
            JSONObject review = new JSONObject(seed.getJSONArray("reviews").getJSONObject(i).toString());
            review.put("rating_id", String.valueOf(nextReviewId++));
            reviews.add(review);
        }
        for (int i = 0; i < seed.getJSONArray("orders").length(); i++) {
            // A seeded order was placed and delivered the given number of days before the server started.
            JSONObject o = new JSONObject(seed.getJSONArray("orders").getJSONObject(i).toString());
            long day = 24L * 3600 * 1000;
            String placed = stamp(new Date(System.currentTimeMillis() - o.getLong("placed_days_ago") * day));
            String delivered = stamp(new Date(System.currentTimeMillis() - o.getLong("delivered_days_ago") * day));
            o.put("order_date", placed).put("delivered_date", delivered).put("status_history", new JSONArray()
                    .put(new JSONObject().put("order_status", ORDERED).put("status_date", placed))
                    .put(new JSONObject().put("order_status", SHIPPED).put("status_date", placed))
                    .put(new JSONObject().put("order_status", DELIVERED).put("status_date", delivered)));
            orders.add(o);
        }
    }

    static void register(Backend b) throws Exception {
        ShopEndpoints e = new ShopEndpoints(b);
        b.handlers.put("ecommerce_slider", req -> { b.authenticate(req); return e.sliders(); });
        b.handlers.put("ecommerce_categories", req -> { b.authenticate(req); return e.categories(); });
        b.handlers.put("ecommerce_products", e::sectionProducts);
        b.handlers.put("sub_categories", e::subCategories);
        b.handlers.put("sub_category_brands", e::brands);
        b.handlers.put("item_count_url", e::itemCount);
        b.handlers.put("products", e::productPage);
        b.handlers.put("products_by_brand_url", e::productPage);
        b.handlers.put("productlisturl", e::productPage);
        b.handlers.put("search", e::search);
        b.handlers.put("wishlist", e::wishlist);
        b.handlers.put("wishlist_url", e::changeWishlist);
        b.handlers.put("wishlisturl", e::changeWishlist);
        b.handlers.put("cart_url", e::setCartQuantity);
        b.handlers.put("carturl", e::setCartQuantity);
        b.handlers.put("update_cart_url", e::setCartQuantity);
        b.handlers.put("cart_item_url", e::removeCartItem);
        b.handlers.put("cart", e::cart);
        b.handlers.put("cart_count", req -> String.valueOf(e.cartOf(b.authenticate(req)).size()));
        b.handlers.put("addresses", e::addressList);
        b.handlers.put("add_address_url", req -> e.saveAddress(req, false));
        b.handlers.put("update_address_url", req -> e.saveAddress(req, true));
        b.handlers.put("delete_address", e::deleteAddress);
        b.handlers.put("cart_total_url", req -> new JSONObject().put("default_address", e.defaultAddress(b.authenticate(req))).toString());
        b.handlers.put("delivery_charges_url", e::deliveryCharges);
        b.handlers.put("place_order", e::placeOrder);
        b.handlers.put("create_payment_order", e::createPaymentOrder);
        b.handlers.put("orders", e::orderList);
        b.handlers.put("order_count", e::orderCount);
        b.handlers.put("order_details", e::orderDetails);
        b.handlers.put("order_action_url", e::cancelOrder);
        b.handlers.put("order_charges", req -> { b.authenticate(req); return e.seed.getJSONObject("cancel_charges").toString(); });
        b.handlers.put("return_product_url", e::returnProduct);
        b.handlers.put("reviewsurl", e::reviewPage);
        b.handlers.put("producturl", e::ownReview);
        b.handlers.put("product_details_url", e::reviewCount);
        b.handlers.put("product_review_url", e::saveReview);
    }

    // ---- catalogue ----

    String sliders() throws Exception {
        JSONArray out = new JSONArray();
        JSONArray sliders = seed.getJSONArray("sliders");
        for (int i = 0; i < sliders.length(); i++) {
            out.put(new JSONObject().put("slider_image", sliders.getString(i)));
        }
        return out.toString();
    }

    String categories() throws Exception {
        JSONArray out = new JSONArray();
        JSONArray categories = seed.getJSONArray("categories");
        for (int i = 0; i < categories.length(); i++) {
            JSONObject c = categories.getJSONObject(i);
            out.put(new JSONObject().put("category_id", c.getString("id")).put("category_name", c.getString("name")).put("category_image", c.getString("image")));
        }
        return out.toString();
    }

    String subCategories(JSONObject req) throws Exception {
        backend.authenticate(req);
        JSONArray out = new JSONArray();
        JSONArray subs = seed.getJSONArray("sub_categories");
        for (int i = 0; i < subs.length(); i++) {
            JSONObject s = subs.getJSONObject(i);
            if (s.getString("category_id").equals(req.optString("category_id"))) {
                out.put(new JSONObject().put("sub_category_id", s.getString("id")).put("sub_category_name", s.getString("name"))
                        .put("sub_category_img", s.getString("image")).put("category_id", s.getString("category_id"))
                        .put("category_name", find("categories", "id", s.getString("category_id")).getString("name")));
            }
        }
        return out.toString();
    }

    /** The brands that have products in the sub-category. */
    String brands(JSONObject req) throws Exception {
        backend.authenticate(req);
        Set<String> ids = new LinkedHashSet<>();
        for (JSONObject p : matching(SUBCATEGORY, req.optString("sub_category_id"))) {
            ids.add(p.getString("brand_id"));
        }
        JSONArray out = new JSONArray();
        for (String id : ids) {
            JSONObject brand = find("brands", "id", id);
            out.put(new JSONObject().put("brand_id", id).put("brand_name", brand.getString("name")).put("brand_img", brand.getString("image")));
        }
        return out.toString();
    }

    /** The products a filter (type, id) selects. */
    List<JSONObject> matching(String type, String id) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            String key = CATEGORY.equals(type) ? "category_id" : SUBCATEGORY.equals(type) ? "sub_category_id" : BRAND.equals(type) ? "brand_id" : "id";
            if (id.equals(key.equals("category_id") ? find("sub_categories", "id", p.getString("sub_category_id")).getString("category_id") : p.getString(key))) {
                out.add(p);
            }
        }
        return out;
    }

    String itemCount(JSONObject req) throws Exception {
        backend.authenticate(req);
        String type = req.optString("type");
        if (!List.of(CATEGORY, SUBCATEGORY, BRAND, PRODUCT).contains(type)) {
            return "1";
        }
        return new JSONObject().put("count", String.valueOf(matching(type, req.optString("id")).size())).toString();
    }

    /** One page (10 from offset) of the products a filter (type, id) selects. */
    String productPage(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        List<JSONObject> list = matching(req.optString("type"), req.optString("id"));
        int offset = Integer.parseInt(req.optString("offset", "0"));
        JSONArray out = new JSONArray();
        for (int i = offset; i < Math.min(list.size(), offset + PAGE); i++) {
            out.put(product(r, list.get(i)));
        }
        return new JSONObject().put("products", out).toString();
    }

    /** A home-screen section (type: 1 top, 2 featured, 3 best sellers, 4 flash sale). */
    String sectionProducts(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray out = new JSONArray();
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONArray sections = products.getJSONObject(i).getJSONArray("sections");
            for (int s = 0; s < sections.length(); s++) {
                if (sections.getString(s).equals(req.optString("type"))) {
                    out.put(product(r, products.getJSONObject(i)));
                }
            }
        }
        JSONObject reply = new JSONObject().put("status", out.length() > 0 ? "1" : "2").put("products", out);
        if ("4".equals(req.optString("type"))) {
            JSONObject flash = seed.getJSONObject("flash_sale");
            long end = System.currentTimeMillis() + flash.getLong("minutes_left") * 60000L;
            reply.put("flash", new JSONObject().put("time", stamp(new Date())).put("end_time", stamp(new Date(end))).put("status", "1"));
        }
        return reply.toString();
    }

    /** A product as the app's lists read it, with the retailer's wishlist flag and cart quantities. */
    JSONObject product(Backend.Retailer r, JSONObject p) throws Exception {
        StringBuilder description = new StringBuilder(p.getString("description")).append("<ul>");
        JSONObject specs = p.getJSONObject("specifications");
        for (String key : specs.keySet()) {
            description.append("<li>").append(key).append(": ").append(specs.getString(key)).append("</li>");
        }
        description.append("</ul>");
        double total = 0;
        int count = 0;
        for (JSONObject review : reviews) {
            if (review.getString("product_id").equals(p.getString("id"))) {
                total += Double.parseDouble(review.getString("rating"));
                count++;
            }
        }
        JSONArray variants = new JSONArray();
        JSONArray seedVariants = p.getJSONArray("variants");
        for (int v = 0; v < seedVariants.length(); v++) {
            JSONObject sv = seedVariants.getJSONObject(v);
            Integer inCart = cartOf(r).get(sv.getString("product_details_id"));
            variants.put(new JSONObject().put("product_details_id", sv.getString("product_details_id")).put("size", sv.getString("size"))
                    .put("measurement_unit", sv.getString("unit")).put("unit_name", sv.getString("unit")).put("unit_price", sv.getString("price"))
                    .put("discount", sv.getString("discount")).put("cart_quantity", String.valueOf(inCart == null ? 0 : inCart))
                    .put("stock", String.valueOf(stock.get(sv.getString("product_details_id")))));
        }
        JSONObject brand = find("brands", "id", p.getString("brand_id"));
        return new JSONObject().put("product_id", p.getString("id")).put("product_name", p.getString("name")).put("description", description.toString())
                .put("brand_id", p.getString("brand_id")).put("brand_name", brand.getString("name")).put("image", p.getJSONArray("images").getString(0))
                .put("images", p.getJSONArray("images")).put("in_wishlist", wishlistOf(r).contains(p.getString("id")) ? "1" : "0")
                .put("rating", count == 0 ? "0" : String.format(Locale.US, "%.2f", total / count)).put("varients", variants);
    }

    /** Categories, sub-categories, brands and products whose name holds the text (three letters at least). */
    String search(JSONObject req) throws Exception {
        backend.authenticate(req);
        String text = req.optString("string").trim().toLowerCase(Locale.US);
        JSONArray out = new JSONArray();
        if (text.length() < 3) {
            return out.toString();
        }
        String[][] kinds = {{"categories", "CATEGORY"}, {"sub_categories", "SUBCATEGORY"}, {"brands", "BRAND"}, {"products", "PRODUCT"}};
        for (String[] kind : kinds) {
            JSONArray list = seed.getJSONArray(kind[0]);
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                if (o.getString("name").toLowerCase(Locale.US).contains(text)) {
                    out.put(new JSONObject().put("id", o.getString("id")).put("name", o.getString("name")).put("type", kind[1]));
                }
            }
        }
        return out.toString();
    }

    // ---- wishlist and cart ----

    Set<String> wishlistOf(Backend.Retailer r) {
        return wishlists.computeIfAbsent(r.customerId, k -> new LinkedHashSet<>());
    }

    Map<String, Integer> cartOf(Backend.Retailer r) {
        return carts.computeIfAbsent(r.customerId, k -> new LinkedHashMap<>());
    }

    String wishlist(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray out = new JSONArray();
        for (String id : wishlistOf(r)) {
            out.put(product(r, find("products", "id", id)));
        }
        return new JSONObject().put("products", out).toString();
    }

    /** type 1 adds ("3" when already there), 2 removes; another type is "4". */
    String changeWishlist(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String id = req.optString("product_id");
        if (find("products", "id", id) == null) {
            return ResponseCode.FAILURE.toString();
        }
        switch (req.optString("type")) {
            case "1":
                return wishlistOf(r).add(id) ? ResponseCode.SUCCESS.toString() : "3";
            case "2":
                return wishlistOf(r).remove(id) ? ResponseCode.SUCCESS.toString() : ResponseCode.FAILURE.toString();
            default:
                return "4";
        }
    }

    /** Sets a variant's cart quantity (the new total): at least 1 and no more than the stock left. */
    String setCartQuantity(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String id = req.optString("product_details_id");
        int quantity;
        try {
            quantity = Integer.parseInt(req.optString("quantity"));
        } catch (NumberFormatException ex) {
            return ResponseCode.FAILURE.toString();
        }
        if (!stock.containsKey(id) || quantity < 1 || quantity > stock.get(id)) {
            return ResponseCode.FAILURE.toString();
        }
        cartOf(r).put(id, quantity);
        return ResponseCode.SUCCESS.toString();
    }

    String removeCartItem(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        return cartOf(r).remove(req.optString("product_details_id")) != null ? ResponseCode.CART_ITEM_REMOVED.toString() : ResponseCode.CART_ITEM_NOT_REMOVED.toString();
    }

    String cart(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONArray out = new JSONArray();
        for (Map.Entry<String, Integer> line : cartOf(r).entrySet()) {
            JSONObject[] pv = variant(line.getKey());
            out.put(new JSONObject().put("product_id", pv[0].getString("id")).put("product_details_id", line.getKey())
                    .put("product_name", pv[0].getString("name")).put("image", pv[0].getJSONArray("images").getString(0))
                    .put("size", pv[1].getString("size")).put("unit_name", pv[1].getString("unit")).put("unit_price", pv[1].getString("price"))
                    .put("discount", pv[1].getString("discount")).put("quantity", String.valueOf(line.getValue()))
                    .put("cgst_rate", pv[0].getString("cgst_rate")).put("sgst_rate", pv[0].getString("sgst_rate")).put("igst_rate", pv[0].getString("igst_rate")));
        }
        return out.toString();
    }

    // ---- addresses and billing ----

    /** The retailer's own address from the profile. */
    JSONObject defaultAddress(Backend.Retailer r) throws Exception {
        JSONObject out = new JSONObject();
        for (String key : new String[]{"first_name", "last_name", "address", "village", "taluka", "district", "state", "pincode"}) {
            out.put(key, r.profile.getString(key));
        }
        return out.put("mobile", r.mobile);
    }

    String addressList(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        return new JSONObject().put("default_address", defaultAddress(r))
                .put("address", new JSONArray(addresses.computeIfAbsent(r.customerId, k -> new ArrayList<>()))).toString();
    }

    /** Every field is needed; the mobile number has ten digits from 6 and the pincode six. */
    String saveAddress(JSONObject req, boolean update) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject a = new JSONObject();
        for (String key : new String[]{"name", "mobile_number", "address", "city", "district", "state", "pincode"}) {
            if (req.optString(key).trim().isEmpty()) {
                return ResponseCode.FAILURE.toString();
            }
            a.put(key, req.getString(key).trim());
        }
        if (!a.getString("mobile_number").matches("[6-9][0-9]{9}") || !a.getString("pincode").matches("[0-9]{6}")) {
            return ResponseCode.FAILURE.toString();
        }
        List<JSONObject> list = addresses.computeIfAbsent(r.customerId, k -> new ArrayList<>());
        if (update) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getString("address_id").equals(req.optString("address_id"))) {
                    list.set(i, a.put("address_id", req.optString("address_id")));
                    return ResponseCode.SUCCESS.toString();
                }
            }
            return ResponseCode.FAILURE.toString();
        }
        list.add(a.put("address_id", String.valueOf(nextAddressId++)));
        return ResponseCode.SUCCESS.toString();
    }

    String deleteAddress(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        boolean removed = addresses.computeIfAbsent(r.customerId, k -> new ArrayList<>()).removeIf(a -> a.optString("address_id").equals(req.optString("address_id")));
        return removed ? ResponseCode.ADDRESS_DELETED.toString() : ResponseCode.ADDRESS_DELETE_FAILED.toString();
    }

    /** Free from the seed's amount on, else the flat charge; "2" when the amount is not a number. */
    String deliveryCharges(JSONObject req) throws Exception {
        backend.authenticate(req);
        try {
            return Backend.money(delivery(Double.parseDouble(req.optString("amount"))));
        } catch (NumberFormatException ex) {
            return "2";
        }
    }

    double delivery(double amount) throws Exception {
        JSONObject d = seed.getJSONObject("delivery");
        return amount >= d.getDouble("free_from") ? 0 : d.getDouble("charge");
    }

    // ---- orders ----

    /** A variant's selling price: less its discount, rounded to whole rupees as the app does. */
    static double sellingPrice(JSONObject variant) throws Exception {
        double price = Double.parseDouble(variant.getString("price"));
        double discount = Double.parseDouble(variant.getString("discount"));
        return discount > 0 ? Math.round(price - discount * price / 100) : price;
    }

    /**
     * CREATE_PAYMENT_ORDER: a pending Razorpay order for the amount, kept with the wallet's orders
     * (the bank's word, payment_webhook, marks it paid); status "1" with its id as r_order_id and
     * payment_id. It pays a shop order, so nothing of it is credited to the wallet.
     */
    String createPaymentOrder(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        double amount = RechargeEndpoints.parse(req.optString("amount"));
        if (amount <= 0) {
            return Backend.reply("2", "Enter a valid amount");
        }
        // Marked credited from the start: its payment never goes into the wallet.
        String id = backend.wallet.newOrder(r, amount, "Razorpay").put("credited", true).getString("order_id");
        return new JSONObject().put("status", "1").put("r_order_id", id).put("payment_id", id).toString();
    }

    /**
     * Checks the lines against the catalogue and the stock, the total against the prices and the
     * delivery charge, then takes the payment: from the wallet (debited; INSUFFICIENT_BALANCE when
     * short), cash on delivery, or Razorpay (the payment order of this total, signed and paid as
     * the wallet's Razorpay verify checks it, and not used for another order).
     */
    String placeOrder(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String paymentType = req.optString("payment_type");
        if (!WALLET.equals(paymentType) && !COD.equals(paymentType) && !RAZORPAY.equals(paymentType)) {
            return ResponseCode.PAYMENT_MODE_NOT_FOUND.toString();
        }
        JSONArray lines = new JSONArray(req.optString("order_details_list", "[]"));
        JSONArray products = new JSONArray();
        double sum = 0;
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.getJSONObject(i);
            JSONObject[] pv = variant(line.optString("product_details_id"));
            int quantity = Integer.parseInt(line.optString("quantity", "0"));
            if (pv == null || quantity < 1 || quantity > stock.get(line.getString("product_details_id"))) {
                return ResponseCode.ORDER_FAILED.toString();
            }
            double amount = sellingPrice(pv[1]) * quantity;
            sum += amount;
            products.put(new JSONObject().put("product_id", pv[0].getString("id")).put("product_details_id", line.getString("product_details_id"))
                    .put("product_name", pv[0].getString("name")).put("image", pv[0].getJSONArray("images").getString(0))
                    .put("size", pv[1].getString("size")).put("unit_name", pv[1].getString("unit"))
                    .put("quantity", String.valueOf(quantity)).put("amount", Backend.money(amount)));
        }
        double total = sum + delivery(sum);
        if (lines.length() == 0 || Math.abs(total - Double.parseDouble(req.optString("total_amount", "-1"))) > 0.005) {
            return ResponseCode.ORDER_FAILED.toString();
        }
        String number = "ORD" + nextOrderId;
        if (WALLET.equals(paymentType)) {
            if (r.balance < total) {
                return ResponseCode.INSUFFICIENT_BALANCE.toString();
            }
            backend.recordTransaction(r, "Shopping", "Shop", number, total, "Success");
        } else if (RAZORPAY.equals(paymentType)) {
            JSONObject details = new JSONObject(req.optString("razorpay_payment_details", "{}"));
            JSONObject verify = new JSONObject(req.toString());
            for (String key : details.keySet()) {
                verify.put(key, details.get(key));
            }
            JSONObject payment = backend.wallet.order(details.optString("razorpay_order_id"));
            if (!new JSONObject(backend.wallet.razorpayVerify(verify)).getString("status").equals("1")
                    || Math.abs(payment.getDouble("amount") - total) > 0.005 || payment.has("shop_order")) {
                return ResponseCode.PAYMENT_VERIFICATION_FAILED.toString();
            }
            payment.put("shop_order", number);
        }
        for (int i = 0; i < lines.length(); i++) {
            String id = lines.getJSONObject(i).getString("product_details_id");
            stock.put(id, stock.get(id) - Integer.parseInt(lines.getJSONObject(i).getString("quantity")));
            cartOf(r).remove(id);
        }
        String now = stamp(new Date());
        orders.add(new JSONObject().put("order_id", String.valueOf(nextOrderId++)).put("customer_id", r.customerId).put("order_number", number)
                .put("order_date", now).put("order_status", ORDERED).put("total_amount", Backend.money(total)).put("payment_type", paymentType)
                .put("delivered_date", "null").put("products", products)
                .put("status_history", new JSONArray().put(new JSONObject().put("order_status", ORDERED).put("status_date", now)))
                .put("address", new JSONObject().put("name", req.optString("name")).put("mobile_number", req.optString("mobile_number"))
                        .put("address", req.optString("address")).put("city", req.optString("city")).put("district", req.optString("district"))
                        .put("state", req.optString("state")).put("pincode", req.optString("pincode"))));
        return ResponseCode.ORDER_PLACED.toString();
    }

    /** The retailer's orders with that status ("0": every open one), newest first. */
    List<JSONObject> ordersOf(Backend.Retailer r, String status) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : orders) {
            String s = o.getString("order_status");
            boolean open = !s.equals(DELIVERED) && !s.equals(CANCELLED);
            if (o.getString("customer_id").equals(r.customerId) && (OPEN.equals(status) ? open : s.equals(status))) {
                out.add(0, o);
            }
        }
        return out;
    }

    String orderList(JSONObject req) throws Exception {
        List<JSONObject> list = ordersOf(backend.authenticate(req), req.optString("status"));
        int offset = Integer.parseInt(req.optString("offset", "0"));
        JSONArray out = new JSONArray();
        for (int i = offset; i < Math.min(list.size(), offset + PAGE); i++) {
            JSONObject o = list.get(i);
            out.put(new JSONObject().put("order_id", o.getString("order_id")).put("order_number", o.getString("order_number"))
                    .put("order_date", o.getString("order_date")).put("order_status", o.getString("order_status")).put("total_amount", o.getString("total_amount")));
        }
        return out.toString();
    }

    String orderCount(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        return new JSONObject().put("count", String.valueOf(ordersOf(r, req.optString("status")).size())).toString();
    }

    JSONObject orderOf(Backend.Retailer r, String id) throws Exception {
        for (JSONObject o : orders) {
            if (o.getString("order_id").equals(id) && o.getString("customer_id").equals(r.customerId)) {
                return o;
            }
        }
        throw new Backend.Reply(ResponseCode.INVALID_REQUEST);
    }

    String orderDetails(JSONObject req) throws Exception {
        return orderOf(backend.authenticate(req), req.optString("order_id")).toString();
    }

    /**
     * Cancels an order not yet delivered (the app sends its id as product_id): the stock comes back
     * and a wallet payment is refunded less the cancellation charge (order_charges: a percentage
     * of the total when is_flat_percent is "1", else a flat amount). The answer is "1" (nothing
     * further to show).
     */
    String cancelOrder(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject o = orderOf(r, req.optString("product_id"));
        String s = o.getString("order_status");
        if (s.equals(DELIVERED) || s.equals(CANCELLED)) {
            return "1";
        }
        JSONArray products = o.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            String id = products.getJSONObject(i).getString("product_details_id");
            stock.put(id, stock.get(id) + Integer.parseInt(products.getJSONObject(i).getString("quantity")));
        }
        if (WALLET.equals(o.getString("payment_type"))) {
            double total = Double.parseDouble(o.getString("total_amount"));
            JSONObject charges = seed.getJSONObject("cancel_charges");
            double charge = charges.getString("is_flat_percent").equals("1") ? total * charges.getDouble("charges") / 100 : charges.getDouble("charges");
            backend.recordCredit(r, "Shopping refund", "Shop", o.getString("order_number"), total - charge);
        }
        o.put("order_status", CANCELLED);
        o.getJSONArray("status_history").put(new JSONObject().put("order_status", CANCELLED).put("status_date", stamp(new Date())));
        return "1";
    }

    /** "5" not delivered, "4" more than seven days after delivery, "3" already returned. */
    String returnProduct(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject o = orderOf(r, req.optString("order_id"));
        if (!o.getString("order_status").equals(DELIVERED)) {
            return "5";
        }
        Date delivered = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(o.getString("delivered_date"));
        if (System.currentTimeMillis() - delivered.getTime() > 7L * 24 * 3600 * 1000) {
            return "4";
        }
        JSONArray products = o.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (p.getString("product_details_id").equals(req.optString("product_details_id"))) {
                if (p.has("return_reason")) {
                    return "3";
                }
                if (req.optString("reason").trim().isEmpty()) {
                    return ResponseCode.FAILED.toString();
                }
                p.put("return_reason", req.getString("reason").trim()).put("return_status", "requested");
                return ResponseCode.SUCCESS.toString();
            }
        }
        return ResponseCode.FAILED.toString();
    }

    // ---- reviews ----

    String reviewPage(JSONObject req) throws Exception {
        backend.authenticate(req);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject review : reviews) {
            if (review.getString("product_id").equals(req.optString("product_id"))) {
                list.add(0, review);
            }
        }
        int offset = Integer.parseInt(req.optString("offset", "0"));
        if (offset >= list.size()) {
            return "1";
        }
        JSONArray out = new JSONArray();
        for (int i = offset; i < Math.min(list.size(), offset + PAGE); i++) {
            JSONObject review = list.get(i);
            out.put(new JSONObject().put("first_name", review.getString("first_name")).put("last_name", review.getString("last_name"))
                    .put("updated_at", review.getString("updated_at")).put("rating", review.getString("rating")).put("review", review.getString("review")));
        }
        return out.toString();
    }

    /** True when an order delivered to the retailer held the product. */
    boolean delivered(Backend.Retailer r, String productId) throws Exception {
        for (JSONObject o : ordersOf(r, DELIVERED)) {
            JSONArray products = o.getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                if (products.getJSONObject(i).getString("product_id").equals(productId)) {
                    return true;
                }
            }
        }
        return false;
    }

    JSONObject reviewOf(Backend.Retailer r, String productId) throws Exception {
        for (JSONObject review : reviews) {
            if (review.getString("product_id").equals(productId) && r.customerId.equals(review.optString("customer_id"))) {
                return review;
            }
        }
        return null;
    }

    /**
     * The retailer's review of the product; a product delivered to them and not yet reviewed has an
     * empty one (rating_id "0") to fill in; else "1" (none).
     */
    String ownReview(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        JSONObject review = reviewOf(r, req.optString("product_id"));
        if (review == null && delivered(r, req.optString("product_id"))) {
            return new JSONObject().put("rating", "0").put("review", "").put("rating_id", "0").toString();
        }
        return review == null ? "1" : new JSONObject().put("rating", review.getString("rating")).put("review", review.getString("review"))
                .put("rating_id", review.getString("rating_id")).toString();
    }

    String reviewCount(JSONObject req) throws Exception {
        backend.authenticate(req);
        int count = 0;
        for (JSONObject review : reviews) {
            if (review.getString("product_id").equals(req.optString("product_id"))) {
                count++;
            }
        }
        return new JSONObject().put("count", String.valueOf(count)).toString();
    }

    /** A rating of 1 to 5 with a text, only from a retailer who got the product delivered; a second one replaces the first. */
    String saveReview(JSONObject req) throws Exception {
        Backend.Retailer r = backend.authenticate(req);
        String productId = req.optString("product_id");
        double rating = RechargeEndpoints.parse(req.optString("rating"));
        if (!delivered(r, productId) || rating < 1 || rating > 5 || req.optString("review").trim().isEmpty()) {
            return ResponseCode.FAILURE.toString();
        }
        JSONObject review = reviewOf(r, productId);
        if (review == null) {
            review = new JSONObject().put("rating_id", String.valueOf(nextReviewId++)).put("product_id", productId).put("customer_id", r.customerId)
                    .put("first_name", r.profile.getString("first_name")).put("last_name", r.profile.getString("last_name"));
            reviews.add(review);
        }
        review.put("rating", String.valueOf(rating)).put("review", req.getString("review").trim()).put("updated_at", stamp(new Date()));
        return ResponseCode.SUCCESS.toString();
    }

    // ---- helpers ----

    JSONObject find(String list, String key, String value) throws Exception {
        return Backend.find(seed.getJSONArray(list), key, value);
    }

    /** The product and the variant of a product_details_id, or null. */
    JSONObject[] variant(String id) throws Exception {
        JSONArray products = seed.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONArray variants = products.getJSONObject(i).getJSONArray("variants");
            for (int v = 0; v < variants.length(); v++) {
                if (variants.getJSONObject(v).getString("product_details_id").equals(id)) {
                    return new JSONObject[]{products.getJSONObject(i), variants.getJSONObject(v)};
                }
            }
        }
        return null;
    }

    static String stamp(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
