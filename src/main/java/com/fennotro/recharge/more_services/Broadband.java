/*
 * Runs a broadband bill-payment screen. It loads the operator list from the server, lets the user
 * pick an operator and enter a customer number and mobile number, then either fetches the bill
 * details or goes straight to BroadbandConfirm. The shared requestMode field routes the single
 * onResult callback between the operator-list response and the bill-info response, so it has to be
 * set before each ApiCall is sent. Operator icons download in background tasks, each replacing its
 * operator's entry in the operators list. Results from the confirm screen and the operator
 * selector come back through onActivityResult, and the wallet balance is re-requested on every
 * resume and shown through onMessage.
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

import androidx.appcompat.app.AppCompatActivity;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;

import app.listeners.BroadbandDismissListener;
import app.listeners.BroadbandHistoryListener;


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
import androidx.appcompat.app.AlertDialog;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;


public class Broadband extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {

    /**
     * operatorInput only displays the chosen operator's name and acts as a tap target for the
     * selector; operatorIdView holds the id that validation, requests and icon lookups actually
     * use.
     */
    public EditText broadbandNumber, mobileNumberInput, amountInput, operatorInput;
    public TextView operatorIdView, walletBalanceView;
    public LinearLayout recentRechargeLayout;
    public Button proceedButton;
    // requestMode tells onResult which request the response belongs to
    public Integer requestMode = 0, operatorListRequest = 1, viewInfoRequest = 2;
    public static final int defaultIndex = 0;
    /**
     * Filled by the operator-list response with icon-less entries; each OperatorIconLoader later
     * swaps its entry for one carrying the downloaded bitmap, and the list is handed to
     * SelectOperator and searched by id for the icon.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_broadband);

        getSupportActionBar().setTitle(R.string.broadband);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        broadbandNumber = findViewById(R.id.txtBroadbandNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        mobileNumberInput = findViewById(R.id.txtMobileNumber);

        Boolean isCancellable = true;

        HashMap<String, String> hashMap = new HashMap<>();
        // Set before send so that onResult parses the reply as the operator list rather than as
        // bill info.
        requestMode = operatorListRequest;
        new ApiCall(this, this, ApiUrls.BROADBAND_OPERATOR_LIST, hashMap, this, isCancellable).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        // Runs alongside the operator-list call; its results arrive through showRecentRecharges,
        // not through onResult.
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
    public final void onResult(String result, boolean isAPICall) {
        // Nothing is done when isAPICall is true; only the false case is routed by requestMode.
        if(!isAPICall) {
            // compareTo on the Integer values tests numeric equality, which == on boxed Integers
            // would not reliably do.
            if (requestMode.compareTo(operatorListRequest) == 0) {
                // A bare "1" means no package is assigned; any other reply is expected to be a
                // JSON array of operators.
                if (result.equals("1")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
                else {
                    try {
                        // Starting a new list keeps a repeated response from appending duplicates
                        // to the old one.
                        operators = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String image = jsonObject.getString("icon");

                            Operator operator = new Operator(operatorID, operatorName, image, null);
                            operators.add(operator);

                            // One task per operator, started right after its entry is added, so
                            // its lookup by id in onPostExecute finds it.
                            new OperatorIconLoader().execute(new Operator[]{operator});
                        }

                        Intent intent = getIntent();
                        // The form is prefilled only when the launching intent carries all four
                        // extras; if any one is absent nothing is filled. The mobile number is
                        // never prefilled here.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            broadbandNumber.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdView.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(viewInfoRequest) == 0) {
                try {
                    // The same extras as onProceedClick are packed first, so the confirm screen
                    // receives them plus the bill fields below.
                    Intent intent = new Intent(this, BroadbandConfirm.class);
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("Number", broadbandNumber.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                    intent.putExtra("MobileNumber", mobileNumberInput.getText().toString().trim());
                    // Takes whatever bitmap the list holds right now; if that operator's icon task
                    // has not finished, the entry still has the null bitmap it was created with.
                    Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                    intent.putExtra("OperatorImage", AppUtils.encodeBitmap(bitmap));

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    // Only status "1" opens the confirm screen; any other status just shows the
                    // server message. A missing data key or bill field throws and is caught below,
                    // so no screen opens.
                    if (status.equals("1")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String customerName = data.getString("CustomerName");
                        String billNumber = data.getString("BillNumber");
                        String billPeriod = data.getString("BillPeriod");
                        String billDate = data.getString("BillDate");
                        String billDueDate = data.getString("BillDueDate");
                        String billAmount = data.getString("BillAmount");

                        intent.putExtra("CustomerName", customerName);
                        intent.putExtra("BillNumber", billNumber);
                        intent.putExtra("BillPeriod", billPeriod);
                        intent.putExtra("BillDate", billDate);
                        intent.putExtra("BillDueDate", billDueDate);
                        intent.putExtra("BillAmount", billAmount);

                        // Shares request code 7001 with onProceedClick, so both paths end in the
                        // same result handling.
                        startActivityForResult(intent, 7001);
                    } else {
                        AppUtils.showMessage(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");
                    // Each branch compares against a ResponseCode's string form; a code not listed
                    // here produces no feedback at all.
                    if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                        AppUtils.showMessage(this, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(ResponseCode.REQUEST_SENT.toString())) {
                        String message = getResources().getString(R.string.recharge_request_submitted);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setCancelable(false);
                        // The dialog shows the broadband number in the number field and the
                        // operator name in the circle field.
                        View rechargeSuccessPopup = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);

                        TextView title = rechargeSuccessPopup.findViewById(R.id.tvTitle);
                        ImageView operatorIcon = rechargeSuccessPopup.findViewById(R.id.ivOperator);
                        TextView mobileNumber = rechargeSuccessPopup.findViewById(R.id.tvNumber);
                        TextView operatorCircle = rechargeSuccessPopup.findViewById(R.id.tvOperatorCircle);
                        TextView rechargeAmount = rechargeSuccessPopup.findViewById(R.id.tvAmount);
                        Button ok = rechargeSuccessPopup.findViewById(R.id.btnOk);

                        title.setText(message);
                        Bitmap image = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                        operatorIcon.setImageBitmap(image);
                        mobileNumber.setText(broadbandNumber.getText().toString().trim());
                        operatorCircle.setText(operatorInput.getText().toString().trim());
                        rechargeAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                        builder.setView(rechargeSuccessPopup);
                        final AlertDialog dialog = builder.create();
                        // A transparent window background lets the inflated layout's own
                        // background show instead of the default dialog frame.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        // The listener is attached after show(); BroadbandDismissListener receives
                        // the dialog so it can close it.
                        ok.setOnClickListener(new BroadbandDismissListener(this, dialog));

                        ViewUtils.applyClickEffect(ok);
                    } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                        AppUtils.showMessage(this, getResources().getString(R.string.your_balance_is_low));
                    } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                        AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (response.equals(ResponseCode.TRY_LATER.toString())) {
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
        } else if (requestCode == 7002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String pin = data.getStringExtra("Response");
                    AppUtils.handleResponse(pin, this, this);
                }
            }
        }
    }

    /**
     * Skips the bill fetch, so BroadbandConfirm gets no bill fields on this path, only the form
     * values and the icon.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(this, BroadbandConfirm.class);
            InputUtils.putTextExtra(operatorInput, intent, "Operator");
            InputUtils.putTextExtra(broadbandNumber, intent, "Number");
            InputUtils.putTextExtra(amountInput, intent, "Amount");
            InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
            InputUtils.putTextExtra(mobileNumberInput, intent, "MobileNumber");

            Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(bitmap));

            startActivityForResult(intent, 7001);
        }
    }

    public void onViewInfoClick(View view) {
        if (validateInputs()) {
            // Must be set before send, because onResult reads it to decide how to parse the reply.
            requestMode = viewInfoRequest;
            HashMap<String, String> hashMap = new HashMap<>();
            InputUtils.putText(operatorIdView, hashMap, "operator_id");
            InputUtils.putText(broadbandNumber, hashMap, "number");
            // The mobile number is sent under other_value, encoded with AppUtils.encode.
            hashMap.put("other_value", AppUtils.encode(mobileNumberInput.getText().toString().trim()));
            new ApiCall(this, this, ApiUrls.BROADBAND_BILL_INFO, hashMap, this, true).send();
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one error shows at a time. The
     * amount is not checked here.
     */
    public final Boolean validateInputs() {
        View focusView;
        Boolean valid = true;

        // An empty id or "0" counts as no operator chosen; this failure shows a message instead of
        // a field error, since the id view is not user-editable.
        if (InputUtils.textEquals(operatorIdView, "") || InputUtils.textEquals(operatorIdView, "0")) {
            valid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_select_operator));
        } else if (InputUtils.textEquals(broadbandNumber, "")) {
            valid = false;
            broadbandNumber.setError(getResources().getString(R.string.please_enter_customer_id));
            focusView = broadbandNumber;
            focusView.requestFocus();
        } else if (InputUtils.textEquals(mobileNumberInput, "")) {
            valid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            focusView = mobileNumberInput;
            focusView.requestFocus();
        } else if (InputUtils.getTextLength(mobileNumberInput) != 10 || !InputUtils.isValidMobile(mobileNumberInput)) {
            valid = false;
            mobileNumberInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            focusView = mobileNumberInput;
            focusView.requestFocus();
        }

        return valid;
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeHistoryList) {
        // Clearing first stops repeated deliveries from stacking duplicate rows.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < rechargeHistoryList.size(); i++) {
            // A divider goes before every row except the first, so three recharges give three rows
            // and two dividers.
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorIcon = view.findViewById(R.id.ivOperator);
            TextView mobileNumber = view.findViewById(R.id.tvNumber);
            TextView rechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView status = view.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeHistoryItem = rechargeHistoryList.get(i);
            String rechargeID = rechargeHistoryItem.get("recharge_id");
            String operatorID = rechargeHistoryItem.get("operator_id");
            String profile_image = rechargeHistoryItem.get("operator_image");

            AppUtils.loadImage(this, operatorIcon, profile_image);
            mobileNumber.setText(rechargeHistoryItem.get("number"));
            rechargeAmount.setText(rechargeHistoryItem.get("amount"));
            rechargeDate.setText(rechargeHistoryItem.get("date"));
            String statusStr = rechargeHistoryItem.get("status");
            // A status matching none of these values keeps the layout's default text and colour.
            if (statusStr.equals(TransactionStatus2.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusStr.equals(TransactionStatus2.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusStr.equals(TransactionStatus2.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (statusStr.equals(TransactionStatus2.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (statusStr.equals(TransactionStatus2.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // Each row's click handler gets that row's status and recharge id, captured per
            // iteration.
            view.setOnClickListener(new BroadbandHistoryListener(this, statusStr, rechargeID));

            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    public final void loadRecentRecharges() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("service_type", AppUtils.encode(String.valueOf(10)));
        // The response is rendered by showRecentRecharges, the RecentRechargesListener method this
        // activity implements.
        new RecentRechargesRequest(this, this, this, hashMap, 2).send();
    }

    /**
     * Stores the operator in a field so onPostExecute knows which list entry to replace once the
     * download finishes.
     */
    public final class OperatorIconLoader extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] voids) {
            operator = ((Operator[]) voids)[0];
            // An empty image name skips the download; that case and a failed download both return
            // null, and onPostExecute still replaces the entry with a null bitmap.
            if (!operator.getImage_name().equals("")) {
                String url = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                // try-with-resources closes the stream after decoding, whether or not decodeStream
                // succeeds.
                try (InputStream input = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            Bitmap bitmap = (Bitmap) result;
            super.onPostExecute(bitmap);

            // A new Operator is built rather than the old one being changed. Its slot is found by
            // id, so the entry added in onResult for this operator is the one replaced.
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            int index = AppUtils.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(index, newOperator);
            if (newOperator.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
            }
        }
    }

    public final void openOperatorSelector() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "BroadBand");
        // The full list goes to the selector, including any icons downloaded so far; the choice
        // returns with request code 9876.
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Looked up here rather than in onCreate; onMessage writes to this view, and it is
        // assigned before the balance request is sent.
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        WalletBalanceRequest walletBalanceRequest = new WalletBalanceRequest(this, this, this, Boolean.FALSE, 4);
        walletBalanceRequest.send();
    }

    @Override
    public final void onMessage(String message) {
        walletBalanceView.setText(message);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like the back button, closing this screen before the superclass
        // handles navigation.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }
}
