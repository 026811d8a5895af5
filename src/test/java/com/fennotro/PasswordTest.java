/*
 * Covers the forgotten-password route (VerifyMobile, then VerifyOTP with the code
 * PhoneAuthProvider last issued, then ForgotPassword) and ChangePassword from the profile tab.
 * Each route ends with logsIn() showing the old password refused and the new one accepted.
 * logsIn() clears queued activity starts and the last toast before clicking login, so only this
 * attempt's answer counts. toastShows() waits for the toast because the backend answers
 * asynchronously.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.fennotro.profile.ChangePassword;
import com.fennotro.shreerecharge.R;

/** A forgotten password is set anew after the mobile code; a logged-in retailer changes it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends BackendTestBase {

    /** Logs in on LoginActivity: true when the app opens HomeActivity, false when the password is refused. */
    static boolean logsIn(String mobile, String password) {
        LoginActivity login = openLogin();
        // Drains every activity start already queued on the application, so the first start read
        // below belongs to this login.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens opened before this login are not its answer
        }
        // Clears the last toast so an invalid_password toast from an earlier attempt can't end the
        // wait at once.
        ShadowToast.reset();
        login.loginIdInput.setText(mobile);
        login.passwordInput.setText(password);
        login.termsCheckBox.setChecked(true);
        login.loginButton.performClick();
        String refused = login.getString(R.string.invalid_password);
        // A one-element array lets the lambda store the intent it takes, since a captured local
        // must be effectively final; non-home intents taken here are dropped and the wait keeps
        // polling.
        Intent[] started = new Intent[1];
        // Screens an earlier, ended session opens late (its login screens) are not this login's answer.
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast())
                || ((started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && HomeActivity.class.getName().equals(started[0].getComponent().getClassName())));
        // A refused login leaves started[0] null or set to a non-home screen and returns false;
        // only a HomeActivity start returns true.
        return started[0] != null && HomeActivity.class.getName().equals(started[0].getComponent().getClassName());
    }

    static void toastShows(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A six-digit code that is not the one the phone sign-in stand-in issued. */
    static String wrongCode() {
        // Returns 000000 unless that was the issued code, and 111111 if it was, so the result
        // always differs from the issued code.
        return PhoneAuthProvider.lastIssuedCode.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void forgottenPasswordIsSetAfterTheMobileCode() {
        LoginActivity login = openLogin();
        login.forgotPasswordText.performClick();
        VerifyMobile verifyMobile = AllServicesTest.open(VerifyMobile.class, nextStarted());
        verifyMobile.mobileInput.setText("9000000001");
        verifyMobile.sendButton.performClick();
        // An unregistered number is refused while the screen stays open, so the same field is
        // retried with a registered one.
        toastShows(verifyMobile.getString(R.string.no_account_registered_with_this_mobile_number));
        verifyMobile.mobileInput.setText("9876543210");
        verifyMobile.sendButton.performClick();
        VerifyOTP verifyOtp = AllServicesTest.open(VerifyOTP.class, nextStarted());
        waitFor(() -> verifyOtp.verificationId != null);
        verifyOtp.otpView.setText(wrongCode());
        toastShows(verifyOtp.getString(R.string.invalid_code));
        // No button is clicked: setting the full code in otpView is what triggers the check and
        // starts ForgotPassword.
        verifyOtp.otpView.setText(PhoneAuthProvider.lastIssuedCode);
        Intent next = nextStarted();
        assertEquals("9876543210", next.getStringExtra("MobileNumber"));
        ForgotPassword forgot = AllServicesTest.open(ForgotPassword.class, next);
        forgot.newPasswordField.setText("Fresh@2024");
        forgot.confirmPasswordField.setText("Fresh@2024");
        forgot.setPasswordButton.performClick();
        toastShows(forgot.getString(R.string.password_set_successfully));
        assertTrue(forgot.isFinishing());

        assertEquals(false, logsIn("9876543210", "Retail@123"));
        assertEquals(true, logsIn("9876543210", "Fresh@2024"));
    }

    @Test
    public void changePasswordChecksTheOldOne() {
        ProfileTest.profileTab().changePasswordLayout.performClick();
        ChangePassword change = AllServicesTest.open(ChangePassword.class, nextStarted());
        change.existingPasswordInput.setText("");
        change.findViewById(R.id.btnChangePassword).performClick();
        assertEquals(change.getString(R.string.please_enter_existing_password), change.existingPasswordInput.getError().toString());

        change.existingPasswordInput.setText("Guess@1234");
        change.newPasswordInput.setText("Fresh@2024");
        change.confirmPasswordInput.setText("Fresh@2024");
        change.findViewById(R.id.btnChangePassword).performClick();
        toastShows(change.getString(R.string.invalid_old_password));
        // The refused change must leave the stored password untouched.
        assertEquals("Retail@123", backend.retailer("9876543210").password);

        change.existingPasswordInput.setText("Retail@123");
        change.findViewById(R.id.btnChangePassword).performClick();
        toastShows(change.getString(R.string.password_changed_successfully));
        assertTrue(change.isFinishing());

        assertEquals(false, logsIn("9876543210", "Retail@123"));
        assertEquals(true, logsIn("9876543210", "Fresh@2024"));
    }
}
