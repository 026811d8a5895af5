/*
 * Drives a FASTag recharge screen. On creation it loads the operator list from the server. The
 * user then picks an operator and enters a vehicle number and amount. From there the screen either
 * goes straight to FastagConfirm or first fetches bill details and passes those along as well.
 * Every API reply arrives in onResult, and the shared field currentMode, set just before each
 * ApiCall is sent, decides whether a reply is parsed as an operator list or as bill info. Operator
 * icons are downloaded by one background task per operator and written back into the shared
 * operators list. That list later supplies the image for the confirm screen and for the success
 * dialog, while onActivityResult dispatches returning screens by request code.
 */
package com.fennotro.recharge.more_services;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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


import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;

import app.listeners.FastagDismissListener;
import app.listeners.FastagHistoryListener;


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
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;

/**
 * The activity is its own listener for API replies, text messages and recent-recharge lists, which
 * is why the requests below pass this activity in as their callback arguments.
 */
public class Fastag extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {

    public static final int defaultIndex = 0;
    public Button proceedButton;
    public EditText operatorInput, amountInput, vehicleNumberInput;
    public TextView operatorIdInput, walletBalanceView;
    /**
     * Rebuilt by the operator-list reply in onResult, then each entry is replaced in place once
     * its icon loader finishes. It is also sent to SelectOperator and searched by operator ID
     * whenever an operator image is needed.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Holds which request the next reply belongs to: modeOperators (1) or modeBillInfo (2). The
     * initial 0 matches neither branch in onResult. Only one mode is held at a time, so setting a
     * new mode before an earlier reply arrives makes that reply be parsed under the new mode.
     */
    public Integer currentMode = 0;
    public Integer modeOperators = 1;
    public Integer modeBillInfo = 2;

    public LinearLayout recentRechargeLayout;

