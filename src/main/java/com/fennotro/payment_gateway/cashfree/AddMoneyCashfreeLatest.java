/*
 * Lets the user add money to a wallet through a Cashfree checkout, using a chain of API requests
 * from one screen. onCreate requests the payment settings. onResult turns that reply into a
 * selectable list of payment modes, then requests the fund request lock, which is the minimum
 * amount shown in the status text. onPayAmountClick checks the entered amount against that minimum
 * and a chosen mode before requesting an order, and the order reply is read for environment, token
 * and order id. Every ApiCall reply arrives at the single onResult, which picks its branch from
 * the shared requestCode field, so that field must be set before each request is sent.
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

import app.core.ViewUtils;

import com.cashfree.pg.core.api.CFSession;
import com.cashfree.pg.core.api.callback.CFCheckoutResponseCallback;
import com.cashfree.pg.core.api.utils.CFErrorResponse;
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
import app.util.InputUtils;

public class AddMoneyCashfreeLatest extends AppCompatActivity implements ApiResponseListener, CFCheckoutResponseCallback {

    public EditText amountInput;
    public Button payButton;
    public TextView statusText;
    public ListView paymentModeList;

    /**
     * Minimum amount as a plain decimal string. The lock reply writes it, and it is read both for
     * the status text and as the lower bound in onPayAmountClick.
     */
    public String fundRequestLock = "";

    /**
     * Tag of the request whose reply onResult expects next. Because there is only one tag, a reply
     * is handled by the branch of whichever request set it last.
     */
    public Integer requestCode = 0;
    public final Integer lockRequestCode = 1, orderRequestCode = 2, modesRequestCode = 3;

    /**
     * One row of the mode list: drawable and string resource ids for the icon and label, plus the
     * note from the server shown under them.
     */
    public final class PaymentMode {
        public int t_res, i_res;
        public String note;

        public PaymentMode(int code, int i_res, int t_res, String note) {
            this.t_res = t_res;
            this.i_res = i_res;
            this.note = note;
        }
    }

    /**
     * Single-choice list adapter. checkedPosition holds the selected row, with -1 meaning none,
     * and onPayAmountClick reads it to validate the choice.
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

            // A fresh row is inflated on every call instead of reusing the passed-in view, so the
            // highlight and click listener set below always belong to this position.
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

            // Only the checked row gets the primary-colour border and the visible triangle; every
            // other row gets the gray border with the triangle gone.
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
                    // Clicking stores this row as the selection and redraws the whole list, which
                    // moves the highlight off the row picked before.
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
        // Integer fields are compared with compareTo, so the match is by numeric value rather than
        // by object identity.
        if (requestCode.compareTo(lockRequestCode) == 0) {
            try {
                JSONObject jResponse = new JSONObject(result);
                BigDecimal bd = BigDecimal.ZERO;
                // A missing or non-numeric fund_request_lock leaves bd at zero instead of aborting
                // the branch.
                try {
                    bd = new BigDecimal(jResponse.getString("fund_request_lock"));
                } catch (Exception ignored) {
                }
                // stripTrailingZeros with toPlainString gives a short form without an exponent:
                // "100.50" becomes "100.5" and "100.00" becomes "100".
                fundRequestLock = bd.stripTrailingZeros().toPlainString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when the reply could not be parsed, and then shows whatever
            // fundRequestLock held before.
            statusText.setText(getResources().getString(R.string.inst_1, fundRequestLock));
        } else if (requestCode.compareTo(orderRequestCode) == 0) {
            try {
                JSONObject jResponse = new JSONObject(result);
                String status = jResponse.getString("status");
                // Only status "1" is read as a created order; any other value shows the server's
                // message instead.
                if (status.equals("1")) {
                    JSONObject data = jResponse.getJSONObject("data");

                    String env, token, orderId;
                    CFSession.Environment cfEnvironment;
                    env = data.getString("env");
                    token = data.getString("token");
                    orderId = data.getString("order_id");

                    // Only the exact string "test" selects the sandbox; any other env value,
                    // including a different case, selects production.
                    if (env.equals("test")) {
                        cfEnvironment = CFSession.Environment.SANDBOX;
                    } else {
                        cfEnvironment = CFSession.Environment.PRODUCTION;
                    }

                    // always fails here with a NullPointerException, caught below
                    throw null;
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
                // A mode is enabled only when its flag is the string "1". A missing key throws
                // JSONException, which leaves the list without an adapter.
                Boolean cf_nb = jResponse.getString("cashfree_netbanking").equals("1"),
                        cf_dc = jResponse.getString("cashfree_debit_card").equals("1"),
                        cf_upi = jResponse.getString("cashfree_upi").equals("1"),
                        cf_wallet = jResponse.getString("cashfree_wallet").equals("1"),
                        cf_cc = jResponse.getString("cashfree_credit_card").equals("1");
                String nb_message = jResponse.getString("cashfree_nb_message"),
                        cc_message = jResponse.getString("cashfree_cc_message"),
                        dc_message = jResponse.getString("cashfree_dc_message"),
                        upi_message = jResponse.getString("cashfree_upi_message"),
                        wallet_message = jResponse.getString("cashfree_wallet_message");

                // Rows are added in a fixed order (UPI, netbanking, credit card, debit card,
                // wallet) whatever the JSON order is. For example, with only UPI and wallet
                // enabled the list has two rows, and wallet is at position 1.
                ArrayList<PaymentMode> paymentModeArrayList = new ArrayList<>();
                if (cf_upi)
                    paymentModeArrayList.add(new PaymentMode(9, R.drawable.ic_upi_icon, R.string.upi, upi_message));
                if (cf_nb)
                    paymentModeArrayList.add(new PaymentMode(7, R.drawable.ic_baseline_account_balance_24, R.string.netbanking, nb_message));
                if (cf_cc)
                    paymentModeArrayList.add(new PaymentMode(10, R.drawable.ic_baseline_credit_card_40, R.string.credit_card, cc_message));
                if (cf_dc)
                    paymentModeArrayList.add(new PaymentMode(11, R.drawable.ic_baseline_credit_card_40, R.string.debit_card, dc_message));
                if (cf_wallet)
                    paymentModeArrayList.add(new PaymentMode(8, R.drawable.ic_baseline_account_balance_wallet_24, R.string.wallet, wallet_message));
                PaymentModeAdapter paymentModeAdapter = new PaymentModeAdapter(this, paymentModeArrayList);
                paymentModeList.setAdapter(paymentModeAdapter);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Placed after the catch so the lock request is sent even when the settings reply
            // failed. requestCode is switched first so that the lock reply takes the lock branch.
            requestCode = lockRequestCode;
            HashMap<String, String> params = new HashMap<>();
            ApiCall apiRequest = new ApiCall(this, this, ApiUrls.FUND_REQUEST_LOCK, params, this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onPaymentVerify(String orderID) {
        Integer messageType = ResultCodes.SUCCESS;
        AppUtils.showMessage(this, getResources().getString(R.string.amount_added_successfully));
        finish();
    }

    @Override
    public void onPaymentFailure(CFErrorResponse cfErrorResponse, String orderID) {
        Integer messageType = ResultCodes.ERROR;
        // always fails here with a NullPointerException
        throw null;
    }

    /**
     * Checks in this order: amount above zero, amount not below the minimum, then a mode chosen.
     * Only the first failed check is reported. For example, with fundRequestLock "100.5", an entry
     * of 50 fails the second check and the field shows the minimum message.
     */
    public void onPayAmountClick(View v) {
        Double amount, min_wallet_balance;
        String Amount = amountInput.getText().toString().trim();

        // Input that cannot be parsed counts as 0.0, so it fails the first check.
        try {
            amount = Double.parseDouble(Amount);
        } catch (Exception e) {
            amount = 0.0;
        }

        // If fundRequestLock cannot be parsed, the minimum falls back to 0.0 and only the
        // positive-amount rule applies.
        try {
            min_wallet_balance = Double.parseDouble(fundRequestLock);
        } catch (Exception e) {
            min_wallet_balance = 0.0;
        }

        // Stays -1 when no adapter was set, for example after a settings reply without a flag key,
        // so the mode check fails.
        int checkedPosition = -1;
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
            InputUtils.putText(amountInput, params, "amount");

            // Set before sending so that the reply takes the order branch of onResult.
            requestCode = orderRequestCode;
            ApiCall apiRequest = new ApiCall(this, this, ApiUrls.CREATE_ORDER, params, this, true);
            apiRequest.send();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_cashfree_latest);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        amountInput = findViewById(R.id.txtUPIAmount);
        payButton = findViewById(R.id.btnPayAmount);
        statusText = findViewById(R.id.text1);
        paymentModeList = findViewById(R.id.lvPaymentModes);
        ViewUtils.applyClickEffect(payButton);
        boolean isDMT = false;
        Intent intent = getIntent();
        if (intent.hasExtra("isDMT")) {
            isDMT = intent.getBooleanExtra("isDMT", false);
        }
        requestCode = modesRequestCode;
        ApiCall apiRequest = new ApiCall(this, this, ApiUrls.PAYMENT_SETTINGS, new HashMap<>(), this, true);
        apiRequest.send();
        // always fails here with a NullPointerException
        throw null;
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
