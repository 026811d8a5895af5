/*
 * An Android screen that collects an insurance payment (operator, policy ID, birth date, optional
 * mobile and email) and hands it to InsuranceConfirm. On creation it requests the operator list
 * and the recent payments, and each resume refreshes the wallet balance. The shared requestMode
 * field tells onResult which of its two ApiCall requests a response answers: modeFetch parses the
 * operator list, and modeSubmit forwards the form to the confirm screen. Parsing the list starts
 * one OperatorImageTask per operator, and each task later swaps its list entry for a copy carrying
 * the downloaded bitmap. Results from the confirm screen, the operator picker and request code
 * 8002 come back through onActivityResult, keyed by request code.
 */
package com.fennotro.recharge;


import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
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
import app.core.TransactionStatus;
import app.core.ViewUtils;

import app.recharge.listeners.DismissFinishClickListener;
import app.recharge.listeners.InsuranceDateSetListener;
import app.recharge.listeners.InsuranceReportClickListener;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;

import app.requests.RecentRechargesRequest;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;
import app.util.InputUtils;
import app.core.ResultCodes;

/**
 * Acts as the listener for its own API, recent-payment and message callbacks, so responses arrive
 * back on this activity's methods.
 */
public class Insurance extends AppCompatActivity implements ApiResponseListener, RecentRechargesListener, MessageListener {

    // tells which request the next API response belongs to
    public Integer requestMode = 0;
    /**
     * onResult compares requestMode against these two values with compareTo, so they must stay
     * distinct, or a submit response would be parsed as an operator list.
     */
    public Integer modeFetch = 1;
    public Integer modeSubmit = 2;

    /**
     * operatorIdView holds the chosen operator's ID as plain text; validateInputs reads an empty
     * value or "0" as no operator chosen.
     */
    public EditText operatorInput, policyIdInput, amountInput, mobileInput, birthDateInput, emailInput;
    public Button proceedButton;
    public TextView operatorIdView, walletBalanceView;
    public LinearLayout rechargeLayout;

