package com.fennotro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.Insurance;
import com.fennotro.recharge.InsuranceConfirm;
import com.fennotro.shreerecharge.R;

/**
 * J28: an insurance premium paid (INSURANCE_RECHARGE_SUBMIT) for a policy the stand-in knows; a
 * missing birth date, an amount other than the premium and a low balance are refused. Insurance is
 * the screen the report's repeat opens; its insurers come from OPERATOR_LIST.
 */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest extends BackendTestBase {

    static InsuranceConfirm confirm(Insurance insurance, String amount) {
        insurance.amountInput.setText(amount);
        insurance.onProceedClick(null);
        return MobileRechargeTest.open(insurance, InsuranceConfirm.class);
    }

    @Test
    public void premiumPaidWrongAmountAndLowBalanceRefused() {
        Insurance insurance = BroadbandTest.open(Insurance.class);
        waitFor(() -> insurance.operators.size() == 10);
        BroadbandTest.pickOperator(insurance, insurance.operatorInput, 5);
        assertEquals("LIC of India", insurance.operatorInput.getText().toString());
        insurance.policyIdInput.setText("912345678");
        insurance.onProceedClick(null);
        assertEquals(insurance.getString(R.string.please_enter_birth_date), ShadowToast.getTextOfLatestToast());
        insurance.birthDateInput.setText("05/03/1990");

        InsuranceConfirm wrong = confirm(insurance, "3000");
        wrong.onConfirmClick(wrong.confirmButton);
        waitFor(() -> backend.log.stream().anyMatch(l -> l.startsWith("insurance_recharge_submit:")));
        assertEquals(0, backend.transactions.size());

        InsuranceConfirm confirm = confirm(insurance, "3400");
        confirm.onConfirmClick(confirm.confirmButton);
        waitFor(() -> backend.transactions.size() == 1);
        assertEquals("Insurance", backend.transactions.get(0).optString("service"));
        assertEquals(1600.0, backend.retailer("9876543210").balance, 0.001);
        assertEquals(insurance.getString(R.string.payment_request_submitted), BroadbandTest.resultTitle(insurance, confirm, 8001));

        InsuranceConfirm low = confirm(insurance, "3400");
        low.onConfirmClick(low.confirmButton);
        waitFor(() -> backend.log.stream().filter(l -> l.startsWith("insurance_recharge_submit:")).count() == 3);
        assertEquals(1, backend.transactions.size());
    }
}
