package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.RequestQueue;

import app.core.AppUtils;
import app.core.SessionHelper;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;

/** Logout from the drawer, and the session ending when the stand-in refuses the account. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends BackendTestBase {

    private static boolean savedLogin() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password");
    }

    /** The next login screen the app opens (what else it started on the way is let go). */
    private static Intent nextLogin() {
        Intent next = nextStarted();
        while (next.getComponent() == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        return next;
    }

    @Test
    public void drawerLogoutEndsTheSessionUntilTheNextSignIn() {
        HomeDashboardTest.loggedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment tab = HomeDashboardTest.homeTab(home);
        waitFor(() -> "5000.00".contentEquals(tab.walletBalance.getText()));
        HomeActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        LaunchRoutingTest.findButton(ask.getWindow().getDecorView(), home.getString(R.string.logout)).performClick();

        Intent next = nextLogin();
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(savedLogin());
        assertEquals("", AppUtils.customerId);
        assertTrue(home.isFinishing());
        // The logout carried the session, which the stand-in ended: the same login no longer opens home.
        waitFor(() -> backend.retailer("9876543210").signedOut);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the logout started is checked above
        }
        HomeDashboardTest.loggedIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        nextLogin();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());

        // Signing in again starts a new session; the old home screen's other refused requests are
        // not this login's answer.
        SessionHelper.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().cancelAll((RequestQueue.RequestFilter) request -> true);
        assertTrue(PasswordTest.logsIn("9876543210", "Retail@123"));
        assertFalse(backend.retailer("9876543210").signedOut);
    }

    @Test
    public void deactivatedAccountEndsTheSession() {
        // The seed's closed account, with the login a device kept from before.
        HomeDashboardTest.loggedIn("9123456780", "Closed@123", "1002");
        Robolectric.buildActivity(HomeActivity.class).setup();
        nextLogin();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.your_account_has_been_deactivated), ShadowToast.getTextOfLatestToast());
        assertFalse(savedLogin());
        assertEquals("", AppUtils.customerId);
    }
}
