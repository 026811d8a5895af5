/*
 * Exercises the offline transfer from the AEPS wallet to the logged-in retailer's bank. It covers
 * the screen's check order (bank before amount), a refused over-balance amount, a PIN-confirmed
 * transfer that lowers aeps_balance, and the report reached from the banking screen. The second
 * test uses a retailer with no saved bank: the screen opens AddBank and reloads its bank list from
 * that result.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.money_transfer.MoneyTransferAEPS;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransfer;
import com.fennotro.money_transfer.aeps.eko.EkoOfflineBankTransferReport;
import com.fennotro.other_services.AddBank;
import com.fennotro.shreerecharge.R;

/**
 * The Eko offline bank transfer from the AEPS wallet to the retailer's own bank account (no
 * menu of the app opens this screen; PIN-confirmed), then the banking screen's offline report
 * lists it as processing.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineBankTransferTest extends BackendTestBase {

    @Test
    public void transferToOwnBankThenTheReport() {
        HomeDashboardTest.loggedIn();
        EkoOfflineBankTransfer transfer = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        // The bank list arrives asynchronously, and the default retailer is expected to have
        // exactly one saved bank before the button is tried.
        waitFor(() -> transfer.banks.size() == 1);
        transfer.transferButton.performClick();
        // With no bank picked, the first failing check is the bank, reported by a toast; the
        // amount error appears only after a bank is chosen.
        assertEquals(transfer.getString(R.string.please_enter_bank), ShadowToast.getTextOfLatestToast());

        pick(transfer.bankNameInput, "STATE BANK OF INDIA");
        transfer.transferButton.performClick();
        assertEquals(transfer.getString(R.string.please_enter_amount), transfer.amountInput.getError().toString());

        transfer.amountInput.setText("3000");
        transfer.transferButton.performClick();
        DmtTest.yesAndPin(transfer);
        // A 3000 transfer is refused after the PIN and the screen stays open, so the same form is
        // reused for 1200.
        waitFor(() -> "Insufficient AEPS wallet balance.".equals(ShadowToast.getTextOfLatestToast()));
        transfer.amountInput.setText("1200");
        transfer.transferButton.performClick();
        DmtTest.yesAndPin(transfer);
        waitFor(transfer::isFinishing);
        // 1300.00 + 1200.00 = 2500.00, so the wallet held 2500.00, which is less than the refused
        // 3000. This check also shows the refused attempt took nothing.
        assertEquals("1300.00", backend.retailer("9876543210").profile.optString("aeps_balance"));

        // The banking screen is opened expecting the reduced balance, which shows the change
        // reached the profile that screen reads.
        MoneyTransferAEPS banking = InternalTransferTest.banking("₹ 1300.00");
        banking.offlineReportLayout.performClick();
        EkoOfflineBankTransferReport report = AllServicesTest.open(EkoOfflineBankTransferReport.class, nextStarted());
        waitFor(() -> report.transactionList.getAdapter() != null && report.transactionList.getAdapter().getCount() == 1);
        android.view.View row = report.transactionList.getAdapter().getView(0, null, report.transactionList);
        assertEquals(report.getString(R.string.processing), ((android.widget.TextView) row.findViewById(R.id.tvStatus)).getText().toString());
    }

    @Test
    public void retailerWithNoBankAddsOneAndItIsOffered() {
        // Anita has saved no bank: the screen sends her to AddBank once, then offers the saved bank
        HomeDashboardTest.loggedIn("9822000001", "Otp@12345", "901");
        EkoOfflineBankTransfer transfer = Robolectric.buildActivity(EkoOfflineBankTransfer.class).setup().get();
        AddBank add = RetailerServicesTest.fillBank(MobileRechargeTest.open(transfer, AddBank.class), "Anita Deshmukh", "50100987654321");
        waitFor(add::isFinishing);
        // Hands AddBank's result back to the transfer screen under request code 1; the bank list
        // must then reload to one entry, the bank just added.
        MobileRechargeTest.returnResult(transfer, add, 1);
        waitFor(() -> transfer.banks.size() == 1);
    }
}
