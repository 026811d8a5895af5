/*
 * Runs the DTH recharge screen. The user enters a customer number, picks an operator and an
 * amount, and can query customer details, run a heavy refresh, check the operator, or open plans
 * and plan sheets before handing off to DTHCustomerInfo to recharge. ApiCall replies are read in
 * onResult. There the shared requestState field, set just before each call, decides how the reply
 * string is parsed. Startup chains the operator list reply into the operator-check setting
 * request, while OperatorImageLoader tasks fill in operator bitmaps in the background. The
 * operator id text view is the hub: setting it fires a watcher that refreshes the operator image,
 * the palette colors and a balance request, and child screens report back through onActivityResult
 * by request code.
 */
package com.fennotro.recharge.adisrecharge;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import core.CustomerCareListener;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;

import app.adis.ui.DialogDismissClickListener;
import app.adis.ui.DismissDialogListener;
import app.adis.ui.DthBannerLoadCallback;
import app.adis.ui.DthClearFormClickListener;
import app.adis.ui.DthPaletteListener;
import app.adis.ui.RechargeReportClickListener;


import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.firebase.storage.FirebaseStorage;
import com.jama.carouselview.CarouselView;
import com.fennotro.data.Operator;
import com.fennotro.other_services.DTHCustomerCare;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RecentRechargesListener;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;
import app.util.NoOpTaskListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.firebase.storage.ListResult;

/**
 * Acts as its own listener for recent recharges, messages, API replies and the customer care
 * number, so the request helpers it creates are handed this activity in those roles.
 */
