package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.recharge.DTHWrongRecharge;
import com.fennotro.recharge.DTHWrongRechargeList;
import com.fennotro.recharge.SelectOperator;
import com.fennotro.shreerecharge.R;

/** J25: a complaint about a DTH recharge to a wrong customer id, filed from the operator picker and listed. */
@RunWith(RobolectricTestRunner.class)
public class DthWrongRechargeTest extends BackendTestBase {

    @Test
    public void filesAComplaintForARechargeMadeAndListsIt() throws Exception {
        HomeDashboardTest.loggedIn();
        backend.recordTransaction(backend.retailer("9876543210"), "DTH", "31", "3012345679", 249, "Success");
        SelectOperator select = Robolectric.buildActivity(SelectOperator.class, new Intent().putExtra("ServiceType", "DTH")).setup().get();
        select.onWrongRechargeClick(null);
        DTHWrongRecharge complaint = Robolectric.buildActivity(DTHWrongRecharge.class, nextStarted()).setup().get();
        waitFor(() -> complaint.gvOperators.getAdapter() != null);
        complaint.gvOperators.getAdapter().getView(0, null, complaint.gvOperators).performClick();

        complaint.txtWrongNumber.setText("3012345670");
        complaint.txtRightNumber.setText("3012345678");
        complaint.txtDescription.setText("One digit typed wrong");
        complaint.onSubmitClick(null);
        waitFor(() -> complaint.getString(R.string.recharge_of_incorrect_number_not_found).equals(ShadowToast.getTextOfLatestToast()));

        complaint.txtWrongNumber.setText("3012345679");
        complaint.onSubmitClick(null);
        waitFor(complaint::isFinishing);
        assertEquals(complaint.getString(R.string.submitted), ShadowToast.getTextOfLatestToast());

        DTHWrongRechargeList list = Robolectric.buildActivity(DTHWrongRechargeList.class).setup().get();
        waitFor(() -> list.items.items.size() == 1);
        assertEquals(1, list.total);
        assertEquals("3012345679", list.items.items.get(0).incorrectNumber);
        assertEquals("3012345678", list.items.items.get(0).correctNumber);
    }
}
