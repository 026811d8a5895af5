/*
 * Checks the reports, profile and settings tabs of a logged-in home screen. select() and shown()
 * switch tabs through the static bottom navigation and read the fragment the nav host made
 * primary. texts(), findText() and clickText() walk view trees depth first, to read labels and to
 * press the clickable view showing a given text. sent() reads the backend's request log to confirm
 * a call went out. Each test also checks that the side drawer is locked closed on its tab.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.core.AppUtils;
import com.fennotro.profile.ChangePassword;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.ProfileFragment;
import com.fennotro.ui.ProfileFragmentNew;
import com.fennotro.ui.ReportsFragment;
import com.fennotro.ui.SettingsFragment;
import com.fennotro.wallet.WalletSummary;

/** The reports, profile and settings tabs of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest extends BackendTestBase {

    /** Selects the bottom-navigation item and returns the tab fragment it shows. */
    static Fragment select(HomeActivity home, int item) {
        // The tab switch goes through the static bottom navigation, which drives the nav host, so
        // the fragment comes from the host and not from the menu.
        HomeActivity.bottomNavigation.setSelectedItemId(item);
        return shown(home);
    }

    static Fragment shown(HomeActivity home) {
        // The condition is already true, so this call only gives the tab switch whatever settling
        // waitFor does before the host is read.
        waitFor(() -> true);
        Fragment host = home.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_activity_home);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Every text shown inside the view, depth first. */
    static List<String> texts(View view) {
        // A parent TextView is added before anything below it, and children follow in index order;
        // buttons count as TextViews, so their labels appear here too.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static String s(int res) {
        // Resolving through the application lets helpers compare against resource strings without
        // an activity at hand.
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static boolean drawerLocked() {
        // Only the start-side drawer is checked; LOCK_MODE_LOCKED_CLOSED means it can be neither
        // swiped nor opened while the tab is shown.
        return HomeActivity.drawerLayout.getDrawerLockMode(GravityCompat.START) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
    }

    @Test
    public void reportsTabShowsTheRetailersReportsAndOpensOne() {
        HomeActivity home = SupportReferRewardsTest.home();
        ReportsFragment reports = (ReportsFragment) select(home, R.id.navigation_reports);
        assertEquals(R.id.navigation_reports, HomeActivity.bottomNavigation.getSelectedItemId());
        assertTrue(drawerLocked());

        ListAdapter grid = reports.menuGrid.getAdapter();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Each grid cell is built fresh through the adapter, and its first text is taken as
            // the cell's label.
            labels.add(texts(grid.getView(i, null, reports.menuGrid)).get(0));
        }
        // A retailer (SR...) gets the fifteen own reports and none of a distributor's member reports.
        assertEquals(List.of(s(R.string.transaction_history), s(R.string.wallet_summary), s(R.string.my_earning),
                s(R.string.commission_report), s(R.string.payment_history), s(R.string.todays_sales_report),
                s(R.string.recharge_report), s(R.string.transaction_report), s(R.string.qr_collection_report),
                s(R.string.deposit_history), s(R.string.internal_payment_transfer_report), s(R.string.credit_debit_report),
                s(R.string.dmt_report), s(R.string.aeps_report), s(R.string.dth_wrong_recharge)), labels);

        // Position 1 is the second label, the wallet summary, so the intent started must name
        // WalletSummary.
        reports.menuGrid.performItemClick(grid.getView(1, null, reports.menuGrid), 1, 1);
        assertEquals(WalletSummary.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileTabShowsTheRetailerAndLogsOut() {
        HomeActivity home = SupportReferRewardsTest.home();
        ProfileFragment profile = (ProfileFragment) select(home, R.id.navigation_profile);
        assertTrue(drawerLocked());
        assertEquals("Ramesh Kumar", profile.customerName.getText().toString());
        assertEquals("SR1001", profile.userId.getText().toString());
        assertEquals("9876543210", profile.mobileNumber.getText().toString());
        assertTrue(texts(profile.changePasswordLayout).contains(s(R.string.change_password)));
        // The tab asks the stand-in for the full profile again.
        waitFor(() -> sent("customer_profile"));

        profile.changePasswordLayout.performClick();
        assertEquals(ChangePassword.class.getName(), nextStarted().getComponent().getClassName());

        // Logout asks first; confirming tells the server and ends the session here.
        profile.logoutLayout.performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(s(R.string.are_you_sure_you_want_to_logout)));
        // clickText needs a clickable view showing exactly the logout text, so the dialog's title
        // or message is never pressed by mistake.
        clickText(dialog.getWindow().getDecorView(), s(R.string.logout));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
        // After logout the stored password key is gone from login_pref and the static customer id
        // is blank, so the same session cannot resume.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).contains("password"));
        assertEquals("", AppUtils.customerId);
        // The server call follows the local sign-out, so it is awaited rather than checked at
        // once.
        waitFor(() -> sent("profileactionurl"));
    }

    @Test
    public void newProfileLayoutShowsEmailAndOpensProfileUpdate() {
        HomeActivity home = SupportReferRewardsTest.home();
        // The newer profile layout has no bottom-bar item, so it is reached by navigating the
        // controller directly.
        Navigation.findNavController(home, R.id.nav_host_fragment_activity_home).navigate(R.id.navigation_profile_new);
        ProfileFragmentNew profile = (ProfileFragmentNew) shown(home);
        assertEquals("Ramesh Kumar", profile.customerName.getText().toString());
        assertEquals("SR1001", profile.userId.getText().toString());
        assertEquals("ramesh.kumar@example.com", profile.emailText.getText().toString());
        profile.updateProfileButton.performClick();
        assertEquals(EKYCProfile.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void settingsTabShowsServicesAndHelpRows() {
        HomeActivity home = SupportReferRewardsTest.home();
        SettingsFragment settings = (SettingsFragment) select(home, R.id.navigation_settings);
        assertTrue(drawerLocked());

        // Seven help and settings rows, each with its subtitle.
        assertEquals(7, settings.settingsLayout.getChildCount());
        List<String> first = texts(settings.settingsLayout.getChildAt(0));
        assertTrue(first.contains(s(R.string.help)));
        assertTrue(first.contains(s(R.string.help_subheading)));
        assertTrue(texts(settings.settingsLayout.getChildAt(6)).contains(s(R.string.app_settings)));

        // A retailer's service grid: no fund transfer, registration or packages; padded to rows of three.
        List<String> cells = texts(settings.otherServicesGrid);
        assertTrue(cells.contains(s(R.string.my_commission)));
        assertTrue(cells.contains(s(R.string.rewards)));
        assertFalse(cells.contains(s(R.string.add_debit_fund)));
        assertFalse(cells.contains(s(R.string.member_registration)));
        assertFalse(cells.contains(s(R.string.edit_member)));
        assertTrue(cells.contains(s(R.string.internal_payment_transfer)));
        // The grid is padded to whole rows, so the cell count is a multiple of three whatever
        // services the retailer has.
        assertEquals(0, settings.otherServicesGrid.getChildCount() % 3);

        SupportReferRewardsTest.find(settings.settingsLayout, s(R.string.app_settings)).performClick();
        assertEquals(com.fennotro.settings.AppSettings.class.getName(), nextStarted().getComponent().getClassName());
    }

    private boolean sent(String path) {
        // The backend's log is streamed while the test holds the backend's monitor.
        synchronized (backend) {
            // The colon after the path keeps one request name from matching a longer one that
            // starts with it, such as customer_profile against customer_profile_x.
            return backend.log.stream().anyMatch(line -> line.startsWith(path + ":"));
        }
    }

    /** Clicks the view inside root that shows exactly this text. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        // A missing view fails the test with the text it looked for, instead of a
        // NullPointerException on the click.
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        view.performClick();
        // The click may start work, so the same already-true waitFor follows it before the caller
        // checks the result.
        waitFor(() -> true);
    }

    static View findText(View view, String text) {
        // A view must show exactly the text and have a click listener, so a plain label with the
        // same text is skipped. The first match in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        // Null when nothing in this subtree qualifies, which lets the caller's loop go on to the
        // next child.
        return null;
    }
}
