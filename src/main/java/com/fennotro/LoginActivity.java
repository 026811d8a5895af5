/*
 * Runs the login screen, which has two ways in: a mobile-and-password form and a Google sign-in
 * path. The form is posted to the backend only when a device location fix is held and every field
 * passes its check. The Google path signs in to Firebase and asks the backend whether the e-mail
 * has an account; it then either logs in or opens a registration form whose result is sent on to
 * register. Location comes from a one-shot fused location request, started once permission and
 * location settings allow it. Backend answers come back to onResult, which reads the shared
 * requestType field to know which request they answer, so requestType must be set before each
 * ApiCall is sent. A finished login hands off to LoginNavigator.requestFirebaseToken, or to an OTP
 * screen when the backend asks for verification.
 */
package com.fennotro;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.LoginNavigator;
import app.core.ResponseCode;
import app.core.ViewUtils;
import app.request.RequestConfig;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;
import com.fennotro.shreerecharge.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import app.core.ApiUrls;
import app.core.AppConstants;
import app.core.AppUtils;
import app.dialog.BaseDialog;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import app.util.DeviceUtils;
import app.util.InputUtils;
import app.util.NoOpTaskListener;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.internal.ApiExceptionUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.fennotro.b2c.UserRegistration;

/**
 * Implements ApiResponseListener so each ApiCall below can pass its answer back to onResult.
 */
public class LoginActivity extends AppCompatActivity implements ApiResponseListener {

    public CheckBox termsCheckBox;
    public EditText loginIdInput;
    public EditText passwordInput;
    public TextView forgotPasswordText;
    public TextView registerText;
    public Button loginButton;
    public LinearLayout faqLayout;
    public LinearLayout contactLayout;
    public LinearLayout emailLayout;
    public LinearLayout demoLayout;
    public AppCompatButton googleSignInButton;
    /**
     * Tells onResult which request the pending answer belongs to. It is 0 until the first request
     * and is overwritten by each send, so only the latest request's kind is kept.
     */
    public Integer requestType = 0;
    /**
     * Request kinds stored in requestType. They are Integer objects, and onResult compares them by
     * value with compareTo.
     */
    public final Integer REQUEST_LOGIN = 1;
    public final Integer REQUEST_SUPPORT = 2;
    public final Integer REQUEST_ACCOUNT_CHECK = 3;
    public final Integer REQUEST_REGISTER = 4;
    public final Integer REQUEST_LINK = 5;
    /**
     * Replaced together with locationCallback on each startLocationUpdates call; onDestroy removes
     * updates only for the current pair.
     */
    public FusedLocationProviderClient fusedLocationClient;
    public LocationCallback locationCallback;
    /**
     * Request code for the location permission prompt, matched again in
     * onRequestPermissionsResult.
     */
    public Integer LOCATION_PERMISSION_REQUEST = 101;
    /**
     * 0.0/0.0 stands for no fix yet and blocks login in onLoginClick. The location callback
     * overwrites both from a fix, so a fix at exactly 0,0 also reads as none.
     */
    public Double latitude = 0.0, longitude = 0.0;
    /**
     * E-mail for the Google path: set from the Google account after sign-in, replaced by the
     * registration form's Email extra, then sent to GOOGLE_LOGIN and saved by onLoginSuccess.
     */
    public String googleEmail = "";
    // The Google account the last sign-in returned (its name and photo go to the registration form).
    public GoogleSignInAccount googleAccount;

    /**
     * Asks for an ID token for the web client id and for the e-mail; the token becomes the
     * Firebase credential and the e-mail drives the account check.
     */
    public void onGoogleSignInClick(View view) {
        // Google's account chooser; the picked account comes back to onActivityResult under request 1.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build();
        startActivityForResult(GoogleSignIn.getClient(this, options).getSignInIntent(), 1);
    }

    public void onFAQClick(View view) {
        startActivity(new Intent(this, FAQ.class));
    }

