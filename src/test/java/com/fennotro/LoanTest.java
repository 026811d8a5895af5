/*
 * Pays a loan EMI by repeating the retailer's earlier EMI and checks that an empty loan number is
 * refused on the form. It then follows the debit into the wallet summary and its detail screen.
 * The same home activity is reused throughout, so the summary belongs to the retailer who paid.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.LoanConfirm;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.HomeFragment;
import com.fennotro.wallet.WalletSummary;
import com.fennotro.wallet.WalletSummaryDetails;

/**
 * A loan EMI paid (LOAN_PAYMENT) against the lender's bill, from the repeat of an earlier EMI;
 * an empty loan number is refused on the form; the wallet summary lists the EMI as a recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanTest extends BackendTestBase {

    @Test
    public void emiPaid() {
        HomeActivity home = BroadbandTest.maheshHome();
        // The repeated EMI fills the operator, and the loan number is cleared below to reach the
        // form's check.
        Loan loan = BroadbandTest.repeat(BroadbandTest.earlier(home, "LN20261234"), Loan.class, "121");
        assertEquals("Bajaj Finance", loan.operatorInput.getText().toString());
        loan.loanNumberInput.setText("");
        loan.proceedButton.performClick();
        assertEquals(loan.getString(R.string.please_enter_loan_number), loan.loanNumberInput.getError().toString());
        loan.loanNumberInput.setText("LN20261234");
        loan.mobileNumberInput.setText("9765432100");

        loan.proceedButton.performClick();
        LoanConfirm confirm = MobileRechargeTest.open(loan, LoanConfirm.class);
        assertEquals(loan.getString(R.string.payment_request_submitted), BroadbandTest.confirmed(loan, confirm, confirm.confirmButton, "2468", 7001));
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Loan Emi", backend.transactions.get(0).optString("service"));
        // Only 50 is left: the 2450 debit shown in the summary below, out of the 2500 held before
        // the payment.
        assertEquals(50.0, backend.retailer("9765432100").balance, 0.001);

        // the wallet summary lists it as a recharge debit
        ((HomeFragment) HomeTabsTest.select(home, R.id.navigation_home)).walletSummaryLayout.performClick();
        WalletSummary summary = MobileRechargeTest.open(home, WalletSummary.class);
        // The list fills after the summary loads, so the test waits for an adapter with exactly
        // one row, the EMI.
        waitFor(() -> summary.summaryList.getAdapter() != null && summary.summaryList.getAdapter().getCount() == 1);
        // A row view built by the adapter is clicked so that the list's item listener opens the
        // details screen.
        summary.summaryList.performItemClick(summary.summaryList.getAdapter().getView(0, null, summary.summaryList), 0, 0);
        WalletSummaryDetails details = MobileRechargeTest.open(summary, WalletSummaryDetails.class);
        assertEquals(home.getString(R.string.recharge), details.transactionTypeView.getText().toString());
        assertEquals("₹ 2450.00 Dr", details.amountView.getText().toString());
    }
}
