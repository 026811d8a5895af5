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

import app.core.AppUtils;
import com.fennotro.shreerecharge.R;

/** J11: logout from the drawer, and the session ending when the stand-in refuses the account. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends BackendTestBase {

    private static boolean savedLogin() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password");
    }

    @Test
    public void drawerLogoutForgetsTheLoginAndOpensLogin() {
        HomeDashboardTest.loggedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("balance_url")));
        HomeActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        LaunchRoutingTest.findButton(ask.getWindow().getDecorView(), home.getString(R.string.logout)).performClick();

        Intent next = nextStarted();
        while (next.getComponent() == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(savedLogin());
        assertEquals("", AppUtils.customerId);
        assertTrue(home.isFinishing());
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("submitrequesturl")));
        // it carried the session, which the stand-in ended: the same login no longer opens home
        assertTrue(backend.log.stream().anyMatch(l -> l.startsWith("submitrequesturl") && l.contains("\"customer_id\":\"1001\"")));
        waitFor(() -> backend.retailer("9876543210").signedOut);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the logout started is checked above
        }
        HomeDashboardTest.loggedIn();
        Robolectric.buildActivity(HomeActivity.class).setup();
        next = nextStarted();
        while (next.getComponent() == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signingInAgainStartsANewSession() {
        backend.retailer("9876543210").signedOut = true;
        assertTrue(PasswordTest.logsIn("9876543210", "Retail@123"));
        assertFalse(backend.retailer("9876543210").signedOut);
    }

    @Test
    public void deactivatedAccountEndsTheSession() {
        HomeDashboardTest.loggedIn();
        backend.retailer("9876543210").active = false;
        Robolectric.buildActivity(HomeActivity.class).setup();
        Intent next = nextStarted();
        while (next.getComponent() == null || !LoginActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.your_account_has_been_deactivated), ShadowToast.getTextOfLatestToast());
        assertFalse(savedLogin());
        assertEquals("", AppUtils.customerId);
    }
}