    public void onRegisterClick(View view){
        Intent intent = new Intent(LoginActivity.this, CustomerMobileVerification.class);
        startActivity(intent);
    }

    public void onHelpClick(View view) {
        startActivity(new Intent(this, Support.class));
    }

    public void onDemoClick(View view) {
    }

    public void onContactClick(View view) {
        Intent intent = new Intent(this, Support.class);
        startActivity(intent);
    }

    /**
     * Differs from onContactClick only by the "email" extra it passes to Support.
     */
    public void onEmailClick(View view){
        Intent intent = new Intent(this, Support.class);
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    /**
     * Checks the form in a fixed order and reports only the first failure, posting the login only
     * when all checks pass. Example: with a location fix, a 10-digit mobile that AppUtils accepts
     * and an empty password, it stops at the password-empty check and focuses that field.
     */
    public void onLoginClick(View view) {

        String loginId = InputUtils.getEditValue(loginIdInput);
        String password = InputUtils.getEditValue(passwordInput);


        Boolean flag = true;

        // Location is checked first: without a fix the dialog offers to request it again, and no
        // field errors are shown.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            flag = false;
            showLocationDialog();
        } else if (loginId.equals("")) {
            flag = false;
            loginIdInput.setError(getString(R.string.please_enter_mobile_number));
            loginIdInput.requestFocus();
        } else if (loginId.length() != 10 || !AppUtils.isValidMobile(loginId)) {
            flag = false;
            loginIdInput.setError(getString(R.string.please_enter_valid_mobile_number));
            loginIdInput.requestFocus();
        } else if (password.equals("")) {
            flag = false;
            passwordInput.setError(getString(R.string.enter_password));
            passwordInput.requestFocus();
        } else if(password.length() < 8) {
            flag = false;
            passwordInput.setError(getResources().getString(R.string.please_enter_valid_password));
            passwordInput.requestFocus();
        } else if (!termsCheckBox.isChecked()) {
            flag = false;
            AppUtils.showToast(this, getResources().getString(R.string.please_check_terms_and_conditions));
        }

        if (flag) {
            // Every value except mobile_number, which InputUtils.putText fills, goes through
            // AppUtils.encode; the password is read again from the field and trimmed.
            HashMap<String, String> postData = new HashMap<>();
            InputUtils.putText(loginIdInput, postData, "mobile_number");
            postData.put("password", AppUtils.encode(passwordInput.getText().toString().trim()));
            postData.put("ip",AppUtils.encode(DeviceUtils.getIpAddress(this)));
            postData.put("latitude",AppUtils.encode(latitude.toString()));
            postData.put("longitude",AppUtils.encode(longitude.toString()));
            postData.put("device_name",AppUtils.encode(Build.MODEL));

            // Set before send so onResult reads the answer as a login reply.
            requestType = REQUEST_LOGIN;
            ApiCall apiCall = new ApiCall(this, this, ApiUrls.PUBLIC_ENDPOINT, postData, this, Boolean.TRUE);
            apiCall.send();
        }

    }

    /**
     * Shared end of the Google path, called from the account-check and registration branches of
     * onResult. It stores the session in AppUtils statics and records the e-mail and the
     * backend-issued password, both encoded, in google_login_pref. It then hands off to
     * LoginNavigator.
     */
    public void onLoginSuccess(String customerId, String token, String email, String password) {

        AppUtils.customerId = customerId;
        AppUtils.token = token;
        AppUtils.showToast(this, getResources().getString(R.string.login_successful));

        SharedPreferences prefs = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", AppUtils.encode(email));
        editor.putString("pass", AppUtils.encode(password));
        // commit() writes synchronously, so the preferences are saved before the Firebase token
        // request starts.
        editor.commit();

        LoginNavigator navigator = new LoginNavigator();
        navigator.requestFirebaseToken(this, this);
    }

    public void onForgotPasswordClick(View view){
        startActivity(new Intent(this, VerifyMobile.class));
    }

