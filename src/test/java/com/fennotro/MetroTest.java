package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;
import com.fennotro.recharge.more_services.Metro;
import com.fennotro.recharge.more_services.MetroConfirm;

/**
 * J35: a metro card recharged (METRO_RECHARGE) from the wallet; an empty card number is refused on
 * the form and a low balance by the stand-in. Metro is the screen the report's repeat opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MetroTest extends BackendTestBase {

    @Test
    public void cardRechargedAndLowBalanceRefused() {
        Metro metro = BroadbandTest.open(Metro.class);
        waitFor(() -> metro.operators.size() == 2);
        BroadbandTest.pickOperator(metro, metro.operatorInput, 0);
        metro.onProceedClick(null);
        assertEquals(metro.getString(R.string.please_enter_card_number), metro.numberInput.getError().toString());

        metro.numberInput.setText("MC1234567890");
        metro.amountInput.setText("200");
        metro.onProceedClick(null);
        MetroConfirm confirm = MobileRechargeTest.open(metro, MetroConfirm.class);
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Metro", backend.transactions.get(0).optString("service"));
        assertEquals(4800.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(metro.getString(R.string.recharge_request_submitted), BroadbandTest.resultTitle(metro, confirm, 7001));

        backend.retailer("9876543210").balance = 100;
        metro.onProceedClick(null);
        MetroConfirm low = MobileRechargeTest.open(metro, MetroConfirm.class);
        low.onConfirmClick(low.confirmButton);
        waitFor(() -> backend.log.stream().filter(l -> l.startsWith("metro_recharge:")).count() == 2);
        assertEquals(1, backend.transactions.size());
    }
}
