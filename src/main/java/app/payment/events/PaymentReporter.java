/*
 * Holds the event dispatcher, session cache and SDK context used to send payment events, and reads
 * from the app manifest whether reporting is on.
 */
package app.payment.events;

import android.content.pm.PackageManager;
import android.os.Bundle;

import sdk.SdkContextHolder;

import session.SessionCache;


public final class PaymentReporter {
    public static PaymentReporter instance;
    public final EventDispatcher dbHelper;
    public final SessionCache cache;
    public final SdkContextHolder context;
    public final CallbackWrapper callbackWrapper;
    public final boolean reportingEnabled;

    public PaymentReporter(EventDispatcher dbHandler, SessionCache cache, SdkContextHolder context) {
        this.dbHelper = dbHandler;
        this.cache = cache;
        this.context = context;
        // Wraps the dispatcher so that EventCallbackHandler.onResult can reach its database
        // through this field.
        this.callbackWrapper = new CallbackWrapper(dbHandler);

        boolean reportingEnabled1;
        try {
            Bundle metaData = context.appContext.getPackageManager().getApplicationInfo(context.appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Reporting is off only when the metadata exists and sets the flag to false; missing
            // metadata, a missing key or an unknown package all leave it on.
            reportingEnabled1 = metaData == null || metaData.getBoolean("cashfree_pg_core_reporting_enabled", true);
        } catch (PackageManager.NameNotFoundException ignored) {
            reportingEnabled1 = true;
        }
        this.reportingEnabled = reportingEnabled1;
    }
}