    /**
     * Checks the operator first and the vehicle number second, and reports only the first failure.
     * An ID of "" or "0" both count as no operator chosen, so with ID "0" and an empty number only
     * the select-operator message appears. The amount is not checked here.
     */
    public final Boolean validateInputs() {
        Boolean valid = true;
        if (InputUtils.textEquals(operatorIdInput, "") || InputUtils.textEquals(operatorIdInput, "0")) {
            valid = false;
            AppUtils.showMessage(Fastag.this, getResources().getString(R.string.please_select_operator));
        } else if (InputUtils.textEquals(vehicleNumberInput, "")) {
            valid = false;
            // The error is shown on the field itself and focus moves there, instead of showing a
            // general message as the operator check does.
            vehicleNumberInput.setError(getResources().getString(R.string.please_enter_vehicle_registration_number));
            vehicleNumberInput.requestFocus();
        }
        return valid;
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Nothing is handled when isError is true. Only results with isError false are processed.
        if (!isError) {
            // Integer fields are compared with compareTo rather than ==, so the values are
            // compared and not the boxed objects.
            if (currentMode.compareTo(modeOperators) == 0) {
                // In operator mode the reply "1" is treated as a plain code rather than a JSON
                // array, and only a message is shown.
                if (result.equals("1")) {
                    AppUtils.showMessage(Fastag.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A new list is created so that a repeated load replaces the operators
                        // instead of appending duplicates.
                        operators = new ArrayList<>();
                        JSONArray jArray = new JSONArray(result);
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jObj = jArray.getJSONObject(i);
                            String operator_id = jObj.getString("operator_id");
                            String operator_name = jObj.getString("operator_name");
                            String icon = jObj.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, icon, null);
                            operators.add(operator);
                            // Each operator is added to the list before its loader starts, so the
                            // loader's later index lookup by ID can find it.
                            new OperatorIconLoader().execute(new Operator[]{operator});
                        }

                        // Check if any data passed
                        Intent intent = getIntent();
                        // All four extras must be present for the form to be prefilled; a partial
                        // set fills nothing. This runs after the list is built so that the
                        // prefilled operator ID matches a loaded operator.
                        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                            vehicleNumberInput.setText(intent.getStringExtra("Number"));
                            operatorInput.setText(intent.getStringExtra("Operator"));
                            amountInput.setText(intent.getStringExtra("Amount"));
                            operatorIdInput.setText(intent.getStringExtra("OperatorID"));
                        }
                    } catch (JSONException e) {
                        // A malformed element stops parsing there, leaving operators holding only
                        // the entries parsed before it, and no prefill happens.
                        e.printStackTrace();
                    }
                }
            } else if (currentMode.compareTo(modeBillInfo) == 0) {
                try {
                    // The intent is filled with the form values and the operator image first. The
                    // bill fields are added and the screen started only when the reply status is
                    // "1"; otherwise the server's message is shown and the intent is dropped.
                    Intent i = new Intent(Fastag.this, FastagConfirm.class);
                    i.putExtra("Operator", operatorInput.getText().toString().trim());
                    i.putExtra("VehicleRegistrationNumber", vehicleNumberInput.getText().toString().trim());
                    i.putExtra("Amount", amountInput.getText().toString().trim());
                    i.putExtra("OperatorID", operatorIdInput.getText().toString().trim());

                    Bitmap operatorImage = AppUtils.getOperatorImage(operators, operatorIdInput.getText().toString());
                    i.putExtra("OperatorImage", AppUtils.encodeBitmap(operatorImage));

                    JSONObject mainObj = new JSONObject(result);
                    String status = mainObj.getString("status");
                    String message = mainObj.getString("message");
                    if (status.equals("1")) {
                        JSONObject jObj = mainObj.getJSONObject("data");

                        String CustomerName = jObj.getString("CustomerName");
                        String BillNumber = jObj.getString("BillNumber");
                        String BillPeriod = jObj.getString("BillPeriod");
                        String BillDate = jObj.getString("BillDate");
                        String BillDueDate = jObj.getString("BillDueDate");
                        String BillAmount = jObj.getString("BillAmount");

                        String max_recharge_amount = jObj.getString("max_recharge_amount");
                        String tag_status = jObj.getString("tag_status");
                        // Keys are read exactly as the reply spells them, including
                        // "vehical_model". getString throws if any key is absent, which lands in
                        // the catch below so no screen opens.
                        String vehical_model = jObj.getString("vehical_model");

                        i.putExtra("CustomerName", CustomerName);
                        i.putExtra("BillNumber", BillNumber);
                        i.putExtra("BillPeriod", BillPeriod);
                        i.putExtra("BillDate", BillDate);
                        i.putExtra("BillDueDate", BillDueDate);
                        i.putExtra("BillAmount", BillAmount);

                        i.putExtra("max_recharge_amount", max_recharge_amount);
                        i.putExtra("tag_status", tag_status);
                        i.putExtra("vehical_model", vehical_model);

                        // Uses the same request code 7001 as onProceedClick, so both routes to
                        // FastagConfirm return into the same branch of onActivityResult.
                        startActivityForResult(i, 7001);
                    } else {
                        AppUtils.showMessage(Fastag.this, message);
                    }
                } catch (Exception e) {
                    // Any failure here, including a missing JSON key, is only printed: no screen
                    // opens and no message is shown.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Raw AsyncTask that takes a one-element Operator array. It downloads and decodes the icon on
     * a background thread, then on the UI thread swaps a copy carrying the bitmap into operators
     * at the index found by operator ID.
     */
    public final class OperatorIconLoader extends AsyncTask {

        public Operator operator;

        @Override
        public final Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];
            // An empty image name skips the network and yields null, so the stored copy carries a
            // null bitmap.
            if (!operator.getImage_name().equals("")) {
                String imageUrl = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                // try-with-resources closes the stream. Any failure, whether a bad URL, a network
                // error or an unreadable image, is printed and null is returned.
                try (InputStream in = new URL(imageUrl).openStream()) {
                    return BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute((Bitmap) result);
            // A new Operator carrying the bitmap is built instead of changing the original. It is
            // stored at the index looked up at completion time, so it lands on the right entry
            // even when loaders finish out of order.
            Operator loadedOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), (Bitmap) result);
            int pos = AppUtils.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(pos, loadedOperator);
            if(loadedOperator.getOperator_id().equals(operatorIdInput.getText().toString().trim())) {

            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result from FastagConfirm, whether started from onProceedClick or from the bill-info
        // path.
        if (requestCode == 7001) {
            // Handle Activity FastagConfirm
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");
                    // The Response extra is compared with the string form of each ResponseCode
                    // constant. Each error code maps to a message, REQUEST_SENT opens the success
                    // dialog, and any other value does nothing.
                    if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.your_balance_is_low));
                    } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (response.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.try_after_sometime));
                    } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.circle_not_active));
                    } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.operator_not_active));
                    } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.system_down));
                    } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                        AppUtils.showMessage(Fastag.this, getResources().getString(R.string.service_down));
                    } else if (response.equals(ResponseCode.REQUEST_SENT.toString())) {
                        // The success dialog shows the operator image looked up by the current
                        // operator ID, the vehicle number, and the operator name from the form.
                        // The amount comes from the returned extra rather than from the input
                        // field.
                        String message = getResources().getString(R.string.recharge_request_submitted);
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Fastag.this);
                        // Not cancelable, so the dialog can only be closed through btnOk, whose
                        // listener is given the dialog.
                        alertDialogBuilder.setCancelable(false);

                        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_view, null);
                        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
                        ImageView ivOperator = (ImageView) dialogLayout.findViewById(R.id.ivOperator);
                        TextView tvNumber = (TextView) dialogLayout.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = (TextView) dialogLayout.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = (TextView) dialogLayout.findViewById(R.id.tvAmount);
                        Button btnOk = (Button) dialogLayout.findViewById(R.id.btnOk);

                        tvTitle.setText(message);
                        ivOperator.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdInput.getText().toString()));
                        tvNumber.setText(vehicleNumberInput.getText().toString().trim());
                        tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                        tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
                        alertDialogBuilder.setView(dialogLayout);

                        final AlertDialog alertDialog = alertDialogBuilder.create();
                        // The window background is made transparent so only dialog_view's own
                        // background is visible around its content.
                        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                        alertDialog.show();
                        btnOk.setOnClickListener(new FastagDismissListener(Fastag.this, alertDialog));
                        ViewUtils.applyClickEffect(btnOk);
                    }
                }
            }
        } else if (requestCode == 9876) {
            // Handle Activity SelectOperator
            if (resultCode == Activity.RESULT_OK && data != null) {
                // SelectOperator returns both the ID and the name. The ID goes into
                // operatorIdInput, which validateInputs and every image lookup read.
                String OperatorID = data.getStringExtra("OperatorID");
                String OperatorName = data.getStringExtra("OperatorName");
                operatorIdInput.setText(OperatorID);
                operatorInput.setText(OperatorName);
            }
        } else if (requestCode == 7002) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The Response extra is passed to AppUtils.handleResponse, together with this
                // activity as both context and listener.
                String response = data.getStringExtra("Response");
                AppUtils.handleResponse(response, Fastag.this, this);
            }
        }
    }

    /**
     * Sends the form straight to FastagConfirm without fetching bill details. Only the operator
     * and vehicle number are validated; the amount is passed as typed.
     */
    public void onProceedClick(View view) {
        if (validateInputs()) {
            Intent i = new Intent(Fastag.this, FastagConfirm.class);
            InputUtils.putTextExtra(operatorInput, i, "Operator");
            InputUtils.putTextExtra(vehicleNumberInput, i, "VehicleRegistrationNumber");
            InputUtils.putTextExtra(amountInput, i, "Amount");
            InputUtils.putTextExtra(operatorIdInput, i, "OperatorID");

            Bitmap operatorImage = AppUtils.getOperatorImage(operators, operatorIdInput.getText().toString());
            // The bitmap is encoded into an extra so the confirm screen can show the icon without
            // downloading it again.
            i.putExtra("OperatorImage", AppUtils.encodeBitmap(operatorImage));

            startActivityForResult(i, 7001);
        }
    }

    public void onViewInfoClick(View view) {
        if (validateInputs()) {
            // The mode must be set before the call is sent so that the reply is parsed by the
            // bill-info branch of onResult.
            currentMode = modeBillInfo;
            HashMap<String, String> postData = new HashMap<>();
            InputUtils.putText(operatorIdInput, postData, "operator_id");
            postData.put("number", AppUtils.encode(vehicleNumberInput.getText().toString().trim()));
            // other_value is always sent, as an encoded empty string.
            postData.put("other_value", AppUtils.encode(""));
            new ApiCall(Fastag.this, this, ApiUrls.FASTAG_BILL_INFO, postData, this, true).send();
        }
    }

    /**
     * Asks for recent recharges of the numeric service type 19, sent through AppUtils.encode. This
     * activity is passed in the listener argument slots, and the trailing 2 is forwarded
     * unchanged.
     */
    public final void fetchRecentRecharges() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("service_type", AppUtils.encode(String.valueOf(19)));
        new RecentRechargesRequest(this, this, this, postData, 2).send();
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    /**
     * Passes the current operators list, including any icons loaded so far, as a Serializable
     * extra, so its Operator entries must be serializable too. The choice comes back under request
     * code 9876.
     */
    public final void openOperatorSelection() {
        Intent i = new Intent(Fastag.this, SelectOperator.class);
        i.putExtra("ServiceType", "FasTag");
        i.putExtra("OperatorList", operators);
        startActivityForResult(i, 9876);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Handles the action bar's up arrow like the back button before letting the superclass
        // handle it as well.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fastag);

        getSupportActionBar().setTitle(R.string.fastag);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        vehicleNumberInput = (EditText) findViewById(R.id.txtVehicleRegistrationNumber);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        operatorIdInput = (TextView) findViewById(R.id.txtOperatorID);

        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);

        // Fetch operators
        HashMap<String, String> postData = new HashMap<>();
        // Set before sending so that the reply to this first request is parsed as the operator
        // list.
        currentMode = modeOperators;
        new ApiCall(Fastag.this, Fastag.this, ApiUrls.FASTAG_OPERATORS, postData, Fastag.this, true).send();

        // Tapping the operator field opens the selector, just as onChangeOperatorClick does.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelection();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        fetchRecentRecharges();

        operatorIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The balance view is looked up and the balance requested on every resume, so returning
        // from AddMoneyOptions or another screen refreshes the shown balance.
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeList) {
        // Old rows are removed first so that repeated calls rebuild the list instead of appending
        // to it.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < rechargeList.size(); i++) {
            // A divider goes only between rows. For three recharges that gives dividers before
            // rows 2 and 3, so n rows get n minus 1 dividers.
            if (i > 0) {
                View divider = LayoutInflater.from(Fastag.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View rowView = LayoutInflater.from(Fastag.this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = (ImageView) rowView.findViewById(R.id.ivOperator);
            TextView tvNumber = (TextView) rowView.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = (TextView) rowView.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = (TextView) rowView.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = (TextView) rowView.findViewById(R.id.tvStatus);

            HashMap<String, String> recharge = rechargeList.get(i);
            String recharge_id = recharge.get("recharge_id");
            String operator_id = recharge.get("operator_id");
            String operator_image = recharge.get("operator_image");
            AppUtils.loadImage(Fastag.this, ivOperator, operator_image);
            tvNumber.setText(recharge.get("number"));
            tvRechargeAmount.setText(recharge.get("amount"));
            tvRechargeDate.setText(recharge.get("date"));
            String recharge_status = recharge.get("status");

            // The status string is compared with the string form of each TransactionStatus2
            // constant. A status matching none of them leaves tvStatus with its layout defaults.
            if (recharge_status.equals(TransactionStatus2.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if (recharge_status.equals(TransactionStatus2.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if (recharge_status.equals(TransactionStatus2.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if (recharge_status.equals(TransactionStatus2.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if (recharge_status.equals(TransactionStatus2.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Tapping a row hands its status and recharge ID to FastagHistoryListener.
            rowView.setOnClickListener(new FastagHistoryListener(Fastag.this, recharge_status, recharge_id));
            ViewUtils.applyClickEffect(rowView);
            recentRechargeLayout.addView(rowView);
        }
    }

    @Override
    public final void onMessage(String message) {
        // Writes the received text into the balance view that onResume looks up.
        walletBalanceView.setText(message);
    }

    public void onAddMoneyClick(View view) {
        // Opens the add-money screen. When the user comes back, onResume requests the wallet
        // balance again.
        startActivity(new Intent(Fastag.this, AddMoneyOptions.class));
    }
}
