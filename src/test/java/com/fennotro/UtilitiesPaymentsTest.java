/*
 * Pays a utility bill through UtilitiesPayments, opened by repeating an earlier payment. The
 * screen arrives with the operator already filled in. The test then checks the form's field errors
 * and completes the payment through the confirm screen. The backend is expected to record a single
 * Utilities Payments transaction.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.UtilitiesPayments;
import com.fennotro.recharge.more_services.UtilitiesPaymentsConfirm;
import com.fennotro.shreerecharge.R;

/**
 * A utility bill paid (UTILITIES_PAYMENT) from the wallet, from the repeat of an earlier one;
 * an empty number and amount are refused on the form.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesPaymentsTest extends BackendTestBase {

    @Test
    public void billPaid() {
        // Repeating an earlier payment opens the form prefilled, so the operator can be checked
        // without choosing it.
        UtilitiesPayments utilities = BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "PT0042177"), UtilitiesPayments.class, "201");
        assertEquals("Pune Municipal Corporation", utilities.operatorInput.getText().toString());
        utilities.numberInput.setText("");
        utilities.proceedButton.performClick();
        // An empty number is refused before the amount is looked at, and the error is set on the
        // number field.
        assertEquals(utilities.getString(R.string.please_enter_number), utilities.numberInput.getError().toString());
        utilities.numberInput.setText("PT0042177");
        utilities.amountInput.setText("");
        utilities.proceedButton.performClick();
        // With the number restored, an empty amount is the next refusal, and that error sits on
        // the amount field.
        assertEquals(utilities.getString(R.string.please_enter_coupon_amount), utilities.amountInput.getError().toString());

        utilities.amountInput.setText("350");
        utilities.proceedButton.performClick();
        UtilitiesPaymentsConfirm confirm = MobileRechargeTest.open(utilities, UtilitiesPaymentsConfirm.class);
        // The confirm screen is filled in with a PIN and a reference before it is confirmed, and
        // the message the form then shows is compared.
        assertEquals(utilities.getString(R.string.recharge_request_submitted), BroadbandTest.confirmed(utilities, confirm, confirm.confirmButton, "2468", 7001));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Utilities Payments", backend.transactions.get(0).optString("service"));
        // The wallet pays for the bill, so 350 taken from this retailer's 2500 leaves 2150.
        assertEquals(2150.0, backend.retailer("9765432100").balance, 0.001);
    }
}
