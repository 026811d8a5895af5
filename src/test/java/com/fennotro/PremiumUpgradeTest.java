/*
 * Upgrades an account to premium through HomeActivity's toolbar menu. openFromMenu() opens
 * UpgradeToPremium from the started-for-result intent and keeps both home and that intent in
 * fields, because the first test later feeds the screen's result back to the same home. The
 * upgrade button asks in a dialog that clickDialogButton() answers. A cancel leaves the screen
 * open, a confirm charges the wallet once and finishes with RESULT_OK, and a balance below the
 * charge is refused with nothing changed.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;
import backend.Backend;
import com.fennotro.shreerecharge.R;

/** The premium upgrade, from HomeActivity's menu, paid from the wallet in the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeTest extends BackendTestBase {

    private HomeActivity home;
    private Intent started;

    /** Opens UpgradeToPremium from the home menu of the saved login, as HomeActivity starts it (for a result, code 1111). */
    private UpgradeToPremium openFromMenu() {
        home = SupportReferRewardsTest.openHome();
        // The item of the menu that HomeActivity puts on its toolbar.
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.miUpgradetoPremium, 0);
        // This local IntentForResult shadows the started field; only its intent is kept in the
        // field below for receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        // The request code must be 1111, and receiveResult later replays the result against this
        // same intent.
        assertEquals(1111, started.requestCode);
        this.started = started.intent;
        UpgradeToPremium premium = AllServicesTest.open(UpgradeToPremium.class, started.intent);
        // The conditions load asynchronously, and two rows are expected before condition() reads
        // them.
        waitFor(() -> premium.conditionsLayout.getChildCount() == 2);
        return premium;
    }

    /** Clicks the button with that label in the dialog on screen. */
    private static void clickDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once if no dialog is showing, instead of clicking a button in a dismissed one.
        assertTrue(dialog.isShowing());
        LaunchRoutingTest.findButton(dialog.getWindow().getDecorView(), label).performClick();
    }

    private static String condition(UpgradeToPremium premium, int i) {
        // Each condition row holds its text in a TextView with the id textView.
        return ((TextView) premium.conditionsLayout.getChildAt(i).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void upgradeAfterACancelMakesTheAccountPremiumOnce() throws Exception {
        HomeDashboardTest.loggedIn();
        UpgradeToPremium premium = openFromMenu();
        assertEquals("Higher commission on every recharge", condition(premium, 0));
        assertEquals("Priority support", condition(premium, 1));
        assertEquals(premium.getString(R.string.rupee) + " 499.00", premium.chargesText.getText().toString());

        // Cancel closes the question and leaves the screen as it was.
        LaunchRoutingTest.findButton(premium.getWindow().getDecorView(), "Upgrade").performClick();
        clickDialogButton(premium.getString(R.string.cancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(premium.isFinishing());

        LaunchRoutingTest.findButton(premium.getWindow().getDecorView(), "Upgrade").performClick();
        // The screen's button and the dialog's confirm share the label Upgrade: the click above
        // opens the dialog and this one confirms.
        clickDialogButton("Upgrade");
        waitFor(premium::isFinishing);
        assertEquals("Your account is now premium.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());
        // Charged once.
        Backend.Retailer retailer = backend.retailer("9876543210");
        assertEquals("1", retailer.profile.getString("is_premium"));
        // 4501.00 + 499.00 = 5000.00, so the wallet was charged the shown price exactly once.
        assertEquals(4501.0, retailer.balance, 0.001);

        // Home takes the result and reloads the profile, which now says premium.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(premium).getResultIntent());
        // The profile reload runs asynchronously after the result, so the test waits for
        // AppUtils.currentUser instead of asserting at once.
        waitFor(() -> "1".equals(AppUtils.currentUser.is_premium));
    }

    @Test
    public void upgradeWithoutEnoughBalanceIsRefused() throws Exception {
        // The account whose wallet holds 100.00.
        HomeDashboardTest.loggedIn("9822000004", "Low@12345", "904");
        UpgradeToPremium premium = openFromMenu();

        LaunchRoutingTest.findButton(premium.getWindow().getDecorView(), "Upgrade").performClick();
        clickDialogButton("Upgrade");
        waitFor(() -> "Insufficient wallet balance.".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(premium.isFinishing());
        Backend.Retailer retailer = backend.retailer("9822000004");
        assertEquals("0", retailer.profile.getString("is_premium"));
        // 100.00 is below the 499.00 charge, so both the balance and the is_premium flag stay as
        // they were.
        assertEquals(100.0, retailer.balance, 0.001);
    }
}
