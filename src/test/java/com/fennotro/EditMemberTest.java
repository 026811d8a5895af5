package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;



import com.fennotro.other_services.EditMember;
import com.fennotro.reports.MemberReport;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.shreerecharge.R;

/**
 * A distributor edits a member's details and uploads a document, which the form shows again;
 * a PAN another account holds is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMemberTest extends BackendTestBase {

    /** The member list of the settings grid's Edit member, and the form of the member tapped there. */
    static EditMember editMember(HomeActivity home, String displayId) {
        MemberTransactionHistory pick = SupportReferRewardsTest.open(MemberTransactionHistory.class, FundTransferTest.fromSettings(home, R.string.edit_member));
        waitFor(() -> pick.listView.getAdapter() != null && pick.listView.getAdapter().getCount() == 2);
        pick.listView.getAdapter().getView(FundTransferTest.rowWith(pick.listView, displayId), null, pick.listView).performClick();
        EditMember edit = SupportReferRewardsTest.open(EditMember.class, nextStarted());
        waitFor(() -> edit.detailsLoaded);
        return edit;
    }

    @Test
    public void distributorEditsAMemberWhoShowsChangedInTheMemberReport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        HomeActivity home = FundTransferTest.distributorHome();
        EditMember edit = editMember(home, "SR1005");
        assertEquals("MORE", edit.lastName.getText().toString());
        assertEquals("9000000005", edit.mobile.getText().toString());
        assertEquals("Retailer Standard", edit.selectPackage.getText().toString());
        assertEquals("23/11/1992", edit.birthDate.getText().toString());

        // The Aadhaar card from the gallery takes the place of its upload area.
        assertEquals(View.VISIBLE, edit.aadhaarLayout.getVisibility());
        edit.aadhaarLayout.performClick();
        ProfileTest.pickFromGallery(edit, ProfileTest.picture(300, 300));
        assertEquals(View.GONE, edit.aadhaarLayout.getVisibility());
        assertNotNull(edit.aadhaarImage.getDrawable());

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
        // The stand-in keeps the card by its name, in the folder the app reads documents from.
        assertNotNull(backend.files.get("documents/" + backend.retailer("9000000005").profile.getString("aadhaar_file")));

        // Opened again, the form loads the card from where the app reads documents; tapping the
        // card offers to remove it, which brings the upload area back.
        EditMember again = editMember(home, "SR1005");
        assertEquals(View.GONE, again.aadhaarLayout.getVisibility());
        waitFor(() -> again.aadhaarImage.getDrawable() != null);
        again.aadhaarImage.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvRemoveImage).performClick();
        assertEquals(View.VISIBLE, again.aadhaarLayout.getVisibility());
        assertNull(again.aadhaarImage.getDrawable());

        MemberReport report = ReportsTest.fromReportsTab(home, R.string.member_report, MemberReport.class);
        waitFor(() -> report.memberList.getAdapter() != null && report.memberList.getAdapter().getCount() == 2);
        assertTrue(String.join(" ", ReportsTest.row(report.memberList, FundTransferTest.rowWith(report.memberList, "9000000005"))).contains("MORE PATIL"));
    }
}
