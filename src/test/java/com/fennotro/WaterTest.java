package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.Water;
import com.fennotro.recharge.more_services.WaterConfirm;
import com.fennotro.shreerecharge.R;

/**
 * A water bill paid (WATER_BILL_PAYMENT) from the wallet, from the repeat of an earlier one;
 * an empty consumer id is refused on the form. Water's operators come from OPERATOR_LIST, the list
 * it shares with the Adis DTH, insurance and Google Play screens.
 */
@RunWith(RobolectricTestRunner.class)
public class WaterTest extends BackendTestBase {

    @Test
    public void billPaid() {
        Water water = BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "PW778899"), Water.class, "141");
        assertEquals("Pune Water Supply", water.operatorInput.getText().toString());
        water.consumerIdInput.setText("");
        water.proceedButton.performClick();
        assertEquals(water.getString(R.string.please_enter_consumer_id), water.consumerIdInput.getError().toString());

        water.consumerIdInput.setText("PW778899");
        water.proceedButton.performClick();
        WaterConfirm confirm = MobileRechargeTest.open(water, WaterConfirm.class);
        assertEquals(water.getString(R.string.bill_payment_request_submitted), BroadbandTest.confirmed(water, confirm, confirm.confirmButton, "2468", 7001));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Water", backend.transactions.get(0).optString("service"));
        assertEquals(1180.0, backend.retailer("9765432100").balance, 0.001);
    }
}
