/*
 * Runs the screen for a prepaid or postpaid mobile recharge, where the user enters a number,
 * operator, circle and amount, and can also look up the operator, browse plans, check cashback or
 * fetch a postpaid bill before moving on to MobileRechargeConfirm. On creation it requests the
 * operator list for the current mode and the recent recharges, and each onResume refreshes the
 * wallet balance. Every ApiCall response arrives in onResult, which picks its branch from the
 * shared requestType field, so each sender sets that field just before sending. Pickers, plan
 * lists, contacts, voice input and the confirmation screen report back through onActivityResult by
 * request code. Text watchers on the operator and circle fields call resetPlans, so any change to
 * them discards cached plan data.
 */
package com.fennotro.recharge;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.RecognizerIntent;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.CircleListListener;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;
import app.recharge.listeners.DialogDismissHandler;
import app.recharge.listeners.DismissDialogClickListener;
import app.recharge.listeners.MobileAddMoneyClickListener;
import app.recharge.listeners.MobileAddMoneyIciciClickListener;
import app.recharge.listeners.MobileAddMoneyPaytmClickListener;
import app.recharge.listeners.MobileCollectPayClickListener;
import app.recharge.listeners.MobileFinishClickListener;
import app.recharge.listeners.MobileFundRequestClickListener;
import app.recharge.listeners.MobileSelectUpiClickListener;
import app.recharge.listeners.MobileRechargeReportClickListener;
import app.qrcode2.PaymentOptionsCallback;
import tasks.AsyncApiRequest;

import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.fennotro.data.Circle;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.MobilePlan;
import com.fennotro.data.MobilePlanDetails;
import com.fennotro.data.MobilePlanHeading;
import com.fennotro.data.Operator;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;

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
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RecentRechargesListener;
import app.core.TransactionStatus;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;

/**
 * The activity passes itself as the listener to its request helpers, so it implements all of their
 * callbacks: showRecentRecharges renders history rows, onResult takes ApiCall responses, onMessage
 * shows the wallet balance, onCirclesLoaded receives circles and onSettingsChanged builds the
 * add-money chooser.
 */
public class MobileActivity extends AppCompatActivity implements RecentRechargesListener, ApiResponseListener, MessageListener, CircleListListener, PaymentOptionsCallback {

    /**
     * Bound in onCreate. The operator and circle inputs open picker screens when clicked, and
     * their text is also set from lookups, picker results and intent extras.
     */
    public EditText operatorInput, amountInput, mobileInput, circleInput;
    public ImageButton contactButton;
    public AppCompatButton planButton, viewPlanButton, cashbackButton;
    /**
     * operatorIdView and circleIdView hold the selected ids as text. Validation, lookups and
     * outgoing requests read the ids from these views, and an empty text or "0" counts as no
     * selection.
     */
    public TextView planDescriptionView, operatorIdView, circleIdView, walletBalanceView;
    public Button proceedButton, postpaidBillButton;
    public LinearLayout recentRechargeLayout, circleLayout;
    /**
     * Set from the ServiceType extra. Most checks compare it only with Prepaid-Mobile and treat
     * any other value as postpaid when they choose operator lists, URLs or the numeric service
     * type (1 for prepaid, 2 otherwise).
     */
    public String serviceType;
    /**
     * Only the list for the active mode is filled, from the operator-list response. Each entry
     * starts without a bitmap, and OperatorImageTask later replaces it with a copy that carries
     * the downloaded icon.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>(), postpaidOperators = new ArrayList<>();
    /**
     * Filled by onCirclesLoaded and handed whole to SelectCircle.
     */
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Amount and description pairs from the recharge-amount response. The amount watcher matches
     * typed amounts against these, and resetPlans swaps the list for an empty one.
     */
    public ArrayList<ListDataItem> rechargeAmountItems = new ArrayList<>();
    /**
     * Plan categories built by the plan branches of onResult and passed to MobilePlansActivity.
     * resetPlans also empties this list.
     */
    public ArrayList<MobilePlan> mobilePlans = new ArrayList<>();
    // Identifies which request the next API response in onResult belongs to
    public Integer requestType = 0;
    /**
     * onResult compares requestType against these values with compareTo, so each value must stay
     * distinct.
     */
    public final Integer operatorLookupType = 1, rechargeAmountType = 2, operatorListType = 3, cashbackType = 4, plansType = 5, plansRecordsType = 6, circleCheckType = 7, billFetchType = 8, paymentOptionsType = 9;
    /**
     * Written as "0" into both id views when an operator lookup fails. Validation rejects "0", so
     * the user has to choose an operator and circle again.
     */
    public static final int DEFAULT_INDEX = 0;
    /**
     * onActivityResult checks this value in its last branch, after the literal request codes, so
     * it must not equal any of them.
     */
    public int voiceRequestCode = 3012;
    /**
     * circleShown controls whether the circle row is shown and whether validation demands a
     * circle. operatorCheck controls whether prefillFromIntent adds the automatic operator lookup.
     * Both start true and change only in the circle-check branch of onResult.
     */
    public Boolean circleShown = true, operatorCheck = true;

