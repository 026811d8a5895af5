package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.Water;
import com.fennotro.recharge.more_services.WaterConfirm;
import com.fennotro.shreerecharge.R;

/**
 * J37: a water bill paid (WATER_BILL_PAYMENT) from the wallet; an empty consumer id is refused on
 * the form and an unknown consumer by the stand-in. Water is the screen the report's repeat opens.
 * Its operators come from OPERATOR_LIST, the list it shares with the Adis DTH, insurance and
 * Google Play screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterTest extends BackendTestBase {

    static WaterConfirm confirm(Water water, String consumer, String amount) {
        water.consumerIdInput.setText(consumer);
        water.amountInput.setText(amount);
        water.onProceedClick(null);
        return MobileRechargeTest.open(water, WaterConfirm.class);
    }

    @Test
    public void billPaidAndUnknownConsumerRefused() {
        Water water = BroadbandTest.open(Water.class);
        waitFor(() -> water.operators.size() == 10);
        BroadbandTest.pickOperator(water, water.operatorInput, 7);
        assertEquals("Pune Water Supply", water.operatorInput.getText().toString());
        water.onProceedClick(null);
        assertEquals(water.getString(R.string.please_enter_consumer_id), water.consumerIdInput.getError().toString());

        WaterConfirm unknown = confirm(water, "PW000000", "500");
        unknown.onConfirmClick(unknown.confirmButton);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("water_bill_payment:")));
        assertEquals(0, backend.transactions.size());

        WaterConfirm confirm = confirm(water, "PW778899", "1320");
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Water", backend.transactions.get(0).optString("service"));
        assertEquals(3680.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(water.getString(R.string.bill_payment_request_submitted), BroadbandTest.resultTitle(water, confirm, 7001));
    }
}
