package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.other_services.EditMember;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.shreerecharge.R;

/** J62: a distributor edits a member's details; a PAN another account holds is refused. */
@RunWith(RobolectricTestRunner.class)
public class EditMemberTest extends BackendTestBase {

    @Test
    public void distributorEditsAMemberWhoShowsChangedInTheMemberReport() {
        HomeActivity home = FundTransferTest.distributorHome();
        // The member list the settings' Edit member entry opens.
        MemberTransactionHistory pick = Robolectric.buildActivity(MemberTransactionHistory.class,
                new Intent(home, MemberTransactionHistory.class).putExtra("isEditMember", true)).setup().get();
        waitFor(() -> pick.listView.getAdapter() != null && pick.listView.getAdapter().getCount() == 2);
        pick.listView.getAdapter().getView(FundTransferTest.rowWith(pick.listView, "SR1005"), null, pick.listView).performClick();
        EditMember edit = SupportReferRewardsTest.open(EditMember.class, nextStarted());
        waitFor(() -> edit.detailsLoaded);
        assertEquals("MORE", edit.lastName.getText().toString());
        assertEquals("9000000005", edit.mobile.getText().toString());
        assertEquals("Retailer Standard", edit.selectPackage.getText().toString());
        assertEquals("23/11/1992", edit.birthDate.getText().toString());

        // The PAN of SR1006 is refused, and the member stays as it was.
        String pan = edit.panNumber.getText().toString();
        edit.panNumber.setText(backend.retailer("9000000006").profile.optString("pan_number"));
        edit.updateButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && HomeTabsTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("PAN number already exists."));
        assertFalse(edit.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        edit.panNumber.setText(pan);
        edit.lastName.setText("More Patil");
        edit.updateButton.performClick();
        waitFor(edit::isFinishing);
        assertEquals(edit.getString(R.string.member_updated_successfully), ShadowToast.getTextOfLatestToast());

        MemberReport report = ReportsTest.fromReportsTab(home, R.string.member_report, MemberReport.class);
        waitFor(() -> report.memberList.getAdapter() != null && report.memberList.getAdapter().getCount() == 2);
        assertTrue(String.join(" ", ReportsTest.row(report.memberList, FundTransferTest.rowWith(report.memberList, "9000000005"))).contains("MORE PATIL"));
    }
}
