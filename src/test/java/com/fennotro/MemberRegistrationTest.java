package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.auth.PhoneAuthProvider;

import com.fennotro.other_services.EmailVerification;
import com.fennotro.other_services.MemberRegistration;
import com.fennotro.other_services.MemberRegistrationNew;
import com.fennotro.other_services.MobileVerification;
import com.fennotro.other_services.VerifyEmailOTP;
import com.fennotro.other_services.VerifyFirebaseMobileOTP;
import com.fennotro.other_services.VerifyMobileOTP;
import com.fennotro.reports.MemberReport;
import com.fennotro.shreerecharge.R;

import backend.Backend;

/**
 * J62: a distributor registers a member after verifying its number (both registration forms); the
 * member gets the next id of its type and shows in the member report; a taken number or e-mail is
 * refused. J67: the number and e-mail verifications with their OTPs.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberRegistrationTest extends BackendTestBase {

    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = listIn(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Chooses the account type from the drop-down (which asks for its packages). */
    static void chooseType(AutoCompleteTextView input, String type) {
        input.setText(type, false);
        input.getOnItemClickListener().onItemClick(null, null, 1, 1);
    }

    /** Opens the package picker and takes its first package once the list has come. */
    static void choosePackage(View picker, java.util.function.BooleanSupplier loaded) {
        waitFor(loaded);
        picker.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView packages = listIn(dialog.getWindow().getDecorView());
        packages.performItemClick(packages.getAdapter().getView(0, null, packages), 0, 0);
    }

    /** From the settings tab's member registration, through the number's Firebase OTP, to the form. */
    static MemberRegistration verifiedForm(HomeActivity home, String mobile) {
        MobileVerification verify = SupportReferRewardsTest.open(MobileVerification.class, FundTransferTest.fromSettings(home, R.string.member_registration));
        verify.mobileInput.setText(mobile);
        verify.termsCheckBox.setChecked(true);
        verify.onSendClick(verify.sendButton);
        VerifyFirebaseMobileOTP otp = SupportReferRewardsTest.open(VerifyFirebaseMobileOTP.class, nextStarted());
        waitFor(() -> PhoneAuthProvider.lastIssuedCode != null && otp.verificationId != null);
        otp.otpView.setText(PhoneAuthProvider.lastIssuedCode);
        otp.verifyOtp();
        Intent next = nextStarted();
        assertEquals(mobile, next.getStringExtra("MobileNumber"));
        return SupportReferRewardsTest.open(MemberRegistration.class, next);
    }

    static void fill(MemberRegistration form, String email) {
        chooseType(form.accountTypeInput, form.getString(R.string.retailer));
        choosePackage(form.selectPackageInput, () -> !form.packageItems.isEmpty());
        form.firstName.setText("Kiran");
        form.lastName.setText("Jadhav");
        form.emailId.setText(email);
        form.businessName.setText("Jadhav Mobiles");
        form.birthDate.setText("15/08/1994");
        form.address.setText("5 Station Road");
        form.village.setText("Hadapsar");
        form.pincode.setText("411005");
        waitFor(() -> "PUNE".contentEquals(form.district.getText()));
    }

    @Test
    public void distributorRegistersAVerifiedMemberWhoShowsInTheMemberReport() {
        HomeActivity home = FundTransferTest.distributorHome();
        MemberRegistration form = verifiedForm(home, "9000000011");
        assertTrue(!form.mobileNumber.isEnabled());
        fill(form, "kiran.jadhav@example.com");
        form.onRegisterClick(form.registerButton);
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.registration_successful), ShadowToast.getTextOfLatestToast());

        Backend.Retailer member = backend.retailer("9000000011");
        assertEquals("SR1008", member.profile.optString("customer_display_id"));
        assertEquals("1004", member.profile.optString("upline_id"));
        assertEquals("HAVELI", member.profile.optString("taluka"));

        MemberReport report = ReportsTest.fromReportsTab(home, R.string.member_report, MemberReport.class);
        waitFor(() -> report.memberList.getAdapter() != null && report.memberList.getAdapter().getCount() == 3);
        FundTransferTest.rowWith(report.memberList, "9000000011");
    }

    @Test
    public void takenNumberOrEmailIsRefused() {
        HomeActivity home = FundTransferTest.distributorHome();
        // The number check before the OTP.
        MobileVerification verify = SupportReferRewardsTest.open(MobileVerification.class, FundTransferTest.fromSettings(home, R.string.member_registration));
        verify.mobileInput.setText("9000000005");
        verify.termsCheckBox.setChecked(true);
        verify.onSendClick(verify.sendButton);
        waitFor(() -> home.getString(R.string.mobile_number_already_exists).equals(ShadowToast.getTextOfLatestToast()));

        // The registration itself: an e-mail in use, then a number registered meanwhile.
        MemberRegistration form = verifiedForm(home, "9000000012");
        fill(form, "ravi.more@example.com");
        form.onRegisterClick(form.registerButton);
        waitFor(() -> home.getString(R.string.email_id_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        backend.retailer("9000000005").mobile = "9000000012";
        form.emailId.setText("new.member@example.com");
        form.onRegisterClick(form.registerButton);
        waitFor(() -> home.getString(R.string.mobile_number_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void shortRegistrationFormRegistersAMember() {
        FundTransferTest.distributorHome();
        MemberRegistrationNew form = Robolectric.buildActivity(MemberRegistrationNew.class).setup().get();
        chooseType(form.accountTypeInput, form.getString(R.string.retailer));
        choosePackage(form.packageSelectInput, () -> !form.packageList.isEmpty());
        assertEquals("1", form.packageIdText.getText().toString());
        form.businessNameInput.setText("Shinde Telecom");
        form.firstNameInput.setText("Pooja");
        form.lastNameInput.setText("Shinde");
        form.mobileInput.setText("9000000013");
        form.emailInput.setText("pooja.shinde@example.com");
        form.addressInput.setText("2 Market Yard");
        form.pincodeInput.setText("411001");
        waitFor(() -> "MAHARASHTRA".contentEquals(form.stateInput.getText()));
        form.registerButton.performClick();
        waitFor(form::isFinishing);
        assertEquals("SR1008", backend.retailer("9000000013").profile.optString("customer_display_id"));
    }

    @Test
    public void mobileAndEmailOtpsAreCheckedBeforeTheForm() {
        FundTransferTest.distributorHome();
        // The number's OTP sent by the server (the non-Firebase path): a wrong code stays, the resent one goes on.
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VerifyMobileOTP.class).putExtra("MobileNumber", "9000000014").putExtra("OTP", "000000");
        VerifyMobileOTP mobileOtp = Robolectric.buildActivity(VerifyMobileOTP.class, start).setup().get();
        mobileOtp.onResendCodeClick(null);
        waitFor(() -> !"000000".equals(mobileOtp.expectedOtp));
        mobileOtp.otpView.setText("999999".equals(mobileOtp.expectedOtp) ? "111111" : "999999");
        mobileOtp.verifyOtp();
        assertTrue(!mobileOtp.isFinishing());
        mobileOtp.otpView.setText(mobileOtp.expectedOtp);
        mobileOtp.verifyOtp();
        EmailVerification email = SupportReferRewardsTest.open(EmailVerification.class, nextStarted());

        // The e-mail: one in use is refused, a free one gets its OTP, which opens the form.
        email.emailInput.setText("dinesh.shah@example.com");
        email.onSendClick(email.sendButton);
        waitFor(() -> email.getString(R.string.email_id_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        email.emailInput.setText("new.member@example.com");
        email.onSendClick(email.sendButton);
        VerifyEmailOTP emailOtp = SupportReferRewardsTest.open(VerifyEmailOTP.class, nextStarted());
        emailOtp.otpView.setText(emailOtp.getIntent().getStringExtra("OTP"));
        emailOtp.verifyOtp();
        Intent form = nextStarted();
        assertEquals(MemberRegistration.class.getName(), form.getComponent().getClassName());
        assertEquals("9000000014", form.getStringExtra("MobileNumber"));
        assertEquals("new.member@example.com", form.getStringExtra("EmailID"));
    }
}
