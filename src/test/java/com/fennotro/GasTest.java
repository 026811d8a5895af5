/*
 * Exercises the gas bill screens: one test views the bill and pays its fetched amount, the other
 * skips viewing and pays the amount carried over from the repeated payment. Both reach the confirm
 * screen and pay through BroadbandTest.confirmed(), then read the backend's recorded transaction
 * and wallet.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.Gas;
import com.fennotro.recharge.GasBillConfirm;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.TransactionHistoryDetails;

/**
 * A gas bill fetched (VIEW_BILL) and paid (GAS_RECHARGE) from the repeat of an earlier gas
 * payment; last month's amount, which is not the bill's, is refused: kept as failed, listed so and
 * announced (the stand-in's refusal of an invalid amount, as every bill screen's payment meets it).
 */
@RunWith(RobolectricTestRunner.class)
public class GasTest extends BackendTestBase {

    @Test
    public void billFetchedAndPaid() {
        Gas gas = BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "7000123456"), Gas.class, "72");
        assertEquals("Indraprastha Gas", gas.operatorField.getText().toString());
        gas.customerIdField.setText("");
        gas.findViewById(R.id.btnViewBill).performClick();
        assertEquals(gas.getString(R.string.please_enter_customer_id), gas.customerIdField.getError().toString());

        gas.customerIdField.setText("7000123456");
        gas.findViewById(R.id.btnViewBill).performClick();
        GasBillConfirm confirm = MobileRechargeTest.open(gas, GasBillConfirm.class);
        assertEquals("Meena Iyer", confirm.nameText.getText().toString());
        assertEquals("Shree Gas Agency", confirm.distributorNameText.getText().toString());
        // The confirm screen's amount comes from the fetched bill, not from the earlier payment's
        // 1050.
        assertEquals("1103.50", confirm.amountInput.getText().toString());
        assertEquals(gas.getString(R.string.bill_payment_request_submitted), BroadbandTest.confirmed(gas, confirm, confirm.confirmButton, "2468", 7001));

        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("GAS", backend.transactions.get(0).optString("service"));
        assertEquals("Indraprastha Gas", backend.transactions.get(0).optString("operator_name"));
        // 2500 less 1103.50 leaves 1396.5.
        assertEquals(1396.5, backend.retailer("9765432100").balance, 0.001);
    }

    @Test
    public void lastMonthsAmountIsRefusedKeptAsFailedAndAnnounced() throws Exception {
        // The home screen and the details screen are kept in variables because the failure checks
        // below reuse them.
        HomeActivity home = BroadbandTest.maheshHome();
        TransactionHistoryDetails details = BroadbandTest.earlier(home, "7000123456");
        Gas gas = BroadbandTest.repeat(details, Gas.class, "72");
        // The repeat prefills the earlier payment's amount, and proceed goes to the confirm screen
        // with it without viewing the bill.
        assertEquals("1050", gas.amountField.getText().toString());
        gas.proceedButton.performClick();
        GasBillConfirm confirm = MobileRechargeTest.open(gas, GasBillConfirm.class);
        assertEquals("1050", confirm.amountInput.getText().toString());
        BroadbandTest.confirmed(gas, confirm, confirm.confirmButton, "2468", 7001);

        // Checks that the repeated transaction now shows as failed in the earlier transactions
        // list.
        BroadbandTest.failedInRecent(details, Gas.class, "72");
        assertTrue(MobileRechargeTest.announced(home, backend.retailer("9765432100"), "RECHARGE FAILED", "7000123456"));
        assertEquals("Failed", backend.transactions.get(0).optString("status"));
        // The refused payment takes nothing, so the wallet stays at 2500 even though a transaction
        // was recorded.
        assertEquals(2500.0, backend.retailer("9765432100").balance, 0.001);
    }
}
