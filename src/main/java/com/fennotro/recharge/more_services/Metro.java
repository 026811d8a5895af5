/*
 * Collects a metro card recharge (operator, card number, amount), sends it to MetroConfirm, and
 * shows the outcome that comes back. onCreate fetches the operator list through ApiCall, and
 * onResult parses it into the shared operators list. It then starts one OperatorIconTask per
 * operator, and each task later swaps in a copy of its entry that carries the downloaded bitmap.
 * Activity results are told apart by request code: 9876 for operator selection, 7001 for the
 * confirm screen and 7002 for AppUtils.handleResponse. onResume refreshes the wallet balance
 * through onMessage, and loadRecentRecharges fills the history list through showRecentRecharges.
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

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;


import app.listeners.MetroExitListener;
import app.listeners.MetroHistoryListener;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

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
 * Acts as its own callback for the operator fetch (onResult), the wallet balance (onMessage) and
 * the recent recharges (showRecentRecharges).
 */
public class Metro extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {

    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    /**
     * operatorIdView holds the selected operator's id as text; validation, the icon lookup and the
     * success dialog all read it, and walletBalanceView is only looked up in onResume.
     */
    public TextView operatorIdView, walletBalanceView;
    public LinearLayout recentRechargeLayout;
    public final static int DEFAULT_INDEX = 0;
    /**
     * Empty until the operator fetch succeeds; each entry is later replaced by an OperatorIconTask
     * with a copy that holds its bitmap, and the list is passed whole to the operator selector.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * onCreate sets pendingFetchState equal to fetchDoneState before sending the fetch, and
     * onResult only parses when the two compare equal.
     */
    public Integer pendingFetchState = 0, fetchDoneState = 1;

    public void onAddMoneyClick(View view) {
        Intent addMoney = new Intent(this, AddMoneyOptions.class);
        startActivity(addMoney);
    }

