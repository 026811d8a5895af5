package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.InsuranceConfirm;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.TransactionHistoryDetails;

/**
 * An insurance premium paid (INSURANCE_RECHARGE_SUBMIT) from the repeat of an earlier premium;
 * a missing birth date is refused on the form; a premium larger than the wallet is refused by the
 * stand-in and listed as failed (its refusal of a low balance, as every bill screen's payment meets it).
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest extends BackendTestBase {

    /** The confirm screen for the earlier premium, the birth date typed. */
    static InsuranceConfirm confirm(Insurance insurance) {
        insurance.birthDateInput.setText("02/11/1988");
        insurance.proceedButton.performClick();
        return MobileRechargeTest.open(insurance, InsuranceConfirm.class);
    }

    @Test
    public void premiumPaid() {
        Insurance insurance = BroadbandTest.repeat(BroadbandTest.earlier(BroadbandTest.maheshHome(), "HL20267788"), Insurance.class, "82");
        assertEquals("HDFC Life", insurance.operatorInput.getText().toString());
        insurance.proceedButton.performClick();
        assertEquals(insurance.getString(R.string.please_enter_birth_date), ShadowToast.getTextOfLatestToast());

        InsuranceConfirm confirm = confirm(insurance);
        assertEquals("1850", confirm.amountInput.getText().toString());
        assertEquals(insurance.getString(R.string.payment_request_submitted), BroadbandTest.confirmed(insurance, confirm, confirm.confirmButton, "2468", 8001));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Insurance", backend.transactions.get(0).optString("service"));
        assertEquals(650.0, backend.retailer("9765432100").balance, 0.001);
    }

    @Test
    public void premiumLargerThanTheWalletIsRefusedAndListedAsFailed() {
        TransactionHistoryDetails details = BroadbandTest.earlier(BroadbandTest.maheshHome(), "912345678");
        Insurance insurance = BroadbandTest.repeat(details, Insurance.class, "81");
        InsuranceConfirm confirm = confirm(insurance);
        assertEquals("3400", confirm.amountInput.getText().toString());
        BroadbandTest.confirmed(insurance, confirm, confirm.confirmButton, "2468", 8001);

        BroadbandTest.failedInRecent(details, Insurance.class, "81");
        assertEquals("Failed", backend.transactions.get(0).optString("status"));
        assertEquals(2500.0, backend.retailer("9765432100").balance, 0.001);
    }
}
