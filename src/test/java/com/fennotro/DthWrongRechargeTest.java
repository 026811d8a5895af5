/*
 * Makes a real DTH recharge to one number and then files a wrong-number complaint that names it.
 * The complaint goes through only when its wrong number matches a recharge the backend recorded.
 * Once filed, the complaint is listed in the reports tab. The recharge part reuses
 * DthRechargeTest's helpers, and the complaint is filed through the DTH operator picker.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.DTHActivity;
import com.fennotro.recharge.DTHCustomerInfo;
import com.fennotro.recharge.DTHWrongRecharge;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;

/**
 * A DTH recharge made to a customer id with one digit typed wrong, then a complaint about it
 * filed from the DTH operator picker, and listed in the reports tab's DTH wrong recharge.
 */
@RunWith(RobolectricTestRunner.class)
public class DthWrongRechargeTest extends BackendTestBase {

    @Test
    public void filesAComplaintForARechargeMadeAndListsIt() {
        // The recharged id ends in 9, and that is the number the complaint must name later.
        DTHActivity screen = DthRechargeTest.dthScreen("3012345679");
        // The amount is typed by hand, so Proceed skips plan selection.
        screen.txtAmount.setText("249");
        screen.btnProceed.performClick();
        DthRechargeTest.paid(screen, MobileRechargeTest.open(screen, DTHCustomerInfo.class));
        assertEquals(screen.getString(R.string.recharge_request_submitted), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvTitle)).getText().toString());
        // The transaction has to exist before the complaint, because the complaint is matched
        // against it.
        waitFor(() -> backend.transactions.size() == 1);

        SelectOperator select = MobileRechargeTest.operatorPicker("DTH");
        select.findViewById(R.id.cvWrongRecharge).performClick();
        DTHWrongRecharge complaint = AllServicesTest.open(DTHWrongRecharge.class, nextStarted());
        waitFor(() -> complaint.gvOperators.getAdapter() != null);
        // The first operator in the complaint grid, the same index the recharge used.
        complaint.gvOperators.getAdapter().getView(0, null, complaint.gvOperators).performClick();

        // 3012345670 was never recharged, so submitting is refused with the not-found toast and
        // the screen stays open.
        complaint.txtWrongNumber.setText("3012345670");
        complaint.txtRightNumber.setText("3012345678");
        complaint.txtDescription.setText("One digit typed wrong");
        complaint.btnSubmit.performClick();
        waitFor(() -> complaint.getString(R.string.recharge_of_incorrect_number_not_found).equals(ShadowToast.getTextOfLatestToast()));

        // With the number actually recharged, the complaint is accepted and the screen closes.
        complaint.txtWrongNumber.setText("3012345679");
        complaint.btnSubmit.performClick();
        waitFor(complaint::isFinishing);
        assertEquals(complaint.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());

        DTHWrongRechargeList list = ReportsTest.fromReportsTab(SupportReferRewardsTest.home(), R.string.dth_wrong_recharge, DTHWrongRechargeList.class);
        // The report fills asynchronously; its items and its total both count the single
        // complaint.
        waitFor(() -> list.items.items.size() == 1);
        assertEquals(1, list.total);
        assertEquals("3012345679", list.items.items.get(0).incorrectNumber);
        assertEquals("3012345678", list.items.items.get(0).correctNumber);
    }
}
