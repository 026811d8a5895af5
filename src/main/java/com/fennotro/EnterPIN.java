/*
 * Gates entry behind a four-digit PIN or a device biometric, then opens the home screen or returns
 * a result to the launching screen. Digits come from an in-app keyboard wired to the PIN field. A
 * full field or the keyboard's submit leads to submitPin, while a recognized biometric sends a
 * token regeneration request instead. Both requests report to the same onResult, so requestType
 * records which one was sent last. A successful reply stores the returned token in AppUtils.token
 * and calls navigateAfterAuth, which acts on the isLogin, isRecharge and serviceType values read
 * from the launching intent.
 */
package com.fennotro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.os.ExecutorCompat;

import app.core.ApiCall;
import app.core.ApiResponseListener;
import app.core.ResponseCode;
import app.core.SimpleListener;
import app.core.ViewUtils;

import com.mukesh.OtpView;
import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.money_transfer.aeps.teldevik.TeldevikAEPSSettlement;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.eko.EkoMoneyTransfer;
import com.fennotro.money_transfer.dmt.go_processing.GPMoneyTransfer;
import com.fennotro.money_transfer.dmt.instant_pay.INSTPayMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.teldevik.TeldevikMoneyTransfer;
import com.fennotro.other_services.RTToRTTransferPayment;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.services.ServiceConfirm;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;
import com.fennotro.shreerecharge.R;
import com.fennotro.views.InAppKeyboard;

import app.request.RequestConfig;

import java.util.HashMap;
import java.util.concurrent.Executor;

import org.json.JSONObject;
import app.core.ApiUrls;
import app.core.AppUtils;
import app.dialog.ConfirmDialog;
import app.dialog.base.DialogHost;
import com.mukesh.OnOtpCompletionListener;

public class EnterPIN extends AppCompatActivity implements SimpleListener, ApiResponseListener {

    public OtpView otpView;
    public InAppKeyboard keyboard;
    public TextView forgotPinView, continueToLoginView, fingerprintLoginView;
    /**
     * isLogin is true when the screen is launched as the login gate. isRecharge and serviceType
     * are read only when no isLogin extra is present, and together they pick the result returned
     * by navigateAfterAuth.
     */
    public Boolean isLogin = false, isRecharge = false;
    public String serviceType = "";

