package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.google.firebase.auth.PhoneAuthProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;

import app.core.AppUtils;
import backend.Backend;
import com.fennotro.shreerecharge.R;

/** J7: a retailer signs up from the login screen (mobile code, form, date picker) and then logs in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RegistrationTest.RealTabHost.class, RegistrationTest.RealTabSpec.class})
public class RegistrationTest extends BackendTestBase {

    /** Robolectric's own TabHost shadow keeps the tabs in a list and leaves the TabWidget empty: here the real TabHost runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The registration form as MobileNumberVerified opens it for a verified number. */
    static Registration openForm(String mobile) {
        Intent intent = new Intent().putExtra("MobileNumber", mobile).putExtra("ReferCode", "");
        return Robolectric.buildActivity(Registration.class, intent).setup().get();
    }

    /** Fills every field a retailer must give: the birth date through the picker, the place from the pincode. */
    static void fill(Registration form, String email) {
        form.type.setText(form.getString(R.string.retailer), false);
        form.firstName.setText("Sunil");
        form.lastName.setText("Patil");
        form.email.setText(email);
        form.birthDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/1990", form.birthDate.getText().toString());
        form.address.setText("4 Market Yard");
        form.city.setText("Gultekdi");
        form.pincode.setText("411005");
        waitFor(() -> "PUNE".contentEquals(form.district.getText()));
        assertEquals("HAVELI", form.taluka.getText().toString());
        form.terms.setChecked(true);
    }

    @Test
    public void retailerSignsUpAndLogsIn() throws Exception {
        LoginActivity login = PasswordTest.openLogin();
        login.onRegisterClick(login.registerText);
        Intent next = nextStarted();
        assertEquals(CustomerMobileVerification.class.getName(), next.getComponent().getClassName());

        CustomerMobileVerification check = Robolectric.buildActivity(CustomerMobileVerification.class, next).setup().get();
        check.mobileField.setText("9876543210");
        check.onSendClick(check.sendButton);
        PasswordTest.toastShows(check.getString(R.string.mobile_number_already_exists));
        check.mobileField.setText("9988776655");
        check.onSendClick(check.sendButton);
        next = nextStarted();
        assertEquals(CustomerVerifyMobileOTP.class.getName(), next.getComponent().getClassName());

        CustomerVerifyMobileOTP code = Robolectric.buildActivity(CustomerVerifyMobileOTP.class, next).setup().get();
        waitFor(() -> code.verificationId != null);
        code.otpView.setText(PasswordTest.wrongCode());
        PasswordTest.toastShows(code.getString(R.string.invalid_code));
        code.otpView.setText(PhoneAuthProvider.lastIssuedCode);
        next = nextStarted();
        assertEquals(MobileNumberVerified.class.getName(), next.getComponent().getClassName());

        MobileNumberVerified verified = Robolectric.buildActivity(MobileNumberVerified.class, next).setup().get();
        verified.onNextClick(null);
        next = nextStarted();
        assertEquals(Registration.class.getName(), next.getComponent().getClassName());

        Registration form = Robolectric.buildActivity(Registration.class, next).setup().get();
        assertEquals("9988776655", form.mobileNumber.getText().toString());
        assertFalse(form.mobileNumber.isEnabled());
        fill(form, "sunil.patil@example.com");
        form.onRegisterClick(form.register);
        PasswordTest.toastShows(form.getString(R.string.registration_successful));
        assertTrue(form.isFinishing());

        Backend.Retailer account = backend.retailer("9988776655");
        assertEquals("SUNIL PATIL", account.name);
        assertEquals("1990-03-05", account.profile.getString("date_of_birth"));
        assertEquals("Retailer", account.profile.getString("customer_type"));
        assertTrue(PasswordTest.logsIn("9988776655", account.password));
        assertEquals(account.customerId, AppUtils.customerId);
    }

    @Test
    public void emptyFieldAndDuplicatesAreRefused() {
        Registration form = openForm("9988776655");
        fill(form, "ramesh.kumar@example.com");
        form.firstName.setText("");
        form.address.setText("");
        form.onRegisterClick(form.register);
        assertEquals(form.getString(R.string.please_enter_first_name), form.firstName.getError().toString());
        assertEquals(0, form.tabHost.getCurrentTab());
        form.firstName.setText("Sunil");
        form.onRegisterClick(form.register);
        assertEquals(form.getString(R.string.please_enter_address), form.address.getError().toString());
        assertEquals(1, form.tabHost.getCurrentTab());

        form.address.setText("4 Market Yard");
        form.onRegisterClick(form.register);
        PasswordTest.toastShows(form.getString(R.string.email_id_already_exists));
        assertNull(backend.retailer("9988776655"));

        Registration taken = openForm("9876543210");
        fill(taken, "sunil.patil@example.com");
        ShadowToast.reset();
        taken.onRegisterClick(taken.register);
        PasswordTest.toastShows(taken.getString(R.string.email_id_already_exists));
        assertEquals(2, backend.retailers.size());
    }
}