public class AdisDTHActivity extends AppCompatActivity implements RecentRechargesListener, MessageListener, ApiResponseListener,
        CustomerCareListener {

    /**
     * Index of the single element read from permission results and from the varargs passed to
     * OperatorImageLoader.
     */
    public static final int ZERO_INDEX = 0;

    // Tells which request the next onResult response belongs to
    public Integer requestState = 0;
    /**
     * Values for requestState; onResult has one branch per constant, and a reply is parsed by
     * whichever of these was set most recently.
     */
    public final Integer STATE_FETCH_OPERATORS = 1;
    public final Integer STATE_CUSTOMER_INFO = 2;
    public final Integer STATE_COMMISSION = 3;
    public final Integer STATE_HEAVY_REFRESH = 4;
    public final Integer STATE_CHECK_OPERATOR = 5;
    public final Integer STATE_CHECK_DTH_OPERATOR = 6;
    /**
     * Rebuilt from the OPERATOR_LIST reply. Entries start without bitmaps, and OperatorImageLoader
     * later swaps each one for a copy that carries its downloaded image, so lookups must go by
     * operator id rather than by object.
     */
    public ArrayList<Operator> operators = new ArrayList<>();

    public EditText customerNumberInput, amountInput, operatorInput;
    /**
     * operatorIdView holds the selected operator id as text. Validation treats both "" and "0" as
     * no operator, and each text change after onCreate finishes runs updateOperatorImage through
     * the watcher.
     */
    public TextView operatorIdView, walletBalanceView, checkOperatorButton, customerNameView, proceedButton;
    /**
     * Starts empty, so the customer care menu item stays hidden until onCustomerCareNumber
     * supplies a number.
     */
    public String customerCareNumber = "";
    public CarouselView carouselView;
    public RoundRectView planDetailsView;
    public LinearLayout recentRechargeLayout, billLayout;
    public View separatorOne, separatorTwo;

    @Override
    public final void onCustomerCareNumber(String number) {
        customerCareNumber = number;
        // Forces onCreateOptionsMenu to run again, so the customer care item's visibility matches
        // the new number.
        invalidateOptionsMenu();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Requests the wallet balance each time the screen resumes, not only when it is first
        // created.
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }

    @Override
    public final void onMessage(String balance) {
        walletBalanceView.setText(balance);
    }

    /**
     * Also reached from the add money menu item, which passes a null view; the view argument is
     * never read.
     */
    public void onAddMoneyClick(View view) {
        startActivity(new Intent(AdisDTHActivity.this, AddMoneyOptions.class));
    }

    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeList) {
        // Clearing first keeps repeated calls from stacking duplicate rows.
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < rechargeList.size(); i++) {
            if (i > 0) {
                View divider = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View recentRechargeView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImageView = recentRechargeView.findViewById(R.id.ivOperator);
            TextView numberView = recentRechargeView.findViewById(R.id.tvNumber);
            TextView rechargeAmountView = recentRechargeView.findViewById(R.id.tvRechargeAmount);
            TextView rechargeDateView = recentRechargeView.findViewById(R.id.tvRechargeDate);
            TextView statusView = recentRechargeView.findViewById(R.id.tvStatus);

            HashMap<String, String> rechargeData = rechargeList.get(i);
            String rechargeId = rechargeData.get("recharge_id");
            String operatorId = rechargeData.get("operator_id");
            AppUtils.loadImage(this, operatorImageView, rechargeData.get("operator_image"));
            numberView.setText(rechargeData.get("number"));
            rechargeAmountView.setText(rechargeData.get("amount"));
            rechargeDateView.setText(rechargeData.get("date"));

            String status = rechargeData.get("status");
            // Status strings are matched against TransactionStatus2 names. A status matching none
            // of them leaves the row's status text and color at their layout defaults.
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.green));
                statusView.setText(R.string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                statusView.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusView.setText(R.string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.yellow));
                statusView.setText(R.string.pending);
            } else if (status.equals(TransactionStatus2.REFUND.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.blue));
                statusView.setText(R.string.refund);
            } else if (status.equals(TransactionStatus2.REQUEST.toString())) {
                statusView.setTextColor(getResources().getColor(R.color.gray));
                statusView.setText(R.string.request);
            }
            // Each row's click handler gets that row's own status and recharge id.
            recentRechargeView.setOnClickListener(new RechargeReportClickListener(this, status, rechargeId));
            ViewUtils.applyClickEffect(recentRechargeView);
            recentRechargeLayout.addView(recentRechargeView);
        }
    }

    /**
     * Sends a RecentRechargesRequest with the encoded service_type 4, the same value used to pick
     * the banner entry in onCreate. It leaves requestState untouched.
     */
    public final void fetchOperators() {
        HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encode(String.valueOf(4)));
        new RecentRechargesRequest(this, this, this, params, 2).send();
    }

    @Override
    public final void onResult(String responseCode, boolean responseBoolean) {
        Intent intent;
        if (!responseBoolean) {
            // compareTo compares the boxed values, so the match holds even though the field and
            // the constants are separate Integer objects.
            if (requestState.compareTo(STATE_FETCH_OPERATORS) == 0) {
                // A bare "1" instead of a JSON array means no package is assigned; the operator
                // list is left as it was.
                if (responseCode.equals("1")) {
                    AppUtils.showMessage(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    try {
                        // A fresh list replaces the old one before parsing, so a parse error part
                        // way through keeps only the operators read before the bad entry.
                        operators = new ArrayList<>();
                        JSONArray operatorArray = new JSONArray(responseCode);
                        for (int i = 0; i < operatorArray.length(); i++) {
                            JSONObject operator = operatorArray.getJSONObject(i);
                            String operatorId = operator.getString("operator_id");
                            String operatorName = operator.getString("operator_name");
                            String image = operator.getString("icon");
                            Operator operatorObj = new Operator(operatorId, operatorName, image, null);
                            operators.add(operatorObj);
                            // Starts one background download per operator; each finishes on its
                            // own and patches its entry in operators by id.
                            new OperatorImageLoader().execute(operatorObj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // This prefill runs here, after operators exist, and only when all four extras
                    // are present. No list lookup by id returns an empty result merely because the
                    // reply had not yet arrived.
                    intent = getIntent();
                    if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID")) {
                        customerNumberInput.setText(intent.getStringExtra("Number"));
                        operatorInput.setText(intent.getStringExtra("Operator"));
                        amountInput.setText(intent.getStringExtra("Amount"));
                        operatorIdView.setText(intent.getStringExtra("OperatorID"));

                        updateCustomerNumberHint(operatorIdView.getText().toString().trim());
                    }
                }

                // Runs whether or not the operator list parsed, chaining the operator-check
                // setting request after the first startup reply. This is the only place
                // STATE_CHECK_DTH_OPERATOR is set.
                requestState = STATE_CHECK_DTH_OPERATOR;
                new ApiCall(this, this, ApiUrls.OPERATOR_CHECK_SETTING, new HashMap<>(), this, false).send();
            } else if (requestState.compareTo(STATE_CUSTOMER_INFO) == 0) {
                if (responseCode.equals(ResponseCode.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.record_not_found));
                    // Besides the message, RECORD_NOT_FOUND opens DTHCustomerInfo with
                    // IsDetailsView set to true.
                    openCustomerInfo(true);
                } else if (responseCode.equals(ResponseCode.INCORRECT_DETAILS.toString())) {
                    AppUtils.showMessage(this, getResources().getString(R.string.incorrect_customer_details));
                } else {
                    try {
                        // Old bill rows are cleared before parsing, so a failed or false-status
                        // reply leaves the bill panel empty.
                        billLayout.removeAllViews();
                        JSONObject jsonObject = new JSONObject(responseCode);
                        String status = jsonObject.getString("status");
                        if (status.equals("true")) {
                            // Every key except status becomes one label and value row.
                            Iterator<String> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (!key.equals("status")) {
                                    String value = jsonObject.getString(key);
                                    String[] words;
                                    if (key.contains("_")) {
                                        // Snake-case keys become spaced title-case labels. For
                                        // example, "customer_name" splits into customer and name
                                        // and becomes "Customer Name", and "balance" becomes
                                        // "Balance"; only the first letter of each word is
                                        // upper-cased.
                                        words = key.split("_");
                                    } else {
                                        words = new String[]{key};
                                    }
                                    StringBuilder stringBuilder = new StringBuilder();
                                    for (String w : words) {
                                        if (stringBuilder.length() > 0) {
                                            stringBuilder.append(" ");
                                        }
                                        stringBuilder.append(w.substring(0, 1).toUpperCase());
                                        stringBuilder.append(w.substring(1));
                                    }
                                    String newKey = stringBuilder.toString();

                                    LayoutInflater inflater = LayoutInflater.from(this);
                                    View view;
                                    // Values longer than 20 characters use bill_details_view and
                                    // shorter ones use bill_details_view_3. A 21-character address
                                    // takes the first layout; an 8-character value takes the
                                    // second.
                                    if (value.length() > 20) {
                                        view = inflater.inflate(R.layout.bill_details_view, null);
                                    } else {
                                        view = inflater.inflate(R.layout.bill_details_view_3, null);
                                    }
                                    TextView keyView = view.findViewById(R.id.tvKey);
                                    TextView valueView = view.findViewById(R.id.tvValue);

                                    // Labels containing name or package, in any case, show their
                                    // value in bold; "Customer Name" is one example.
                                    if (newKey.toLowerCase().contains("name") || newKey.toLowerCase().contains("package")) {
                                        valueView.setTypeface(Typeface.DEFAULT_BOLD);
                                    }

                                    keyView.setText(newKey);
                                    valueView.setText(value);
                                    billLayout.addView(view);

                                    // An amount row also fills the amount input. The match ignores
                                    // case on the built label, so keys "amount" and "AMOUNT" both
                                    // qualify.
                                    if (newKey.equalsIgnoreCase("amount")) {
                                        amountInput.setText(value);
                                    }
                                }
                            }
                            // The panel appears only after a true status; onCreate starts it
                            // hidden.
                            planDetailsView.setVisibility(View.VISIBLE);
                        } else {
                            String message = jsonObject.getString("message");
                            AppUtils.showMessage(this, message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestState.compareTo(STATE_COMMISSION) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(responseCode);
                    String status = jsonObject.getString("status");
                    String messageText = jsonObject.getString("message");
                    // Status "1" shows the message in a dialog prefixed by the commission and
                    // rupee strings; any other status shows the message as it is.
                    if (status.equals("1")) {
                        messageText = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " + messageText;
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(messageText);
                        builder.setPositiveButton(R.string.ok, new DismissDialogListener());

                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                    } else {
                        AppUtils.showMessage(this, messageText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(STATE_HEAVY_REFRESH) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(responseCode);
                    String status = jsonObject.getString("status");

                    AlertDialog.Builder heavyRefreshDialog = new AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(this);
                    View view = inflater.inflate(R.layout.heavy_refresh_dialog, null);

                    TextView descriptionView = view.findViewById(R.id.tvDescription);
                    ImageView amountView = view.findViewById(R.id.ivOperator);
                    TextView operatorView = view.findViewById(R.id.tvOperator);
                    TextView customerNumberView = view.findViewById(R.id.tvCustomerNumber);
                    TextView customerNameView = view.findViewById(R.id.tvCustomerName);
                    ImageView statusView = view.findViewById(R.id.ivStatus);
                    Button okButton = view.findViewById(R.id.btnOk);

                    // A success reply comes in one of three shapes, tried in order: a data object
                    // with Message and CustomerName, a top-level message with no name, or desc
                    // with customerName. With the second shape the name view stays empty.
                    if (status.equals("1")) {
                        String message = "";
                        String customerName = "";
                        if (jsonObject.has("data")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            message = data.getString("Message");
                            customerName = data.getString("CustomerName");
                        } else if (jsonObject.has("message")) {
                            message = jsonObject.getString("message");
                        } else {
                            message = jsonObject.getString("desc");
                            customerName = jsonObject.getString("customerName");
                        }
                        descriptionView.setText(message);
                        customerNameView.setText(customerName);

                        statusView.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                    } else {
                        String message = jsonObject.getString("message");
                        descriptionView.setText(message);

                        statusView.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                    }
                    // Number, operator name and operator image come from the form, not the reply,
                    // so they show what was on screen when the dialog opens.
                    customerNumberView.setText(customerNumberInput.getText().toString().trim());
                    operatorView.setText(operatorInput.getText().toString().trim());
                    amountView.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));

                    heavyRefreshDialog.setView(view);
                    // Not cancelable, so the dialog closes only through the OK button wired below.
                    heavyRefreshDialog.setCancelable(false);
                    AlertDialog dialog = heavyRefreshDialog.create();
                    dialog.show();

                    okButton.setOnClickListener(new DialogDismissClickListener(dialog));
                    ViewUtils.applyClickEffect(okButton);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestState.compareTo(STATE_CHECK_OPERATOR) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(responseCode);
                    String status = jsonObject.getString("status");

                    // Only status "1" with a non-empty operator_id changes the form. The id is
                    // written first, which fires the watcher, and then the name is looked up in
                    // operators; an id missing from the list leaves the operator name unchanged.
                    if (status.equals("1")) {
                        if (jsonObject.has("operator_id")) {
                            String operatorId = jsonObject.getString("operator_id");
                            if(!operatorId.equals("")) {
                                operatorIdView.setText(operatorId);

                                updateCustomerNumberHint(operatorId);

                                for (int i = 0; i < operators.size(); i++) {
                                    Operator operator = operators.get(i);
                                    if (operatorId.equals(operator.getOperator_id())) {
                                        operatorInput.setText(operator.getOperator_name());
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // When parsing fails, the customer name view is hidden.
                    customerNameView.setVisibility(View.GONE);
                }
            } else if (requestState.compareTo(STATE_CHECK_DTH_OPERATOR) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(responseCode);
                    String status = jsonObject.getString("dth_operator_checking");

                    // The dth_operator_checking setting decides whether the check-operator button,
                    // hidden in onCreate, becomes visible.
                    if (status.equals("1")) {
                        checkOperatorButton.setVisibility(View.VISIBLE);
                    } else {
                        checkOperatorButton.setVisibility(View.GONE);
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
        if (requestCode == 3001 && resultCode == RESULT_OK && data != null) {
            final String response = data.getStringExtra("Response");
            final String amount = data.getStringExtra("Amount");
            // Each response code maps to one message; a code matching none of the branches shows
            // nothing.
            if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showMessage(this, getResources().getString(R.string.service_not_active));
            } else if (response.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                // A submitted request gets a non-cancelable summary dialog. It is built from the
                // current form plus the Amount returned by the child, not the amount input.
                String dialogTitle = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder submittedDialog = new AlertDialog.Builder(this);
                submittedDialog.setCancelable(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.dialog_view, null);

                TextView titleView = dialogView.findViewById(R.id.tvTitle);
                ImageView operatorView = dialogView.findViewById(R.id.ivOperator);
                TextView numberView = dialogView.findViewById(R.id.tvNumber);
                TextView operatorCircleView = dialogView.findViewById(R.id.tvOperatorCircle);
                TextView amountView = dialogView.findViewById(R.id.tvAmount);
                Button okButton = dialogView.findViewById(R.id.btnOk);

                titleView.setText(dialogTitle);
                operatorView.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));
                numberView.setText(customerNumberInput.getText().toString().trim());
                operatorCircleView.setText(operatorInput.getText().toString().trim());
                amountView.setText(getResources().getString(R.string.rupee) + " " + amount);

                submittedDialog.setView(dialogView);
                AlertDialog dialog = submittedDialog.create();
                // The transparent window background means only the inflated dialog_view layout
                // draws, without the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                // Plays the sound that AppUtils returns for the RECHARGE SUBMITTED key.
                Ringtone ringtone = RingtoneManager.getRingtone(this, AppUtils.getNotificationSound(this, "RECHARGE SUBMITTED"));
                ringtone.play();

                // OK is handled by DthClearFormClickListener, which receives both this activity
                // and the dialog.
                okButton.setOnClickListener(new DthClearFormClickListener(this, dialog));

                ViewUtils.applyClickEffect(okButton);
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
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            final String operatorId = data.getStringExtra("OperatorID");
            final String operatorName = data.getStringExtra("OperatorName");
            // Setting the id fires the watcher's image refresh; the hint then updates for the new
            // id.
            operatorIdView.setText(operatorId);
            operatorInput.setText(operatorName);

            updateCustomerNumberHint(operatorId);
        } else if (requestCode == 6489 && resultCode == RESULT_OK && data != null) {
            final String amount = data.getStringExtra("Amount");
            // Only the amount comes back from the plans screen; operator and number stay as they
            // were.
            amountInput.setText(amount);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adis_dthactivity);

        getSupportActionBar().setTitle(R.string.dth);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        customerNumberInput = findViewById(R.id.txtCustomerNumber);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        operatorInput = (EditText) findViewById(R.id.txtOperator);
        proceedButton = findViewById(R.id.btnProceed);
        operatorIdView = (TextView) findViewById(R.id.txtOperatorID);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        planDetailsView = findViewById(R.id.planDetailsView);
        checkOperatorButton = findViewById(R.id.btnCheckOperator);
        customerNameView = findViewById(R.id.tvCustName);
        billLayout = findViewById(R.id.billLayout);
        carouselView = findViewById(R.id.carouselView);
        separatorOne = findViewById(R.id.view1);
        separatorTwo = findViewById(R.id.view2);

        // Both start hidden; the check button is shown only if the operator-check setting enables
        // it.
        carouselView.setVisibility(View.GONE);
        checkOperatorButton.setVisibility(View.GONE);

        // Must be set before send, so the reply is parsed as the operator list.
        requestState = STATE_FETCH_OPERATORS;
        new ApiCall(this, this, ApiUrls.OPERATOR_LIST, new HashMap<>(), this, false).send();
        // Hidden until a customer info reply arrives with a true status.
        planDetailsView.setVisibility(View.GONE);

        operatorInput.setOnClickListener(new


                                                 View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         openOperatorSelector();
                                                     }
                                                 });

        ViewUtils.applyClickEffect(proceedButton, operatorInput);

        // Sent outside the ApiCall chain, without touching requestState.
        fetchOperators();
        Intent intent = getIntent();
        // This prefill reads OperatorName and OperatorID, with CustomerNumber optional. The
        // prefill done after the operator list arrives reads a different set: Number, Operator,
        // Amount and OperatorID.
        if (intent.hasExtra("OperatorName") && intent.hasExtra("OperatorID")) {
            operatorInput.setText(intent.getStringExtra("OperatorName"));
            final String operatorId = intent.getStringExtra("OperatorID");
            operatorIdView.setText(operatorId);
            if (intent.hasExtra("CustomerNumber")) {
                customerNumberInput.setText(intent.getStringExtra("CustomerNumber"));
            }

            updateCustomerNumberHint(operatorId);
        }
        // Bound after the requests above are sent; onResume, which asks for the balance, only runs
        // once onCreate has returned.
        walletBalanceView = findViewById(R.id.tvWalletBalance);

        TextView customerInfoButton = findViewById(R.id.btnCustomerInfo);
        customerInfoButton.setOnClickListener(new


                                                      View.OnClickListener() {
                                                          @Override
                                                          public void onClick(View view) {
                                                              // Customer info needs a number and an operator but
                                                              // no amount, hence the true flag.
                                                              if (validateInputs(true)) {
                                                                  HashMap<String, String> params = new HashMap<>();
                                                                  InputUtils.putText(customerNumberInput, params, "number");
                                                                  // Operator id and service type pass through
                                                                  // AppUtils.encode, while the number is added through
                                                                  // InputUtils.putText.
                                                                  params.put("operator_id", AppUtils.encode(operatorIdView.getText().toString().trim()));
                                                                  params.put("service_type", AppUtils.encode(String.valueOf(4)));
                                                                  requestState = STATE_CUSTOMER_INFO;
                                                                  new ApiCall(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.DTH_CUSTOMER_INFO, params, AdisDTHActivity.this, true).send();
                                                              }
                                                          }
                                                      });

        TextView planButton = findViewById(R.id.btnPlan);
        planButton.setOnClickListener(new

                                              View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View view) {
                                                      AlertDialog.Builder dthDialog = new AlertDialog.Builder(AdisDTHActivity.this);
                                                      LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);
                                                      View dthView = inflater.inflate(R.layout.dth_view, null);

                                                      TextView heavyRefreshButton = dthView.findViewById(R.id.btnHeavyRefresh);
                                                      TextView dthCustomerCareButton = dthView.findViewById(R.id.btnCustomerCare);

                                                      dthDialog.setView(dthView);
                                                      final AlertDialog dialog = dthDialog.create();
                                                      // The transparent window background lets only the
                                                      // inflated dth_view draw.
                                                      dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                                                      try {
                                                          // show is wrapped so that a failure to display the
                                                          // dialog is only logged.
                                                          dialog.show();
                                                      } catch (Exception e) {
                                                          e.printStackTrace();
                                                      }

                                                      heavyRefreshButton.setOnClickListener(new

                                                                                                    View.OnClickListener() {
                                                                                                        @Override
                                                                                                        public void onClick(View v) {
                                                                                                            // The menu dialog closes before validation, so a
                                                                                                            // failed check leaves the user on the main form with
                                                                                                            // the error shown.
                                                                                                            dialog.dismiss();
                                                                                                            if (validateInputs(true)) {
                                                                                                                HashMap<String, String> params = new HashMap<>();
                                                                                                                // Heavy refresh sends only operator_id and number,
                                                                                                                // with no service_type, and does not require an
                                                                                                                // amount.
                                                                                                                InputUtils.putText(operatorIdView, params, "operator_id");
                                                                                                                InputUtils.putText(customerNumberInput, params, "number");
                                                                                                                requestState = STATE_HEAVY_REFRESH;
                                                                                                                new ApiCall(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.DTH_HEAVY_REFRESH, params, AdisDTHActivity.this, true).send();
                                                                                                            }
                                                                                                        }
                                                                                                    });

                                                      dthCustomerCareButton.setOnClickListener(new

                                                                                                       View.OnClickListener() {
                                                                                                           @Override
                                                                                                           public void onClick(View v) {
                                                                                                               dialog.dismiss();
                                                                                                               Intent customerCareIntent = new Intent(AdisDTHActivity.this, DTHCustomerCare.class);
                                                                                                               startActivity(customerCareIntent);
                                                                                                           }
                                                                                                       });

                                                      ViewUtils.applyClickEffect(heavyRefreshButton, dthCustomerCareButton);
                                                  }
                                              });

        TextView dthPlanButton = findViewById(R.id.btnDTHPlan);
        dthPlanButton.setOnClickListener(new

                                                 View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View view) {
                                                         // Plans need an operator; an id of "" or "0" shows
                                                         // the select-operator message instead of the zone
                                                         // dialog.
                                                         if (!InputUtils.textEquals(operatorIdView, "") && !InputUtils.textEquals(operatorIdView, "0")) {
                                                             AlertDialog.Builder zoneDialog = new AlertDialog.Builder(AdisDTHActivity.this);
                                                             LayoutInflater inflater = LayoutInflater.from(AdisDTHActivity.this);
                                                             View dialogView = inflater.inflate(R.layout.zone_view, null);

                                                             RadioButton southIndiaButton = dialogView.findViewById(R.id.rbSouthIndia);
                                                             RadioButton restOfIndiaButton = dialogView.findViewById(R.id.rbRestOfIndia);
                                                             Button okButton = dialogView.findViewById(R.id.btnOK);

                                                             zoneDialog.setView(dialogView);
                                                             final AlertDialog dialog = zoneDialog.create();

                                                             try {
                                                                 dialog.show();
                                                             } catch (Exception e) {
                                                                 e.printStackTrace();
                                                             }
                                                             okButton.setOnClickListener(new

                                                                                                 View.OnClickListener() {
                                                                                                     @Override
                                                                                                     public void onClick(View view) {
                                                                                                         dialog.dismiss();
                                                                                                         // The zone defaults to "131" and becomes "132" only
                                                                                                         // when the South India button is checked, so leaving
                                                                                                         // both buttons unchecked sends "131".
                                                                                                         String zone = "131";
                                                                                                         if (southIndiaButton.isChecked()) {
                                                                                                             zone = "132";
                                                                                                         }
                                                                                                         Intent planIntent = new Intent(AdisDTHActivity.this, AdisDTHPlansActivity.class);
                                                                                                         planIntent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                                                                                                         planIntent.putExtra("zone", zone);
                                                                                                         // Result code 6489 sends the chosen plan's Amount
                                                                                                         // back to the amount input through onActivityResult.
                                                                                                         startActivityForResult(planIntent, 6489);
                                                                                                     }
                                                                                                 });

                                                             ViewUtils.applyClickEffect(okButton);
                                                         } else {
                                                             AppUtils.showMessage(AdisDTHActivity.this, getResources().getString(R.string.please_select_operator));
                                                         }
                                                     }
                                                 });

        TextView planSheetButton = findViewById(R.id.btnPlanSheet);
        planSheetButton.setOnClickListener(new

                                                   View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           // Uses the same operator check as the plan button;
                                                           // the sheet screen receives the id under OperatorID.
                                                           if (!InputUtils.textEquals(operatorIdView, "") && !InputUtils.textEquals(operatorIdView, "0")) {
                                                               Intent i = new Intent(AdisDTHActivity.this, DTHPlanImage.class);
                                                               InputUtils.putTextExtra(operatorIdView, i, "OperatorID");
                                                               startActivity(i);
                                                           } else {
                                                               AppUtils.showMessage(AdisDTHActivity.this, getResources().getString(R.string.please_select_operator));
                                                           }
                                                       }
                                                   });

        ViewUtils.applyClickEffect(customerInfoButton, planButton, dthPlanButton, planSheetButton);

        checkOperatorButton.setOnClickListener(new

                                                       View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View view) {
                                                               // The operator check sends only the number, yet
                                                               // validateInputs still requires an operator id to be
                                                               // selected first.
                                                               if (validateInputs(true)) {
                                                                   HashMap<String, String> params = new HashMap<>();
                                                                   InputUtils.putText(customerNumberInput, params, "number");
                                                                   requestState = STATE_CHECK_OPERATOR;
                                                                   new ApiCall(AdisDTHActivity.this, AdisDTHActivity.this, ApiUrls.DTH_OPERATOR_CHECK, params, AdisDTHActivity.this, true).send();
                                                               }
                                                           }
                                                       });

        try {
            // service_banners is parsed as a JSON array of objects with service_id and path. The
            // first entry whose service_id is "4" supplies the Storage folder.
            String storageData = ((FirebaseRemoteConfigValue) FirebaseRemoteConfig.getInstance().getValue("service_banners")).asString();
            String path = "";
            JSONArray bannerArray = new JSONArray(storageData);
            for (int i = 0; i < bannerArray.length(); i++) {
                JSONObject banner = bannerArray.getJSONObject(i);
                if (banner.getString("service_id").equals(String.valueOf(4))) {
                    path = banner.getString("path");
                    break;
                }
            }

            // An empty path, whether from no match or an empty array, skips the Storage listing.
            // JSON errors from an unparsable value are caught by the outer handler.
            if (!path.equals("")) {
                try {
                    Task<ListResult> bannerTask = FirebaseStorage.getInstance().getReference().child(path).listAll();
                    DthBannerLoadCallback bannerCallback = new DthBannerLoadCallback(AdisDTHActivity.this);
                    Task<ListResult> gmsTask = (Task<ListResult>) bannerTask;
                    // Success is delivered on the main thread to DthBannerLoadCallback; failures
                    // go to NoOpTaskListener.
                    gmsTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, bannerCallback);
                    gmsTask.addOnFailureListener(new NoOpTaskListener());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From here on, each change to the operator id text, from any source, reruns
        // updateOperatorImage.
        operatorIdView.addTextChangedListener(new

                                                      TextWatcher() {
                                                          @Override
                                                          public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                          }

                                                          @Override
                                                          public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                                          }

                                                          @Override
                                                          public void afterTextChanged(Editable editable) {
                                                              updateOperatorImage(AdisDTHActivity.this);
                                                          }
                                                      }

        );
    }

    /**
     * Static, but works on the given activity. Unless the id text is "0", it sends a
     * WalletBalanceRequest carrying the operator id; an empty id is not "0" and still sends. It
     * then looks the id up in operators: with a bitmap it shows it and derives colors through
     * Palette, and without one it uses background_7 and color_1 for the proceed button and both
     * separators. An id not in the list leaves the image and colors untouched.
     */
    public static void updateOperatorImage(AdisDTHActivity activity) {
        if (!InputUtils.textEquals(activity.operatorIdView, "0")) {
            new


                    WalletBalanceRequest(activity, activity, activity, InputUtils.getTextValue(activity.operatorIdView), 3).send();
        }

        String operatorId = InputUtils.getTextValue(activity.operatorIdView);
        ImageView imageView = activity.findViewById(R.id.ivOperator);
        if (!operatorId.equals("0")) {
            for (int i = 0; i < activity.operators.size(); i++) {
                Operator operator = activity.operators.get(i);
                if (operator.getOperator_id().equals(operatorId)) {
                    Bitmap operatorImage = operator.getOperator_image();
                    if (operatorImage != null) {
                        imageView.setImageBitmap(operatorImage);
                        // Palette generation is asynchronous, so DthPaletteListener gets the
                        // swatches after this method returns.
                        new Palette.Builder(operatorImage).generate(new DthPaletteListener(activity));
                    } else {
                        imageView.setImageResource(R.drawable.background_7);

                        int color = ContextCompat.getColor(activity, R.color.color_1);

                        activity.proceedButton.setBackgroundColor(color);
                        activity.separatorOne.setBackgroundColor(color);
                        activity.separatorTwo.setBackgroundColor(color);
                    }
                    break;
                }
            }
        } else {
            imageView.setImageResource(R.drawable.background_7);
        }
    }

    /**
     * Dials directly with ACTION_CALL, which needs CALL_PHONE. Both callers reach it only after
     * the permission is found granted or has just been granted, and exceptions from startActivity
     * are logged, not shown.
     */
    public final void callCustomerCare() {
        try {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + customerCareNumber));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);
        final MenuItem addMoneyMenuItem = menu.findItem(R.id.miAddMoney);
        addMoneyMenuItem.getActionView().setOnClickListener(new

                                                                    View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            onOptionsItemSelected(addMoneyMenuItem);
                                                                        }
                                                                    });
        final MenuItem customerCareMenuItem = menu.findItem(R.id.miCustomerCare);
        customerCareMenuItem.getActionView().setOnClickListener(new

                                                                        View.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(View v) {
                                                                                onOptionsItemSelected(customerCareMenuItem);
                                                                            }
                                                                        });
        customerCareMenuItem.setVisible(!customerCareNumber.equals("") && !customerCareNumber.equals("null"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Goes back first, then returns the superclass result.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int PERMISSION_STATE = 6479;
        // Without CALL_PHONE, both branches of the rationale check request it with code 6479,
        // which onRequestPermissionsResult matches. If it is already granted, the call starts at
        // once.
        if (item.getItemId() == R.id.miCustomerCare) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_STATE);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, PERMISSION_STATE);
                }
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            // Null is passed because onAddMoneyClick never reads its view.
            onAddMoneyClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Must equal the 6479 used when requesting. An empty grant array, as when the request is
        // interrupted, is treated as a denial.
        final int CALL_PHONE_STATE = 6479;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case CALL_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[ZERO_INDEX] == PackageManager.PERMISSION_GRANTED) {
                    callCustomerCare();
                } else {
                    AppUtils.showMessage(this, getResources().getString(R.string.permission_denied));
                }
                break;
        }
    }

    /**
     * Layout click handler that opens the same selector as tapping the operator field.
     */
    public void onChangeOperatorClick(View view) {
        openOperatorSelector();
    }

    /**
     * Opens SelectOperator in DTH change mode with result code 9876; the chosen OperatorID and
     * OperatorName come back in onActivityResult.
     */
    public final void openOperatorSelector() {
        Intent i = new Intent(AdisDTHActivity.this, SelectOperator.class);
        i.putExtra("ServiceType", "DTH");
        i.putExtra("changeOperator", true);
        startActivityForResult(i, 9876);
    }

    /**
     * A recharge needs a positive amount, hence the false flag, and then opens DTHCustomerInfo in
     * normal mode.
     */
    public void onProceedRechargeClick(View view) {
        if (

                validateInputs(false)) {
            openCustomerInfo(false);
        }
    }

    /**
     * Passes the form values, the operator bitmap encoded by AppUtils, and whether to open in
     * details mode. Result code 3001 brings the recharge outcome back.
     */
    public final void openCustomerInfo(Boolean isDetailsView) {
        Intent i = new Intent(AdisDTHActivity.this, DTHCustomerInfo.class);
        InputUtils.putTextExtra(customerNumberInput, i, "CustomerNumber");
        InputUtils.putTextExtra(amountInput, i, "Amount");
        InputUtils.putTextExtra(operatorInput, i, "Operator");
        InputUtils.putTextExtra(operatorIdView, i, "OperatorID");
        i.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().

                toString())));
        i.putExtra("IsDetailsView", isDetailsView);
        startActivityForResult(i, 3001);
    }

    /**
     * Checks the number, then the operator, then the amount, stopping at the first failure and
     * reporting it through a field error or a message. The amount is checked only when the flag is
     * false. Text that does not parse counts as 0.0, so "abc", "" and "-5" all fail while "199"
     * passes.
     */
    public final Boolean validateInputs(Boolean amountCheck) {
        Boolean result = true;
        String customerNumber = InputUtils.getEditValue(customerNumberInput);
        String amountText = amountInput.getText().

                toString().

                trim();
        Double amount = 0.0;
        try {
            amount = Double.parseDouble(amountText);
        } catch (Exception ignored) {
        }

        if (customerNumber.equals("")) {
            result = false;
            View focusView = customerNumberInput;
            // The error is formatted with the input's current hint, so it names whichever label
            // updateCustomerNumberHint last set.
            customerNumberInput.setError(getResources().

                    getString(R.string.customer_number_validation, customerNumberInput.getHint().

                            toString().

                            trim()));
            focusView.requestFocus();
        } else if (InputUtils.textEquals(operatorIdView, "") || InputUtils.textEquals(operatorIdView, "0")) {
            result = false;
            AppUtils.showMessage(this, getResources().

                    getString(R.string.please_select_operator));
        } else if (!amountCheck && amount.compareTo(0.0) <= 0) {
            result = false;
            View focusView = amountInput;
            amountInput.setError(getResources().

                    getString(R.string.please_enter_amount));
            focusView.requestFocus();
        }
        return result;
    }

    // The customer number hint depends on the selected DTH operator
    public final void updateCustomerNumberHint(String operatorId) {
        // Any id outside the four listed, including "" and "0", falls back to the generic customer
        // number hint.
        int id = R.string.customer_number;
        switch (operatorId) {
            case "32":
                id = R.string.vc_no;
                break;
            case "33":
                id = R.string.subscriber_id;
                break;
            case "35":
                id = R.string.customer_id_vc_no;
                break;
            case "36":
                id = R.string.smart_card_number;
                break;
        }
        customerNumberInput.setHint(id);
    }

    public final class
    OperatorImageLoader extends AsyncTask<Operator, Void, Bitmap> {

        public Operator operator;

        @Override
        public final Bitmap doInBackground(Operator... operators) {
            Bitmap img = null;
            operator = operators[ZERO_INDEX];
            // An empty image name skips the download and gives a null bitmap; network and decode
            // failures also end in null.
            if (!operator.getImage_name().equals("")) {
                String imgUrl = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(imgUrl);
                    // try-with-resources closes the stream whether or not decoding succeeds.
                    try (InputStream in = FirebasePerfUrlConnection.openStream(url)) {
                        img = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return img;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Builds a new Operator instead of changing the old one, copying id, name and image
            // name alongside the new bitmap, which may be null.
            Operator operatorObj = new Operator(
                    operator.getOperator_id(),
                    operator.getOperator_name(),
                    operator.getImage_name(),
                    bitmap);

            // Replaces the entry with the same id in the activity's current list.
            operators.set(AppUtils.getOperatorIndex(operators, operator.getOperator_id()), operatorObj);

            // Only the currently selected operator triggers a visible refresh. This covers a
            // selection made before its image finished downloading.
            if (operatorObj.getOperator_id().equals(operatorIdView.getText().toString().trim())) {
                updateOperatorImage(AdisDTHActivity.this);
            }
        }
    }
}
