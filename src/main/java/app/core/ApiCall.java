/*
 * Sends one encrypted POST to a server endpoint through the shared Volley queue and turns the
 * decrypted reply into either a listener call or an app-level reaction. The constructor can show a
 * non-cancelable progress dialog at once, so send() is expected to follow, and both reply paths
 * close it through dismissProgress. getParams builds a JSON body from the caller's parameters plus
 * session fields, encrypts it and pairs it with a hash. Reply codes for bad requests, server
 * errors, PIN, password, deactivation and ledger problems are handled here. Any other decrypted
 * reply, except the UNHANDLED code, goes to the listener with error false.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import app.request.RequestConfig;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.EnterPIN;
import com.fennotro.shreerecharge.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import app.dialog.ConfirmDialog;
import app.util.HashUtils;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class ApiCall {
    /**
     * Used for resources, messages, the progress dialog and starting the PIN screen.
     */
    public Context context;

    /**
     * Host for the confirm dialog shown when a reply cannot be decrypted.
     */
    public Activity activity;
    public String endpoint;
    /**
     * Each value must be text produced by AppUtils.encrypt, because getParams decrypts every value
     * before it builds the JSON body.
     */
    public HashMap<String, String> params;
    public ApiResponseListener listener;
    /**
     * Unboxed in the constructor and in dismissProgress, so it must not be null.
     */
    public Boolean showProgress;
    /**
     * Created only when showProgress is true; otherwise it stays null.
     */
    public Dialog progressDialog;

    public ApiCall(Context context, Activity activity, String endpoint, HashMap<String, String> params, ApiResponseListener listener, Boolean showProgress) {
        this.context = context;
        this.endpoint = endpoint;
        this.params = params;
        this.listener = listener;
        this.showProgress = showProgress;
        this.activity = activity;
        if (showProgress) {
            if (progressDialog == null) {
                progressDialog = new Dialog(this.context);
                progressDialog.setContentView(R.layout.progress_dialog);
                progressDialog.setCancelable(false);
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // Any exception from show() is printed and construction goes on without the dialog, so
            // the request can still be sent.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A submit whose reply nobody reads: the screen moves on as soon as it is sent.
     */
    public ApiCall(Activity activity, String endpoint, HashMap<String, String> params) {
        this(activity, activity, endpoint, params, (result, error) -> { }, false);
    }

    /**
     * requestKind tells the caller's requests apart; the request itself is the same.
     */
    public ApiCall(Context context, Activity activity, String endpoint, HashMap<String, String> params, ApiResponseListener listener, Boolean showProgress, int requestKind) {
        this(context, activity, endpoint, params, listener, showProgress);
    }

    public void send() {
        // The session the request speaks for is the one when it is sent: a logout forgets it
        // right after sending, before the request goes out
        final String sessionCustomerId = AppUtils.customerId;
        final String sessionPassword = storedPassword(context);
        // The queue comes from a singleton built on the application context, so it is not tied to
        // this activity.
        RequestQueue request = SessionHelper.getInstance(context.getApplicationContext()).getRequestQueue();
        StringRequest req = new StringRequest(Request.Method.POST, endpoint, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Runs before any branch, so every reply path closes the dialog, including those
                // that return early.
                dismissProgress(ApiCall.this);

                // A null result means the reply could not be decrypted and takes the crash-report
                // branch below.
                String data = AppUtils.decrypt(response);
                if (data != null) {
                    // The bad-request and server-error branches only show a message and then leave
                    // the chain, so the final onResult("", true) still tells the listener.
                    if (data.equals(ResponseCode.BAD_REQUEST.toString()) || data.equals(ResponseCode.BAD_REQUEST_ALT.toString())) {
                        AppUtils.showMessage(context, context.getResources().getString(R.string.invalid_request));
                    } else if (data.equals(ResponseCode.SERVER_ERROR.toString())) {
                        AppUtils.showMessage(context, context.getResources().getString(R.string.something_went_wrong));
                    } else if (data.equals(ResponseCode.PIN_REQUIRED.toString())) {
                        // The listener learns of the error before the PIN screen opens, and the
                        // return keeps the closing error call from running a second time.
                        listener.onResult("", true);

                        Intent i = new Intent(context, EnterPIN.class);
                        context.startActivity(i);
                        return;
                    } else if (data.equals(ResponseCode.INVALID_PASSWORD.toString())) {
                        // This path and the deactivation path clear the session and return without
                        // calling the listener.
                        AppUtils.showMessage(context, context.getResources().getString(R.string.invalid_password));
                        AppUtils.clearSession(context);
                        return;
                    } else if (data.equals(ResponseCode.ACCOUNT_DEACTIVATED.toString())) {
                        AppUtils.showMessage(context, context.getResources().getString(R.string.your_account_has_been_deactivated));
                        AppUtils.clearSession(context);
                        return;
                    } else if ((data.equals(ResponseCode.LEDGER_ERROR.toString()) || data.equals(ResponseCode.LEDGER_ERROR_ALT.toString())) || data.equals(ResponseCode.LEDGER_ERROR_ALT2.toString())) {
                        // Ledger errors show a message only and do not call the listener.
                        AppUtils.showMessage(context, context.getResources().getString(R.string.ledger_error_msg));
                        return;
                    } else {
                        // Any other text is the payload for the listener; the UNHANDLED code
                        // instead clears the session without a message.
                        if (!data.equals(ResponseCode.UNHANDLED.toString())) {
                            listener.onResult(data, false);
                            return;
                        }

                        AppUtils.clearSession(context);
                        return;
                    }
                } else {
                    // Logs the endpoint and the raw reply to Crashlytics with a non-fatal
                    // exception, then shows a two-button dialog whose OK and Cancel actions both
                    // just dismiss it.
                    FirebaseCrashlytics.getInstance().log(endpoint);
                    FirebaseCrashlytics.getInstance().log(response);
                    FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));

                    String title = context.getResources().getString(R.string.error);
                    String message = context.getResources().getString(R.string.error_msg);
                    String ok = context.getResources().getString(R.string.ok);
                    RequestConfig okBtn = new RequestConfig(ok, R.drawable.ic_baseline_check_30, new OkClickAction());
                    String cancel = context.getResources().getString(R.string.cancel);
                    RequestConfig cancelBtn = new RequestConfig(cancel, R.drawable.ic_baseline_close_24, new CancelClickAction());
                    new ConfirmDialog(activity, title, message, false, okBtn, cancelBtn).show();
                }
                // Reached only after a bad request, a server error or an undecryptable reply.
                listener.onResult("", true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                dismissProgress(ApiCall.this);
                // Network failures and timeouts are reported by VolleyErrors, then the listener
                // gets empty text with error true.
                VolleyErrors.showVolleyError(context, error, endpoint);
                listener.onResult("", true);
            }
        }) {
            @Override
            public Map<String, String> getParams() {
                // Only two form fields go out: the encrypted body and its hash.
                HashMap<String, String> parameters = new HashMap<>();

                JSONObject obj = new JSONObject();
                try {
                    // Example: RequestLauncher stores encrypt(id) under product_id, and here it is
                    // decrypted back so the JSON holds the plain id.
                    for (String key : params.keySet()) {
                        obj.put(key, AppUtils.decrypt(params.get(key)));
                    }
                    // The session fields are put after the caller's keys, so a caller key with the
                    // same name is overwritten.
                    obj.put("securityToken", AppConstants.SECURITY_TOKEN);

                    String commonToken = "2020";
                    String customerId = "";

                    // the public endpoint is sent without password and customer id
                    if (!endpoint.equals(ApiUrls.PUBLIC_ENDPOINT)) {
                        // The public-token endpoint still sends customer id and password but keeps
                        // the literal token. Every other endpoint uses the common token current
                        // when getParams runs, not the value at send().
                        if (!endpoint.equals(ApiUrls.PUBLIC_TOKEN_ENDPOINT)) {
                            commonToken = AppUtils.commonToken;
                        }
                        customerId = sessionCustomerId;
                        obj.put("password", sessionPassword);
                    }
                    obj.put("comman_token", commonToken);
                    obj.put("firebase_token", AppUtils.firebaseToken);
                    obj.put("customer_id", customerId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String request = obj.toString();
                String data = AppUtils.encrypt(request);
                // The hash is computed over the plain JSON text, not over the encrypted form.
                String hash = HashUtils.computeHash(request);

                parameters.put("data", data);
                parameters.put("hash", hash);
                return parameters;
            }
        };

        // Sets a 60-second timeout, zero retries and a backoff multiplier of 1, so the POST is
        // never resent automatically and a slow server ends in onErrorResponse.
        req.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
        request.add(req);
    }

    /** The saved password of the login: the Google login's, else the password login's, else "". */
    static String storedPassword(Context context) {
        String password = "";

        SharedPreferences shared_google = context.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
        // contains() checks only that the key exists, so a stored Google password wins even when
        // the password login also has one.
        if (shared_google.contains("pass")) {
            password = AppUtils.decrypt(shared_google.getString("pass", ""));
        } else {
            SharedPreferences shared_login = context.getSharedPreferences("login_pref", Context.MODE_PRIVATE);
            if (shared_login.contains("password")) {
                password = AppUtils.decrypt(shared_login.getString("password", ""));
            }
        }
        return password;
    }

    /**
     * Does nothing unless this call showed a dialog that is still showing, and any dismiss
     * exception is printed, so calling it more than once has no further effect.
     */
    public static void dismissProgress(ApiCall apiCall) {
        if (apiCall.showProgress) {
            if (apiCall.progressDialog != null) {
                if (apiCall.progressDialog.isShowing()) {
                    try {
                        apiCall.progressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
