package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.core.AppConstants;
import com.fennotro.recharge.MobileRechargeConfirm;
import com.fennotro.recharge.PlansActivity;
import com.fennotro.recharge.adisrecharge.AdisMobileActivity;
import com.fennotro.recharge.adisrecharge.AdisMobilePlansActivity;
import com.fennotro.shreerecharge.R;

/**
 * J22: with the Adis screens (AppConstants.ADIS_RECHARGE) the home tile's operator tap opens
 * AdisMobileActivity: operator check from the number, plans, wallet payment.
 */
@RunWith(RobolectricTestRunner.class)
public class AdisMobileTest extends BackendTestBase {

    @After
    public void backToDefaultScreens() {
        AppConstants.ADIS_RECHARGE = false;
    }

    @Test
    public void adisPrepaidRecharge() {
        HomeDashboardTest.loggedIn();
        RuntimeEnvironment.getApplication().getSharedPreferences("pin_pref", 0).edit().putBoolean("validate_pin", false).commit();
        AppConstants.ADIS_RECHARGE = true;
        Intent form = MobileRechargeTest.pickOperator("Prepaid-Mobile", 2);
        assertEquals(AdisMobileActivity.class.getName(), form.getComponent().getClassName());
        AdisMobileActivity adis = Robolectric.buildActivity(AdisMobileActivity.class, form).setup().get();
        assertEquals("Vi", adis.txtOperator.getText().toString());
        waitFor(() -> adis.circles.size() == 4);

        adis.txtMobileNumber.setText("7000012345");
        waitFor(() -> "2".contentEquals(adis.tvOperatorID.getText()));
        assertEquals("Jio", adis.txtOperator.getText().toString());
        assertEquals("Delhi NCR", adis.txtCircle.getText().toString());

        adis.onViewPlanClick(adis.btnViewPlan);
        AdisMobilePlansActivity tabs = MobileRechargeTest.open(adis, AdisMobilePlansActivity.class);
        waitFor(() -> tabs.tabLayout.getTabCount() == 1 && tabs.plans.get(0).getDetailsList().size() == 3);

        adis.btnPlans.performClick();
        PlansActivity plans = MobileRechargeTest.open(adis, PlansActivity.class);
        plans.plansList.getAdapter().getView(1, null, plans.plansList).performClick();
        MobileRechargeTest.returnResult(adis, plans, 5477);
        assertEquals("239", adis.txtAmount.getText().toString());

        adis.onProceedRechargeClick(adis.btnProceed);
        MobileRechargeConfirm confirm = MobileRechargeTest.open(adis, MobileRechargeConfirm.class);
        MobileRechargeTest.payFromWallet(confirm, false);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("7000012345", backend.transactions.get(0).optString("number"));
        assertEquals(4761.0, backend.retailer("9876543210").balance, 0.001);

        // the device's notification sound, which the submitted dialog plays
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        MobileRechargeTest.returnResult(adis, confirm, 2001);
        Dialog submitted = ShadowDialog.getLatestDialog();
        assertEquals(adis.getString(R.string.recharge_request_submitted), ((TextView) submitted.findViewById(R.id.tvTitle)).getText().toString());
    }
}
