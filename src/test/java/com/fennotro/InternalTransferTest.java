package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.money_transfer.InternalPaymentTransfer;
import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.shreerecharge.R;

/**
 * The banking screen's internal transfer menu (MoneyTransferAEPS, which only the home
 * fragments left without an entry open, see the README) moves money from the AEPS wallet to the
 * main wallet after the PIN; the amount checks, the wrong PIN and the charge paid on top.
 */
@RunWith(RobolectricTestRunner.class)
public class InternalTransferTest extends BackendTestBase {

    /** The banking screen of a logged-in retailer whose home has loaded the services' status, showing this AEPS balance. */
    static MoneyTransferAEPS banking(String aepsBalance) {
        AllServicesTest.home();
        MoneyTransferAEPS banking = Robolectric.buildActivity(MoneyTransferAEPS.class).setup().get();
        waitFor(() -> aepsBalance.contentEquals(banking.aepsWalletBalanceText.getText()));
        return banking;
    }

    /** The transfer screen that the internal transfer menu's AEPS-to-main option opens. */
    static InternalPaymentTransfer aepsToMain(MoneyTransferAEPS banking) {
        banking.internalTransferLayout.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.recharge_layout).performClick();
        Intent opened = shadowOf(banking).getNextStartedActivity();
        InternalPaymentTransfer transfer = Robolectric.buildActivity(InternalPaymentTransfer.class, opened).setup().get();
        waitFor(() -> "Charges: ₹5.00".contentEquals(transfer.charges.getText()) && "5000.00".contentEquals(transfer.rechargeBalance.getText()));
        assertEquals("2500.00", transfer.aepsBalance.getText().toString());
        return transfer;
    }

    @Test
    public void aepsWalletToMainWalletWithPin() {
        InternalPaymentTransfer transfer = aepsToMain(banking("₹ 2500.00"));
        transfer.transferButton.performClick();
        assertEquals(transfer.getString(R.string.please_enter_amount), transfer.amountInput.getError().toString());
        transfer.amountInput.setText("2500.01");
        transfer.transferButton.performClick();
        assertEquals(transfer.getString(R.string.amount_should_be_less_than_or_equal_to_balance), transfer.amountInput.getError().toString());

        transfer.amountInput.setText("1000");
        transfer.transferButton.performClick();
        DmtTest.press(transfer.getString(R.string.yes));
        EnterPIN pin = DmtTest.openForResult(transfer, EnterPIN.class);
        pin.otpView.setText("1111");
        waitFor(() -> transfer.getString(R.string.please_enter_valid_pin).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pin.isFinishing());
        pin.otpView.setText("1234");
        waitFor(pin::isFinishing);
        MobileRechargeTest.returnResult(transfer, pin, 9874);
        waitFor(transfer::isFinishing);
        assertEquals("Rs 1000.00 transferred.", ShadowToast.getTextOfLatestToast());
        assertEquals(6000.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals("1495.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }

    @Test
    public void theChargeIsPaidOnTopOfTheAmount() {
        InternalPaymentTransfer transfer = aepsToMain(banking("₹ 2500.00"));
        // the whole balance passes the screen's check, but not the stand-in's with the charge
        transfer.amountInput.setText("2500");
        transfer.transferButton.performClick();
        DmtTest.yesAndPin(transfer);
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Insufficient wallet balance"));
        assertFalse(transfer.isFinishing());
        assertEquals("2500.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }
}
