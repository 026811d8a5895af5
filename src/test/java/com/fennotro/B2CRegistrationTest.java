package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;
import com.fennotro.b2c.UserRegVerifyOTP;
import com.fennotro.b2c.UserRegistration;
import com.fennotro.shreerecharge.R;

/**
 * J9: the B2C form a new Google user fills (UserRegistration), its mobile OTP, and the account
 * that LoginActivity registers from the form's answer (request 6487) and logs in with.
 */
@RunWith(RobolectricTestRunner.class)
public class B2CRegistrationTest extends BackendTestBase {

    @Test
    public void newUserRegistersAndLogsIn() {
        Intent google = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserRegistration.class)
                .putExtra("DisplayName", "Sunil More").putExtra("Email", "sunil.more@example.com")
                .putExtra("PhoneNumber", (String) null).putExtra("PhotoUrl", "");
        UserRegistration form = Robolectric.buildActivity(UserRegistration.class, google).setup().get();
        assertEquals("SUNIL MORE", form.nameView.getText().toString());

        form.onVerifyMobileClick(form.verifyMobileButton);
        assertEquals(form.getString(R.string.please_enter_mobile_number), form.mobileField.getError().toString());
        form.mobileField.setText("9876543210");
        form.addressField.setText("STATION ROAD");
        form.cityField.setText("LATUR");
        form.pincodeField.setText("413512");
        waitFor(() -> "MAHARASHTRA".equals(form.stateField.getText().toString()));
        form.onVerifyMobileClick(form.verifyMobileButton);
        waitFor(() -> form.getString(R.string.mobile_number_already_exists).equals(ShadowToast.getTextOfLatestToast()));

        form.mobileField.setText("9822001100");
        form.retailerRadio.setChecked(true);
        form.onVerifyMobileClick(form.verifyMobileButton);
        Intent toOtp = nextStarted();
        assertEquals(UserRegVerifyOTP.class.getName(), toOtp.getComponent().getClassName());
        UserRegVerifyOTP otp = Robolectric.buildActivity(UserRegVerifyOTP.class, toOtp).setup().get();
        waitFor(() -> otp.verificationId != null);
        String code = PhoneAuthProvider.lastIssuedCode;
        otp.otpView.setText(code.equals("111111") ? "222222" : "111111");
        waitFor(() -> otp.getString(R.string.invalid_code).equals(ShadowToast.getTextOfLatestToast()));
        otp.otpView.setText(code);
        waitFor(otp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());

        form.onActivityResult(1234, Activity.RESULT_OK, shadowOf(otp).getResultIntent());
        Intent answer = shadowOf(form).getResultIntent();
        assertEquals("5", answer.getStringExtra("CustomerType"));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onActivityResult(6487, Activity.RESULT_OK, answer);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        backend.Backend.Retailer account = backend.retailer("9822001100");
        assertNotNull(account);
        assertEquals(account.customerId, AppUtils.customerId);
        assertEquals("LATUR", account.profile.optString("district"));

        // The next launch logs the new user in again with the saved Google e-mail.
        AppUtils.customerId = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(account.customerId, AppUtils.customerId);
        assertTrue(backend.log.stream().anyMatch(line -> line.startsWith("google_login:") && line.contains("sunil.more@example.com")));
    }
}
