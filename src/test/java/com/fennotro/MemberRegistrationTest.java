package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.firebase.auth.PhoneAuthProvider;

import java.time.Duration;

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
 * A distributor registers a member after verifying its number (both registration forms); the
 * member gets the next id of its type and shows in the member report; a taken number or e-mail is
 * refused. The number and e-mail verifications with their OTPs.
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
        verify.termsCheckBox.performClick();
        verify.sendButton.performClick();
        VerifyFirebaseMobileOTP otp = SupportReferRewardsTest.open(VerifyFirebaseMobileOTP.class, nextStarted());
        waitFor(() -> PhoneAuthProvider.lastIssuedCode != null && otp.verificationId != null);
        // After the minute's countdown a new code is sent; the first one no longer counts.
        String first = PhoneAuthProvider.lastIssuedCode;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        otp.resendText.performClick();
        waitFor(() -> !first.equals(PhoneAuthProvider.lastIssuedCode));
        otp.otpView.setText(first);
        waitFor(() -> otp.getString(R.string.invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        otp.otpView.setText(PhoneAuthProvider.lastIssuedCode);
        Intent next = nextStarted();
        assertEquals(mobile, next.getStringExtra("MobileNumber"));
        return SupportReferRewardsTest.open(MemberRegistration.class, next);
    }

    static void fill(MemberRegistration form, String email) {
        pick(form.accountTypeInput, form.getString(R.string.retailer));
        // Only the packages for retailers are offered.
        choosePackage(form.selectPackageInput, () -> "[Retailer Standard]".equals(form.packageItems.toString()));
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
        form.registerButton.performClick();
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
    public void takenNumberOrEmailIsRefusedAndTheShortFormRegisters() {
        HomeActivity home = FundTransferTest.distributorHome();
        // The number check before the OTP.
        MobileVerification verify = SupportReferRewardsTest.open(MobileVerification.class, FundTransferTest.fromSettings(home, R.string.member_registration));
        verify.mobileInput.setText("9000000005");
        verify.termsCheckBox.performClick();
        verify.sendButton.performClick();
        waitFor(() -> home.getString(R.string.mobile_number_already_exists).equals(ShadowToast.getTextOfLatestToast()));

        // The registration itself: an e-mail in use is refused.
        MemberRegistration form = verifiedForm(home, "9000000012");
        fill(form, "ravi.more@example.com");
        form.registerButton.performClick();
        waitFor(() -> home.getString(R.string.email_id_already_exists).equals(ShadowToast.getTextOfLatestToast()));

        // Meanwhile the short form registers the same number as a customer (the first customer id)...
        MemberRegistrationNew shortForm = Robolectric.buildActivity(MemberRegistrationNew.class).setup().get();
        pick(shortForm.accountTypeInput, shortForm.getString(R.string.customer));
        choosePackage(shortForm.packageSelectInput, () -> !shortForm.packageList.isEmpty());
        assertEquals("3", shortForm.packageIdText.getText().toString());
        shortForm.businessNameInput.setText("Shinde Telecom");
        shortForm.firstNameInput.setText("Pooja");
        shortForm.lastNameInput.setText("Shinde");
        shortForm.mobileInput.setText("9000000012");
        shortForm.emailInput.setText("pooja.shinde@example.com");
        shortForm.addressInput.setText("2 Market Yard");
        shortForm.pincodeInput.setText("411001");
        waitFor(() -> "MAHARASHTRA".contentEquals(shortForm.stateInput.getText()));
        shortForm.registerButton.performClick();
        waitFor(shortForm::isFinishing);
        assertEquals("CU1001", backend.retailer("9000000012").profile.optString("customer_display_id"));

        // ...so the first form's number is now taken.
        form.emailId.setText("new.member@example.com");
        form.registerButton.performClick();
        waitFor(() -> home.getString(R.string.mobile_number_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!form.isFinishing());
    }

    @Test
    public void mobileAndEmailOtpsAreCheckedBeforeTheForm() {
        FundTransferTest.distributorHome();
        // The number's OTP sent by the server (nothing in the app leads here: see the README). Once
        // the countdown is over the code can be sent again; a wrong code stays, the resent one goes on.
        Intent start = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), VerifyMobileOTP.class).putExtra("MobileNumber", "9000000014").putExtra("OTP", "000000");
        VerifyMobileOTP mobileOtp = Robolectric.buildActivity(VerifyMobileOTP.class, start).setup().get();
        assertEquals(View.GONE, mobileOtp.resendText.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertEquals(View.VISIBLE, mobileOtp.resendText.getVisibility());
        mobileOtp.resendText.performClick();
        waitFor(() -> !"000000".equals(mobileOtp.expectedOtp));
        mobileOtp.otpView.setText("000000");
        assertEquals(mobileOtp.getString(R.string.please_enter_valid_otp), mobileOtp.otpView.getError().toString());
        assertTrue(!mobileOtp.isFinishing());
        mobileOtp.otpView.setText(mobileOtp.expectedOtp);
        EmailVerification email = SupportReferRewardsTest.open(EmailVerification.class, nextStarted());

        // The e-mail: one in use is refused, a free one gets its OTP (here read off the screen's
        // start, as the mail would carry it), which opens the form.
        email.emailInput.setText("dinesh.shah@example.com");
        email.sendButton.performClick();
        waitFor(() -> email.getString(R.string.email_id_already_exists).equals(ShadowToast.getTextOfLatestToast()));
        email.emailInput.setText("new.member@example.com");
        email.sendButton.performClick();
        VerifyEmailOTP emailOtp = SupportReferRewardsTest.open(VerifyEmailOTP.class, nextStarted());
        emailOtp.otpView.setText(emailOtp.getIntent().getStringExtra("OTP"));
        Intent form = nextStarted();
        assertEquals(MemberRegistration.class.getName(), form.getComponent().getClassName());
        assertEquals("9000000014", form.getStringExtra("MobileNumber"));
        assertEquals("new.member@example.com", form.getStringExtra("EmailID"));
    }
}
