/*
 * Confirms a service payment built from the operator, parameter set and optional bill passed in by
 * the calling screen, then submits it. onCreate fills read-only parameter rows, the amount field
 * and bill rows from the intent. buildParams later turns the same ServiceParameters, the amount
 * text, the chosen promocode and checkToken into the posted map. onConfirmClick validates the
 * amount and either starts PIN entry, whose result returns through onActivityResult, or submits at
 * once through submitRecharge. onMessage stores a wallet balance and requests payment options, and
 * onSettingsChanged shows a payment menu with that balance.
 */
package com.fennotro.services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.fennotro.EnterPIN;
import com.fennotro.recharge.SelectPromocode;
import com.fennotro.shreerecharge.R;

import payment.UpiClickListener;
import payment.WalletClickListener;

import app.callback.SelectionListener;
import app.paymentlog.ResponseHandler;
import app.payment.response.ServerResponseHandler;
import app.qrcode2.PaymentOptionsCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import app.core.ApiCall;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.util.InputUtils;

public class ServiceConfirm extends AppCompatActivity implements MessageListener, PaymentOptionsCallback, SelectionListener {

    /**
     * Request code whose results onActivityResult passes to ServerResponseHandler. It is set to
     * zero in the static block below.
     */
    public static final int REQUEST_CODE;

    public ImageView operatorImageView, removePromoButton;
    public TextView operatorNameView, applyPromoText, promoIdText, promoCodeText, promoDescriptionText;
    public LinearLayout parametersLayout, promocodeLayout, billDetailsLayout, billLayout;
    public EditText amountEdit;
    public Button confirmButton;
    /**
     * plan stays null unless the caller passed a plan extra, in which case an extra Plan row is
     * added after the parameter rows.
     */
    public String serviceId, serviceName, operatorId, operatorName, plan = null;
    public ServiceParameters serviceParameters;
    /**
     * Bill JSON from the caller. When it is non-null, buildParams sends it back whole as
     * bill_details.
     */
    public JSONObject billDetails = null;
    /**
     * checkToken is "1" after a successful PIN entry and "0" when PIN checking is off, and
     * buildParams posts it as is. walletBalance holds the last value given to onMessage and is
     * what the payment menu displays.
     */
    public String checkToken = "1", walletBalance = "0.00";

    static {
        REQUEST_CODE = 0;
    }

