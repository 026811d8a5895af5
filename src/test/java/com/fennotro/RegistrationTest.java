/*
 * Tests of the registration form, reached through CustomerRegistrationTest.signUpForm with a
 * mobile number and e-mail already verified. fill() completes every required field: the birth date
 * through the date picker, and district and taluka through the pincode lookup. The two empty
 * shadow classes replace Robolectric's TabHost shadows, so the real TabHost code runs and the
 * current tab can be checked after validation. One test registers a new account and then logs in
 * with it. The other blanks fields and checks which error and which tab come up first.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import app.core.AppUtils;
import backend.Backend;
import com.fennotro.shreerecharge.R;

/**
 * The registration form that the login screen's Register opens once the mobile number and
 * e-mail are verified: date picker, pincode lookup, the new account, its first login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RegistrationTest.RealTabHost.class, RegistrationTest.RealTabSpec.class})
public class RegistrationTest extends BackendTestBase {

    /** Robolectric's own TabHost shadow keeps the tabs in a list and leaves the TabWidget empty: here the real TabHost runs. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // With no methods of its own, this shadow lets the real TabSpec code run.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** Fills every field a retailer must give: the birth date through the picker, the place from the pincode. */
    static void fill(Registration form) {
        // This two-argument setText on the type field sets the text without filtering, so no
        // suggestion list opens.
        form.type.setText(form.getString(R.string.retailer), false);
        form.firstName.setText("Sunil");
        form.lastName.setText("Patil");
        form.birthDate.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so 2 is March. The field then shows 05/03/1990, and
        // the backend stores 1990-03-05.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click queued on the main looper before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("05/03/1990", form.birthDate.getText().toString());
        form.address.setText("4 Market Yard");
        form.city.setText("Gultekdi");
        // The pincode triggers a lookup on the backend. District is waited for, and taluka is
        // already filled when the wait ends.
        form.pincode.setText("411005");
        waitFor(() -> "PUNE".contentEquals(form.district.getText()));
        assertEquals("HAVELI", form.taluka.getText().toString());
        form.terms.setChecked(true);
    }

    @Test
    public void retailerSignsUpAndLogsIn() throws Exception {
        Registration form = CustomerRegistrationTest.signUpForm("9988776655", "sunil.patil@example.com");
        assertEquals("9988776655", form.mobileNumber.getText().toString());
        // The verified mobile number is shown but locked.
        assertFalse(form.mobileNumber.isEnabled());
        assertEquals("sunil.patil@example.com", form.email.getText().toString());
        fill(form);
        form.register.performClick();
        PasswordTest.toastShows(form.getString(R.string.registration_successful));
        assertTrue(form.isFinishing());

        Backend.Retailer account = backend.retailer("9988776655");
        assertEquals("SUNIL PATIL", account.name);
        assertEquals("1990-03-05", account.profile.getString("date_of_birth"));
        // The retailer type chosen in fill() is saved as customer_type "5".
        assertEquals("5", account.profile.getString("customer_type"));
        // The new account logs in with the password the backend generated for it.
        assertTrue(PasswordTest.logsIn("9988776655", account.password));
        assertEquals(account.customerId, AppUtils.customerId);
    }

    @Test
    public void emptyFieldsAreRefused() {
        Registration form = CustomerRegistrationTest.signUpForm("9988776655", "sunil.patil@example.com");
        fill(form);
        form.firstName.setText("");
        form.address.setText("");
        // With two fields blank, only the first name is reported, and the form switches to tab 0,
        // where that field sits.
        form.register.performClick();
        assertEquals(form.getString(R.string.please_enter_first_name), form.firstName.getError().toString());
        assertEquals(0, form.tabHost.getCurrentTab());
        form.firstName.setText("Sunil");
        // Once the first name is filled again, validation reaches the address, and the form moves
        // to tab 1.
        form.register.performClick();
        assertEquals(form.getString(R.string.please_enter_address), form.address.getError().toString());
        assertEquals(1, form.tabHost.getCurrentTab());
        assertFalse(form.isFinishing());
    }
}
