/*
 * Runs an electricity bill payment screen: it loads the operator list, lets the user pick an
 * operator, builds input fields from that operator's parameter list, fetches the bill and hands it
 * to ElectricityBill for payment. All server calls share one ApiResponseListener, onResult, which
 * reads the shared currentRequest field to decide how to parse each response, so every send must
 * first set currentRequest. The usual order is operator list from onCreate, then parameters after
 * a provider is chosen, then optionally billing units, then the bill fetch from onProceedClick.
 * The payment outcome comes back through onActivityResult under request code 4001. Operator icons
 * download in the background through ProviderIconLoader, and recent recharges are loaded
 * separately into their own layout.
 */
package com.fennotro.recharge;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;
import app.recharge.listeners.ElectricityEuronetFinishClickListener;
import app.recharge.listeners.ElectricityEuronetHistoryClickListener;
import app.ui.listeners.DialogDismissCallback;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.ElectricityProvider;
import com.fennotro.shreerecharge.R;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RecentRechargesListener;
import app.dialog.ConfirmDialog;
import app.request.RequestConfig;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;

/**
 * Gets server JSON through onResult (ApiResponseListener) and the recent recharge list through
 * showRecentRecharges (RecentRechargesListener); this activity passes itself as the listener for
 * both kinds of request.
 */
public class ElectricityEuronet extends AppCompatActivity implements RecentRechargesListener, ApiResponseListener {

    /**
     * txtOperatorID holds the selected operator id as text. It is the source of the operator_id
     * request parameter and the key for operator lookups in providers.
     */
    public TextView txtOperatorID, tvConsumerNumber, tvBillingUnit;
    public EditText txtProvider, txtConsumerNumber, txtCustomerMobileNumber;
    public Button btnProceed;
    /**
     * The visibility of lvBillingUnit doubles as a flag: it is VISIBLE only when the operator's
     * parameter list has a second entry, and validation, the bill intent and updateFieldLabels all
     * test it.
     */
    public LinearLayout recent_recharge_layout, otherParametersLayout, lvBillingUnit;
    public AutoCompleteTextView txtBillingUnit;

    // Tells which request the next response in onResult belongs to
    public Integer currentRequest = 0;
    /**
     * These four codes are compared with compareTo in onResult. They must stay distinct from each
     * other and from the initial value 0, which matches no branch.
     */
    public final Integer operatorListRequest = 1;
    public final Integer parameterRequest = 2;
    public final Integer billingUnitRequest = 3;
    public final Integer billFetchRequest = 4;