    @Override
    public final void onSelected(String response) {
        Intent i = new Intent(this, Service.class);
        i.putExtra("Response", response);
        InputUtils.putTextExtra(amountEdit, i, "Amount");
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9874: PIN entry result, 1234: promocode selection result
        if (requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            // A missing Status extra counts as not authenticated, so nothing is submitted and the
            // user stays on this screen.
            boolean authenticated = InputUtils.getBooleanExtra(data, "Status", false);
            if (authenticated) {
                checkToken = "1";
                submitRecharge();
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK && data != null) {
            // The chosen promocode id is kept only in promoIdText. buildParams reads it from
            // there, so that view also holds state.
            String promocode_id = data.getStringExtra("promocode_id");
            String promocode = data.getStringExtra("promocode");
            String description = data.getStringExtra("description");

            promoIdText.setText(promocode_id);
            promoCodeText.setText(promocode);
            promoDescriptionText.setText(description);

            promocodeLayout.setVisibility(View.VISIBLE);
            applyPromoText.setVisibility(View.GONE);
        } else if (requestCode == 0) {
            ServerResponseHandler.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_confirm);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.confirmation);

        operatorImageView = (ImageView) findViewById(R.id.ivOperator);
        operatorNameView = (TextView) findViewById(R.id.tvOperator);
        parametersLayout = (LinearLayout) findViewById(R.id.parametersLayout);
        amountEdit = (EditText) findViewById(R.id.txtAmount);
        applyPromoText = (TextView) findViewById(R.id.tvApplyPromocode);
        promocodeLayout = (LinearLayout) findViewById(R.id.promocode_layout);
        promoIdText = (TextView) findViewById(R.id.tvPromocodeID);
        promoCodeText = (TextView) findViewById(R.id.tvPromocode);
        removePromoButton = (ImageView) findViewById(R.id.ivRemove);
        promoDescriptionText = (TextView) findViewById(R.id.tvPromocodeDescription);
        confirmButton = (Button) findViewById(R.id.btnConfirm);
        billDetailsLayout = (LinearLayout) findViewById(R.id.billDetailsLayout);
        billLayout = (LinearLayout) findViewById(R.id.billLayout);

        applyPromoText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        promocodeLayout.setVisibility(View.GONE);
        billDetailsLayout.setVisibility(View.GONE);

        Intent i = getIntent();
        // All six extras are required. If any is missing, the fields stay null, the views keep
        // their layout defaults, and only the click listeners below are set.
        if (i.hasExtra("service_id") && i.hasExtra("service_name") && i.hasExtra("operator_id") && i.hasExtra("operator_name")
                && i.hasExtra("operator_image") && i.hasExtra("service_parameters")) {
            serviceId = i.getStringExtra("service_id");
            serviceName = i.getStringExtra("service_name");
            operatorId = i.getStringExtra("operator_id");
            operatorName = i.getStringExtra("operator_name");
            serviceParameters = (ServiceParameters) i.getSerializableExtra("service_parameters");

            byte[] image = i.getByteArrayExtra("operator_image");
            if (i.hasExtra("plan")) {
                plan = i.getStringExtra("plan");
            }

            getSupportActionBar().setTitle(serviceName);
            operatorImageView.setImageBitmap(AppUtils.decodeBitmap(image));
            operatorNameView.setText(operatorName);

            try {
                // The amount parameter fills the editable amount field instead of getting a row. A
                // select value is a JSON string whose "value" is shown here, while buildParams
                // later sends its "key". Hidden parameters still get a row, but it is set GONE, so
                // they are sent without being seen.
                ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
                parametersLayout.removeAllViews();
                for (int j = 0; j < paramsList.size(); j++) {
                    ServiceParametersDetails parametersDetails = paramsList.get(j);
                    if (parametersDetails.getBackendName().equals("amount")) {
                        amountEdit.setText(parametersDetails.getValue());
                    } else {
                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view = inflater.inflate(R.layout.service_confirm_view, null);

                        TextView tvParameter = (TextView) view.findViewById(R.id.tvParameter);
                        TextView tvLabel = (TextView) view.findViewById(R.id.tvParameterLabel);

                        tvLabel.setText(parametersDetails.getParamName());
                        if (parametersDetails.getField().equals("select")) {
                            String valueStr = parametersDetails.getValue();
                            JSONObject object = new JSONObject(valueStr);
                            String value = object.getString("value");

                            tvParameter.setText(value);
                        } else if (parametersDetails.getField().equals("hidden")) {
                            String value = parametersDetails.getValue();
                            tvParameter.setText(value);
                            view.setVisibility(View.GONE);
                        } else {
                            String value = parametersDetails.getValue();
                            tvParameter.setText(value);
                        }

                        parametersLayout.addView(view);
                    }
                }
                if (plan != null) {
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.service_confirm_view, null);

                    TextView tvParameter = (TextView) view.findViewById(R.id.tvParameter);
                    TextView tvLabel = (TextView) view.findViewById(R.id.tvParameterLabel);

                    tvLabel.setText(R.string.plan);
                    tvParameter.setText(plan);

                    parametersLayout.addView(view);
                }
            } catch (Exception e) {
                // Reached when any row fails, for example when a select value is not valid JSON.
                // Later rows and the plan row are then not added, but rows added before the
                // failure stay.
                e.printStackTrace();
            }

            // has_promo and amount_editable must be exactly "1" to show the promo link and unlock
            // the amount. Any other value hides the link or locks the field.
            if (serviceParameters.getHas_promo().equals("1")) {
                applyPromoText.setVisibility(View.VISIBLE);
            } else {
                applyPromoText.setVisibility(View.GONE);
            }
            if (serviceParameters.getAmount_editable().equals("1")) {
                amountEdit.setEnabled(true);
            } else {
                amountEdit.setEnabled(false);
            }

            // Bill parsing runs after the parameter rows, so a bill key that formats to Amount
            // overwrites the amount taken from the parameters.
            if (i.hasExtra("bill")) {
                try {
                    billLayout.removeAllViews();
                    billDetails = new JSONObject(i.getStringExtra("bill"));
                    Iterator<String> it = billDetails.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = billDetails.getString(key);
                        // Turn keys like "due_date" into labels like "Due Date"
                        String[] values = new String[0];
                        if (key.contains("_")) {
                            values = key.split("_");
                        } else {
                            values = new String[]{key};
                        }
                        // Each underscore-separated word gets its first letter upper-cased and the
                        // rest kept, so "bill_amount" becomes "Bill Amount" and "amount" becomes
                        // "Amount". A key with an empty segment, such as a double underscore,
                        // makes substring throw; the catch below then skips the remaining keys.
                        StringBuilder sb = new StringBuilder();
                        for (String word : values) {
                            if (sb.length() > 0) {
                                sb.append(" ");
                            }
                            sb.append(word.substring(0, 1).toUpperCase());
                            sb.append(word.substring(1));
                        }

                        String keyStr = sb.toString();

                        LayoutInflater inflater = LayoutInflater.from(this);
                        View view;
                        // Values longer than 20 characters use bill_details_view, and shorter ones
                        // use bill_details_view_1.
                        if (value.length() > 20) {
                            view = inflater.inflate(R.layout.bill_details_view, null);
                        } else {
                            view = inflater.inflate(R.layout.bill_details_view_1, null);
                        }
                        TextView tvKey = (TextView) view.findViewById(R.id.tvKey);
                        TextView tvValue = (TextView) view.findViewById(R.id.tvValue);

                        tvKey.setText(keyStr);
                        tvValue.setText(value);

                        billLayout.addView(view);

                        // Only a key that formats to "Amount", ignoring case, copies its value
                        // into the amount field. "total_amount" gives "Total Amount" and does not
                        // match.
                        if (keyStr.equalsIgnoreCase("amount")) {
                            amountEdit.setText(value);
                        }
                    }

                    // The bill section stays hidden when the bill JSON has no keys.
                    if (billLayout.getChildCount() > 0) {
                        billDetailsLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        applyPromoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Passes the current amount text, the operator and the service to SelectPromocode.
                // The choice comes back under request code 1234.
                Intent intent = new Intent(ServiceConfirm.this, SelectPromocode.class);
                InputUtils.putTextExtra(amountEdit, intent, "recharge_amount");
                intent.putExtra("operator_id", operatorId);
                intent.putExtra("service_type", serviceId);
                startActivityForResult(intent, 1234);
            }
        });

        removePromoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Clearing promoIdText is what drops the promocode from the request, because
                // buildParams posts that text as promocode_id.
                promoIdText.setText("");
                promoCodeText.setText("");
                promoDescriptionText.setText("");

                promocodeLayout.setVisibility(View.GONE);
                applyPromoText.setVisibility(View.VISIBLE);
            }
        });

        ViewUtils.applyClickEffect(confirmButton, applyPromoText, removePromoButton);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Builds the request from current screen state, so it relies on onCreate having set
     * serviceParameters. The amount comes from the edit field, not the stored parameter value, so
     * user edits are sent. Select fields post their JSON "key", and date fields go through
     * InputUtils.convertDate with getBill_pay as the first argument. If anything throws, the map
     * built so far is still returned and used.
     */
    public final HashMap<String, String> buildParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        try {
            params.put("service_type", AppUtils.encode(serviceId));
            params.put("operator_id", AppUtils.encode(operatorId));
            params.put("promocode_id", AppUtils.encode(promoIdText.getText().toString().trim()));
            params.put("checkToken", AppUtils.encode(checkToken));
            ArrayList<ServiceParametersDetails> paramsList = serviceParameters.getParamsList();
            for (int j = 0; j < paramsList.size(); j++) {
                ServiceParametersDetails parametersDetails = paramsList.get(j);
                if (parametersDetails.getBackendName().equals("amount")) {
                    String value = parametersDetails.getBackendName();
                    params.put(value, AppUtils.encode(amountEdit.getText().toString().trim()));
                } else if (parametersDetails.getField().equals("select")) {
                    String name = parametersDetails.getValue();
                    JSONObject object = new JSONObject(name);
                    String value = parametersDetails.getBackendName();
                    params.put(value, AppUtils.encode(object.getString("key")));
                } else if (parametersDetails.getField().equals("date")) {
                    String date = parametersDetails.getBill_pay();
                    String value = parametersDetails.getValue();

                    value = InputUtils.convertDate(date, value);
                    params.put(parametersDetails.getBackendName(), AppUtils.encode(value));
                } else {
                    String value = parametersDetails.getValue();
                    params.put(parametersDetails.getBackendName(), AppUtils.encode(value));
                }
            }

            if (billDetails != null) {
                // The bill JSON is re-serialised and sent as one encoded string.
                params.put("bill_details", AppUtils.encode(billDetails.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * setResult and finish follow execute() directly. The caller always receives
     * ResponseCode.REQUEST_SUBMITTED as "Response", never a server reply.
     */
    public final void submitRecharge() {
        try {
            HashMap<String, String> params = buildParams();

            ApiCall apiRequest = new ApiCall(this, ApiUrls.SERVICE_REQUEST, params);
            apiRequest.send();

            Intent i = new Intent(ServiceConfirm.this, Service.class);
            i.putExtra("Response", ResponseCode.REQUEST_SUBMITTED.toString());
            // Amount is the trimmed field text, the same string that buildParams posted.
            i.putExtra("Amount", amountEdit.getText().toString().trim());
            setResult(RESULT_OK, i);
            finish();
        } catch (Exception e) {
            // If building or sending throws, no result is set and the screen stays open.
            e.printStackTrace();
        }
    }

    @Override
    public final void onMessage(String message) {
        // Storing the balance first means the payment menu built in onSettingsChanged shows this
        // value. Request type 6 and an empty map go to ResponseHandler, with this activity passed
        // as listener.
        walletBalance = message;
        ResponseHandler handler = new ResponseHandler(this, this, ApiUrls.PAYMENT_OPTIONS, new HashMap<String, String>(), this, Boolean.TRUE, 6);
        handler.execute();
    }

    public void onConfirmClick(View view) {
        Double amount;
        try {
            // Empty or non-numeric text parses as zero. So "", "abc", "0" and "-5" all show the
            // error and focus the field, while "10" proceeds.
            amount = Double.parseDouble(amountEdit.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        if (amount <= 0.0) {
            amountEdit.setError(getResources().getString(R.string.please_enter_amount));
            amountEdit.requestFocus();
        } else {
            SharedPreferences pinPrefs = this.getSharedPreferences("pin_pref", Context.MODE_PRIVATE);
            // PIN validation is on unless it was explicitly turned off
            Boolean validate_pin = pinPrefs.contains("validate_pin") ? pinPrefs.getBoolean("validate_pin", false) : true;
            if (validate_pin) {
                // PIN entry returns under 9874. On success, onActivityResult sets checkToken to
                // "1" and submits.
                Intent i = new Intent(ServiceConfirm.this, EnterPIN.class);
                i.putExtra("isRecharge", true);
                i.putExtra("ServiceType", serviceId);
                startActivityForResult(i, 9874);
            } else {
                // Submitting without PIN entry posts checkToken "0". The value stays "0" for later
                // submissions from this screen unless a PIN entry succeeds.
                checkToken = "0";
                submitRecharge();
            }
        }
    }

    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici,
                                  Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg,
                                  String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // Of the flags and messages passed in, this dialog reads only icici. The balance shown is
        // walletBalance as last stored by onMessage.
        String walletBalanceStr = walletBalance;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.payment_menu, null);
        final RoundRectView walletRoundRect = (RoundRectView) dialogLayout.findViewById(R.id.wallet_layout);
        final RoundRectView upiRoundRect = (RoundRectView) dialogLayout.findViewById(R.id.upi_layout);
        TextView tvWallet = (TextView) dialogLayout.findViewById(R.id.tvWallet);
        TextView tvWalletBalance = (TextView) dialogLayout.findViewById(R.id.tvWalletBalance);

        // The UPI option shows only when icici is true; the wallet option is always shown.
        if (icici) {
            upiRoundRect.setVisibility(View.VISIBLE);
        } else {
            upiRoundRect.setVisibility(View.GONE);
        }

        // The wallet label is the app_name_wallet format string filled with the app name.
        String walletLabel = String.format(getResources().getString(R.string.app_name_wallet), getResources().getString(R.string.app_name));
        tvWallet.setText(walletLabel);
        tvWalletBalance.setText(walletBalanceStr);

        builder.setView(dialogLayout);
        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialog.show();

        // Click listeners are attached after show. Each receives the dialog, and the wallet
        // listener also receives the balance view.
        walletRoundRect.setOnClickListener(new WalletClickListener(this, alertDialog, tvWalletBalance));

        upiRoundRect.setOnClickListener(new UpiClickListener(this, alertDialog));
    }
}