    /**
     * Checks operator, then card number, then amount, and stops at the first failure, so only one
     * error is shown per tap.
     */
    public void onProceedClick(View view) {
        Boolean validate;

        Double amount;
        // Any text that does not parse becomes 0.0 and so fails the amount check; for example
        // "abc" gives 0.0, and "-5" parses but is not above 0.0, so both set the amount error.
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // An empty id or "0" counts as no operator chosen.
        if (InputUtils.textEquals(operatorIdView, "") || InputUtils.textEquals(operatorIdView, "0")) {
            validate = false;
            AppUtils.showMessage(Metro.this, getResources().getString(R.string.please_select_operator));
        } else if (InputUtils.textEquals(numberInput, "")) {
            validate = false;
            numberInput.setError(getResources().getString(R.string.please_enter_card_number));
            numberInput.requestFocus();
        } else if (amount.compareTo(0.0) > 0) {
            validate = true;
        } else {
            validate = false;
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            amountInput.requestFocus();
        }

        if (validate) {
            Intent newPage = new Intent(Metro.this, MetroConfirm.class);
            InputUtils.putTextExtra(operatorInput, newPage, "Operator");
            InputUtils.putTextExtra(numberInput, newPage, "Number");
            InputUtils.putTextExtra(amountInput, newPage, "Amount");
            InputUtils.putTextExtra(operatorIdView, newPage, "OperatorID");
            // The operator's bitmap is found by id in operators and sent encoded; MetroConfirm
            // only fills its fields when this extra and the four text extras are all present.
            newPage.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString())));
            // Code 7001 routes MetroConfirm's "Response" extra to the branch in onActivityResult
            // below.
            startActivityForResult(newPage, 7001);
        }
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from SelectOperator: the id goes to the hidden id view and the name to the
        // visible field.
        if(requestCode == 9876 && resultCode == RESULT_OK) {
            if(data != null) {
                String OperatorID = data.getStringExtra("OperatorID");
                String OperatorName = data.getStringExtra("OperatorName");
                operatorIdView.setText(OperatorID);
                operatorInput.setText(OperatorName);
            }
        } else if(requestCode == 7001 && resultCode == RESULT_OK) {
            if (data != null) {
                // The string is matched against each ResponseCode's text; a value that matches
                // none of them shows nothing.
                String Response = data.getStringExtra("Response");
                if (Response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.service_not_active));
                } else if(Response.equals(ResponseCode.LOW_BALANCE.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.your_balance_is_low));
                } else if(Response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.please_enter_valid_amount));
                } else if(Response.equals(ResponseCode.TRY_LATER.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.try_after_sometime));
                } else if(Response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.circle_not_active));
                } else if(Response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.operator_not_active));
                } else if(Response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.system_error_please_contact_admin));
                } else if(Response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.system_down));
                } else if(Response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                    AppUtils.showMessage(Metro.this, getResources().getString(R.string.service_down));
                } else if(Response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                    // The dialog is filled from the form fields, which still hold the values that
                    // were sent to MetroConfirm.
                    final String message = getResources().getString(R.string.recharge_request_submitted);

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                    // Not cancelable, so the dialog can only be left through btnOk.
                    alertDialogBuilder.setCancelable(false);

                    LayoutInflater inflater = LayoutInflater.from(this);
                    View dialogView = inflater.inflate(R.layout.dialog_view, null);

                    TextView title = (TextView) dialogView.findViewById(R.id.tvTitle);
                    ImageView ivOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
                    TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
                    TextView tvOperatorCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                    TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                    Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

                    title.setText(message);
                    ivOperator.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));
                    tvNumber.setText(numberInput.getText().toString().trim());
                    tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                    tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                    alertDialogBuilder.setView(dialogView);

                    final AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    alertDialog.show();

                    // MetroExitListener gets the dialog it is attached to, so it can act on that
                    // dialog when OK is tapped.
                    btnOk.setOnClickListener(new MetroExitListener(Metro.this, alertDialog));

                    ViewUtils.applyClickEffect(btnOk);
                }
            }
        } else if(requestCode == 7002 && resultCode == RESULT_OK) {
            if(data != null) {
                // Results under code 7002 are not decoded here but handed to
                // AppUtils.handleResponse with this activity.
                String Response = data.getStringExtra("Response");
                AppUtils.handleResponse(Response, Metro.this, this);
            }
        }
    }

    public final void openOperatorSelector() {
        Intent newPage = new Intent(Metro.this, SelectOperator.class);
        newPage.putExtra("ServiceType", "Metro");
        // If the fetch has not finished yet, the selector receives an empty list.
        newPage.putExtra("OperatorList", operators);
        startActivityForResult(newPage, 9876);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_metro);

        getSupportActionBar().setTitle(R.string.metro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.tvOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean showProgressDialog = true;
        HashMap<String, String> params = new HashMap<String, String>();
        // Must come before send() so the response is accepted by the state check in onResult.
        pendingFetchState = fetchDoneState;
        // The response arrives in onResult, with a progress dialog shown while the request runs.
        ApiCall fetchOperatorCall = new ApiCall(Metro.this, this, ApiUrls.METRO_OPERATORS, params, Metro.this, showProgressDialog);
        fetchOperatorCall.send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);
        // Recent recharges load once per creation, unlike the wallet balance, which reloads on
        // every resume.
        loadRecentRecharges();

        operatorIdView.addTextChangedListener(new TextWatcher() {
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

    @Override
    public final void onResult(String response, boolean error) {
        // A response of exactly "1" means no package is assigned and shows a message; anything
        // else is parsed as a JSON array of operators.
        if (!error && pendingFetchState.compareTo(fetchDoneState) == 0) {
            if (response.equals("1")) {
                AppUtils.showMessage(Metro.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A new list replaces the old one, so each parse starts empty.
                    operators = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject prodObj = jsonArray.getJSONObject(i);
                        String operator_id = prodObj.getString("operator_id");
                        String operator_name = prodObj.getString("operator_name");
                        String image_name = prodObj.getString("icon");
                        Operator operator = new Operator(operator_id, operator_name, image_name, null);
                        operators.add(operator);
                        // One task per operator; entries are in the list right away with a null
                        // image, so the list is usable before any icon arrives.
                        OperatorIconTask operatorIconTask = new OperatorIconTask();
                        operatorIconTask.execute(new Operator[]{operator});
                    }

                    // Prefills the form from the launching intent only after operators exist, and
                    // only if all four extras are present.
                    Intent intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        numberInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Downloads one operator's icon off the main thread and writes it back into operators on the
     * main thread.
     */
    public final class OperatorIconTask extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];
            // An empty icon name skips the network and yields a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String iconURL = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try {
                    URL url = new URL(iconURL);
                    // The stream is closed by try-with-resources; a bad URL, a network failure or
                    // a decode failure is caught and gives null.
                    try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                        return BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap image = (Bitmap) o;
            super.onPostExecute(image);
            // Operator gets its bitmap through the constructor, so a copy is built and put at the
            // index of the same operator id in the current list.
            Operator _operator_ = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            operators.set(AppUtils.getOperatorIndex(operators, operator.getOperator_id()), _operator_);

            String OperatorID = _operator_.getOperator_id();
            if (OperatorID.equals(operatorIdView.getText().toString().trim())) {
                Objects.requireNonNull(Metro.this);
            }
        }
    }

    @Override
    public final void onMessage(String _walletBalance_) {
        walletBalanceView.setText(_walletBalance_);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // The balance is re-requested on every resume, so it refreshes after returning from
        // AddMoneyOptions; the value arrives through onMessage.
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        WalletBalanceRequest walletBalanceRequest = new WalletBalanceRequest(this, this, Metro.this, false, 4);
        walletBalanceRequest.send();
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> arrayList) {
        // Rows are rebuilt from scratch, with a divider before every row but the first, so three
        // entries give two dividers.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < arrayList.size(); i++) {
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View dividerView = inflater.inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View recentRechargeView = inflater.inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = (ImageView) recentRechargeView.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) recentRechargeView.findViewById(R.id.tvNumber);
            TextView tvAmount = (TextView) recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView tvDate = (TextView) recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView) recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = arrayList.get(i);
            String recharge_id = hashMap.get("recharge_id");
            String operator_id = hashMap.get("operator_id");
            String operator_image = hashMap.get("operator_image");
            String number = hashMap.get("number");
            String amount = hashMap.get("amount");
            String date = hashMap.get("date");
            String status = hashMap.get("status");

            AppUtils.loadImage(this, ivOperator, operator_image);
            tvNumber.setText(number);
            tvAmount.setText(amount);
            tvDate.setText(date);

            // Status text and colour follow TransactionStatus2; a status matching none of them
            // keeps the layout's defaults.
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

            // Tapping a row hands its status and recharge id to MetroHistoryListener.
            recentRechargeView.setOnClickListener(new MetroHistoryListener(this, status, recharge_id));
            ViewUtils.applyClickEffect(recentRechargeView);
            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    public final void loadRecentRecharges() {
        HashMap<String, String> recentParams = new HashMap<String, String>();
        // The service type is the value 22, passed through AppUtils.encode like the other request
        // parameters.
        recentParams.put("service_type", AppUtils.encode(String.valueOf(22)));

        // The rows come back through showRecentRecharges on this activity.
        RecentRechargesRequest request = new RecentRechargesRequest(Metro.this, this, this, recentParams, 2);
        request.send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
}
