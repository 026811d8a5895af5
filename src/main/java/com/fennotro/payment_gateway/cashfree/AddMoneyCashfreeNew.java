/*
 * Lets the user add money to a wallet: it creates an order on the server, hands that order to the
 * Cashfree payment service, then confirms the outcome with the server. onCreate requests payment
 * settings, and onResult builds the mode list from that reply and then requests the minimum
 * amount. onPayAmountClick validates the input and starts the order through
 * CheckoutResponseHandler. The order details go to the five-argument onResult, which opens the
 * payment with the chosen mode code. onActivityResult receives the payment result and posts its
 * extras for verification. Replies from ApiCall all land in the two-argument onResult, which
 * dispatches on the shared requestCode field.
 */
package com.fennotro.payment_gateway.cashfree;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.CheckoutResponseHandler;
import app.core.ViewUtils;
import app.qrcode.ResultListener;

import com.cashfree.pg.CFPaymentService;
import com.fennotro.shreerecharge.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.ResultCodes;
import app.core.AppUtils;
import java.util.Map;

public class AddMoneyCashfreeNew extends AppCompatActivity implements ApiResponseListener, ResultListener {

    public EditText amountInput;
    public Button payButton;
    public TextView statusText;
    public ListView paymentModeList;

    /**
     * Minimum amount as a plain decimal string. The lock reply writes it, and it is used for the
     * status text and as the lower bound in onPayAmountClick.
     */
    public String fundRequestLock = "";

    /**
     * Tag of the request whose reply the two-argument onResult expects. It is set just before each
     * ApiCall so that the reply takes the matching branch.
     */
    public Integer requestCode = 0;
    /**
     * The values must stay distinct because onResult matches them by value. They are separate from
     * the activity request code checked in onActivityResult.
     */
    public final Integer paymentStatusRequestCode = 2, lockRequestCode = 7, walletAddRequestCode = 1, modesRequestCode = 3;

    /**
     * One row of the mode list. modeCode is the string later sent to the payment service as
     * paymentModes, for example "upi".
     */
    public final class PaymentMode {
        public int t_res, i_res;
        public String note, modeCode;

        public PaymentMode(String code, int i_res, int t_res, String note) {
            this.modeCode = code;
            this.t_res = t_res;
            this.i_res = i_res;
            this.note = note;
        }
    }

    /**
     * Single-choice adapter whose checkedPosition (-1 for none) drives both the row highlight and
     * the mode that is finally sent for payment.
     */
    public final class PaymentModeAdapter extends ArrayAdapter<PaymentMode> {

        public Context context;
        public int resource;
        public ArrayList<PaymentMode> items;
        public int checkedPosition = -1;

