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
import org.robolectric.shadows.ShadowToast;

import app.aeps.AepsTransactionActivity;
import app.aeps.FingerprintCapture;
import com.fennotro.money_transfer.aeps.AEPSReceipt;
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
}
