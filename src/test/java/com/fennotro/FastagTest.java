/*
 * Runs one FASTag flow end to end: the repeated earlier recharge opens the form with the operator
 * filled, an emptied vehicle number is checked for its field error, and the confirm screen's
 * fetched details are read before the shared confirmed() helper pays.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.Fastag;
import com.fennotro.recharge.more_services.FastagConfirm;
import com.fennotro.shreerecharge.R;

/**
 * A FASTag's details fetched (FASTAG_BILL_INFO) and its recharge paid (FASTAG_RECHARGE), from
 * the repeat of an earlier recharge; an empty vehicle number is refused on the form.
 */
@RunWith(RobolectricTestRunner.class)
public class FastagTest extends BackendTestBase {

    @Test
    public void tagFetchedAndRecharged() {
        Fastag fastag = BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "MH12AB1234"), Fastag.class, "191");
        assertEquals("ICICI Bank FASTag", fastag.operatorInput.getText().toString());
        fastag.vehicleNumberInput.setText("");
        fastag.findViewById(R.id.btnViewBill).performClick();
        // The same view bill button, clicked again after the field is refilled, is what opens the
        // confirm screen.
        assertEquals(fastag.getString(R.string.please_enter_vehicle_registration_number), fastag.vehicleNumberInput.getError().toString());

        fastag.vehicleNumberInput.setText("MH12AB1234");
        fastag.findViewById(R.id.btnViewBill).performClick();
        FastagConfirm confirm = MobileRechargeTest.open(fastag, FastagConfirm.class);
        assertEquals("Vikas Jadhav", confirm.customerNameView.getText().toString());
        assertEquals("Maruti Swift", confirm.vehicleModelView.getText().toString());
        assertEquals("500.00", confirm.amountInput.getText().toString());
        // confirmed() returns the title shown once the payment finishes.
        assertEquals(fastag.getString(R.string.recharge_request_submitted), BroadbandTest.confirmed(fastag, confirm, confirm.confirmButton, "2468", 7001));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("FasTag", backend.transactions.get(0).optString("service"));
        // The wallet's 2500 less the 500.00 prefilled on the confirm screen.
        assertEquals(2000.0, backend.retailer("9765432100").balance, 0.001);
    }
}