    /**
     * requestType starts at 0, which matches neither constant, so onResult ignores any reply until
     * submitPin or a recognized biometric sets it to validatePinRequest (1) or fingerprintRequest
     * (2).
     */
    public Integer requestType = 0, validatePinRequest = 1, fingerprintRequest = 2;
    /**
     * Holds the prompt created by the latest authenticateWithBiometric call; each call replaces
     * it.
     */
    public BiometricPrompt biometricPrompt;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_p_i_n);
        otpView = findViewById(R.id.otp_view);
        keyboard = findViewById(R.id.keyboard);
        forgotPinView = findViewById(R.id.tvForgotPIN);
        continueToLoginView = findViewById(R.id.tvContinueToLogin);
        fingerprintLoginView = findViewById(R.id.tvLoginUsingFingerprint);
        // Input comes from the in-app keyboard, so touches on the field are consumed here
        otpView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The field's input connection is handed to the custom keyboard so its key presses edit
        // the PIN field directly. This activity is registered as the keyboard's submit listener,
        // which reaches onComplete.
        InputConnection ic = otpView.onCreateInputConnection(new EditorInfo());
        keyboard.setInputConnection(ic);
        keyboard.setSubmitListener(this);

        // The fingerprint option is shown, and the biometric check runs on open, unless
        // login_using_fingerprint exists and is false. A missing key counts as enabled.
        SharedPreferences sharedPreferences = getSharedPreferences("fingerprint_pref", Context.MODE_PRIVATE);
        if ((!sharedPreferences.contains("login_using_fingerprint")) || Boolean.valueOf(sharedPreferences.getBoolean("login_using_fingerprint", false))) {
            fingerprintLoginView.setVisibility(View.VISIBLE);
            checkBiometricAvailability();
        }

        // An isLogin extra wins: when it is present the recharge extras are not read at all.
        // isRecharge is only taken when ServiceType is also supplied.
        Intent intent = getIntent();
        if (intent.hasExtra("isLogin")) {
            isLogin = intent.getBooleanExtra("isLogin", false);
        } else if (intent.hasExtra("isRecharge") && intent.hasExtra("ServiceType")) {
            isRecharge = intent.getBooleanExtra("isRecharge", false);
            serviceType = intent.getStringExtra("ServiceType");
        }

        // Filling every digit submits at once, the same path as the keyboard's submit key.
        otpView.setOtpCompletionListener(new OnOtpCompletionListener() {
            @Override
            public void onOtpCompleted(String otp) {
                submitPin();
            }
        });

        ViewUtils.applyClickEffect(forgotPinView, continueToLoginView, fingerprintLoginView);
    }

    /**
     * Acts on the device's biometric status. Success opens the prompt straight away. Missing or
     * unavailable hardware hides the fingerprint option. No enrolled biometric shows a dialog
     * whose positive action is a SecuritySettingsOpener built with this activity. Any other status
     * leaves the screen unchanged. Called from onCreate and again from the fingerprint option's
     * click handler.
     */
    public final void checkBiometricAvailability() {
        try {
            BiometricManager biometricManager = BiometricManager.from(this);
            switch (biometricManager.canAuthenticate()) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    Log.d("MY_APP_TAG", "App can authenticate using biometrics.");
                    authenticateWithBiometric();
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    Log.e("MY_APP_TAG", "No biometric features available on this device.");
                    fingerprintLoginView.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                    Log.e("MY_APP_TAG", "Biometric features are currently unavailable.");
                    fingerprintLoginView.setVisibility(View.GONE);
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    String title = getResources().getString(R.string.app_name);
                    String message = getResources().getString(R.string.fingerprint_message);
                    String positiveButtonText = getResources().getString(R.string.register);
                    SecuritySettingsOpener securitySettingsOpener = new SecuritySettingsOpener(this);
                    RequestConfig requestAction1 = new RequestConfig(positiveButtonText, R.drawable.ic_baseline_add_task_24, securitySettingsOpener);
                    String negativeButtonText = getResources().getString(R.string.no);
                    NoOpPermissionCallback noOpPermissionCallbackB = new NoOpPermissionCallback();
                    RequestConfig requestAction2 = new RequestConfig(negativeButtonText, R.drawable.ic_baseline_close_24, noOpPermissionCallbackB);
                    new ConfirmDialog(this, title, message, false, requestAction1, requestAction2).show();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and shows the system biometric prompt. A recognized biometric does not log in by
     * itself: it sets requestType and asks the server to regenerate the token, and onResult
     * finishes the login. Errors, including the negative button that falls back to PIN entry, are
     * ignored and leave the PIN screen as it is. Each unrecognized attempt shows a message while
     * the prompt stays open.
     */
    public final void authenticateWithBiometric() {
        try {
            BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    requestType = fingerprintRequest;

                    HashMap<String, String> params = new HashMap<String, String>();
                    // The only parameter is the encoded flag "1"; no PIN is sent on this path.
                    params.put("regenerate_token", AppUtils.encode("1"));

                    new ApiCall(EnterPIN.this, EnterPIN.this, ApiUrls.REGENERATE_TOKEN, params, EnterPIN.this, true).send();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {}

                @Override
                public void onAuthenticationFailed() {
                    AppUtils.showMessage(EnterPIN.this, getResources().getString(R.string.authentication_failed));
                }
            };

            // Both branches deliver callbacks on the main thread, where the callbacks show
            // messages and start the request. getMainExecutor exists only from API 28 (P), so
            // older versions wrap a Handler on the main looper.
            Executor executor;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                executor = getMainExecutor();
            } else {
                Handler handler = new Handler(getMainLooper());
                executor = ExecutorCompat.create(handler);
            }
            biometricPrompt = new BiometricPrompt(EnterPIN.this, executor, authenticationCallback);
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(getResources().getString(R.string.login_using_fingerprint))
                    .setSubtitle(getResources().getString(R.string.login_using_your_fingerprint_registered_on_device))
                    .setNegativeButtonText(getResources().getString(R.string.login_using_pin))
                    .build();
            biometricPrompt.authenticate(promptInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only a trimmed PIN of exactly four characters. For example, "12 " trims to "12" of
     * length 2 and is rejected with a message, with focus back on the field. For a valid PIN,
     * requestType is set before the encoded PIN is sent, so onResult reads the reply as a PIN
     * check.
     */
    public final void submitPin() {
        Boolean isValid = true;
        if (otpView.getText().toString().trim().equals("") || otpView.getText().toString().trim().length() != 4) {
            isValid = false;
            AppUtils.showMessage(this, getResources().getString(R.string.please_enter_valid_pin));
            otpView.requestFocus();
        }

        if (isValid) {
            requestType = validatePinRequest;

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("pin", AppUtils.encode(otpView.getText().toString().trim()));

            new ApiCall(EnterPIN.this, EnterPIN.this, ApiUrls.VERIFY_PIN, params, EnterPIN.this, true).send();
        }
    }

    /**
     * Runs after either verification succeeds. In login mode it opens HomeActivity and closes this
     * screen. Otherwise it closes this screen, and in recharge mode it first sets RESULT_OK with
     * an intent carrying Status=true. That intent is never started, only returned as result data.
     * Its target class follows serviceType, with ServiceConfirm for any unlisted value, including
     * the empty default. Outside recharge mode no result is set, so the caller receives
     * RESULT_CANCELED.
     */
    public final void navigateAfterAuth() {
        if (isLogin) {
            startActivity(new Intent(EnterPIN.this, HomeActivity.class));
            finish();
        } else {
            if (isRecharge) {
                Intent intent = null;
                if (serviceType.equals("Mobile")) {
                    intent = new Intent(EnterPIN.this, MobileRechargeConfirm.class);
                } else if (serviceType.equals("DTH")) {
                    intent = new Intent(EnterPIN.this, DTHCustomerInfo.class);
                } else if (serviceType.equals("DMT")) {
                    intent = new Intent(EnterPIN.this, DMTMoneyTransfer.class);
                } else if (serviceType.equals("GP_DMT")) {
                    intent = new Intent(EnterPIN.this, GPMoneyTransfer.class);
                } else if (serviceType.equals("AePS Transfer")) {
                    intent = new Intent(EnterPIN.this, AEPSFundTransfer.class);
                } else if (serviceType.equals("AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, SettlementTransfer.class);
                } else if (serviceType.equals("Internal Payment Transfer")) {
                    intent = new Intent(EnterPIN.this, InternalPaymentTransfer.class);
                } else if (serviceType.equals("InstantPay AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, AEPSSettlement.class);
                } else if (serviceType.equals("INST_PAY_DMT")) {
                    intent = new Intent(EnterPIN.this, INSTPayMoneyTransfer.class);
                } else if (serviceType.equals("EKO_DMT")) {
                    intent = new Intent(EnterPIN.this, EkoMoneyTransfer.class);
                } else if (serviceType.equals("NETLINK_DMT")) {
                    intent = new Intent(EnterPIN.this, NetlinkMoneyTransfer.class);
                } else if (serviceType.equals("TELDEVIK_DMT")) {
                    intent = new Intent(EnterPIN.this, TeldevikMoneyTransfer.class);
                } else if (serviceType.equals("Teldevik AePS Settlement")) {
                    intent = new Intent(EnterPIN.this, TeldevikAEPSSettlement.class);
                } else if (serviceType.equals("Offline Bank Transfer")) {
                    intent = new Intent(EnterPIN.this, EkoOfflineBankTransfer.class);
                } else if (serviceType.equals("IFT")) {
                    intent  = new Intent(EnterPIN.this, RTToRTTransferPayment.class);
                } else {
                    intent = new Intent(EnterPIN.this, ServiceConfirm.class);
                }

                intent.putExtra("Status", true);
                setResult(Activity.RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Interprets replies according to requestType, and error replies are dropped without feedback.
     * For a PIN check, a body of "2" means a wrong PIN. Otherwise the body is parsed as JSON, and
     * only a PIN_VERIFIED status stores the token and navigates; any other status does nothing.
     * For the biometric path, TOKEN_REGENERATED does the same and any other status shows a failure
     * message. JSON parse or missing-key errors are caught and only printed.
     */
    @Override
    public final void onResult(String result, boolean isError) {
        if (!isError) {
            try {
                JSONObject jObject;
                if (requestType.compareTo(validatePinRequest) == 0) {
                    if (result.equals("2")) {
                        AppUtils.showMessage(EnterPIN.this, getResources().getString(R.string.please_enter_valid_pin));
                    } else {
                        jObject = new JSONObject(result);
                        if (jObject.getString("status").equals(ResponseCode.PIN_VERIFIED.toString())) {
                            AppUtils.token = jObject.getString("token");
                            navigateAfterAuth();
                        }
                    }
                } else if (requestType.compareTo(fingerprintRequest) == 0) {
                    jObject = new JSONObject(result);
                    if (jObject.getString("status").equals(ResponseCode.TOKEN_REGENERATED.toString())) {
                        AppUtils.token = jObject.getString("token");
                        navigateAfterAuth();
                    } else {
                        AppUtils.showMessage(EnterPIN.this, getResources().getString(R.string.failed_to_validate_fingerprint));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-runs the availability check, which opens the prompt again when biometrics are ready or
     * shows the enrollment dialog when none is enrolled.
     */
    public void onFingerprintLoginClick(View view) {
        try {
            checkBiometricAvailability();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onForgotPINClick(View view) {
        startActivity(new Intent(EnterPIN.this, ForgotPIN.class));
    }

    /**
     * Asks before leaving the PIN screen. The positive action is an EnterPinPermissionCallback
     * given this activity; the negative action is a NoOpPermissionCallback.
     */
    public void onContinueToLoginClick(View view) {
        String title = getResources().getString(R.string.continue_to_login);
        String message = getResources().getString(R.string.are_you_sure_you_want_to_go_to_login);
        String positiveButtonText = getResources().getString(R.string.continue_1);
        EnterPinPermissionCallback appPermissionCallbackA = new EnterPinPermissionCallback(this);
        RequestConfig requestAction1 = new RequestConfig(positiveButtonText, R.drawable.ic_baseline_exit_to_app_24, appPermissionCallbackA);
        String negativeButtonText = getResources().getString(R.string.no);
        NoOpPermissionCallback noOpPermissionCallbackA = new NoOpPermissionCallback();
        RequestConfig requestAction2 = new RequestConfig(negativeButtonText, R.drawable.ic_baseline_close_24, noOpPermissionCallbackA);
        new ConfirmDialog(this, title, message, false, requestAction1, requestAction2).show();
    }

    public void onFAQClick(View view) {
        startActivity(new Intent(EnterPIN.this, FAQ.class));
    }

    public void onContactClick(View view) {
        startActivity(new Intent(EnterPIN.this, Support.class));
    }

    /**
     * Opens the same Support screen as onContactClick, adding an email extra whose value is also
     * the string email.
     */
    public void onEmailClick(View view) {
        Intent intent = new Intent(EnterPIN.this, Support.class);
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    public void onDemoClick(View view) {
    }

    /**
     * Keyboard submit callback. It runs the same validation as a completed PIN field, so a short
     * PIN gets the error message.
     */
    @Override
    public final void onComplete() {
        submitPin();
    }

    /**
     * In login mode, back asks to exit instead of returning to an earlier screen. Otherwise the
     * default back behaviour finishes this screen with no result set.
     */
    @Override
    public final void onBackPressed() {
        if (isLogin) {
            String title = getResources().getString(R.string.exit);
            String message = getResources().getString(R.string.are_you_sure_you_want_to_exit);
            String positiveButtonText = getResources().getString(R.string.yes);

            ConfirmDialog.DialogActionListener appPermissionCallbackA = new ConfirmDialog.DialogActionListener() {
                @Override
                public void onAction(DialogHost dialog) {
                    ((ConfirmDialog) dialog).dismiss();
                    // Confirming exit sends the user to the home screen, finishes this activity
                    // and then ends the whole process with System.exit(0).
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    System.exit(0);
                }
            };
            RequestConfig requestAction1 = new RequestConfig(positiveButtonText, R.drawable.ic_baseline_exit_to_app_24, appPermissionCallbackA);
            String negativeButtonText = getResources().getString(R.string.no);
            // The negative button only dismisses the dialog.
            DismissAction dismissAction = new DismissAction();
            RequestConfig requestAction2 = new RequestConfig(negativeButtonText, R.drawable.ic_baseline_close_24, dismissAction);
            new ConfirmDialog(this, title, message, false, requestAction1, requestAction2).show();
        } else {
            super.onBackPressed();
        }
    }
}