    /**
     * Filled by onResult. OperatorImageTask replaces entries in place as bitmaps arrive. The list
     * is passed to SelectOperator and searched by ID when an operator image is needed.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        getSupportActionBar().setTitle(R.string.insurance);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        policyIdInput = findViewById(R.id.txtPolicyID);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        mobileInput = findViewById(R.id.txtMobileNumber);
        operatorIdView = findViewById(R.id.txtOperatorID);
        rechargeLayout = findViewById(R.id.recent_recharge_layout);
        birthDateInput = findViewById(R.id.txtBirthDate);
        emailInput = findViewById(R.id.txtEmail);

        // The mode must be set before send, because onResult reads it to route the response to the
        // operator-list parser.
        requestMode = modeFetch;
        HashMap<String, String> params = new HashMap<>();
        new ApiCall(this, this, ApiUrls.OPERATOR_LIST, params, this, true).send();

        // Tapping the operator field does the same as onChangeOperatorClick.
        operatorInput.setOnClickListener(view -> openOperatorSelector());

        // The recent payments for this service arrive later through showRecentRecharges.
        fetchServiceDetails();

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

        // The picker starts on today's date, or on the date already in the field, parsed as
        // dd/MM/yyyy. For example, "05/03/1990" gives year 1990, month index 2 and day 5. If
        // parsing fails, the date comes from InputUtils.handleParseError. InsuranceDateSetListener
        // receives the chosen date.
        birthDateInput.setOnClickListener(view -> {
            final Calendar calendar = Calendar.getInstance();
            if (!InputUtils.textEquals(birthDateInput, "")) {
                Date date;
                try {
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                } catch (ParseException e) {
                    date = InputUtils.handleParseError(e);
                }
                calendar.setTime(date);
            }
            int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, which matches what DatePickerDialog expects.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new InsuranceDateSetListener(this), year, month, day);
            InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
        });

        ViewUtils.applyClickEffect(proceedButton, birthDateInput);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Looked up here rather than in onCreate, and onMessage writes the balance into this view.
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        // Runs on every resume, so the balance is reloaded whenever the user comes back to this
        // screen, for example from AddMoneyOptions.
        WalletBalanceRequest walletBalanceRequest = new WalletBalanceRequest(this, this, this, false, 4);
        walletBalanceRequest.send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow in the action bar behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Handles only the two ApiCall requests. Which branch runs depends solely on requestMode as it
     * was last set, not on the content of the result.
     */
    @Override
    public void onResult(String result, boolean isError) {
        // Responses with isError set are ignored here.
        if (!isError) {
            if (requestMode.compareTo(modeFetch) == 0) {
                // The literal "1" is the only non-JSON reply handled. It shows a toast and leaves
                // the current operators list unchanged.
                if (result.equals("1")) {
                    Integer messageType = ResultCodes.ERROR;
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list is made so a repeated fetch does not append duplicates to
                        // the previous entries.
                        operators = new ArrayList<>();
                        JSONArray array = new JSONArray(result);

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            final String operatorID = object.getString("operator_id");
                            String operatorName = object.getString("operator_name");
                            String imageName = object.getString("icon");

                            Operator operator = new Operator(operatorID, operatorName, imageName, null);
                            operators.add(operator);

                            // Each operator gets its own background download. Until its task
                            // finishes, the entry carries a null bitmap.
                            OperatorImageTask operatorImageTask = new OperatorImageTask();
                            operatorImageTask.execute(new Operator[]{operator});
                        }

                        // The form is prefilled only when all four extras are present. The values
                        // are copied verbatim, with no check against the parsed operators.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            policyIdInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(modeSubmit) == 0) {
                // The body of a successful info lookup is not read. The current form values are
                // forwarded with the same extras as onProceedClick, so the keys in both places
                // must stay in step.
                Intent intent = new Intent(this, InsuranceConfirm.class);
                InputUtils.putTextExtra(operatorInput, intent, "Operator");
                InputUtils.putTextExtra(policyIdInput, intent, "PolicyID");
                InputUtils.putTextExtra(mobileInput, intent, "MobileNumber");
                InputUtils.putTextExtra(amountInput, intent, "Amount");
                InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
                InputUtils.putTextExtra(birthDateInput, intent, "BirthDate");
                // The image is found by the selected operator ID, then encoded so it can travel as
                // an intent extra.
                Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                intent.putExtra("OperatorImage", AppUtils.encodeBitmap(bitmap));

                // Request code 8001 routes the confirm screen's reply to the first branch of
                // onActivityResult.
                startActivityForResult(intent, 8001);
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which gets an error or toast and
     * focus. The result is true only if all checks pass. Mobile and email are optional and are
     * validated only when non-empty, and the amount is not checked here. Example: operator chosen,
     * policy "ABC", birth date set, mobile empty and email "x@" fails at the email check.
     */
    public final Boolean validateInputs() {
        Boolean flag = false;

        // Both an empty ID and "0" count as no operator chosen.
        if (InputUtils.textEquals(operatorIdView, "") || InputUtils.textEquals(operatorIdView, "0")) {
            Integer messageType = ResultCodes.WARNING;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else {
            View view;
            if (InputUtils.textEquals(policyIdInput, "")) {
                policyIdInput.setError(getResources().getString(R.string.please_enter_policy_id));
                view = policyIdInput;
                view.requestFocus();
            } else if (InputUtils.textEquals(birthDateInput, "")) {
                Integer messageType = ResultCodes.WARNING;
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_birth_date));
                view = birthDateInput;
                view.requestFocus();
            } else if (InputUtils.getTextLength(mobileInput) > 0 && !InputUtils.isValidMobile(mobileInput)) {
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                view = mobileInput;
                view.requestFocus();
            } else if (!InputUtils.textEquals(emailInput, "") && !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString().trim()).matches()) {
                emailInput.setError(getResources().getString(R.string.please_enter_valid_email_id));
                view = emailInput;
                view.requestFocus();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 8001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The response is matched against ResponseCode names using their toString
                    // form. A code not listed here produces no message at all.
                    final String response = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");
                    if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(ResponseCode.SUCCESS.toString())) {
                        // On success a dialog that cannot be cancelled shows the policy ID and
                        // operator from this form, and the amount returned by the confirm screen
                        // rather than the one typed here.
                        String message = getResources().getString(R.string.payment_request_submitted);

                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        View alertLayout = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                        TextView tvTitle = alertLayout.findViewById(R.id.tvTitle);
                        ImageView ivOperator = alertLayout.findViewById(R.id.ivOperator);
                        TextView tvNumber = alertLayout.findViewById(R.id.tvNumber);
                        TextView tvOperator = alertLayout.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = alertLayout.findViewById(R.id.tvAmount);
                        Button btnOk = alertLayout.findViewById(R.id.btnOk);

                        tvTitle.setText(message);

                        // The bitmap is null if the operator's image task has not finished or
                        // found no image.
                        Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                        ivOperator.setImageBitmap(bitmap);

                        tvNumber.setText(policyIdInput.getText().toString().trim());
                        tvOperator.setText(operatorInput.getText().toString().trim());
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                        builder.setView(alertLayout);
                        AlertDialog alertDialog = builder.create();
                        // A transparent window background lets the inflated layout's own
                        // background and shape show.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        alertDialog.show();

                        // The OK button's listener is built with this activity and the dialog it
                        // belongs to.
                        btnOk.setOnClickListener(new DismissFinishClickListener(this, alertDialog));

                        ViewUtils.applyClickEffect(btnOk);
                    } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
                    } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (response.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
                    } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
                    } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
                    } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.system_down));
                    } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                        Integer messageType = ResultCodes.ERROR;
                        AppUtils.showToast(this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operatorID = data.getStringExtra("OperatorID");
                    String operatorName = data.getStringExtra("OperatorName");

                    operatorIdView.setText(operatorID);
                    operatorInput.setText(operatorName);
                }
            }
        } else if (requestCode == 8002){
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    // The response for request code 8002 is passed whole to
                    // AppUtils.handleResponse, with this activity as context and listener.
                    AppUtils.handleResponse(response, this, this);
                }
            }
        }
    }

    /**
     * Goes straight to the confirm screen with no server lookup, using the same extras as the
     * modeSubmit branch of onResult.
     */
    public void onProceedClick(View v) {
        if (validateInputs()) {
            Intent intent = new Intent(this, InsuranceConfirm.class);
            InputUtils.putTextExtra(operatorInput, intent, "Operator");
            InputUtils.putTextExtra(policyIdInput, intent, "PolicyID");
            InputUtils.putTextExtra(mobileInput, intent, "MobileNumber");
            InputUtils.putTextExtra(amountInput, intent, "Amount");
            InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
            InputUtils.putTextExtra(birthDateInput, intent, "BirthDate");
            Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(bitmap));

            startActivityForResult(intent, 8001);
        }
    }

    /**
     * Runs the same validation, then asks the server for policy information. A successful reply
     * reaches onResult in modeSubmit, which opens the confirm screen.
     */
    public void onViewInfoClick(View v) {
        if (validateInputs()) {
            HashMap<String, String> params = new HashMap<>();

            InputUtils.putText(operatorIdView, params,"operator_id");
            InputUtils.putText(policyIdInput, params, "number");
            params.put("mobile_number", AppUtils.encode(mobileInput.getText().toString().trim()));

            // The birth date is reformatted from dd/MM/yyyy to yyyy-MM-dd, so "05/03/1990" becomes
            // "1990-03-05". If parsing fails, an empty string is sent.
            String date = "";
            try {
                Date birthDate = new SimpleDateFormat("dd/MM/yyyy").parse(birthDateInput.getText().toString().trim());
                date = new SimpleDateFormat("yyyy-MM-dd").format(birthDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Unlike the other parameters, the key is also passed through AppUtils.encode.
            params.put(AppUtils.encode("birth_date"), AppUtils.encode(date));

            // Set before send so the reply is not taken for an operator list.
            requestMode = modeSubmit;
            new ApiCall(this, this, ApiUrls.INSURANCE_INFO, params, this, true).send();
        }
    }

    /**
     * Requests the recent payments for this service. Results come back through showRecentRecharges
     * on this activity.
     */
    public final void fetchServiceDetails() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encode(String.valueOf(8)));

        RecentRechargesRequest operatorListRequest = new RecentRechargesRequest(this, this, this, params, 2);
        operatorListRequest.send();
    }

    public void onChangeOperatorClick(View v) {
        openOperatorSelector();
    }

    /**
     * Sends the current operators list, including whatever bitmaps have loaded so far. The choice
     * returns under request code 9876.
     */
    public final void openOperatorSelector() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Insurance");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public void onMessage(String message) {
        // Writes any incoming message into the wallet balance view, which onResume must have
        // looked up first.
        walletBalanceView.setText(message);
    }

    public void onAddMoneyClick(View v) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    /**
     * Rebuilds the list from scratch each time, putting a divider before every entry except the
     * first. For example, 3 entries add 5 views.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> arrayList) {
        rechargeLayout.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                rechargeLayout.addView(divider);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> map = arrayList.get(i);
            final String rechargeID = map.get("recharge_id");
            final String operatorID = map.get("operator_id");
            String image = map.get("operator_image");
            String number = map.get("number");
            String amount = map.get("amount");
            String date = map.get("date");
            String status = map.get("status");

            AppUtils.loadImage(this, ivOperator, image);
            tvNumber.setText(number);
            tvAmount.setText(amount);
            tvDate.setText(date);

            // Each known status gets its own colour and label. An unrecognised status keeps the
            // layout's default text and colour.
            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Tapping an entry goes to a listener given that entry's status and recharge ID.
            view.setOnClickListener(new InsuranceReportClickListener(this, status, rechargeID));

            ViewUtils.applyClickEffect(view);

            rechargeLayout.addView(view);
        }
    }

    /**
     * Downloads one operator's icon off the main thread. On completion it replaces that operator's
     * list entry with a copy holding the bitmap.
     */
    public final class OperatorImageTask extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            Bitmap bitmap = null;
            operator = (Operator) objects[0];
            String imagePath = operator.getImage_name();
            // An empty image name skips the download and yields a null bitmap.
            if (!imagePath.equals("")) {
                try {
                    URL url = new URL(ApiUrls.BASE_URL + imagePath);
                    // The stream is closed by try-with-resources. Any failure in building the URL,
                    // connecting or decoding is printed, and the bitmap stays null.
                    try (InputStream inputStream = FirebasePerfUrlConnection.openStream(url)) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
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
            // A new Operator is built with the same fields plus the bitmap. It is placed at the
            // index found by operator ID rather than by position, so a list rebuilt by a later
            // fetch still gets the right slot.
            Operator loadedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            operators.set(AppUtils.getOperatorIndex(operators, operator.getOperator_id()), loadedOperator);

            String operatorID = loadedOperator.getOperator_id();

            if (operatorID.equals(operatorIdView.getText().toString().trim())) {
                // nothing is refreshed for the selected operator on this screen
            }
        }
    }
}
