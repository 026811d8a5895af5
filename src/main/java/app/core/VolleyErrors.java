/*
 * Turns a Volley error into a message for the user by checking its class in a fixed order. Auth,
 * parse and server failures are also sent to Crashlytics with the API name. Network, no-connection
 * and timeout failures only show a message, and an error matching none of the listed classes shows
 * nothing.
 */
package app.core;

import android.content.Context;


import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fennotro.shreerecharge.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public final class VolleyErrors {
    public static void showVolleyError(final Context context, VolleyError error, String api) {
        int errorString;
        if (error instanceof AuthFailureError) {
            errorString = R.string.auth_failure_error;
            AppUtils.showMessage(context, context.getResources().getString(errorString));
            // Auth failures are logged along with the message text, so the report shows which call
            // failed and what the user saw.
            logVolleyError(api, context.getResources().getString(errorString), error);
        } else if (error instanceof NetworkError) {
            errorString = R.string.network_error;
            AppUtils.showMessage(context, context.getResources().getString(errorString));
        } else if (error instanceof NoConnectionError) {
            errorString = R.string.no_connection_error;
            AppUtils.showMessage(context, context.getResources().getString(errorString));
        } else if (error instanceof ParseError) {
            errorString = R.string.parse_error;
            AppUtils.showMessage(context, context.getResources().getString(errorString));
            logVolleyError(api, context.getResources().getString(errorString), error);
        } else if (error instanceof ServerError) {
            errorString = R.string.server_error;
            AppUtils.showMessage(context, context.getResources().getString(errorString));
            logVolleyError(api, context.getResources().getString(errorString), error);
        } else if (error instanceof TimeoutError)
            AppUtils.showMessage(context, context.getResources().getString(R.string.timeout_error));
    }

    /**
     * Adds the API name and the message as log lines first, so they are attached to the report
     * that recordException then creates.
     */
    public static void logVolleyError(String api, String message, VolleyError error) {
        FirebaseCrashlytics.getInstance().log(api);
        FirebaseCrashlytics.getInstance().log(message);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
