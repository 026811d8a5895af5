package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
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
import com.fennotro.money_transfer.aeps.AEPSWalletSummary;
import com.fennotro.money_transfer.aeps.SettlementTransfer;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSActivity;
import com.fennotro.money_transfer.aeps.instant_pay.AEPSMenu;
import com.fennotro.services.AllServices;
import com.fennotro.shreerecharge.R;

/**
 * J56: AEPS from the all-services tile: cash withdrawal, balance enquiry and mini statement with
 * the customer's fingerprint from the RD service; the withdrawal and its commission go to the AEPS
 * wallet. Then the form's and the bank's refusals.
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

    /** Fills the form and picks the bank from its drop-down as a tap on a suggestion does. */
    static void fill(AEPSActivity aeps, String aadhaar, String mobile, int bank, String amount) {
        aeps.aadhaarInput.setText(aadhaar);
        aeps.mobileInput.setText(mobile);
        aeps.amountInput.setText(amount);
        ListView dropDown = new ListView(aeps);
        dropDown.setAdapter(new ArrayAdapter<>(aeps, R.layout.list_item, R.id.txt, aeps.banks));
        aeps.bankInput.setText(aeps.banks.get(bank).bankName);
        aeps.bankInput.getOnItemClickListener().onItemClick(dropDown, null, bank, bank);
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

    @Test
    public void withdrawalBalanceEnquiryAndMiniStatement() {
        AEPSMenu menu = openMenu();
        AEPSActivity withdrawal = openService(menu, R.id.cashWithdrawalFrame);
        fill(withdrawal, "234567890123", "9812300001", 0, "2000");
        capture(withdrawal, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        AEPSReceipt receipt = receipt(withdrawal);
        assertEquals("STATE BANK OF INDIA", receipt.bank.getText().toString());
        assertEquals("XXXXXXXX0123", receipt.aadhaarNumber.getText().toString());
        assertEquals("5.00", receipt.commission.getText().toString());
        assertEquals(receipt.getString(R.string.success), receipt.status.getText().toString());
        // the cash and the commission are credited to the AEPS wallet
        assertEquals("4505.00", backend.retailer("9876543210").profile.optString("aeps_balance"));

        AEPSActivity enquiry = openService(menu, R.id.balanceEnquiryFrame);
        fill(enquiry, "234567890123", "9812300001", 0, "");
        capture(enquiry, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        assertEquals("₹ 10500.00", receipt(enquiry).accountBalance.getText().toString());

        AEPSActivity statement = openService(menu, R.id.miniStatementFrame);
        fill(statement, "234567890123", "9812300001", 0, "");
        capture(statement, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        String lines = receipt(statement).message.getText().toString();
        assertTrue(lines, lines.contains("SALARY Cr 15000.00") && lines.contains("Dr 2000.00"));
    }

    @Test
    public void theFormTheDeviceAndTheBankRefuse() {
        AEPSActivity aeps = openService(openMenu(), R.id.cashWithdrawalFrame);
        fill(aeps, "23456789012", "9812300001", 0, "500");
        aeps.proceedButton.performClick();
        assertEquals(aeps.getString(R.string.please_enter_valid_aadhaar_number), aeps.aadhaarInput.getError().toString());
        fill(aeps, "234567890123", "98123", 0, "500");
        aeps.proceedButton.performClick();
        assertEquals(aeps.getString(R.string.please_enter_valid_customer_mobile_number), aeps.mobileInput.getError().toString());
        fill(aeps, "234567890123", "9812300001", 0, "");
        aeps.proceedButton.performClick();
        assertEquals(aeps.getString(R.string.please_enter_amount), aeps.amountInput.getError().toString());

        // no RD service app on the device
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        fill(aeps, "234567890123", "9812300001", 0, "500");
        aeps.proceedButton.performClick();
        assertEquals(aeps.getString(R.string.rd_service_not_found), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // the finger was not captured
        capture(aeps, Activity.RESULT_CANCELED, null);
        assertEquals(aeps.getString(R.string.fingerprint_capture_failed), ShadowToast.getTextOfLatestToast());

        // more than the customer has, and an Aadhaar number of another bank
        fill(aeps, "345678901234", "9812300002", 1, "900");
        capture(aeps, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        waitFor(() -> "Insufficient balance in the customer's account.".equals(ShadowToast.getTextOfLatestToast()));
        fill(aeps, "345678901234", "9812300002", 0, "500");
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

    /** Confirms the transfer; the PIN screen (PinTest, InternalTransferTest) says yes. */
    static void confirmWithPin(Activity screen) {
        InternalTransferTest.confirm(screen);
        ShadowActivity.IntentForResult pin = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(EnterPIN.class.getName(), pin.intent.getComponent().getClassName());
        shadowOf(screen).receiveResult(pin.intent, Activity.RESULT_OK, new Intent().putExtra("Status", true));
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
        toMain.onTransferClick(toMain.transferButton);
        confirmWithPin(toMain);
        waitFor(() -> "Insufficient AEPS wallet balance for the amount and its charge of Rs 10.00.".equals(ShadowToast.getTextOfLatestToast()));
        toMain.amountInput.setText("1000");
        toMain.onTransferClick(toMain.transferButton);
        confirmWithPin(toMain);
        waitFor(toMain::isFinishing);
        assertEquals(6000.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals("1490.00", backend.retailer("9876543210").profile.optString("aeps_balance"));

        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.settlement_1)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bank_layout).performClick();
        AEPSBeneficiaries list = AllServicesTest.open(AEPSBeneficiaries.class, nextStarted());
        list.addButton.performClick();
        AEPSAddBeneficiary add = MobileRechargeTest.open(list, AEPSAddBeneficiary.class);
        waitFor(() -> add.bankList.size() == 3);
        add.nameInput.setText("Ramesh Kumar");
        add.bankInput.setText("HDFC BANK");
        add.ifscInput.setText("HDFC0001234");
        add.accountNumberInput.setText("50100012345678");
        add.onAddClick(add.addButton);
        waitFor(add::isFinishing);
        MobileRechargeTest.returnResult(list, add, 1111);
        waitFor(() -> list.beneficiaryList.getAdapter() != null && list.beneficiaryList.getAdapter().getCount() == 1);

        list.beneficiaryList.getAdapter().getView(0, null, list.beneficiaryList).findViewById(R.id.btnTransfer).performClick();
        AEPSFundTransfer toBank = AllServicesTest.open(AEPSFundTransfer.class, nextStarted());
        assertEquals("50100012345678", toBank.accountNumberField.getText().toString());
        toBank.modeField.setText(toBank.getString(R.string.imps));
        toBank.amountField.setText("500");
        toBank.onTransferClick(toBank.transferButton);
        confirmWithPin(toBank);
        waitFor(toBank::isFinishing);
        assertEquals("975.00", backend.retailer("9876543210").profile.optString("aeps_balance"));

        // both settlements are in the AEPS wallet summary
        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.wallet_summary)).performClick();
        AEPSWalletSummary summary = AllServicesTest.open(AEPSWalletSummary.class, nextStarted());
        waitFor(() -> summary.summaryList.getAdapter() != null && summary.summaryList.getAdapter().getCount() == 2);
    }

    @Test
    public void theHistoryListsTheWithdrawal() {
        AEPSActivity withdrawal = openService(openMenu(), R.id.cashWithdrawalFrame);
        fill(withdrawal, "234567890123", "9812300001", 0, "3500");
        capture(withdrawal, Activity.RESULT_OK, new Intent().putExtra("PID_DATA", PID));
        assertEquals("12.00", receipt(withdrawal).commission.getText().toString());

        MoneyTransferAEPSNew banking = banking();
        AllServicesTest.tile(banking.aepsGrid, banking.getString(R.string.transaction_history)).performClick();
        AEPSTransactionHistory history = AllServicesTest.open(AEPSTransactionHistory.class, nextStarted());
        waitFor(() -> history.transactionListView.getAdapter() != null && history.transactionListView.getAdapter().getCount() == 1);
    }
}
