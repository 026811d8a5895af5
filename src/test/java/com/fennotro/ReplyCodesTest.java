package com.fennotro;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.core.AppConstants;
import com.fennotro.other_services.EditMember;
import com.fennotro.profile.EKYCProfile;
import com.fennotro.profile.Profile;
import com.fennotro.recharge.adisrecharge.AdisDTHActivity;
import com.fennotro.reports.MemberTransactionHistory;
import com.fennotro.shreerecharge.R;

/**
 * Replies that different screens read under different code names: each screen shows its message
 * for the mistake its code checks, now that the names share the reply's one value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RegistrationTest.RealTabHost.class, RegistrationTest.RealTabSpec.class})
public class ReplyCodesTest extends BackendTestBase {

    /** Waits for the toast with that text. */
    private static void toastShows(int message) {
        PasswordTest.toastShows(org.robolectric.RuntimeEnvironment.getApplication().getString(message));
    }

    @After
    public void backToDefaultScreens() {
        AppConstants.ADIS_RECHARGE = false;
    }

    @Test
    public void eKycProfileFormSaysAnUnknownPincode() {
        // PINCODE: Registration reads its unknown pincode as INVALID, the e-KYC profile form as ERROR_CODE.
        HomeDashboardTest.loggedIn();
        EKYCProfile form = EkycTest.fromDrawer(R.id.nav_edit_profile, EKYCProfile.class);
        waitFor(() -> form.pinCodeWatchEnabled);
        form.pinCodeField.setText("411038");
        toastShows(R.string.invalid_pincode);
        assertEquals("HAVELI", form.talukaField.getText().toString().toUpperCase());
    }

    @Test
    public void profileFormSaysAnUnknownPincode() {
        // PINCODE_DETAILS: the profile screen reads it as INVALID_PINCODE, CustomerRegistration and
        // EditMember as NOT_FOUND, MemberRegistrationNew as PINCODE_NOT_FOUND. (Nothing in the
        // sources opens this profile screen.)
        HomeDashboardTest.loggedIn();
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        waitFor(() -> profile.pincode_validation);
        profile.txtPinCode.setText("411038");
        toastShows(R.string.invalid_pincode);
        assertEquals("HAVELI", profile.txtTaluka.getText().toString().toUpperCase());
    }

    @Test
    public void editMemberSaysAnUnknownPincode() {
        // PINCODE_DETAILS for a distributor: MemberRegistrationNew reads it as PINCODE_NOT_FOUND,
        // EditMember as NOT_FOUND.
        HomeActivity home = FundTransferTest.distributorHome();
        MemberTransactionHistory pick = AllServicesTest.open(MemberTransactionHistory.class, FundTransferTest.fromSettings(home, R.string.edit_member));
        waitFor(() -> pick.listView.getAdapter() != null && pick.listView.getAdapter().getCount() == 2);
        pick.listView.getAdapter().getView(FundTransferTest.rowWith(pick.listView, "SR1005"), null, pick.listView).performClick();
        EditMember edit = AllServicesTest.open(EditMember.class, nextStarted());
        waitFor(() -> edit.detailsLoaded);
        String taluka = edit.taluka.getText().toString();
        edit.pincode.setText("411038");
        toastShows(R.string.invalid_pincode);
        assertEquals(taluka, edit.taluka.getText().toString());
    }

    @Test
    public void adisDthSaysTheCustomerNumberIsWrong() {
        // DTH_CUSTOMER_INFO: DTHActivity reads a number the operator can't have as
        // INCORRECT_CUSTOMER_DETAILS, the Adis DTH screen as INCORRECT_DETAILS.
        HomeDashboardTest.loggedIn();
        AppConstants.ADIS_RECHARGE = true;
        Intent picked = MobileRechargeTest.pickOperator("DTH", 3);
        AdisDTHActivity screen = AllServicesTest.open(AdisDTHActivity.class, picked);
        waitFor(() -> screen.checkOperatorButton.getVisibility() == View.VISIBLE);
        screen.customerNumberInput.setText("30123");
        screen.findViewById(R.id.btnCustomerInfo).performClick();
        toastShows(R.string.incorrect_customer_details);
        assertEquals(0, screen.billLayout.getChildCount());
    }
}
