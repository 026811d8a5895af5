/*
 * Collects the inputs for a prepaid or postpaid mobile recharge (number, operator, optional circle
 * and amount), hands them to a confirmation screen, then reports the outcome that screen returns.
 * onCreate starts a chain of requests through the shared onResult callback: first the operator
 * list, then the circle settings, then either a circle list or a prefill from the launching
 * intent. pendingRequestType must be set before each of these sends, because onResult dispatches
 * on it. Text watchers tie the fields together: a new operator id reloads the operator image and
 * theme colours, while an edit to the operator or circle name clears the selected plan. Child
 * screens started for a result (contact picker, operator and circle pickers, plan lists,
 * confirmation) report back through onActivityResult, matched by request code.
 */
package com.fennotro.recharge.adisrecharge;

import app.adis.ui.MobileBannerLoadCallback;
import app.adis.ui.MobilePaletteListener;
import app.adis.ui.MobileRechargeClickListener;
import app.adis.ui.MobileThemeListener;
import app.recharge.listeners.DthDialogDismissFinishClickListener;
import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.MessageListener;
import app.core.CircleListListener;
import core.CustomerCareListener;
import app.core.ResponseCode;
import app.core.TransactionStatus2;
import app.core.ViewUtils;
import app.profile.listeners.TreeSetCallbacks;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.jama.carouselview.CarouselView;
import com.fennotro.data.Circle;
import com.fennotro.data.ListDataItem;
import com.fennotro.data.Operator;
import com.fennotro.recharge.DTHPlanImage;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.SelectCircle;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;
import com.fennotro.shreerecharge.R.color;
import com.fennotro.shreerecharge.R.drawable;
import com.fennotro.shreerecharge.R.id;
import com.fennotro.shreerecharge.R.layout;
import com.fennotro.shreerecharge.R.string;
import com.fennotro.wallet.AddMoneyOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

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
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.ListResult;
import tasks.AsyncApiRequest;

/**
 * The activity is the listener for its own API calls, recent recharges, messages, circle lists and
 * the customer care number, so most results arrive as callbacks on this instance rather than as
 * returned values.
 */
public class AdisMobileActivity extends AppCompatActivity implements ApiResponseListener, RecentRechargesListener, MessageListener, CircleListListener, CustomerCareListener {

    public static final int DEFAULT_INDEX = 0;
    /** The remote setting listing the banner folder (in Cloud Storage) of each service id. */
    public static final String BANNERS_CONFIG_KEY = "service_banners";
    /**
     * The editable fields hold the user's choices, while tvOperatorID and tvCircleID carry the
     * selected ids as text, where "" or "0" means nothing is selected; changes to them drive the
     * watchers registered in onCreate.
     */
    public EditText txtMobileNumber, txtAmount, txtOperator, txtCircle;
    public TextView tvPlan, tvOperatorID, tvCircleID, tvWalletBalance, btnPlans, btnViewPlan, btnViewPostpaidBill, btnPlanSheet;
    public CarouselView carouselView;
    public LinearLayout recentRechargeLayout, circleLayout;
    public Button btnProceed;
    public String serviceType;
    public View view1, view2, view3;
    /**
     * Operators of each service type are kept in separate lists; an entry starts with no bitmap,
     * and OperatorImageLoader later swaps in a copy that carries the downloaded image, so code
     * reading images must allow null.
     */
    public ArrayList<Operator> prepaidOperators = new ArrayList<>(), postpaidOperators = new ArrayList<>();
    public ArrayList<Circle> circles = new ArrayList<>();
    /**
     * Plans from the last plan request; the amount watcher matches typed amounts against this
     * list, and resetFormFields empties it whenever the operator or circle text changes.
     */
    public ArrayList<ListDataItem> rechargePlans = new ArrayList<>();

    // Tells onResult which request the shared response callback is answering
    public Integer pendingRequestType = 0;
    /**
     * Possible values of pendingRequestType; they only need to differ from each other, since
     * onResult compares them with compareTo.
     */
    public final Integer REQUEST_PLANS = 2;
    public final Integer REQUEST_OPERATORS = 3;
    public final Integer REQUEST_CIRCLE_CHECK = 7;
    public final Integer REQUEST_BILL = 8;

    /**
     * Both are set from the circle settings response: circleShown decides whether the circle row
     * is visible and required by validateRechargeInput, and operatorCheck enables the number-based
     * operator lookup in prefillFromIntent.
     */
    public Boolean circleShown = false, operatorCheck = false;
    /**
     * Empty until onCustomerCareNumber supplies a value; the menu hides the call item while it is
     * empty or the literal text "null".
     */
    public String customerCareNumber = "";