    /**
     * Starts free-form speech recognition, and the spoken number comes back in onActivityResult
     * under voiceRequestCode. If no recognizer can handle the intent, startActivityForResult
     * throws, and the catch turns that into a toast instead of a crash.
     */
    public void onVoiceInputClick(View view) {
        try {
            Intent voiceInput = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            voiceInput.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            voiceInput.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
            startActivityForResult(voiceInput, voiceRequestCode);
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(R.string.voice_search_not_supported));
        }
    }

    /**
     * Binds the views, sets up the screen for the mode, wires the pickers and text watchers, then
     * sends the operator-list request and the recent-recharge request. The operator and circle
     * watchers are added near the end of this method, so they only react to changes made after
     * onCreate reaches them.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        operatorInput = (EditText) findViewById(R.id.txtOperator);
        amountInput = (EditText) findViewById(R.id.txtAmount);
        mobileInput = (EditText) findViewById(R.id.txtMobileNumber);
        contactButton = (ImageButton) findViewById(R.id.imgBtnContact);
        planButton = (AppCompatButton) findViewById(R.id.btnPlans);
        planDescriptionView = (TextView) findViewById(R.id.tvPlan);
        proceedButton = (Button) findViewById(R.id.btnProceed);
        recentRechargeLayout = (LinearLayout) findViewById(R.id.recent_recharge_layout);
        operatorIdView = (TextView) findViewById(R.id.tvOperatorID);
        circleIdView = (TextView) findViewById(R.id.tvCircleID);
        circleInput = (EditText) findViewById(R.id.txtCircle);
        cashbackButton = findViewById(R.id.btnCashback);
        viewPlanButton = findViewById(R.id.btnViewPlan);
        circleLayout = findViewById(R.id.circleLayout);
        postpaidBillButton = findViewById(R.id.btnViewPostpaidBill);

        // From here on serviceType is read with equals and no null check, so a ServiceType extra
        // is a precondition for opening this screen.
        if (getIntent().hasExtra("ServiceType")) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            serviceType = extras.getString("ServiceType");

            // Sets the action-bar title for each mode. A ServiceType other than these two keeps
            // the layout's title and button visibility, while the rest of the code treats it as
            // postpaid.
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.prepaid_mobile);
                // Only postpaid shows the postpaid bill button. Postpaid also hides the plan
                // description and the plan button, so lookupOperator is reachable only for
                // prepaid.
                postpaidBillButton.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(R.string.postpaid_mobile);
                planDescriptionView.setVisibility(View.GONE);
                planButton.setVisibility(View.GONE);
                postpaidBillButton.setVisibility(View.VISIBLE);
            }
        }

        // Picking a contact needs READ_CONTACTS. When the permission is missing, both branches
        // request it with code 6571, and onRequestPermissionsResult opens the picker if it is
        // granted. When the permission is already held, the picker opens at once.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(MobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    if (MobileActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[] { Manifest.permission.READ_CONTACTS }, 6571);
                    } else {
                        ActivityCompat.requestPermissions(MobileActivity.this, new String[] { Manifest.permission.READ_CONTACTS }, 6571);
                    }
                } else {
                    pickContact();
                }
            }
        });

        // Despite the button's label, the click fetches recharge amounts for the entered number
        // and the selected operator through lookupOperator.
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookupOperator();
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Plan descriptions are only used in prepaid mode. The text is cleared first, then
                // the first item whose amount string equals the input supplies the description.
                // Example: with items "199" and "299" and input "299", the loop clears the text on
                // the first item, matches the second and stops. The match is plain string
                // equality, so "299.00" never matches "299". With an empty list the description
                // stays blank.
                if (serviceType.equals("Prepaid-Mobile")) {
                    planDescriptionView.setText("");
                    String strAmount = InputUtils.getEditValue(amountInput);
                    for (int i = 0; i < rechargeAmountItems.size(); i++) {
                        if (strAmount.equals(rechargeAmountItems.get(i).getRechargeAmount())) {
                            planDescriptionView.setText(rechargeAmountItems.get(i).getDescription());
                            break;
                        } else {
                            planDescriptionView.setText("");
                        }
                    }
                }
            }
        });

        // Operator-list request: the URL depends on the mode and the POST body is empty.
        // requestType is set first, so onResult parses the reply as an operator list, fills the
        // matching list and then sends the follow-up AsyncApiRequest.
        Boolean progress = true;
        HashMap<String, String> postData = new HashMap<String, String>();
        String url;
        if (serviceType.equals("Prepaid-Mobile")) {
            url = ApiUrls.PREPAID_OPERATORS;
        } else {
            url = ApiUrls.POSTPAID_OPERATORS;
        }
        requestType = operatorListType;
        new ApiCall(MobileActivity.this, MobileActivity.this, url, postData, MobileActivity.this, progress).send();

        // SelectOperator receives the active mode's operator list exactly as it is at click time,
        // so it gets an empty or partial list while loading is still in progress. The choice comes
        // back under request code 9876 as OperatorID and OperatorName.
        operatorInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileActivity.this, SelectOperator.class);
                intent.putExtra("ServiceType", serviceType);
                ArrayList<Operator> operators = null;
                if (serviceType.equals("Prepaid-Mobile")) {
                    operators = prepaidOperators;
                    intent.putExtra("OperatorList", operators);
                } else if (serviceType.equals("Postpaid-Mobile")) {
                    operators = postpaidOperators;
                    intent.putExtra("OperatorList", operators);
                }
                startActivityForResult(intent, 9876);
            }
        });

        // The circle list comes from onCirclesLoaded, and the chosen CircleID and CircleName come
        // back under request code 1654.
        circleInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MobileActivity.this, SelectCircle.class);
                intent.putExtra("CircleList", circles);
                startActivityForResult(intent, 1654);
            }
        });

        ViewUtils.applyClickEffect(proceedButton, contactButton, planButton, operatorInput, circleInput, cashbackButton, viewPlanButton);

        // Sent on every onCreate, independently of the operator list. showRecentRecharges is the
        // RecentRechargesListener method that draws such a list.
        loadRecentRecharges();

        // setText fires a TextWatcher as well as typing does. So a new operator or circle from a
        // picker, a lookup or the intent extras also runs resetPlans, which drops the plan
        // description and cached lists that belonged to the old selection.
        operatorInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetPlans(MobileActivity.this);
            }
        });
        circleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                resetPlans(MobileActivity.this);
            }
        });
    }

    /**
     * Runs each time the screen comes back to the front, for example after the confirmation screen
     * closes, so the wallet balance is requested again. onMessage writes into walletBalanceView,
     * which is only assigned here.
     */
    @Override
    public final void onResume() {
        super.onResume();
        walletBalanceView = (TextView) findViewById(R.id.tvWalletBalance);
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }

    /**
     * Up navigation does the same as Back.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Sends service_type 1 for prepaid and 2 otherwise. Like the other POST values in this class,
     * the value goes through AppUtils.encode.
     */
    public final void loadRecentRecharges() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("service_type", AppUtils.encode(String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
        new RecentRechargesRequest(this, this, this, params, 2).send();
    }

    /**
     * After validation, copies every form value into the MobileRechargeConfirm intent and waits
     * for its outcome under request code 2001. Operator and circle ids come from the hidden id
     * views, not from the visible names. ServiceTypeID follows the same 1 or 2 rule as the
     * requests.
     */
    public void onProceedRechargeClick(View view) {
        if (validateRechargeInput()) {
            Intent intent = new Intent(MobileActivity.this, MobileRechargeConfirm.class);
            InputUtils.putTextExtra(mobileInput, intent, "MobileNumber");
            InputUtils.putTextExtra(operatorInput, intent, "Operator");
            InputUtils.putTextExtra(circleInput, intent, "Circle");
            intent.putExtra("Amount", amountInput.getText().toString());
            intent.putExtra("ServiceType", serviceType);
            InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
            InputUtils.putTextExtra(circleIdView, intent, "CircleID");
            intent.putExtra("ServiceTypeID", String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2));
            // The operator icon is looked up by the selected id in the active list and then
            // encoded. It is whatever bitmap OperatorImageTask has stored for that entry so far.
            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, operatorIdView.getText().toString())));
            InputUtils.putTextExtra(planDescriptionView, intent, "Plan");
            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so only one error shows at
     * a time. The order is: number present; number exactly 10 characters and accepted by
     * AppUtils.isValidMobile; operator id neither empty nor "0"; circle id the same, but only when
     * circleShown; amount above zero. It returns true only if every check passes, and callers send
     * nothing otherwise.
     */
    public final Boolean validateRechargeInput() {
        Boolean flag = false;
        double rechargeAmount = 0;
        String strMobileNumber = InputUtils.getEditValue(mobileInput), strAmount = amountInput.getText().toString().trim();
        // An empty or unparsable amount such as "abc" falls back to 0, which then fails the final
        // check with the please-enter-amount error. "0.5" parses to 0.5 and passes; "0" fails.
        try {
            rechargeAmount = Double.parseDouble(strAmount);
        } catch (Exception e) {
            rechargeAmount = 0;
        }

        if (strMobileNumber.equals("")) {
            mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
            mobileInput.requestFocus();
        } else if (!(strMobileNumber.length() == 10 && AppUtils.isValidMobile(strMobileNumber))) {
            mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            mobileInput.requestFocus();
        } else if (InputUtils.textEquals(operatorIdView, "") || InputUtils.textEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else if (circleShown && (InputUtils.textEquals(circleIdView, "") || InputUtils.textEquals(circleIdView, "0"))) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_circle));
        } else if (!(Double.compare(rechargeAmount, 0.0) > 0)) {
            amountInput.setError(getResources().getString(R.string.please_enter_amount));
            amountInput.requestFocus();
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * Needs only a selected operator id, not a number or amount. DTHPlanImage opens with plain
     * startActivity, so no result comes back.
     */
    public void onPlanSheetClick(View view) {
        if (InputUtils.textEquals(operatorIdView, "") || InputUtils.textEquals(operatorIdView, "0")) {
            AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
        } else {
            Intent intent = new Intent(MobileActivity.this, DTHPlanImage.class);
            intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the list on every call: removeAllViews drops the old rows, then one row is inflated
     * for each history map. A divider goes before every row except the first, so five entries give
     * four dividers.
     */
    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> rechargeHistory) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < rechargeHistory.size(); i++) {
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View recentRechargeReportView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);
            ImageView operatorImage = recentRechargeReportView.findViewById(R.id.ivOperator);
            TextView number = recentRechargeReportView.findViewById(R.id.tvNumber);
            TextView amount = recentRechargeReportView.findViewById(R.id.tvRechargeAmount);
            TextView date = recentRechargeReportView.findViewById(R.id.tvRechargeDate);
            TextView statusLabel = recentRechargeReportView.findViewById(R.id.tvStatus);

            final HashMap<String, String> recentRecharge = rechargeHistory.get(i);
            final String rechargeId = recentRecharge.get("recharge_id");
            final String operatorId = recentRecharge.get("operator_id");

            AppUtils.loadImage(this, operatorImage, recentRecharge.get("operator_image"));
            number.setText(recentRecharge.get("number"));
            amount.setText(recentRecharge.get("amount"));
            date.setText(recentRecharge.get("date"));

            // The status must equal one of the five TransactionStatus names to set a colour and
            // label. Any other value keeps the label as inflated. The row's click listener
            // receives the status and the recharge id.
            final String status = recentRecharge.get("status");

            if (status.equals(TransactionStatus.SUCCESS.toString())) {
                statusLabel.setTextColor(getResources().getColor(R.color.green));
                statusLabel.setText(R.string.success);
            } else if (status.equals(TransactionStatus.FAILED.toString())) {
                statusLabel.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                statusLabel.setText(R.string.failed);
            } else if (status.equals(TransactionStatus.PENDING.toString())) {
                statusLabel.setTextColor(getResources().getColor(R.color.yellow));
                statusLabel.setText(R.string.pending);
            } else if (status.equals(TransactionStatus.REFUND.toString())) {
                statusLabel.setTextColor(getResources().getColor(R.color.blue));
                statusLabel.setText(R.string.refund);
            } else if (status.equals(TransactionStatus.REQUEST.toString())) {
                statusLabel.setTextColor(getResources().getColor(R.color.gray));
                statusLabel.setText(R.string.request);
            }

            recentRechargeReportView.setOnClickListener(new MobileRechargeReportClickListener(MobileActivity.this, status, rechargeId));
            ViewUtils.applyClickEffect(recentRechargeReportView);

            recentRechargeLayout.addView(recentRechargeReportView);
        }
    }

    /**
     * Fetches the recharge amounts for the entered number and selected operator, and only in
     * prepaid mode; for any other mode it does nothing. The checks follow the first three of
     * validateRechargeInput, but the number is read through InputUtils helpers. The reply goes to
     * the rechargeAmountType branch of onResult, which opens PlansActivity.
     */
    public final void lookupOperator() {
        Boolean progress = true;
        if (serviceType.equals("Prepaid-Mobile")) {
            if (InputUtils.textEquals(mobileInput, "")) {
                mobileInput.setError(getResources().getString(R.string.please_enter_mobile_number));
                mobileInput.requestFocus();
            } else if (!(InputUtils.getTextLength(mobileInput) == 10 && InputUtils.isValidMobile(mobileInput))) {
                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                mobileInput.requestFocus();
            } else if (InputUtils.textEquals(operatorIdView, "") || InputUtils.textEquals(operatorIdView, "0")) {
                AppUtils.showToast(this, getResources().getString(R.string.please_select_operator));
            } else {
                HashMap<String, String> postData = new HashMap<String, String>();
                String url = ApiUrls.RECHARGE_AMOUNTS;
                InputUtils.putText(mobileInput, postData, "number");
                postData.put("operator", AppUtils.encode(operatorIdView.getText().toString()));
                requestType = rechargeAmountType;
                new ApiCall(MobileActivity.this, MobileActivity.this, url, postData, MobileActivity.this, progress).send();
            }
        }
    }

    public void onAddMoneyClick(View view) {
    }

    /**
     * Builds the add_money_dialog chooser from per-channel flags. The UPI, UPI-apps, Paytm, ICICI
     * and collect-pay tiles are each shown or hidden by their flag. The bank tile keeps its layout
     * visibility, and the VPA tile is always hidden. The Paytm message goes into the view named
     * for the payment gateway, and the VPA message is blanked.
     */
    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
        View dialogView = LayoutInflater.from(MobileActivity.this).inflate(R.layout.add_money_dialog, null);

        final RoundRectView upiLayout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
        final RoundRectView bankLayout = (RoundRectView) dialogView.findViewById(R.id.bank_layout);
        final RoundRectView upiAppsLayout = (RoundRectView) dialogView.findViewById(R.id.upi_apps_layout);
        final RoundRectView iciciPaytmLayout = (RoundRectView) dialogView.findViewById(R.id.payment_gateway_layout);
        final RoundRectView iciciLayout = (RoundRectView) dialogView.findViewById(R.id.icici_layout);
        final RoundRectView qrCodeLayout = (RoundRectView) dialogView.findViewById(R.id.collect_pay_request_layout);
        final RoundRectView vpaLayout = (RoundRectView) dialogView.findViewById(R.id.vpa_layout);
        final TextView upiMsgView = (TextView) dialogView.findViewById(R.id.tvUPIMsg);
        final TextView bankMsgView = (TextView) dialogView.findViewById(R.id.tvBankMsg);
        final TextView upiAppMsgView = (TextView) dialogView.findViewById(R.id.tvUPIAppMsg);
        final TextView iciciPaytmMsgView = (TextView) dialogView.findViewById(R.id.tvPaymentGatewayMsg);
        final TextView iciciMsgView = (TextView) dialogView.findViewById(R.id.tvICICIMsg);
        final TextView vpaMsgView = (TextView) dialogView.findViewById(R.id.tvVPAMsg);

        upiMsgView.setText(upiMsg);
        upiAppMsgView.setText(upiAppMsg);
        iciciPaytmMsgView.setText(paytmMsg);
        iciciMsgView.setText(iciciMsg);

        vpaMsgView.setText("");

        if (upi) {
            upiLayout.setVisibility(View.VISIBLE);
        } else {
            upiLayout.setVisibility(View.GONE);
        }

        if (upiApps) {
            upiAppsLayout.setVisibility(View.VISIBLE);
        } else {
            upiAppsLayout.setVisibility(View.GONE);
        }

        if (paytm) {
            iciciPaytmLayout.setVisibility(View.VISIBLE);
        } else {
            iciciPaytmLayout.setVisibility(View.GONE);
        }

        if (icici) {
            iciciLayout.setVisibility(View.VISIBLE);
        } else {
            iciciLayout.setVisibility(View.GONE);
        }

        if (collectPay) {
            qrCodeLayout.setVisibility(View.VISIBLE);
        } else {
            qrCodeLayout.setVisibility(View.GONE);
        }

        vpaLayout.setVisibility(View.GONE);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // The transparent window background removes the default dialog frame, so only the custom
        // layout's rounded tiles show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // Listeners are attached after show(). Each one receives the dialog so it can dismiss it.
        // The hidden VPA tile still gets a listener, and that listener only dismisses.
        upiLayout.setOnClickListener(new MobileAddMoneyClickListener(MobileActivity.this, dialog));
        bankLayout.setOnClickListener(new MobileFundRequestClickListener(MobileActivity.this, dialog));
        upiAppsLayout.setOnClickListener(new MobileSelectUpiClickListener(MobileActivity.this, dialog));
        iciciPaytmLayout.setOnClickListener(new MobileAddMoneyPaytmClickListener(MobileActivity.this, dialog));
        iciciLayout.setOnClickListener(new MobileAddMoneyIciciClickListener(MobileActivity.this, dialog));
        qrCodeLayout.setOnClickListener(new MobileCollectPayClickListener(MobileActivity.this, dialog));
        vpaLayout.setOnClickListener(new DismissDialogClickListener(dialog));

        ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciPaytmLayout, iciciLayout, qrCodeLayout);
    }

    /**
     * Parses the payment settings JSON, where each flag counts as on only when it is the string
     * "1", and shows the add_money_dialog_1 chooser. A key missing without a fallback makes
     * getString throw JSONException. The catch at the end only logs it, so no dialog appears at
     * all.
     */
    public final void showPaymentOptions(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            JSONObject jsonObject = new JSONObject(response);

            Boolean upi = jsonObject.getString("upi").equals("1");
            Boolean upiIntent = jsonObject.getString("upi_apps").equals("1");
            String upiMessage = jsonObject.getString("upi_msg");
            String upiIntentMessage = jsonObject.getString("upi_app_msg");
            Boolean paymentGateway = jsonObject.getString("pgw_status").equals("1");
            Boolean paymentGatewayNetBanking = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean paymentGatewayUPI = jsonObject.getString("pgw_upi").equals("1");
            // Several keys accept two spellings, chosen with has(). Example: a response with
            // "pgw_card":"1" and no "pgw_debit_card" turns the debit-card option on. The
            // debit-card message falls back to pgw_msg, and the three Cashfree VPA fields default
            // to off and empty.
            Boolean paymentGatewayDebitCard = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean paymentGatewayCreditCard = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean paymentGatewayWallet = jsonObject.getString("pgw_wallet").equals("1");
            String paymentGatewayMessage = jsonObject.getString("pgw_msg");
            String paymentGatewayCreditCardMessage = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            String paymentGatewayDebitCardMessage = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : paymentGatewayMessage;
            String paymentGatewayNetBankingMessage = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String paymentGatewayUPIMessage = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String paymentGatewayWalletMessage = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");
            Boolean cashfreeVPA = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
            String cashfreeVPAMsg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            String vpa = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

            View dialogView = LayoutInflater.from(this).inflate(R.layout.add_money_dialog_1, null);
            final RoundRectView upiLayout = (RoundRectView) dialogView.findViewById(R.id.upi_layout);
            final RoundRectView bankLayout = (RoundRectView) dialogView.findViewById(R.id.bank_layout);
            final RoundRectView upiAppsLayout = (RoundRectView) dialogView.findViewById(R.id.upi_apps_layout);
            final RoundRectView iciciPaytmLayout = (RoundRectView) dialogView.findViewById(R.id.icici_layout);
            final RoundRectView qrCodeLayout = (RoundRectView) dialogView.findViewById(R.id.collect_pay_request_layout);
            final RoundRectView pgUPI = (RoundRectView) dialogView.findViewById(R.id.pg_upi_layout);
            final RoundRectView pgCC = (RoundRectView) dialogView.findViewById(R.id.pg_cc_layout);
            final RoundRectView pgDC = (RoundRectView) dialogView.findViewById(R.id.pg_dc_layout);
            final RoundRectView pgNB = (RoundRectView) dialogView.findViewById(R.id.pg_nb_layout);
            final RoundRectView pgWallet = (RoundRectView) dialogView.findViewById(R.id.pg_wallet_layout);
            final RoundRectView vpaLayout = (RoundRectView) dialogView.findViewById(R.id.vpa_layout);
            final TextView upiMsgView = (TextView) dialogView.findViewById(R.id.tvUPIMsg);
            final TextView bankMsgView = (TextView) dialogView.findViewById(R.id.tvBankMsg);
            final TextView upiAppMsgView = (TextView) dialogView.findViewById(R.id.tvUPIAppMsg);
            final TextView iciciPaytmMsgView = (TextView) dialogView.findViewById(R.id.tvICICIMsg);
            final TextView pgUPIMsg = (TextView) dialogView.findViewById(R.id.tvPGUPIMsg);
            final TextView pgCCMsg = (TextView) dialogView.findViewById(R.id.tvPGCCMsg);
            final TextView pgDCMsg = (TextView) dialogView.findViewById(R.id.tvPGDCMsg);
            final TextView pgNBMsg = (TextView) dialogView.findViewById(R.id.tvPGNBMsg);
            final TextView pgWalletMsg = (TextView) dialogView.findViewById(R.id.tvPGWalletMsg);
            final TextView vpaMsgView = (TextView) dialogView.findViewById(R.id.tvVPAMsg);

            upiMsgView.setText(upiMessage);
            upiAppMsgView.setText(upiIntentMessage);
            iciciPaytmMsgView.setText("");
            pgUPIMsg.setText(paymentGatewayUPIMessage);
            pgCCMsg.setText(paymentGatewayCreditCardMessage);
            pgDCMsg.setText(paymentGatewayDebitCardMessage);
            pgNBMsg.setText(paymentGatewayNetBankingMessage);
            pgWalletMsg.setText(paymentGatewayWalletMessage);
            vpaMsgView.setText(cashfreeVPAMsg);

            if (upi) {
                upiLayout.setVisibility(View.VISIBLE);
            } else {
                upiLayout.setVisibility(View.GONE);
            }

            if (upiIntent) {
                upiAppsLayout.setVisibility(View.VISIBLE);
            } else {
                upiAppsLayout.setVisibility(View.GONE);
            }

            // In this chooser the ICICI and collect-pay tiles are always hidden, whatever the
            // response says, although their click listeners are still set below.
            iciciPaytmLayout.setVisibility(View.GONE);

            qrCodeLayout.setVisibility(View.GONE);

            // The five gateway options show only when pgw_status is "1". When it is off, all of
            // them are hidden even if their own flags are "1".
            if (paymentGateway) {
                if (paymentGatewayUPI) {
                    pgUPI.setVisibility(View.VISIBLE);
                } else {
                    pgUPI.setVisibility(View.GONE);
                }

                if (paymentGatewayCreditCard) {
                    if (paymentGatewayCreditCard) {
                        pgCC.setVisibility(View.VISIBLE);
                    }
                } else {
                    pgCC.setVisibility(View.GONE);
                }

                if (paymentGatewayDebitCard) {
                    pgDC.setVisibility(View.VISIBLE);
                } else {
                    pgDC.setVisibility(View.GONE);
                }

                if (paymentGatewayNetBanking) {
                    pgNB.setVisibility(View.VISIBLE);
                } else {
                    pgNB.setVisibility(View.GONE);
                }

                if (paymentGatewayWallet) {
                    pgWallet.setVisibility(View.VISIBLE);
                } else {
                    pgWallet.setVisibility(View.GONE);
                }
            } else {
                pgUPI.setVisibility(View.GONE);
                pgCC.setVisibility(View.GONE);
                pgDC.setVisibility(View.GONE);
                pgNB.setVisibility(View.GONE);
                pgWallet.setVisibility(View.GONE);
            }

            // The VPA tile depends only on cashfree_vpa, not on pgw_status.
            if (cashfreeVPA) {
                vpaLayout.setVisibility(View.VISIBLE);
            } else {
                vpaLayout.setVisibility(View.GONE);
            }

            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();

            // Each tile dismisses the chooser before starting its screen, so the dialog is not
            // left open behind it and the user does not return to it.
            upiLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoney.class);
                    startActivity(intent);
                }
            });
            bankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, FundRequest.class);
                    startActivity(intent);
                }
            });
            upiAppsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });
            iciciPaytmLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });
            qrCodeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });
            // The five gateway tiles all open AddMoneyCashfree and differ only in which boolean
            // extra they set to true: upi, credit_card, debit_card, netbanking or wallet.
            pgUPI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });
            pgCC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });

            pgDC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });

            pgNB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });

            pgWallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });

            // The VPA screen gets the vpa value read from the response, or an empty string when
            // the key was absent.
            vpaLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(MobileActivity.this, AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", vpa);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upiLayout, bankLayout, upiAppsLayout, iciciPaytmLayout, qrCodeLayout, pgUPI, pgCC, pgDC, pgNB, pgWallet, vpaLayout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the full recharge validation, including an amount above zero, before fetching the bill.
     * It posts only mobile_number and operator_id to BILL_FETCH, and the reply goes to the
     * billFetchType branch of onResult.
     */
    public void onViewBillClick(View view) {
        if (validateRechargeInput()) {
            HashMap<String, String> postData = new HashMap<String, String>();
            String url = ApiUrls.BILL_FETCH;
            InputUtils.putText(mobileInput, postData, "mobile_number");
            InputUtils.putText(operatorIdView, postData, "operator_id");
            requestType = billFetchType;
            new ApiCall(this, this, url, postData, this, true).send();
        }
    }

    /**
     * Results with multiple set are ignored. Otherwise the branch depends on requestType as it
     * stands when the response arrives, so each sender must set it immediately before its own
     * ApiCall. Example: a cashback click sets the cashback type, and the reply then shows the
     * commission dialog.
     */
    @Override
    public final void onResult(String result, boolean multiple) {
        if (!multiple) {
            // The RECORD_NOT_FOUND code and the string "1" both reset operator and circle to id 0
            // with empty names and drop cached amounts and plans; only the toast differs. Any
            // other reply is parsed as an object with operator and circle ids and names. A JSON
            // error resets the same way but shows no toast.
            if (requestType.compareTo(operatorLookupType) == 0) {
                if (result.equals(ResponseCode.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showToast(this, getResources().getString(R.string.record_not_found));
                    mobileInput.requestFocus();
                    operatorIdView.setText(String.valueOf(DEFAULT_INDEX));
                    circleIdView.setText(String.valueOf(DEFAULT_INDEX));
                    circleInput.setText("");
                    operatorInput.setText("");
                    rechargeAmountItems = new ArrayList<ListDataItem>();
                    mobilePlans = new ArrayList<MobilePlan>();
                } else if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.unable_to_fetch_operator));
                    mobileInput.requestFocus();
                    operatorIdView.setText(String.valueOf(DEFAULT_INDEX));
                    circleIdView.setText(String.valueOf(DEFAULT_INDEX));
                    circleInput.setText("");
                    operatorInput.setText("");
                    rechargeAmountItems = new ArrayList<ListDataItem>();
                    mobilePlans = new ArrayList<MobilePlan>();
                } else {
                    try {
                        JSONObject jsonData = new JSONObject(result);
                        String operatorId = jsonData.getString("operator_id");
                        String operatorName = jsonData.getString("operator_name");
                        String circleId = jsonData.getString("circle_id");
                        String circleName = jsonData.getString("circle_name");
                        // Setting the names with setText fires the operator and circle watchers,
                        // so resetPlans runs after a successful lookup too and clears any plans
                        // for the old operator.
                        operatorIdView.setText(operatorId);
                        operatorInput.setText(operatorName);
                        circleIdView.setText(circleId);
                        circleInput.setText(circleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        operatorIdView.setText(String.valueOf(DEFAULT_INDEX));
                        circleIdView.setText(String.valueOf(DEFAULT_INDEX));
                        circleInput.setText("");
                        operatorInput.setText("");
                        rechargeAmountItems = new ArrayList<ListDataItem>();
                        mobilePlans = new ArrayList<MobilePlan>();
                    }
                }
            } else if (requestType.compareTo(rechargeAmountType) == 0) {
                // Rebuilds rechargeAmountItems from records and skips entries whose desc reads as
                // the text "null", which is what getString returns for a JSON null. PlansActivity
                // opens even when parsing fails, and then with an empty list. The chosen amount
                // comes back under request code 5477.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    rechargeAmountItems = new ArrayList<ListDataItem>();
                    JSONArray recordArray = jsonObject.getJSONArray("records");

                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject recordObject = recordArray.getJSONObject(i);
                        String description = recordObject.getString("desc");
                        if (!description.equals("null")) {
                            String rechargeAmount = recordObject.getString("rs");
                            rechargeAmountItems.add(new ListDataItem(0, rechargeAmount, description));
                        }
                    }
                    if (rechargeAmountItems.size() == 0) {
                        rechargeAmountItems = new ArrayList<ListDataItem>();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rechargeAmountItems = new ArrayList<ListDataItem>();
                    mobilePlans = new ArrayList<MobilePlan>();
                }
                Intent intent = new Intent(this, PlansActivity.class);
                intent.putExtra("Plans", rechargeAmountItems);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(operatorListType) == 0) {
                // The string "1" means no operator package is assigned, and the lists are left
                // untouched. Otherwise only the active mode's list is replaced and refilled. The
                // catch wraps the whole loop, so a malformed entry stops parsing there and keeps
                // the operators read before it. The AsyncApiRequest afterwards is sent in both
                // cases.
                if (result.equals("1")) {
                    AppUtils.showToast(this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                } else {
                    if (serviceType.equals("Prepaid-Mobile")) {
                        prepaidOperators = new ArrayList<Operator>();
                    } else {
                        postpaidOperators = new ArrayList<Operator>();
                    }
                    try {
                        JSONArray jsonArray = new JSONArray(result);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject operatorObject = jsonArray.getJSONObject(i);
                            String operatorId = operatorObject.getString("operator_id");
                            String operatorName = operatorObject.getString("operator_name");
                            String imageName = operatorObject.getString("icon");
                            Operator operator = new Operator(operatorId, operatorName, imageName, null);

                            if (serviceType.equals("Prepaid-Mobile")) {
                                prepaidOperators.add(operator);
                            } else {
                                postpaidOperators.add(operator);
                            }
                            // Each operator is stored first with a null bitmap. One
                            // OperatorImageTask per operator then downloads the icon in the
                            // background and swaps in a copy by operator id.
                            new OperatorImageTask().execute(new Operator[] { operator });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                new AsyncApiRequest(this, this, this, 6).send();
            } else if (requestType.compareTo(this.cashbackType) == 0) {
                // Status "1" shows the message as a commission amount after the rupee label, in a
                // dialog that only has an OK button. Any other status shows the message as a
                // toast. Malformed JSON is only logged.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String response = jsonObject.getString("message");
                    if (status.equals("1")) {
                        String message = getResources().getString(R.string.commission) + ": " + getResources().getString(R.string.rupee) + " " +response;
                        AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.ok, new DialogDismissHandler());
                        builder.create().show();
                    } else {
                        AppUtils.showToast(this, response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(plansType) == 0) {
                // Handles two shapes of response.data. When data has an id, plans are nested as
                // categories, headings and plans, and each category becomes a MobilePlan with
                // headings and an empty flat list. Otherwise a flat plans array is grouped under
                // the names listed in categories. When status is not "1", mobilePlans is not
                // rebuilt, so MobilePlansActivity receives the previous list. It opens in every
                // case under request code 5477.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject responseObject = jsonObject.getJSONObject("response");
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        if (dataObject.has("id")) {
                            JSONArray categoryArray = dataObject.getJSONArray("categories");
                            mobilePlans = new ArrayList<MobilePlan>();
                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONObject categoryObject = categoryArray.getJSONObject(i);
                                String category = categoryObject.getString("name");

                                JSONArray headingArray = categoryObject.getJSONArray("headings");
                                ArrayList<MobilePlanHeading> mobilePlanHeadings = new ArrayList<MobilePlanHeading>();
                                for (int j = 0; j < headingArray.length(); j++) {
                                    JSONObject headingObject = headingArray.getJSONObject(j);
                                    String heading = headingObject.getString("name");

                                    JSONArray planArray = headingObject.getJSONArray("plans");
                                    ArrayList<MobilePlanDetails> mobilePlanDetails = new ArrayList<MobilePlanDetails>();

                                    for (int k = 0; k < planArray.length(); k++) {
                                        JSONObject planObject = planArray.getJSONObject(k);
                                        String planId = planObject.getString("id");
                                        String benefitTitle = planObject.getString("benifits_title");
                                        String benefitDescription = planObject.getString("benifits_description");
                                        String selected = planObject.getString("selected");
                                        String rechargeAmount = planObject.getString("amount");
                                        String validity = planObject.getString("validity");
                                        String validityUnit = planObject.getString("validity_unit");
                                        // Validity "28" with unit "days" becomes "28 days".
                                        // Validity "0" leaves the unit text on its own.
                                        if (!validity.equals("0")) {
                                            validityUnit = validity + " " + validityUnit;
                                        }
                                        // A non-empty title is put in front of the description:
                                        // title "Data" and description "2GB/day" give "Data -
                                        // 2GB/day".
                                        if (!benefitTitle.equals("")) {
                                            benefitDescription = benefitTitle + " - " + benefitDescription;
                                        }
                                        mobilePlanDetails.add(new MobilePlanDetails(benefitDescription, rechargeAmount, validityUnit));
                                    }
                                    mobilePlanHeadings.add(new MobilePlanHeading(heading, mobilePlanDetails));
                                }
                                MobilePlan mobilePlan = new MobilePlan(category, new ArrayList<MobilePlanDetails>(), true, mobilePlanHeadings);
                                mobilePlans.add(mobilePlan);
                            }
                        } else {
                            JSONArray plansArray = dataObject.getJSONArray("plans");
                            JSONArray categoryArray = dataObject.getJSONArray("categories");
                            this.mobilePlans = new ArrayList<MobilePlan>();
                            // Each category scans the whole plans array and keeps the plans whose
                            // category equals its name. Plans under a name missing from categories
                            // are dropped, and the work grows with categories times plans. Only
                            // description, amount and validity are kept in MobilePlanDetails.
                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONObject categoryObject = categoryArray.getJSONObject(i);
                                String category = categoryObject.getString("name");
                                ArrayList<MobilePlanDetails> mobilePlanDetails = new ArrayList<MobilePlanDetails>();
                                for (int j = 0; j < plansArray.length(); j++) {
                                    JSONObject planObject = plansArray.getJSONObject(j);
                                    String planCategory = planObject.getString("category");
                                    if (planCategory.equals(category)) {
                                        String rechargePrice = planObject.getString("amount");
                                        String validity = planObject.getString("validity");
                                        String location = planObject.getString("location");
                                        String talktime = planObject.getString("talktime");
                                        String description = planObject.getString("description");
                                        String regularTalktime = planObject.getString("regular_talktime");
                                        String data = planObject.getString("data");
                                        String sms = planObject.getString("sms");
                                        String unlimitedCalls = planObject.getString("unlimited_calls");

                                        mobilePlanDetails.add(new MobilePlanDetails(description, rechargePrice, validity));
                                    }
                                }
                                MobilePlan mobilePlan = new MobilePlan(category, mobilePlanDetails, false, new ArrayList<MobilePlanHeading>());
                                this.mobilePlans.add(mobilePlan);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent(this, MobilePlansActivity.class);
                intent.putExtra("Plans", mobilePlans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(plansRecordsType) == 0) {
                // mobilePlans is cleared before parsing, so any failure or a status other than "1"
                // opens MobilePlansActivity with an empty list. Each key of records becomes a
                // category, in the order keys() returns them, holding its rs, desc and validity
                // entries.
                mobilePlans = new ArrayList<MobilePlan>();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject recordObject = jsonObject.getJSONObject("records");
                        Iterator<String> iterator = recordObject.keys();
                        while (iterator.hasNext()) {
                            String category = iterator.next();
                            JSONArray rechargeArray = recordObject.getJSONArray(category);
                            ArrayList<MobilePlanDetails> mobilePlanDetails = new ArrayList<MobilePlanDetails>();
                            for (int i = 0; i < rechargeArray.length(); i++) {
                                JSONObject rechargeObject = rechargeArray.getJSONObject(i);
                                String rechargePrice = rechargeObject.getString("rs");
                                String description = rechargeObject.getString("desc");
                                String validity = rechargeObject.getString("validity");
                                mobilePlanDetails.add(new MobilePlanDetails(description, rechargePrice, validity));
                            }
                            MobilePlan mobilePlan = new MobilePlan(category, mobilePlanDetails, false, new ArrayList<MobilePlanHeading>());
                            mobilePlans.add(mobilePlan);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(this, MobilePlansActivity.class);
                intent.putExtra("Plans", mobilePlans);
                startActivityForResult(intent, 5477);
            } else if (requestType.compareTo(circleCheckType) == 0) {
                // circle_show "1" shows the circle row and requests the circle list. Any other
                // value hides the row, makes validation skip the circle check and calls
                // prefillFromIntent at once, as onCirclesLoaded does. operator_check is optional
                // and keeps its previous value when absent. On a JSON error both flags keep their
                // previous values, which start as true.
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    circleShown = jsonObject.getString("circle_show").equals("1") ? true : false;
                    if (jsonObject.has("operator_check")) {
                        operatorCheck = jsonObject.getString("operator_check").equals("1") ? true : false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (circleShown == false) {
                    circleLayout.setVisibility(View.GONE);
                    prefillFromIntent();
                } else {
                    circleLayout.setVisibility(View.VISIBLE);
                    new AsyncApiRequest(this, this, this, 6).send();
                }
            } else if (requestType.compareTo(billFetchType) == 0) {
                // The confirmation intent is filled from the current form before the reply is
                // read. Bill fields are added and the screen starts under 2001 only when status is
                // "1"; otherwise the server message is shown as a toast. Any exception, such as a
                // missing bill key, is logged and nothing opens.
                try {
                    Intent intent = new Intent(this, MobileRechargeConfirm.class);
                    intent.putExtra("MobileNumber", mobileInput.getText().toString().trim());
                    intent.putExtra("Operator", operatorInput.getText().toString().trim());
                    intent.putExtra("Circle", circleInput.getText().toString().trim());
                    intent.putExtra("Amount", amountInput.getText().toString());
                    intent.putExtra("ServiceType", serviceType);
                    intent.putExtra("OperatorID", operatorIdView.getText().toString().trim());
                    intent.putExtra("CircleID", circleIdView.getText().toString().trim());
                    intent.putExtra("ServiceTypeID", String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2));
                    intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, operatorIdView.getText().toString())));
                    intent.putExtra("Plan", planDescriptionView.getText().toString().trim());

                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        JSONObject jsonBill = jsonObject.getJSONObject("bill");
                        String consumerNumber = jsonBill.getString("consumer_number");
                        String dueDate = jsonBill.getString("due_date");
                        String billAmount = jsonBill.getString("amount");
                        String name = jsonBill.getString("name");
                        intent.putExtra("DueDate", dueDate);
                        intent.putExtra("BillAmount", billAmount);
                        intent.putExtra("Name", name);
                        intent.putExtra("BillDetails", jsonBill.toString());
                        startActivityForResult(intent, 2001);
                    } else {
                        AppUtils.showToast(this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(paymentOptionsType) == 0) {
                // The whole raw response goes to showPaymentOptions, which does its own parsing
                // and handles its own errors.
                showPaymentOptions(result);
            }
        }
    }

    public void onViewPlanClick(View view) {
        serviceType.equals("Prepaid-Mobile");
    }

    /**
     * After full validation, asks CASHBACK for the commission on this number, operator and amount,
     * with service_type 1 for prepaid or 2 otherwise. The reply is shown by the cashbackType
     * branch of onResult.
     */
    public void onCashbackClick(View view) {
        if (validateRechargeInput()) {
            String serviceTypeId = String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2);

            Boolean progress = true;
            requestType = cashbackType;
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("service_type", AppUtils.encode(String.valueOf(serviceTypeId)));
            InputUtils.putText(mobileInput, postData, "number");
            InputUtils.putText(operatorIdView, postData, "operator_id");
            postData.put("amount", AppUtils.encode(amountInput.getText().toString()));
            new ApiCall(this, this, ApiUrls.CASHBACK, postData, this, progress).send();
        }
    }

    /**
     * Dispatches child-screen results by request code. Every branch needs RESULT_OK and non-null
     * data, so a cancelled picker, plan list or confirmation changes nothing on the form.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reads the NUMBER column of the picked phone row, under the request code pickContact
        // used, and strips separators from it.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Cursor phoneCursor = getContentResolver().query(uri, null, null, null, null);
            if (phoneCursor != null && phoneCursor.moveToFirst()) {
                String contactNumber = PhoneNumberUtils.stripSeparators(phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
                // Only numbers that are not exactly 10 characters lose a leading "+91" or "91".
                // Example: "+91 12345 67890" becomes "+911234567890" (13 characters) and then
                // "1234567890". A 12-digit "911234567890" loses two characters. A 10-digit number
                // starting with 91 is kept because the length check comes first, and other lengths
                // pass through unchanged.
                if (contactNumber.length() != 10) {
                    if (contactNumber.startsWith("+91")) {
                        contactNumber = contactNumber.substring(3);
                    } else if (contactNumber.startsWith("91")) {
                        contactNumber = contactNumber.substring(2);
                    }
                }
                // Setting the number fires the mobile watcher, if prefillFromIntent added one, so
                // a picked contact also starts an operator lookup.
                mobileInput.setText(contactNumber);
            }
            // The cursor is closed whether or not it had a row.
            if (phoneCursor != null) {
                phoneCursor.close();
            }
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            // The confirmation screen returns a Response code and an Amount. SUBMITTED opens a
            // summary dialog that cannot be cancelled, built from the current form plus the
            // returned amount, and its OK button gets a MobileFinishClickListener. The other known
            // codes each show a toast, and an unknown code does nothing.
            String strResult = data.getStringExtra("Response");
            String amount = data.getStringExtra("Amount");
            if (strResult.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_not_active));
            } else if (strResult.equals(ResponseCode.SUBMITTED.toString())) {
                String message = getResources().getString(R.string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(MobileActivity.this);
                builder.setCancelable(false);

                View dialogView = LayoutInflater.from(MobileActivity.this).inflate(R.layout.dialog_view, null);

                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                ImageView ivOperator = (ImageView) dialogView.findViewById(R.id.ivOperator);
                TextView tvNumber = (TextView) dialogView.findViewById(R.id.tvNumber);
                TextView tvOperatorCircle = (TextView) dialogView.findViewById(R.id.tvOperatorCircle);
                TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
                Button btnOk = (Button) dialogView.findViewById(R.id.btnOk);

                tvTitle.setText(message);

                ArrayList<Operator> operators = null;

                if (serviceType.equals("Prepaid-Mobile")) {
                    operators = prepaidOperators;
                } else {
                    operators = postpaidOperators;
                }
                // The bitmap comes from the active list by the selected id, so it is whatever
                // OperatorImageTask has stored for that operator by now.
                Bitmap image = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                ivOperator.setImageBitmap(image);
                tvNumber.setText(mobileInput.getText().toString().trim());
                tvOperatorCircle.setText(operatorInput.getText().toString() + ", " + circleInput.getText().toString());
                tvAmount.setText(getResources().getString(R.string.rupee) + " " + amount);
                builder.setView(dialogView);

                final AlertDialog dialog = builder.create();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();

                btnOk.setOnClickListener(new MobileFinishClickListener(this, dialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (strResult.equals(ResponseCode.LOW_BALANCE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.your_balance_is_low));
            } else if (strResult.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.please_enter_valid_amount));
            } else if (strResult.equals(ResponseCode.TRY_LATER.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.try_after_sometime));
            } else if (strResult.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.circle_not_active));
            } else if (strResult.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.operator_not_active));
            } else if (strResult.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_error_please_contact_admin));
            } else if (strResult.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.system_down));
            } else if (strResult.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(this, getResources().getString(R.string.service_down));
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            // Both plan screens return an Amount. Setting it runs the amount watcher, which looks
            // for a matching description in rechargeAmountItems.
            String amount = data.getStringExtra("Amount");
            amountInput.setText(amount);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            // The id is written before the name, so when the name's watcher runs resetPlans the
            // new id is already in place.
            String operatorId = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            operatorIdView.setText(operatorId);
            operatorInput.setText(operatorName);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String circleId = data.getStringExtra("CircleID");
            String circleName = data.getStringExtra("CircleName");
            circleIdView.setText(circleId);
            circleInput.setText(circleName);
        } else if (requestCode == 2002 && resultCode == RESULT_OK && data != null) {
            // The Response string is passed unchanged to AppUtils.handleResponse, together with
            // this activity in both listener positions.
            String result = data.getStringExtra("Response");
            AppUtils.handleResponse(result, this, this);
        } else if (requestCode == voiceRequestCode && resultCode == RESULT_OK && data != null) {
            // Only the first recognition result is used, with separators stripped, so spoken
            // "12345 67890" becomes "1234567890". The field is filled only if
            // AppUtils.isValidMobile accepts it; otherwise a toast shows.
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String mobile = PhoneNumberUtils.stripSeparators(results.get(0));
            if (AppUtils.isValidMobile(mobile)) {
                mobileInput.setText(mobile);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.invalid_mobile_number));
            }
        }
    }

    /**
     * Stores the circles for SelectCircle, then runs prefillFromIntent, so the circle list is
     * already in place whenever prefilling or the lookup watcher runs from here.
     */
    @Override
    public final void onCirclesLoaded(ArrayList<Circle> circles) {
        this.circles = circles;
        prefillFromIntent();
    }

    /**
     * The picker is limited to phone rows, so the URI that comes back points at a phone entry
     * whose NUMBER column onActivityResult reads under request code 1001. If no app handles the
     * pick, the ActivityNotFoundException becomes a toast.
     */
    public final void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(MobileActivity.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Handles only the contacts request 6571. A grant opens the picker straight away; a denial or
     * an empty result array shows a toast.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 6571:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    pickContact();
                } else {
                    AppUtils.showToast(MobileActivity.this, getResources().getString(R.string.permission_denied));
                }
        }
    }

    /**
     * All six extras (Number, Operator, Circle, Amount, OperatorID, CircleID) must be present for
     * any of them to be used, and then the form is filled directly. Otherwise, in prepaid mode
     * with operatorCheck on, a watcher is added that looks up the operator for each valid number
     * typed.
     */
    public final void prefillFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            // Order matters. Setting the operator and circle names runs resetPlans, and then
            // setting the amount runs the description lookup against the list resetPlans has just
            // emptied, so the plan description stays blank.
            mobileInput.setText(intent.getStringExtra("Number"));
            operatorInput.setText(intent.getStringExtra("Operator"));
            circleIdView.setText(intent.getStringExtra("CircleID"));
            circleInput.setText(intent.getStringExtra("Circle"));
            amountInput.setText(intent.getStringExtra("Amount"));
            operatorIdView.setText(intent.getStringExtra("OperatorID"));
        } else {
            if (operatorCheck && serviceType.equals("Prepaid-Mobile")) {
                mobileInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Runs after every edit. A non-empty number that AppUtils.isValidMobile
                        // rejects gets an error, a valid one sends OPERATOR_LOOKUP to the
                        // operatorLookupType branch, and cached plans are reset every time,
                        // including when the field is cleared.
                        String number = InputUtils.getEditValue(mobileInput);
                        if (number.length() > 0) {
                            if (!AppUtils.isValidMobile(number)) {
                                mobileInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                                mobileInput.requestFocus();
                            } else {
                                HashMap<String, String> postData = new HashMap<String, String>();
                                InputUtils.putText(mobileInput, postData, "number");
                                // The watcher is only added in prepaid mode, so this always sends
                                // service_type 1.
                                postData.put("service_type", AppUtils.encode(String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
                                requestType = operatorLookupType;
                                new ApiCall(MobileActivity.this, MobileActivity.this, ApiUrls.OPERATOR_LOOKUP, postData, MobileActivity.this, true).send();
                            }
                        }
                        resetPlans(MobileActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Static, but acts on the given activity. It blanks the plan description and swaps both cached
     * lists for new empty ones, so amounts or plans fetched for an earlier number, operator or
     * circle are never matched again.
     */
    public static void resetPlans(MobileActivity mobileActivity) {
        mobileActivity.planDescriptionView.setText("");
        mobileActivity.rechargeAmountItems = new ArrayList<>();
        mobileActivity.mobilePlans = new ArrayList<>();
    }

    /**
     * Raw AsyncTask. doInBackground takes a one-element Operator array, downloads IMAGE_BASE_URL
     * plus the operator's image name through Firebase Performance's URL stream wrapper and decodes
     * it. onPostExecute runs on the main thread and stores an updated copy in the list. The
     * operator is kept in a field because onPostExecute receives only the bitmap.
     */
    public final class OperatorImageTask extends AsyncTask {
        public Operator operator;

        @Override
        public final Object doInBackground(Object[] params) {
            operator = ((Operator[]) params)[0];
            // An empty image name skips the network and returns null. A failed download or decode
            // also ends with null, since the catch only logs.
            if (!operator.getImage_name().equals("")) {
                String imageURL = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try (InputStream inputStream = FirebasePerfUrlConnection.openStream(new URL(imageURL))) {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(Object result) {
            // The copy is stored even when the bitmap is null. The list is chosen by the current
            // serviceType, and the slot to replace is found by AppUtils.getOperatorIndex using the
            // operator id.
            Bitmap image = (Bitmap) result;
            super.onPostExecute(image);
            Operator operator = new Operator(this.operator.getOperator_id(), this.operator.getOperator_name(), this.operator.getImage_name(), image);
            ArrayList<Operator> operators = null;
            if (serviceType.equals("Prepaid-Mobile")) {
                operators = prepaidOperators;
            } else {
                operators = postpaidOperators;
            }
            operators.set(AppUtils.getOperatorIndex(operators, this.operator.getOperator_id()), operator);
        }
    }

    /**
     * Shows the received text as the wallet balance. walletBalanceView is assigned in onResume, so
     * this must not run before the first onResume.
     */
    @Override
    public final void onMessage(String amount) {
        walletBalanceView.setText(amount);
    }
}
