/*
 * Runs the launch screen. It checks for a network connection, reads a remote switch that can close
 * the app, makes sure a language has been chosen, and then tries to log in again with stored
 * credentials. Control goes from onCreate to checkConnectionAndProceed and then checkAppStatus.
 * From there it goes to autoLoginWithGoogle, either directly or after ChooseLanguage returns
 * through onActivityResult, and then on to autoLoginWithPassword. Each login path sends an ApiCall
 * with this activity as listener, and onResult reads the shared loginMode field to tell which
 * request answered. On success the session goes into AppUtils and LoginNavigator takes over; on
 * failure LoginActivity opens.
 */
package com.fennotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.AppUtils;
import app.core.LoginNavigator;
import app.core.ResponseCode;
import app.core.ResultCodes;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.fennotro.data.RemoteConfigFetcherWorker;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import app.core.ApiUrls;
import app.dialog.BaseDialog;
import app.dialog.ConfirmDialog;
import app.request.RequestConfig;
import app.util.DeviceUtils;

public class MainActivity extends AppCompatActivity implements ApiResponseListener {

    /**
     * Copied from the "IsNotification" extra in onCreate and handed to LoginNavigator after a
     * successful login; it stays false when the extra is absent.
     */
    public Boolean isNotification = false;
    /**
     * Set just before each login request is sent, so onResult can route the reply; while it is
     * still 0 no branch in onResult matches and results are ignored.
     */
    public Integer loginMode = 0;
    /**
     * Boxed Integer modes, so onResult compares them with compareTo rather than ==.
     */
    public final Integer MODE_PASSWORD_LOGIN = 1;
    public final Integer MODE_GOOGLE_LOGIN = 2;
    public static final int NO_REQUEST = 0;
    /**
     * Holds the decrypted address read in autoLoginWithGoogle until onGoogleLoginSuccess stores it
     * again after the server replies.
     */
    public String email = "";  // For Google Login

    /**
     * Enqueues RemoteConfigFetcherWorker to run once the device is connected. With KEEP, a job
     * already pending or running under "remote_config_fetch" is kept and this request is dropped,
     * so repeated launches do not pile up fetches.
     */
    public final void scheduleRemoteConfigWorker(Context context) {
        Constraints networkConstraints = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
        OneTimeWorkRequest configWork = new OneTimeWorkRequest.Builder(RemoteConfigFetcherWorker.class).setConstraints(networkConstraints).build();
        WorkManager.getInstance(context).enqueueUniqueWork("remote_config_fetch", ExistingWorkPolicy.KEEP, configWork);
    }

