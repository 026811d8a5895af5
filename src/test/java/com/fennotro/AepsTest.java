package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.aeps.AepsTransactionActivity;
import app.aeps.FingerprintCapture;
import com.fennotro.money_transfer.MoneyTransferAEPSNew;
import com.fennotro.money_transfer.aeps.AEPSAddBeneficiary;
import com.fennotro.money_transfer.aeps.AEPSBeneficiaries;
import com.fennotro.money_transfer.aeps.AEPSFundTransfer;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistory;
import com.fennotro.money_transfer.aeps.AEPSTransactionHistoryDetails;
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSSettlement;
import com.fennotro.services.AllServices;
import com.fennotro.shreerecharge.R;
import com.fennotro.wallet.WalletSummary;

/**
 * AEPS from the all-services tile: cash withdrawal (its receipt printed), balance enquiry and
 * mini statement with the customer's fingerprint from the RD service; the withdrawal and its
 * commission go to the AEPS wallet, and the banking screen's history lists the three. Then the
 * form's and the bank's refusals; settlement to the main wallet (in its summary) and to a bank
 * account, and InstantPay's settlement to a bank account.
 */
@RunWith(RobolectricTestRunner.class)
public class AepsTest extends BackendTestBase {

    /** A PID block as the RD service app hands it back after a good capture. */
    static final String PID = "<PidData><Resp errCode=\"0\" errInfo=\"Success\" fCount=\"1\" fType=\"2\" nmPoints=\"38\" qScore=\"72\" />"
            + "<DeviceInfo dpId=\"MANTRA.MSIPL\" rdsId=\"MANTRA.WIN.001\" mi=\"MFS100\" /><Skey ci=\"20250929\">c2tleQ==</Skey><Data type=\"X\">cGlk</Data></PidData>";

    /** The AEPS menu that the AEPS tile of all services opens. */
    static AEPSMenu openMenu() {
        AllServices all = AllServicesTest.openAllServices();
        AllServicesTest.tile(all.financialServicesGrid, all.getString(R.string.aeps)).performClick();
        return AllServicesTest.open(AEPSMenu.class, nextStarted());
    }

    /** The transaction screen a card of the menu opens, once the banks are in. */
    static AEPSActivity openService(AEPSMenu menu, int card) {
        menu.findViewById(card).performClick();
        AEPSActivity aeps = AllServicesTest.open(AEPSActivity.class, nextStarted());
        waitFor(() -> aeps.banks.size() == 3);
        return aeps;
    }

    /** Fills the form and picks the bank from its drop-down. */
    static void fill(AEPSActivity aeps, String aadhaar, String mobile, String bank, String amount) {
        aeps.aadhaarInput.setText(aadhaar);
        aeps.mobileInput.setText(mobile);
        aeps.amountInput.setText(amount);
        pick(aeps.bankInput, bank);
    }

    /** Presses proceed; the RD service app answers the capture with this result. */
    static void capture(AepsTransactionActivity aeps, int resultCode, Intent result) {
        aeps.proceedButton.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(aeps).getNextStartedActivityForResult();
        assertEquals(FingerprintCapture.ACTION_CAPTURE, capture.intent.getAction());
        shadowOf(aeps).receiveResult(capture.intent, resultCode, result);
    }

    static AEPSReceipt receipt(Activity from) {
        waitFor(from::isFinishing);
        return AllServicesTest.open(AEPSReceipt.class, nextStarted());
    }

    static final String SBI = "STATE BANK OF INDIA", HDFC = "HDFC BANK";

