/*
 * Covers two customer sign-up paths against the test backend, plus signUpForm, which other tests
 * reuse to reach the Registration form with valid input only. The first test walks the login
 * screen's path: mobile OTP, a verified screen, then e-mail OTP, each with its refusals before the
 * accepted value. The second enters through a referral link found by the package manager. It fills
 * CustomerRegistration, verifies both OTPs on one screen, then checks the stored account and logs
 * in with its password. Each screen is built from the next intent the app queued, so every open
 * must follow the tap that queued it.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;


import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.dynamiclinks.internal.DynamicLinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;


import app.core.AppUtils;
import com.fennotro.shreerecharge.R;

/** Customer sign-up, from the login screen's Register and through CustomerRegistration, which the referral link opens. */
@RunWith(RobolectricTestRunner.class)
public class CustomerRegistrationTest extends BackendTestBase {

    /**
     * getTextOfLatestToast gives null when no toast was shown, and equals(null) is false, so the
     * helper can be polled safely with waitFor.
     */
    private static boolean toast(Activity a, int message) {
        return a.getString(message).equals(ShadowToast.getTextOfLatestToast());
    }

    /** From the login screen's Register, the number and the e-mail verified: the registration form the app opens. */
    static Registration signUpForm(String mobileNumber, String emailId) {
        LoginActivity login = openLogin();
        login.registerText.performClick();
        CustomerMobileVerification mobile = AllServicesTest.open(CustomerMobileVerification.class, nextStarted());
        mobile.mobileField.setText(mobileNumber);
        mobile.sendButton.performClick();
        CustomerVerifyMobileOTP otp = AllServicesTest.open(CustomerVerifyMobileOTP.class, nextStarted());
        // verificationId is only set once the phone verification callback arrives; typing before
        // then would have nothing to check against.
        waitFor(() -> otp.verificationId != null);
        otp.otpView.setText(PhoneAuthProvider.lastIssuedCode);
        AllServicesTest.open(MobileNumberVerified.class, nextStarted()).findViewById(R.id.btnNext).performClick();
        CustomerEmailVerification email = AllServicesTest.open(CustomerEmailVerification.class, nextStarted());
        email.emailField.setText(emailId);
        email.sendButton.performClick();
        CustomerVerifyEmailOTP emailOtp = AllServicesTest.open(CustomerVerifyEmailOTP.class, nextStarted());
        // The e-mail code is read from the screen's own field. Typing it moves on without a tap,
        // so the next queued intent is the form.
        emailOtp.otpView.setText(emailOtp.expectedOtp);
        return AllServicesTest.open(Registration.class, nextStarted());
    }

    @Test
    public void registerFromLoginVerifiesMobileThenEmailAndOpensTheForm() {
        LoginActivity login = openLogin();
        login.registerText.performClick();
        CustomerMobileVerification mobile = AllServicesTest.open(CustomerMobileVerification.class, nextStarted());
        mobile.mobileField.setText("9876543210");
        mobile.sendButton.performClick();
        // A number the seed already holds is refused with a toast, and no OTP screen is queued.
        waitFor(() -> toast(mobile, R.string.mobile_number_already_exists));
        mobile.mobileField.setText("9812345670");
        mobile.sendButton.performClick();

        CustomerVerifyMobileOTP otp = AllServicesTest.open(CustomerVerifyMobileOTP.class, nextStarted());
        waitFor(() -> otp.verificationId != null);
        String code = PhoneAuthProvider.lastIssuedCode;
        // The typed code is never the issued one: 222222 when 111111 was issued, else 111111.
        otp.otpView.setText(code.equals("111111") ? "222222" : "111111");
        waitFor(() -> toast(otp, R.string.invalid_code));
        otp.otpView.setText(code);
        // The correct code alone queues the verified screen; no button is pressed.
        MobileNumberVerified verified = AllServicesTest.open(MobileNumberVerified.class, nextStarted());
        verified.findViewById(R.id.btnNext).performClick();

        CustomerEmailVerification email = AllServicesTest.open(CustomerEmailVerification.class, nextStarted());
        email.sendButton.performClick();
        // The empty field is refused on the screen itself, so no wait is needed.
        assertEquals(email.getString(R.string.please_enter_email_id), email.emailField.getError().toString());
        email.emailField.setText("ramesh.kumar@example.com");
        email.sendButton.performClick();
        waitFor(() -> toast(email, R.string.email_id_already_exists));
        email.emailField.setText("new.user@example.com");
        email.sendButton.performClick();

        CustomerVerifyEmailOTP emailOtp = AllServicesTest.open(CustomerVerifyEmailOTP.class, nextStarted());
        String sent = emailOtp.expectedOtp;
        emailOtp.otpView.setText(sent.equals("111111") ? "222222" : "111111");
        // The wrong e-mail code is checked locally and the error is set at once, unlike the mobile
        // code, whose refusal arrives as a toast.
        assertEquals(emailOtp.getString(R.string.please_enter_valid_otp), emailOtp.otpView.getError().toString());
        emailOtp.otpView.setText(sent);
        Intent form = nextStarted();
        assertEquals(Registration.class.getName(), form.getComponent().getClassName());
        // The form receives both verified values as extras; the helper above relies on this to
        // reach a ready form.
        assertEquals("9812345670", form.getStringExtra("MobileNumber"));
        assertEquals("new.user@example.com", form.getStringExtra("EmailID"));
    }

