/*
 * Carries two accounts that need a second step through their OTP screens. The login helper submits
 * the password form and returns the intent it starts; each test then opens that screen from the
 * intent. The SMS path reads the code PhoneAuthProvider last issued, shows a wrong code saves
 * nothing, idles 61 seconds for the resend link and signs in with the new code. The e-mail path
 * reads the expected code off the screen. Success means HomeActivity starts and the number is
 * saved in "login_pref".
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.core.AppUtils;
import com.fennotro.shreerecharge.R;

/** Login of an account that asks for an OTP, by SMS (phone sign-in) or by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginOtpTest extends BackendTestBase {

    /** Logs in on LoginActivity and returns the OTP screen it opens. */
    private Intent login(String mobile, String password) {
        // A fresh login screen on each call, so the returned intent belongs to this login only.
        LoginActivity form = openLogin();
        form.loginIdInput.setText(mobile);
        form.passwordInput.setText(password);
        form.termsCheckBox.setChecked(true);
        form.loginButton.performClick();
        // For these accounts the started screen is an OTP screen, not home.
        return nextStarted();
    }

    /**
     * Null when nothing is saved, so a test can assert that no login was stored; otherwise the
     * value is decrypted as the login stored it.
     */
    private static String savedUser() {
        String saved = RuntimeEnvironment.getApplication().getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("username", null);
        return saved == null ? null : AppUtils.decrypt(saved);
    }

    @Test
    public void smsOtpLoginRefusesWrongCodeResendsAfterTimerAndOpensHome() {
        Intent next = login("9822000001", "Otp@12345");
        VerifyLoginOTP screen = AllServicesTest.open(VerifyLoginOTP.class, next);
        // The issued code is read only once the verification id has arrived.
        waitFor(() -> screen.verificationId != null);
        String first = PhoneAuthProvider.lastIssuedCode;
        assertEquals(View.GONE, screen.resendText.getVisibility());

        // Of two fixed codes, the one that differs from the issued code is typed, so the
        // wrong-code branch is always taken.
        screen.otpView.setText(first.equals("000000") ? "111111" : "000000");
        waitFor(() -> screen.getString(R.string.invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertNull(savedUser());

        // The resend link comes back when the minute is up, and asks for a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, screen.resendText.getVisibility());
        // Kept so the wait below can tell when the resend has produced a new verification id.
        String oldId = screen.verificationId;
        screen.resendText.performClick();
        waitFor(() -> !oldId.equals(screen.verificationId));
        assertEquals(View.GONE, screen.resendText.getVisibility());

        // lastIssuedCode now holds the resent code, and entering it completes the sign-in.
        screen.otpView.setText(PhoneAuthProvider.lastIssuedCode);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("9822000001", savedUser());
        assertEquals(backend.retailer("9822000001").customerId, AppUtils.customerId);
    }

    @Test
    public void emailOtpLoginChecksTheCodeTheStandInSent() {
        Intent next = login("9822000002", "Mail@12345");
        assertEquals("sunita.jadhav@example.com", next.getStringExtra("Email"));
        VerifyLoginEmailOTP screen = AllServicesTest.open(VerifyLoginEmailOTP.class, next);
        // The test waits for the resend layout before reading expectedOtp, the code this screen
        // compares against.
        waitFor(() -> screen.resendLayout.getVisibility() == View.VISIBLE);
        String sent = screen.expectedOtp;
        assertEquals(6, sent.length());

        // The same different-code trick; here the refusal is a field error on otpView, asserted
        // without waiting.
        screen.otpView.setText(sent.equals("000000") ? "111111" : "000000");
        assertEquals(screen.getString(R.string.please_enter_valid_otp), screen.otpView.getError().toString());
        assertNull(savedUser());

        screen.otpView.setText(sent);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("9822000002", savedUser());
    }
}
