/*
 * Lets the user pay for a cart by wallet, online checkout through Razorpay or cash on delivery,
 * and then sends the order to the server. onCreate takes the cart, delivery charges, order total
 * and address from the launching Intent, starts a wallet balance request, and wires the order
 * button. Wallet and COD go straight to submitOrder. Online payment first asks the server for a
 * payment order; onPaymentOrderCreated then keeps its paymentId and opens checkout, and
 * onPaymentSuccess calls submitOrder. submitOrder works out per-item discount and tax, and
 * onResult(String, boolean) turns the server's reply into a finish or a message.
 */
package com.fennotro.ecommerce;

import checkout.CheckoutSession;
import app.core.ApiResponseListener;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ResponseHandler;
import app.core.ResultCodes;
import app.qrcode2.PaymentOrderCallback;
import app.qrcode2.PaymentOptionsCallback;
import app.shop.ui.FilterCodes;
import app.shop.ui.OrderCodes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.ecommerce.data.Address;
import com.fennotro.ecommerce.data.Cart;
import com.fennotro.shreerecharge.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.request.WalletBalanceRequest;

/**
 * One instance serves as the listener for every request and checkout it starts, so all their
 * replies come back through the overridden methods of this class.
 */
public class PaymentActivity extends AppCompatActivity
        implements PaymentOrderCallback, PaymentResultWithDataListener,
        MessageListener, ApiResponseListener, PaymentOptionsCallback {

    public RadioButton walletButton, onlineButton, codButton;
    public TextView amountText;
    public RoundRectView orderNowView;

    public ArrayList<Cart> cartList = new ArrayList<>();
    /**
     * Amounts are kept as strings exactly as received and are parsed to BigDecimal only at each
     * use, where any unparsable value counts as zero. walletBalance stays "0" until onMessage sets
     * it. paymentId stays empty unless an online payment order was created, and it is sent as
     * payment_id with every order.
     */
    public String orderTotal = "0", deliveryCharges = "0", walletBalance = "0", paymentId = "";

    /**
     * Set only when all four Intent extras are present; submitOrder reads it for every order, so
     * it must be non-null by then.
     */
    public Address address;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);

        // setup toolbar
        getSupportActionBar().setTitle(R.string.payment);
        // Pressing the home/up arrow is handled in onSupportNavigateUp.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // initialize view objects
        walletButton = findViewById(R.id.rbWallet);
        onlineButton = findViewById(R.id.rbOnline);
        codButton = findViewById(R.id.rbCOD);
        amountText = findViewById(R.id.tvTotalAmount);
        orderNowView = findViewById(R.id.orderNowView);

        Intent i = getIntent();
        // If any of the four extras is missing, the defaults stay in place: an empty cart, totals
        // of "0", a null address, and the layout's own amount text.
        if (i.hasExtra("CartList") && i.hasExtra("DeliveryCharges") && i.hasExtra("OrderTotal")
                && i.hasExtra("Address")) {
            // Unchecked cast; the extra must be a serialized ArrayList of Cart.
            cartList = (ArrayList<Cart>) i.getSerializableExtra("CartList");
            deliveryCharges = i.getStringExtra("DeliveryCharges");
            orderTotal = i.getStringExtra("OrderTotal");
            address = (Address) i.getSerializableExtra("Address");

            amountText.setText(orderTotal);
        }

        // Only the first checked option is acted on, and if no option is checked a click does
        // nothing.
        orderNowView.setOnClickListener(view -> {
            // If wallet payment is selected, first check for wallet's balance
            if (walletButton.isChecked()) {
                // verify wallet balance
                BigDecimal balance, price;
                // A balance that is not numeric, such as one not yet reported, becomes zero, so
                // the check below fails for any positive total.
                try {
                    balance = new BigDecimal(walletBalance);
                } catch (Exception e) {
                    balance = BigDecimal.ZERO;
                }
                try {
                    price = new BigDecimal(orderTotal);
                } catch (Exception e) {
                    price = BigDecimal.ZERO;
                }

                // compareTo ignores scale, so a balance of "500.00" against a total of "500" gives
                // 0 and the order goes ahead; an exactly equal balance is enough.
                if (balance.compareTo(price) >= 0) {
                    // place order via payment through wallet
                    submitOrder(OrderCodes.PREPAID.toString(), FilterCodes.WALLET.toString(), "");
                } else {
                    Integer result = ResultCodes.ERROR;
                    AppUtils.showMessage(PaymentActivity.this, getResources().getString(R.string.your_wallet_balance_is_low));
                }
            } else if (onlineButton.isChecked()) {
                // place order via online payment
                HashMap<String, String> data = new HashMap<>();
                // The total is sent in main units here; the ×100 conversion for checkout happens
                // only in onPaymentOrderCreated.
                data.put("amount", AppUtils.encode(orderTotal));
                // Asks the server to create a payment order; the created order id and payment id
                // come back through onResult(String, String).
                new ResponseHandler(PaymentActivity.this, PaymentActivity.this, ApiUrls.CREATE_PAYMENT_ORDER, data,
                        PaymentActivity.this, Boolean.TRUE, 4).execute();
            } else if (codButton.isChecked()) {
                // place order via cash on delivery
                submitOrder(OrderCodes.COD.toString(), FilterCodes.COD.toString(), "");
            }
        });

        // Get wallet balance
        WalletBalanceRequest walletBalanceRequest = new WalletBalanceRequest(PaymentActivity.this,
                PaymentActivity.this, PaymentActivity.this, Boolean.TRUE, 4);
        // Issued on every onCreate; until the balance arrives in onMessage, wallet payment is
        // refused for any positive total.
        walletBalanceRequest.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        // Runs the back action first and then returns the default up-navigation result.
        return super.onSupportNavigateUp();
    }

    /**
     * The payment order the server created for an online payment: its Razorpay order id and the
     * server's payment id.
     */
    @Override
    public final void onResult(String orderId, String paymentId) {
        // Delegates so the order can also be started directly through onPaymentOrderCreated.
        onPaymentOrderCreated(orderId, paymentId);
    }

    public final void onPaymentOrderCreated(String orderId, String paymentId) {
        // Must be stored before checkout opens, because submitOrder sends it as payment_id after a
        // successful payment.
        this.paymentId = paymentId;

        // Create checkout object and start checkout
        BigDecimal price;

        try {
            price = new BigDecimal(this.orderTotal);
        } catch (Exception e) {
            price = BigDecimal.ZERO;
        }

        // Converts to the smallest currency unit. For "499.50": ×100 gives 49950.00,
        // stripTrailingZeros gives 4995E+1, and toPlainString gives "49950". toPlainString keeps
        // exponent notation out of the amount.
        String orderAmount = price.multiply(new BigDecimal(100)).stripTrailingZeros()
                .toPlainString();
        // Opens checkout for the order the server created, using the converted amount.
        new CheckoutSession(PaymentActivity.this, this,
                orderAmount, orderId, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE, Boolean.TRUE).open();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Error codes not matched below leave only this prefix, with no detail.
        String msg = getResources().getString(R.string.error) + ": ";
        if (i == Checkout.NETWORK_ERROR) {
            msg += getResources().getString(R.string.network_error);
        } else if (i == Checkout.INVALID_OPTIONS) {
            msg += getResources().getString(R.string.invalid_options);
        } else if (i == Checkout.PAYMENT_CANCELED) {
            msg += getResources().getString(R.string.payment_cancelled);
        } else if (i == Checkout.TLS_ERROR) {
            msg += getResources().getString(R.string.tls_error);
        }

        Integer result = ResultCodes.ERROR;
        AppUtils.showMessage(PaymentActivity.this, msg);
    }

    /**
     * The order id, payment id and signature from PaymentData are packed into one JSON string and
     * sent with the order as razorpay_payment_details. The server's PAYMENT_VERIFICATION_FAILED
     * reply is handled in onResult.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId, PaymentData paymentData) {
        // Create object of Razorpay's payment details
        JSONObject razorpayPaymentDetails = new JSONObject();

        try {
            String razorpayOrderId = paymentData.getOrderId();
            String paymentDataId = paymentData.getPaymentId();
            String signature = paymentData.getSignature();
            razorpayPaymentDetails.put("razorpay_order_id", razorpayOrderId);
            razorpayPaymentDetails.put("razorpay_payment_id", paymentDataId);
            razorpayPaymentDetails.put("razorpay_signature", signature);

            // place order via payment through razorpay
            submitOrder(OrderCodes.PREPAID.toString(), FilterCodes.RAZORPAY.toString(), razorpayPaymentDetails.toString());
        } catch (JSONException e) {
            // If the JSON cannot be built, no order is submitted and nothing is shown to the user.
            e.printStackTrace();
        }
    }

    /**
     * Called for wallet, Razorpay and COD orders; only Razorpay passes payment details, and the
     * others pass an empty string. Every field is passed through AppUtils.encode, and the per-item
     * list is added only after the whole cart has been processed.
     */
    public final void submitOrder(String orderType, String paymentType, String razorpayPaymentDetails) {
        HashMap<String, String> orderDetails = new HashMap<>();
        orderDetails.put("order_type", AppUtils.encode(orderType));
        orderDetails.put("payment_type", AppUtils.encode(paymentType));
        orderDetails.put("total_amount", AppUtils.encode(orderTotal));
        orderDetails.put("delivery_charges", AppUtils.encode(deliveryCharges));
        orderDetails.put("razorpay_payment_details", AppUtils.encode(razorpayPaymentDetails));
        orderDetails.put("name", AppUtils.encode(address.getName()));
        orderDetails.put("mobile_number", AppUtils.encode(address.getMobileNumber()));
        orderDetails.put("address", AppUtils.encode(address.getAddress()));
        orderDetails.put("city", AppUtils.encode(address.getCity()));
        orderDetails.put("district", AppUtils.encode(address.getDistrict()));
        orderDetails.put("state", AppUtils.encode(address.getState()));
        orderDetails.put("pincode", AppUtils.encode(address.getPincode()));
        orderDetails.put("payment_id", AppUtils.encode(paymentId));

        BigDecimal totalDiscount = BigDecimal.ZERO;
        // Running sums over all items: the discount given and the amount after discount.
        BigDecimal totalAmount = BigDecimal.ZERO;
        JSONArray product_array = new JSONArray();
        for (int i = 0; i < cartList.size(); i++) {
            try {
                Cart cart = cartList.get(i);
                JSONObject product_object = new JSONObject();
                // Raw cart values are copied unparsed; the parsed values below are used only for
                // the computed fields.
                product_object.put("product_details_id", cart.getProduct_details_id());
                product_object.put("quantity", cart.getQuantity());
                product_object.put("unit_price", cart.getUnit_price());
                product_object.put("discount_rate", cart.getDiscount());

                BigDecimal unitPrice, discountRate, quantity;
                try {
                    unitPrice = new BigDecimal(cart.getUnit_price());
                } catch (Exception e) {
                    unitPrice = BigDecimal.ZERO;
                }

                try {
                    discountRate = new BigDecimal(cart.getDiscount());
                } catch (Exception e) {
                    discountRate = BigDecimal.ZERO;
                }

                try {
                    quantity = new BigDecimal(cart.getQuantity());
                } catch (Exception e) {
                    quantity = BigDecimal.ZERO;
                }

                // Line total before discount.
                BigDecimal totalPrice = unitPrice.multiply(quantity);
                // Only a strictly positive rate changes the price, and the discounted unit price
                // is rounded to a whole unit. Example: unit 199 at 10% gives 199 − 19.9 = 179.1,
                // which rounds to 179. Dividing by 100 always terminates, so divide needs no scale
                // here.
                if (discountRate.compareTo(BigDecimal.ZERO) == 1) {
                    unitPrice = unitPrice.subtract((discountRate.multiply(unitPrice)).divide(new BigDecimal(100))).setScale(0, RoundingMode.HALF_UP);
                }
                BigDecimal discountedPrice = (unitPrice.multiply(quantity));
                // Continuing the example with quantity 2: totalPrice 398 minus discountedPrice 358
                // gives a discount of 40.
                BigDecimal price = totalPrice.subtract(discountedPrice);
                totalDiscount = totalDiscount.add(price);
                totalAmount = totalAmount.add(discountedPrice);
                // Trailing zeros are removed, so an amount of 40.00 is sent as "40".
                product_object.put("discount_amount", price.stripTrailingZeros().toPlainString());

                // Calculate SGST, CGST and IGST
                BigDecimal cgst, sgst, igst;
                // The state name is compared ignoring case. This state gets a CGST and SGST split;
                // every other state gets IGST. A null state throws and falls into the catch below.
                if (address.getState().equalsIgnoreCase("Maharashtra")) {
                    // calculate SGST and CGST tax
                    igst = BigDecimal.ZERO;
                    String cgstRate = cart.getCgst_rate();
                    String sgstRate = cart.getSgst_rate();

                    BigDecimal cgstPercentage;
                    try {
                        cgstPercentage = new BigDecimal(cart.getCgst_rate());
                    } catch (Exception e) {
                        cgstPercentage = BigDecimal.ZERO;
                    }
                    BigDecimal sgstPercentage;
                    try {
                        sgstPercentage = new BigDecimal(cart.getSgst_rate());
                    } catch (Exception e) {
                        sgstPercentage = BigDecimal.ZERO;
                    }

                    // (discounted_price * 100) / (100 + cgst + sgst)
                    BigDecimal officalPrice = (discountedPrice.multiply(new BigDecimal(100)).divide((new BigDecimal(100)).add(cgstPercentage).add(sgstPercentage), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);

                    if (cgstPercentage.compareTo(BigDecimal.ZERO) == 1) {
                        // cgst = (cgst * official_price ) / 100
                        cgst = (cgstPercentage.multiply(officalPrice).divide(new BigDecimal(100))).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        cgst = BigDecimal.ZERO;
                    }

                    if (sgstPercentage.compareTo(BigDecimal.ZERO) == 1) {
                        // sgst = (sgst * official_price ) / 100
                        sgst = (sgstPercentage.multiply(officalPrice).divide(new BigDecimal(100))).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        sgst = BigDecimal.ZERO;
                    }

                    // Put values to product object
                    product_object.put("cgst_rate", cgstRate);
                    product_object.put("sgst_rate", sgstRate);
                    product_object.put("igst_rate", "0");
                    product_object.put("igst_amount", igst.toPlainString());
                    product_object.put("cgst_amount", cgst.toPlainString());
                    product_object.put("sgst_amount", sgst.toPlainString());
                    // The tax-inclusive discounted line total, not the pre-tax price.
                    product_object.put("total_amount", discountedPrice.toPlainString());
                } else {
                    igst = BigDecimal.ZERO;
                    String igstRate = cart.getIgst_rate();

                    BigDecimal igstPercentage;
                    try {
                        igstPercentage = new BigDecimal(cart.getIgst_rate());
                    } catch (Exception e) {
                        igstPercentage = BigDecimal.ZERO;
                    }

                    // (discounted_price * 100) / (100 + igst)
                    BigDecimal officalPrice = (discountedPrice.multiply(new BigDecimal(100)).divide((new BigDecimal(100)).add(igstPercentage), 2, RoundingMode.HALF_UP)).setScale(2, RoundingMode.HALF_UP);

                    if (igstPercentage.compareTo(BigDecimal.ZERO) == 1) {
                        // igst = (igst * official_price ) / 100
                        igst = (igstPercentage.multiply(officalPrice).divide(new BigDecimal(100))).setScale(2, RoundingMode.HALF_UP);
                    } else {
                        igst = BigDecimal.ZERO;
                    }

                    // Put values to product object
                    product_object.put("cgst_rate", "0");
                    product_object.put("sgst_rate", "0");
                    product_object.put("igst_rate", igstRate);
                    product_object.put("igst_amount", igst.toPlainString());
                    product_object.put("cgst_amount", "0");
                    product_object.put("sgst_amount", "0");
                    product_object.put("total_amount", discountedPrice.toPlainString());
                }

                // An item is added only after every field above is set.
                product_array.put(product_object);
            } catch (Exception e) {
                // Any exception for one item ends the loop, and no order is sent.
                e.printStackTrace();
                AppUtils.showMessage(PaymentActivity.this, getResources().getString(R.string.failed_to_place_order));
                // stop processing the remaining cart items
                return;
            }
        }
        // In the example, a single line adds a total_discount of 40 and a total_product_amount of
        // 358.
        orderDetails.put("total_discount", AppUtils.encode(totalDiscount.toPlainString()));
        orderDetails.put("total_product_amount", AppUtils.encode(totalAmount.toPlainString()));
        // The whole item array is sent as one encoded JSON string field.
        orderDetails.put("order_details_list", AppUtils.encode(product_array.toString()));

        // send order request
        new ApiCall(PaymentActivity.this, PaymentActivity.this, ApiUrls.PLACE_ORDER,
                orderDetails, PaymentActivity.this, Boolean.TRUE).send();
    }

    @Override
    public final void onResult(String message, boolean isError) {
        // Order outcome codes are checked only when isError is false. Other messages, and a true
        // isError, are ignored here.
        if (!isError) {
            // Replies are matched against the names of the ResponseCode constants. On
            // ORDER_PLACED, the activity returns RESULT_OK with an Intent that carries no extras
            // and closes.
            if (message.equals(ResponseCode.ORDER_PLACED.toString())) {
                Intent intent = new Intent(PaymentActivity.this, BillingInformation.class);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else if (message.equals(ResponseCode.ORDER_FAILED.toString())) {
                // Failed to place order
                Integer result = ResultCodes.ERROR;
                // Each failure code only shows its message; the activity stays open so the user
                // can retry or pick another option.
                AppUtils.showMessage(PaymentActivity.this, getResources().getString(R.string.failed_to_place_order));
            } else if (message.equals(ResponseCode.INSUFFICIENT_BALANCE.toString())) {
                // Insufficient balance in wallet
                Integer result = ResultCodes.ERROR;
                AppUtils.showMessage(PaymentActivity.this, getResources().getString(R.string.insufficient_balance_in_wallet));
            } else if (message.equals(ResponseCode.RAZORPAY_DETAILS_EMPTY.toString())) {
                // Razorpay API Details Empty
                Integer result = ResultCodes.ERROR;
                AppUtils.showMessage(PaymentActivity.this, getResources().getString(R.string.razorpay_api_details_empty));
            } else if (message.equals(ResponseCode.PAYMENT_VERIFICATION_FAILED.toString())) {
                // Payment verification failed
                Integer result = ResultCodes.ERROR;
                AppUtils.showMessage(PaymentActivity.this, getResources().getString(R.string.payment_verification_failed));
            } else if (message.equals(ResponseCode.PAYMENT_MODE_NOT_FOUND.toString())) {
                // Payment mode ID not found
                Integer result = ResultCodes.ERROR;
                AppUtils.showMessage(PaymentActivity.this, getResources().getString(R.string.payment_mode_not_found));
            }
        }
    }

    @Override
    public final void onMessage(String message) {
        // Put value to wallet balance
        walletBalance = message;
        // The label shows the raw value after the rupee sign.
        walletButton.setText(getResources().getString(R.string.wallet) + " (" + getResources().getString(R.string.rupee) + message + ")");
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg,
                                        Boolean paytm, String paytmMsg) {
        // Only the payment-gateway flag is used here; it shows or hides the online option, and the
        // other flags and messages are ignored.
        if (paymentGateway) {
            onlineButton.setVisibility(View.VISIBLE);
        } else {
            onlineButton.setVisibility(View.GONE);
        }
    }
}
