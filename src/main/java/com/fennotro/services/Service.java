/*
 * Builds a payment or recharge screen whose input rows, helper buttons and checks all come from
 * server data for the chosen operator. onCreate requests the operator list. An operator can be
 * picked by hand, taken from the intent or found by a customer-number lookup, and each of these
 * calls reloadOperatorDetails; its reply is parsed into serviceParameters and turned into rows by
 * buildParameterViews. Every ApiCall reply arrives in onResult, which reads the shared
 * requestState to choose a parser, so each sender sets that field just before sending. Child
 * screens return through onActivityResult by request code and write their picks into rows found by
 * index, which relies on row i of parametersLayout matching parameter i of serviceParameters.
 */
package com.fennotro.services;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;


import com.github.florent37.shapeofview.shapes.RoundRectView;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.data.Circle;
import com.fennotro.data.DTHBoxPackage;
import com.fennotro.data.OTTPlan;
import com.fennotro.data.Operator;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfree;
import com.fennotro.payment_gateway.cashfree.AddMoneyCashfreeVPA;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.HeavyRefresh;
import com.fennotro.recharge.MobilePlansActivity;
import com.fennotro.recharge.MobileToDTHID;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.AddMoney;
import com.fennotro.wallet.AddMoneyICICI;
import com.fennotro.wallet.CollectPayRequest;
import com.fennotro.wallet.FundRequest;
import com.fennotro.wallet.SelectUPIApp;


import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.CircleListListener;
import app.core.MessageListener;
import app.core.ResponseCode;
import app.core.ViewUtils;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;


import listeners.BankOptionListener;
import listeners.CollectRequestOptionListener;
import listeners.DatePickedListener;
import listeners.IciciOptionListener;
import listeners.PaymentGatewayOptionListener;
import app.recharge.listeners.DthDialogDismissFinishClickListener;
import listeners.RechargeRowClickListener;
import listeners.UpiAppsOptionListener;
import listeners.UpiOptionListener;
import listeners.VpaOptionListener;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;




import app.qrcode2.PaymentOptionsCallback;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.core.RecentRechargesListener;
import app.core.TransactionStatus;
import app.request.WalletBalanceRequest;
import app.requests.RecentRechargesRequest;
import app.util.InputUtils;
import app.util.NoOpTaskListener;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import tasks.AsyncApiRequest;



/**
 * The overridden callbacks onResult, onMessage, onCirclesLoaded, showRecentRecharges and
 * onSettingsChanged are how the request helpers report back. Those helpers all receive this
 * activity as their listener, so replies land on the same object that owns the views and
 * requestState.
 */
public class Service extends AppCompatActivity implements ApiResponseListener, MessageListener, CircleListListener, RecentRechargesListener, PaymentOptionsCallback {

    /**
     * Bound in onCreate. operatorIdView holds the selected operator ID as plain text. Every
     * operator check in this class treats its trimmed text "" or "0" as no operator selected:
     * validateInputs, the plan and R Offer buttons, and the set-top box and OTT pickers.
     */
    public TextView operatorIdView, planView, walletBalanceView, operatorView, operatorRemarkView;
    public EditText operatorNameField;
    public LinearLayout parametersLayout, recentRechargeLayout;
    public RelativeLayout walletBalanceLayout;
    public GridLayout buttonGrid;
    public Button proceedButton;
    public CarouselView carouselView;

    /**
     * Replaced by a fresh list on each operator-list reply. Entries start without a bitmap.
     * OperatorImageLoader later puts in a copy that holds the downloaded icon, and
     * AppUtils.getOperatorImage reads that icon for intents and the success dialog.
     */
    public ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Stays empty until a set-top box is picked (request 7777) and the BOX_PACKAGES reply is
     * parsed in onResult. The package picker for extra_parameter "5" receives whatever the list
     * holds at the moment of the tap.
     */
    public ArrayList<DTHBoxPackage> dthBoxPackages = new ArrayList<>();
    /**
     * Taken from the "ServiceID" extra. Sent as service_id or service_type in the operator list,
     * recent recharges, customer lookup and bill fetch requests, and forwarded to ServiceConfirm,
     * HeavyRefresh and MobileToDTHID.
     */
    public String serviceId;
    /**
     * Null until the first operator-details reply is parsed in onResult. It is replaced by a new
     * object on each reload. Its parameter list also carries the field values that
     * saveParameterValues copies in before ServiceConfirm is started.
     */
    public ServiceParameters serviceParameters;

    public Integer requestState = 0;
    /**
     * Values for requestState, one per kind of ApiCall reply. They are boxed Integer fields, so
     * onResult compares them with compareTo rather than ==.
     */
    public final Integer STATE_OPERATORS = 1;
    public final Integer STATE_SERVICE_INFO = 2;
    public final Integer STATE_CUSTOMER_LOOKUP = 3;
    public final Integer STATE_BILL_FETCH = 4;
    public final Integer STATE_ADD_MONEY = 5;
    public final Integer STATE_DTH_PACKAGES = 6;

    /**
     * String resource ID from the "ServiceName" extra, used as the action bar title. That title
     * text is forwarded to ServiceConfirm as service_name.
     */
    public int serviceNameRes = 0;
    /**
     * Reset at the start of each buildParameterViews pass and set when a latitude or longitude
     * parameter is seen. The location permission and location lookup start only when it ends up
     * true.
     */
    public Boolean hasLocationParam = false;

    // To manage location updates
    public FusedLocationProviderClient locationClient;
    /**
     * Both are replaced with new objects on each requestLocationUpdates call. The callback removes
     * itself after its first result, and onDestroy removes whichever pair is current when both are
     * set.
     */
    public LocationCallback locationCallback;

    // Parameter values kept while the operator's parameter views are rebuilt
    public ArrayList<ServiceParametersDetails> cachedParameters = new ArrayList<>();

