package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;
import com.fennotro.recharge.more_services.Loan;
import com.fennotro.recharge.more_services.LoanConfirm;

/**
 * J34: a loan EMI paid (LOAN_PAYMENT) against the lender's bill; an unknown loan and an amount
 * other than the EMI are refused. Loan is the screen the report's repeat opens for a loan EMI.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanTest extends BackendTestBase {

    static LoanConfirm confirm(Loan loan, String number, String amount) {
        loan.loanNumberInput.setText(number);
        loan.amountInput.setText(amount);
        loan.onProceedClick(null);
        return MobileRechargeTest.open(loan, LoanConfirm.class);
    }

    @Test
    public void emiPaid() {
        Loan loan = BroadbandTest.open(Loan.class);
        waitFor(() -> loan.operators.size() == 2);
        BroadbandTest.pickOperator(loan, loan.operatorInput, 0);
        loan.onProceedClick(null);
        assertEquals(loan.getString(R.string.please_enter_loan_number), loan.loanNumberInput.getError().toString());
        loan.mobileNumberInput.setText("9876512345");

        LoanConfirm confirm = confirm(loan, "LN20261234", "2450");
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Loan Emi", backend.transactions.get(0).optString("service"));
        assertEquals(2550.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(loan.getString(R.string.payment_request_submitted), BroadbandTest.resultTitle(loan, confirm, 7001));
    }

    @Test
    public void unknownLoanAndWrongAmountAreRefused() {
        Loan loan = BroadbandTest.open(Loan.class);
        waitFor(() -> loan.operators.size() == 2);
        BroadbandTest.pickOperator(loan, loan.operatorInput, 0);
        loan.mobileNumberInput.setText("9876512345");
        LoanConfirm unknown = confirm(loan, "LN00000000", "2450");
        unknown.onConfirmClick(unknown.confirmButton);
        LoanConfirm wrong = confirm(loan, "LN20261234", "2000");
        wrong.onConfirmClick(wrong.confirmButton);
        waitFor(() -> backend.log.stream().filter(l -> l.startsWith("loan_payment:")).count() == 2);
        assertEquals(0, backend.transactions.size());
    }
}
