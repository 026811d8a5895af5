/*
 * Lets the user pick a utility operator, enter a number and an amount, and pass them on to
 * UtilitiesPaymentsConfirm. onCreate requests the operator list, and onResult parses it into
 * operators and starts one icon download per entry. It also requests recent recharges, which are
 * drawn by showRecentRecharges, and each onResume requests the wallet balance, which arrives in
 * onMessage. An operator picked in SelectOperator comes back as request 9876 and fills
 * operatorIdText, which onProceedClick validates before starting the confirmation screen as
 * request 7001. The operators list is shared by the parser, the icon loaders, the selection screen
 * and the icon lookups.
 */
package com.fennotro.recharge.more_services;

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
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;

import app.listeners.UtilitiesPaymentsExitListener;
import app.listeners.UtilitiesPaymentsHistoryListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;



import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;

public class UtilitiesPayments extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {

    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    /**
     * operatorIdText carries the chosen operator id as text. Validation treats empty or "0" as no
     * selection, and both icon lookups key on its current text.
     */
    public TextView operatorIdText, walletBalanceText;
    /**
     * Replaced wholesale by each successful onResult parse; OperatorIconLoader then swaps single
     * entries for copies that carry a bitmap.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * onResult parses only while loadState equals readyState; onCreate makes them equal just
     * before sending the operator request. compareTo compares the Integer values, not references.
     */
    public Integer loadState = 0, readyState = 1;
    public LinearLayout recentRechargeLayout;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // Only REQUEST_SUBMITTED opens the summary dialog; every other listed code shows a
            // one-line message, and an unlisted code does nothing.
            if (response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(UtilitiesPayments.this);
                builder.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(UtilitiesPayments.this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);
                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);
                tvTitle.setText(message);
                // The dialog reads number, operator and amount back from this screen's inputs,
                // which still hold what was sent to the confirmation screen.
                ivOperator.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString()));
                tvNumber.setText(numberInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());
                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // Clears the dialog window's background so only the inflated layout is drawn.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();
                // The listener is attached after show() and receives the dialog so it can act on
                // it; the dialog itself cannot be cancelled by back or an outside tap.
                btnOk.setOnClickListener(new UtilitiesPaymentsExitListener(this, alertDialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseCode.BALANCE_LOW.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The id goes into operatorIdText, where the proceed validation and icon lookups read
            // it; the name only fills the visible field.
            String operator_id = data.getStringExtra("OperatorID");
            String operator = data.getStringExtra("OperatorName");
            operatorIdText.setText(operator_id);
            operatorInput.setText(operator);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String Status = data.getStringExtra("Response");
            // This activity is passed as both the context and the listener for the status
            // handling.
            AppUtils.handleResponse(Status, this, this);
        }
    }

    public void onProceedClick(View view) {
        // Defaults to 0.0, so empty or unparsable text fails the positive-amount check below; for
        // example "abc" becomes 0.0 and is rejected, while "10.5" passes.
        Double Amount = 0.0;
        try {
            Amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            // the amount stays 0.0 when it cannot be parsed
        }

        Boolean cancel = false;
        View focusView = null;

        // Checks run in order and only the first failure is reported. A missing operator shows a
        // message and sets no focus view, so nothing is focused.
        if (InputUtils.textEquals(operatorIdText, "") || InputUtils.textEquals(operatorIdText, "0")) {
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_operator));
            cancel = true;
        } else if (InputUtils.textEquals(numberInput, "")) {
            numberInput.setError(getResources().getString(R.string.please_enter_number));
            focusView = numberInput;
            cancel = true;
        } else if (Amount.compareTo(0.0) <= 0) {
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            focusView = amountInput;
            cancel = true;
        }

        if (cancel) {
            if (focusView != null) {
                focusView.requestFocus();
            }
        } else {
            // Passes the four field texts plus the operator icon encoded by AppUtils.encodeBitmap.
            // The confirmation screen decodes it, and its answer returns here as request 7001.
            Intent intent = new Intent(UtilitiesPayments.this, UtilitiesPaymentsConfirm.class);
            InputUtils.putTextExtra(operatorInput, intent, "Operator");
            InputUtils.putTextExtra(numberInput, intent, "Number");
            InputUtils.putTextExtra(amountInput, intent, "Amount");
            InputUtils.putTextExtra(operatorIdText, intent, "OperatorID");
            Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdText.getText().toString());
            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(bitmap));
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public final void onResult(String response, boolean isError) {
        String ResponseStatus = response;
        if (!isError && loadState.compareTo(readyState) == 0) {
            if (ResponseStatus.equals("1")) {
                AppUtils.showMessage(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A new list is built, so a failed parse partway leaves only the operators
                    // read before the bad element.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(ResponseStatus);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operator_id = jsonObject.getString("operator_id");
                        String operator_name = jsonObject.getString("operator_name");
                        String image_name = jsonObject.getString("icon");
                        // Each operator starts with no bitmap; its icon is filled in later by its
                        // own loader.
                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);
                        // Starts one background download per operator. Each finishes independently
                        // and replaces only its own entry.
                        new OperatorIconLoader().execute(new Operator[]{operator});
                    }

                    // Prefills the form from the launching intent only after a successful parse,
                    // and only when all four extras are present.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        numberInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdText.setText(intent.getStringExtra("OperatorID"));
                    }
                } catch (JSONException ex) {
                    // On a JSONException the prefill step above is skipped.
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onMessage(String message) {
        walletBalanceText.setText(message);
    }

    public void onAddMoneyClick(View view) {
        Intent addMoneyOptions = new Intent(UtilitiesPayments.this, AddMoneyOptions.class);
        startActivity(addMoneyOptions);
    }

    /**
     * Hands the current operators list to SelectOperator; the picked id and name come back as
     * request 9876.
     */
    public final void openOperatorSelection() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Utilities Payments");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utilities_payments);

        getSupportActionBar().setTitle(R.string.utilities_payments);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        HashMap<String, String> postData = new HashMap<>();
        // Arms onResult to parse the operator response that this call will deliver.
        loadState = readyState;
        // Sends no parameters; this activity is passed as the listener, so the reply lands in
        // onResult.
        new ApiCall(this, this, ApiUrls.UTILITIES_OPERATORS, postData, this, Boolean.TRUE).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelection();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        fetchServiceInfo();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public final void fetchServiceInfo() {
        HashMap<String, String> postData = new HashMap<>();
        // The service type is encoded with AppUtils.encode, like every other posted value.
        postData.put("service_type", AppUtils.encode(String.valueOf(20)));

        // This activity is passed in as the recent-recharges listener, which delivers the rows to
        // showRecentRecharges.
        new RecentRechargesRequest(this, this, UtilitiesPayments.this, postData, 2).send();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so the balance is requested again after returning from another
        // screen such as AddMoneyOptions.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Handles the action bar's up arrow the same way as the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // Clears the previous rows so a repeated call does not duplicate entries.
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < recentRecharges.size(); i++) {
            // A divider goes before every row except the first; for example, 3 rows get 2
            // dividers.
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View divider = inflater.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = recentRecharges.get(i);
            String rechargeId = recharge.get("recharge_id");
            String operatorId = recharge.get("operator_id");
            AppUtils.loadImage(this, ivOperator, recharge.get("operator_image"));
            tvNumber.setText(recharge.get("number"));
            tvRechargeAmount.setText(recharge.get("amount"));
            tvRechargeDate.setText(recharge.get("date"));
            // Status strings are compared with the TransactionStatus2 names; an unmatched status
            // leaves tvStatus with its layout defaults.
            String status = recharge.get("status");
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus2.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus2.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Tapping a row hands its status and recharge id to UtilitiesPaymentsHistoryListener.
            view.setOnClickListener(new UtilitiesPaymentsHistoryListener(this, status, rechargeId));

            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }

    }

    /**
     * Downloads one operator's icon off the main thread and then swaps an updated Operator into
     * operators on the main thread.
     */
    public final class OperatorIconLoader extends AsyncTask {

        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background step has finished.
         */
        public Operator operator;

        @Override
        public final Bitmap doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            operator = ((Operator[]) objects)[0];
            // An empty image name skips the download and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String operatorURL = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL URL = new URL(operatorURL);
                    // The stream is closed automatically. decodeStream returns null for data it
                    // cannot decode, and any exception is printed and also yields null.
                    try (InputStream inputStream = FirebasePerfUrlConnection.openStream(URL)) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                    return bitmap;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // Builds a copy carrying the bitmap and stores it at the index found by operator id,
            // so lookups by id see the icon.
            Operator updatedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            operators.set(AppUtils.getOperatorIndex(operators, operator.getOperator_id()), updatedOperator);
            if (updatedOperator.getOperator_id().equals(operatorIdText.getText().toString().trim())) {

            }
        }
    }
}
