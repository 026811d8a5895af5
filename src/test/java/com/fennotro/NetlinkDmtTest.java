/*
 * Drives Netlink money transfer from beginning to end. open() reaches NetlinkMobileVerification
 * through the second banking screen. Every later screen is built from the intent the previous
 * screen started, through nextStarted or DmtTest.openForResult. Results travel back through
 * MobileRechargeTest.returnResult, so a screen is opened, used, waited on until it finishes, and
 * only then returned. Assertions read both the screens and the backend: the first retailer's
 * balance, and each DMT sender's beneficiaries and used limit.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import com.fennotro.money_transfer.MoneyTransferAEPS2;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.netlink.NetlinkAddBeneficiary;
import com.fennotro.money_transfer.dmt.netlink.NetlinkBeneficiaries;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMobileVerification;
import com.fennotro.money_transfer.dmt.netlink.NetlinkMoneyTransfer;
import com.fennotro.money_transfer.dmt.netlink.NetlinkSenderRegistration;
import com.fennotro.money_transfer.dmt.netlink.NetlinkVerifyOTP;
import com.fennotro.shreerecharge.R;

/**
 * Netlink's money transfer from the second banking screen's tile: a new sender registers with the OTP sent to it and adds a
 * beneficiary whose account a penny drop verifies; a known sender deletes a beneficiary and sends
 * money to another with its PIN, the charges shown first (none for an amount no slab covers).
 */
@RunWith(RobolectricTestRunner.class)
public class NetlinkDmtTest extends BackendTestBase {

    /** Netlink's mobile verification, from the second money-transfer tile of the second banking screen. */
    static NetlinkMobileVerification open() {
        AllServicesTest.home();
        // The banking screen is built directly from its class, not reached by a tap.
        MoneyTransferAEPS2 banking = Robolectric.buildActivity(MoneyTransferAEPS2.class).setup().get();
        // A non-empty wallet balance shows that the screen's data has loaded before its tile is
        // tapped.
        waitFor(() -> banking.dmtWalletBalanceText.getText().length() > 0);
        banking.dmtMoneyTransfer2Layout.performClick();
        return AllServicesTest.open(NetlinkMobileVerification.class, nextStarted());
    }

    /**
     * Passes only once an adapter is set and holds exactly count rows, so count 0 also waits for
     * the list to load rather than passing at once.
     */
    static void waitForRows(ListView list, int count) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    @Test
    public void newSenderRegistersWithItsOtpAndAddsAVerifiedBeneficiary() throws Exception {
        // The first seeded retailer. Its wallet starts at 5000, which follows from the second
        // test: 2975 + 2000 + 25 = 5000.
        Backend.Retailer r = backend.retailers.get(0);
        NetlinkMobileVerification verify = open();
        verify.mobileInput.setText("9855566677");
        DmtTest.enter(verify);
        // An unknown number leads to registration, opened for a result and prefilled with that
        // number.
        NetlinkSenderRegistration registration = DmtTest.openForResult(verify, NetlinkSenderRegistration.class);
        assertEquals("9855566677", registration.mobileInput.getText().toString());
        registration.nameInput.setText("Kiran More");
        registration.registerButton.performClick();
        NetlinkVerifyOTP otp = DmtTest.openForResult(registration, NetlinkVerifyOTP.class);
        // The OTP is read from the backend's record of the code it texted to this number.
        otp.otpInput.setText(backend.textedCode("9855566677"));
        waitFor(otp::isFinishing);
        // Results are handed back innermost first: OTP to registration, then registration to
        // verification, which then starts the beneficiary list.
        MobileRechargeTest.returnResult(registration, otp, 0);
        MobileRechargeTest.returnResult(verify, registration, 0);

        NetlinkBeneficiaries list = AllServicesTest.open(NetlinkBeneficiaries.class, nextStarted());
        assertEquals("Kiran More", list.senderNameView.getText().toString());
        // A new sender has the whole 25000 monthly limit available.
        assertEquals("25000", list.availableView.getText().toString());
        waitForRows(list.beneficiaryList, 0);

        list.addButton.performClick();
        NetlinkAddBeneficiary add = DmtTest.openForResult(list, NetlinkAddBeneficiary.class);
        // The bank picker is used only after its three banks have loaded.
        waitFor(() -> add.bankNameInput.getAdapter() != null && add.bankNameInput.getAdapter().getCount() == 3);
        pick(add.bankNameInput, "STATE BANK OF INDIA");
        add.beneficiaryNameInput.setText("Anita");
        add.accountNumberInput.setText("30087654321");
        add.ifscCodeInput.setText("SBIN0000001");
        add.verifyButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnOK) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        // The penny drop replaces the typed name with the account holder's name the backend
        // returned.
        assertEquals("ANITA DESAI", add.beneficiaryNameInput.getText().toString());
        // The penny drop is paid from the wallet: 5000 - 3 = 4997.
        assertEquals(4997.0, r.balance, 0.001);
        add.addButton.performClick();
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 0);
        waitForRows(list.beneficiaryList, 1);
        // The backend keeps the beneficiary under its verified name, not the typed one.
        assertEquals("ANITA DESAI", backend.dmt.senders.get("9855566677").beneficiaries.get(0).getString("name"));
    }

    @Test
    public void knownSenderDeletesABeneficiaryAndSendsMoneyToAnother() {
        Backend.Retailer r = backend.retailers.get(0);
        NetlinkMobileVerification verify = open();
        verify.mobileInput.setText("9811122233");
        DmtTest.enter(verify);
        NetlinkBeneficiaries list = AllServicesTest.open(NetlinkBeneficiaries.class, nextStarted());
        // 20000 of the 25000 monthly limit is used
        assertEquals("5000", list.availableView.getText().toString());
        assertEquals("80%", list.countView.getText().toString());
        waitForRows(list.beneficiaryList, 2);

        DmtTest.row(list.beneficiaryList, 1).findViewById(R.id.btnDelete).performClick();
        // Deleting asks for confirmation, and the delete button of that prompt is pressed.
        DmtTest.press(list.getString(R.string.delete));
        waitForRows(list.beneficiaryList, 1);
        // The deletion reaches the sender's record in the backend as well as the list.
        assertEquals(1, backend.dmt.senders.get("9811122233").beneficiaries.size());

        DmtTest.row(list.beneficiaryList, 0).findViewById(R.id.btnSelect).performClick();
        NetlinkMoneyTransfer form = AllServicesTest.open(NetlinkMoneyTransfer.class, nextStarted());
        assertEquals("SURESH PATIL", form.beneficiaryNameInput.getText().toString());
        form.amountInput.setText("30000");
        form.viewChargesButton.performClick();
        // No charge slab covers 30000, so the toast joins the app's message to the backend's
        // reason.
        PasswordTest.toastShows(form.getString(R.string.failed_to_calculate_charges) + " No charges are set for this amount.");

        form.amountInput.setText("2000");
        form.viewChargesButton.performClick();
        // The charges are fetched and shown before the transfer is allowed to go on.
        waitFor(() -> "25.00".contentEquals(form.chargesText.getText()));
        form.transferButton.performClick();
        DmtTest.yesAndPin(form);
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("25.00", receipt.getStringExtra("CCF"));
        // 5000 - 2000 sent - 25.00 charge = 2975.
        assertEquals(2975.0, r.balance, 0.001);
        Robolectric.buildActivity(DMTReceipt.class, receipt).setup();
        // Building the receipt is enough here, and the sender's used amount grows from 20000 to
        // 22000.
        assertEquals(22000.0, backend.dmt.senders.get("9811122233").used, 0.001);
    }
}
