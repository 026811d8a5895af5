/*
 * Covers the Adis prepaid flow and the Remote Config banners on the same screen. The first test
 * turns the static flag on and opens the form through the operator picker. It then lets the typed
 * number pick the operator and circle, browses both plan screens, pays from the wallet with the
 * PIN, and checks the submitted dialog and the backend's balance. The second test fetches Remote
 * Config from a local server and waits for each carousel banner to download. The @After method
 * resets both the flag and Remote Config, because each one outlives a test.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import app.core.AppConstants;
import backend.RemoteConfigServer;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;
import com.fennotro.shreerecharge.R;

/**
 * With the Adis screens (AppConstants.ADIS_RECHARGE) the search screen's prepaid operator
 * picker opens AdisMobileActivity: operator check from the number, plans, wallet payment with the PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class AdisMobileTest extends BackendTestBase {

    @After
    public void backToDefaultScreens() {
        AppConstants.ADIS_RECHARGE = false;
        // Values fetched by the banner test would otherwise stay active in the Remote Config
        // singleton and change what later tests see.
        Task<Void> reset = FirebaseRemoteConfig.getInstance().reset();
        waitFor(reset::isComplete);
    }

    @Test
    public void adisPrepaidRecharge() {
        AppConstants.ADIS_RECHARGE = true;
        Intent form = MobileRechargeTest.pickOperator("Prepaid-Mobile", 2);
        assertEquals(AdisMobileActivity.class.getName(), form.getComponent().getClassName());
        AdisMobileActivity adis = Robolectric.buildActivity(AdisMobileActivity.class, form).setup().get();
        assertEquals("Vi", adis.txtOperator.getText().toString());
        // The circle list loads in the background, and the number check below depends on it, so
        // the test waits until all four circles are in.
        waitFor(() -> adis.circles.size() == 4);

        adis.txtMobileNumber.setText("7000012345");
        // Typing the number starts the operator check, so the test waits for its reply. The
        // operator ID view then changes from the picked operator to the detected one. getText
        // returns a CharSequence, hence contentEquals.
        waitFor(() -> "2".contentEquals(adis.tvOperatorID.getText()));
        assertEquals("Jio", adis.txtOperator.getText().toString());
        assertEquals("Delhi NCR", adis.txtCircle.getText().toString());

        adis.btnViewPlan.performClick();
        AdisMobilePlansActivity tabs = MobileRechargeTest.open(adis, AdisMobilePlansActivity.class);
        // The test waits for both the tab count and the first tab's three details, because tabs
        // can appear before their plan lists are filled.
        waitFor(() -> tabs.tabLayout.getTabCount() == 1 && tabs.plans.get(0).getDetailsList().size() == 3);

        adis.btnPlans.performClick();
        PlansActivity plans = MobileRechargeTest.open(adis, PlansActivity.class);
        // The second row of the plans list is clicked, and the plans screen finishes with that
        // plan's amount, which the next lines pass back to the form.
        plans.plansList.getAdapter().getView(1, null, plans.plansList).performClick();
        MobileRechargeTest.returnResult(adis, plans, 5477);
        assertEquals("239", adis.txtAmount.getText().toString());

        adis.btnProceed.performClick();
        MobileRechargeConfirm confirm = MobileRechargeTest.open(adis, MobileRechargeConfirm.class);
        // The test pays from the wallet using PIN 1234 and then waits for the confirm screen to
        // finish before returning its result.
        MobileRechargeTest.payFromWallet(confirm, confirm.confirmButton, "1234");
        waitFor(confirm::isFinishing);

        // the device's notification sound, which the submitted dialog plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Returning the confirm screen's result to the form is what shows the submitted dialog, so
        // the media info provider has to be set before this call.
        MobileRechargeTest.returnResult(adis, confirm, 2001);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(adis.getString(R.string.recharge_request_submitted), ((TextView) submitted.findViewById(R.id.tvTitle)).getText().toString());
        // The submission reaches the backend asynchronously, so the test waits for exactly one
        // recorded transaction.
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("7000012345", backend.transactions.get(0).optString("number"));
        // 239 debited, 2% of it credited as the package's commission
        assertEquals(4765.78, backend.retailer("9876543210").balance, 0.001);
    }

    @Test
    @Config(shadows = {KillSwitchTest.RemoteConfigAddress.class, KillSwitchTest.DeviceInstallation.class})
    public void bannersOfThePublishedStorageFolderShowInTheCarousel() throws Exception {
        // The remote settings name the Storage folder of the prepaid banners (service_banners).
        RemoteConfigServer remoteConfig = new RemoteConfigServer("stubs/backend/seed.json");
        // The local server has to be running before the fetch, and it is stopped in finally so
        // that a failed wait does not leave it running.
        remoteConfig.start();
        // An earlier launch's failed fetch would hold this one back (the SDK's backoff).
        KillSwitchTest.forgetFetchedConfig();
        try {
            // This points the shadowed Remote Config address at the local server, so the fetch
            // reads the seed file and not the network.
            KillSwitchTest.RemoteConfigAddress.baseUrl = remoteConfig.url();
            Task<Boolean> fetched = FirebaseRemoteConfig.getInstance().fetchAndActivate();
            waitFor(fetched::isComplete);
        } finally {
            remoteConfig.stop();
        }
        AppConstants.ADIS_RECHARGE = true;
        // The flag is set only after activation, so the new screen reads the fetched banner folder
        // when it starts.
        AdisMobileActivity adis = Robolectric.buildActivity(AdisMobileActivity.class, MobileRechargeTest.pickOperator("Prepaid-Mobile", 2)).setup().get();
        waitFor(() -> adis.carouselView.getVisibility() == View.VISIBLE);
        // The carousel's size is the number of banners found in that folder.
        assertEquals(2, adis.carouselView.getSize());

        // Each slot shows its banner, downloaded from the address Storage gives for it.
        for (int slot = 0; slot < 2; slot++) {
            adis.carouselView.setCurrentItem(slot);
            ImageView banner = adis.carouselView.findViewById(R.id.slider_image);
            // Picasso hands finished downloads over in batches, a moment later on the device's clock.
            waitFor(() -> {
                // Each poll moves the main looper's clock on by 100 ms, which lets the delayed
                // batch delivery happen. Otherwise the drawable would never be set while the test
                // waits.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return banner.getDrawable() != null;
            });
        }
    }
}
