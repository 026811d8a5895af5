/*
 * Checks the home screen of a retailer whose session is written straight into storage rather than
 * made through the login screen. Each test builds HomeActivity, finds the home tab through the nav
 * host and waits for backend data before asserting. The tests also cover a tile launch, the exit
 * dialog on back, and a service the backend has switched off for the account.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;

/** The home dashboard of a logged-in retailer, from the stand-in: data, tiles, exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeDashboardTest extends BackendTestBase {

    /** The session LoginActivity leaves behind for the seed's first retailer. */
    static void loggedIn() {
        loggedIn("9876543210", "Retail@123", "1001");
    }

    /** The session LoginActivity leaves behind for this account. */
    static void loggedIn(String mobile, String password, String customerId) {
        // The credentials go into the app's stored login data and the id into a static field, so
        // any activity built later in the same test starts with this session.
        AppUtils.saveCredentials(RuntimeEnvironment.getApplication(), mobile, password);
        AppUtils.customerId = customerId;
    }

    static HomeFragment homeTab(HomeActivity home) {
        // The visible tab is the nav host's primary navigation fragment. The cast to HomeFragment
        // holds only while the home destination is shown, which is the case right after setup.
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_home);
        return (HomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void showsNameBalanceAndNews() {
        loggedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment tab = homeTab(home);
        // Balance and name appear only after the backend answers, so both are awaited; the balance
        // is shown with two decimals, 5000 as "5000.00".
        waitFor(() -> "5000.00".contentEquals(tab.walletBalance.getText()));
        waitFor(() -> "Ramesh Kumar".contentEquals(tab.memberName.getText()));
        // The name and mobile are also written into the activity's static header views, and these
        // are read directly.
        assertEquals("Ramesh Kumar", HomeActivity.customerNameText.getText().toString());
        assertEquals("9876543210", ((android.widget.TextView) HomeActivity.navigationView.getHeaderView(0).findViewById(R.id.tvMobileNumber)).getText().toString());
        assertTrue(tab.news.getText().toString().contains("commission raised"));
    }

    @Test
    public void tileOpensItsServiceAndBackAsksBeforeExit() {
        loggedIn();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment tab = homeTab(home);
        waitFor(() -> tab.rechargeGrid.getChildCount() > 0);
        // Drains every intent the home screen started on its own, so that the next intent read can
        // only come from the tile click.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // what the home screen opened by itself is not the tile's
        }
        tab.rechargeGrid.getChildAt(0).performClick();
        Intent tile = shadowOf(home).getNextStartedActivity();
        assertEquals(com.fennotro.recharge.MobileActivity.class.getName(), tile.getComponent().getClassName());
        // The first recharge tile opens the mobile recharge screen with the prepaid service type.
        assertEquals("Prepaid-Mobile", tile.getStringExtra("ServiceType"));

        // Back does not finish the activity; it raises a dialog, and pressing No must close the
        // dialog and leave the activity running.
        home.onBackPressed();
        android.app.Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        LaunchRoutingTest.findButton(exit.getWindow().getDecorView(), home.getString(R.string.no)).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void serviceTheBackendHasOffForTheRetailerIsRefused() {
        // The seed's third retailer has AEPS off.
        loggedIn("9765432100", "Shop@1234", "1000");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        HomeFragment tab = homeTab(home);
        waitFor(() -> "Mahesh Shinde".contentEquals(tab.memberName.getText()));
        // The tile must be refused with a toast instead of opening anything.
        tab.aepsSettlementLayout.performClick();
        assertEquals(home.getString(R.string.service_not_active), ShadowToast.getTextOfLatestToast());
    }
}
