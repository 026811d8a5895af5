package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

import java.text.SimpleDateFormat;
import java.util.Date;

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
 * The default DMT provider from the banking screen's tiles (MoneyTransfer has no entry in the
 * app, see the README): a new sender registers with the OTP sent to it, adds a beneficiary verified
 * by a penny drop, and sends money with its PIN; the charges, history with details and its date
 * filter, wallet summary and earnings read a NEFT transfer back. Then the rules: the modes the
 * beneficiary's bank offers, the sender's limit and a wallet too low for amount plus charge.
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

    /** Taps the enter key of the screen's number keypad, as a user sends the number typed above it. */
    static void enter(Activity screen) {
        screen.findViewById(R.id.button_enter).performClick();
    }

    /** Opens the screen the activity started for a result; the plain starts before it are passed over. */
    static <T extends Activity> T openForResult(Activity from, Class<T> type) {
        Intent intent = ProfileTest.nextForResult(from, i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())).intent;
        for (Intent started = nextStarted(); started.getComponent() == null || !type.getName().equals(started.getComponent().getClassName()); started = nextStarted()) {
            // started before it (the same start is on the app's list too)
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The mobile verification screen with this number sent from its keypad. */
    static DMTMobileVerification verify(MoneyTransfer banking, String mobile) {
        banking.dmtMoneyTransferLayout.performClick();
        DMTMobileVerification screen = AllServicesTest.open(DMTMobileVerification.class, nextStarted());
        screen.txtMobileNumber.setText(mobile);
        enter(screen);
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

    /** The transfer form for a beneficiary row, its mode picked and the amount typed, charges shown. */
    static DMTMoneyTransfer transferForm(DMTBeneficiaries list, int position, String mode, String amount) {
        row(list.beneficiaryList, position).findViewById(R.id.btnSelect).performClick();
        DMTMoneyTransfer form = AllServicesTest.open(DMTMoneyTransfer.class, nextStarted());
        waitFor(() -> form.modeInput.getAdapter() != null);
        pick(form.modeInput, mode);
        form.amountInput.setText(amount);
        form.viewChargesButton.performClick();
        return form;
    }

    /** A wrong code is refused with "Invalid OTP"; then the code the stand-in texted to the number goes in. */
    static void wrongThenSentOtp(Backend backend, TextView otpView, String mobile) {
        wrongThenSentOtp(backend, otpView, mobile, () -> { });
    }

    /** The same where the code goes in with a tap after typing it (send). */
    static void wrongThenSentOtp(Backend backend, TextView otpView, String mobile, Runnable send) {
        String sent = backend.textedCode(mobile);
        otpView.setText(sent.equals("000000") ? "111111" : "000000");
        send.run();
        PasswordTest.toastShows("Invalid OTP");
        otpView.setText(sent);
        send.run();
    }

    static void confirmWithPin(DMTMoneyTransfer form) {
        form.transferButton.performClick();
        yesAndPin(form);
    }

    /** Says yes to a form's confirmation and types the retailer's PIN on the PIN screen it opens. */
    static void yesAndPin(Activity form) {
        press(form.getString(R.string.yes));
        EnterPIN pin = openForResult(form, EnterPIN.class);
        pin.otpView.setText("1234");
        waitFor(pin::isFinishing);
        MobileRechargeTest.returnResult(form, pin, 9874);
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
        registration.registerButton.performClick();

        DMTVerificationCode code = AllServicesTest.open(DMTVerificationCode.class, nextStarted());
        wrongThenSentOtp(backend, code.otpView, "9833344455");
        DMTBeneficiaries list = AllServicesTest.open(DMTBeneficiaries.class, nextStarted());
        waitFor(() -> "25000".contentEquals(list.limitView.getText()));
        assertEquals(0, list.beneficiaryList.getAdapter() == null ? 0 : list.beneficiaryList.getAdapter().getCount());

        list.addButton.performClick();
        DMTAddBeneficiary add = openForResult(list, DMTAddBeneficiary.class);
        waitFor(() -> add.bankList != null && add.bankList.size() == 3);
        pick(add.bankInput, "STATE BANK OF INDIA");
        assertEquals("SBIN0000001", add.ifscInput.getText().toString());
        add.accountNumberInput.setText("30087654321");
        add.verifyButton.performClick();
        waitFor(() -> "ANITA DESAI".contentEquals(add.beneficiaryNameInput.getText()));
        assertEquals(4997.0, r.balance, 0.001);

        add.mobileInput.setText("9822000111");
        add.ifscInput.setText("SBIX0000001");
        add.addButton.performClick();
        PasswordTest.toastShows("Invalid IFSC code.");
        add.ifscInput.setText("SBIN0000001");
        add.addButton.performClick();
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 0);
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1);

        DMTMoneyTransfer form = transferForm(list, 0, "IMPS", "1500");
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
    public void chargesHistoryWalletSummaryAndEarningsReadTheTransferBack() {
        MoneyTransfer banking = banking();
        DMTMoneyTransfer form = transferForm(beneficiaries(banking, "9811122233"), 0, "NEFT", "800");
        assertEquals("NEFT", form.modeInput.getText().toString());
        waitFor(() -> "10.00".contentEquals(form.ccfText.getText()));
        confirmWithPin(form);
        Intent receipt = nextStarted();
        String txnId = receipt.getStringExtra("RequestID");
        // the reference and the receipt follow the mode picked
        assertEquals("NEFT", receipt.getStringExtra("Mode"));
        assertTrue(receipt.getStringExtra("ReferenceNumber").startsWith("NEFT"));

        banking.dmtChargesLayout.performClick();
        DMTCharges charges = AllServicesTest.open(DMTCharges.class, nextStarted());
        charges.txtAmount.setText("1500");
        charges.btnSearch.performClick();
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
        // the dates searched are the stand-in's filter: none from tomorrow, the transfer from today
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        history.fromDateInput.setText(tomorrow);
        history.searchButton.performClick();
        waitFor(() -> history.transactionListView.getAdapter().getCount() == 0);
        history.fromDateInput.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date()));
        history.searchButton.performClick();
        waitFor(() -> history.transactionListView.getAdapter().getCount() == 1);

        banking.dmtWalletSummaryLayout.performClick();
        DMTWalletSummary summary = AllServicesTest.open(DMTWalletSummary.class, nextStarted());
        waitFor(() -> summary.transactionList.getAdapter() != null && summary.transactionList.getAdapter().getCount() == 1);

        // the earning is the retailer's commission on the transfer, not the customer's charge
        banking.dmtEarningLayout.performClick();
        DMTMyEarning earning = AllServicesTest.open(DMTMyEarning.class, nextStarted());
        waitFor(() -> "1".contentEquals(earning.countView.getText()));
        assertEquals("\u20B9 4.00", earning.earningView.getText().toString());
    }

    @Test
    public void transferKeepsToTheBanksModesTheSenderLimitAndTheWallet() {
        Backend.Retailer r = backend.retailers.get(0);
        MoneyTransfer banking = banking();
        DMTBeneficiaries list = beneficiaries(banking, "9811122233");
        // HDFC BANK sends by IMPS only
        row(list.beneficiaryList, 1).findViewById(R.id.btnSelect).performClick();
        DMTMoneyTransfer hdfc = AllServicesTest.open(DMTMoneyTransfer.class, nextStarted());
        waitFor(() -> hdfc.modeInput.getAdapter() != null && hdfc.modeInput.getAdapter().getCount() == 1);
        assertEquals("IMPS", hdfc.modeInput.getAdapter().getItem(0).toString());

        // 20000 of the 25000 monthly limit is used: 6000 is refused, 10000 would cost 1% (100.00)
        DMTMoneyTransfer form = transferForm(list, 0, "IMPS", "6000");
        waitFor(() -> "60.00".contentEquals(form.ccfText.getText()));
        confirmWithPin(form);
        PasswordTest.toastShows("Amount exceeds the sender's remaining monthly limit of 5000.00.");
        assertEquals(5000.0, r.balance, 0.001);

        // 4990 fits the limit, but with its charge not the wallet's 5000
        DMTMoneyTransfer low = transferForm(list, 0, "IMPS", "4990");
        waitFor(() -> "25.00".contentEquals(low.ccfText.getText()));
        confirmWithPin(low);
        PasswordTest.toastShows("Insufficient wallet balance.");
        assertEquals(5000.0, r.balance, 0.001);
    }
}
