/*
 * Lets the user pay a landline bill. In onCreate it requests recent recharges and, through
 * fetchOperators, the operator list for service type 5. onResult parses the operators, starts one
 * image download per operator, and pre-fills the form from the launching intent. onProceedClick
 * validates the form and opens LandlineBillConfirm. Its answer comes back to onActivityResult,
 * which shows a summary dialog on SUCCESS or a toast for the known error codes. The wallet balance
 * is re-requested on every onResume and shown through onMessage.
 */
package com.fennotro.recharge;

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
import app.core.ResultCodes;
import app.core.TransactionStatus2;
import app.core.ViewUtils;
import app.recharge.listeners.LandlineDismissFinishClickListener;
import app.recharge.listeners.LandlineRechargeReportClickListener;
import app.recharge.listeners.LandlineTextWatcher;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Operator;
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
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;

public class Landline extends AppCompatActivity implements ApiResponseListener, RecentRechargesListener, MessageListener {

    public static final int TEXT_WATCH_MODE = 0;
    /**
     * Request codes for the bill confirmation screen, the cancel flow and the operator picker,
     * matched in onActivityResult.
     */
    private static final int REQUEST_CODE_PAY = 6001, REQUEST_CANCEL = 6002, GET_OPERATOR = 9876;
    /**
     * Replaced wholesale by onResult, then updated in place as each operator's image finishes
     * loading.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    public EditText operatorInput, stdCodeInput, landlineNumberInput, amountInput, accountNumberInput;
    public Button proceedButton;
    public LinearLayout accountNumberLayout, recentRechargeLayout;
    public TextView operatorIdText, walletBalanceText;
    public ArrayList<String> operatorCodes;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A response that matches none of the codes below leaves the screen unchanged.
        if (requestCode == REQUEST_CODE_PAY && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("Response");
            if (result.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.service_not_active));
            } else if (result.equals(ResponseCode.SUCCESS.toString())) {

                String title = getResources().getString(R.string.bill_payment_request_submitted);

                // The summary dialog cannot be dismissed by back or outside taps; only its OK
                // button, through LandlineDismissFinishClickListener, closes it.
                AlertDialog.Builder builder = new AlertDialog.Builder(Landline.this);
                builder.setCancelable(false);
                View dialogView = LayoutInflater.from(Landline.this).inflate(R.layout.dialog_view, null);
                TextView mobileNumberText = dialogView.findViewById(R.id.tvTitle);
                ImageView operatorImage = dialogView.findViewById(R.id.ivOperator);
                TextView landlineNumberText = dialogView.findViewById(R.id.tvNumber);
                TextView operatorNumberText = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView amountText = dialogView.findViewById(R.id.tvAmount);
                Button closeButton = dialogView.findViewById(R.id.btnOk);
                mobileNumberText.setText(title);
                operatorImage.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdText.getText().toString()));
                // The number is shown as STD code and number joined by a hyphen, e.g. "022" and
                // "1234567" give "022-1234567".
                landlineNumberText.setText(stdCodeInput.getText().toString().trim() + "-" + landlineNumberInput.getText().toString().trim());
                operatorNumberText.setText(operatorInput.getText().toString().trim());
                // The amount is prefixed by the rupee string resource and a space.
                amountText.setText(getResources().getString(R.string.rupee) + " " + amountInput.getText().toString().trim());

                builder.setView(dialogView);

                AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                closeButton.setOnClickListener(new LandlineDismissFinishClickListener(this, dialog));

                ViewUtils.applyClickEffect(closeButton);
            } else if (result.equals(ResponseCode.LOW_BALANCE.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.your_balance_is_low));
            } else if (result.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (result.equals(ResponseCode.TRY_LATER.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.try_after_sometime));
            } else if (result.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.circle_not_active));
            } else if (result.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.operator_not_active));
            } else if (result.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (result.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.system_down));
            } else if (result.equals(ResponseCode.SERVICE_DOWN.toString())) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == GET_OPERATOR && resultCode == RESULT_OK && data != null) {
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdText.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == REQUEST_CANCEL && resultCode == RESULT_OK && data != null) {
            String result = data.getStringExtra("Response");
            AppUtils.handleResponse(result, this, this);
        }
    }

    /**
     * Invalid or empty amounts parse to 0.0 so they fail the positive-amount check below.
     */
    public void onProceedClick(View view) {
        Double amount;
        try {
            amount = Double.parseDouble(amountInput.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        Boolean validationStatus;
        TextView focusViewText;

        // Checks run in order and stop at the first failure. An operator id of "" or "0" means
        // none has been chosen, and that case shows a toast rather than a field error.
        if (InputUtils.textEquals(operatorIdText, "") || InputUtils.textEquals(operatorIdText, "0")) {
            validationStatus = false;
            Integer messageType = ResultCodes.WARNING;
            AppUtils.showToast(Landline.this, getResources().getString(R.string.please_select_operator));
        } else if (InputUtils.textEquals(stdCodeInput, "")) {
            validationStatus = false;
            stdCodeInput.setError(getResources().getString(R.string.please_enter_std_code));
            focusViewText = stdCodeInput;
            focusViewText.requestFocus();
        } else if (InputUtils.textEquals(landlineNumberInput, "")) {
            validationStatus = false;
            landlineNumberInput.setError(getResources().getString(R.string.please_enter_landline_number));
            focusViewText = landlineNumberInput;
            focusViewText.requestFocus();
        } else if (amount.compareTo(0.0d) <= 0) {
            validationStatus = false;
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            focusViewText = amountInput;
            focusViewText.requestFocus();
        } else {
            validationStatus = true;
        }

        if (validationStatus) {
            // All six text fields are forwarded as strings. The account number is sent even when
            // its row is hidden, in which case it is whatever text the field holds.
            Intent intent = new Intent(Landline.this, LandlineBillConfirm.class);
            InputUtils.putTextExtra(operatorInput, intent, "Operator");
            InputUtils.putTextExtra(stdCodeInput, intent, "STDCode");
            InputUtils.putTextExtra(landlineNumberInput, intent, "LandlineNumber");
            InputUtils.putTextExtra(amountInput, intent, "Amount");
            InputUtils.putTextExtra(accountNumberInput, intent, "AccountNumber");
            InputUtils.putTextExtra(operatorIdText, intent, "OperatorID");

            // The operator icon is looked up by id in the loaded list and sent as encoded bytes,
            // since the confirm screen has no list of its own.
            Bitmap operatorBitmap = AppUtils.getOperatorImage(operators, operatorIdText.getText().toString());
            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(operatorBitmap));
            startActivityForResult(intent, REQUEST_CODE_PAY);
        }
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        // Rebuilds the list from scratch on each call. Dividers are placed only between rows, so
        // three recharges give row, divider, row, divider, row.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(Landline.this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View view = LayoutInflater.from(Landline.this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = view.findViewById(R.id.ivOperator);
            TextView landlineNumberText = view.findViewById(R.id.tvNumber);
            TextView amountText = view.findViewById(R.id.tvRechargeAmount);
            TextView dateText = view.findViewById(R.id.tvRechargeDate);
            TextView statusText = view.findViewById(R.id.tvStatus);

            HashMap<String, String> recentRecharge = recentRecharges.get(i);
            String rechargeId = recentRecharge.get("recharge_id");
            String operatorId = recentRecharge.get("operator_id");
            String operatorImageName = recentRecharge.get("operator_image");
            // The icon is loaded by its image name through AppUtils.loadImage, separately from the
            // operator list's own bitmaps.
            AppUtils.loadImage(Landline.this, operatorImage, operatorImageName);

            landlineNumberText.setText(recentRecharge.get("number"));
            amountText.setText(recentRecharge.get("amount"));
            dateText.setText(recentRecharge.get("date"));

            final String status = recentRecharge.get("status");

            // A status that matches none of the five known values keeps the status view's layout
            // defaults.
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.green));
                statusText.setText(R.string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                statusText.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusText.setText(R.string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.yellow));
                statusText.setText(R.string.pending);
            } else if (status.equals(TransactionStatus2.REFUND.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.blue));
                statusText.setText(R.string.refund);
            } else if (status.equals(TransactionStatus2.REQUEST.toString())) {
                statusText.setTextColor(getResources().getColor(R.color.gray));
                statusText.setText(R.string.request);
            }

            // Tapping a row opens the report for that recharge, using its id and status.
            view.setOnClickListener(new LandlineRechargeReportClickListener(this, status, rechargeId));

            ViewUtils.applyClickEffect(view);

            recentRechargeLayout.addView(view);
        }
    }

    public final void fetchOperators() {
        HashMap<String, String> operators = new HashMap<>();
        // Service type 5 selects landline operators. The value is encoded like every other request
        // field.
        operators.put("service_type", AppUtils.encode(String.valueOf(5)));

        new RecentRechargesRequest(this, this, this, operators, 2).send();
    }

    @Override
    public final void onResult(String response, boolean isException) {
        // Exceptions are ignored entirely. A plain "1" means no package is assigned, and any other
        // text is read as a JSON array of operators.
        if (!isException) {
            if (response.equals("1")) {
                Integer messageType = ResultCodes.ERROR;
                AppUtils.showToast(Landline.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
            } else {
                try {
                    // The list is replaced before parsing. If a JSONException occurs, it keeps the
                    // operators added before the bad entry.
                    operators = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String operatorID = jsonObject.getString("operator_id");
                        String operatorName = jsonObject.getString("operator_name");
                        String imageName = jsonObject.getString("icon");

                        // Each operator starts with a null bitmap. OperatorImageLoader replaces it
                        // once its icon has downloaded.
                        Operator operator = new Operator(operatorID, operatorName, imageName, null);
                        operators.add(operator);
                        new OperatorImageLoader().execute(new Operator[]{operator});
                    }

                    Intent intent = getIntent();
                    // Pre-filling needs all four extras. A number such as "022-1234567" is split
                    // into STD code "022" and number "1234567", and one without a hyphen fills
                    // only the number field.
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        String mobileNumberTxt = intent.getStringExtra("Number");
                        if (mobileNumberTxt.contains("-")) {
                            String[] mobileNumberData = mobileNumberTxt.split("-");
                            stdCodeInput.setText(mobileNumberData[0]);
                            landlineNumberInput.setText(mobileNumberData[1]);
                        } else {
                            landlineNumberInput.setText(mobileNumberTxt);
                        }

                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdText.setText(intent.getStringExtra("OperatorID"));
                    }

                    // The watcher is attached after the pre-fill, so setting the operator name
                    // above does not trigger it.
                    operatorInput.addTextChangedListener(new LandlineTextWatcher(this));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final void onMessage(String walletBalance) {
        walletBalanceText.setText(walletBalance);
    }

    public void onAddMoneyClick(View view) {
        Intent intent = new Intent(Landline.this, AddMoneyOptions.class);
        startActivity(intent);
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    /**
     * Sends the current operator list so the picker needs no request of its own. The choice
     * returns under GET_OPERATOR.
     */
    public final void openOperatorSelector() {
        Intent intent = new Intent(Landline.this, SelectOperator.class);
        intent.putExtra("ServiceType", "Landline");
        intent.putExtra("OperatorList", operators);
        startActivityForResult(intent, GET_OPERATOR);
    }

    /**
     * Downloads one operator icon off the main thread and puts an updated Operator back into the
     * shared list.
     */
    public final class OperatorImageLoader extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] operators) {
            Bitmap bitmap = null;
            operator = ((Operator[]) operators)[0];
            // An empty image name skips the download and yields a null bitmap. A failed download
            // or decode also yields null.
            if (!operator.getImage_name().equals("")) {
                String imageURL = ApiUrls.OPERATOR_IMAGE_URL + operator.getImage_name();
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(imageURL))) {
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
            // Operator objects are replaced rather than changed: a new one with the bitmap is
            // stored at the index found by operator id.
            Operator newOperator = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);
            operators.set(AppUtils.getOperatorIndex(operators, operator.getOperator_id()), newOperator);
            if (newOperator.getOperator_id().equals(operatorIdText.getText().toString().trim())) {
                Objects.requireNonNull(Landline.this);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landline);

        getSupportActionBar().setTitle(R.string.landline);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Holds two operator codes. Nothing else in this class reads the list.
        operatorCodes = new ArrayList<>();
        operatorCodes.add("38");
        operatorCodes.add("39");

        operatorInput = findViewById(R.id.txtOperator);
        stdCodeInput = findViewById(R.id.txtSTDCode);
        landlineNumberInput = findViewById(R.id.txtLandlineNumber);
        amountInput = findViewById(R.id.txtAmount);
        accountNumberInput = findViewById(R.id.txtAccountNumber);
        accountNumberLayout = findViewById(R.id.lvAccountNumber);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdText = findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        accountNumberLayout.setVisibility(View.GONE);
        // Asks for recent recharges with an empty parameter map as soon as the screen is built.
        new ApiCall(this, this, ApiUrls.GET_RECENT_RECHARGE, new HashMap<String, String>(), this, true).send();

        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        // The operator list is requested after the click handlers are set. Pre-filling waits for
        // its reply in onResult.
        fetchOperators();

        operatorIdText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Landline landline = Landline.this;
                int mode = Landline.TEXT_WATCH_MODE;
                Objects.requireNonNull(landline);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The balance view is looked up here, before the request is sent, because onMessage writes
        // into it. Running this on every resume also refreshes the balance after returning from
        // AddMoneyOptions.
        walletBalanceText = findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(this, this, this, Boolean.FALSE, 4).send();
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

}