    /**
     * Filled from the operator-list response, with MSEDCL kept at index 0. ProviderIconLoader
     * later swaps entries in place to add bitmaps, and the list is passed to SelectProvider as an
     * intent extra.
     */
    public ArrayList<ElectricityProvider> providers = new ArrayList<>();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricity_euronet);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.electricity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtOperatorID = findViewById(R.id.txtOperatorID);
        txtProvider = findViewById(R.id.txtProvider);
        tvConsumerNumber = findViewById(R.id.tvConsumerNumber);
        txtConsumerNumber = findViewById(R.id.txtConsumerNumber);
        lvBillingUnit = findViewById(R.id.lvBillingUnit);
        tvBillingUnit = findViewById(R.id.tvBillingUnit);
        txtBillingUnit = findViewById(R.id.txtBillingUnit);
        txtCustomerMobileNumber = findViewById(R.id.txtCustomerMobileNumber);
        btnProceed = findViewById(R.id.btnProceed);
        recent_recharge_layout = findViewById(R.id.recent_recharge_layout);
        otherParametersLayout = findViewById(R.id.otherParametersLayout);

        // The billing unit row stays hidden until a parameter response lists a second parameter.
        lvBillingUnit.setVisibility(View.GONE);
        txtCustomerMobileNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the error stays on the field until the text passes
                // InputUtils.isValidMobile; onProceedClick also checks the length.
                if (!InputUtils.isValidMobile(txtCustomerMobileNumber)) {
                    txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtCustomerMobileNumber.requestFocus();
                }
            }
        });

        Boolean showProgressDialog = true;
        HashMap<String, String> params = new HashMap<>();
        // Must be set before send so that the response is parsed as the operator list.
        currentRequest = operatorListRequest;
        new ApiCall(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.ELECTRICITY_OPERATORS, params, ElectricityEuronet.this, showProgressDialog).send();

        txtProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ElectricityEuronet.this, SelectProvider.class);
                intent.putExtra("ServiceType", "Electricity");
                intent.putExtra("OperatorList", providers);
                // The result comes back to onActivityResult under 9876 with OperatorID and
                // OperatorName extras.
                startActivityForResult(intent, 9876);
            }
        });

        ViewUtils.applyClickEffect(btnProceed, txtProvider);
        // The recent-recharges request does not touch currentRequest, so it can run alongside the
        // operator-list call without changing how onResult routes responses.
        fetchRecentRecharges();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9876) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String operator_id = data.getStringExtra("OperatorID");
                    String operator_name = data.getStringExtra("OperatorName");
                    txtOperatorID.setText(operator_id);
                    txtProvider.setText(operator_name);
                    // Picking a provider resets the billing unit field and extra rows, then
                    // requests that operator's parameter list.
                    fetchParameters();
                }
            }
        } else if (requestCode == 4001) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");
                    // The Response extra is compared against ResponseCode strings in turn. Only
                    // REQUEST_SUBMITTED opens the receipt dialog; each other known code shows a
                    // message, and an unmatched code shows nothing.
                    if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.service_not_active));
                    } else if (response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                        String title = getResources().getString(R.string.bill_payment_request_submitted);
                        String message = getResources().getString(R.string.rupee) + " " + amount;
                        AlertDialog.Builder builder = new AlertDialog.Builder(ElectricityEuronet.this);
                        builder.setCancelable(false);
                        // The receipt view is inflated with a null parent, so its layout params
                        // come from the dialog that hosts it.
                        View view = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.dialog_view, null);
                        TextView tvTitle = view.findViewById(R.id.tvTitle);
                        ImageView ivOperator = view.findViewById(R.id.ivOperator);
                        TextView tvNumber = view.findViewById(R.id.tvNumber);
                        TextView tvOperatorCircle = view.findViewById(R.id.tvOperatorCircle);
                        TextView tvAmount = view.findViewById(R.id.tvAmount);
                        Button btnOk = view.findViewById(R.id.btnOk);
                        tvTitle.setText(title);
                        // The icon is looked up in providers by the current operator id, so it
                        // shows the bitmap ProviderIconLoader has stored by this time, if any.
                        ivOperator.setImageBitmap(AppUtils.getOperatorImage(providers, txtOperatorID.getText().toString()));
                        tvNumber.setText(txtConsumerNumber.getText().toString().trim());
                        tvOperatorCircle.setText(txtProvider.getText().toString().trim());
                        tvAmount.setText(message);
                        builder.setView(view);
                        AlertDialog dialog = builder.create();
                        // A transparent window background lets the inflated layout's own
                        // background set the dialog's look.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                        // The listener gets the dialog so it can handle the dismiss and finish
                        // step; the dialog is not cancelable, so this button is the way out.
                        btnOk.setOnClickListener(new ElectricityEuronetFinishClickListener(ElectricityEuronet.this, dialog));
                        ViewUtils.applyClickEffect(btnOk);
                    } else if (response.equals(ResponseCode.LOW_BALANCE.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.your_balance_is_low));
                    } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.please_enter_valid_amount));
                    } else if (response.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.try_after_sometime));
                    } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.circle_not_active));
                    } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.operator_not_active));
                    } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.system_error_please_contact_admin));
                    } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.system_down));
                    } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                        AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.service_down));
                    }
                }
            }
        } else if (requestCode == 4002) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    AppUtils.handleResponse(data.getStringExtra("Response"), ElectricityEuronet.this, ElectricityEuronet.this);
                }
            }
        }
    }

    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            if (currentRequest.compareTo(operatorListRequest) == 0) {
                // A bare "1" body means no package is assigned to the account; any other body is
                // parsed as a JSON array of operators.
                if (result.equals("1")) {
                    AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one, so a repeated operator-list response
                        // does not duplicate entries.
                        providers = new ArrayList<>();
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operator_id = jsonObject.getString("operator_id");
                            String operator_name = jsonObject.getString("operator_name");
                            String image_name = jsonObject.getString("icon");
                            ElectricityProvider provider = new ElectricityProvider(operator_id, operator_name, image_name, null, "", new ArrayList<>());
                            // MSEDCL is inserted at index 0 and the rest are appended, so it is
                            // listed first. Each later insert at 0 shifts indices, which is why
                            // the icon loader looks up positions by id.
                            if (operator_id.equals(ElectricityProvider.MSEDCL)) {
                                providers.add(0, provider);
                            } else {
                                providers.add(provider);
                            }
                            // One AsyncTask per operator. The provider is created with a null
                            // bitmap, and the loader replaces it once the download finishes.
                            new ProviderIconLoader().execute(provider);
                        }

                        Intent intent = getIntent();
                        // Prefilling from the launching intent needs all three of Number, Provider
                        // and OperatorID. Any key missing means no prefill and no parameter
                        // request.
                        if (intent.hasExtra("Number") && intent.hasExtra("Provider")) {
                            if (intent.hasExtra("OperatorID")) {
                                txtOperatorID.setText(intent.getStringExtra("OperatorID"));
                                txtConsumerNumber.setText(intent.getStringExtra("Number"));
                                txtProvider.setText(intent.getStringExtra("Provider"));
                                // The parameter response then runs updateFieldLabels, which clears
                                // txtConsumerNumber.
                                fetchParameters();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (currentRequest.compareTo(parameterRequest) == 0) {
                try {
                    // Expects {status, message, param_details}. Only status "1" builds fields; any
                    // other status shows the server message. For example, three params label the
                    // consumer field, show the billing unit row with the second name, and add one
                    // extra row.
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        JSONArray param_details = jsonObject.getJSONArray("param_details");
                        for (int i = 0; i < param_details.length(); i++) {
                            JSONObject object = param_details.getJSONObject(i);
                            String paramName = object.getString("paramName");
                            if (i == 0) {
                                tvConsumerNumber.setText(paramName);
                            } else if (i == 1) {
                                lvBillingUnit.setVisibility(View.VISIBLE);
                                tvBillingUnit.setText(paramName);
                            } else {
                                // Rows for the third and later parameters are inflated from
                                // parameter_view. onProceedClick and the bill intent read their
                                // txtValue fields in child order, which keeps the order of the
                                // server list.
                                View view = LayoutInflater.from(ElectricityEuronet.this).inflate(R.layout.parameter_view, null);
                                TextView tvTitle = view.findViewById(R.id.tvTitle);
                                tvTitle.setText(paramName);
                                otherParametersLayout.addView(view);
                            }
                        }
                        // updateFieldLabels replaces the consumer-number label set above with a
                        // per-operator label, and may start the billing-unit request.
                        updateFieldLabels();
                    } else {
                        AppUtils.showMessage(ElectricityEuronet.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (currentRequest.compareTo(billingUnitRequest) == 0) {
                ElectricityEuronetBillingUnitAdapter adapter;
                // Each {bu, name} object becomes a BillingUnit. A parse error keeps the units read
                // so far, and the adapter is still set, possibly with an empty list.
                ArrayList<BillingUnit> items = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String unitCode = jsonObject.getString("bu");
                        String name = jsonObject.getString("name");
                        items.add(new BillingUnit(unitCode, name));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adapter = new ElectricityEuronetBillingUnitAdapter(ElectricityEuronet.this, ElectricityEuronet.this, items);
                txtBillingUnit.setAdapter(adapter);

            } else if (currentRequest.compareTo(billFetchRequest) == 0) {
                try {
                    // Status and message are read first so the inner catch can show the server
                    // message. A missing key or a bad body in this outer part is only logged.
                    JSONObject object = new JSONObject(result);
                    String status = object.getString("status");
                    String message = object.getString("message");

                    try {
                        if (status.equals(ResponseCode.SUCCESS.toString())) {
                            JSONObject data = object.getJSONObject("data");
                            String paymentRefNo = data.getString("PaymentRefNo");

                            JSONObject billDetail = data.getJSONObject("BillDetail");
                            // The loop reads AdditionalAmount entries without using them, but
                            // getJSONArray still throws if the array is absent, which sends
                            // control to the inner catch.
                            JSONArray additionalAmount = billDetail.getJSONArray("AdditionalAmount");
                            for (int i = 0; i < additionalAmount.length(); i++) {
                                JSONObject obj = additionalAmount.getJSONObject(i);
                                String name = obj.getString("name");
                                String value = obj.getString("value");
                            }
                            String customerName = billDetail.getString("CustomerName");
                            String amount = billDetail.getString("Amount");
                            String dueDate = billDetail.getString("DueDate");
                            String custConvFee = billDetail.getString("CustConvFee");
                            String custConvDesc = billDetail.getString("CustConvDesc");
                            String billDate = billDetail.getString("BillDate");
                            String billNumber = billDetail.getString("BillNumber");
                            String billPeriod = billDetail.getString("BillPeriod");
                            String billPaymentToken = data.getString("BillPaymentToken");

                            // As with AdditionalAmount, SubscriptionDetails must be present, or
                            // the inner catch shows the message and no bill screen opens.
                            JSONArray subscriptionDetails = data.getJSONArray("SubscriptionDetails");
                            for (int i = 0; i < subscriptionDetails.length(); i++) {
                                JSONObject obj = subscriptionDetails.getJSONObject(i);
                                String name = obj.getString("Name");
                                String value = obj.getString("Value");
                            }
                            String pay2NewRefNo = data.getString("Pay2newRefNo");

                            Intent intent = new Intent(ElectricityEuronet.this, ElectricityBill.class);
                            intent.putExtra("OperatorID", txtOperatorID.getText().toString().trim());
                            intent.putExtra("Provider", txtProvider.getText().toString().trim());
                            intent.putExtra("CustomerMobileNumber", txtCustomerMobileNumber.getText().toString().trim());
                            // The operator icon is passed as an encoded string, taken from the
                            // providers entry for the current id.
                            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(providers, txtOperatorID.getText().toString())));
                            intent.putExtra("ConsumerNumber", txtConsumerNumber.getText().toString().trim());
                            intent.putExtra("BillingUnit", txtBillingUnit.getText().toString().trim());
                            intent.putExtra("ConsumerName", customerName);
                            // A non-numeric or missing-format amount becomes zero rather than
                            // aborting the bill screen.
                            BigDecimal amt;
                            try {
                                amt = new BigDecimal(amount);
                            } catch (Exception e) {
                                amt = BigDecimal.ZERO;
                            }
                            // The amount is divided by 100 before display. For example, "12345"
                            // becomes "123.45", and the zero fallback gives "0".
                            intent.putExtra("BillAmount", amt.divide(new BigDecimal(100)).toPlainString());
                            intent.putExtra("DueDate", dueDate);
                            // Same order as the fetch request in onProceedClick: consumer number,
                            // billing unit (empty when its row is hidden), then each extra row's
                            // value.
                            ArrayList<String> list = new ArrayList<>();
                            list.add(txtConsumerNumber.getText().toString().trim());
                            list.add(txtBillingUnit.getText().toString().trim());
                            for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                                View view = otherParametersLayout.getChildAt(i);
                                EditText txtValue = view.findViewById(R.id.txtValue);
                                list.add(txtValue.getText().toString().trim());
                            }
                            JSONArray jsonArray = new JSONArray(list);
                            intent.putExtra("Parameters", jsonArray.toString());

                            // Bundles the server references and bill fields that ElectricityBill
                            // needs, passed as one JSON string.
                            JSONObject obj = new JSONObject();
                            obj.put("Pay2newRefNo", pay2NewRefNo);
                            obj.put("PaymentRefNo", paymentRefNo);
                            obj.put("BillPaymentToken", billPaymentToken);
                            obj.put("DueDate", dueDate);
                            obj.put("BillDate", billDate);
                            obj.put("BillNumber", billNumber);
                            obj.put("BillPeriod", billPeriod);
                            obj.put("CustomerName", customerName);
                            intent.putExtra("Object", obj.toString());
                            // Without a billing unit row the label is the literal string "null",
                            // not a Java null.
                            intent.putExtra("BillingUnitLabel", lvBillingUnit.getVisibility() == View.VISIBLE ? tvBillingUnit.getText().toString().trim() : "null");
                            // The payment outcome returns to onActivityResult under 4001.
                            startActivityForResult(intent, 4001);
                        } else {
                            String title = getResources().getString(R.string.electricity_bill);
                            String ok = getResources().getString(R.string.ok);
                            // Both buttons use DialogDismissCallback, so either one only closes
                            // the dialog that shows the server message.
                            RequestConfig okButton = new RequestConfig(ok, R.drawable.ic_baseline_check_30, new DialogDismissCallback());
                            String no = getResources().getString(R.string.no);
                            RequestConfig noButton = new RequestConfig(no, R.drawable.ic_baseline_close_24, new DialogDismissCallback());
                            new ConfirmDialog(ElectricityEuronet.this, title, message, false, okButton, noButton).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showMessage(ElectricityEuronet.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Downloads one operator icon off the main thread. Because onPostExecute runs on the UI
     * thread, providers is only changed there.
     */
    public final class ProviderIconLoader extends AsyncTask<ElectricityProvider, Void, Bitmap> {
        public ElectricityProvider provider;

        @Override
        public final Bitmap doInBackground(ElectricityProvider... providers) {
            provider = providers[0];
            String url;
            Bitmap bmp = null;
            // An empty icon name skips the network call, and a failed download is logged; both
            // give a null bitmap.
            if (!provider.getImage_name().equals("")) {
                url = ApiUrls.OPERATOR_IMAGE_URL + provider.getImage_name();
                try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                    bmp = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bmp;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A new ElectricityProvider is built with the bitmap and all other fields copied,
            // instead of changing the old entry.
            ElectricityProvider e = new ElectricityProvider(provider.getOperator_id(), provider.getOperator_name(), provider.getImage_name(), bitmap, provider.getElectricity_parameter(), provider.getData_list());
            // The index is found by operator id at completion time because inserts at index 0
            // shift positions while other icons are still loading.
            int i = AppUtils.getOperatorIndex(providers, provider.getOperator_id());
            providers.set(i, e);
        }
    }

    public final void fetchParameters() {
        // Clears everything left over from the previous operator: the billing row, extra rows,
        // billing text and suggestions. It also makes the billing field editable again.
        lvBillingUnit.setVisibility(View.GONE);
        otherParametersLayout.removeAllViews();
        txtBillingUnit.setText("");
        txtBillingUnit.setFocusableInTouchMode(true);
        txtBillingUnit.setFocusable(true);
        txtBillingUnit.setOnClickListener(null);
        resetBillingUnitAdapter();

        HashMap<String, String> params = new HashMap<>();
        InputUtils.putText(txtOperatorID, params, "operator_id");
        // Must be set before send so that onResult parses the response as a parameter list.
        currentRequest = parameterRequest;
        new ApiCall(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.OPERATOR_PARAMETERS, params, ElectricityEuronet.this, true).send();
    }

    /**
     * Checks the fields in order and stops at the first failure: operator, consumer number,
     * billing unit (only if its row is visible), each extra row (stops at the first empty one),
     * then mobile. Only when every check passes is the bill fetch sent.
     */
    public void onProceedClick(View view) {
        Boolean ok = false;
        // An operator id of "" or "0" counts as no provider selected.
        if (InputUtils.textEquals(txtOperatorID, "") || InputUtils.textEquals(txtOperatorID, "0")) {
            AppUtils.showMessage(ElectricityEuronet.this, getResources().getString(R.string.please_select_provider));
        } else if (InputUtils.textEquals(txtConsumerNumber, "")) {
            ok = false;
            txtConsumerNumber.setError(getResources().getString(R.string.consumer_number_validation, InputUtils.getTextValue(tvConsumerNumber)));
            txtConsumerNumber.requestFocus();
        } else if (lvBillingUnit.getVisibility() == View.VISIBLE && InputUtils.textEquals(txtBillingUnit, "")) {
            txtBillingUnit.setError(getResources().getString(R.string.billing_unit_validation, InputUtils.getTextValue(tvBillingUnit)));
            txtBillingUnit.requestFocus();
        } else {
            ok = true;

            for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                View v = otherParametersLayout.getChildAt(i);
                TextView tvParameter = v.findViewById(R.id.tvTitle);
                EditText txtValue = v.findViewById(R.id.txtValue);
                if (InputUtils.textEquals(txtValue, "")) {
                    ok = false;
                    // The billing-unit message template is used here for extra parameters too,
                    // filled with that row's title.
                    txtValue.setError(getResources().getString(R.string.billing_unit_validation, InputUtils.getTextValue(tvParameter)));
                    txtValue.requestFocus();
                    break;
                }
            }

            if (ok) {
                if (InputUtils.textEquals(txtCustomerMobileNumber, "")) {
                    ok = false;
                    txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                    txtCustomerMobileNumber.requestFocus();
                } else if (InputUtils.getTextLength(txtCustomerMobileNumber) != 10 || !InputUtils.isValidMobile(txtCustomerMobileNumber)) {
                    ok = false;
                    txtCustomerMobileNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    txtCustomerMobileNumber.requestFocus();
                }
            }
        }

        if (ok) {
            // Set before building params so that the response is parsed as a bill fetch.
            currentRequest = billFetchRequest;
            HashMap<String, String> params = new HashMap<>();
            ArrayList<String> list = new ArrayList<>();
            list.add(txtConsumerNumber.getText().toString().trim());
            // The billing unit is always sent as the second list element, as an empty string when
            // its row is hidden, so the server can rely on positions.
            list.add(txtBillingUnit.getText().toString().trim());
            for (int i = 0; i < otherParametersLayout.getChildCount(); i++) {
                View parameterRow = otherParametersLayout.getChildAt(i);
                EditText txtValue = parameterRow.findViewById(R.id.txtValue);
                list.add(txtValue.getText().toString().trim());
            }
            JSONArray jsonArray = new JSONArray(list);
            // The key is spelled "parameteres" here, and the JSON array of values is encoded
            // before sending.
            params.put("parameteres", AppUtils.encode(jsonArray.toString()));
            InputUtils.putText(txtOperatorID, params, "operator_id");
            params.put("customer_mobile", AppUtils.encode(txtCustomerMobileNumber.getText().toString().trim()));
            new ApiCall(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.FETCH_BILL, params, ElectricityEuronet.this, true).send();
        }
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recent_recharge_layout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View view = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recent_recharge_layout.addView(view);
            }
            View view = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView ivOperator = view.findViewById(R.id.ivOperator);
            TextView tvNumber = view.findViewById(R.id.tvNumber);
            TextView tvRechargeAmount = view.findViewById(R.id.tvRechargeAmount);
            TextView tvRechargeDate = view.findViewById(R.id.tvRechargeDate);
            TextView tvStatus = view.findViewById(R.id.tvStatus);

            HashMap<String, String> hashMap = recentRecharges.get(i);
            String rechargeId = hashMap.get("recharge_id");
            String operatorId = hashMap.get("operator_id");
            AppUtils.loadImage(this, ivOperator, hashMap.get("operator_image"));
            tvNumber.setText(hashMap.get("number"));
            tvRechargeAmount.setText(hashMap.get("amount"));
            tvRechargeDate.setText(hashMap.get("date"));

            // Maps the transaction status to a colour and label. A status that matches no case
            // keeps the layout's default text and colour.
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

            // Each row opens history details with its status and recharge id.
            view.setOnClickListener(new ElectricityEuronetHistoryClickListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(view);
            recent_recharge_layout.addView(view);
        }
    }

    /**
     * Holds one billing unit from the billing-units response. toString returns only the code,
     * never the name.
     */
    public final class BillingUnit {
        public String code;
        public String name;

        public BillingUnit(String code, String name) {
            this.code = code;
            this.name = name;
        }

        @Override
        public final String toString() {
            return code;
        }
    }

    public final void updateFieldLabels() {
        // Clears the billing unit text and suggestions each time the labels change. The
        // billing-units list is fetched only when the row is visible and its label is exactly
        // "BU".
        txtBillingUnit.setText("");
        txtBillingUnit.setFocusableInTouchMode(true);
        txtBillingUnit.setFocusable(true);
        txtBillingUnit.setOnClickListener(null);
        resetBillingUnitAdapter();

        if (lvBillingUnit.getVisibility() == View.VISIBLE) {
            if (InputUtils.textEquals(tvBillingUnit, "BU")) {
                // The row is already visible at this point, so this call does not change it.
                lvBillingUnit.setVisibility(View.VISIBLE);
                // This overwrites parameterRequest, which is already handled, so the next response
                // is parsed as billing units.
                currentRequest = billingUnitRequest;
                new ApiCall(ElectricityEuronet.this, ElectricityEuronet.this, ApiUrls.BILLING_UNITS, new HashMap<>(), ElectricityEuronet.this, true).send();
            }

            // The billing field's hint copies its label, whether or not units were requested.
            txtBillingUnit.setHint(tvBillingUnit.getText().toString().trim());
        }

        // The consumer number is cleared on every label update, including after a prefill from the
        // intent.
        txtConsumerNumber.setText("");
        String operatorId = InputUtils.getTextValue(txtOperatorID);
        // Chooses the consumer-number label by operator id; several branches map to the same
        // string. The label chosen here replaces the name from the parameter response.
        if (operatorId.equals(ElectricityProvider.AJMER_VIDYUT) || operatorId.equals(ElectricityProvider.BHARATPUR_ELECTRICITY) || operatorId.equals(ElectricityProvider.BIKANER_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAIPUR_VIDYUT) || operatorId.equals(ElectricityProvider.JODHPUR_VIDYUT) || operatorId.equals(ElectricityProvider.KOTA_ELECTRICITY) || operatorId.equals(ElectricityProvider.TP_AJMER)) {
            tvConsumerNumber.setText(R.string.k_number);
        } else if (operatorId.equals(ElectricityProvider.ASSAM_POWER_NON) || operatorId.equals(ElectricityProvider.MEGHALAYA_POWER) || operatorId.equals(ElectricityProvider.ASSAM_POWER)) {
            tvConsumerNumber.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.BANGALORE_ELECTRICITY)) {
            tvConsumerNumber.setText(R.string.customer_id_account_id);
        } else if (operatorId.equals(ElectricityProvider.BRIHAN_MUMBAI) || operatorId.equals(ElectricityProvider.GULBARGA_ELECTRICITY) || operatorId.equals(ElectricityProvider.HUBLI_ELECTRICITY) || operatorId.equals(ElectricityProvider.NOIDA_POWER)) {
            tvConsumerNumber.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.BSES_RAJDHANI) || operatorId.equals(ElectricityProvider.BSES_YAMUNA)) {
            tvConsumerNumber.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.CHAMUNDESHWARI_ELECTRICITY) || operatorId.equals(ElectricityProvider.CESC)) {
            tvConsumerNumber.setText(R.string.customer_id);
        } else if (operatorId.equals(ElectricityProvider.CHHATTISGRAH_ELECTRICITY) || operatorId.equals(ElectricityProvider.JAMSHEDPUR_UTILITIES)) {
            tvConsumerNumber.setText(R.string.business_partner_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_GUJARAT) || operatorId.equals(ElectricityProvider.MADHYA_GUJARAT_VIJ) || operatorId.equals(ElectricityProvider.PASCHIM_GUJARAT) || operatorId.equals(ElectricityProvider.UTTAR_GUJARAT)) {
            tvConsumerNumber.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.DAKSHIN_HARYANA) || operatorId.equals(ElectricityProvider.PUNJAB_STATE_POWER) || operatorId.equals(ElectricityProvider.DAMAN_DIU)) {
            tvConsumerNumber.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.DNH_POWER)) {
            tvConsumerNumber.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.EASTERN_POWER_AP)) {
            tvConsumerNumber.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.INDIA_POWER_ASANSOL) || operatorId.equals(ElectricityProvider.JHARKHAND_BIJLI)) {
            tvConsumerNumber.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.KANPUR_ELECTRICITY)) {
            tvConsumerNumber.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.MSEDCL) || operatorId.equals(ElectricityProvider.MUZAFFARPUR_VIDYUT) || operatorId.equals(ElectricityProvider.ODISHA_DISCOMS) || operatorId.equals(ElectricityProvider.SNDL_NAGPUR) || operatorId.equals(ElectricityProvider.TN_ELECTRICITY) || operatorId.equals(ElectricityProvider.UP_POWER_RURAL) || operatorId.equals(ElectricityProvider.UP_POWER_URBAN)) {
            tvConsumerNumber.setText(R.string.consumer_number);
        } else if (operatorId.equals(ElectricityProvider.NORTH_BIHAR)) {
            tvConsumerNumber.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.RELIANCE_ENERGY)) {
            tvConsumerNumber.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTH_BIHAR) || operatorId.equals(ElectricityProvider.TATA_POWER_MUMBAI) || operatorId.equals(ElectricityProvider.TATA_POWER_DDL)) {
            tvConsumerNumber.setText(R.string.ca_number);
        } else if (operatorId.equals(ElectricityProvider.SOUTHERN_POWER_AP) || operatorId.equals(ElectricityProvider.TORRENT_POWER)) {
            tvConsumerNumber.setText(R.string.service_number);
        } else if (operatorId.equals(ElectricityProvider.TRIPURA_ELECTRICITY)) {
            tvConsumerNumber.setText(R.string.consumer_id);
        } else if (operatorId.equals(ElectricityProvider.UTTAR_HARYANA)) {
            tvConsumerNumber.setText(R.string.account_number);
        } else if (operatorId.equals(ElectricityProvider.UTTARAKHAND_POWER)) {
            tvConsumerNumber.setText(R.string.service_connection_number);
        } else if (operatorId.equals(ElectricityProvider.WB_ELECTRICITY)) {
            tvConsumerNumber.setText(R.string.consumer_id);
        } else {
            // Only this fallback branch changes input type and filters, setting plain text with no
            // filters; the named operators keep whatever settings the field already has.
            txtConsumerNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            txtConsumerNumber.setFilters(new InputFilter[]{});
            tvConsumerNumber.setText(R.string.consumer_number);
        }
        // The hint copies whichever label was just chosen.
        txtConsumerNumber.setHint(tvConsumerNumber.getText().toString().trim());
    }

    public final void resetBillingUnitAdapter() {
        // An empty adapter clears suggestions left over from the previous operator's billing
        // units.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ElectricityEuronet.this, R.layout.billing_unit_row, R.id.txt1, new ArrayList<>());
        txtBillingUnit.setAdapter(adapter);
    }

    public final void fetchRecentRecharges() {
        HashMap<String, String> params = new HashMap<>();
        // The service type value 6 is encoded the same way as the other request parameters.
        params.put("service_type", AppUtils.encode(String.valueOf(6)));
        // This activity is passed as both context and RecentRechargesListener; the request does
        // not use currentRequest.
        RecentRechargesRequest request = new RecentRechargesRequest(ElectricityEuronet.this, ElectricityEuronet.this, ElectricityEuronet.this, params, 2);
        request.send();
    }
}
