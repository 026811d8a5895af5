/*
 * Water bill payment entry screen. On creation it requests the operator list, whose JSON reply
 * arrives in onResult, fills the operators list and starts one OperatorImageTask per operator to
 * attach downloaded icons. The user picks an operator through SelectOperator and enters a consumer
 * ID and amount. onProceedClick then passes these, plus the encoded operator icon, to
 * WaterConfirm. onActivityResult routes each returning request code: payment results become
 * messages or a confirmation dialog, operator picks fill the inputs, and add-money results go to
 * AppUtils.handleResponse. Wallet balance and recent payments load separately and reach their
 * views through onMessage and showRecentRecharges.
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

import app.listeners.WaterDismissListener;
import app.listeners.WaterHistoryListener;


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
import app.core.ResultCodes;

public class Water extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {
    /**
     * Request codes for startActivityForResult; they must stay distinct because onActivityResult
     * tells the three returning screens apart only by this value.
     */
    private static final int SELECT_OPERATOR = 9876;
    private static final int MAKE_PAYMENT = 7001;
    private static final int ADD_MONEY_REQUEST = 7002;

    public LinearLayout recentRechargeLayout;
    public EditText consumerIdInput;
    public EditText amountInput;
    public EditText operatorInput;
    public Button proceedButton;
    /**
     * Holds the selected operator's ID as text; onProceedClick treats "" or "0" as no operator
     * chosen, and the same text is the key for looking up the icon in operators.
     */
    public TextView operatorIdInput;
    public TextView walletBalanceView;
    /**
     * Filled by onResult and updated in place by OperatorImageTask as icons arrive; it is handed
     * whole to SelectOperator, so entries can still lack bitmaps if the picker opens before
     * downloads finish.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    /**
     * onCreate copies verifiedToken into generatedToken before sending the operator-list request,
     * and onResult parses a reply only while the two are equal.
     */
    public Integer generatedToken = 0;
    public Integer verifiedToken = 1;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);

        getSupportActionBar().setTitle(R.string.water);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        consumerIdInput = (EditText) findViewById(R.id.txtConsumerID);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdInput = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        Boolean isRecharge = true;

        HashMap<String, String> param = new HashMap<>();
        generatedToken = verifiedToken;
        // Operator list request with no parameters; its reply comes back through this activity's
        // onResult, which is also where prefilled values from the launching intent get applied.
        new ApiCall(this, this, ApiUrls.OPERATOR_LIST, param, this, isRecharge).send();
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorPicker();

            }
        });
        ViewUtils.applyClickEffect(proceedButton, operatorInput);
        // Recent payments load alongside the operator list; their rows arrive through
        // showRecentRecharges.
        fetchRecentRecharges();


        operatorIdInput.addTextChangedListener(new TextWatcher() {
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
    public final void onResume() {
        super.onResume();

        // The balance view is looked up before the request so onMessage finds it set; the balance
        // is refetched on every resume, for example after returning from AddMoneyOptions.
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(this, this, this, false, 4).send();

    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and closes this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onProceedClick(View view) {
        Double rechargeAmount = 0.00;
        // A blank or non-numeric amount leaves rechargeAmount at 0.00 instead of throwing.
        try {
            rechargeAmount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception ignored) {

        }

        Boolean isValid;
        // Only the operator and the consumer ID are checked, in that order; the first failing
        // check decides the feedback, so with neither set the user sees only the provider message.
        if (InputUtils.textEquals(operatorIdInput, "") || InputUtils.textEquals(operatorIdInput, "0")) {
            isValid = false;
            Integer toastType = ResultCodes.WARNING;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_provider));
        } else if (InputUtils.textEquals(consumerIdInput, "")) {
            isValid = false;
            consumerIdInput.setError(getResources().getString(R.string.please_enter_consumer_id));
            consumerIdInput.requestFocus();
        } else {
            isValid = true;
        }

        if (isValid) {
            Intent intent = new Intent(this, WaterConfirm.class);
            InputUtils.putTextExtra(operatorInput, intent, "Operator");
            InputUtils.putTextExtra(consumerIdInput, intent, "ConsumerID");
            InputUtils.putTextExtra(amountInput, intent, "Amount");
            InputUtils.putTextExtra(operatorIdInput, intent, "OperatorID");

            // The icon is looked up in operators by the current operator ID and sent as bytes, so
            // WaterConfirm can show it without reloading the list.
            Bitmap operatorImage = AppUtils.getOperatorImage(operators, operatorIdInput.getText().toString());
            byte[] operatorImageBytes = AppUtils.encodeBitmap(operatorImage);
            intent.putExtra("OperatorImage", operatorImageBytes);

            // WaterConfirm's outcome comes back to onActivityResult under MAKE_PAYMENT.
            startActivityForResult(intent, MAKE_PAYMENT);

        }
    }

    @Override
    public final void onMessage(String message) {
        // Receives the wallet balance text from the WalletBalanceRequest started in onResume.
        walletBalanceView.setText(message);
    }

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(this, AddMoneyOptions.class);
        startActivityForResult(intent, ADD_MONEY_REQUEST);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorPicker();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch requires RESULT_OK and non-null data, so a cancelled child screen changes
        // nothing here.
        if (requestCode == MAKE_PAYMENT && resultCode == RESULT_OK && data != null) {
            // The Response extra is compared with ResponseCode names. REQUEST_SUBMITTED opens a
            // summary dialog, each listed failure code shows one message, and any other value
            // shows nothing.
            String response = data.getStringExtra("Response");
            if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                billPaymentRequestSubmitted();
            } else if (response.equals(ResponseCode.BALANCE_LOW.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseCode.TRY_LATER.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                Integer toastType = ResultCodes.ERROR;
                AppUtils.showMessage(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == SELECT_OPERATOR && resultCode == RESULT_OK && data != null) {
            // The picker returns both values: the ID text feeds validation and icon lookup, and
            // the name is what the user sees.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdInput.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == ADD_MONEY_REQUEST && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            // Add-money outcomes are left to AppUtils.handleResponse, with this activity as both
            // the context and the message listener.
            AppUtils.handleResponse(response, this, this);
        }
    }

    /**
     * Builds the success dialog from the current inputs, which still hold the values sent to
     * WaterConfirm, so the summary matches the submitted payment.
     */
    private void billPaymentRequestSubmitted() {
        String billPaymentRequestSubmitted = getResources().getString(R.string.bill_payment_request_submitted);

        AlertDialog.Builder builder = new AlertDialog.Builder(Water.this);
        // Not cancelable, so only the OK button, through WaterDismissListener, closes it.
        builder.setCancelable(false);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
        ImageView ivOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
        TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
        TextView tvOperatorCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
        TextView tvRechargeAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
        Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

        tvTitle.setText(billPaymentRequestSubmitted);
        ivOperator.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdInput.getText().toString()));
        tvNumber.setText(consumerIdInput.getText().toString().trim());
        tvOperatorCircle.setText(operatorInput.getText().toString().trim());
        tvRechargeAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

        builder.setView(dialogView);

        AlertDialog dialog = builder.create();
        // A transparent window background lets the inflated layout's own shape form the dialog's
        // visible outline.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        btnOk.setOnClickListener(new WaterDismissListener(this, dialog));
        ViewUtils.applyClickEffect(btnOk);
    }

    public final void fetchRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        // Recent payments are filtered by a fixed service type value, encoded the same way as
        // other request parameters.
        params.put("service_type", AppUtils.encode(String.valueOf(14)));
        new RecentRechargesRequest(this, this, this, params, 2).send();
    }

    public final void openOperatorPicker() {
        Intent intent = new Intent(this, SelectOperator.class);
        // The picker receives the full operators list and the "Water" service type; its selection
        // returns under SELECT_OPERATOR.
        intent.putExtra("ServiceType", "Water");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, SELECT_OPERATOR);
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            // Replies flagged isError are ignored entirely, leaving operators unchanged.
            if (generatedToken.compareTo(verifiedToken) == 0) {
                // A bare "1" body is treated as an account without an assigned package rather than
                // as JSON.
                if (result.equals("1")) {
                    Integer toastType = ResultCodes.ERROR;
                    AppUtils.showMessage(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // The list is rebuilt from scratch on each reply, so repeated replies do
                        // not duplicate operators.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorId = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String operatorImage = jsonObject.getString("icon");
                            // Each operator starts with a null bitmap, which OperatorImageTask
                            // fills in later.
                            Operator operator = new Operator(operatorId, operatorName, operatorImage, null);
                            operators.add(operator);
                            new OperatorImageTask().execute(operator);
                        }

                        // Get details from intent if received
                        Intent intent = getIntent();
                        // Prefill runs only after the operator list is parsed, and only when all
                        // four extras exist; if any is missing, the inputs keep what the user
                        // typed.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            consumerIdInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdInput.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        // On malformed JSON the error is only logged, and operators keeps the
                        // entries added before the failure.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> transactions) {
        // Old rows are cleared first, so a repeated delivery replaces the list rather than
        // appending to it.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < transactions.size(); i++) {
            // Dividers go only between rows: three transactions give row, divider, row, divider,
            // row.
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(view);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = (ImageView) view.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = (TextView) view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = (TextView) view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView) view.findViewById(R.id.tvStatus);

            HashMap<String, String> transaction = transactions.get(i);
            String rechargeId = transaction.get("recharge_id");
            String operatorId = transaction.get("operator_id");
            String operatorImage = transaction.get("operator_image");
            String number = transaction.get("number");
            String amount = transaction.get("amount");
            String rechargeDate = transaction.get("date");
            String status = transaction.get("status");

            AppUtils.loadImage(this, ivOperator, operatorImage);
            tvNumber.setText(number);
            tvRechargeAmount.setText(amount);
            tvRechargeDate.setText(rechargeDate);

            // Status strings are matched against TransactionStatus2 names; an unmatched status
            // leaves the label with its layout defaults.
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

            // Tapping a row hands its status and recharge ID to WaterHistoryListener.
            view.setOnClickListener(new WaterHistoryListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Downloads one operator's icon off the main thread; onResult calls execute once per operator.
     */
    public final class OperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = (Operator) objects[0];
            String operatorImage = operator.getImage_name();
            Bitmap bitmap = null;
            // An empty image name skips the download and yields a null bitmap.
            if (!operatorImage.equals("")) {
                String imageUrl = ApiUrls.OPERATOR_IMAGE_URL + operatorImage;

                // try-with-resources closes the stream; any network or decode failure is logged
                // and leaves bitmap null.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(imageUrl))) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public final void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // The operator is rebuilt with the bitmap rather than changed in place, then stored at
            // the index AppUtils.getOperatorIndex finds for its ID, so the list keeps its order.
            Operator operator = new Operator(this.operator.getOperator_id(), this.operator.getOperator_name(), this.operator.getImage_name(), bitmap);
            operators.set(AppUtils.getOperatorIndex(operators, this.operator.getOperator_id()), operator);
        }
    }
}
