package com.fennotro;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.android.volley.RequestQueue;
import com.google.firebase.FirebaseApp;

import app.core.AppUtils;
import app.core.SessionHelper;
import backend.Backend;

/**
 * Runs the backend stand-in on loopback for each test, with fresh state from its seed file.
 */
public abstract class BackendTestBase {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        // Firebase's background work fails here (its servers can't be reached): on a device the
        // platform's handler would see such a failure; in this JVM it is printed, not exited on.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
        }
        // What FirebaseInitProvider does when the app's process starts; Robolectric starts no providers.
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        // And what PicassoProvider does: Picasso.get() takes the app's context from it.
        org.robolectric.Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        // And what WorkManager's start-up initializer does.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(RuntimeEnvironment.getApplication(), new Configuration.Builder().build());
        }
        // A device whose language was chosen at the first start (LanguageTest clears it).
        RuntimeEnvironment.getApplication().getSharedPreferences("language_pref", android.content.Context.MODE_PRIVATE).edit().putString("language_code", "en").commit();
        backend = Backend.startDefault();
        AppUtils.customerId = "";
        AppUtils.token = "";
    }

    @After
    public void stopBackend() {
        // Requests the screens sent that are still on their way: their replies are not for the
        // next test's screens.
        SessionHelper.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
        if (backend != null) {
            backend.stop();
        }
    }

    /** LoginActivity with its location fix: Play services would deliver it through the screen's callback. */
    protected static LoginActivity openLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
        deliverFix(login.locationCallback);
        return login;
    }

    /** Hands a screen's location callback the fix Play services would deliver (Pune). */
    protected static void deliverFix(com.google.android.gms.location.LocationCallback callback) {
        android.location.Location fix = new android.location.Location("fused");
        fix.setLatitude(18.52);
        fix.setLongitude(73.85);
        callback.onLocationResult(com.google.android.gms.location.LocationResult.create(java.util.Collections.singletonList(fix)));
    }

    /** Opens a drop-down field's suggestions (as a tap on it does) and taps the one that reads this text. */
    protected static void pick(android.widget.AutoCompleteTextView field, String text) {
        field.showDropDown();
        android.widget.ListView list = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no suggestion " + text);
    }

    /** The same tap on the suggestion at this position, once the field's list has it. */
    protected static void pick(android.widget.AutoCompleteTextView field, int position) {
        waitFor(() -> field.getAdapter() != null && field.getAdapter().getCount() > position);
        pick(field, String.valueOf(field.getAdapter().getItem(position)));
    }

    /** Idles the main looper until the condition holds (Volley answers on its own threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the app starts and returns its intent. */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}
