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
import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.FastagConfirm;

/**
 * J31: a FASTag's details fetched (FASTAG_BILL_INFO) and its recharge paid (FASTAG_RECHARGE); an
 * unknown vehicle is told so and a low balance refused. Fastag is the screen the report's repeat
 * opens for a FASTag transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class FastagTest extends BackendTestBase {

    @Test
    public void tagFetchedAndRecharged() {
        Fastag fastag = BroadbandTest.open(Fastag.class);
        waitFor(() -> fastag.operators.size() == 2);
        BroadbandTest.pickOperator(fastag, fastag.operatorInput, 0);
        fastag.onViewInfoClick(null);
        assertEquals(fastag.getString(R.string.please_enter_vehicle_registration_number), fastag.vehicleNumberInput.getError().toString());

        fastag.vehicleNumberInput.setText("MH12AB1234");
        fastag.onViewInfoClick(null);
        FastagConfirm confirm = MobileRechargeTest.open(fastag, FastagConfirm.class);
        assertEquals("Vikas Jadhav", confirm.customerNameView.getText().toString());
        assertEquals("Maruti Swift", confirm.vehicleModelView.getText().toString());
        assertEquals("500.00", confirm.amountInput.getText().toString());
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("FasTag", backend.transactions.get(0).optString("service"));
        assertEquals(4500.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(fastag.getString(R.string.recharge_request_submitted), BroadbandTest.resultTitle(fastag, confirm, 7001));
    }

    @Test
    public void unknownVehicleAndLowBalanceAreRefused() {
        Fastag fastag = BroadbandTest.open(Fastag.class);
        waitFor(() -> fastag.operators.size() == 2);
        BroadbandTest.pickOperator(fastag, fastag.operatorInput, 0);
        fastag.vehicleNumberInput.setText("MH01ZZ0000");
        fastag.onViewInfoClick(null);
        waitFor(() -> "Bill not found for this number".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        backend.retailer("9876543210").balance = 100;
        fastag.vehicleNumberInput.setText("MH12AB1234");
        fastag.onViewInfoClick(null);
        FastagConfirm confirm = MobileRechargeTest.open(fastag, FastagConfirm.class);
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("fastag_recharge:")));
        assertEquals(0, backend.transactions.size());
    }
}