    /**
     * Refreshes the operator icon and accent colours for the operator id currently in
     * tvOperatorID. A non-"0" id also sends a WalletBalanceRequest carrying that id. The id is
     * looked up in the list matching serviceType, and any type other than "Prepaid-Mobile" uses
     * the postpaid list. If no entry matches, the image and colours are left as they were.
     */
    public static void loadOperatorImage(AdisMobileActivity activity) {
        if (!InputUtils.textEquals(activity.tvOperatorID, "0"))
            new WalletBalanceRequest(activity, activity, activity, InputUtils.getTextValue(activity.tvOperatorID), 3).send();

        String operatorID = InputUtils.getTextValue(activity.tvOperatorID);

        View leftImage = activity.findViewById(id.ivOperator);
        ImageView ivOperator = (ImageView) leftImage;
        if (!operatorID.equals("0")) {
            if (activity.serviceType.equals("Prepaid-Mobile")) {
                for (int i = 0; i < activity.prepaidOperators.size(); i++) {
                    Operator operator = activity.prepaidOperators.get(i);
                    if (operator.getOperator_id().equals(operatorID)) {
                        Bitmap bitmap = operator.getOperator_image();
                        // A bitmap is present only after OperatorImageLoader has finished for this
                        // operator; Palette generation runs asynchronously, and its listener
                        // applies the derived colours later.
                        if (bitmap != null) {
                            ivOperator.setImageBitmap(bitmap);
                            new Palette.Builder(bitmap).generate(new MobilePaletteListener(activity));
                        } else {
                            // Without an image, the placeholder and the default theme colour are
                            // applied to the button and the three accent views, so no colour from
                            // a previously selected operator remains.
                            ivOperator.setImageResource(drawable.background_7);
                            int themeColor = ContextCompat.getColor(activity, color.color_1);
                            activity.btnProceed.setBackgroundColor(themeColor);
                            activity.view1.setBackgroundColor(themeColor);
                            activity.view2.setBackgroundColor(themeColor);
                            activity.view3.setBackgroundColor(themeColor);
                        }
                        break;
                    }
                }
            } else {
                for (int i = 0; i < activity.postpaidOperators.size(); i++) {
                    Operator operator = activity.postpaidOperators.get(i);
                    if (operator.getOperator_id().equals(operatorID)) {
                        Bitmap bitmap = operator.getOperator_image();
                        if (bitmap != null) {
                            ivOperator.setImageBitmap(bitmap);
                            // Postpaid hands the palette to a different listener than prepaid;
                            // otherwise this branch mirrors the prepaid one.
                            new Palette.Builder(bitmap).generate(new MobileThemeListener(activity));
                        } else {
                            ivOperator.setImageResource(drawable.background_7);
                            int themeColor = ContextCompat.getColor(activity, color.color_1);
                            activity.btnProceed.setBackgroundColor(themeColor);
                            activity.view1.setBackgroundColor(themeColor);
                            activity.view2.setBackgroundColor(themeColor);
                            activity.view3.setBackgroundColor(themeColor);
                        }
                        break;
                    }
                }
            }
        } else {
            // An id of "0" means no operator is selected, so only the placeholder is shown and the
            // colours are not reset.
            ivOperator.setImageResource(drawable.background_7);
        }
    }

    /**
     * Places a direct call to customerCareNumber. ACTION_CALL needs the CALL_PHONE permission,
     * which is why this is reached only after the checks in onOptionsItemSelected and
     * onRequestPermissionsResult. A failure to start the call is printed and otherwise ignored.
     */
    public void callCustomerCare() {
        try {
            Intent intent = new Intent("android.intent.action.CALL");
            intent.setData(Uri.parse("tel:" + customerCareNumber));
            startActivity(intent);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a RecentRechargesRequest for this service, with service_type 1 for prepaid and 2 for
     * any other type, passed through AppUtils.encode before posting.
     */
    public void loadServiceConfig() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("service_type", AppUtils.encode(String.valueOf(serviceType.equals("Prepaid-Mobile") ? 1 : 2)));
        RecentRechargesRequest serviceConfigAPIs = new RecentRechargesRequest(this, this, this, postData, 2);
        serviceConfigAPIs.send();
    }

    /**
     * The picked operator comes back under request code 9876 in onActivityResult, where its id and
     * name are written into tvOperatorID and txtOperator.
     */
    public void openOperatorSelection() {
        Intent intent = new Intent(this, SelectOperator.class);
        intent.putExtra("ServiceType", serviceType);
        intent.putExtra("changeOperator", true);
        startActivityForResult(intent, 9876);
    }

    /**
     * Clears the shown plan and replaces the plans list, so an amount typed later cannot match a
     * plan fetched for an earlier operator, circle or number. It is static and takes the activity,
     * so the watchers and the lookup callback can call it.
     */
    public static void resetFormFields(AdisMobileActivity activity) {
        activity.tvPlan.setText("");
        activity.rechargePlans = new ArrayList<>();
    }

    /**
     * The chosen contact returns under request code 1001; when no app can handle the pick, the
     * user gets a toast instead of a crash.
     */
    public void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        try {
            startActivityForResult(intent, 1001);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            AppUtils.showToast(this, getResources().getString(string.no_application_found_to_perform_this_action));
        }
    }

    /**
     * Storing the number and invalidating the options menu makes onCreateOptionsMenu run again,
     * which shows the call item once a usable number exists.
     */
    @Override
    public void onCustomerCareNumber(String alternate_number) {
        this.customerCareNumber = alternate_number;
        invalidateOptionsMenu();
    }

