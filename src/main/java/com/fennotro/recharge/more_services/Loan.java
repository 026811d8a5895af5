/*
 * Collects a loan EMI payment request and hands it to LoanConfirm for confirmation. On creation it
 * asks the server for the loan operators and fills the shared operators list. It starts one
 * background icon download per operator, and each download later replaces its list entry with one
 * that carries the bitmap. The user picks an operator through SelectOperator, and onProceedClick
 * validates the form before starting LoanConfirm, whose response code onActivityResult turns into
 * a summary dialog or a toast. The recent loan payments and the wallet balance load alongside, and
 * the balance is requested again on every resume.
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
import app.listeners.LoanExitListener;
import app.listeners.LoanHistoryListener;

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

/**
 * Acts as the listener for its own API calls: onResult receives the operator list, onMessage the
 * wallet balance text and showRecentRecharges the recent payments.
 */
public class Loan extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {

    /**
     * Operators from the last successful load, in server order. Entries start without a bitmap,
     * and OperatorIconLoader replaces each one by id once its icon arrives. The list is also sent
     * to SelectOperator and used to look up operator images.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public EditText operatorInput, loanNumberInput, amountInput, mobileNumberInput;
    public Button proceedButton;
    /**
     * operatorIdView holds the chosen operator's id as text; onProceedClick treats an empty string
     * or "0" as no selection.
     */
    public TextView operatorIdView, walletBalanceView;
    public LinearLayout recentRechargeLayout;

    public static final int zeroValue = 0;
    /**
     * pendingStage marks which request onResult is answering. onCreate sets it to operatorsStage
     * before asking for operators, and onResult ignores any reply while the two differ.
     */
    public Integer pendingStage = zeroValue, operatorsStage = 1;

