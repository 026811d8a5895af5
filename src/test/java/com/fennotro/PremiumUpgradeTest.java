package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;
import backend.Backend;
import com.fennotro.shreerecharge.R;

/** J17: the premium upgrade, from HomeActivity's menu, paid from the wallet in the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PremiumUpgradeTest extends BackendTestBase {

    private HomeActivity home;
    private Intent started;

    /** Opens UpgradeToPremium from the home menu, as HomeActivity starts it (for a result, code 1111). */
    private UpgradeToPremium openFromMenu() {
        home = SupportReferRewardsTest.home();
        // The item of the menu that HomeActivity puts on its toolbar.
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.miUpgradetoPremium, 0);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1111, started.requestCode);
        assertEquals(UpgradeToPremium.class.getName(), started.intent.getComponent().getClassName());
        this.started = started.intent;
        UpgradeToPremium premium = Robolectric.buildActivity(UpgradeToPremium.class, started.intent).setup().get();
        waitFor(() -> premium.conditionsLayout.getChildCount() == 2);
        return premium;
    }

    /** Clicks the button with that label in the dialog on screen. */
    private static void clickDialogButton(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        Button button = findButton(dialog.getWindow().getDecorView(), label);
        button.performClick();
    }

    private static Button findButton(View view, String label) {
        if (view instanceof Button && label.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String condition(UpgradeToPremium premium, int i) {
        return ((TextView) premium.conditionsLayout.getChildAt(i).findViewById(R.id.textView)).getText().toString();
    }

    @Test
    public void upgradeWithEnoughBalanceMakesTheAccountPremium() throws Exception {
        UpgradeToPremium premium = openFromMenu();
        assertEquals("Higher commission on every recharge", condition(premium, 0));
        assertEquals("Priority support", condition(premium, 1));
        assertEquals(premium.getString(R.string.rupee) + " 499.00", premium.chargesText.getText().toString());

        findButton(premium.getWindow().getDecorView(), "Upgrade").performClick();
        clickDialogButton("Upgrade");
        waitFor(premium::isFinishing);

        Backend.Retailer retailer = backend.retailer("9876543210");
        assertEquals("1", retailer.profile.getString("is_premium"));
        assertEquals(4501.0, retailer.balance, 0.001);
        assertEquals("Your account is now premium.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(premium).getResultCode());

        // Home takes the result and reloads the profile, which now says premium.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, shadowOf(premium).getResultIntent());
        waitFor(() -> "1".equals(AppUtils.currentUser.is_premium));
    }

    @Test
    public void upgradeWithoutEnoughBalanceIsRefused() throws Exception {
        backend.retailer("9876543210").balance = 100;
        UpgradeToPremium premium = openFromMenu();

        findButton(premium.getWindow().getDecorView(), "Upgrade").performClick();
        clickDialogButton("Upgrade");
        waitFor(() -> "Insufficient wallet balance.".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(premium.isFinishing());
        Backend.Retailer retailer = backend.retailer("9876543210");
        assertEquals("0", retailer.profile.getString("is_premium"));
        assertEquals(100.0, retailer.balance, 0.001);
    }

    @Test
    public void cancelSendsNothing() throws Exception {
        UpgradeToPremium premium = openFromMenu();
        int requests = backend.log.size();
        findButton(premium.getWindow().getDecorView(), "Upgrade").performClick();
        clickDialogButton(premium.getString(R.string.cancel));
        waitFor(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(requests, backend.log.size());
        assertEquals("0", backend.retailer("9876543210").profile.getString("is_premium"));
    }
}