    @Test
    public void withdrawalBalanceEnquiryMiniStatementAndTheHistory() {
        AEPSMenu menu = openMenu();
        AEPSActivity withdrawal = openService(menu, R.id.cashWithdrawalFrame);
        fill(withdrawal, "234567890123", "9812300001", SBI, "2000");
        capture(withdrawal, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        AEPSReceipt receipt = receipt(withdrawal);
        assertEquals("STATE BANK OF INDIA", receipt.bank.getText().toString());
        assertEquals("XXXXXXXX0123", receipt.aadhaarNumber.getText().toString());
        assertEquals("5.00", receipt.commission.getText().toString());
        assertEquals(receipt.getString(R.string.success), receipt.status.getText().toString());
        // the cash and the commission are credited to the AEPS wallet
        assertEquals("4505.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
        // Print draws the receipt's rows for the PDF it hands the print service (which Robolectric lacks)
        receipt.findViewById(R.id.btnPrint).performClick();
        assertTrue(receipt.bitmap.getWidth() > 0 && receipt.bitmap.getHeight() > 0);

        AEPSActivity enquiry = openService(menu, R.id.balanceEnquiryFrame);
        fill(enquiry, "234567890123", "9812300001", SBI, "");
        capture(enquiry, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        assertEquals("₹ 10500.00", receipt(enquiry).accountBalance.getText().toString());

        AEPSActivity statement = openService(menu, R.id.miniStatementFrame);
        fill(statement, "234567890123", "9812300001", SBI, "");
        capture(statement, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        String lines = receipt(statement).message.getText().toString();
        assertTrue(lines, lines.contains("SALARY Cr 15000.00") && lines.contains("Dr 2000.00"));

        // the banking screen's history lists the three, each a success at its bank
        MoneyTransferAEPSNew banking = banking();
        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.transaction_history)).performClick();
        AEPSTransactionHistory history = AllServicesTest.open(AEPSTransactionHistory.class, nextStarted());
        waitFor(() -> history.transactionListView.getAdapter() != null && history.transactionListView.getAdapter().getCount() == 3);
        View row = DmtTest.row(history.transactionListView, 2);
        assertEquals(history.getString(R.string.success), ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());
        assertEquals("STATE BANK OF INDIA", ((TextView) row.findViewById(R.id.tvBankName)).getText().toString());
        // the withdrawal opened from the history keeps the receipt's order id
        row.performClick();
        AEPSTransactionHistoryDetails details = AllServicesTest.open(AEPSTransactionHistoryDetails.class, nextStarted());
        assertEquals("ORD900001", details.orderIdText.getText().toString());
    }

    @Test
    public void theFormTheDeviceAndTheBankRefuse() {
        AEPSActivity aeps = openService(openMenu(), R.id.cashWithdrawalFrame);
        fill(aeps, "23456789012", "9812300001", SBI, "500");
        aeps.proceedButton.performClick();
        assertEquals(aeps.getString(R.string.please_enter_valid_aadhaar_number), aeps.aadhaarInput.getError().toString());
        fill(aeps, "234567890123", "98123", SBI, "500");
        aeps.proceedButton.performClick();
        assertEquals(aeps.getString(R.string.please_enter_valid_customer_mobile_number), aeps.mobileInput.getError().toString());
        fill(aeps, "234567890123", "9812300001", SBI, "");
        aeps.proceedButton.performClick();
        assertEquals(aeps.getString(R.string.please_enter_amount), aeps.amountInput.getError().toString());

        // no RD service app on the device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        fill(aeps, "234567890123", "9812300001", SBI, "500");
        aeps.proceedButton.performClick();
        assertEquals(aeps.getString(R.string.rd_service_not_found), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // the finger was not captured
        capture(aeps, Activity.RESULT_CANCELED, null);
        assertEquals(aeps.getString(R.string.fingerprint_capture_failed), ShadowToast.getTextOfLatestToast());

        // more than the customer has, and an Aadhaar number of another bank
        fill(aeps, "345678901234", "9812300002", HDFC, "900");
        capture(aeps, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        waitFor(() -> "Insufficient balance in the customer's account.".equals(ShadowToast.getTextOfLatestToast()));
        fill(aeps, "345678901234", "9812300002", SBI, "500");
        capture(aeps, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        waitFor(() -> "This Aadhaar number is not linked to an account in STATE BANK OF INDIA.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2500.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }

    /** The banking screen that the search's AEPS tile opens, once its balances are in. */
    static MoneyTransferAEPSNew banking() {
        ServicesSearchActivity search = AllServicesTest.openSearch();
        AllServicesTest.tile(search.servicesGrid, "AEPS").performClick();
        MoneyTransferAEPSNew banking = AllServicesTest.open(MoneyTransferAEPSNew.class, nextStarted());
        waitFor(() -> banking.aepsWalletBalance != null && banking.aepsWalletBalance.getText().toString().startsWith("₹"));
        return banking;
    }

    @Test
    public void settlementToTheMainWalletAndToABankWithItsCharge() {
        MoneyTransferAEPSNew banking = banking();
        assertEquals("₹ 2500.00", banking.aepsWalletBalance.getText().toString());
        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.settlement_1)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.recharge_layout).performClick();
        SettlementTransfer toMain = AllServicesTest.open(SettlementTransfer.class, nextStarted());
        // the whole wallet leaves nothing for the charge
        toMain.amountInput.setText("2500");
        toMain.transferButton.performClick();
        DmtTest.yesAndPin(toMain);
        waitFor(() -> "Insufficient AEPS wallet balance for the amount and its charge of Rs 10.00.".equals(ShadowToast.getTextOfLatestToast()));
        toMain.amountInput.setText("1000");
        toMain.transferButton.performClick();
        DmtTest.yesAndPin(toMain);
        waitFor(toMain::isFinishing);
        assertEquals(6000.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals("1490.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
        // the main wallet's summary lists the settlement beside the seed's two rows
        AllServicesTest.tile(banking.dmtGrid, banking.getString(R.string.wallet_summary)).performClick();
        WalletSummary main = AllServicesTest.open(WalletSummary.class, nextStarted());
        waitFor(() -> main.summaryList.getAdapter() != null && main.summaryList.getAdapter().getCount() == 3);

        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.settlement_1)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bank_layout).performClick();
        AEPSBeneficiaries list = AllServicesTest.open(AEPSBeneficiaries.class, nextStarted());
        list.addButton.performClick();
        AEPSAddBeneficiary add = DmtTest.openForResult(list, AEPSAddBeneficiary.class);
        waitFor(() -> add.bankList.size() == 3);
        add.nameInput.setText("Ramesh Kumar");
        pick(add.bankInput, HDFC);
        add.ifscInput.setText("HDFC0001234");
        add.accountNumberInput.setText("50100012345678");
        add.addButton.performClick();
        waitFor(add::isFinishing);
        PasswordTest.toastShows("Beneficiary added.");
        MobileRechargeTest.returnResult(list, add, 1111);
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1);

        list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnTransfer).performClick();
        AEPSFundTransfer toBank = AllServicesTest.open(AEPSFundTransfer.class, nextStarted());
        assertEquals("50100012345678", toBank.accountNumberField.getText().toString());
        pick(toBank.modeField, toBank.getString(R.string.imps));
        toBank.amountField.setText("500");
        toBank.transferButton.performClick();
        DmtTest.yesAndPin(toBank);
        waitFor(toBank::isFinishing);
        assertEquals("975.00", backend.retailer("9876543210").profile.optString("aeps_balance"));

        // both settlements are in the AEPS wallet summary
        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.wallet_summary)).performClick();
        AEPSWalletSummary summary = AllServicesTest.open(AEPSWalletSummary.class, nextStarted());
        waitFor(() -> summary.summaryList.getAdapter() != null && summary.summaryList.getAdapter().getCount() == 2);
    }

    @Test
    public void instantPaySettlementPaysABankAccountFromTheAepsWallet() {
        // AEPSSettlement has no entry in the app (see the README)
        AllServicesTest.home();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AEPSSettlement settlement = Robolectric.buildActivity(AEPSSettlement.class).setup().get();
        // the retailer's OTP settings ask for no OTP: the form shows at once
        waitFor(() -> settlement.transferButton.getVisibility() == View.VISIBLE);
        deliverFix(settlement.locationCallback);
        pick(settlement.transactionModeInput, settlement.getString(R.string.neft));
        settlement.amountInput.setText("1000");
        settlement.bankInput.setText(HDFC);
        settlement.creditAccountInput.setText("50100012345678");
        settlement.ifscInput.setText("HDFC0001234");
        settlement.beneficiaryNameInput.setText("Ramesh Kumar");
        settlement.remarkInput.setText("Shop takings");
        settlement.transferButton.performClick();
        DmtTest.yesAndPin(settlement);
        PasswordTest.toastShows("Rs 1000.00 sent to Ramesh Kumar by NEFT.");
        assertTrue(settlement.isFinishing());
        // the amount and NEFT's charge of 5.00
        assertEquals("1495.00", backend.retailer("9876543210").profile.optString("aeps_balance"));
    }
}
