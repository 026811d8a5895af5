/*
 * Runs the gas bill payment screen. On creation it requests the gas operator list, stores it in
 * operatorList and starts one background icon download per operator; it also asks for recent
 * recharges, and on each resume it asks for the wallet balance. The operator is picked on
 * SelectOperator (request 9876), whose result fills the name and id fields. Proceed and view-bill
 * both validate first and open GasBillConfirm with request 7001, whose response code becomes a
 * dialog or a toast. requestMode is the shared state that tells onResult which API reply it is
 * handling, so it is set just before each ApiCall is sent.
 */
package com.fennotro.recharge;

import static app.core.AppUtils.encodeBitmap;
import static app.core.AppUtils.getOperatorImage;
import static app.core.AppUtils.getOperatorIndex;
import static app.core.AppUtils.handleResponse;
import static app.core.AppUtils.loadImage;
import static app.core.AppUtils.showToast;

import app.core.AppUtils;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.RecentRechargesListener;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;

import app.recharge.listeners.GasFinishClickListener;
import app.recharge.listeners.GasRechargeReportClickListener;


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

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.data.Operator;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;

public class Gas extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {
    /**
     * operatorField shows the operator name, while operatorIdField holds its id. The id is filled
     * from the selector result or the launch extras and is the value validateInputs checks.
     */
    public EditText operatorField, customerIdField, amountField;
    public TextView operatorIdField, walletBalanceView;
    public Button proceedButton;
    public LinearLayout recentLayout;

    /**
     * Replaced as a whole when the operator list reply arrives, then updated entry by entry as
     * icons load. It is passed to SelectOperator and searched by id for the operator image.
     */
    public ArrayList<Operator> operatorList = new ArrayList<>();

    /**
     * Starts at 0, which matches neither mode, so onResult ignores replies until a request has set
     * it. The modes are compared with compareTo, so Integer values are compared, not references.
     */
    public Integer requestMode = 0;
    public Integer modeOperatorList = 1, modeViewBill = 2;