    @Test
    public void referralLinkOpensCustomerRegistrationAndTheAccountKeepsTheReferrer() throws Exception {
        // The link ReferAndEarn shares for the seed's retailer, as the device hands it to the app
        String code = backend.retailer("9876543210").profile.getString("refer_code");
        // The referrer code is taken from the seeded retailer's profile, so the link carries a
        // code the backend knows.
        Uri link = Uri.parse("https://" + RuntimeEnvironment.getApplication().getString(R.string.website_url) + "/refer?referrer=" + code);
        Intent view = new Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity in the manifest must accept a browsable VIEW intent for this link.
        assertEquals(1, handlers.size());
        // Made explicit so it can be built directly, as the device would after resolving it.
        view.setClassName(handlers.get(0).activityInfo.packageName, handlers.get(0).activityInfo.name);
        // The link is packed into the extra in the form Firebase Dynamic Links delivers, because
        // the screen takes its referrer from that data.
        SafeParcelableSerializer.serializeToIntentExtra(new DynamicLinkData(null, link.toString(), 0, 0L, null, null), view,
                "com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA");
        CustomerRegistration form = AllServicesTest.open(CustomerRegistration.class, view);
        // The refer code is parsed asynchronously, so it is waited for before filling the form.
        waitFor(() -> code.equals(form.referCode));
        form.mobileField.setText("9876543210");
        form.mobileVerifyButton.performClick();
        waitFor(() -> toast(form, R.string.mobile_number_already_exists));
        form.mobileField.setText("9812345670");
        form.mobileVerifyButton.performClick();
        // The e-mail section only appears once a new mobile number is accepted.
        waitFor(() -> form.emailLayout.getVisibility() == View.VISIBLE);
        form.emailField.setText("ramesh.kumar@example.com");
        form.emailVerifyButton.performClick();
        waitFor(() -> toast(form, R.string.email_id_already_exists));
        form.emailField.setText("asha.patil@example.com");
        form.emailVerifyButton.performClick();
        waitFor(() -> form.emailVerifiedLayout.getVisibility() == View.VISIBLE);

        // Passing false to setText keeps the drop-down from filtering and opening.
        form.accountTypeView.setText(form.getString(R.string.customer), false);
        form.registerButton.performClick();
        // First name is the first field checked, so its error shows while the other fields are
        // still empty.
        assertEquals(form.getString(R.string.please_enter_first_name), form.firstNameField.getError().toString());
        form.firstNameField.setText("ASHA");
        form.lastNameField.setText("PATIL");
        form.birthDateField.setText("05/03/1990");
        form.addressField.setText("MG ROAD");
        form.cityField.setText("PUNE");
        form.pincodeField.setText("411001");
        waitFor(() -> "MAHARASHTRA".equals(form.stateField.getText().toString()));
        form.termsCheckBox.setChecked(true);
        form.registerButton.performClick();

        CustomerVerifyOTP verify = AllServicesTest.open(CustomerVerifyOTP.class, nextStarted());
        // Both codes must be issued before typing, since this one screen checks the mobile and the
        // e-mail code.
        waitFor(() -> verify.mobileVerificationId != null && !verify.expectedEmailOtp.isEmpty());
        verify.mobileOtpView.setText(PhoneAuthProvider.lastIssuedCode.equals("111111") ? "222222" : "111111");
        waitFor(() -> toast(verify, R.string.invalid_code));
        verify.proceedButton.performClick();
        // Proceed is refused while the mobile code has not been accepted, even though a code was
        // typed.
        assertTrue(toast(verify, R.string.please_enter_valid_mobile_otp));
        verify.mobileOtpView.setText(PhoneAuthProvider.lastIssuedCode);
        // The e-mail code only matters after the mobile code is accepted; otherwise proceed stops
        // at the mobile check above.
        waitFor(() -> verify.mobileOtpValid);
        verify.emailOtpView.setText(verify.expectedEmailOtp);
        verify.proceedButton.performClick();
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(toast(verify, R.string.registration_successful));

        backend.Backend.Retailer account = backend.retailer("9812345670");
        assertNotNull(account);
        assertEquals("asha.patil@example.com", account.email);
        assertEquals("PUNE", account.profile.getString("district"));
        // The referrer's code is stored on the new account, so the referral survived from link to
        // registration.
        assertEquals(code, account.profile.getString("referred_by"));
        LoginActivity login = openLogin();
        login.loginIdInput.setText("9812345670");
        // The password is read from the backend's record, since the test never chose one.
        login.passwordInput.setText(account.password);
        login.termsCheckBox.setChecked(true);
        login.loginButton.performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(account.customerId, AppUtils.customerId);
        // The new account has its own id, not the id of the seed's Google account used in
        // B2CRegistrationTest.
        assertFalse(account.customerId.equals("1001"));
    }
}
