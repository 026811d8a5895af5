/*
 * Lets the user pick a gift voucher operator, enter a WhatsApp number and an amount, and passes
 * them to GiftVouchersConfirm. onCreate requests the operator list, and its JSON reply lands in
 * onResult. Each parsed Operator is added to the shared operators list, and an OperatorImageLoader
 * later swaps in a copy that carries the downloaded bitmap. The chosen operator comes back through
 * onActivityResult (9876) into operatorIdText and operatorInput. onProceedClick validates the form
 * and starts the confirm screen for result 7001, whose outcome is shown as a dialog or a toast.
 * onResume refreshes the wallet balance text, and the recent recharge rows are drawn by
 * showRecentRecharges.
 */
package com.fennotro.recharge.more_services;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;



import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;

import app.listeners.GiftVouchersDismissListener;
import app.listeners.GiftVouchersHistoryListener;

import app.requests.RecentRechargesRequest;
import app.util.InputUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;

/**
 * Listens for three callbacks: onResult for the operator list, onMessage for the wallet balance
 * text and showRecentRecharges for the history rows.
 */
public class GiftVouchers extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {

    /**
     * Position of the single Operator that each OperatorImageLoader is executed with.
     */
    private static final int DEFAULT_INDEX = 0;
    /**
     * Rebuilt from scratch on every accepted operator reply. Image loaders replace entries by
     * operator ID, and the list is also handed to SelectOperator and searched for the selected
     * operator's image.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    /**
     * operatorIdText holds the selected operator's ID, and an empty or "0" value counts as no
     * selection in onProceedClick. walletBalanceText is bound in onResume, not onCreate.
     */
    public TextView operatorIdText, walletBalanceText;
    public LinearLayout recentRechargeLayout;
    /**
     * onResult only handles a reply while requestState equals idleState. onCreate sets it to
     * idleState just before sending the operator request.
     */
    public Integer requestState = 0, idleState = 1;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the confirm screen started from onProceedClick, where the Response extra holds
        // a ResponseCode name.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // Stays 0 only on the success branch or an unknown code, and both of those return
            // before the toast.
            int message = 0;
            if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                message = R.string.service_not_active;
            } else if (response.equals(ResponseCode.RECHARGE_SUCCESS.toString())) {
                // On success a non-cancelable dialog repeats the operator, number and amount still
                // held in this screen's inputs. The amount is the rupee string, a space and the
                // trimmed input, so " 50 " shows as the rupee string followed by " 50".
                String msg = getResources().getString(R.string.recharge_request_submitted);
                View view = LayoutInflater.from(GiftVouchers.this).inflate(R.layout.dialog_view, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(GiftVouchers.this);
                builder.setCancelable(false);

                TextView title = view.findViewById(R.id.tvTitle);
                ImageView operatorImage = view.findViewById(R.id.ivOperator);
                TextView number = view.findViewById(R.id.tvNumber);
                TextView operatorName = view.findViewById(R.id.tvOperatorCircle);
                TextView amount = view.findViewById(R.id.tvAmount);
                Button ok = view.findViewById(R.id.btnOk);
                title.setText(msg);
                operatorImage.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString()));
                number.setText(numberInput.getText().toString().trim());
                operatorName.setText(operatorInput.getText().toString().trim());
                amount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                builder.setView(view);
                AlertDialog dialog = builder.create();
                // Makes the window background transparent, so only the inflated dialog_view layout
                // is drawn.
                Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                // Dismissal is left to GiftVouchersDismissListener, which receives this activity
                // and the dialog.
                ok.setOnClickListener(new GiftVouchersDismissListener(this, dialog));
                ViewUtils.applyClickEffect(ok);
                return;
            } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                message = R.string.your_balance_is_low;
            } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                message = R.string.please_enter_valid_amount;
            } else if (response.equals(ResponseCode.TRY_LATER.toString())) {
                message = R.string.try_after_sometime;
            } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                message = R.string.circle_not_active;
            } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                message = R.string.operator_not_active;
            } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                message = R.string.system_error_please_contact_admin;
            } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                message = R.string.system_down;
            } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                message = R.string.service_down;
            } else {
                // An unrecognised code returns silently, with no toast.
                return;
            }
            AppUtils.showToast(this, getResources().getString(message));
        }
        else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // Coming back from SelectOperator, the ID fills operatorIdText, which drives
            // validation and image lookup, and the name fills operatorInput.
            String selectedOperatorID = data.getStringExtra("OperatorID");
            String selectedOperatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(selectedOperatorID);
            operatorInput.setText(selectedOperatorName);
        }
        else if (requestCode == 7002) {
            // Only an OK result that carries data reaches AppUtils.handleResponse, and other
            // outcomes are ignored.
            if (resultCode == AppCompatActivity.RESULT_OK && data != null) {
                String message = data.getStringExtra("Response");
                AppUtils.handleResponse(message, this, this);
            }
        }
    }

    public void onProceedClick(View v) {
        // Any amount that fails to parse, including empty text, becomes 0.0 and so fails the
        // positive-amount check below. For example, "" or "12a" gives 0.0, while "12.5" passes.
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Boolean flag = true;
        // The checks run in order and stop at the first failure: operator selected, number
        // present, number exactly 10 characters and a valid mobile, then amount above zero. For
        // example, operator "5", number "98765" and amount "100" fail on the number length, and
        // the amount is never flagged.
        if (!(InputUtils.textEquals(operatorIdText, "") || InputUtils.textEquals(operatorIdText, "0"))) {
            if (InputUtils.textEquals(numberInput, "")) {
                flag = false;
                numberInput.setError(getResources().getString(R.string.please_enter_whatsapp_number));
                numberInput.requestFocus();
            } else if (InputUtils.getTextLength(numberInput) != 10 || !InputUtils.isValidMobile(numberInput)) {
                flag = false;
                numberInput.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
                numberInput.requestFocus();
            } else if (amount.compareTo(0.0) <= 0) {
                flag = false;
                amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
                amountInput.requestFocus();
            }
        } else {
            flag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        }

        // The confirm screen receives the four text values plus the operator's bitmap, looked up
        // by the current ID and encoded with AppUtils.encodeBitmap. Its outcome returns to
        // onActivityResult as 7001.
        if (flag) {
            Intent i = new Intent(GiftVouchers.this, GiftVouchersConfirm.class);
            InputUtils.putTextExtra(operatorInput, i, "Operator");
            InputUtils.putTextExtra(numberInput, i, "Number");
            InputUtils.putTextExtra(amountInput, i, "Amount");
            InputUtils.putTextExtra(operatorIdText, i, "OperatorID");
            i.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString())));
            startActivityForResult(i, 7001);
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError && requestState.compareTo(idleState) == 0) {
            // A reply of "1" shows the package-not-assigned toast. Anything else is parsed as a
            // JSON array of objects with operator_id, operator_name and icon.
            if (result.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A fresh list replaces the old one. Loaders write to whichever list the field
                    // holds when they finish.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); ++i) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String icon = jsonObject.getString("icon");

                        // Each operator starts with a null bitmap, and one OperatorImageLoader per
                        // operator fetches its icon in the background.
                        Operator operator = new Operator(operator_id, operator_name, icon, null);
                        operators.add(operator);
                        new GiftVouchers.OperatorImageLoader().execute(new Operator[]{operator});
                    }

                    // Prefills the form from this activity's launch intent, but only when all four
                    // extras are present.
                    Intent i = getIntent();
                    if (i.hasExtra("Number") && i.hasExtra("Operator") && i.hasExtra("Amount") && i.hasExtra("OperatorID")) {
                        numberInput.setText(i.getStringExtra("Number"));
                        operatorInput.setText(i.getStringExtra("Operator"));
                        amountInput.setText(i.getStringExtra("Amount"));
                        operatorIdText.setText(i.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    // A malformed reply only logs the stack trace. Operators parsed before the
                    // failing entry stay in the list, and their loaders keep running.
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onMessage(String message) {
        // The balance message is shown exactly as received.
        walletBalanceText.setText(message);
    }

    public void onAddMoneyClick(View v) {
        Intent i = new Intent(GiftVouchers.this, AddMoneyOptions.class);
        startActivity(i);
    }

    public void onChangeOperatorClick(View v) {
        openOperatorSelection();
    }

    @Override
    public final void onCreate(Bundle savedInstanceStance) {
        super.onCreate(savedInstanceStance);
        setContentView(R.layout.activity_gift_vouchers);

        getSupportActionBar().setTitle(R.string.gift_vouchers);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        // The operator request is sent with an empty parameter map.
        HashMap<String, String> params = new HashMap<>();
        requestState = idleState;
        ApiCall call = new ApiCall(GiftVouchers.this, this, ApiUrls.GIFT_VOUCHER_OPERATORS_URL, params, this, true);
        call.send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelection();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        loadRecentRecharges();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Bound before the balance request because onMessage writes into this view. The balance is
        // requested again on every resume, for example after returning from AddMoneyOptions.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        WalletBalanceRequest balanceRequest = new WalletBalanceRequest(this, this, this, false, 4);
        balanceRequest.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public final void openOperatorSelection() {
        Intent intent = new Intent(GiftVouchers.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Gift Vouchers");
        // SelectOperator gets the current operators list with whatever bitmaps have loaded so far,
        // and the choice comes back under request 9876.
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    /**
     * Fetches one operator's icon off the main thread, then replaces that operator's entry in
     * operators with a copy that holds the bitmap.
     */
    @SuppressLint("StaticFieldLeak")
    public final class OperatorImageLoader extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Kept in the field so onPostExecute can rebuild the entry.
            operator = ((Operator[]) objects)[DEFAULT_INDEX];
            Bitmap bitmap = null;
            // An empty image name skips the download and yields a null bitmap. A failed download
            // or decode also ends with null after logging.
            if (!operator.getImage_name().equals("")) {
                String urlString = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                // The URL is IMAGE_BASE_URL followed by the image name. The stream opens through
                // FirebasePerfUrlConnection and is closed by try-with-resources.
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(urlString))) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object object) {
            Bitmap bitmap = (Bitmap) object;
            super.onPostExecute(bitmap);

            // The rebuilt Operator keeps the ID, name and image name, adds the bitmap, and is
            // written at the index AppUtils.getOperatorIndex finds for its ID in the current list.
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            operators.set(AppUtils.getOperatorIndex(operators, operator.getOperator_id()), newOperator);

            if (newOperator.getOperator_id().equals(operatorIdText.getText().toString().trim())) {
                // no view to update here
            }
        }
    }

    public final void loadRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        // Asks for the history with service_type set to the encoded string "21".
        params.put("service_type", AppUtils.encode(String.valueOf(21)));

        RecentRechargesRequest request = new RecentRechargesRequest(this, this, this, params, 2);
        request.send();
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> results) {
        // Earlier rows are cleared first so repeated calls don't stack up, and an empty result
        // leaves the layout empty.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < results.size(); i++) {
            // A divider goes before every row except the first, so 3 results add 2 dividers, 5
            // views in all.
            if (i > 0) {
                View view = LayoutInflater.from(GiftVouchers.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }
            View recentView = LayoutInflater.from(GiftVouchers.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = recentView.findViewById(R.id.ivOperator);
            TextView number = recentView.findViewById(R.id.tvNumber);
            TextView amount = recentView.findViewById(R.id.tvRechargeAmount);
            TextView date = recentView.findViewById(R.id.tvRechargeDate);
            TextView status = recentView.findViewById(R.id.tvStatus);
            HashMap<String, String> result = results.get(i);
            final String recharge_id = result.get("recharge_id");
            final String operator_id = result.get("operator_id");
            AppUtils.loadImage(GiftVouchers.this, operatorImage, result.get("operator_image"));
            number.setText(result.get("number"));
            amount.setText(result.get("amount"));
            date.setText(result.get("date"));

            final String txnStatus = result.get("status");
            // Each known TransactionStatus2 name sets a colour and a label. Any other status
            // leaves the status view as the layout defines it.
            if (txnStatus.equals(TransactionStatus2.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (txnStatus.equals(TransactionStatus2.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (txnStatus.equals(TransactionStatus2.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (txnStatus.equals(TransactionStatus2.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (txnStatus.equals(TransactionStatus2.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }
            // Tapping a row hands its status and recharge ID to GiftVouchersHistoryListener.
            recentView.setOnClickListener(new GiftVouchersHistoryListener(GiftVouchers.this, txnStatus, recharge_id));
            ViewUtils.applyClickEffect(recentView);
            recentRechargeLayout.addView(recentView);
        }
    }
}
