/*
 * Checks the caller's checkout options, picks a checkout activity and starts it from the host
 * activity for a result. One PaymentLauncher, reached through getInstance, keeps a CheckoutConfig.
 * startPayment fills it in this order: source and stage, then the caller's options, the token, and
 * network and device details. Along the way it clears and rewrites the session keys in the shared
 * PreferenceStore. When PaymentReporter is enabled, it also sends a PaymentEvent that carries app,
 * OS and device context. A missing option or an empty token skips the launch.
 */
package app.payment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import analytics.SdkContextHolder;
import analytics.UncaughtExceptionTracker;

import com.cashfree.pg.ui.amazonpay.AmazonPayActivity;
import com.cashfree.pg.ui.gpay.GooglePayActivity;
import com.cashfree.pg.ui.phonepe.CFPhonePayActivity;
import com.cashfree.pg.ui.simulator.CFUPITestActivity;
import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;
import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.cashfree.pg.utils.ApiConstants;
import com.cashfree.pg.utils.PaymentChannel;

import config.CheckoutConfig;

import events.EventTask;
import events.PaymentEvent;

import info.AppInfo;
import info.DeviceInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import app.payment.events.PaymentReporter;

import session.CheckoutSession;
import session.PreferenceStore;
import app.payment.events.EventDispatcher;
import app.util.InputUtils;

/**
 * Picks the checkout activity for the payment channel (web checkout, UPI, GPay,
 * PhonePe or Amazon Pay), fills the checkout config and starts it for a result.
 */
public final class PaymentLauncher {
    /**
     * Reused by every startPayment call on this instance. The method never replaces it and only
     * puts keys into it, so a key from an earlier call stays until a later call writes the same
     * key.
     */
    public CheckoutConfig params = new CheckoutConfig(1);

    /**
     * Returns the launcher cached in the static field ApiConstants.a, creating it when that field
     * is null.
     */
    public static PaymentLauncher getInstance() {
        if (ApiConstants.a == null) {
            synchronized (PaymentLauncher.class) {
                ApiConstants.a = new PaymentLauncher();
            }
        }
        return ApiConstants.a;
    }

