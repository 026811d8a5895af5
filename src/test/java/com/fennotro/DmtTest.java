package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import com.fennotro.money_transfer.MoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTAddBeneficiary;
import com.fennotro.money_transfer.dmt.DMTBeneficiaries;
import com.fennotro.money_transfer.dmt.DMTCharges;
import com.fennotro.money_transfer.dmt.DMTMobileVerification;
import com.fennotro.money_transfer.dmt.DMTMoneyTransfer;
import com.fennotro.money_transfer.dmt.DMTMyEarning;
import com.fennotro.money_transfer.dmt.DMTReceipt;
import com.fennotro.money_transfer.dmt.DMTSenderRegistration;
import com.fennotro.money_transfer.dmt.DMTTransactionHistory;
import com.fennotro.money_transfer.dmt.DMTTransactionHistoryDetails;
import com.fennotro.money_transfer.dmt.DMTVerificationCode;
import com.fennotro.money_transfer.dmt.DMTWalletSummary;
import com.fennotro.shreerecharge.R;

/**
 * J50: the default DMT provider from the banking screen's tiles: a new sender registers with the
 * OTP sent to it, adds a beneficiary verified by a penny drop, and sends money with its PIN; the
 * charges, history with details, wallet summary and earnings read the transfer back. Then the
 * rules: the sender's limit, the charge slabs and a wallet too low for amount plus charge.
 */
@RunWith(RobolectricTestRunner.class)
public class DmtTest extends BackendTestBase {

    /** The banking screen of a logged-in retailer with money transfer active. */
    static MoneyTransfer banking() {
        AllServicesTest.home();
        MoneyTransfer banking = Robolectric.buildActivity(MoneyTransfer.class).setup().get();
        waitFor(() -> banking.dmtBalance.getText().length() > 0);
        return banking;
    }