    @SuppressLint("Range")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch pairs with one startActivityForResult call and requires RESULT_OK and a
        // non-null Intent, so a cancelled pick falls through and leaves the form unchanged.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            // Only the first row of the picked contact URI is read; the number column is looked up
            // by name, which is what the Range lint suppression above covers.
            if (cursor != null && cursor.moveToFirst()) {
                String phoneNumber = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                phoneNumber = PhoneNumberUtils.stripSeparators(phoneNumber);
                // Country-code prefixes are stripped only when the number is not already ten
                // characters long. For example, "+91" followed by ten digits (13 characters) loses
                // its first three characters, and "91" followed by ten digits (12 characters)
                // loses two. A ten-digit number that happens to begin with 91 is kept whole.
                if (phoneNumber.length() != 10) {
                    if (phoneNumber.startsWith("+91"))
                        phoneNumber = phoneNumber.substring(3);
                    else if (phoneNumber.startsWith("91"))
                        phoneNumber = phoneNumber.substring(2);
                }
                txtMobileNumber.setText(phoneNumber);
            }
            if (cursor != null)
                cursor.close();
        } else if (requestCode == 2001 && resultCode == RESULT_OK && data != null) {
            // Response is the code string returned by the confirmation screen. It is matched
            // against ResponseCode values as strings, and an unrecognised value produces no
            // feedback.
            String response = data.getStringExtra("Response");
            if (response.equals(ResponseCode.SERVICE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(this, getResources().getString(string.service_not_active));
            } else if (response.equals(ResponseCode.SUBMITTED.toString())) {
                String title = getResources().getString(string.recharge_request_submitted);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The submitted dialog cannot be dismissed with back or an outside tap; its OK
                // button, handled by DthDialogDismissFinishClickListener with this activity and
                // the dialog, is the way out.
                builder.setCancelable(false);
                View view = LayoutInflater.from(this).inflate(layout.dialog_view, null);
                TextView titleView = (TextView) view.findViewById(id.tvTitle);
                ImageView operatorImage = (ImageView) view.findViewById(id.ivOperator);
                TextView numberView = (TextView) view.findViewById(id.tvNumber);
                TextView operatorCircle = (TextView) view.findViewById(id.tvOperatorCircle);
                TextView amountView = (TextView) view.findViewById(id.tvAmount);
                Button btnOk = (Button) view.findViewById(id.btnOk);
                titleView.setText(title);
                // The summary reads the form's current values, so the form must still hold what
                // was sent when this result arrives.
                operatorImage.setImageBitmap(AppUtils.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, tvOperatorID.getText().toString()));
                numberView.setText(txtMobileNumber.getText().toString().trim());
                operatorCircle.setText(txtOperator.getText().toString() + ", " + txtCircle.getText().toString());
                amountView.setText(getResources().getString(string.rupee) + " " + txtAmount.getText().toString().trim());
                builder.setView(view);
                AlertDialog dialog = builder.create();
                // The transparent window background means only the inflated layout's own
                // background is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
                // The sound for submitted recharges is looked up through
                // AppUtils.getNotificationSound and played once when the dialog appears.
                Ringtone ringtone = RingtoneManager.getRingtone(AdisMobileActivity.this, AppUtils.getNotificationSound(AdisMobileActivity.this, "RECHARGE SUBMITTED"));
                ringtone.play();
                // set onclick listeners
                btnOk.setOnClickListener(new DthDialogDismissFinishClickListener(AdisMobileActivity.this, dialog));
                ViewUtils.applyClickEffect(btnOk);
            } else if (response.equals(ResponseCode.BALANCE_LOW.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.your_balance_is_low));
            } else if (response.equals(ResponseCode.INVALID_AMOUNT.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.please_enter_valid_amount));
            } else if (response.equals(ResponseCode.TRY_AFTER_SOMETIME.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.try_after_sometime));
            } else if (response.equals(ResponseCode.CIRCLE_NOT_ACTIVE.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.circle_not_active));
            } else if (response.equals(ResponseCode.OPERATOR_NOT_ACTIVE.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.operator_not_active));
            } else if (response.equals(ResponseCode.SYSTEM_ERROR.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.system_error_please_contact_admin));
            } else if (response.equals(ResponseCode.SYSTEM_DOWN.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.system_down));
            } else if (response.equals(ResponseCode.SERVICE_DOWN.toString())) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.service_down));
            }
        } else if (requestCode == 5477 && resultCode == RESULT_OK && data != null) {
            String amount = data.getStringExtra("Amount");
            String description = data.getStringExtra("Description");
            // Request 5477 is shared by PlansActivity (from btnPlans) and AdisMobilePlansActivity
            // (from onViewPlanClick), and both return Amount and Description. Setting the amount
            // fires the amount watcher, which blanks tvPlan unless the amount is in rechargePlans,
            // so the description is written afterwards to keep it.
            txtAmount.setText(amount);
            tvPlan.setText(description);
        } else if (requestCode == 9876 && resultCode == RESULT_OK && data != null) {
            String operatorID = data.getStringExtra("OperatorID");
            String operatorName = data.getStringExtra("OperatorName");
            // Setting the id fires loadOperatorImage through its watcher; setting the name then
            // fires resetFormFields, which clears any plan chosen for the old operator.
            tvOperatorID.setText(operatorID);
            txtOperator.setText(operatorName);
        } else if (requestCode == 1654 && resultCode == RESULT_OK && data != null) {
            String circleID = data.getStringExtra("CircleID");
            String circleName = data.getStringExtra("CircleName");
            // Setting the circle name clears the chosen plan through txtCircle's watcher.
            tvCircleID.setText(circleID);
            txtCircle.setText(circleName);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout.activity_adis_mobile);
        // requireNonNull fails fast if the theme provides no action bar; the later
        // getSupportActionBar calls rely on that check.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtOperator = findViewById(id.txtOperator);
        txtAmount = findViewById(id.txtAmount);
        txtMobileNumber = findViewById(id.txtMobileNumber);
        btnPlans = findViewById(id.btnPlans);
        tvPlan = findViewById(id.tvPlan);
        btnProceed = findViewById(id.btnProceed);
        recentRechargeLayout = findViewById(id.recent_recharge_layout);
        tvOperatorID = findViewById(id.tvOperatorID);
        tvCircleID = findViewById(id.tvCircleID);
        txtCircle = findViewById(id.txtCircle);
        btnViewPlan = findViewById(id.btnViewPlan);
        circleLayout = findViewById(id.circleLayout);
        btnViewPostpaidBill = findViewById(id.btnViewPostpaidBill);
        btnPlanSheet = findViewById(id.btnPlanSheet);
        carouselView = findViewById(id.carouselView);
        view1 = findViewById(id.view1);
        view2 = findViewById(id.view2);
        view3 = findViewById(id.view3);

        // The carousel starts hidden; banners are fetched further down, and the listing is handed
        // to MobileBannerLoadCallback.
        carouselView.setVisibility(View.GONE);

        Intent getIntent = getIntent();

        // The launching intent must supply ServiceType, because serviceType is read without a null
        // check from the operator request onward. "Prepaid-Mobile" hides the postpaid bill button,
        // "Postpaid-Mobile" hides every plan control and shows the bill button, and any other
        // value keeps the layout defaults.
        if (getIntent.hasExtra("ServiceType")) {
            serviceType = getIntent.getExtras().getString("ServiceType");
            if (serviceType.equals("Prepaid-Mobile")) {
                getSupportActionBar().setTitle(string.prepaid_mobile);
                btnViewPostpaidBill.setVisibility(View.GONE);
            } else if (serviceType.equals("Postpaid-Mobile")) {
                getSupportActionBar().setTitle(string.postpaid_mobile);
                tvPlan.setVisibility(View.GONE);
                btnPlans.setVisibility(View.GONE);
                btnViewPostpaidBill.setVisibility(View.VISIBLE);
                btnViewPlan.setVisibility(View.GONE);
                btnPlanSheet.setVisibility(View.GONE);
            }
            // These setText calls run before the operator watchers are registered further down, so
            // they neither clear the plan nor load the operator image; the image is shown later,
            // when OperatorImageLoader finishes for this id.
            if (getIntent.hasExtra("OperatorName") && getIntent.hasExtra("OperatorID")) {
                txtOperator.setText(getIntent.getStringExtra("OperatorName"));
                tvOperatorID.setText(getIntent.getStringExtra("OperatorID"));
            }
        }

        // A tap on the right-hand drawable opens the contact picker
        txtMobileNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only an ACTION_UP whose x position lies within the width of the right-hand
                    // compound drawable, measured from the field's right edge, counts as a tap on
                    // the icon; other touches return false so normal text editing still works.
                    if (event.getRawX() >= (txtMobileNumber.getRight() - txtMobileNumber.getCompoundDrawables()[2].getBounds().width())) {
                        // Without READ_CONTACTS, a permission request with code 6571 is made, and
                        // onRequestPermissionsResult opens the picker once it is granted.
                        if (ContextCompat.checkSelfPermission(AdisMobileActivity.this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            if (AdisMobileActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
                                ActivityCompat.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                            else
                                ActivityCompat.requestPermissions(AdisMobileActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 6571);
                        } else
                            pickContact();
                        return true;
                    }
                }
                return false;
            }
        });

        // Prepaid only: checks that the number is non-empty, ten characters long and a valid
        // mobile number, and that an operator is selected. It then requests plans with
        // pendingRequestType set to REQUEST_PLANS, so onResult opens PlansActivity. For postpaid,
        // taps do nothing.
        btnPlans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceType.equals("Prepaid-Mobile")) {
                    if (InputUtils.textEquals(txtMobileNumber, ""))
                        txtMobileNumber.setError(getResources().getString(string.please_enter_mobile_number));
                    else if (InputUtils.getTextLength(txtMobileNumber) != 10 || !InputUtils.isValidMobile(txtMobileNumber))
                        txtMobileNumber.setError(getResources().getString(string.please_enter_valid_mobile_number));
                    else if (InputUtils.textEquals(tvOperatorID, "") || InputUtils.textEquals(tvOperatorID, "0")) {
                        AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.please_select_operator));
                        return;
                    } else {
                        HashMap<String, String> postData = new HashMap<>();
                        InputUtils.putText(txtMobileNumber, postData, "number");
                        postData.put("operator_id", AppUtils.encode(tvOperatorID.getText().toString()));

                        pendingRequestType = REQUEST_PLANS;
                        new ApiCall(AdisMobileActivity.this, AdisMobileActivity.this,
                                ApiUrls.MOBILE_PLANS, postData, AdisMobileActivity.this, true).send();
                        return;
                    }
                    // Reached only after one of the two number errors, because the operator branch
                    // and the successful request both return earlier.
                    txtMobileNumber.requestFocus();
                }
            }
        });

        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps tvPlan in step with the amount: the first plan whose amount string equals
                // the text from InputUtils.getEditValue supplies the description, otherwise the
                // plan stays blank. With plans for 199 and 299, typing 299 blanks tvPlan at the
                // first entry, then sets the 299 description and stops; an empty list leaves it
                // blank.
                if (serviceType.equals("Prepaid-Mobile")) {
                    tvPlan.setText("");
                    String amount = InputUtils.getEditValue(txtAmount);
                    for (int i = 0; i < rechargePlans.size(); i++) {
                        if (amount.equals(rechargePlans.get(i).getRechargeAmount())) {
                            tvPlan.setText(rechargePlans.get(i).getDescription());
                            break;
                        } else
                            tvPlan.setText("");
                    }
                }
            }
        });

        // Starts the startup chain: the operator list response is handled in onResult, which then
        // requests circle settings. The URL follows serviceType, and any non-prepaid type fetches
        // postpaid operators.
        pendingRequestType = REQUEST_OPERATORS;
        String url = serviceType.equals("Prepaid-Mobile") ? ApiUrls.PREPAID_OPERATORS : ApiUrls.POSTPAID_OPERATORS;
        new ApiCall(this, this, url, new HashMap<String, String>(), this, false).send();

        txtOperator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOperatorSelection();
            }
        });

        txtCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current circles list is handed to SelectCircle, and until a circle list
                // arrives it is the empty list the field was created with; the choice returns
                // under request code 1654.
                Intent intent = new Intent(AdisMobileActivity.this, SelectCircle.class);
                intent.putExtra("CircleList", circles);
                startActivityForResult(intent, 1654);
            }
        });

        ViewUtils.applyClickEffect(btnProceed, btnPlans, txtOperator, txtCircle, btnViewPlan);

        // loadServiceConfig is sent while the operator request may still be pending; it does not
        // change pendingRequestType.
        loadServiceConfig();

        tvWalletBalance = findViewById(id.tvWalletBalance);

        // Any change to the operator name invalidates the selected plan through resetFormFields;
        // the circle watcher below does the same for the circle name.
        txtOperator.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AdisMobileActivity.resetFormFields(AdisMobileActivity.this);
            }
        });

        txtCircle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                AdisMobileActivity.resetFormFields(AdisMobileActivity.this);
            }
        });

        // The remote config value is a JSON array of objects with service_id and path. The first
        // object whose service_id equals this service's id (1 for prepaid, 2 otherwise) supplies
        // the Cloud Storage folder. With no matching entry, path stays empty and no listing is
        // requested; malformed JSON is caught and printed, and the carousel stays hidden.
        try {
            String jsonData = ((FirebaseRemoteConfigValue) FirebaseRemoteConfig.getInstance().getValue(BANNERS_CONFIG_KEY)).asString();
            String serviceTypeId = serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2);
            JSONArray jsonArray = new JSONArray(jsonData);
            String path = "";
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String serviceId = jsonObject.getString("service_id");
                if (serviceId.equals(serviceTypeId)) {
                    path = jsonObject.getString("path");
                    break;
                }
            }
            if (!path.equals("")) {
                try {
                    Task<ListResult> task = FirebaseStorage.getInstance().getReference().child(path).listAll();
                    Task<ListResult> gmsTask = (Task<ListResult>) task;
                    // The listing result is delivered on the main thread, so
                    // MobileBannerLoadCallback can work with views; failures go to
                    // TreeSetCallbacks.
                    gmsTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new MobileBannerLoadCallback(AdisMobileActivity.this));
                    gmsTask.addOnFailureListener(new TreeSetCallbacks());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Registered last in onCreate, so only later changes to the operator id (from the pickers,
        // the lookup callback or prefillFromIntent) refresh the image, the colours and the
        // operator-specific wallet request.
        tvOperatorID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                loadOperatorImage(AdisMobileActivity.this);
            }
        });
    }

    /**
     * Both items use custom action views, which take the clicks themselves, so each view's click
     * is forwarded to onOptionsItemSelected by hand. The call item stays hidden until
     * customerCareNumber holds a usable value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.service_menu, menu);
        final MenuItem addMoneyItem = menu.findItem(R.id.miAddMoney);
        addMoneyItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(addMoneyItem);
            }
        });
        final MenuItem item = menu.findItem(R.id.miCustomerCare);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(item);
            }
        });
        item.setVisible(!customerCareNumber.equals("") && !customerCareNumber.equals("null"));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // A call needs CALL_PHONE; if it is not yet granted, a request with code 6479 is made, and
        // onRequestPermissionsResult places the call after approval. Add Money passes null, since
        // onAddMoneyClick ignores its view.
        if (item.getItemId() == R.id.miCustomerCare) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE);
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 6479);
            } else
                callCustomerCare();
        } else if (item.getItemId() == R.id.miAddMoney) {
            onAddMoneyClick(null);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each code matches a request made in this activity: 6479 from the call menu item and 6571
     * from the contact icon. An empty result array, as Android delivers when the request is
     * interrupted, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 6479) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                callCustomerCare();
            else
                AppUtils.showToast(this, getResources().getString(string.permission_denied));
        } else if (requestCode == 6571) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                pickContact();
            else
                AppUtils.showToast(this, getResources().getString(string.permission_denied));
        }
    }

    /**
     * Sends a fresh wallet balance request every time the screen returns to the foreground,
     * including after the add-money and confirmation screens.
     */
    @Override
    public void onResume() {
        super.onResume();
        new WalletBalanceRequest(this, this, this, false, 4).send();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Any message delivered to this listener replaces the wallet balance text.
     */
    @Override
    public void onMessage(String message) {
        tvWalletBalance.setText(message);
    }

    public void onAddMoneyClick(View view) {
        startActivity(new Intent(this, AddMoneyOptions.class));
    }

    public void onChangeOperatorClick(View view) {
        openOperatorSelection();
    }

    /**
     * Requires a selected operator, by the same "" or "0" rule used elsewhere, before opening the
     * plan sheet for it.
     */
    public void onPlanSheetClick(View view) {
        if (InputUtils.textEquals(tvOperatorID, "") || InputUtils.textEquals(tvOperatorID, "0"))
            AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.please_select_operator));
        else {
            Intent getAarea = new Intent(AdisMobileActivity.this, DTHPlanImage.class);
            getAarea.putExtra("OperatorID", tvOperatorID.getText().toString().trim());
            startActivity(getAarea);
        }
    }

    /**
     * Validation gates the hand-off, and the confirmation screen returns its outcome under request
     * code 2001, handled in onActivityResult. ServiceTypeID follows the same rule as the requests
     * (1 for prepaid, 2 otherwise), and CircleStatus tells the confirmation screen whether a
     * circle was required.
     */
    public void onProceedRechargeClick(View view) {
        if (validateRechargeInput()) {
            // Navigate to confirmation page
            Intent intent = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
            InputUtils.putTextExtra(txtMobileNumber, intent, "MobileNumber");
            InputUtils.putTextExtra(txtOperator, intent, "Operator");
            InputUtils.putTextExtra(txtCircle, intent, "Circle");
            intent.putExtra("Amount", txtAmount.getText().toString());
            intent.putExtra("ServiceType", serviceType);
            InputUtils.putTextExtra(tvOperatorID, intent, "OperatorID");
            InputUtils.putTextExtra(tvCircleID, intent, "CircleID");
            intent.putExtra("ServiceTypeID", serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2));
            // The current operator's bitmap is taken from the list matching serviceType and
            // encoded into the intent.
            intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, tvOperatorID.getText().toString())));
            InputUtils.putTextExtra(tvPlan, intent, "Plan");
            intent.putExtra("CircleStatus", circleShown);
            startActivityForResult(intent, 2001);
        }
    }

    /**
     * Checks run in order and stop at the first failure: empty number, number not ten numeric
     * characters, no operator, missing circle when circles are shown, then a non-positive amount
     * except for postpaid. Number and amount failures mark the field with an error and focus it;
     * operator and circle failures show a toast and return at once.
     */
    public Boolean validateRechargeInput() {
        String amount = txtAmount.getText().toString().trim();
        String number = InputUtils.getEditValue(txtMobileNumber);

        Double amt;
        // An amount that does not parse, including an empty field, is treated as 0, so for prepaid
        // "abc" or "" fails the amount check instead of throwing.
        try {
            amt = Double.parseDouble(amount);
        } catch (Exception e) {
            amt = 0D;
        }

        View focusView = null;
        Boolean cancel = false;

        if (number.equals("")) {
            txtMobileNumber.setError(getResources().getString(string.please_enter_mobile_number));
            focusView = txtMobileNumber;
            cancel = true;
        } else if (number.length() != 10 || !AppUtils.isNumeric(number)) {
            txtMobileNumber.setError(getResources().getString(string.please_enter_valid_mobile_number));
            focusView = txtMobileNumber;
            cancel = true;
        } else if (InputUtils.textEquals(tvOperatorID, "") || InputUtils.textEquals(tvOperatorID, "0")) {
            AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.please_select_operator));
            return false;
        } else if (circleShown && (InputUtils.textEquals(tvCircleID, "") || InputUtils.textEquals(tvCircleID, "0"))) {
            AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.please_select_circle));
            return false;
        } else if (!serviceType.equals("Postpaid-Mobile") && amt.compareTo(0.0) <= 0) {
            txtAmount.setError(getResources().getString(string.please_enter_amount));
            focusView = txtAmount;
            cancel = true;
        }

        // focusView is always set when cancel is true, because every branch that sets cancel also
        // sets focusView.
        if (cancel) {
            focusView.requestFocus();
            return false;
        } else
            return true;
    }

    /**
     * Dispatches on pendingRequestType, which holds the type of the last request sent with this
     * activity as listener. An error result, or a type not listed, is ignored; in the startup
     * chain, that means the next step is never requested.
     */
    @Override
    public void onResult(String result, boolean isError) {
        if (!isError) {
            // For plans, when status is "1", each data entry's amount and benefit become a
            // ListDataItem. PlansActivity still opens when the status differs or parsing fails,
            // just with an empty list; its choice returns under request code 5477.
            if (pendingRequestType.compareTo(REQUEST_PLANS) == 0) {
                try {
                    rechargePlans = new ArrayList<>();
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String planName = object.getString("benefit");
                            String amount = object.getString("amount");
                            ListDataItem listDataItem = new ListDataItem(0, amount, planName);
                            rechargePlans.add(listDataItem);
                        }
                    }
                    if (rechargePlans.size() == 0)
                        rechargePlans = new ArrayList<>();
                } catch (JSONException e) {
                    e.printStackTrace();
                    rechargePlans = new ArrayList<>();
                }
                Intent intent = new Intent(AdisMobileActivity.this, PlansActivity.class);
                intent.putExtra("Plans", rechargePlans);
                startActivityForResult(intent, 5477);
            } else if (pendingRequestType.compareTo(REQUEST_OPERATORS) == 0) {
                // A body of exactly "1" shows the package-not-assigned message; otherwise the body
                // is parsed as a JSON array of operators.
                if (result.equals("1"))
                    AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.package_not_assigned_please_contact_admin));
                else {
                    // The list for the current service type is replaced before parsing. Each
                    // parsed operator is added without a bitmap and gets its own
                    // OperatorImageLoader, so images fill in one by one as downloads finish.
                    if (serviceType.equals("Prepaid-Mobile"))
                        prepaidOperators = new ArrayList<>();
                    else
                        postpaidOperators = new ArrayList<>();

                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String operatorID = jsonObject.getString("operator_id");
                            String operatorName = jsonObject.getString("operator_name");
                            String imageName = jsonObject.getString("icon");

                            Operator operator = new Operator(operatorID, operatorName, imageName, null);
                            if (serviceType.equals("Prepaid-Mobile"))
                                prepaidOperators.add(operator);
                            else
                                postpaidOperators.add(operator);

                            OperatorImageLoader operatorImageLoader = new OperatorImageLoader();
                            operatorImageLoader.execute(new Operator[]{operator});
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Circle settings are requested whether or not the operator list loaded, which
                // keeps the startup chain moving.
                pendingRequestType = REQUEST_CIRCLE_CHECK;
                new ApiCall(this, this, ApiUrls.CIRCLE_SETTINGS, new HashMap<String, String>(), this, false).send();

            } else if (pendingRequestType.compareTo(REQUEST_CIRCLE_CHECK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing or malformed circle_show leaves circleShown at its previous value
                    // (false at first); operator_check is optional and keeps its value when
                    // absent.
                    circleShown = jsonObject.getString("circle_show").equals("1");
                    if (jsonObject.has("operator_check"))
                        operatorCheck = jsonObject.getString("operator_check").equals("1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // With circles shown, the row appears and an AsyncApiRequest is sent with this
                // activity as its listeners, and prefillFromIntent is not called here; without
                // circles, the form is prefilled at once.
                if (circleShown) {
                    circleLayout.setVisibility(View.VISIBLE);
                    new AsyncApiRequest(this, this, this, 6).send();
                } else {
                    circleLayout.setVisibility(View.GONE);
                    prefillFromIntent();
                }
            } else if (pendingRequestType.compareTo(REQUEST_BILL) == 0) {
                try {
                    // The confirm intent is built from the form first. If status is "1", it gains
                    // DueDate, BillAmount and Name from data and is started under request code
                    // 2001; any other status shows the server's message. A malformed body is
                    // printed, and nothing opens.
                    Intent intent = new Intent(AdisMobileActivity.this, MobileRechargeConfirm.class);
                    intent.putExtra("MobileNumber", txtMobileNumber.getText().toString().trim());
                    intent.putExtra("Operator", txtOperator.getText().toString().trim());
                    intent.putExtra("Circle", txtCircle.getText().toString().trim());
                    intent.putExtra("Amount", txtAmount.getText().toString());
                    intent.putExtra("ServiceType", serviceType);
                    intent.putExtra("OperatorID", tvOperatorID.getText().toString().trim());
                    intent.putExtra("CircleID", tvCircleID.getText().toString().trim());
                    intent.putExtra("ServiceTypeID", serviceType.equals("Prepaid-Mobile") ? String.valueOf(1) : String.valueOf(2));
                    intent.putExtra("OperatorImage", AppUtils.encodeBitmap(AppUtils.getOperatorImage(serviceType.equals("Prepaid-Mobile") ? prepaidOperators : postpaidOperators, tvOperatorID.getText().toString())));
                    intent.putExtra("Plan", tvPlan.getText().toString().trim());
                    intent.putExtra("CircleStatus", circleShown);
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        String dueDate = jsonObjectData.getString("DueDate");
                        String billAmount = jsonObjectData.getString("BillDueAmount");
                        String name = jsonObjectData.getString("CustomerName");
                        intent.putExtra("DueDate", dueDate);
                        intent.putExtra("BillAmount", billAmount);
                        intent.putExtra("Name", name);
                        startActivityForResult(intent, 2001);
                    } else {
                        String message = jsonObject.getString("message");
                        AppUtils.showToast(AdisMobileActivity.this, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Stores the circles for SelectCircle and then prefills the form, so a prefill that sets a
     * circle happens after the list is in place.
     */
    @Override
    public void onCirclesLoaded(ArrayList<Circle> circles) {
        this.circles = circles;
        prefillFromIntent();
    }

    /**
     * Prefilling needs all six extras (Number, Operator, Circle, Amount, OperatorID and CircleID);
     * a partial set is ignored. Circle values are applied only when circles are shown.
     */
    public void prefillFromIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra("Number") && intent.hasExtra("Operator") && intent.hasExtra("Circle") && intent.hasExtra("Amount") && intent.hasExtra("OperatorID") && intent.hasExtra("CircleID")) {
            // Order matters here. The operator and circle names fire resetFormFields, then the
            // amount fires the plan lookup, and the operator id comes last so its watcher loads
            // the image for the final operator.
            txtMobileNumber.setText(intent.getStringExtra("Number"));
            txtOperator.setText(intent.getStringExtra("Operator"));
            if (circleShown) {
                tvCircleID.setText(intent.getStringExtra("CircleID"));
                txtCircle.setText(intent.getStringExtra("Circle"));
            }
            txtAmount.setText(intent.getStringExtra("Amount"));
            tvOperatorID.setText(intent.getStringExtra("OperatorID"));
        } else {
            // Without a prefill, prepaid with operatorCheck on gets a number watcher that looks up
            // operator and circle from the number. Every edit that leaves numeric text sends an
            // OPERATOR_CHECK request to RechargeLookupCallback, a separate listener, so
            // pendingRequestType is untouched; non-numeric text is flagged instead.
            if (operatorCheck && serviceType.equals("Prepaid-Mobile")) {
                txtMobileNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String number = InputUtils.getEditValue(txtMobileNumber);
                        if (number.length() > 0) {
                            if (!AppUtils.isNumeric(number)) {
                                txtMobileNumber.setError(getResources().getString(string.please_enter_valid_mobile_number));
                                txtMobileNumber.requestFocus();
                            } else {
                                RechargeLookupCallback listener = new RechargeLookupCallback();

                                HashMap<String, String> postData = new HashMap<>();
                                InputUtils.putText(txtMobileNumber, postData, "number");

                                postData.put("service_type", AppUtils.encode(String.valueOf((serviceType.equals("Prepaid-Mobile") ? 1 : 2))));

                                new ApiCall(AdisMobileActivity.this, AdisMobileActivity.this, ApiUrls.OPERATOR_CHECK, postData, listener, false).send();
                            }
                        }
                        // Every edit of the number, including deleting it to empty, clears the
                        // chosen plan.
                        AdisMobileActivity.resetFormFields(AdisMobileActivity.this);
                    }
                });
            }
        }
    }

    /**
     * Rebuilds the recent list from scratch. A divider comes before each row except the first, and
     * each row shows the operator image, number, amount and date. Its status maps to a colour and
     * label, and a status outside the five known values keeps the layout's default text and
     * colour.
     */
    @Override
    public void showRecentRecharges(ArrayList<HashMap<String, String>> history) {
        recentRechargeLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < history.size(); i++) {
            if (i > 0) {
                View divider = inflater.inflate(layout.divider, null);
                recentRechargeLayout.addView(divider);
            }

            View view = inflater.inflate(layout.recent_recharge_view, null);

            ImageView operatorImage = view.findViewById(id.ivOperator);
            TextView tvNumber = view.findViewById(id.tvNumber);
            TextView tvAmount = view.findViewById(id.tvRechargeAmount);
            TextView tvDate = view.findViewById(id.tvRechargeDate);
            TextView tvStatus = view.findViewById(id.tvStatus);

            HashMap<String, String> map = history.get(i);
            String rechargeID = map.get("recharge_id");
            String operatorID = map.get("operator_id");
            AppUtils.loadImage(this, operatorImage, map.get("operator_image"));
            tvNumber.setText(map.get("number"));
            tvAmount.setText(map.get("amount"));
            tvDate.setText(map.get("date"));

            String status = map.get("status");
            if (status.equals(TransactionStatus2.SUCCESS.toString())) {
                tvStatus.setTextColor(getResources().getColor(color.green));
                tvStatus.setText(string.success);
            } else if (status.equals(TransactionStatus2.FAILED.toString())) {
                tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                tvStatus.setText(string.failed);
            } else if (status.equals(TransactionStatus2.PENDING.toString())) {
                tvStatus.setTextColor(getResources().getColor(color.yellow));
                tvStatus.setText(string.pending);
            } else if (status.equals(TransactionStatus2.REFUND.toString())) {
                tvStatus.setTextColor(getResources().getColor(color.blue));
                tvStatus.setText(string.refund);
            } else if (status.equals(TransactionStatus2.REQUEST.toString())) {
                tvStatus.setTextColor(getResources().getColor(color.gray));
                tvStatus.setText(string.request);
            }

            // Each row's click listener receives that row's status and recharge id.
            view.setOnClickListener(new MobileRechargeClickListener(this, status, rechargeID));
            ViewUtils.applyClickEffect(view);
            recentRechargeLayout.addView(view);
        }
    }

    /**
     * Runs the same checks as the plans button but opens AdisMobilePlansActivity with the operator
     * id, name and number. It shares request code 5477, so its Amount and Description are applied
     * by the same onActivityResult branch.
     */
    public void onViewPlanClick(View view) {
        if (serviceType.equals("Prepaid-Mobile")) {
            if (InputUtils.textEquals(txtMobileNumber, ""))
                txtMobileNumber.setError(getResources().getString(string.please_enter_mobile_number));
            else if (InputUtils.getTextLength(txtMobileNumber) != 10 || !InputUtils.isValidMobile(txtMobileNumber))
                txtMobileNumber.setError(getResources().getString(string.please_enter_valid_mobile_number));
            else if (InputUtils.textEquals(tvOperatorID, "") || InputUtils.textEquals(tvOperatorID, "0")) {
                AppUtils.showToast(AdisMobileActivity.this, getResources().getString(string.please_select_operator));
                return;
            } else {
                Intent intent = new Intent(AdisMobileActivity.this, AdisMobilePlansActivity.class);
                InputUtils.putTextExtra(tvOperatorID, intent, "operator_id");
                InputUtils.putTextExtra(txtOperator, intent, "operator_name");
                InputUtils.putTextExtra(txtMobileNumber, intent, "mobile");
                startActivityForResult(intent, 5477);
                return;
            }
            txtMobileNumber.requestFocus();
        }
    }

    /**
     * Validation follows serviceType, so for postpaid no amount is required; the bill response is
     * handled in onResult under REQUEST_BILL.
     */
    public void onViewBillClick(View view) {
        if (validateRechargeInput()) {
            HashMap<String, String> postData = new HashMap<>();
            InputUtils.putText(txtMobileNumber, postData, "number");
            InputUtils.putText(tvOperatorID, postData, "operator_id");

            pendingRequestType = REQUEST_BILL;
            new ApiCall(AdisMobileActivity.this, AdisMobileActivity.this,
                    ApiUrls.POSTPAID_BILL, postData, AdisMobileActivity.this, true).send();
        }
    }

    /**
     * Downloads one operator's icon off the main thread. doInBackground keeps the operator in a
     * field so that onPostExecute, on the main thread, can put a copy carrying the bitmap back
     * into the list at that operator's index, then refresh the icon if that operator is the
     * selected one.
     */
    public final class OperatorImageLoader extends AsyncTask {
        public Operator operator;

        @Override
        public Object doInBackground(Object[] objects) {
            operator = ((Operator[]) objects)[0];
            Bitmap bitmap = null;

            // An empty image name skips the download and yields a null bitmap. The stream is
            // closed by try-with-resources, and network or decode failures are printed and also
            // leave the bitmap null.
            if (!operator.getImage_name().equals("")) {

                String imageUrl = ApiUrls.IMAGE_BASE_URL + operator.getImage_name();
                try {
                    URL url = new URL(imageUrl);
                    try (InputStream inputStream = FirebasePerfUrlConnection.openStream(url)) {
                        bitmap = BitmapFactory.decodeStream(inputStream);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return bitmap;
        }

        @Override
        public void onPostExecute(Object o) {
            Bitmap bitmap = (Bitmap) o;
            super.onPostExecute(bitmap);
            // A new Operator is built rather than changing the old one; it keeps the same id, name
            // and image name and adds the bitmap.
            Operator op = new Operator(operator.getOperator_id(), operator.getOperator_name(), operator.getImage_name(), bitmap);

            ArrayList<Operator> operators;
            // The list is chosen by the current serviceType, and the slot is found by operator id,
            // so the entry is replaced wherever it sits.
            if (serviceType.equals("Prepaid-Mobile"))
                operators = prepaidOperators;
            else
                operators = postpaidOperators;

            int index = AppUtils.getOperatorIndex(operators, operator.getOperator_id());
            operators.set(index, op);

            // Only the selected operator triggers a refresh; other downloads just fill the list
            // for later lookups.
            if (operator.getOperator_id().equals(tvOperatorID.getText().toString().trim())) {
                AdisMobileActivity.loadOperatorImage(AdisMobileActivity.this);
            }
        }
    }

    /**
     * Handles operator lookups by number. OPERATOR_NOT_FOUND, a plain "1" and an unparsable body
     * all reset the selection to id "0", blank names and an empty plan list; a JSON object fills
     * in the operator and circle ids and names. Writing these fields fires the watchers, so the
     * image reloads and the plan is cleared. Error results leave the form untouched.
     */
    public final class RechargeLookupCallback implements ApiResponseListener {
        @Override
        public void onResult(String result, boolean isError) {
            if (!isError) {
                // Focus goes back to the number so the user can correct it.
                if (result.equals(ResponseCode.OPERATOR_NOT_FOUND.toString())) {
                    txtMobileNumber.requestFocus();
                    tvOperatorID.setText("0");
                    tvCircleID.setText("0");
                    txtCircle.setText("");
                    txtOperator.setText("");
                    rechargePlans = new ArrayList<>();
                } else if (result.equals("1")) {
                    txtMobileNumber.requestFocus();
                    tvOperatorID.setText("0");
                    tvCircleID.setText("0");
                    txtCircle.setText("");
                    txtOperator.setText("");
                    rechargePlans = new ArrayList<>();
                } else {
                    try {
                        JSONObject object = new JSONObject(result);
                        String operatorID = object.getString("operator_id");
                        String operatorName = object.getString("operator_name");
                        String circleID = object.getString("circle_id");
                        String circleName = object.getString("circle_name");
                        tvOperatorID.setText(operatorID);
                        txtOperator.setText(operatorName);
                        tvCircleID.setText(circleID);
                        txtCircle.setText(circleName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvOperatorID.setText("0");
                        tvCircleID.setText("0");
                        txtCircle.setText("");
                        txtOperator.setText("");
                        rechargePlans = new ArrayList<>();
                    }
                }
            }
        }
    }
}