    /**
     * @param extras  checkout options; appId, orderId, orderAmount, customerEmail and
     *                customerPhone are required
     * @param token   CF session token (must be non-empty)
     * @param mode    {@code "PROD"}/{@code "TEST"} — normalised to upper-case to drive
     *                {@code putConfig("stage", …)}
     * @param primary hex colour passed to the checkout screen, with the secondary
     *                colour hard-wired to {@code #FFFFFF}
     */
    public final void startPayment(
            Activity hostActivity,
            Map extras,
            String token,
            String mode,
            String primary) {
        // Fixed to NORMAL, which no case below names, so the switch takes the default branch and
        // launches CFPaymentActivity.
        final PaymentChannel channel = PaymentChannel.NORMAL;
        // When reporting is enabled, the uncaught-exception tracker is flagged as capturing before
        // any other step of the payment runs.
        if (PaymentReporter.INSTANCE.enabled) {
            UncaughtExceptionTracker tracker = UncaughtExceptionTracker.Holder.INSTANCE;
            Logger2.getInstance().debug("CFAnalyticsUncaughtExceptionHandler", "startCapturing");
            tracker.capturing = true;
        }
        // Upper-cased once so that "test" or "Test" also match the "TEST" checks, and stage,
        // environment and request id all carry the same form.
        final String normalisedMode = mode.toUpperCase();
        Intent launchIntent = switch (channel) {
            case UPI -> {
                final Intent upi;
                // In test mode the simulator activity is used. The mode marker goes into extras
                // rather than params, so it reaches the config through the copy loop further down.
                if (normalisedMode.equals("TEST")) {
                    extras.put("testUPIPaymentMode", "upi");
                    upi = new Intent(hostActivity, CFUPITestActivity.class);
                } else {
                    upi = new Intent(hostActivity, CFUPIPaymentActivity.class);
                }
                if (extras.containsKey("appName")) {
                    this.params.putConfig("upiClientPackage", extras.get("appName"));
                }
                yield upi;
            }
            case AMAZON_PAY, AMAZONPAY -> {
                final Intent amazon = new Intent(hostActivity, AmazonPayActivity.class);
                this.params.putConfig("paymentCode", "amazonpay");
                this.params.putConfig("testUPIPaymentMode", "amazonpay");
                yield amazon;
            }
            case GPAY -> {
                final Intent gpay;
                if (normalisedMode.equals("TEST")) {
                    extras.put("testUPIPaymentMode", "gpay");
                    gpay = new Intent(hostActivity, CFUPITestActivity.class);
                } else {
                    gpay = new Intent(hostActivity, GooglePayActivity.class);
                }
                this.params.putConfig("paymentMode", "gpay");
                yield gpay;
            }
            case PHONEPE -> new Intent(hostActivity, CFPhonePayActivity.class);
            default -> new Intent(hostActivity, CFPaymentActivity.class);
        };

        // Only these wrapper sources are kept. For example, "flutter-android" is stored as is,
        // while "ios" or a missing key becomes "app-sdk".
        final List<String> allowedSources = Arrays.asList(
                "flutter-android", "react-native-android", "cordova-android", "xamarin-android");
        final Object sdkSource = extras.containsKey("source")
                && allowedSources.contains(extras.get("source"))
                ? extras.get("source") : "app-sdk";
        this.params.putConfig("source", sdkSource);
        this.params.putConfig("stage", normalisedMode);

        // Checked in this order, and the loop stops at the first failure. If both appId and
        // orderId are missing, only appId is reported.
        final String[] required = {"appId", "orderId", "orderAmount", "customerEmail", "customerPhone"};
        String errorMessage = null;
        for (String key : required) {
            // A required value that is present but not a String makes this cast throw
            // ClassCastException.
            if (!extras.containsKey(key) || extras.get(key) == null || ((String) extras.get(key)).isEmpty()) {
                errorMessage = InputUtils.concat(key, " not provided");
                break;
            }
        }

        if (errorMessage == null) {
            // Every extras entry except "source" is copied after source and stage were set, so an
            // entry named "stage" replaces that value.
            for (String k : (Set<String>) extras.keySet()) {
                if ("source".equals(k)) {
                    continue;
                }
                this.params.putConfig(k, extras.get(k));
            }
            this.params.putConfig("tokenData", token);

            // The config is saved and the session and event steps run only for a non-empty token;
            // an empty one goes to the error branch without saving.
            if (!token.isEmpty()) {
                this.params.saveConfig(hostActivity);
                // Request id: Base64 of "orderId+token+stage".
                final String rawRequestId = ((String) extras.get("orderId")) + "+" + token + "+" + normalisedMode;
                // NO_WRAP keeps the encoded id on one line, and getBytes uses the platform default
                // charset. For example, orderId "ord1", token "tk" and mode "test" encode the text
                // "ord1+tk+TEST".
                final String requestId = Base64.encodeToString(rawRequestId.getBytes(), Base64.NO_WRAP);

                final CheckoutSession sessionManager = CheckoutSession.instance;
                // With no CheckoutSession nothing is stored, and the device info below is built
                // with a null user id.
                if (sessionManager != null) {
                    PreferenceStore store = (PreferenceStore) sessionManager.store;
                    String[] descriptors = {"token", "order_id", "environment", "payment_initiated", "request_id"};
                    // Five prefixed keys are removed and committed synchronously before the new
                    // values are written, so nothing from an earlier order survives.
                    // "payment_initiated" is cleared here and not set again in this method.
                    final SharedPreferences.Editor editor = store.prefs.edit();
                    final int count = descriptors.length;
                    for (int i = 0; i < count; i++) {
                        editor.remove(store.prefixedKey(descriptors[i]));
                    }
                    editor.commit();
                    ((PreferenceStore) sessionManager.store).put("request_id", requestId);
                    // A user id is created only when none is stored, so it persists across
                    // payments.
                    if (((PreferenceStore) sessionManager.store).get("user_id") == null) {
                        ((PreferenceStore) sessionManager.store).put("user_id", UUID.randomUUID().toString());
                    }
                    ((PreferenceStore) sessionManager.store).put("environment", normalisedMode);
                    ((PreferenceStore) sessionManager.store).put("token", token);
                    ((PreferenceStore) sessionManager.store).put("order_id", (String) extras.get("orderId"));
                }

                final String activeAppId = (String) extras.get("appId");
                final SdkContextHolder sdkContext = SdkContextHolder.get();
                JSONObject payload = new JSONObject();
                // If building the OS fields fails, the error is logged and the partial OS object
                // is still added. If the outer block fails, the payload stays partial but is still
                // serialised and sent.
                try {
                    payload.put("app", new AppInfo(sdkContext.context).toJson());
                    String osName = Build.VERSION.RELEASE;
                    String osBuild = Build.ID;
                    String osVersion = System.getProperty("os.version");
                    String buildTags = Build.TAGS;
                    // Rooted when built with test-keys, a known su binary exists, or "which su" prints a path.
                    boolean isDeviceRooted = buildTags != null && buildTags.contains("test-keys");
                    if (!isDeviceRooted) {
                        String[] paths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
                        for (String p : paths) {
                            if (new File(p).exists()) { isDeviceRooted = true; break; }
                        }
                        if (!isDeviceRooted) {
                            Process suProc = null;
                            try {
                                // A non-null first line means "which" printed a path for su. Any
                                // exception leaves the flag false, and the process is destroyed in
                                // every case.
                                suProc = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
                                BufferedReader reader = new BufferedReader(new InputStreamReader(suProc.getInputStream()));
                                isDeviceRooted = reader.readLine() != null;
                            } catch (Throwable ignored) {
                            } finally {
                                if (suProc != null) {
                                    suProc.destroy();
                                }
                            }
                        }
                    }

                    JSONObject osInfo = new JSONObject();
                    try {
                        osInfo.put("name", "Android");
                        osInfo.put("version", osName);
                        osInfo.put("build", osBuild);
                        osInfo.put("kernel_version", osVersion);
                        osInfo.put("rooted", isDeviceRooted);
                        osInfo.put("type", "os");
                    } catch (JSONException e2) {
                        Logger2.getInstance().error("CFOSContext", e2.getMessage());
                    }
                    payload.put("os", osInfo);
                    // The device context gets the stored user id, which was generated above if it
                    // was missing.
                    payload.put("device", new DeviceInfo(sessionManager == null ? null : ((PreferenceStore) sessionManager.store).get("user_id")).toJson());
                } catch (JSONException e) {
                    Logger2.getInstance().error("CFPaymentEvent", e.getMessage());
                }
                final String contextJson = payload.toString();
                final long timestamp = System.currentTimeMillis();
                new ArrayList<>();
                final PaymentReporter reporter = PaymentReporter.INSTANCE;
                // Checked separately from the tracker step, so an event is sent only while
                // reporting is enabled.
                if (reporter.enabled) {
                    final EventDispatcher dispatcher = reporter.dispatcher;
                    PaymentEvent event = new PaymentEvent(token,
                            activeAppId,
                            normalisedMode,
                            "16",
                            "android",
                            requestId,
                            "com.cashfree.pg@1.7.26+16",
                            contextJson,
                            timestamp,
                            new ArrayList<>());
                    // The event goes to the dispatcher's executor, so this method does not wait
                    // for it to be delivered.
                    dispatcher.executor.execute(new EventTask(dispatcher, event));
                }

                if (this.params != null) {
                    // getType() 0 is ConnectivityManager.TYPE_MOBILE; every other connected type
                    // is recorded as "Wifi", and no active network gives "NOT CONNECTED".
                    NetworkInfo network = ((ConnectivityManager) hostActivity.getSystemService("connectivity")).getActiveNetworkInfo();
                    if (network == null) {
                        this.params.putConfig("network_type", "NOT CONNECTED");
                    } else {
                        this.params.putConfig("network_type", network.getType() == 0 ? "Mobile" : "Wifi");
                    }
                    String pkg = hostActivity.getApplicationContext().getPackageName();
                    this.params.putConfig("package", pkg);
                    // Reads the device's Settings.Secure ANDROID_ID and adds it to the config next
                    // to the package name.
                    String androidId = Settings.Secure.getString(hostActivity.getContentResolver(), "android_id");
                    this.params.putConfig("android_id", androidId);
                }

                // The host activity receives the outcome in onActivityResult under request code
                // 9919.
                hostActivity.startActivityForResult(launchIntent, 9919);
            } else {
                // Reached only after every required option passed, so an empty token is the only
                // failure reported here.
                errorMessage = "Please provide a valid token";
            }
        }

        // Set either by the first missing required option or by an empty token. In both cases the
        // activity was not started, and the message goes to a_2.b with the host activity.
        if (errorMessage != null) {
            com.cashfree.pg.utils.a_2.b(hostActivity, errorMessage);
        }

        // These three keys are written on every call, after the launch or the error. The primary
        // colour comes from the caller, the secondary is fixed to white, and the order id is
        // always hidden.
        this.params.putConfig("color1", primary);
        this.params.putConfig("color2", "#FFFFFF");
        this.params.putConfig("hideOrderId", Boolean.TRUE);
    }
}