    /**
     * Binds the views, prepares the terms link and the mobile check, then starts the location flow
     * so a fix can arrive while the user types.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        loginIdInput = findViewById(R.id.txtLoginID);
        passwordInput = findViewById(R.id.txtPassword);
        forgotPasswordText = findViewById(R.id.tvForgotPassword);
        registerText = findViewById(R.id.tvRegister);
        loginButton = findViewById(R.id.btnLogin);
        faqLayout = findViewById(R.id.faq_layout);
        contactLayout = findViewById(R.id.contact_layout);
        emailLayout = findViewById(R.id.email_layout);
        demoLayout = findViewById(R.id.demo_layout);
        termsCheckBox = findViewById(R.id.cbTerms);
        LinearLayout registerLayout = findViewById(R.id.registerLayout);
        googleSignInButton = findViewById(R.id.googleSignInButton);
        // The Google sign-in button is hidden when the screen is built.
        googleSignInButton.setVisibility(View.GONE);

        // Link text follows the app language: "hi" and "mr" each get their own fixed string, and
        // any other language gets the English phrase. getLanguage is called a second time when the
        // first test fails.
        String legalText = AppUtils.getLanguage(this).equals("hi")
                ? "\u0928\u093f\u092f\u092e \u0914\u0930 \u0936\u0930\u094d\u0924\u094b\u0902"
                : AppUtils.getLanguage(this).equals("mr") ? "\u0905\u091f\u0940 \u0935 \u0936\u0930\u094d\u0924\u0940\u0902\u0936\u0940"
                : "Terms and Conditions";
        // Pairs that text with a click handler that opens AppConstants.TERMS_URL in
        // WebViewActivity, titled with the terms string; AppUtils.linkTextToCheckBox attaches the
        // pair to the checkbox.
        AppUtils.linkTextToCheckBox(termsCheckBox, new Pair[]{new Pair<>(legalText, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                intent.putExtra("Url", AppConstants.TERMS_URL);
                startActivity(intent);
            }
        })});

        registerText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        loginIdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // Runs after every edit, so each time InputUtils rejects the field's text the error is
            // set again and focus returns to the field.
            @Override
            public void afterTextChanged(Editable editable) {
                if (!InputUtils.isValidMobile(loginIdInput)) {
                    loginIdInput.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
                    loginIdInput.requestFocus();
                }
            }
        });

        // Gives every clickable view the same press effect, the hidden Google button included.
        ViewUtils.applyClickEffect(forgotPasswordText, registerText, loginButton, faqLayout, contactLayout, emailLayout, demoLayout, googleSignInButton);

        // Starts the location flow as soon as the screen is built, so a fix can be stored before
        // the user presses login.
        requestLocationPermission();
    }

    /**
     * With the permission already held, goes straight to startLocationUpdates. Otherwise it asks
     * for it and continues in onRequestPermissionsResult under request code 101.
     */
    public void requestLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION))
                ActivityCompat.requestPermissions(LoginActivity.this, permissions, LOCATION_PERMISSION_REQUEST);
            else
                ActivityCompat.requestPermissions(LoginActivity.this, permissions, LOCATION_PERMISSION_REQUEST);
        } else {
            startLocationUpdates();
        }
    }

    /**
     * Checks location settings first and asks for updates only after they pass. The callback stops
     * updates after its first result, so each call yields at most one fix. A failed settings check
     * either opens the system resolution, answered under request 100, or shows a toast.
     */
    public void startLocationUpdates() {
        fusedLocationClient = new FusedLocationProviderClient(LoginActivity.this);
        SettingsClient client = new SettingsClient(LoginActivity.this);
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Location location = locationResult.getLastLocation();
                // Updates are removed at once, which makes this a one-shot fetch; the no-op
                // listeners ignore how the removal turns out.
                fusedLocationClient.removeLocationUpdates(locationCallback).
                        addOnCompleteListener(LoginActivity.this, new NoOpTaskListener()).
                        addOnSuccessListener(LoginActivity.this, new NoOpTaskListener()).
                        addOnFailureListener(LoginActivity.this, new NoOpTaskListener());

                // A null last location leaves the stored coordinates unchanged, so login stays
                // blocked if none was ever stored.
                if (location != null) {
                    longitude = location.getLongitude();
                    latitude = location.getLatitude();
                } else
                    AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.unable_to_fetch_location));
            }
        };
        // Interval 10000 ms, fastest 5000 ms, high accuracy; the settings check below tests the
        // device against this request.
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        ArrayList<LocationRequest> locationRequestArrayList = new ArrayList<>();
        locationRequestArrayList.add(locationRequest);
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequestArrayList).build();
        Task<LocationSettingsResponse> task = client.checkLocationSettings(locationSettingsRequest);
        task.addOnSuccessListener(LoginActivity.this, new OnSuccessListener() {
            @Override
            public void onSuccess(Object locationSettingsResponse) {
                // Looper.myLooper() is the looper of the thread running this listener. Listeners
                // registered with an activity run on the main thread, so location results are
                // delivered there.
                fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(LoginActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // Reads the status code from the exception cast to ApiException; codes other than
                // the two handled below do nothing.
                switch (((ApiException) exception).getStatusCode()) {
                    // resolution required
                    case 6:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) exception;
                            // The answer of the system settings dialog returns to onActivityResult
                            // under request 100.
                            resolvable.startResolutionForResult(LoginActivity.this, 100);
                        } catch (IntentSender.SendIntentException sendException) {
                            AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;

                    // settings change unavailable
                    case 8502:
                        AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    /**
     * Builds a prompt that only its buttons can close. "Enable" restarts the permission and
     * location flow; cancel just closes it and leaves login blocked.
     */
    public void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setPositiveButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                requestLocationPermission();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        // A failure to show is only logged, so callers such as onLoginClick and the permission
        // callback carry on.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before leaving. "Yes" dismisses the dialog, opens the home screen, finishes this
     * activity and ends the process with System.exit(0); "no" only closes the dialog.
     */
    @Override
    public void onBackPressed() {
        String title = this.getResources().getString(R.string.exit);
        String message = this.getResources().getString(R.string.are_you_sure_you_want_to_exit);
        String positiveBtnText = this.getResources().getString(R.string.yes);
        BaseDialog.DialogActionListener positiveAction = new BaseDialog.DialogActionListener() {
            @Override
            public void onAction(DialogHost dialog) {
                ((BaseDialog) dialog).dismiss();
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                System.exit(0);
            }
        };
        RequestConfig positiveConfig = new RequestConfig(positiveBtnText, R.drawable.ic_baseline_exit_to_app_24, positiveAction);
        String negativeBtnText = this.getResources().getString(R.string.no);
        BaseDialog.DialogActionListener negativeAction = new DismissClickListener();
        RequestConfig negativeConfig = new RequestConfig(negativeBtnText, R.drawable.ic_baseline_close_24, negativeAction);
        ConfirmDialog customDialog = new ConfirmDialog(this, title, message, false, positiveConfig, negativeConfig);
        customDialog.show();
    }

    /**
     * Handles three result codes: 6487 from the registration form, 1 from Google sign-in and 100
     * from the location settings resolution; other codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result that carries data is sent on; a cancelled registration form ends
        // the Google path with no message.
        if (requestCode == 6487 && resultCode == android.app.Activity.RESULT_OK && data != null) {
            String firstName = data.getStringExtra("Name");
            // Replaces the Google e-mail with the one from the form; onLoginSuccess later stores
            // this value.
            googleEmail = data.getStringExtra("Email");
            String mobile = data.getStringExtra("Mobile");
            String customerType = data.getStringExtra("CustomerType");

            HashMap<String, String> regData = new HashMap<>();
            regData.put("first_name", AppUtils.encode(firstName));
            regData.put("email", AppUtils.encode(googleEmail));
            regData.put("mobile", AppUtils.encode(mobile));
            regData.put("customer_type", AppUtils.encode(customerType));
            
            // Address fields are sent only as a full set: all seven extras must be present or none
            // are added. date_of_birth is optional inside that set.
            if (data.hasExtra("address") && data.hasExtra("village") && data.hasExtra("pincode") && data.hasExtra("taluka") && data.hasExtra("district") && data.hasExtra("state") && data.hasExtra("business_name")) {
                regData.put("address", AppUtils.encode(data.getStringExtra("address")));
                regData.put("village", AppUtils.encode(data.getStringExtra("village")));
                regData.put("pincode", AppUtils.encode(data.getStringExtra("pincode")));
                regData.put("taluka", AppUtils.encode(data.getStringExtra("taluka")));
                regData.put("district", AppUtils.encode(data.getStringExtra("district")));
                regData.put("state", AppUtils.encode(data.getStringExtra("state")));
                regData.put("business_name", AppUtils.encode(data.getStringExtra("business_name")));
                if (data.hasExtra("date_of_birth")) regData.put("date_of_birth", AppUtils.encode(data.getStringExtra("date_of_birth")));
            }
            
            // Set before send so the reply reaches the register branch of onResult.
            requestType = REQUEST_REGISTER;
            ApiCall regCall = new ApiCall(this, LoginActivity.this, ApiUrls.REGISTER, regData, this, true);
            regCall.send();
        } else if (requestCode == 1) {
            // Google sign-in result
            GoogleSignInResult signInResult;
            // Rebuilds the sign-in result from the intent extras. No data gives an internal-error
            // status. No account gives the returned status, or an internal error when there is
            // none. An account gives success.
            if (data == null) {
                signInResult = new GoogleSignInResult(null, Status.RESULT_INTERNAL_ERROR);
            } else {
                Status signInStatus = (Status) data.getParcelableExtra("googleSignInStatus");
                GoogleSignInAccount signInAccount = (GoogleSignInAccount) data.getParcelableExtra("googleSignInAccount");
                if (signInAccount == null) {
                    signInResult = new GoogleSignInResult(null, signInStatus == null ? Status.RESULT_INTERNAL_ERROR : signInStatus);
                } else {
                    signInResult = new GoogleSignInResult(signInAccount, Status.RESULT_SUCCESS);
                }
            }
            GoogleSignInAccount resultAccount = signInResult.getSignInAccount();
            // Wraps the result in a Task, so getResult(ApiException.class) below either returns
            // the account or throws an ApiException built from the failed status.
            Task<GoogleSignInAccount> task = signInResult.getStatus().isSuccess() && resultAccount != null ? Tasks.forResult(resultAccount) : Tasks.forException(ApiExceptionUtil.fromStatus(signInResult.getStatus()));
            try {
                String idToken = task.getResult(ApiException.class).getIdToken();
                AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
                // Stored before the async Firebase sign-in because checkGoogleAccount and the
                // registration intent read these fields later.
                googleAccount = resultAccount;
                googleEmail = resultAccount.getEmail();
                // Signed in to Firebase with the Google account, the backend is asked whether an
                // account with its e-mail exists (REQUEST_ACCOUNT_CHECK).
                FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> signIn) {
                        // A failed Firebase sign-in ends the flow with no message.
                        if (signIn.isSuccessful()) {
                            checkGoogleAccount();
                        }
                    }
                });
            } catch (ApiException e) {
                // A failed Google sign-in is only logged, and the user stays on this screen.
                e.printStackTrace();
            }
        } else if(requestCode == 100){
            // RESULT_OK means the user accepted the settings change, so updates are started again;
            // RESULT_CANCELED shows the location prompt again.
            switch (resultCode) {
                case android.app.Activity.RESULT_OK:
                    startLocationUpdates();
                    break;

                case android.app.Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops a location request still pending when the screen goes away before a fix arrives.
        if (fusedLocationClient != null && locationCallback != null)
            fusedLocationClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST) {
            // An empty grantResults, as when the prompt is interrupted, counts as a denial and
            // shows the location dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startLocationUpdates();
            else
                showLocationDialog();
        }
    }

    /**
     * Single entry point for every ApiCall answer here. Answers with error set are ignored;
     * otherwise requestType picks the branch. A response is either a bare ResponseCode string or
     * JSON text.
     */
    @Override
    public void onResult(String response, boolean error) {
        if (!error) {
            if (requestType.compareTo(REQUEST_LOGIN) == 0) {

                // Bare codes are matched before any JSON parsing, each with its own toast.
                if (response.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())) {
                    AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.account_deactive));
                } else if (response.equals(ResponseCode.SOMETHING_WENT_WRONG.toString())) {
                    AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.something_went_wrong));
                } else if (response.equals(ResponseCode.INVALID_PASSWORD.toString())) {
                    AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.please_enter_valid_password));
                } else if (response.equals(ResponseCode.MOBILE_NOT_FOUND.toString())) {
                    AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.mobile_number_not_found));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Only a status equal to ResponseCode.SUCCESS goes on; any other status
                        // ends with no message.
                        if (status.equals(ResponseCode.SUCCESS.toString())) {
                            String customerID = jsonObject.getString("customer_id");
                            // Session values are stored before the OTP decision, so both paths
                            // below leave them set.
                            AppUtils.customerId = customerID;
                            String token = jsonObject.getString("token");
                            AppUtils.token = token;
                            Boolean verify = false;
                            String otpType = "1";
                            String otpEmail = "";

                            // An auth value of "1" asks for OTP verification; without it the login
                            // completes here.
                            if (jsonObject.has("auth"))
                                if (jsonObject.getString("auth").equals("1"))
                                    verify = true;

                            if (jsonObject.has("otp_type"))
                                otpType = jsonObject.getString("otp_type");

                            if(jsonObject.has("email"))
                                otpEmail = jsonObject.getString("email");

                            if (verify) {
                                Intent intent;
                                // E-mail OTP needs otp_type "2" and a non-empty email. Any other
                                // case, including a missing otp_type (default "1"), goes to
                                // VerifyLoginOTP.
                                if (otpType.equals("2") && !otpEmail.equals("")) {
                                    intent = new Intent(LoginActivity.this, VerifyLoginEmailOTP.class);
                                    intent.putExtra("MobileNumber", loginIdInput.getText().toString().trim());
                                    intent.putExtra("Password", passwordInput.getText().toString().trim());
                                    intent.putExtra("Email", otpEmail);
                                } else {
                                    intent = new Intent(LoginActivity.this, VerifyLoginOTP.class);
                                    intent.putExtra("MobileNumber", loginIdInput.getText().toString().trim());
                                    intent.putExtra("Password", passwordInput.getText().toString().trim());
                                }
                                // The OTP screen gets the typed mobile and password, and this
                                // activity finishes.
                                startActivity(intent);
                                finish();
                            } else {
                                // The typed credentials are saved before LoginNavigator requests
                                // the Firebase token.
                                AppUtils.saveCredentials(LoginActivity.this, loginIdInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                                LoginNavigator navigator = new LoginNavigator();
                                navigator.requestFirebaseToken(LoginActivity.this, this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.something_went_wrong));
                    }
                }
            } else if (requestType.compareTo(REQUEST_SUPPORT) == 0) {
                // Each getString here throws if its key is missing, including the three whose
                // values are dropped, so all six keys must be present before any view is filled.
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String customer_support = "" + jsonObject.getString("customer_support");
                    jsonObject.getString("sales_support");
                    String whatsapp_support = jsonObject.getString("whatsapp_support");
                    String support_email = jsonObject.getString("support_email");
                    jsonObject.getString("sales_email");
                    jsonObject.getString("address");
                    TextView tvCustomerCare = (TextView) findViewById(R.id.tvCustomerCare);
                    TextView tvWhatsAppSupport = (TextView) findViewById(R.id.tvWhatsAppSupport);
                    TextView tvEmail = (TextView) findViewById(R.id.tvEmail);

                    // Only the first entry of a comma list is shown: "111, 222" shows "111".
                    if(customer_support.contains(",")){
                        tvCustomerCare.setText(customer_support.split(",")[0].trim());
                    }else {
                        tvCustomerCare.setText(customer_support);
                    }
                    
                    tvWhatsAppSupport.setText(whatsapp_support);
                    tvEmail.setText(support_email);

                    // A tap on the WhatsApp number is handled by WhatsAppShareClickListener, which
                    // is given the view.
                    tvWhatsAppSupport.setOnClickListener(new WhatsAppShareClickListener(this, tvWhatsAppSupport));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (requestType.compareTo(REQUEST_ACCOUNT_CHECK) == 0) {
                // No account has the Google e-mail: the B2C registration form opens with the
                // account's name, e-mail and photo; its answer comes back under request 6487.
                if (response.equals(ResponseCode.NOT_REGISTERED.toString())) {
                    Intent intent = new Intent(LoginActivity.this, UserRegistration.class);
                    intent.putExtra("DisplayName", googleAccount.getDisplayName());
                    intent.putExtra("Email", googleAccount.getEmail());
                    intent.putExtra("PhoneNumber", (String) null);
                    intent.putExtra("PhotoUrl", googleAccount.getPhotoUrl() == null ? "" : googleAccount.getPhotoUrl().toString());
                    startActivityForResult(intent, 6487);
                    return;
                }
                // IGNORED ends the flow with nothing shown.
                if (response.equals(ResponseCode.IGNORED.toString())) {
                    return;
                }
                else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        // Status "1" means the e-mail has an account; the password from the
                        // response is what onLoginSuccess stores. Any other status ends with no
                        // message.
                        if (status.equals("1")) {
                            jsonObject.getString("customer_id");
                            jsonObject.getString("token");
                            jsonObject.getString("password");
                            onLoginSuccess(jsonObject.getString("customer_id"), jsonObject.getString("token"), googleEmail, jsonObject.getString("password"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.showToast(LoginActivity.this, getResources().getString(R.string.something_went_wrong));
                    }
                }
            } else if (requestType.compareTo(REQUEST_REGISTER) == 0) {
                try {
                    // Status "1" with customer_id, token and password finishes the login the same
                    // way as for an existing Google account, using the e-mail from the form.
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        String customerId = jsonObject.getString("customer_id");
                        String token = jsonObject.getString("token");
                        String regPass = jsonObject.getString("password");
                        
                        onLoginSuccess(customerId, token, googleEmail, regPass);
                    } else {
                        AppUtils.showToast(this, getResources().getString(R.string.registration_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, getResources().getString(R.string.registration_failed));
                }
            } else if (requestType.compareTo(REQUEST_LINK) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Opens the "link" value in whatever app handles ACTION_VIEW; a missing key or
                    // no such app is only logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(jsonObject.getString("link")));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Asks the backend whether an account has the signed-in Google e-mail (GOOGLE_LOGIN: bare NOT_REGISTERED, or status "1" with the login). */
    public void checkGoogleAccount() {
        HashMap<String, String> postData = new HashMap<>();
        postData.put("email", AppUtils.encode(googleEmail));
        // Set before send so the reply reaches the account-check branch of onResult.
        requestType = REQUEST_ACCOUNT_CHECK;
        ApiCall apiCall = new ApiCall(this, this, ApiUrls.GOOGLE_LOGIN, postData, this, Boolean.TRUE);
        apiCall.send();
    }
}