    /** Clicks the button of the latest dialog that shows this text. */
    static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(press(dialog.getWindow().getDecorView(), text));
    }

    static boolean press(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            view.performClick();
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The mobile verification screen with this number submitted. */
    static DMTMobileVerification verify(MoneyTransfer banking, String mobile) {
        banking.dmtMoneyTransferLayout.performClick();
        DMTMobileVerification screen = AllServicesTest.open(DMTMobileVerification.class, nextStarted());
        screen.txtMobileNumber.setText(mobile);
        screen.onComplete();
        return screen;
    }

    /** A row view of a list, as the adapter makes it. */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The beneficiaries screen of an existing sender, from the banking screen. */
    static DMTBeneficiaries beneficiaries(MoneyTransfer banking, String mobile) {
        verify(banking, mobile);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        DMTBeneficiaries list = AllServicesTest.open(DMTBeneficiaries.class, nextStarted());
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() > 0);
        return list;
    }

    /** The transfer form for a beneficiary row, its mode chosen and the amount typed, charges shown. */
    static DMTMoneyTransfer transferForm(DMTBeneficiaries list, int position, String amount) {
        row(list.beneficiaryList, position).findViewById(R.id.btnSelect).performClick();
        DMTMoneyTransfer form = AllServicesTest.open(DMTMoneyTransfer.class, nextStarted());
        waitFor(() -> form.modeInput.getAdapter() != null && form.modeInput.getAdapter().getCount() == 2);
        form.modeInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        form.amountInput.setText(amount);
        form.onViewChargesClick(form.viewChargesButton);
        return form;
    }

    /** Confirms the transfer and answers the PIN screen. */
    /** A wrong code is refused with "Invalid OTP"; then the code the stand-in texted to the number goes in. */
    static void wrongThenSentOtp(Backend backend, TextView otpView, String mobile) {
        String sent = backend.dmt.sms.get(mobile);
        otpView.setText(sent.equals("000000") ? "111111" : "000000");
        PasswordTest.toastShows("Invalid OTP");
        otpView.setText(sent);
    }

    static void confirmWithPin(DMTMoneyTransfer form) {
        form.onTransferClick(form.transferButton);
        yesAndPin(form);
    }

    /** Says yes to a transfer form's confirmation and answers the PIN screen it opens. */
    static void yesAndPin(Activity form) {
        press(form.getString(R.string.yes));
        Intent pin = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(EnterPIN.class.getName(), pin.getComponent().getClassName());
        assertEquals(EnterPIN.class.getName(), nextStarted().getComponent().getClassName());
        shadowOf(form).receiveResult(pin, Activity.RESULT_OK, new Intent().putExtra("Status", true));
    }

    @Test
    public void newSenderRegistersAddsVerifiedBeneficiaryAndSendsMoney() {
        Backend.Retailer r = backend.retailers.get(0);
        MoneyTransfer banking = banking();
        DMTMobileVerification short_ = verify(banking, "98333");
        PasswordTest.toastShows(short_.getString(R.string.please_enter_valid_mobile_number));

        verify(banking, "9833344455");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnContinue).performClick();
        DMTSenderRegistration registration = AllServicesTest.open(DMTSenderRegistration.class, nextStarted());
        assertEquals("9833344455", registration.mobileNumberInput.getText().toString());
        registration.senderNameInput.setText("Kiran More");
        registration.onRegisterClick(registration.registerButton);

        DMTVerificationCode code = AllServicesTest.open(DMTVerificationCode.class, nextStarted());
        DmtTest.wrongThenSentOtp(backend, code.otpView, "9833344455");
        DMTBeneficiaries list = AllServicesTest.open(DMTBeneficiaries.class, nextStarted());
        waitFor(() -> "25000".contentEquals(list.limitView.getText()));
        assertEquals(0, list.beneficiaryList.getAdapter() == null ? 0 : list.beneficiaryList.getAdapter().getCount());

        list.addButton.performClick();
        Intent toAdd = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(DMTAddBeneficiary.class.getName(), nextStarted().getComponent().getClassName());
        DMTAddBeneficiary add = Robolectric.buildActivity(DMTAddBeneficiary.class, toAdd).setup().get();
        waitFor(() -> add.bankList != null && add.bankList.size() == 3);
        add.bankInput.setText("STATE BANK OF INDIA");
        add.bankInput.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("SBIN0000001", add.ifscInput.getText().toString());
        add.accountNumberInput.setText("30087654321");
        add.onVerifyClick(add.verifyButton);
        waitFor(() -> "ANITA DESAI".contentEquals(add.beneficiaryNameInput.getText()));
        assertEquals(4997.0, r.balance, 0.001);

        add.mobileInput.setText("9822000111");
        add.ifscInput.setText("SBIX0000001");
        add.onAddClick(add.addButton);
        PasswordTest.toastShows("Invalid IFSC code.");
        add.ifscInput.setText("SBIN0000001");
        add.onAddClick(add.addButton);
        waitFor(add::isFinishing);
        shadowOf(list).receiveResult(toAdd, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1);

        DMTMoneyTransfer form = transferForm(list, 0, "1500");
        waitFor(() -> "25.00".contentEquals(form.ccfText.getText()));
        confirmWithPin(form);
        Intent receipt = nextStarted();
        assertEquals(DMTReceipt.class.getName(), receipt.getComponent().getClassName());
        assertEquals("1500.00", receipt.getStringExtra("SuccessAmount"));
        assertTrue(receipt.getStringExtra("ReferenceNumber").startsWith("IMPS"));
        assertEquals(3472.0, r.balance, 0.001);
        Robolectric.buildActivity(DMTReceipt.class, receipt).setup();

        // the sender's limit now shows what was sent
        DMTBeneficiaries again = beneficiaries(banking, "9833344455");
        waitFor(() -> "23500".contentEquals(again.availableView.getText()));
    }

    @Test
    public void chargesHistoryWalletSummaryAndEarningsReadTheTransfersBack() {
        MoneyTransfer banking = banking();
        DMTMoneyTransfer form = transferForm(beneficiaries(banking, "9811122233"), 0, "800");
        waitFor(() -> "10.00".contentEquals(form.ccfText.getText()));
        confirmWithPin(form);
        String txnId = nextStarted().getStringExtra("RequestID");

        banking.dmtChargesLayout.performClick();
        DMTCharges charges = AllServicesTest.open(DMTCharges.class, nextStarted());
        charges.txtAmount.setText("1500");
        charges.onSearchClick(charges.btnSearch);
        waitFor(() -> charges.chargesLayout.getChildCount() == 3);
        assertEquals("IMPS", ((TextView) charges.chargesLayout.getChildAt(0).findViewById(R.id.tvMode)).getText().toString());
        assertEquals("25.00", ((TextView) charges.chargesLayout.getChildAt(0).findViewById(R.id.tvCCF)).getText().toString());

        banking.dmtTransactionHistoryLayout.performClick();
        DMTTransactionHistory history = AllServicesTest.open(DMTTransactionHistory.class, nextStarted());
        waitFor(() -> history.transactionListView.getAdapter() != null && history.transactionListView.getAdapter().getCount() == 1);
        row(history.transactionListView, 0).performClick();
        DMTTransactionHistoryDetails details = AllServicesTest.open(DMTTransactionHistoryDetails.class, nextStarted());
        assertEquals(txnId, details.transactionIdView.getText().toString());
        assertEquals("SURESH PATIL", details.receiverView.getText().toString());

        banking.dmtWalletSummaryLayout.performClick();
        DMTWalletSummary summary = AllServicesTest.open(DMTWalletSummary.class, nextStarted());
        waitFor(() -> summary.transactionList.getAdapter() != null && summary.transactionList.getAdapter().getCount() == 1);

        banking.dmtEarningLayout.performClick();
        DMTMyEarning earning = AllServicesTest.open(DMTMyEarning.class, nextStarted());
        waitFor(() -> "1".contentEquals(earning.countView.getText()));
        assertEquals("\u20B9 4.00", earning.earningView.getText().toString());
    }

    @Test
    public void transferStaysWithinTheSenderLimitAndTheWallet() {
        Backend.Retailer r = backend.retailers.get(0);
        MoneyTransfer banking = banking();
        DMTBeneficiaries list = beneficiaries(banking, "9811122233");
        // 20000 of the 25000 monthly limit is used: 6000 is refused, 10000 would cost 1% (100.00)
        DMTMoneyTransfer form = transferForm(list, 0, "6000");
        waitFor(() -> "60.00".contentEquals(form.ccfText.getText()));
        confirmWithPin(form);
        PasswordTest.toastShows("Amount exceeds the sender's remaining monthly limit of 5000.00.");
        assertEquals(5000.0, r.balance, 0.001);

        r.balance = 500;
        DMTMoneyTransfer low = transferForm(list, 0, "495");
        waitFor(() -> "10.00".contentEquals(low.ccfText.getText()));
        confirmWithPin(low);
        PasswordTest.toastShows("Insufficient wallet balance.");
        assertEquals(500.0, r.balance, 0.001);
    }
}