    /**
     * fetchAndActivate is asynchronous and its task is not awaited, so the getBoolean below reads
     * whichever values are already active. A newly fetched switch therefore takes effect on a
     * later launch. A minimum fetch interval of 0 makes each call go to the server instead of
     * being throttled.
     */
    public final void checkAppStatus() {
        try {
            FirebaseApp.initializeApp(this);

            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0)
                    .build();
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
            mFirebaseRemoteConfig.fetchAndActivate();

            scheduleRemoteConfigWorker(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Falls back to false when reading the value throws, so a config error never blocks the
        // app.
        Boolean turnAppOff;
        try {
            turnAppOff = FirebaseRemoteConfig.getInstance().getBoolean("turn_app_off");
        } catch (Exception ex) {
            ex.printStackTrace();
            turnAppOff = false;
        }

        // When the switch is on, a dialog that cannot be cancelled shows system_down_view and the
        // flow stops: no login and no navigation follow.
        if (turnAppOff) {
            String customerId = AppUtils.customerId;

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this);
            View systemDownView = LayoutInflater.from(MainActivity.this).inflate(R.layout.system_down_view, null);
            alertDialogBuilder.setView(systemDownView);
            alertDialogBuilder.setCancelable(false);

            AlertDialog systemDownDialog = alertDialogBuilder.create();
            // A transparent window background lets only the inflated layout's own shape show.
            systemDownDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A failure to show the dialog is only logged, and the screen stays as it is.
            try {
                systemDownDialog.show();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (!getSharedPreferences("language_pref", MODE_PRIVATE).contains("language_code")) {
            // First start: the language is chosen before anything else. ChooseLanguage answers
            // request 1 with RESULT_OK, and onActivityResult then goes on with autoLoginWithGoogle.
            startActivityForResult(new Intent(MainActivity.this, ChooseLanguage.class), 1);
        } else {
            // The language is already stored, so login starts at once.
            autoLoginWithGoogle();
        }
    }

    /**
     * Proceeds only when DeviceUtils reports a connection. Otherwise it shows a dialog that cannot
     * be cancelled, with Retry and Go to settings. Retry dismisses the dialog and calls this
     * method again, so the dialog comes back until a connection exists.
     */
    public final void checkConnectionAndProceed() {
        if(DeviceUtils.isConnected(MainActivity.this)) {
            checkAppStatus();
        } else {
            String title = getResources().getString(R.string.no_internet);
            String message = getResources().getString(R.string.no_internet_msg);
            String retryButtonMessage = getResources().getString(R.string.retry);
            BaseDialog.DialogActionListener positiveButtonProcess = dialog -> {
                ((BaseDialog) dialog).dismiss();
                checkConnectionAndProceed();
            };

            RequestConfig rcNoInternetRetry = new RequestConfig(retryButtonMessage, R.drawable.ic_baseline_replay_24, positiveButtonProcess);

            String goToSettingsButtonMessage = getResources().getString(R.string.go_to_settings);
            BaseDialog.DialogActionListener negativeButtonProcess = dialog -> {
                // From Android 10 the connectivity panel opens over the app and the dialog stays
                // up, so the user returns to it and taps Retry. On older versions the dialog is
                // dismissed and a settings screen opens for request 101, and onActivityResult runs
                // the check again when it returns.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Intent panelIntent = new Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY);
                    startActivity(panelIntent);
                } else {
                    ((BaseDialog) dialog).dismiss();
                    String action;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        action = Settings.ACTION_WIRELESS_SETTINGS;
                    } else {
                        action = Settings.ACTION_SETTINGS;
                    }
                    Intent intent = new Intent(action);
                    startActivityForResult(intent, 101);
                }
            };

            RequestConfig rcNoInternetGoToSettings = new RequestConfig(goToSettingsButtonMessage, R.drawable.ic_baseline_settings_24, negativeButtonProcess);

            ConfirmDialog cdNoInternet = new ConfirmDialog(this, title, message, false, rcNoInternetRetry, rcNoInternetGoToSettings);
            cdNoInternet.show();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language chosen at an earlier start applies from this screen on.
        if (getSharedPreferences("language_pref", MODE_PRIVATE).contains("language_code")) {
            AppUtils.applyLanguage(this, AppUtils.getLanguage(this));
        }
        setContentView(R.layout.activity_main);

        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("Version v1.4");

        // Crash report collection is switched on at every launch.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(Boolean.TRUE);

        AppUtils.setFilter("all");     // Filter applied is "all".

        Intent intent = getIntent();
        if (intent.hasExtra("IsNotification"))       // For Notification
            isNotification = intent.getBooleanExtra("IsNotification", false);

        TextView textView = findViewById(R.id.textView);
        textView.setVisibility(View.GONE);

        // Starts the chain; the remaining steps run from dialog callbacks, onActivityResult and
        // onResult.
        checkConnectionAndProceed();
    }

    /**
     * Uses Google login only when google_login_pref holds both keys and is_google_login is true.
     * The stored email is decrypted, encoded again and posted to GOOGLE_LOGIN. In every other case
     * it falls through to the password login.
     */
    public final void autoLoginWithGoogle() {
        SharedPreferences sp_login = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        if (sp_login.contains("is_google_login") && sp_login.contains("email") && Boolean.valueOf(sp_login.getBoolean("is_google_login", false))) {
            email = AppUtils.decrypt(sp_login.getString("email", ""));

            ApiCall apiGoogleLogin;
            HashMap<String, String> postData = new HashMap<>();
            postData.put("email", AppUtils.encode(email));

            // Set before send so that the reply reaching onResult is routed to the Google branch.
            loginMode = MODE_GOOGLE_LOGIN;
            apiGoogleLogin = new ApiCall(MainActivity.this, MainActivity.this, ApiUrls.GOOGLE_LOGIN, postData, MainActivity.this, true);
            apiGoogleLogin.send();
        } else {
            autoLoginWithPassword();
        }
    }

    /**
     * If login_pref holds both username and password, they are decrypted and posted to
     * PASSWORD_LOGIN along with the IP address, empty coordinates and the device model. Without
     * stored credentials it picks the next screen instead: LoginActivity only when
     * is_first_app_open exists and is false, and StartActivity when the key is missing or true.
     */
    public final void autoLoginWithPassword() {
        SharedPreferences pref = getSharedPreferences("login_pref", MODE_PRIVATE);
        if(pref.contains("username") && pref.contains("password")){
            String username = pref.getString("username", "");
            String password = pref.getString("password", "");

            username = AppUtils.decrypt(username);
            password = AppUtils.decrypt(password);

            ApiCall apiPasswordLogin;
            HashMap<String, String> postData = new HashMap<>();
            postData.put("mobile_number", AppUtils.encode(username));
            postData.put("password", AppUtils.encode(password));

            String ip = DeviceUtils.getIpAddress(MainActivity.this);
            postData.put("ip", AppUtils.encode(ip));
            // Latitude and longitude are sent as encoded empty strings; no location is read here.
            postData.put("latitude", AppUtils.encode(""));
            postData.put("longitude", AppUtils.encode(""));

            postData.put("device_name", AppUtils.encode(Build.MODEL));

            // Set before send; after a Google NOT_REGISTERED fallback this switches the mode, so
            // the next reply goes to the password branch.
            loginMode = MODE_PASSWORD_LOGIN;
            apiPasswordLogin = new ApiCall(MainActivity.this, MainActivity.this, ApiUrls.PASSWORD_LOGIN, postData, MainActivity.this, false);
            apiPasswordLogin.send();
        } else {
            SharedPreferences sp = getSharedPreferences("app_open_pref", MODE_PRIVATE);
            Intent intent;
            if (sp.contains("is_first_app_open")) {
                Boolean isFirstAppOpen = Boolean.valueOf(sp.getBoolean("is_first_app_open", true));
                if (!isFirstAppOpen) {
                    startActivity(new Intent(MainActivity.this, LoginActivity.class));
                } else {
                    intent = new Intent(MainActivity.this, StartActivity.class);
                    startActivity(intent);
                }
            } else {
                intent = new Intent(MainActivity.this, StartActivity.class);
                startActivity(intent);
            }
            // Finishing removes this screen, so Back from the next screen leaves the app instead
            // of repeating the launch checks.
            finish();
        }
    }

    /**
     * Replaces this screen with LoginActivity; each failed automatic login ends here.
     */
    public final void openLogin() {
        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Puts the session into AppUtils, then records in google_login_pref that Google login is
     * active, with the email and the password the server returned, before LoginNavigator takes
     * over.
     */
    public final void onGoogleLoginSuccess(String customerId, String token, String email, String password, String firebaseToken) {
        AppUtils.customerId = customerId;
        AppUtils.token = token;
        SharedPreferences sp_login = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor google_login_pref = sp_login.edit();
        google_login_pref.putBoolean("is_google_login", true);
        google_login_pref.putString("email", AppUtils.encode(email));
        google_login_pref.putString("pass", AppUtils.encode(password));
        // commit writes synchronously, so the preferences are saved before navigation starts.
        google_login_pref.commit();

        new LoginNavigator(this.isNotification, firebaseToken).requestFirebaseToken(MainActivity.this, MainActivity.this);
    }

    /**
     * Only results that are not inserts or updates are handled. In password mode, four known error
     * codes each show a message and open the login screen; any other result is parsed as JSON. In
     * Google mode, NOT_REGISTERED falls back to the password login, and any other result is parsed
     * as JSON.
     */
    @Override
    public final void onResult(String result, boolean isInsertOrUpdate) {
        if(!isInsertOrUpdate) {
            if(loginMode.compareTo(MODE_PASSWORD_LOGIN) == 0) {
                if (result.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())) {
                    Integer unused = ResultCodes.INFO;
                    AppUtils.showMessage(MainActivity.this, getResources().getString(R.string.account_deactive));
                    openLogin();
                } else if (result.equals(ResponseCode.ERROR.toString())) {
                    Integer unused = ResultCodes.INFO;
                    AppUtils.showMessage(MainActivity.this, getResources().getString(R.string.something_went_wrong));
                    openLogin();
                } else if (result.equals(ResponseCode.INVALID_PASSWORD.toString())) {
                    Integer unused = ResultCodes.INFO;
                    AppUtils.showMessage(MainActivity.this, getResources().getString(R.string.please_enter_valid_password));
                    openLogin();
                } else if (result.equals(ResponseCode.INVALID_MOBILE_NUMBER.toString())) {
                    Integer unused = ResultCodes.INFO;
                    AppUtils.showMessage(MainActivity.this, getResources().getString(R.string.please_enter_valid_mobile_number));
                    openLogin();
                } else {
                    // A reply missing "status", "customer_id" or "token" throws JSONException,
                    // which shows the generic error and opens the login screen.
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        String status = jsonObject.getString("status");
                        // A non-success status leaves the user on this screen with no navigation.
                        if(status.equals(ResponseCode.SUCCESS.toString())) {
                            AppUtils.customerId = jsonObject.getString("customer_id");
                            AppUtils.token = jsonObject.getString("token");
                            String firebaseToken = "";

                            // firebase_token is optional and stays an empty string when it is
                            // absent.
                            if(jsonObject.has("firebase_token")) {
                                firebaseToken = jsonObject.getString("firebase_token");
                            }

                            new LoginNavigator(isNotification, firebaseToken).requestFirebaseToken(MainActivity.this, MainActivity.this);
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        AppUtils.showMessage(MainActivity.this, getResources().getString(R.string.something_went_wrong));
                        openLogin();
                    }
                }
            } else if(loginMode.compareTo(MODE_GOOGLE_LOGIN) == 0) {
                if (result.equals(ResponseCode.NOT_REGISTERED.toString())) {
                    // The password fallback either sends a password request, which switches
                    // loginMode, or navigates away and finishes.
                    autoLoginWithPassword();
                } else {
                    // Any exception here, including a missing customer_id, token or password
                    // field, leads to the generic error message and the login screen.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String status = jsonObject.getString("status");
                        // Any other status leaves the user on this screen with no navigation.
                        if (status.equals("1")) {
                            String customerId = jsonObject.getString("customer_id");
                            String token = jsonObject.getString("token");
                            String password = jsonObject.getString("password");
                            String firebaseToken = "";

                            if (jsonObject.has("firebase_token")) {
                                firebaseToken = jsonObject.getString("firebase_token");
                            }

                            onGoogleLoginSuccess(customerId, token, email, password, firebaseToken);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppUtils.showMessage(MainActivity.this, getResources().getString(R.string.something_went_wrong));
                        openLogin();
                    }
                }
            }
        }
    }

    /**
     * Request 1 continues the login only on RESULT_OK, so a cancelled language choice leaves this
     * screen waiting. Request 101 runs the connectivity check again whatever the result code.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
            autoLoginWithGoogle();
        } else if(requestCode == 101) {
            // Back from the network settings screen
            checkConnectionAndProceed();
        }
    }
}
