/*
 * Collects the operator, number and amount for a Google Play recharge, then hands them to the
 * confirm screen for submission. onCreate requests the operator list and recent recharges, and
 * onResume refreshes the wallet balance. onResult parses the operator JSON into the shared
 * operators list, and one OperatorIconLoader per entry later swaps that entry for a copy holding
 * its downloaded bitmap. onProceedClick validates the form and starts the confirm screen with
 * request code 7001. onActivityResult turns the returned response code into a toast or a success
 * dialog, and fills the operator fields from the picker started with 9876.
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

import app.listeners.GooglePlayStoreExitListener;
import app.listeners.GooglePlayStoreHistoryListener;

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


public class GooglePlayStore extends AppCompatActivity implements ApiResponseListener, MessageListener, RecentRechargesListener {
    /**
     * Rebuilt by onResult for each accepted operator response; icon loaders replace entries in
     * place by operator id, and the list is passed to the picker and read for operator images.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public EditText operatorInput, numberInput, amountInput;
    public Button proceedButton;
    public TextView walletBalanceText, operatorIdText;

    /**
     * onResult parses only while state equals readyState (both 1 once onCreate assigns state), so
     * any other state value makes it ignore responses.
     */
    public Integer state = 0;
    public Integer readyState = 1;
    public LinearLayout rechargeLayout;

    /**
     * The amount is parsed first; empty or non-numeric text falls back to 0.0, so "abc" fails the
     * positive-amount check below. The checks run in a fixed order, and only the first failure is
     * reported, with focus moved to that field when there is one.
     */
    public void onProceedClick(View view) {
        Double rechargeAmount;
        try {
            rechargeAmount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            rechargeAmount =  0.0;
        }

        Boolean cancel = false;
        View focusView = null;
        // An operator id of "" or "0" means no operator has been chosen yet; a toast is used
        // because there is no field to mark, so focusView stays null.
        if (InputUtils.textEquals(operatorIdText, "") || InputUtils.textEquals(operatorIdText,"0")) {
            cancel = true;
            focusView = null;
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if(InputUtils.textEquals(numberInput, "")){
            cancel = true;
            numberInput.setError(getResources().getString(R.string.please_enter_whatsapp_number));
            focusView = numberInput;
        } else if(InputUtils.getTextLength(numberInput) != 10 || !InputUtils.isValidMobile(numberInput)){
            cancel = true;
            numberInput.setError(getResources().getString(R.string.please_enter_valid_whatsapp_number));
            focusView = numberInput;
        }  else if(rechargeAmount.compareTo(0.0) <= 0) {
            cancel = true;
            amountInput.setError(getResources().getString(R.string.please_enter_coupon_amount));
            focusView = amountInput;
        }

        if (cancel) {
            if(focusView != null) {
                focusView.requestFocus();
            }
        } else {
            Intent intent = new Intent(GooglePlayStore.this, GooglePlayStoreConfirm.class);
            InputUtils.putTextExtra(operatorInput, intent, "Operator");
            InputUtils.putTextExtra(numberInput, intent, "Number");
            InputUtils.putTextExtra(amountInput, intent, "Amount");
            InputUtils.putTextExtra(operatorIdText, intent, "OperatorID");

            // The operator icon is looked up by the selected id and encoded to bytes, because the
            // confirm screen rebuilds its operator image from this byte array extra.
            Bitmap bitmap = AppUtils.getOperatorImage(operators, operatorIdText.getText().toString());
            byte[] byteArray = AppUtils.encodeBitmap(bitmap);
            intent.putExtra("OperatorImage", byteArray);
            // Request code 7001 routes the confirm screen's reply to the first branch of
            // onActivityResult.
            startActivityForResult(intent, 7001);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 7001: result of the confirm screen, 9876: operator picker
        if (requestCode == 7001 && resultCode == RESULT_OK && data != null) {
            // The confirm screen returns a ResponseCode name in "Response", and it is matched by
            // its string form; a code that matches no branch is silently ignored.
            String responseCode = data.getStringExtra("Response");
            if (responseCode.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (responseCode.equals(ResponseCode.RECHARGE_SUBMITTED.toString())) {
                // The success dialog reads the values still present in the form fields, so it
                // shows what was just submitted.
                final String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Because the dialog is not cancelable, only the OK button's
                // GooglePlayStoreExitListener can close it.
                builder.setCancelable(false);
                LayoutInflater layoutInflater = LayoutInflater.from(this);
                View dialogView = layoutInflater.inflate(R.layout.dialog_view, null);

                TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = dialogView.findViewById(R.id.tvAmount);
                Button btnOk = dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(message);
                ivOperator.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString()));
                tvNumber.setText(numberInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString().trim());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());
                builder.setView(dialogView);

                AlertDialog dialog = builder.create();
                // A transparent window background lets the dialog layout's own shape show instead
                // of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // The listener is attached after show() and receives the dialog itself, so it can
                // dismiss it.
                btnOk.setOnClickListener(new GooglePlayStoreExitListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (responseCode.equals(ResponseCode.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (responseCode.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (responseCode.equals(ResponseCode.TRY_LATER.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (responseCode.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (responseCode.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (responseCode.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (responseCode.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (responseCode.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The picker returns both id and name; the id view is what validation and the icon
            // lookup read, and the name is what the user sees.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == 7002 && resultCode == RESULT_OK && data != null) {
            // This branch passes the response code to AppUtils.handleResponse, with this activity
            // as both context and listener.
            String responseCode = data.getStringExtra("Response");
            AppUtils.handleResponse(responseCode, this, this);
        }
    }

    /**
     * Requests recent recharges for this service, sending the service type value encrypted; the
     * rows come back through showRecentRecharges.
     */
    public final void fetchServiceInfo() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encrypt(String.valueOf(18)));
        new RecentRechargesRequest(this, this, this, params, 2).send();
    }

    // Downloads an operator's icon and puts it into the operator list.
    public final class OperatorIconLoader extends AsyncTask {
        /**
         * Kept from doInBackground so onPostExecute knows which operator entry to replace.
         */
        public Operator operatorItem;

        @Override
        public final Object doInBackground(Object[] objects) {
            // Only the first element of the argument array is used; onResult always passes a
            // single-element array.
            operatorItem = ((Operator[]) objects)[0];
            Bitmap bitmap = null;
            // An empty image name skips the download entirely, so the entry ends up with a null
            // bitmap.
            if (!operatorItem.getImage_name().equals("")){
                String url = ApiUrls.IMAGE_BASE_URL + operatorItem.getImage_name();
                // The stream is closed by try-with-resources; any failure, such as a bad URL or a
                // network error, is printed, and a null bitmap is returned.
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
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
            // A new Operator is built with the same id, name and image name plus the decoded
            // bitmap, then stored at the index found by operator id.
            Operator operator = new Operator(operatorItem.getOperator_id(), operatorItem.getOperator_name(),
                    operatorItem.getImage_name(), bitmap);
            operators.set(AppUtils.getOperatorIndex(operators, operatorItem.getOperator_id()), operator);
        }
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(GooglePlayStore.this, AddMoneyOptions.class));
    }

    /**
     * Receives a message string and shows it as the wallet balance; onResume passes this activity
     * to WalletBalanceRequest as one of its arguments.
     */
    @Override
    public final void onMessage(String message) {
        walletBalanceText.setText(message);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before the requests below are sent, because their callbacks write
        // into these fields.
        setContentView(R.layout.activity_google_play_store);
        getSupportActionBar().setTitle(R.string.google_play_store);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        operatorInput = findViewById(R.id.txtOperator);
        numberInput = findViewById(R.id.txtMobileNumber);
        amountInput = findViewById(R.id.txtAmount);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        rechargeLayout = findViewById(R.id.recent_recharge_layout);

        Boolean isOperatorListAvailable = true;
        HashMap<String, String> params = new HashMap<>();
        // state is set to readyState before the operator list request, so that onResult accepts
        // and parses the reply.
        state = readyState;
        new ApiCall(GooglePlayStore.this, GooglePlayStore.this, ApiUrls.OPERATOR_LIST, params, GooglePlayStore.this, isOperatorListAvailable).send();
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    @Override
    public final void onResume() {
        super.onResume();
        // The balance view is looked up here rather than in onCreate, and the balance request is
        // sent again on every resume, for example after returning from the add money screen.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // onBackPressed closes the screen, and the super call's return value is passed through.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final void onResult(String result, boolean isError) {
        // Error responses, and any response that arrives while state differs from readyState, are
        // ignored.
        if (!isError && state.compareTo(readyState) == 0) {
            // A plain "1" result is treated as a notice that no package is assigned, not as
            // operator data.
            if (result.equals("1")) {
                AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // A fresh list replaces the old one, so entries from an earlier response are
                    // dropped.
                    operators = new ArrayList<>();
                    JSONArray jOperators = new JSONArray(result);
                    for (int i = 0; i < jOperators.length(); i++) {
                        JSONObject jOperator = jOperators.getJSONObject(i);
                        String operatorId = jOperator.getString("operator_id");
                        String operatorName = jOperator.getString("operator_name");
                        // Each object must have operator_id, operator_name and icon; a missing key
                        // throws JSONException, which ends the loop and leaves only the operators
                        // added so far.
                        String imageName = jOperator.getString("icon");
                        Operator operator = new Operator(operatorId, operatorName, imageName, null);
                        operators.add(operator);
                        // One loader task is started per operator; each later replaces its own
                        // entry with a copy that carries the bitmap.
                        new OperatorIconLoader().execute(new Operator[]{operator});
                    }

                    Intent intent = getIntent();
                    // The form is pre-filled from the launching intent only after the operator
                    // list has loaded, and only when all four extras are present.
                    if(intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount")
                            && intent.hasExtra("OperatorID")) {
                        numberInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdText.setText(intent.getStringExtra("OperatorID"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the operator picker with the current operators list and the "Google Play" service
     * type; the choice returns under request code 9876.
     */
    public final void openOperatorSelection() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", "Google Play");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // Old rows are cleared first, so repeated calls do not stack; a divider goes before every
        // row except the first, so n rows get n-1 dividers.
        rechargeLayout.removeAllViews();
        for (int i = 0; i<recentRecharges.size(); i++) {
            if (i > 0) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view  = inflater.inflate(R.layout.divider, null);
                rechargeLayout.addView(view);
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View view  = inflater.inflate(R.layout.recent_recharge_view, null);

            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = recentRecharges.get(i);

            final String rechargeId = recentRecharge.get("recharge_id");
            String operatorId = recentRecharge.get("operator_id");
            AppUtils.loadImage(GooglePlayStore.this, ivOperator, recentRecharge.get("operator_image"));
            tvNumber.setText(recentRecharge.get("number"));
            tvRechargeAmount.setText(recentRecharge.get("amount"));
            tvRechargeDate.setText(recentRecharge.get("date"));

            final String status = recentRecharge.get("status");
            // The status string is matched against the TransactionStatus2 names to pick a colour
            // and label; an unmatched status leaves the status view unchanged.
            if(status.equals(TransactionStatus2.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.green));
                tvStatus.setText(R.string.success);
            } else if(status.equals(TransactionStatus2.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(R.string.failed);
            } else if(status.equals(TransactionStatus2.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                tvStatus.setText(R.string.pending);
            } else if(status.equals(TransactionStatus2.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.blue));
                tvStatus.setText(R.string.refund);
            } else if(status.equals(TransactionStatus2.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(R.color.gray));
                tvStatus.setText(R.string.request);
            }

            // Tapping a row hands its status and recharge id to GooglePlayStoreHistoryListener.
            view.setOnClickListener(new GooglePlayStoreHistoryListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(view);
            rechargeLayout.addView(view);
        }
    }
}