        public PaymentModeAdapter(Context mContext, ArrayList<PaymentMode> items) {
            super(mContext, R.layout.payment_mode_view, items);
            context = mContext;
            resource = R.layout.payment_mode_view;
            this.items = items;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Every call inflates a new row and ignores the passed-in view, so listener and
            // highlight are bound to the current position.
            view = LayoutInflater.from(context).inflate(resource, null);

            ImageView ivImage;
            TextView tvPaymentMode, tvMessage;
            RelativeLayout background_layout;
            LinearLayout triangle_layout;
            ivImage = view.findViewById(R.id.ivImage);
            tvPaymentMode = view.findViewById(R.id.tvPaymentMode);
            background_layout = view.findViewById(R.id.background_layout);
            triangle_layout = view.findViewById(R.id.triangle_layout);
            tvMessage = view.findViewById(R.id.tvMessage);

            PaymentMode paymentMode = items.get(position);
            ivImage.setImageResource(paymentMode.i_res);
            tvPaymentMode.setText(paymentMode.t_res);
            tvMessage.setText(paymentMode.note);

            // The selected row gets the primary border and triangle; the others get the gray
            // border without it.
            if (checkedPosition == position) {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_color_primary_border, null));
                triangle_layout.setVisibility(View.VISIBLE);
            } else {
                background_layout.setBackground(context.getResources().getDrawable(R.drawable.background_white_gray_border, null));
                triangle_layout.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Storing the clicked position and redrawing the list keeps exactly one row
                    // highlighted.
                    checkedPosition = position;
                    notifyDataSetChanged();
                }
            });

            ViewUtils.applyClickEffect(view);
            return view;
        }
    }

    @Override
    public void onResult(String result, boolean isError) {
        // compareTo matches the Integer tags by value rather than by reference.
        if (requestCode.compareTo(lockRequestCode) == 0) {
            try {
                JSONObject jResponse = new JSONObject(result);
                BigDecimal bd = BigDecimal.ZERO;
                try {
                    // A missing or malformed lock value leaves bd at zero.
                    bd = new BigDecimal(jResponse.getString("fund_request_lock"));
                } catch (Exception ignored) {
                }
                // Trailing zeros are dropped without scientific notation: "250.00" becomes "250"
                // and "99.90" becomes "99.9".
                fundRequestLock = bd.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Executes even if parsing failed, showing the previous fundRequestLock.
            statusText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
        } else if (requestCode.compareTo(walletAddRequestCode) == 0) {
            try {
                JSONObject jResponse = new JSONObject(result);
                String status = jResponse.getString("status");
                if (status.equals("1")) {
                    Integer messageType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(this, getResources().getString(R.string.amount_added_successfully));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    String msg = jResponse.getString("message");
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode.compareTo(paymentStatusRequestCode) == 0) {
            try {
                JSONObject jResponse = new JSONObject(result);
                String status = jResponse.getString("status");
                if (status.equals("1")) {
                    Integer messageType = ResultCodes.SUCCESS;
                    AppUtils.showMessage(this, getResources().getString(R.string.amount_added_successfully));
                    finish();
                } else {
                    String msg = jResponse.getString("message");
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showMessage(this, msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode.compareTo(modesRequestCode) == 0) {
            try {
                JSONObject jResponse = new JSONObject(result);
                // A mode counts as enabled only if its flag equals "1". A missing key throws
                // JSONException and no adapter is set.
                Boolean nb = jResponse.getString("pgw_netbanking").equals("1"),
                        upi = jResponse.getString("pgw_upi").equals("1"),
                        dc = jResponse.getString("pgw_debit_card").equals("1"),
                        cc = jResponse.getString("pgw_credit_card").equals("1"),
                        wallet = jResponse.getString("pgw_wallet").equals("1");
                String cc_message = jResponse.getString("pg_cc_message"),
                        dc_message = jResponse.getString("pg_dc_message"),
                        nb_message = jResponse.getString("pg_nb_message"),
                        upi_message = jResponse.getString("pg_upi_message"),
                        wallet_message = jResponse.getString("pg_wallet_message");

                // Rows follow a fixed order (UPI, netbanking, credit card, debit card, wallet), so
                // positions depend only on which modes are enabled.
                ArrayList<PaymentMode> paymentModeArrayList = new ArrayList<>();
                if (upi)
                    paymentModeArrayList.add(new PaymentMode("upi", R.drawable.ic_upi_icon, R.string.upi, upi_message));
                if (nb)
                    paymentModeArrayList.add(new PaymentMode("nb", R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nb_message));
                if (cc)
                    paymentModeArrayList.add(new PaymentMode("cc", R.drawable.ic_baseline_credit_card_40, R.string.credit_card, cc_message));
                if (dc)
                    paymentModeArrayList.add(new PaymentMode("dc", R.drawable.ic_baseline_credit_card_40, R.string.debit_card, dc_message));
                if (wallet)
                    paymentModeArrayList.add(new PaymentMode("wallet", R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, wallet_message));

                PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(this, paymentModeArrayList);
                paymentModeList.setAdapter(paymentModeAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Outside the try block, so the minimum amount is requested even if the settings reply
            // could not be read.
            requestCode = lockRequestCode;
            HashMap<String, String> params = new HashMap<>();
            ApiCall apiRequest = new ApiCall(this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true);
            apiRequest.send();
        }
    }

    /**
     * Runs three checks in order (positive amount, not below the minimum, a mode selected) and
     * reports only the first that fails. With a minimum of "250", an entry of "300" passes the
     * amount checks and then needs a selected row.
     */
    public void onPayAmountClick(View v) {
        Double amount, min_wallet_balance;
        String Amount = amountInput.getText().toString().trim();

        try {
            // Non-numeric input becomes 0.0 and is rejected by the first check.
            amount = Double.parseDouble(Amount);
        } catch (Exception e) {
            amount = 0.0;
        }

        try {
            // An unparsable minimum becomes 0.0, leaving only the positive-amount rule.
            min_wallet_balance = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            min_wallet_balance = 0.0;
        }

        int checkedPosition = -1;
        // Without an adapter the position stays -1 and the mode check fails.
        PaymentModeAdapter paymentModeAdapter = (PaymentModeAdapter) paymentModeList.getAdapter();
        if (paymentModeAdapter != null) {
            checkedPosition = paymentModeAdapter.checkedPosition;
        }

        Boolean flag = true;
        if (amount.compareTo(0.0) <= 0) {
            flag = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else if (amount.compareTo(min_wallet_balance) < 0) {
            flag = false;
            amountInput.setError(getResources().getString(R.string.inst_1, fundRequestLock));
            amountInput.requestFocus();
        } else if (checkedPosition < 0) {
            flag = false;
            Integer messageType = ResultCodes.ERROR;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_payment_mode));
        }

        if (flag) {
            HashMap<String, String> params = new HashMap<>();
            // The amount is passed through AppUtils.encode here, while the payment call later
            // sends the same field's trimmed text unencoded.
            params.put("amount", AppUtils.encode(amountInput.getText().toString().trim()));
            // Starts order creation with the activity as context and listener. Its result is not
            // dispatched through requestCode, which this method leaves unchanged.
            CheckoutResponseHandler checkoutResponseHandler = new CheckoutResponseHandler(this, this, ApiUrls.CREATE_ORDER, params, this, true, 5);
            checkoutResponseHandler.execute();
        }
    }

    @Override
    public void onResult(String appId, String orderId, String notifyUrl, String token, String environment) {
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appId);
        params.put("orderId", orderId);
        params.put("orderCurrency", "INR");
        // The amount is read from the input again at this point, so it is whatever the field holds
        // when the order details arrive.
        params.put("orderAmount", amountInput.getText().toString().trim());
        params.put("orderNote", "Add Money to Wallet");
        // Customer details come from AppUtils.currentUser. The name is first name, a space, then last
        // name.
        params.put("customerName", AppUtils.currentUser.getFname() + " " + AppUtils.currentUser.getLname());
        params.put("customerPhone", AppUtils.currentUser.getMobile());
        params.put("customerEmail", AppUtils.currentUser.getEmail());
        params.put("notifyUrl", notifyUrl);

        PaymentModeAdapter paymentModeAdapter = ((PaymentModeAdapter) paymentModeList.getAdapter());
        // checkedPosition is at least 0 here because onPayAmountClick starts no order without a
        // selected row, and a click only ever sets it to a valid position.
        PaymentMode paymentMode = paymentModeAdapter.getItem(paymentModeAdapter.checkedPosition);
        params.put("paymentModes", paymentMode.modeCode);
        // The theme colour string resource and "#FFFFFF" are passed as the two colour arguments of
        // doPayment.
        CFPaymentService.getCFPaymentServiceInstance().doPayment(this, params, token, environment, getResources().getString(R.string.theme_color), "#FFFFFF", true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_new);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        statusText = findViewById(R.id.text1);
        paymentModeList = findViewById(R.id.lvPaymentModes);
        requestCode = modesRequestCode;
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), this, true);
        apiRequest.send();
        ViewUtils.applyClickEffect(payButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the payment screen
        if (requestCode == 9919 && data != null) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                String status = bundle.getString("txStatus");
                // Success is matched case-insensitively, so "success" also counts.
                if (status.equalsIgnoreCase("SUCCESS")) {
                    // Create the request parameters
                    HashMap<String, String> params = new HashMap<>();

                    // Every extra with a non-null string value is passed through AppUtils.encode
                    // and forwarded to the verification request; extras that are not strings read
                    // as null and are skipped.
                    for (String key : bundle.keySet()) {
                        if (bundle.getString(key) != null) {
                            params.put(key, AppUtils.encode(bundle.getString(key)));
                        }
                    }

                    // The method parameter requestCode shadows the field, so the field is set
                    // through AddMoneyCashfreeNew.this, which makes the verification reply take
                    // the payment-status branch.
                    AddMoneyCashfreeNew.this.requestCode = paymentStatusRequestCode;
                    ApiCall apiRequest = new ApiCall(AddMoneyCashfreeNew.this, AddMoneyCashfreeNew.this, ApiUrls.VERIFY_PAYMENT, params, AddMoneyCashfreeNew.this, true);
                    apiRequest.send();

                } else {
                    // Get the Error Message
                    String errorMsg = bundle.getString("txMsg");
                    // A failed payment without a message shows nothing to the user.
                    if (errorMsg != null && !errorMsg.equals("")) {
                        // Error Response
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showMessage(this, errorMsg);
                    }
                }
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
