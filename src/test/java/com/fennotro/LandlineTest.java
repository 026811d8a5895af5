/*
 * Pays a repeated landline bill from the wallet and checks what the backend records, then shows
 * that the payment menu's wallet check stops an oversized bill before any transaction is stored.
 * Both tests start from landline(), so the form arrives already filled from the retailer's earlier
 * bill.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.Landline;
import com.fennotro.recharge.LandlineBillConfirm;
import com.fennotro.shreerecharge.R;

/**
 * A landline bill paid from the wallet through the payment menu (LANDLINE_RECHARGE) from the
 * repeat of an earlier one, whose "STD-number" fills both fields; the payment is kept the same way.
 * An empty number is refused on the form, a bill larger than the wallet in the payment menu.
 */
@RunWith(RobolectricTestRunner.class)
public class LandlineTest extends BackendTestBase {

    /**
     * Opens the form from the earlier bill 011-23456789 in the retailer's history, so the
     * operator, STD code and number come prefilled.
     */
    static Landline landline() {
        return BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "011-23456789"), Landline.class, "39");
    }

    @Test
    public void billPaidFromTheWallet() {
        Landline landline = landline();
        assertEquals("MTNL Delhi", landline.operatorInput.getText().toString());
        // The stored number is split at its hyphen: 011 goes to the STD code field and 23456789 to
        // the number field.
        assertEquals("011", landline.stdCodeInput.getText().toString());
        assertEquals("23456789", landline.landlineNumberInput.getText().toString());
        // Emptying the number must stop the form with a field error; the number is typed back
        // afterwards so the same form can go on.
        landline.landlineNumberInput.setText("");
        landline.proceedButton.performClick();
        assertEquals(landline.getString(R.string.please_enter_landline_number), landline.landlineNumberInput.getError().toString());
        landline.landlineNumberInput.setText("23456789");

        landline.proceedButton.performClick();
        LandlineBillConfirm confirm = MobileRechargeTest.open(landline, LandlineBillConfirm.class);
        assertEquals("MTNL Delhi", confirm.operatorView.getText().toString());
        MobileRechargeTest.payFromWallet(confirm, confirm.confirmButton, "2468");
        waitFor(confirm::isFinishing);
        assertEquals(landline.getString(R.string.bill_payment_request_submitted), BroadbandTest.resultTitle(landline, confirm, 6001));

        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Landline", backend.transactions.get(0).optString("service"));
        // The backend keeps the two fields joined again as STD-number, the same shape the history
        // entry had.
        assertEquals("011-23456789", backend.transactions.get(0).optString("number"));
        assertEquals("MTNL Delhi", backend.transactions.get(0).optString("operator_name"));
        assertEquals(1755.0, backend.retailer("9765432100").balance, 0.001);
    }

    @Test
    public void billLargerThanTheWalletIsRefusedInThePaymentMenu() {
        Landline landline = landline();
        // The balance is lowered only after the form is open, so the refusal comes from the
        // payment menu's own check.
        backend.retailer("9765432100").balance = 100;
        landline.proceedButton.performClick();
        LandlineBillConfirm confirm = MobileRechargeTest.open(landline, LandlineBillConfirm.class);
        MobileRechargeTest.payFromWallet(confirm, confirm.confirmButton, "2468");
        waitFor(() -> confirm.getString(R.string.your_wallet_balance_is_low).equals(ShadowToast.getTextOfLatestToast()));
        // No transaction is stored, so the refusal happens before any payment reaches the backend.
        assertEquals(0, backend.transactions.size());
    }
}
