/*
 * Launches MainActivity under different saved preferences and network states and checks which
 * screen it starts next, using the intent that nextStarted() returns. Saved state lives in three
 * preference files: app_open_pref holds the first-open flag, login_pref the encoded mobile and
 * password, and google_login_pref a Google sign-in. A valid saved login leads to EnterPIN with the
 * customer id set. A refused or unknown login falls back to login or onboarding, and no network
 * holds the launch on a dialog until Retry.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;

/** What MainActivity opens at launch. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest extends BackendTestBase {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Saves credentials the way a remembered login leaves them, each value passed through
     * AppUtils.encode, so the launch finds them under username and password.
     */
    private static void saveLogin(String mobile, String password) {
        app().getSharedPreferences("login_pref", Context.MODE_PRIVATE).edit()
                .putString("username", AppUtils.encode(mobile)).putString("password", AppUtils.encode(password)).commit();
    }

    @Test
    public void firstOpenShowsOnboardingThenLogin() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Once the first-open flag is false, onboarding is skipped and the same launch goes
        // straight to the login screen.
        app().getSharedPreferences("app_open_pref", Context.MODE_PRIVATE).edit().putBoolean("is_first_app_open", false).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void savedLoginLogsInAndOpensHome() {
        saveLogin("9876543210", "Retail@123");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(EnterPIN.class.getName(), next.getComponent().getClassName());
        // A correct saved password signs in against the backend, which sets the customer id of the
        // 9876543210 account to 1001.
        assertEquals("1001", AppUtils.customerId);
    }

    @Test
    public void savedGoogleLoginOpensHomeAndUnknownAccountFallsBack() {
        app().getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).edit()
                .putBoolean("is_google_login", true).putString("email", AppUtils.encode("ramesh.kumar@example.com")).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(EnterPIN.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("1001", AppUtils.customerId);
        // After signing in by email, the account's password is kept encrypted under pass, and
        // decrypting it gives that account's password.
        assertEquals("Retail@123", AppUtils.decrypt(app().getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).getString("pass", "")));

        app().getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).edit()
                .putString("email", AppUtils.encode("nobody@example.com")).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // An email the backend doesn't know falls back to onboarding, because this test never
        // cleared the first-open flag.
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void savedLoginWithWrongPasswordEndsOnLogin() {
        saveLogin("9876543210", "Wrong@123");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(app().getString(com.fennotro.shreerecharge.R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        // A refused saved password is dropped from login_pref.
        assertFalse(app().getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password"));
    }

    @Test
    public void offlineShowsNoInternetDialogAndRetries() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the launch offline, so a dialog shows and no screen is
        // started.
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The network is restored before Retry is pressed so the retried launch can proceed; with
        // the first-open flag unset it lands on onboarding.
        shadowOf(cm).setActiveNetworkInfo(online);
        android.widget.Button retry = findButton(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app().getString(com.fennotro.shreerecharge.R.string.retry));
        retry.performClick();
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /**
     * Walks the view tree depth first and returns the first Button whose text equals the given
     * text, or null if none does; contentEquals compares the text even when it is a styled
     * CharSequence.
     */
    static android.widget.Button findButton(android.view.View view, String text) {
        if (view instanceof android.widget.Button && text.contentEquals(((android.widget.Button) view).getText())) {
            return (android.widget.Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.Button found = findButton(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
