/*
 * Drives the Adis DTH recharge screen from start to finish against the test backend. It turns the
 * static flag on, opens the screen through the operator picker, loads customer info and sends a
 * heavy refresh from the plan dialog. It then opens plans and channels for the customer's zone,
 * picks a plan amount and proceeds to confirmation. Each step relies on state left by the one
 * before it: the typed customer number, the fetched amount and the plans screen's result. So the
 * steps must run in this order.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.core.AppConstants;

import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHChannelsActivity;
import com.fennotro.recharge.adisrecharge.AdisDTHPlansActivity;
import com.fennotro.shreerecharge.R;

/**
 * The Adis DTH screen as the operator picker opens it when the build uses the Adis screens
 * (AppConstants.ADIS_RECHARGE): customer care number, customer info, heavy refresh, plans by zone,
 * channels, proceed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdisDthTest extends BackendTestBase {

    /**
     * AppConstants.ADIS_RECHARGE is a static field that outlives the test, so it is switched back
     * after each test, whether the test passed or failed.
     */
    @After
    public void backToDefaultScreens() {
        AppConstants.ADIS_RECHARGE = false;
    }

    @Test
    public void showsCustomerPlansAndChannelsThenSubmits() {
        AppConstants.ADIS_RECHARGE = true;
        // The flag must already be true here, because the operator picker reads it to choose which
        // DTH screen to start.
        Intent picked = MobileRechargeTest.pickOperator("DTH", 3);
        assertEquals(AdisDTHActivity.class.getName(), picked.getComponent().getClassName());
        AdisDTHActivity screen = Robolectric.buildActivity(AdisDTHActivity.class, picked).setup().get();
        assertEquals("Tata Play", screen.operatorInput.getText().toString());
        // The check-operator button only turns visible once the screen's startup data has arrived,
        // so the test waits for it before typing.
        waitFor(() -> screen.checkOperatorButton.getVisibility() == View.VISIBLE);
        // the operator's customer care number, for the menu's call item
        waitFor(() -> "18002086633".equals(screen.customerCareNumber));
        // The customer number must be set before the info button is pressed, because the lookup
        // and the later heavy refresh both use this input.
        screen.customerNumberInput.setText("1098765432");
        screen.findViewById(R.id.btnCustomerInfo).performClick();
        // Bill rows are added only when the customer info reply has been handled, and that same
        // reply fills the amount that is checked next.
        waitFor(() -> screen.billLayout.getChildCount() > 0);
        assertEquals("265", screen.amountInput.getText().toString());

        screen.findViewById(R.id.btnPlan).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnHeavyRefresh).performClick();
        // The description view only exists once the refresh reply has produced a new dialog, so
        // the test waits for that view rather than reusing the earlier dialog.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription) != null);
        TextView refreshed = ShadowDialog.getLatestDialog().findViewById(R.id.tvDescription);
        assertTrue(refreshed.getText().toString().startsWith("Heavy refresh sent to 1098765432"));

        screen.findViewById(R.id.btnDTHPlan).performClick();
        // Confirming the dialog starts the plans screen for a result, with the zone taken from the
        // customer info loaded earlier.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        Intent plansIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("131", plansIntent.getStringExtra("zone"));
        AdisDTHPlansActivity plans = Robolectric.buildActivity(AdisDTHPlansActivity.class, plansIntent).setup().get();
        waitFor(() -> plans.tabLayout.getTabCount() == 2);
        // Idling the main looper runs the posted work that fills the list, so the adapter has a
        // first row to inflate.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView list = plans.findViewById(R.id.lvPlans);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.tvViewChannels).performClick();
        Intent channelsIntent = nextStarted();
        // Other intents may be started before the channels screen, including ones with no
        // component, so they are skipped until the channels activity appears.
        while (channelsIntent.getComponent() == null || !channelsIntent.getComponent().getClassName().equals(AdisDTHChannelsActivity.class.getName())) {
            channelsIntent = nextStarted();
        }
        AdisDTHChannelsActivity channels = Robolectric.buildActivity(AdisDTHChannelsActivity.class, channelsIntent).setup().get();
        assertEquals(2, channels.tabLayout.getTabCount());

        android.view.ViewGroup amounts = row.findViewById(R.id.amountLayout);
        // The last amount button in the first plan row sets the amount and finishes the plans
        // screen with it as the result.
        amounts.getChildAt(amounts.getChildCount() - 1).performClick();
        assertTrue(plans.isFinishing());
        // Robolectric does not deliver results on its own, so the plans screen's result intent is
        // handed back to the DTH screen for the request that opened it.
        shadowOf(screen).receiveResult(plansIntent, Activity.RESULT_OK, shadowOf(plans).getResultIntent());
        assertEquals("3000", screen.amountInput.getText().toString());

        screen.findViewById(R.id.btnProceed).performClick();
        Intent confirm = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DTHCustomerInfo.class.getName(), confirm.getComponent().getClassName());
    }
}