    /**
     * Starts SelectOperator with the current operator list under request code 9876; the chosen id
     * and name come back through onActivityResult.
     */
    public void openOperatorSelection() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Loan Emi");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 7001 is the LoanConfirm screen. Its "Response" extra is compared with
        // ResponseCode names, and a code that matches none of the branches shows nothing.
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String Response = data.getStringExtra("Response");
            if (Response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (Response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {

                // The submitted-request dialog is built from the values still in this screen's
                // fields, not from values returned by LoanConfirm.
                String title = getResources().getString(R.string.payment_request_submitted);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(title);
                // The image comes from the operators list, so it has a bitmap only if that
                // operator's icon download has already finished.
                ivOperator.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));
                tvNumber.setText(loanNumberInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                alert.setView(dialogView);
                AlertDialog dialog = alert.create();
                // A transparent window background means only the inflated dialog layout is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnOk.setOnClickListener(new LoanExitListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);

            } else if (Response.equals(ResponseCode.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (Response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (Response.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (Response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (Response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (Response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (Response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (Response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operator_id = data.getStringExtra("OperatorID");
            String operator_name = data.getStringExtra("OperatorName");

            operatorIdView.setText(operator_id);
            operatorInput.setText(operator_name);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String MName = data.getStringExtra("Response");
            AppUtils.handleResponse(MName, this, this);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);

        getSupportActionBar().setTitle(R.string.loan_emi);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        loanNumberInput = findViewById(R.id.txtLoanNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        mobileNumberInput = findViewById(R.id.txtCustomerMobileNumber);

        // Only the initial true value of this one-element array is passed to ApiCall.
        final Boolean[] cancel = {true};

        // Load the loan operators; the answer arrives in onResult
        pendingStage = operatorsStage;
        HashMap<String, String> getOperatorHashMap = new HashMap<>();
        // The views are bound above, before this call, because onResult handles the reply and
        // writes the prefilled values into them.
        new ApiCall(this, this, ApiUrls.LOAN_OPERATORS, getOperatorHashMap, this, cancel[0]).send();


        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelection();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        // Recent payments load in parallel with the operator list, and their reply arrives in
        // showRecentRecharges.
        loadRecentRecharges();

        operatorIdView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {


            }
        });
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    /**
     * Checks the fields in order and stops at the first failure: operator, loan number, mobile
     * present, then mobile exactly 10 characters and accepted by InputUtils.isValidMobile, so
     * "98765" fails on length. The amount is checked by LoanConfirm, which requires a value above
     * zero.
     */
    public void onProceedClick(View view) {
        Boolean valid = true;
        Double amount = null;

        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception ignored) {
        }

        if (InputUtils.textEquals(operatorIdView,"") || InputUtils.textEquals(operatorIdView,"0")) {
            valid = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (InputUtils.textEquals(loanNumberInput, "")) {
            valid = false;
            loanNumberInput.setError(getResources().getString(R.string.please_enter_loan_number));
            loanNumberInput.requestFocus();
        } else if (InputUtils.textEquals(mobileNumberInput, "")) {
            valid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileNumberInput.requestFocus();
        } else if (InputUtils.getTextLength(mobileNumberInput) != 10 || !InputUtils.isValidMobile(mobileNumberInput)) {
            valid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileNumberInput.requestFocus();
        }
        if (valid) {
            Intent intent = new Intent(this, LoanConfirm.class);
            InputUtils.putTextExtra(operatorInput, intent, "Operator");
            InputUtils.putTextExtra(loanNumberInput, intent, "LoanNumber");
            InputUtils.putTextExtra(amountInput, intent, "Amount");
            InputUtils.putTextExtra(mobileNumberInput, intent, "CustomerMobileNumber");
            InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
            // The operator bitmap is encoded to bytes for the intent; LoanConfirm reads it back
            // with getByteArrayExtra and AppUtils.decodeBitmap.
            Bitmap imageBitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(imageBitmap));
            // Request code 7001 routes LoanConfirm's result to the response-code branch of
            // onActivityResult.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public void onResult(String result, boolean cancelled) {
        if (!cancelled) {
            if (pendingStage.compareTo(operatorsStage) == 0) {
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // The list is replaced, not appended to, so a repeated load does not
                        // duplicate operators. On a JSON error the list keeps the operators parsed
                        // before the failing entry.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            // Entries start with no bitmap, and OperatorIconLoader fills it in
                            // later.
                            Bitmap image = null;

                            Operator operator = new Operator(operator_id, operator_name, image_name, image);
                            operators.add(operator);

                            new OperatorIconLoader().execute(new Operator[]{operator});
                        }

                        // Prefill from the launching intent happens only after the operators have
                        // loaded, and only when all four extras are present; a partial set
                        // prefills nothing.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            loanNumberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
                    }
                }
            }
        }
    }

    // Downloads an operator's icon and puts it into the operator list
    public final class OperatorIconLoader extends AsyncTask {

        /**
         * Set from the task argument in doInBackground and read again in onPostExecute to rebuild
         * the list entry.
         */
        public Operator operator;

        @Override
        protected Object doInBackground(Object[] objects) {
            // Only the first element of the argument array is read; onResult passes exactly one
            // operator per task.
            operator = ((Operator[]) objects)[0];
            String imageName = operator.getImage_name();
            // An empty icon name skips the download and yields a null bitmap, as does any
            // exception while opening or decoding the stream.
            if (!imageName.equals("")) {
                String fullPath = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try {
                    // try-with-resources closes the stream whether decoding succeeds or throws.
                    try (InputStream inputStream = new URL(fullPath).openStream()) {
                        Bitmap image = BitmapFactory.decodeStream(inputStream);
                        return image;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object object) {
            Bitmap image = (Bitmap) object;
            super.onPostExecute(image);

            Operator loadedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            operators.set(AppUtils.getOperatorIndex(operators, operator.getOperator_id()), loadedOperator);

            if (loadedOperator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
            }
        }
    }

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(Loan.this, AddMoneyOptions.class);
        startActivity(intent);
    }

    /**
     * Receives the wallet balance text from WalletBalanceRequest and shows it unchanged.
     */
    @Override
    public void onMessage(String message) {
        walletBalanceView.setText(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The balance view is bound here rather than in onCreate, and the balance is requested on
        // every resume, so it refreshes after returning from screens such as AddMoneyOptions.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }

    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> list) {
        recentRechargeLayout.removeAllViews();

        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View recentRechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = recentRechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = recentRechargeView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = list.get(i);

            String rechargeID = hashMap.get("recharge_id");
            String operator_id = hashMap.get("operator_id");
            String operator_image = hashMap.get("operator_image");

            AppUtils.loadImage(this, ivOperator, operator_image);
            tvNumber.setText(hashMap.get("number"));
            tvRechargeAmount.setText(hashMap.get("amount"));
            tvRechargeDate.setText(hashMap.get("date"));

            // The status string selects a colour and label by comparison with TransactionStatus2
            // names; an unrecognised status leaves the status view as the layout defines it.
            String status = hashMap.get("status");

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

            // Tapping an entry hands its status and recharge id to LoanHistoryListener.
            recentRechargeView.setOnClickListener(new LoanHistoryListener(this, status, rechargeID));

            ViewUtils.applyClickEffect(recentRechargeView);

            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    public void loadRecentRecharges() {
        HashMap<String, String> map = new HashMap<>();
        // Service type 12 is sent through AppUtils.encode, like the request parameters elsewhere
        // in these screens.
        map.put("service_type", AppUtils.encode(String.valueOf(12)));
        new RecentRechargesRequest(this, this, this, map, 2).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Goes back through onBackPressed before returning the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