    /**
     * Checks stop at the first failure: an operator id that is empty or "0" gives a toast, and an
     * empty customer id gives a field error and focus. Only when both pass is true returned. The
     * amount is not checked here.
     */
    public final Boolean validateInputs() {
        Boolean isValid = false;

        // Trimming first means an id of "  " counts as empty, and " 0 " counts as no operator.
        if (operatorIdField.getText().toString().trim().equals("") || operatorIdField.getText().toString().trim().equals("0")) {
            showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (customerIdField.getText().toString().trim().equals("")) {
            isValid = false;
            customerIdField.setError(getResources().getString(R.string.please_enter_customer_id));
            customerIdField.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Downloads one operator's icon off the main thread, then swaps a copy of that operator
     * carrying the bitmap into operatorList.
     */
    public final class OperatorImageLoader extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            // The operator is kept in a field because onPostExecute receives only the bitmap. The
            // caller passes a one-element Operator array.
            operator = ((Operator[]) objects)[0];
            // An empty image name skips the download, so the operator ends up with a null image.
            if (!operator.getImage_name().equals("")) {
                String image_url = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();

                try (InputStream in = new URL(image_url).openStream()) {
                    // decodeStream may itself return null. Any exception is only printed, and the
                    // method then falls through to return null.
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object o) {
            super.onPostExecute(o);
            Bitmap image = (Bitmap) o;

            // A new Operator is built instead of changing the old one, and the image may be null
            // if the download failed.
            Operator loadedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), image);
            // The position is looked up by id when the task finishes, because operatorList may
            // have been replaced by a newer list after the task started.
            int index = getOperatorIndex(operatorList, operator.getOperator_id());
            operatorList.set(index, loadedOperator);

            if (loadedOperator.getOperator_id().equals(operatorIdField.getText().toString().trim())) {

            }
        }
    }

    /**
     * Dispatches on request code, and only for RESULT_OK with non-null data: 7001 comes back from
     * GasBillConfirm, 9876 from SelectOperator, and 7002 goes to AppUtils.handleResponse.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            // The returned Response is compared with the string of each ResponseCode in turn. A
            // value that matches none of them produces no feedback at all.
            if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                showToast(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseCode.SUBMITTED.toString())) {
                String message = getResources().getString(R.string.bill_payment_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                View view = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                TextView tvTitle = view.findViewById(R.id.tvTitle);
                ImageView ivOperator = view.findViewById(R.id.ivOperator);
                TextView tvNumber = view.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = view.findViewById(R.id.tvAmount);
                Button btnOk = view.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                ivOperator.setImageBitmap(getOperatorImage(operatorList, operatorIdField.getText().toString()));
                tvNumber.setText(customerIdField.getText().toString().trim());
                tvOperatorCircle.setText(operatorField.getText().toString().trim());
                // For an amount of "250", the text is the rupee string, a space, then 250.
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);

                builder.setView(view);
                AlertDialog finishDialog = builder.create();
                // The transparent window background lets only dialog_view's own background show
                // around the content.
                finishDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                finishDialog.show();
                btnOk.setOnClickListener(new GasFinishClickListener(this, finishDialog));

                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (response.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
                showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                showToast(this, getResources().getString(R.string.system_down));
            } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // Setting operatorIdField here is what lets validateInputs pass on the operator check.
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdField.setText(operatorID);
            operatorField.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            String response = data.getStringExtra("Response");
            handleResponse(response, this, this);
        }
    }

    /**
     * Goes to the confirm screen without fetching a bill. Amount is sent exactly as typed after
     * trimming, so it can be empty.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent intent = new Intent(this, GasBillConfirm.class);

            intent.putExtra("Operator", operatorField.getText().toString().trim());
            intent.putExtra("CustomerID", customerIdField.getText().toString().trim());
            intent.putExtra("Amount", amountField.getText().toString().trim());
            intent.putExtra("OperatorID", operatorIdField.getText().toString().trim());
            // The icon is looked up by the untrimmed id text and encoded so it can travel as an
            // intent extra.
            intent.putExtra("OperatorImage", encodeBitmap(getOperatorImage(operatorList, operatorIdField.getText().toString())));

            startActivityForResult(intent, 7001);
        }
    }

    /**
     * Posts the customer id under mobile_number together with the operator id, each passed through
     * AppUtils.encode first.
     */
    public void onViewBillClick(View view) {
        if (validateInputs()) {
            HashMap<String, String> postData = new HashMap<>();
            String url = ApiUrls.VIEW_BILL;

            postData.put("mobile_number", AppUtils.encode(customerIdField.getText().toString().trim()));
            postData.put("operator_id", AppUtils.encode(operatorIdField.getText().toString().trim()));

            // Must be set before send, otherwise onResult would not route the reply to the bill
            // branch.
            requestMode = modeViewBill;

            // The last argument is the one onCreate names showDialog.
            new ApiCall(this, this, url, postData, this, true).send();
        }
    }

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(this, AddMoneyOptions.class);
        startActivity(intent);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    @Override
    public final void onResult(String response, boolean isError) {
        if (!isError) {
            if (requestMode.compareTo(modeOperatorList) == 0) {
                // A bare "1" reply is shown as the package-not-assigned message and is not parsed
                // as a list.
                if (response.equals("1")) {
                    showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // The list is replaced before parsing starts. If parsing throws partway
                        // through, the list keeps only the operators read so far.
                        operatorList = new ArrayList<>();

                        JSONArray jsonArray = new JSONArray(response);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            Operator operator = new Operator(operator_id, operator_name, image_name, null);
                            operatorList.add(operator);
                            // One task is started per operator. The tasks can finish in any order,
                            // because each one replaces its own entry by id.
                            new OperatorImageLoader().execute(new Operator[]{operator});
                        }
                        // The form is prefilled from the launching intent only when all four
                        // extras are present. This happens after the list is built, so it repeats
                        // on every operator-list reply.
                        Intent intent = getIntent();
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            customerIdField.setText(intent.getStringExtra("Number"));
                            operatorField.setText(intent.getStringExtra("Operator"));
                            amountField.setText(intent.getStringExtra("Amount"));
                            operatorIdField.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestMode.compareTo(modeViewBill) == 0) {
                // The intent is built before parsing, so it carries the field values as they are
                // when the reply arrives.
                try {
                    Intent intent = new Intent(this, GasBillConfirm.class);

                    intent.putExtra("Operator", operatorField.getText().toString().trim());
                    intent.putExtra("CustomerID", customerIdField.getText().toString().trim());
                    intent.putExtra("Amount", amountField.getText().toString().trim());
                    intent.putExtra("OperatorID", operatorIdField.getText().toString().trim());
                    intent.putExtra("OperatorImage", encodeBitmap(getOperatorImage(operatorList, operatorIdField.getText().toString())));

                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");

                    // Status "1" carries a bill object. Any other status shows the server's
                    // message as a toast.
                    if (status.equals("1")) {
                        JSONObject billDetails = jsonObject.getJSONObject("bill");

                        String number = billDetails.getString("consumer_number");
                        String dueDate = billDetails.getString("due_date");
                        String amount = billDetails.getString("amount");
                        String Name = billDetails.getString("name");
                        // These optional keys default to empty strings, so GasBillConfirm always
                        // receives both extras.
                        String Distributor_Name = "";
                        String Lpg_Id = "";

                        if (billDetails.has("DistributorName")) {
                            Distributor_Name = billDetails.getString("DistributorName");
                        }

                        if (billDetails.has("Lpg_Id")) {
                            Lpg_Id = billDetails.getString("Lpg_Id");
                        }

                        intent.putExtra("DueDate", dueDate);
                        intent.putExtra("BillAmount", amount);
                        intent.putExtra("Name", Name);
                        intent.putExtra("DistributorName", Distributor_Name);
                        intent.putExtra("LpgID", Lpg_Id);
                        // The whole bill object is also forwarded as a JSON string alongside the
                        // individual extras.
                        intent.putExtra("BillDetails", billDetails.toString());

                        // Uses the same request code as onProceedClick, so both paths end in the
                        // same result handling.
                        startActivityForResult(intent, 7001);
                    } else {
                        showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Binds the form views, then sends the operator-list request. walletBalanceView is bound in
     * onResume instead.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gas);

        getSupportActionBar().setTitle(R.string.gas);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorField = findViewById(R.id.txtOperator);
        customerIdField = findViewById(R.id.txtCustomerID);
        amountField = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdField = findViewById(R.id.txtOperatorID);
        recentLayout = findViewById(R.id.recent_recharge_layout);

        boolean showDialog = true;

        HashMap<String, String> postData = new HashMap<>();
        String url = ApiUrls.GAS_OPERATORS;

        // Set before sending, so the reply is parsed as the operator list.
        requestMode = modeOperatorList;
        new ApiCall(this, this, url, postData, this, showDialog).send();

        operatorField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorField);
        // Asked for once per creation. The rows are drawn by showRecentRecharges.
        fetchRecentRecharges();

        operatorIdField.addTextChangedListener(new TextWatcher() {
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

    /**
     * Asks for the balance each time the screen comes to the foreground, for example on returning
     * from AddMoneyOptions.
     */
    @Override
    public final void onResume() {
        super.onResume();
        // onMessage writes into this view, so it is bound here before the balance request goes
        // out.
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentList) {
        recentLayout.removeAllViews();

        for (int i = 0; i < recentList.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentLayout.addView(divider);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operator_image = view.findViewById(R.id.ivOperator);
            TextView number = view.findViewById(R.id.tvNumber);
            TextView recharge_amount = view.findViewById(R.id.tvRechargeAmount);
            TextView recharge_date = view.findViewById(R.id.tvRechargeDate);
            TextView status = view.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeDetails = recentList.get(i);
            String recharge_id = rechargeDetails.get("recharge_id");
            String operator_id = rechargeDetails.get("operator_id");

            loadImage(this, operator_image, rechargeDetails.get("operator_image"));
            number.setText(rechargeDetails.get("number"));
            recharge_amount.setText(rechargeDetails.get("amount"));
            recharge_date.setText(rechargeDetails.get("date"));

            String recharge_status = rechargeDetails.get("status");
            // Each known status gets its own colour and label. An unmatched status keeps the
            // layout's default text, and a missing status would throw on equals.
            if (recharge_status.equals(TransactionStatus2.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (recharge_status.equals(TransactionStatus2.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (recharge_status.equals(TransactionStatus2.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (recharge_status.equals(TransactionStatus2.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (recharge_status.equals(TransactionStatus2.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }
            // Tapping a row hands its status and recharge id to GasRechargeReportClickListener.
            view.setOnClickListener(new GasRechargeReportClickListener(this, recharge_status, recharge_id));

            ViewUtils.applyClickEffect(view);
            recentLayout.addView(view);
        }
    }

    @Override
    public final void onMessage(String balance) {
        walletBalanceView.setText(balance);
    }

    /**
     * Sends the list loaded so far, which is empty before the operator reply arrives. The result
     * returns under request 9876.
     */
    public final void openOperatorSelector() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "GAS");
        intent.putExtra("OperatorList", operatorList);
        startActivityForResult(intent, 9876);
    }

    public final void fetchRecentRecharges() {
        HashMap<String, String> service = new HashMap<>();
        // The numeric service type is sent as a string after AppUtils.encode, as the other form
        // values are.
        service.put("service_type", AppUtils.encode(String.valueOf(7)));
        new RecentRechargesRequest(this, this, this, service, 2).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
