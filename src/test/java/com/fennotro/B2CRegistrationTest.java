/*
 * Drives Google sign-in end to end under Robolectric against the backend started by
 * BackendTestBase, then checks the backend's records and the app's static session fields.
 * signInWithGoogle prepares the device with a preference, a permission and a Google account. It
 * launches MainActivity and walks the account picker, so that each test starts from whatever
 * LoginActivity opens next. Robolectric starts no activities itself, so each step takes the intent
 * the app queued with nextStarted and builds that screen. Every open must therefore follow the tap
 * that queued it.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleAccountPicker;

import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;
import com.fennotro.b2c.UserRegVerifyOTP;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.profile.ProfileNew;
import com.fennotro.shreerecharge.R;
import com.fennotro.ui.ProfileFragment;

/**
 * From the launch to LoginActivity's Google sign-in; a new Google user fills the B2C form
 * (UserRegistration) and its mobile OTP, and LoginActivity registers the account from the form's
 * answer (request 6487) and logs in with it; a known Google e-mail logs in at once.
 */
@RunWith(RobolectricTestRunner.class)
public class B2CRegistrationTest extends BackendTestBase {
    /**
     * Set only by signInWithGoogle. The registration test needs it later to hand the form's answer
     * back to the same login screen, so signInWithGoogle must run first.
     */
    private LoginActivity login;

    /** Launches the app to LoginActivity, signs in with Google picking the device's account, and returns the next screen. */
    private Intent signInWithGoogle(String email) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // commit writes synchronously, so MainActivity, built three lines later, reads the false
        // flag.
        app.getSharedPreferences("app_open_pref", Context.MODE_PRIVATE).edit().putBoolean("is_first_app_open", false).commit();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        // The picker's rows come from the device's accounts. Without an account of type com.google
        // here, the loop below finds no row and the finishing check fails.
        AccountManager.get(app).addAccountExplicitly(new Account(email, "com.google"), null, null);
        Robolectric.buildActivity(MainActivity.class).setup();
        login = AllServicesTest.open(LoginActivity.class, nextStarted());
        login.googleSignInButton.performClick();
        // Kept because receiveResult must be given the very intent LoginActivity started the
        // picker with.
        Intent toPicker = nextStarted();
        GoogleAccountPicker picker = Robolectric.buildActivity(GoogleAccountPicker.class, toPicker).setup().get();
        // There is no break, so every row whose text ends with the e-mail is clicked. If no row
        // matches, the picker never finishes.
        for (int i = 0; i < picker.accountList.getChildCount(); i++) {
            View row = picker.accountList.getChildAt(i);
            if (((TextView) row).getText().toString().endsWith(email)) {
                row.performClick();
            }
        }
        assertTrue(picker.isFinishing());
        // Robolectric does not deliver activity results. The picker's code and data are passed to
        // LoginActivity by hand.
        shadowOf(login).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Either HomeActivity for a known e-mail, or the registration form the new-user test opens
        // from this intent.
        return nextStarted();
    }

    @Test
    public void knownGoogleAccountLogsInAtOnce() {
        assertEquals(HomeActivity.class.getName(), signInWithGoogle("ramesh.kumar@example.com").getComponent().getClassName());
        // The base class clears customerId before each test, so this value can only come from this
        // login.
        assertEquals("1001", AppUtils.customerId);
        // The password is saved encrypted. With no saved value, decrypt gets the empty default and
        // the comparison fails.
        assertEquals("Retail@123", AppUtils.decrypt(login.getSharedPreferences("google_login_pref", Context.MODE_PRIVATE).getString("pass", "")));
    }

    @Test
    public void newUserRegistersAndLogsIn() {
        Intent google = signInWithGoogle("sunil.more@example.com");
        UserRegistration form = AllServicesTest.open(UserRegistration.class, google);
        assertEquals("SUNIL MORE", form.nameView.getText().toString());

        form.verifyMobileButton.performClick();
        // The error is set without a request, so no wait is needed.
        assertEquals(form.getString(R.string.please_enter_mobile_number), form.mobileField.getError().toString());
        form.mobileField.setText("9876543210");
        form.addressField.setText("STATION ROAD");
        form.cityField.setText("LATUR");
        form.pincodeField.setText("413512");
        // The state is filled in after the pincode, asynchronously, so it is waited for rather
        // than asserted.
        waitFor(() -> "MAHARASHTRA".equals(form.stateField.getText().toString()));
        form.verifyMobileButton.performClick();
        // This number is also the existing one in CustomerRegistrationTest. The server refuses it,
        // so no OTP screen is queued.
        waitFor(() -> form.getString(R.string.mobile_number_already_exists).equals(ShadowToast.getTextOfLatestToast()));

        form.mobileField.setText("9822001100");
        form.retailerRadio.setChecked(true);
        form.verifyMobileButton.performClick();
        UserRegVerifyOTP otp = AllServicesTest.open(UserRegVerifyOTP.class, nextStarted());
        waitFor(() -> otp.verificationId != null);
        String code = PhoneAuthProvider.lastIssuedCode;
        // Chosen to differ from the issued code: if 111111 was issued, 222222 is typed, otherwise
        // 111111.
        otp.otpView.setText(code.equals("111111") ? "222222" : "111111");
        waitFor(() -> otp.getString(R.string.invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        otp.otpView.setText(code);
        // Typing the right code is enough; the OTP screen finishes without a tap.
        waitFor(otp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());

        MobileRechargeTest.returnResult(form, otp, 1234);
        Intent answer = shadowOf(form).getResultIntent();
        assertEquals("5", answer.getStringExtra("CustomerType"));
        // The answer goes back under the intent that started the form, as LoginActivity expects
        // its result.
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, answer);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        backend.Backend.Retailer account = backend.retailer("9822001100");
        assertNotNull(account);
        assertEquals(account.customerId, AppUtils.customerId);
        assertEquals("LATUR", account.profile.optString("district"));

        // The next launch logs the new user in again with the saved Google e-mail.
        AppUtils.customerId = "";
        // Clearing customerId first means the check below can only pass if this launch logged in
        // again.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(EnterPIN.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(account.customerId, AppUtils.customerId);
        assertTrue(backend.log.stream().anyMatch(line -> line.startsWith("google_login:") && line.contains("sunil.more@example.com")));

        // Its profile is its own: the Google name as first and last name, no other account's PAN.
        HomeActivity home = SupportReferRewardsTest.openHome();
        ProfileNew profile = ProfileTest.editForm((ProfileFragment) HomeTabsTest.select(home, R.id.navigation_profile));
        assertEquals("SUNIL", profile.firstNameField.getText().toString());
        assertEquals("MORE", profile.lastNameField.getText().toString());
        assertEquals("", profile.panField.getText().toString());
    }
}