    /**
     * A single shared instance is attached to every operator_check field. Because it is one
     * object, buildParameterViews can remove it and attach it again around the restore of a cached
     * number without creating a second listener.
     */
    public TextWatcher operatorTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            String number = s.toString();
            // Runs after every edit of a field with operator_check "1". A lookup is sent only for
            // non-empty text that AppUtils.isValidMobile accepts. Each lookup claims requestState,
            // so typing while another request is pending changes how that response is read.
            if (number.length() > 0 && AppUtils.isValidMobile(number)) {
                HashMap<String, String> params = new HashMap<>();
                params.put("number", AppUtils.encode(s.toString()));
                params.put("service_type", AppUtils.encode(serviceId));

                // A successful lookup writes the operator and circle, caches the fields and
                // reloads the operator details. That reload rebuilds the very row this watcher is
                // attached to.
                requestState = STATE_CUSTOMER_LOOKUP;
                ApiCall apiCall = new ApiCall(Service.this, Service.this, ApiUrls.OPERATOR_CHECK, params, Service.this, true);
                apiCall.send();
            }
        }
    };

    /**
     * Sets up the views and sends the operator-list request. Only the operator-list request uses
     * requestState, and its reply drives everything else.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Find views
        operatorIdView = findViewById(R.id.tvOperatorID);
        operatorNameField = findViewById(R.id.txtOperator);
        walletBalanceLayout = findViewById(R.id.walletBalanceLayout);
        proceedButton = findViewById(R.id.btnProceed);
        walletBalanceView = findViewById(R.id.tvWalletBalance);
        parametersLayout = findViewById(R.id.parametersLayout);
        buttonGrid = findViewById(R.id.glButton);
        planView = findViewById(R.id.tvPlan);
        recentRechargeLayout = findViewById(R.id.recent_recharge_layout);
        operatorView = findViewById(R.id.tvOperator);
        operatorRemarkView = findViewById(R.id.tvOperatorRemark);
        carouselView = findViewById(R.id.carouselView);

        // The helper buttons, balance, proceed button, plan text and carousel start hidden.
        // buildParameterViews and the STATE_SERVICE_INFO branch of onResult make visible only the
        // parts the loaded operator uses.
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        carouselView.setVisibility(View.GONE);

        AppUtils.markRequired(operatorView);

        // Get calling intent
        Intent intent = getIntent();
        // Both extras must be present. Otherwise serviceId stays null and the title keeps its
        // default, but the operator-list request below is still sent.
        if (intent.hasExtra("ServiceID") && intent.hasExtra("ServiceName")) {
            serviceId = intent.getStringExtra("ServiceID");
            serviceNameRes = intent.getIntExtra("ServiceName", -1);
            getSupportActionBar().setTitle(serviceNameRes);
        }

        // The state is claimed before send so that onResult parses the reply as an operator list.
        // That reply can also preselect an operator from the intent's OperatorID and OperatorName
        // extras.
        requestState = STATE_OPERATORS;
        HashMap<String, String> params = new HashMap<>();
        params.put("service_id", AppUtils.encode(serviceId));
        ApiCall apiCall = new ApiCall(Service.this, Service.this, ApiUrls.SERVICE_OPERATORS, params, Service.this, true);
        apiCall.send();

        operatorNameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelector();
            }
        });

        ViewUtils.applyClickEffect(proceedButton);

        // Recent recharges go through their own request class, and this call does not set
        // requestState. The rows are drawn by showRecentRecharges.
        HashMap<String, String> recentParams = new HashMap<>();
        recentParams.put("service_type", AppUtils.encode(serviceId));
        new RecentRechargesRequest(this, Service.this, Service.this, recentParams, 2).send();
    }

    /**
     * Turns serviceParameters into one row per parameter, in list order. It then adds helper
     * buttons, restores cached values, applies the intent prefill and starts the location lookup.
     * Rows are only appended here, so it relies on reloadOperatorDetails having emptied
     * parametersLayout and buttonGrid first. Hidden rows are added too. That keeps every later
     * getChildAt(index) call pointing at the row of parameter index.
     */
    public final void buildParameterViews() {
        View view;
        hasLocationParam = false;

        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();

        for (int i = 0; i < parameters.size(); i++) {
            final ServiceParametersDetails details = parameters.get(i);
            String type = details.getField();

            // The field type picks the row layout: "select" and "date" get their own layouts, and
            // "hidden", plain text and any other type share the default one.
            int layoutResourceId = R.layout.service_parameter_view;

            if (type.equals("select")) {
                layoutResourceId = R.layout.service_parameter_select_view;
            }
            else if (type.equals("date")) {
                layoutResourceId = R.layout.service_parameter_date_view;
            }

            // Inflated with a null parent. The row gets the LinearLayout's default layout params
            // when addView runs at the end of this loop pass.
            view = LayoutInflater.from(Service.this).inflate(layoutResourceId, null);

            TextView parameterLabelView = view.findViewById(R.id.tvParameter);
            final EditText parameterValueView = view.findViewById(R.id.txtParameter);
            ImageView parameterImageView = view.findViewById(R.id.ivParameter);
            TextView parameterRemarkView = view.findViewById(R.id.tvParameterRemark);
            View divider = view.findViewById(R.id.view);

            parameterLabelView.setText(details.getParamName());

            // The amount row gets a rupee icon. Its remark is shown only when amount_remark is
            // neither empty nor the text "null", which is what org.json's getString yields for a
            // JSON null.
            if (details.getBackendName().equals("amount")) {
                parameterImageView.setImageResource(R.drawable.ic_baseline_currency_rupee_24);

                if (!serviceParameters.getAmount_remark().equals("") && !serviceParameters.getAmount_remark().equals("null")) {
                    parameterRemarkView.setText(serviceParameters.getAmount_remark());
                    parameterRemarkView.setVisibility(View.VISIBLE);
                }
            } else if (details.getBackendName().equals("latitude") || details.getBackendName().equals("longitude")) {
                hasLocationParam = true;
            }

            // Only the label is marked here; validateInputs does the actual required-field check
            // for parameters with required "1".
            if (details.getRequired().equals("1")) {
                AppUtils.markRequired(parameterLabelView);
            }

            ArrayList<InputFilter> filterArray = new ArrayList<>();

            // A maxlength of "10" gives a LengthFilter(10). The default "0", or text that does not
            // parse such as "abc", leaves limit at 0, and then no length filter is added.
            int limit = 0;
            try {
                limit = Integer.parseInt(details.getMaxlength());
            } catch (Exception e) { }

            if (limit > 0) {
                filterArray.add(new InputFilter.LengthFilter(limit));
            }

            // capital "1" adds AllCaps after any length filter, so both apply together. setFilters
            // runs only when at least one filter exists, so a row with neither keeps its layout's
            // own filters.
            if (details.getCapital().equals("1")) {
                filterArray.add(new InputFilter.AllCaps());
            }

            if (filterArray.size() > 0) {
                InputFilter[] filters = new InputFilter[filterArray.size()];
                filters = filterArray.toArray(filters);

                parameterValueView.setFilters(filters);
            }

            // is_number "1" switches the field to a numeric keyboard. Any other value keeps the
            // input type from the layout.
            if (details.getIs_number().equals("1")) {
                parameterValueView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }

            // Select rows open a picker instead of taking typed text. The picked ID goes to the
            // hidden tvParameterID and the shown text to txtParameter, and validateInputs and
            // saveParameterValues read both.
            if (type.equals("select")) {
                parameterValueView.setHint("Select " + details.getParamName());

                parameterValueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tap action depends on extra_parameter. Each picker returns under its
                        // own request code, and onActivityResult writes the result into the first
                        // row with the same code. Values other than "1" to "6" make the tap do
                        // nothing.
                        if (details.getExtra_parameter().equals("1")) {
                            // The row with extra_parameter "1" is filled from the 1654 result,
                            // which comes from SelectCircle started in onCirclesLoaded.
                            new AsyncApiRequest(Service.this, Service.this, Service.this, 6).send();
                        }
                        else {
                            Intent intent;

                            // Billing unit (9999) and VIP number (8888) pickers open without any
                            // precondition.
                            if (details.getExtra_parameter().equals("2")) {
                                intent = new Intent(Service.this, SelectBillingUnit.class);
                                startActivityForResult(intent, 9999);
                            }
                            else if (details.getExtra_parameter().equals("3")) {
                                intent = new Intent(Service.this, SelectVIPNumber.class);
                                startActivityForResult(intent, 8888);
                            }
                            else if (details.getExtra_parameter().equals("4")) {
                                // The set-top box picker and the OTT plan picker both receive the
                                // operator ID. They refuse to open and show please_select_operator
                                // while that ID is empty or "0".
                                if (operatorIdView.getText().toString().trim().equals("") || operatorIdView.getText().toString().trim().equals("0")) {
                                    AppUtils.showMessage(Service.this, getResources().getString(R.string.please_select_operator));
                                }
                                else {
                                    intent = new Intent(Service.this, SelectSetTopBox.class);
                                    InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
                                    startActivityForResult(intent, 7777);
                                }
                            }
                            else if (details.getExtra_parameter().equals("5")) {
                                // The current dthBoxPackages list is passed here. It stays empty
                                // until a box has been picked through extra_parameter "4" and the
                                // package reply has arrived.
                                intent = new Intent(Service.this, SelectDTHBoxPackage.class);
                                intent.putExtra("PackageList", dthBoxPackages);
                                startActivityForResult(intent, 5555);
                            }
                            else if (details.getExtra_parameter().equals("6")) {
                                if (operatorIdView.getText().toString().trim().equals("") || operatorIdView.getText().toString().trim().equals("0")) {
                                    AppUtils.showMessage(Service.this, getResources().getString(R.string.please_select_operator));
                                }
                                else {
                                    intent = new Intent(Service.this, SelectOTTPlan.class);
                                    InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
                                    startActivityForResult(intent, 1111);
                                }
                            }
                        }
                    }
                });

                ViewUtils.applyClickEffect(parameterValueView);
            }
            else if (type.equals("date")) {
                parameterValueView.setHint("Enter " + details.getParamName());

                // A tap on any date row opens the picker on the first "date"-type parameter in the
                // list. That parameter is found by index and written through DatePickedListener.
                parameterValueView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Find the first date field
                        EditText dobField = null;

                        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();

                        int index = -1;
                        for (int i = 0; i < parameters.size(); i++) {
                            if (parameters.get(i).getField().equals("date")) {
                                index = i;
                                break;
                            }
                        }

                        if (index > -1) {
                            dobField = parametersLayout.getChildAt(index).findViewById(R.id.txtParameter);
                        }

                        if (dobField != null) {
                            // Set calendar
                            final Calendar mcurrentDate = Calendar.getInstance();

                            // Start from the date already entered in the field
                            if (!InputUtils.textEquals(dobField, "")){
                                // Existing text is parsed as dd/MM/yyyy so the picker opens on
                                // that date. For example, day 5 of month 3 gives DAY_OF_MONTH 5
                                // and MONTH 2, because Calendar months count from zero. When
                                // parsing fails, the date from InputUtils.handleParseError is
                                // used, and an empty field starts the picker on today.
                                Date date;
                                try {
                                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dobField.getText().toString().trim());
                                } catch (ParseException e) {
                                    date = InputUtils.handleParseError(e);
                                }
                                mcurrentDate.setTime(date);
                            }

                            int year = mcurrentDate.get(Calendar.YEAR);
                            int month = mcurrentDate.get(Calendar.MONTH);
                            int day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                            // DatePickedListener is bound to the target field so the picked date
                            // is written there. InputUtils.configureDatePicker receives both the
                            // picker and its dialog.
                            DatePickerDialog datePickerDialog = new DatePickerDialog(Service.this, new DatePickedListener(dobField), year, month, day);
                            InputUtils.configureDatePicker(datePickerDialog.getDatePicker(), datePickerDialog);
                        }
                    }
                });
            }
            else if (type.equals("hidden")) {
                // Hidden rows are inflated and added but GONE. They keep their slot in the index
                // mapping, and their value is still saved and sent like any other.
                parameterValueView.setHint("Enter " + details.getParamName());
                view.setVisibility(View.GONE);
            }
            else {
                parameterValueView.setHint("Enter " + details.getParamName());
            }

            // Only fields with operator_check "1" get the watcher. Each edit that looks like a
            // valid mobile number then sends an OPERATOR_CHECK lookup.
            if (details.getOperator_check().equals("1")) {
                parameterValueView.addTextChangedListener(operatorTextWatcher);
            }

            // When amount_editable is "0", the amount row is disabled and hidden. The VIP number,
            // DTH package and OTT plan results and the intent prefill make it visible again after
            // writing an amount, but leave it disabled.
            if (details.getBackendName().equals("amount") && serviceParameters.getAmount_editable().equals("0")) {
                parameterValueView.setEnabled(false);
                view.setVisibility(View.GONE);
            }

            // For service_id "1" or "2", the "number" row gets a contacts icon at the right end.
            // Slot 2 of the compound drawables is the right-hand one.
            if ((serviceParameters.getService_id().equals(String.valueOf(1)) || serviceParameters.getService_id().equals(String.valueOf(2))) && details.getBackendName().equals("number")) {
                parameterValueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_baseline_contacts_24, 0);
                parameterValueView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only an ACTION_UP whose raw X lies within the icon's width of the
                        // field's right edge is handled. Returning true consumes that touch; all
                        // other touches return false and reach the EditText as usual. Without
                        // READ_CONTACTS, the permission is requested under 6571, and a grant in
                        // onRequestPermissionsResult opens the picker.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            if (event.getRawX() >= (parameterValueView.getRight() - parameterValueView.getCompoundDrawables()[2].getBounds().width())) {
                                if (ContextCompat.checkSelfPermission(Service.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                    if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                                        ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                                    } else {
                                        ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                                    }
                                } else {
                                    pickContact();
                                }
                                return true;
                            }
                        }
                        return false;
                    }
                });
            }

            // Added last in the pass, so this row's child index equals i.
            parametersLayout.addView(view);
        }

        // The balance row shows only when the operator has at least one parameter row.
        if (parametersLayout.getChildCount() > 0) {
            walletBalanceLayout.setVisibility(View.VISIBLE);
        }

        // The plan button needs both an operator and a circle. The circle is read from the row
        // with extra_parameter "1". When no such row exists, circleId keeps its starting value
        // "13" and circleName stays empty. The chosen plan comes back under 5477.
        if (serviceParameters.getHas_plan().equals("1")) {
            view = LayoutInflater.from(Service.this).inflate(R.layout.service_button_view, null);
            TextView button = view.findViewById(R.id.button);
            button.setText(R.string.view_plan);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = indexOfExtraParameter("1");

                    String circleId = "13", circleName = "";

                    if (index > -1) {
                        View parameterLayout = parametersLayout.getChildAt(index);

                        TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);
                        EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                        circleId = parameterIDView.getText().toString().trim();
                        circleName = parameterField.getText().toString().trim();
                    }

                    // The operator is checked before the circle. For example, operator "7" with
                    // circle ID "0" shows please_select_circle, and MobilePlansActivity opens only
                    // when both checks pass.
                    if (operatorIdView.getText().toString().trim().equals("") || operatorIdView.getText().toString().trim().equals("0")) {
                        AppUtils.showMessage(Service.this, getResources().getString(R.string.please_select_operator));
                    }
                    else if (circleId.equals("") || circleId.equals("0")) {
                        AppUtils.showMessage(Service.this, getResources().getString(R.string.please_select_circle));
                    }
                    else {
                        Intent intent = new Intent(Service.this, MobilePlansActivity.class);
                        InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
                        intent.putExtra("Operator", operatorNameField.getText().toString().trim());
                        intent.putExtra("CircleID", circleId);
                        intent.putExtra("Circle", circleName);
                        Bitmap image = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                        intent.putExtra("OperatorImage", AppUtils.encodeBitmap(image));
                        intent.putExtra("IsDynamicService", true);
                        startActivityForResult(intent, 5477);
                    }
                }
            });

            ViewUtils.applyClickEffect(button);

            // columnSpec weight 1 with width 0 makes every helper button take an equal share of
            // the grid row. The same params are built for each button below.
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            param.width = 0;
            buttonGrid.addView(view, param);
        }

        // The R Offer button needs a "number" row; without one, a tap does nothing. The chosen
        // offer also returns under 5477 and fills the amount row and plan text.
        if (serviceParameters.getHas_roffer().equals("1")) {
            view = LayoutInflater.from(Service.this).inflate(R.layout.service_button_view_1, null);
            TextView button = view.findViewById(R.id.button);
            button.setText("R Offer");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EditText txtNumber = null;

                    int index = indexOfBackendName("number");

                    if (index > -1) {
                        txtNumber = parametersLayout.getChildAt(index).findViewById(R.id.txtParameter);
                    }

                    // Checks run in this order: operator selected, number not empty, then exactly
                    // 10 characters that InputUtils.isValidMobile accepts. For example, "98765"
                    // has length 5 and gets the valid-number error on the field.
                    if (txtNumber != null) {
                        if (operatorIdView.getText().toString().trim().equals("") || operatorIdView.getText().toString().trim().equals("0")) {
                            AppUtils.showMessage(Service.this, getResources().getString(R.string.please_select_operator));
                        }
                        else if (InputUtils.textEquals(txtNumber, "")) {
                            txtNumber.setError(getResources().getString(R.string.please_enter_mobile_number));
                            txtNumber.requestFocus();
                        }
                        else if (txtNumber.getText().toString().trim().length() != 10 || !InputUtils.isValidMobile(txtNumber)) {
                            txtNumber.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                            txtNumber.requestFocus();
                        }
                        else {
                            Intent intent = new Intent(Service.this, PlansActivity.class);
                            InputUtils.putTextExtra(txtNumber, intent, "MobileNumber");
                            InputUtils.putTextExtra(operatorIdView, intent, "OperatorID");
                            InputUtils.putTextExtra(operatorNameField, intent, "Operator");
                            Bitmap image = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(image));
                            intent.putExtra("IsDynamicService", true);
                            startActivityForResult(intent, 5477);
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(button);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            param.width = 0;
            buttonGrid.addView(view, param);
        }

        // The bill button reads customer_info for service_id "4" and view_bill for any other
        // service.
        if (serviceParameters.getHas_bill().equals("1")) {
            view = LayoutInflater.from(Service.this).inflate(R.layout.service_button_view_2, null);
            TextView button = view.findViewById(R.id.button);

            if (serviceParameters.getService_id().equals(String.valueOf(4))) {
                button.setText(R.string.customer_info);
            }
            else {
                button.setText(R.string.view_bill);
            }

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bill fetch checks required fields but not the amount, and it sends every
                    // parameter except amount. Select fields send their ID. Date fields go through
                    // InputUtils.convertDate with the parameter's bill_fetch value, which is empty when
                    // absent. Other fields send their text as typed.
                    if (validateInputs(false)) {
                        try {
                            // Saving first puts each row's current text into its model. That is
                            // how select values become the JSON with a "key" field that is read
                            // below.
                            saveParameterValues();

                            HashMap<String, String> params = new HashMap<>();
                            params.put("service_type", AppUtils.encode(serviceId));
                            params.put("operator_id", AppUtils.encode(operatorIdView.getText().toString().trim()));

                            ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();

                            for (int i = 0; i < parameters.size(); i++) {
                                ServiceParametersDetails model = parameters.get(i);

                                if (!model.getBackendName().equals("amount")) {
                                    String value = "", key = "";

                                    if (model.getField().equals("select")) {
                                        // A select value that is not valid JSON throws here. The
                                        // catch below then aborts the whole fetch, and no request
                                        // is sent.
                                        JSONObject jsonObject = new JSONObject(model.getValue());
                                        key = model.getBackendName();
                                        value = jsonObject.getString("key");
                                    }
                                    else if (model.getField().equals("date")) {
                                        value = InputUtils.convertDate(model.getBill_fetch(), model.getValue());
                                        key = model.getBackendName();
                                    }
                                    else {
                                        value = model.getValue();
                                        key = model.getBackendName();
                                    }

                                    params.put(key, AppUtils.encode(value));
                                }
                            }

                            // The state is set right before send, so the STATE_BILL_FETCH branch
                            // of onResult parses the reply.
                            requestState = STATE_BILL_FETCH;
                            ApiCall apiCall = new ApiCall(Service.this, Service.this, ApiUrls.BILL_FETCH, params, Service.this, true);
                            apiCall.send();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            ViewUtils.applyClickEffect(button);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            param.width = 0;
            buttonGrid.addView(view, param);
        }

        // services holds JSON object text. Only flags equal to "1" for heavyRefresh and
        // mobileToDTHID add a button. Malformed JSON is printed, and the buttons it would have
        // added are skipped.
        if (!serviceParameters.getServices().equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(serviceParameters.getServices());

                if (jsonObject.has("heavyRefresh") && jsonObject.getString("heavyRefresh").equals("1")) {
                    view = LayoutInflater.from(Service.this).inflate(R.layout.service_button_view, null);
                    TextView button = view.findViewById(R.id.button);
                    button.setText(R.string.heavy_refresh);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // HeavyRefresh opens without a result. MobileToDTHID returns under
                            // 6666 with an operator and customer number.
                            Intent intent = new Intent(Service.this, HeavyRefresh.class);
                            intent.putExtra("service_id", serviceId);
                            startActivity(intent);
                        }
                    });

                    ViewUtils.applyClickEffect(button);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    buttonGrid.addView(view, param);
                }

                if (jsonObject.has("mobileToDTHID") && jsonObject.getString("mobileToDTHID").equals("1")) {
                    view = LayoutInflater.from(Service.this).inflate(R.layout.service_button_view_1, null);
                    TextView button = view.findViewById(R.id.button);
                    button.setText(R.string.mobile_number_to_dth_id);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Service.this, MobileToDTHID.class);
                            intent.putExtra("service_id", serviceId);
                            intent.putExtra("IsDynamicService", true);
                            startActivityForResult(intent, 6666);
                        }
                    });

                    ViewUtils.applyClickEffect(button);

                    GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                    param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
                    param.width = 0;
                    buttonGrid.addView(view, param);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The plan sheet button appears when plan_sheet is neither empty nor "null", and its value
        // is passed on as PlanImage.
        if (!serviceParameters.getPlan_sheet().equals("") && !serviceParameters.getPlan_sheet().equals("null")) {
            view = LayoutInflater.from(Service.this).inflate(R.layout.service_button_view_3, null);
            TextView button = view.findViewById(R.id.button);
            button.setText(R.string.plan_sheet);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Service.this, DTHPlanImage.class);
                    intent.putExtra("PlanImage", serviceParameters.getPlan_sheet());
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(button);

            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            param.width = 0;
            buttonGrid.addView(view, param);
        }

        // The grid is shown only if at least one helper button was added above.
        if (buttonGrid.getChildCount() > 0) {
            buttonGrid.setVisibility(View.VISIBLE);
        }

        // Restores values cached before the reload. Each cached parameter is matched by
        // backendName to the first parameter with that name in the new list, and k then locates
        // its row. Cached names the new operator lacks are dropped. An exception stops the restore
        // of all remaining values.
        try {
            for (int i = 0; i < cachedParameters.size(); i++) {
                ServiceParametersDetails cachedParameter = cachedParameters.get(i);
                ArrayList<ServiceParametersDetails> parameterList = serviceParameters.getParamsList();

                for (int k = 0; k < parameterList.size(); k++) {
                    ServiceParametersDetails parameter = parameterList.get(k);
                    if (cachedParameter.getBackendName().equals(parameter.getBackendName())) {
                        View parameterLayout = parametersLayout.getChildAt(k);
                        EditText textLayout = parameterLayout.findViewById(R.id.txtParameter);

                        // The watcher is removed from a "number" row before setText. Otherwise the
                        // restored text would fire an OPERATOR_CHECK lookup, whose success caches
                        // and reloads again. It is re-added only if this operator still marks the
                        // row operator_check "1".
                        if (parameter.getBackendName().equals("number")) {
                            textLayout.removeTextChangedListener(operatorTextWatcher);
                        }
                        String label = cachedParameter.getValue();

                        // A cached select value is the JSON built by cacheParameterValues. Its
                        // "key" goes back into tvParameterID and its "value" becomes the shown
                        // text.
                        if (parameter.getField().equals("select")) {
                            TextView labelID = parameterLayout.findViewById(R.id.tvParameterID);
                            JSONObject jsonObject = new JSONObject(label);
                            labelID.setText(jsonObject.getString("key"));
                            label = jsonObject.getString("value");
                        }

                        textLayout.setText(label);

                        if (parameter.getBackendName().equals("number") && parameter.getOperator_check().equals("1")) {
                            textLayout.addTextChangedListener(operatorTextWatcher);
                        }

                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Location is requested only after every row exists, so the location callback can find the
        // latitude and longitude rows by index.
        if (hasLocationParam) {
            ensureLocationPermission();
        }

        Intent intent = getIntent();

        // Both extras must be present. The number fills the row with extra_parameter "3" (ID and
        // text), and the amount fills the amount row, which is shown even when amount_editable is
        // "0". Both fields are disabled. Because this runs on every rebuild, each reload applies
        // them again.
        if (intent.hasExtra("Number") && intent.hasExtra("Amount")) {
            String number = intent.getStringExtra("Number");
            String amount = intent.getStringExtra("Amount");
            try {
                // Set number
                int index = indexOfExtraParameter("3");
                if (index > -1) {
                    View parameterLayout = parametersLayout.getChildAt(index);
                    EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                    TextView parameterIdField = parameterLayout.findViewById(R.id.tvParameterID);

                    parameterIdField.setText(number);
                    parameterField.setText(number);
                    parameterField.setEnabled(false);
                }

                // Set amount
                index = indexOfBackendName("amount");
                if (index > -1) {
                    View parameterLayout = parametersLayout.getChildAt(index);
                    EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                    parameterField.setText(amount);
                    parameterLayout.setVisibility(View.VISIBLE);
                    parameterField.setEnabled(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when an operator is chosen and every required parameter has a value; optional
     * parameters are never checked. A select or date failure ends the loop and shows its message
     * once at the end. A text failure sets an error on the field, focuses it and returns at once
     * without that message. validateAmount false, as used by bill fetch, skips the amount check.
     */
    public final Boolean validateInputs(Boolean validateAmount) {
        Boolean valid = true;
        String message = "";

        if (operatorIdView.getText().toString().trim().equals("") || operatorIdView.getText().toString().trim().equals("0")) {
            valid = false;
            message = getResources().getString(R.string.please_select_operator);
        }
        else {
            ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();

            for (int i = 0; i < parameters.size(); i++) {
                ServiceParametersDetails parameter = parameters.get(i);

                if (parameter.getRequired().equals("1")) {
                    // Reading getChildAt(i) relies on row i belonging to parameter i.
                    View parameterLayout = parametersLayout.getChildAt(i);

                    // A select counts as unset when its hidden ID is empty or "0", which is the
                    // value the failed-lookup branches of onResult write.
                    if (parameter.getField().equals("select")) {
                        TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);

                        if (parameterIDView.getText().toString().trim().equals("") || parameterIDView.getText().toString().trim().equals("0")) {
                            valid = false;
                            message = "Please select " + parameter.getParamName() + ".";
                            break;
                        }
                    }
                    else if (parameter.getField().equals("date")) {
                        EditText dobField = parameterLayout.findViewById(R.id.txtParameter);
                        if (InputUtils.textEquals(dobField, "")) {
                            valid = false;
                            message = "Please enter " + parameter.getParamName() + ".";
                            break;
                        }
                    }
                    else {
                        EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                        // With validateAmount true, an amount that is not a number stays 0 and
                        // fails. So do "0" and negatives, while "0.5" passes.
                        if (parameter.getBackendName().equals("amount")) {
                            Double amount = 0d;

                            try {
                                amount = Double.parseDouble(parameterField.getText().toString().trim());
                            } catch (Exception e) { }

                            if (validateAmount && amount.compareTo(0d) <= 0) {
                                valid = false;
                                parameterField.setError("Please enter " + parameter.getParamName() + ".");
                                parameterField.requestFocus();
                                return valid;
                            }
                        } else {
                            if (InputUtils.textEquals(parameterField, "")) {
                                valid = false;
                                parameterField.setError("Please enter " + parameter.getParamName() + ".");
                                parameterField.requestFocus();
                                return valid;
                            }
                        }
                    }
                }
            }
        }

        if (!valid) {
            AppUtils.showMessage(Service.this, message);
        }

        return valid;
    }

    // Returns the index of the parameter with the given extra parameter, or -1 if not found
    public final int indexOfExtraParameter(String extraParameter) {
        // Only the first match counts. When several rows share a code, picker results and lookup
        // results all go to the first of them.
        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
        for (int i = 0; i < parameters.size(); i++) {
            ServiceParametersDetails parameter = parameters.get(i);
            if (parameter.getExtra_parameter().equals(extraParameter)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the index of the first parameter with this backendName, or -1. Callers pass the
     * index to parametersLayout.getChildAt, relying on the row order set by buildParameterViews.
     */
    public final int indexOfBackendName(String backendName) {
        ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
        for (int i = 0; i < parameters.size(); i++) {
            ServiceParametersDetails parameter = parameters.get(i);
            if (parameter.getBackendName().equals(backendName)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Takes a View so it can serve as a click handler, and does the same as tapping the operator
     * field.
     */
    public void onChangeOperatorClick(View v) {
        openOperatorSelector();
    }

    /**
     * Values are cached first so that they survive the reload started when the picker returns
     * under 9876. If no operator details have loaded yet, cacheParameterValues catches the failure
     * and the earlier cache stays.
     */
    public final void openOperatorSelector() {
        cacheParameterValues();

        Intent intent = new Intent(Service.this, SelectOperatorNew.class);
        intent.putExtra("OperatorList", operators);
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Calling customer care needs CALL_PHONE. Without it, the permission is requested under
        // 6479, and a grant in onRequestPermissionsResult places the call.
        if (item.getItemId() == R.id.miCustomerCare) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
            } else {
                callCustomerCare();
            }
        } else if (item.getItemId() == R.id.miAddMoney) {
            // The add money item calls the same handler as the add money click with no view.
            onAddMoneyClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Parses each ApiCall reply according to requestState. Replies that arrive with isException
     * true are not processed at all. Every branch catches its own parse errors and prints them, so
     * a bad reply leaves the screen as it was.
     */
    @Override
    public final void onResult(String response, boolean isException) {
        if (!isException) {
            if (requestState.compareTo(STATE_OPERATORS) == 0) {
                // The reply "1" shows the package-not-assigned message. Any other reply is read as
                // a JSON array in which each element needs operator_id, operator_name and icon; a
                // missing key stops parsing at that element but keeps the operators already added.
                if (response.equals("1")) {
                    AppUtils.showMessage(Service.this, getResources().getString(R.string.package_not_assigned_please_contact_admin));
                }
                else {
                    operators = new ArrayList<>();
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);

                            String operator_id = object.getString("operator_id");
                            String operator_name = object.getString("operator_name");
                            String image_name = object.getString("icon");

                            Operator operator = new Operator(operator_id, operator_name, image_name, null);
                            operators.add(operator);

                            // Each operator gets its own loader, so icons download in the
                            // background and arrive one by one.
                            new OperatorImageLoader().execute(new Operator[]{operator});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The intent preselection runs even after a "1" reply or a parse failure. It calls
                // reloadOperatorDetails, which takes over requestState for the details request.
                Intent intent = getIntent();
                if (intent.hasExtra("OperatorID") && intent.hasExtra("OperatorName")) {
                    operatorIdView.setText(intent.getStringExtra("OperatorID"));
                    operatorNameField.setText(intent.getStringExtra("OperatorName"));
                    reloadOperatorDetails();
                }
            }
            else if (requestState.compareTo(STATE_SERVICE_INFO) == 0) {
                // The top-level keys read with getString are required, and a missing one aborts
                // the parse. In that case no rows are built, and the views stay as
                // reloadOperatorDetails cleared them.
                try {
                    JSONObject object = new JSONObject(response);

                    String operator_id = object.getString("operator_id");
                    String operator_name = object.getString("operator_name");
                    String operator_code = object.getString("operator_code");
                    String service_id = object.getString("service_id");
                    String icon = object.getString("icon");
                    String has_plan = object.getString("has_plan");
                    String has_roffer = object.getString("has_roffer");
                    String has_promo = object.getString("has_promo");
                    String has_bill = object.getString("has_bill");
                    String status = object.getString("status");
                    String json = object.getString("parameters");
                    String services = object.getString("services");
                    String amount_editable = object.getString("amount_editable");
                    // These four keys are optional and default to empty text, which the later
                    // checks treat as absent.
                    String plan_sheet = object.has("plan_sheet") ? object.getString("plan_sheet") : "";
                    String operator_remark = object.has("operator_remark") ? object.getString("operator_remark") : "";
                    String amount_remark = object.has("amount_remark") ? object.getString("amount_remark") : "";
                    String customer_care = object.has("customer_care") ? object.getString("customer_care") : "";

                    ArrayList<ServiceParametersDetails> paramsList = new ArrayList<>();

                    JSONArray jsonArray = new JSONArray(json);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String paramName = jsonObject.getString("paramName");
                        String backendName = jsonObject.getString("backendName");
                        String field = jsonObject.getString("field");
                        String required = jsonObject.getString("required");
                        // Per-parameter defaults when a key is missing: maxlength, is_number,
                        // extra_parameter and operator_check become "0", and bill_fetch, bill_pay
                        // and capital become empty.
                        String maxlength = jsonObject.has("maxlength") ? jsonObject.getString("maxlength") : "0";
                        String is_number = jsonObject.has("is_number") ? jsonObject.getString("is_number") : "0";
                        String extra_parameter = jsonObject.has("extra_parameter") ? jsonObject.getString("extra_parameter") : "0";
                        String operator_check = jsonObject.has("operator_check") ? jsonObject.getString("operator_check") : "0";
                        String bill_fetch = jsonObject.has("bill_fetch") ? jsonObject.getString("bill_fetch") : "";
                        String bill_pay = jsonObject.has("bill_pay") ? jsonObject.getString("bill_pay") : "";
                        String capital = jsonObject.has("capital") ? jsonObject.getString("capital") : "";

                        paramsList.add(new ServiceParametersDetails(paramName, backendName, field, required, maxlength, is_number, extra_parameter, operator_check, bill_fetch, bill_pay, capital));
                    }

                    serviceParameters = new ServiceParameters(operator_id, operator_name, operator_code, service_id, icon, has_plan, has_roffer, has_promo, has_bill, status, paramsList, services, amount_editable, plan_sheet, operator_remark, amount_remark, customer_care);

                    // With a bill and a fixed amount, the proceed button stays hidden. The bill
                    // button, whose fetch result opens ServiceConfirm, is then the only way
                    // forward.
                    if (has_bill.equals("1") && serviceParameters.getAmount_editable().equals("0")) {
                        proceedButton.setVisibility(View.GONE);
                    } else {
                        proceedButton.setVisibility(View.VISIBLE);
                    }

                    buildParameterViews();

                    // Same emptiness rule as the amount remark: both "" and "null" keep the remark
                    // hidden.
                    if (!serviceParameters.getOperator_remark().equals("") && !serviceParameters.getOperator_remark().equals("null")) {
                        operatorRemarkView.setText(serviceParameters.getOperator_remark());
                        operatorRemarkView.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs after every details reply, even one that failed to parse.
                invalidateOptionsMenu();
            }
            else if (requestState.compareTo(STATE_CUSTOMER_LOOKUP) == 0) {
                // A lookup ends one of three ways. RECORD_NOT_FOUND and "1" each show a message
                // and clear the circle. Any other reply is read as JSON giving the operator and
                // circle.
                if (response.equals(ResponseCode.RECORD_NOT_FOUND.toString())) {
                    AppUtils.showMessage(Service.this, getResources().getString(R.string.record_not_found));

                    try {
                        int index = indexOfExtraParameter("1");

                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);

                            // Resetting the circle ID to "0" makes validateInputs and the plan
                            // button treat the circle as unselected.
                            parameterIDView.setText("0");
                            parameterField.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (!response.equals("1")) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String operator_id = object.getString("operator_id");
                        String operator_name = object.getString("operator_name");
                        String circle_id = object.getString("circle_id");
                        String circle_name = object.getString("circle_name");

                        // Order matters here: the operator and circle are written first, then
                        // cached, then reloaded. That way the rebuilt form gets back the circle
                        // and the typed number.
                        operatorIdView.setText(operator_id);
                        operatorNameField.setText(operator_name);

                        try {
                            int index = indexOfExtraParameter("1");

                            if (index > -1) {
                                View parameterLayout = parametersLayout.getChildAt(index);
                                EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                                TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);

                                parameterIDView.setText(circle_id);
                                parameterField.setText(circle_name);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Cache parameters
                        cacheParameterValues();
                        reloadOperatorDetails();
                    } catch (JSONException e) {
                        e.printStackTrace();

                        // A reply that is not the expected JSON clears the circle the same way the
                        // not-found branch does.
                        try {
                            int index = indexOfExtraParameter("1");

                            if (index > -1) {
                                View parameterLayout = parametersLayout.getChildAt(index);
                                EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                                TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);

                                parameterIDView.setText("0");
                                parameterField.setText("");
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                else {
                    AppUtils.showMessage(Service.this, getResources().getString(R.string.unable_to_fetch_operator));

                    try {
                        int index = indexOfExtraParameter("1");

                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);

                            parameterIDView.setText("0");
                            parameterField.setText("");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            else if (requestState.compareTo(STATE_BILL_FETCH) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "1" opens ServiceConfirm with the bill object as JSON text under
                    // request 2001. Any other status shows the reply's message, and missing keys
                    // are caught.
                    if (jsonObject.getString("status").equals("1")) {
                        JSONObject bill = jsonObject.getJSONObject("bill");

                        Intent intent = new Intent(Service.this, ServiceConfirm.class);
                        intent.putExtra("service_id", serviceId);
                        intent.putExtra("service_name", getSupportActionBar().getTitle());
                        intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                        intent.putExtra("operator_name", operatorNameField.getText().toString().trim());
                        Bitmap image = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                        intent.putExtra("operator_image", AppUtils.encodeBitmap(image));
                        intent.putExtra("service_parameters", serviceParameters);

                        // The plan text is forwarded only when the operator has plans or R offers
                        // and a plan was picked, so planView is not empty.
                        if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                            String plan = planView.getText().toString().trim();
                            if (!plan.equals("")) {
                                intent.putExtra("plan", plan);
                            }
                        }

                        intent.putExtra("bill", bill.toString());
                        startActivityForResult(intent, 2001);
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showMessage(Service.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (requestState.compareTo(STATE_ADD_MONEY) == 0) {
                // The raw reply is handed to showAddMoneyDialog, which parses it.
                showAddMoneyDialog(response);
            }
            else if (requestState.compareTo(STATE_DTH_PACKAGES) == 0) {
                // The list is replaced before parsing. A reply that fails part way leaves it
                // holding only the packages parsed before the error.
                dthBoxPackages = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(response);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String package_name = jsonObject.getString("package_name");
                        String amount = jsonObject.getString("amount");
                        String description = jsonObject.getString("description");
                        String key = jsonObject.getString("package_key");

                        DTHBoxPackage dthBoxPackage = new DTHBoxPackage(package_name, description, amount, key);
                        dthBoxPackages.add(dthBoxPackage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * ACTION_CALL dials customer_care directly, which is why the CALL_PHONE check comes first. Any
     * exception, including a null serviceParameters before details load, is printed and dropped.
     */
    public final void callCustomerCare() {
        try {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + serviceParameters.getCustomer_care()));
            startActivity(callIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onProceedRechargeClick(View v) {
        // Unlike bill fetch, this path validates the amount as well.
        if (validateInputs(true)) {
            try {
                Intent intent = new Intent(Service.this, ServiceConfirm.class);
                intent.putExtra("service_id", serviceId);
                intent.putExtra("service_name", getSupportActionBar().getTitle());
                intent.putExtra("operator_id", operatorIdView.getText().toString().trim());
                intent.putExtra("operator_name", operatorNameField.getText().toString().trim());
                Bitmap image = AppUtils.getOperatorImage(operators, operatorIdView.getText().toString());
                intent.putExtra("operator_image", AppUtils.encodeBitmap(image));

                // Saving runs before ServiceConfirm is started, so the parameter list it receives
                // holds the current field values.
                saveParameterValues();
                intent.putExtra("service_parameters", serviceParameters);

                if (serviceParameters.getHas_plan().equals("1") || serviceParameters.getHas_roffer().equals("1")) {
                    String plan = planView.getText().toString().trim();
                    if (!plan.equals("")) {
                        intent.putExtra("plan", plan);
                    }
                }

                startActivityForResult(intent, 2001);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Downloads one operator icon off the main thread. Each instance handles one operator:
     * doInBackground stores it in the operator field, and onPostExecute reads it back.
     */
    public final class OperatorImageLoader extends AsyncTask {

        public Operator operator;

        /**
         * Runs on the UI thread with the decoded bitmap, which may be null. A new Operator is
         * built with the same fields plus the image. The slot is found by ID in the current
         * operators list rather than by the position the operator started at.
         */
        @Override
        public final void onPostExecute(Object obj) {
            Bitmap result = (Bitmap) obj;

            super.onPostExecute(result);

            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), result);
            int index = AppUtils.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(index, op);
        }

        /**
         * Returns the decoded bitmap, or null when the icon name is empty, the download throws, or
         * BitmapFactory cannot decode the stream. The URL is IMAGE_BASE_URL followed by the icon
         * name, and try-with-resources closes the stream.
         */
        @Override
        public final Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];

            if (!operator.getImage_name().equals("")) {
                String imageURL = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();

                try {
                    URL url = new URL(imageURL);
                    try (InputStream stream = FirebasePerfUrlConnection.openStream(url)) {
                        return BitmapFactory.decodeStream(stream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }
    }

    /**
     * Makes the toolbar's up arrow behave like back.
     */
    @Override
    public final boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Stops location updates so that a pending callback does not write into rows of a destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        if (locationClient != null && locationCallback != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    /**
     * Routes each child-screen result by request code. Every branch except 100 acts only on
     * RESULT_OK with non-null data. Results go into rows found through indexOfExtraParameter or
     * indexOfBackendName, and exceptions are printed and dropped.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the operator picker (9876): sets the operator and reloads its details. The
        // values cached when the picker opened are restored during the rebuild.
        if (requestCode == 9876) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    String operator_id = data.getStringExtra("OperatorID"), operator_name = data.getStringExtra("OperatorName");
                    operatorIdView.setText(operator_id);
                    operatorNameField.setText(operator_name);
                    reloadOperatorDetails();
                }
            }
        }
        else if (requestCode == 1654) {
            // Result of the circle picker (1654): fills the row with extra_parameter "1", putting
            // the ID into the hidden view and the name into the field.
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    String circleId = data.getStringExtra("CircleID"), circleName = data.getStringExtra("CircleName");
                    try {
                        int index = indexOfExtraParameter("1");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);

                            parameterIDView.setText(circleId);
                            parameterField.setText(circleName);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (requestCode == 5477) {
            // Result of the plan or R Offer screen (5477): writes the amount and shows the plan
            // description. Nothing is written when the operator has no amount row.
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    String amount = data.getStringExtra("Amount"), description = data.getStringExtra("Description");
                    try {
                        int index = indexOfBackendName("amount");

                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            parameterField.setText(amount);
                            planView.setText(description);
                            planView.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (requestCode == 2001) {
            // Result of ServiceConfirm (2001). Only a REQUEST_SUBMITTED response shows the summary
            // dialog; any other response does nothing here.
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    String responseCode = data.getStringExtra("Response");
                    String amount = data.getStringExtra("Amount");

                    if (responseCode.equals(ResponseCode.REQUEST_SUBMITTED.toString())) {
                        String message = getResources().getString(R.string.payment_request_submitted);

                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setCancelable(false);

                            LayoutInflater inflater = LayoutInflater.from(this);
                            View view = inflater.inflate(R.layout.dialog_view, null);

                            TextView titleView = view.findViewById(R.id.tvTitle);
                            ImageView operatorIcon = view.findViewById(R.id.ivOperator);
                            TextView numberView = view.findViewById(R.id.tvNumber);
                            TextView operatorView = view.findViewById(R.id.tvOperatorCircle);
                            TextView amountView = view.findViewById(R.id.tvAmount);
                            Button okButton = view.findViewById(R.id.btnOk);

                            titleView.setText(message);
                            operatorIcon.setImageBitmap(AppUtils.getOperatorImage(operators, operatorIdView.getText().toString()));

                            // Lists each non-amount, non-hidden value on its own line, using the
                            // shown text of select rows. For example, a number "12345" and a
                            // circle row with value "Circle A" give "12345", a newline, then
                            // "Circle A". These values come from the list saved before
                            // ServiceConfirm opened.
                            ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
                            String numberStr = "";

                            for (int i = 0; i < parameters.size(); i++) {
                                ServiceParametersDetails parameter = parameters.get(i);

                                if (!parameter.getBackendName().equals("amount") && !parameter.getField().equals("hidden")) {
                                    if (!numberStr.equals("")) {
                                        numberStr = numberStr + "\n";
                                    }

                                    if (parameter.getField().equals("select")) {
                                        JSONObject jsonObject = new JSONObject(parameter.getValue());
                                        numberStr += jsonObject.getString("value");
                                    }
                                    else {
                                        numberStr += parameter.getValue();
                                    }
                                }
                            }

                            numberView.setText(numberStr);
                            operatorView.setText(operatorNameField.getText().toString());
                            amountView.setText(getResources().getString(R.string.rupee) + amount);
                            builder.setView(view);

                            AlertDialog alert = builder.create();
                            // A ColorDrawable of 0 is fully transparent, so only the inflated
                            // layout's own background shows.
                            alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
                            alert.show();

                            // DthDialogDismissFinishClickListener receives this activity and the
                            // dialog. The dialog is created and shown before the listener is
                            // attached.
                            okButton.setOnClickListener(new DthDialogDismissFinishClickListener(this, alert));

                            ViewUtils.applyClickEffect(okButton);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        else if (requestCode == 9999) {
            // Result of the billing unit picker (9999): the unit ID is both the hidden ID and the
            // shown text of the extra_parameter "2" row.
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    String unit = data.getStringExtra("UnitID");
                    try {
                        int index = indexOfExtraParameter("2");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);

                            parameterIDView.setText(unit);
                            parameterField.setText(unit);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (requestCode == 6666) {
            // Result of MobileToDTHID (6666): sets the operator and the "number" row, then caches
            // and reloads, so the rebuilt form gets the customer number back.
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    String operator_id = data.getStringExtra("OperatorID"), operator_name = data.getStringExtra("OperatorName"), customerNumber = data.getStringExtra("CustomerNumber");
                    operatorIdView.setText(operator_id);
                    operatorNameField.setText(operator_name);
                    try {
                        // Set customer number
                        int index = indexOfBackendName("number");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                            parameterField.setText(customerNumber);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cacheParameterValues();
                    reloadOperatorDetails();
                }
            }
        }
        else if (requestCode == 8888) {
            // Result of the VIP number picker (8888): fills the extra_parameter "3" row, then
            // writes the amount and shows the amount row.
            if (resultCode == android.app.Activity.RESULT_OK) {
                if (data != null) {
                    String number = data.getStringExtra("Number"), amount = data.getStringExtra("Amount");
                    try {
                        // Set Number
                        int index = indexOfExtraParameter("3");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            TextView parameterIdField = parameterLayout.findViewById(R.id.tvParameterID);

                            parameterIdField.setText(number);
                            parameterField.setText(number);
                        }
                        index = indexOfBackendName("amount");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                            parameterField.setText(amount);
                            parameterLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (requestCode == 2002) {
            // Result code 2002: the "Response" extra is passed to AppUtils.handleResponse with
            // this activity.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String response = data.getStringExtra("Response");
                    AppUtils.handleResponse(response, Service.this, Service.this);
                }
            }
        }
        else if (requestCode == 1001) {
            // Result of the contact picker (1001): reads the phone number from the first row of
            // the returned URI.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Uri uri = data.getData();
                    String number = "";

                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int column_number = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // stripSeparators leaves digits and dial characters. A 10-character number
                        // is kept as is. A 13-character "+91" followed by ten digits loses 3
                        // characters, and a 12-character "91" followed by ten digits loses 2. A
                        // 10-digit number that starts with 91 is left alone, because the length
                        // check comes first.
                        number = PhoneNumberUtils.stripSeparators(cursor.getString(column_number));

                        if (number.length() != 10) {
                            if (number.startsWith("+91")) {
                                number = number.substring(3);
                            } else if (number.startsWith("91")) {
                                number = number.substring(2);
                            }
                        }

                        EditText txtNumber = null;

                        int index = indexOfBackendName("number");

                        if (index > -1) {
                            txtNumber = parametersLayout.getChildAt(index).findViewById(R.id.txtParameter);
                        }

                        // setText fires operatorTextWatcher when the number row has operator_check
                        // "1", so a picked contact can start an operator lookup.
                        if (txtNumber != null) {
                            txtNumber.setText(number);
                        }
                    }
                    // The cursor is closed whether or not a row was found.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
        else if (requestCode == 7777) {
            // Result of the set-top box picker (7777): the box name becomes the ID and text of the
            // extra_parameter "4" row. The returned BoxID then requests that box's packages, which
            // fill dthBoxPackages for the extra_parameter "5" picker.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String name = data.getStringExtra("Name"), box_id = data.getStringExtra("BoxID");
                    try {
                        // Set box id
                        int index = indexOfExtraParameter("4");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            TextView parameterIdField = parameterLayout.findViewById(R.id.tvParameterID);

                            parameterIdField.setText(name);
                            parameterField.setText(name);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    requestState = STATE_DTH_PACKAGES;
                    HashMap<String, String> params = new HashMap<>();
                    params.put("box_id", AppUtils.encode(box_id));
                    ApiCall apiCall = new ApiCall(Service.this, Service.this, ApiUrls.BOX_PACKAGES, params, Service.this, true);
                    apiCall.send();
                }
            }
        }
        else if (requestCode == 5555) {
            // Result of the DTH package picker (5555): the package name becomes the ID and text of
            // the extra_parameter "5" row.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String id = data.getStringExtra("Name"), amount = data.getStringExtra("Amount"), key = data.getStringExtra("Key"), description = data.getStringExtra("Description");
                    try {
                        // Set Package ID
                        int index = indexOfExtraParameter("5");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            TextView parameterIdField = parameterLayout.findViewById(R.id.tvParameterID);
                            TextView parameterRemark = parameterLayout.findViewById(R.id.tvParameterRemark);

                            parameterIdField.setText(id);
                            parameterField.setText(id);
                            // The remark shows "Key: " and the key on one line, with the
                            // description on the next.
                            parameterRemark.setText("Key: " + key + "\n" + description);
                            parameterRemark.setVisibility(View.VISIBLE);
                        }

                        index = indexOfBackendName("amount");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                            // The amount row is made visible because it may have been hidden for a
                            // fixed amount. The field stays disabled if buildParameterViews
                            // disabled it.
                            parameterField.setText(amount);
                            parameterLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (requestCode == 100) {
            // Result of the location settings dialog (100): OK starts location updates again, and
            // CANCELED shows the enable-location dialog. Any other result code is ignored.
            if (resultCode != RESULT_OK) {
                if (resultCode == RESULT_CANCELED) {
                    showLocationDialog();
                }
            }
            else {
                requestLocationUpdates();
            }
        }
        else if (requestCode == 1111) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    // Result of the OTT plan picker (1111): the plan ID goes into the hidden view
                    // and the plan code is shown in the field.
                    OTTPlan plan = (OTTPlan) data.getSerializableExtra("Plan");
                    try {
                        // Set Package ID and Duration
                        int index = indexOfExtraParameter("6");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);
                            TextView parameterIdField = parameterLayout.findViewById(R.id.tvParameterID);
                            TextView parameterRemark = parameterLayout.findViewById(R.id.tvParameterRemark);

                            parameterIdField.setText(plan.getPlan_id());
                            parameterField.setText(plan.getPlanCode());
                            // The remark joins the duration label, the plan's duration, and its
                            // day count with the days label in square brackets.
                            parameterRemark.setText(getResources().getString(R.string.duration) + ": " + plan.getDuration() + " [" + plan.getDuration_in_days() + " " + getResources().getString(R.string.days) + "]");
                            parameterRemark.setVisibility(View.VISIBLE);
                        }

                        //Set plan amount
                        index = indexOfBackendName("amount");
                        if (index > -1) {
                            View parameterLayout = parametersLayout.getChildAt(index);
                            EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                            // The plan amount is written, and the amount row is shown even if it
                            // was hidden for a fixed amount.
                            parameterField.setText(plan.getAmount());
                            parameterLayout.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens a picker limited to phone-number entries, whose result arrives under 1001. When no app
     * can handle the intent, a message is shown instead.
     */
    public final void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);

        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showMessage(Service.this, getResources().getString(R.string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Opens the circle picker with the loaded list. Its result arrives under 1654 and fills the
     * row with extra_parameter "1".
     */
    @Override
    public final void onCirclesLoaded(ArrayList<Circle> circleList) {
        Intent intent = new Intent(Service.this, SelectCircle.class);
        intent.putExtra("CircleList", circleList);
        intent.putExtra("IsDynamicService", true);
        startActivityForResult(intent, 1654);
    }

    public void onAddMoneyClick(View view) {
    }

    /**
     * Writes the received message into the wallet balance view. It is the MessageListener callback
     * for requests that were given this activity.
     */
    @Override
    public final void onMessage(String message) {
        walletBalanceView.setText(message);
    }

    /**
     * Copies each row's current input into its model. A select row becomes a JSON object, so ID
     * "5" with text "Circle A" gives key "5" and value "Circle A". Other rows store trimmed text.
     * Any exception stops the copy for the rest of the rows.
     */
    public final void saveParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
            for (int i = 0; i < parameters.size(); i++) {
                ServiceParametersDetails model = parameters.get(i);
                View parameterLayout = parametersLayout.getChildAt(i);
                EditText txtParameter = parameterLayout.findViewById(R.id.txtParameter);
                String label = "";
                if (model.getField().equals("select")) {
                    TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", parameterIDView.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());
                    label = jsonObject.toString();
                }
                else {
                    label = txtParameter.getText().toString().trim();
                }
                model.setValue(label);
                parameters.set(i, model);
                // The same list object is written back on every pass, so serviceParameters and the
                // list its getter returns stay the same.
                serviceParameters.setParamsList(parameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same conversion as saveParameterValues but keeps the list in cachedParameters for
     * buildParameterViews to restore after a reload. The cache shares its model objects with the
     * current serviceParameters. That is harmless, because the next details reply builds a fresh
     * ServiceParameters.
     */
    public final void cacheParameterValues() {
        try {
            ArrayList<ServiceParametersDetails> parameters = serviceParameters.getParamsList();
            for (int i = 0; i < parameters.size(); i++) {
                ServiceParametersDetails model = parameters.get(i);
                View parameterLayout = parametersLayout.getChildAt(i);
                EditText txtParameter = parameterLayout.findViewById(R.id.txtParameter);
                String label = "";
                if (model.getField().equals("select")) {
                    TextView parameterIDView = parameterLayout.findViewById(R.id.tvParameterID);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("key", parameterIDView.getText().toString().trim());
                    jsonObject.put("value", txtParameter.getText().toString().trim());
                    label = jsonObject.toString();
                }
                else {
                    label = txtParameter.getText().toString().trim();
                }
                model.setValue(label);
                parameters.set(i, model);
            }

            cachedParameters = parameters;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears every row, button and plan text first, so that no row of the previous operator stays.
     * It then claims requestState and asks for the current operator's parameters. The
     * STATE_SERVICE_INFO branch of onResult rebuilds the form from the reply.
     */
    public final void reloadOperatorDetails() {
        // Clear views
        buttonGrid.setVisibility(View.GONE);
        walletBalanceLayout.setVisibility(View.GONE);
        proceedButton.setVisibility(View.GONE);
        planView.setVisibility(View.GONE);
        operatorRemarkView.setVisibility(View.GONE);
        parametersLayout.removeAllViews();
        buttonGrid.removeAllViews();
        planView.setText("");

        requestState = STATE_SERVICE_INFO;
        HashMap<String, String> params = new HashMap<>();
        params.put("operator_id", AppUtils.encode(operatorIdView.getText().toString().trim()));
        ApiCall apiCall = new ApiCall(Service.this, Service.this, ApiUrls.OPERATOR_PARAMETERS, params, Service.this, true);
        apiCall.send();
    }

    /**
     * Rebuilds the recent recharge list from scratch. A divider goes between rows, never before
     * the first one.
     */
    @Override
    public final void showRecentRecharges(ArrayList<HashMap<String, String>> recentRecharges) {
        recentRechargeLayout.removeAllViews();
        for (int i = 0; i < recentRecharges.size(); i++) {
            if (i > 0) {
                View dividerView = LayoutInflater.from(this).inflate(R.layout.divider, null);
                recentRechargeLayout.addView(dividerView);
            }

            View rowView = LayoutInflater.from(this).inflate(R.layout.recent_recharge_view, null);

            ImageView operatorIcon = rowView.findViewById(R.id.ivOperator);
            TextView number = rowView.findViewById(R.id.tvNumber);
            TextView amount = rowView.findViewById(R.id.tvRechargeAmount);
            TextView date = rowView.findViewById(R.id.tvRechargeDate);
            TextView status = rowView.findViewById(R.id.tvStatus);

            HashMap<String, String> map = recentRecharges.get(i);
            String id = map.get("recharge_id"), operator_id = map.get("operator_id");
            AppUtils.loadImage(this, operatorIcon, map.get("operator_image"));
            number.setText(map.get("number"));
            amount.setText(map.get("amount"));
            date.setText(map.get("date"));
            String statusStr = map.get("status");

            // Each known status gets its own colour and label. A status matching none of them
            // keeps the layout's default text.
            if (statusStr.equals(TransactionStatus.SUCCESS.toString())) {
                status.setTextColor(getResources().getColor(R.color.green));
                status.setText(R.string.success);
            } else if (statusStr.equals(TransactionStatus.FAILED.toString())) {
                status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                status.setText(R.string.failed);
            } else if (statusStr.equals(TransactionStatus.PENDING.toString())) {
                status.setTextColor(getResources().getColor(R.color.yellow));
                status.setText(R.string.pending);
            } else if (statusStr.equals(TransactionStatus.REFUND.toString())) {
                status.setTextColor(getResources().getColor(R.color.blue));
                status.setText(R.string.refund);
            } else if (statusStr.equals(TransactionStatus.REQUEST.toString())) {
                status.setTextColor(getResources().getColor(R.color.gray));
                status.setText(R.string.request);
            }

            // The row click listener gets the raw status and recharge ID so it can act on that
            // recharge.
            rowView.setOnClickListener(new RechargeRowClickListener(Service.this, statusStr, id));
            ViewUtils.applyClickEffect(rowView);
            recentRechargeLayout.addView(rowView);
        }
    }

    /**
     * Routes permission results: 6571 for contacts opens the picker, 101 for location starts
     * updates, and 6479 for calls places the customer care call. A denial, or empty result arrays,
     * shows permission_denied for contacts and calls and the enable-location dialog for location.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6571) {
            // If request is cancelled, the result arrays are empty
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                pickContact();
            }
            else {
                AppUtils.showMessage(Service.this, getResources().getString(R.string.permission_denied));
            }
        }
        else if (requestCode == 101) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                requestLocationUpdates();
            }
            else {
                showLocationDialog();
            }
        }
        else if (requestCode == 6479) {
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                callCustomerCare();
            }
            else {
                AppUtils.showMessage(Service.this, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * The dialog cannot be dismissed by tapping outside. Its enable button runs
     * ensureLocationPermission again, so the user can retry until they grant access or cancel.
     */
    public final void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Service.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ensureLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);

        Dialog dialog = builder.create();

        // Any exception thrown by show is printed and dropped.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches request ACCESS_FINE_LOCATION under 101. When the permission is already
     * granted, updates start at once.
     */
    public final void ensureLocationPermission() {
        if (ContextCompat.checkSelfPermission(Service.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            } else {
                ActivityCompat.requestPermissions(Service.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 101);
            }
        }
        else {
            requestLocationUpdates();
        }
    }

    /**
     * Checks the device location settings first and only then asks for updates. Each call replaces
     * locationClient and locationCallback with new objects.
     */
    public final void requestLocationUpdates() {
        locationClient = new FusedLocationProviderClient(Service.this);
        SettingsClient settingsClient = new SettingsClient(Service.this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // The callback unregisters itself on its first result, so only one fix is used per
                // call. The listeners on that removal task do nothing.
                locationClient.removeLocationUpdates(this).addOnCompleteListener(Service.this, new NoOpTaskListener()).addOnSuccessListener(Service.this, new NoOpTaskListener()).addOnFailureListener(Service.this, new NoOpTaskListener());

                // Handle fetched location
                Context context = Service.this;
                if (location != null) {
                    Double longitude = location.getLongitude();
                    Double latitude = location.getLatitude();

                    // The coordinates are written with Double.toString, so a latitude of 12.5
                    // becomes "12.5". A missing latitude or longitude row is skipped, and a null
                    // location shows unable_to_fetch_location.
                    int index = indexOfBackendName("latitude");
                    if (index > -1) {
                        View parameterLayout = parametersLayout.getChildAt(index);
                        EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                        parameterField.setText(latitude.toString());
                    }

                    index = indexOfBackendName("longitude");
                    if (index > -1) {
                        View parameterLayout = parametersLayout.getChildAt(index);
                        EditText parameterField = parameterLayout.findViewById(R.id.txtParameter);

                        parameterField.setText(longitude.toString());
                    }
                }
                else {
                    AppUtils.showMessage(context, context.getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };

        // Intervals are in milliseconds: updates every 10 s, never faster than every 5 s, at high
        // accuracy.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        locationRequests.add(locationRequest);

        LocationSettingsRequest request = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();

        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(request);
        task.addOnSuccessListener(this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object result) {
                // Updates are delivered on the looper of the thread that handles this success
                // callback.
                locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // RESOLUTION_REQUIRED opens the system dialog for result 100, and a failure to
                // start it shows a message. SETTINGS_CHANGE_UNAVAILABLE shows gps_not_enabled. Any
                // other status code does nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            resolvable.startResolutionForResult(Service.this, 100);
                        } catch (IntentSender.SendIntentException sendEx) {
                            AppUtils.showMessage(Service.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        AppUtils.showMessage(Service.this, errorMessage);
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Shows the add money options dialog from the flags passed in. The UPI, UPI app, ICICI and
     * collect pay rows follow their own flags. The gateway row follows the paytm flag and shows
     * paytmMsg, and the VPA row is always hidden.
     */
    @Override
    public final void onSettingsChanged(Boolean upi, Boolean upiApps, Boolean paymentGateway, Boolean icici, Boolean collectPay, Boolean qr, String upiMsg, String upiAppMsg, String paymentGatewayMsg, String iciciMsg, Boolean paytm, String paytmMsg) {
        // Show options for add money
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.add_money_dialog, null);

        RoundRectView upi_layout = view.findViewById(R.id.upi_layout);
        RoundRectView fund_request_layout = view.findViewById(R.id.bank_layout);
        RoundRectView upi_app_layout = view.findViewById(R.id.upi_apps_layout);
        RoundRectView cashfree_layout = view.findViewById(R.id.payment_gateway_layout);
        RoundRectView icici_layout = view.findViewById(R.id.icici_layout);
        RoundRectView collect_pay_request_layout = view.findViewById(R.id.collect_pay_request_layout);
        RoundRectView vpa_layout = view.findViewById(R.id.vpa_layout);

        TextView upi_layout_msg = view.findViewById(R.id.tvUPIMsg);
        TextView fund_request_layout_msg = view.findViewById(R.id.tvBankMsg);
        TextView upi_app_layout_msg = view.findViewById(R.id.tvUPIAppMsg);
        TextView cashfree_msg_view = view.findViewById(R.id.tvPaymentGatewayMsg);
        TextView icici_msg_view = view.findViewById(R.id.tvICICIMsg);
        TextView vpa_msg = view.findViewById(R.id.tvVPAMsg);

        upi_layout_msg.setText(upiMsg);
        upi_app_layout_msg.setText(upiAppMsg);
        cashfree_msg_view.setText(paytmMsg);
        icici_msg_view.setText(iciciMsg);
        vpa_msg.setText("");

        if (upi) {
            upi_layout.setVisibility(View.VISIBLE);
        } else {
            upi_layout.setVisibility(View.GONE);
        }

        if (upiApps) {
            upi_app_layout.setVisibility(View.VISIBLE);
        } else {
            upi_app_layout.setVisibility(View.GONE);
        }

        if (paytm) {
            cashfree_layout.setVisibility(View.VISIBLE);
        }
        else {
            cashfree_layout.setVisibility(View.GONE);
        }

        if (icici) {
            icici_layout.setVisibility(View.VISIBLE);
        } else {
            icici_layout.setVisibility(View.GONE);
        }

        if (collectPay) {
            collect_pay_request_layout.setVisibility(View.VISIBLE);
        }
        else {
            collect_pay_request_layout.setVisibility(View.GONE);
        }

        vpa_layout.setVisibility(View.GONE);

        builder.setView(view);
        AlertDialog dialog = builder.create();
        // A transparent background leaves only the inflated layout's own shape visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.show();

        // Handle selection
        upi_layout.setOnClickListener(new UpiOptionListener(Service.this, dialog));
        // Each option gets a listener class that receives this activity and the dialog, except the
        // VPA one, which receives only the dialog.
        fund_request_layout.setOnClickListener(new BankOptionListener(Service.this, dialog));
        upi_app_layout.setOnClickListener(new UpiAppsOptionListener(Service.this, dialog));
        cashfree_layout.setOnClickListener(new PaymentGatewayOptionListener(Service.this, dialog));
        icici_layout.setOnClickListener(new IciciOptionListener(Service.this, dialog));
        collect_pay_request_layout.setOnClickListener(new CollectRequestOptionListener(Service.this, dialog));
        vpa_layout.setOnClickListener(new VpaOptionListener(dialog));

        ViewUtils.applyClickEffect(upi_layout, fund_request_layout, upi_app_layout, cashfree_layout, icici_layout, collect_pay_request_layout);
    }

    /**
     * Builds a second add money dialog from a JSON reply. A required key missing from the reply
     * throws JSONException, which is printed, and no dialog is shown.
     */
    public final void showAddMoneyDialog(String response) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            JSONObject jsonObject = new JSONObject(response);

            Boolean upi = jsonObject.getString("upi").equals("1");
            Boolean upi_app = jsonObject.getString("upi_apps").equals("1");

            String upi_msg = jsonObject.getString("upi_msg");
            String upi_app_msg = jsonObject.getString("upi_app_msg");

            Boolean cashfree = jsonObject.getString("pgw_status").equals("1");
            Boolean pgw_nb = jsonObject.getString("pgw_netbanking").equals("1");
            Boolean pgw_upi = jsonObject.getString("pgw_upi").equals("1");
            // Several keys have fallbacks. The debit flag uses pgw_debit_card if present, else
            // pgw_card. The card, net banking, UPI and wallet messages use their pg_ names, else
            // the older names. The debit message falls back to pgw_msg.
            Boolean pgw_dc = jsonObject.getString(jsonObject.has("pgw_debit_card") ? "pgw_debit_card" : "pgw_card").equals("1");
            Boolean pgw_cc = jsonObject.getString("pgw_credit_card").equals("1");
            Boolean pgw_wallet = jsonObject.getString("pgw_wallet").equals("1");

            String pgw_msg = jsonObject.getString("pgw_msg");
            String pg_cc_message = jsonObject.getString(jsonObject.has("pg_cc_message") ? "pg_cc_message" : "cc_msg");
            String pg_dc_message = jsonObject.has("pg_dc_message") ? jsonObject.getString("pg_dc_message") : pgw_msg;
            String pg_nb_message = jsonObject.getString(jsonObject.has("pg_nb_message") ? "pg_nb_message" : "nb_msg");
            String pg_upi_message = jsonObject.getString(jsonObject.has("pg_upi_message") ? "pg_upi_message" : "pg_upi_msg");
            String pg_wallet_message = jsonObject.getString(jsonObject.has("pg_wallet_message") ? "pg_wallet_message" : "wallet_msg");

            // The VPA option is optional: a missing cashfree_vpa means hidden, and a missing
            // message or vpa becomes empty text.
            Boolean cashfree_vpa = jsonObject.has("cashfree_vpa") ? jsonObject.getString("cashfree_vpa").equals("1") : false;
            String cashfree_vpa_msg = jsonObject.has("cashfree_vpa_msg") ? jsonObject.getString("cashfree_vpa_msg") : "";
            String vpa = jsonObject.has("vpa") ? jsonObject.getString("vpa") : "";

            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.add_money_dialog_1, null);

            RoundRectView upi_layout = view.findViewById(R.id.upi_layout);
            RoundRectView fund_request_layout = view.findViewById(R.id.bank_layout);
            RoundRectView upi_app_layout = view.findViewById(R.id.upi_apps_layout);
            RoundRectView icici_layout = view.findViewById(R.id.icici_layout);
            RoundRectView collect_pay_request_layout = view.findViewById(R.id.collect_pay_request_layout);
            RoundRectView pg_upi_layout = view.findViewById(R.id.pg_upi_layout);
            RoundRectView pg_cc_layout = view.findViewById(R.id.pg_cc_layout);
            RoundRectView pg_dc_layout = view.findViewById(R.id.pg_dc_layout);
            RoundRectView pg_nb_layout = view.findViewById(R.id.pg_nb_layout);
            RoundRectView pg_wallet_layout = view.findViewById(R.id.pg_wallet_layout);
            RoundRectView vpa_layout = view.findViewById(R.id.vpa_layout);

            TextView upi_layout_msg = view.findViewById(R.id.tvUPIMsg);
            TextView fund_request_layout_msg = view.findViewById(R.id.tvBankMsg);
            TextView upi_app_layout_msg = view.findViewById(R.id.tvUPIAppMsg);
            TextView icici_msg_view = view.findViewById(R.id.tvICICIMsg);
            TextView pg_upi_msg_view = view.findViewById(R.id.tvPGUPIMsg);
            TextView pg_cc_msg_view = view.findViewById(R.id.tvPGCCMsg);
            TextView pg_dc_msg_view = view.findViewById(R.id.tvPGDCMsg);
            TextView pg_nb_msg_view = view.findViewById(R.id.tvPGNBMsg);
            TextView pg_wallet_msg_view = view.findViewById(R.id.tvPGWalletMsg);
            TextView vpa_msg = view.findViewById(R.id.tvVPAMsg);

            upi_layout_msg.setText(upi_msg);
            upi_app_layout_msg.setText(upi_app_msg);
            icici_msg_view.setText("");
            pg_upi_msg_view.setText(pg_upi_message);
            pg_cc_msg_view.setText(pg_cc_message);
            pg_dc_msg_view.setText(pg_dc_message);
            pg_nb_msg_view.setText(pg_nb_message);
            pg_wallet_msg_view.setText(pg_wallet_message);
            vpa_msg.setText(cashfree_vpa_msg);

            if (upi) {
                upi_layout.setVisibility(View.VISIBLE);
            } else {
                upi_layout.setVisibility(View.GONE);
            }

            if (upi_app) {
                upi_app_layout.setVisibility(View.VISIBLE);
            } else {
                upi_app_layout.setVisibility(View.GONE);
            }

            // Hide these options from add money screen
            icici_layout.setVisibility(View.GONE);
            // The ICICI and collect pay rows are always hidden in this dialog, whatever the reply
            // says.
            collect_pay_request_layout.setVisibility(View.GONE);

            // Gateway rows appear only when pgw_status is "1", and then each one follows its own
            // flag. Otherwise all five are hidden.
            if (cashfree) {
                if (pgw_upi) {
                    pg_upi_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_upi_layout.setVisibility(View.GONE);
                }
                if (pgw_cc && pgw_cc) {
                    pg_cc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_cc_layout.setVisibility(View.GONE);
                }
                if (pgw_dc) {
                    pg_dc_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_dc_layout.setVisibility(View.GONE);
                }
                if (pgw_nb) {
                    pg_nb_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_nb_layout.setVisibility(View.GONE);
                }
                if (pgw_wallet) {
                    pg_wallet_layout.setVisibility(View.VISIBLE);
                } else {
                    pg_wallet_layout.setVisibility(View.GONE);
                }
            } else {
                pg_upi_layout.setVisibility(View.GONE);
                pg_cc_layout.setVisibility(View.GONE);
                pg_dc_layout.setVisibility(View.GONE);
                pg_nb_layout.setVisibility(View.GONE);
                pg_wallet_layout.setVisibility(View.GONE);
            }

            // The VPA row follows cashfree_vpa alone, independent of pgw_status.
            if (cashfree_vpa) {
                vpa_layout.setVisibility(View.VISIBLE);
            } else {
                vpa_layout.setVisibility(View.GONE);
            }

            builder.setView(view);
            final AlertDialog dialog = builder.create();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            dialog.show();

            // Handle selection
            upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option dismisses the dialog before starting its screen, so returning to
                    // this activity shows the form without the dialog.
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoney.class);
                    startActivity(intent);
                }
            });
            fund_request_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, FundRequest.class);
                    startActivity(intent);
                }
            });
            upi_app_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, SelectUPIApp.class);
                    startActivity(intent);
                }
            });
            icici_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyICICI.class);
                    startActivity(intent);
                }
            });
            collect_pay_request_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, CollectPayRequest.class);
                    startActivity(intent);
                }
            });
            pg_upi_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // All five gateway rows open AddMoneyCashfree. They differ only in one boolean
                    // extra naming the method: upi, credit_card, debit_card, netbanking or wallet.
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("upi", true);
                    startActivity(intent);
                }
            });
            pg_cc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("credit_card", true);
                    startActivity(intent);
                }
            });
            pg_dc_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("debit_card", true);
                    startActivity(intent);
                }
            });
            pg_nb_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("netbanking", true);
                    startActivity(intent);
                }
            });
            pg_wallet_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(Service.this, AddMoneyCashfree.class);
                    intent.putExtra("wallet", true);
                    startActivity(intent);
                }
            });
            vpa_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The vpa text from the reply is passed on, and it is empty when the key was
                    // missing.
                    Intent intent = new Intent(Service.this, AddMoneyCashfreeVPA.class);
                    intent.putExtra("vpa", vpa);
                    startActivity(intent);
                }
            });

            ViewUtils.applyClickEffect(upi_layout, fund_request_layout, upi_app_layout, icici_layout, collect_pay_request_layout, pg_upi_layout, pg_cc_layout, pg_dc_layout, pg_nb_layout, pg_wallet_layout, vpa_layout);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a wallet balance request each time the activity returns to the foreground, for example
     * after an add money screen closes.
     */
    @Override
    public final void onResume() {
        super.onResume();
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }
}
