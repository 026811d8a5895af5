/*
 * Drives LoginActivity's password form through its widgets and checks where each input leads.
 * Correct credentials open HomeActivity, fill the static session fields in AppUtils and store the
 * number encrypted in "login_pref". Each broken form rule stops at a field error or a toast.
 * Refused accounts get their own toast. Without a location fix a dialog asks for location and
 * nothing starts. All tests submit through one helper that sets every field before clicking.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import app.core.AppUtils;
import com.fennotro.shreerecharge.R;

/** Password login on LoginActivity, after its location fix. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends BackendTestBase {
    /**
     * The screen under test: setUp replaces it before each test, and noLocationFixAsksForLocation
     * swaps in its own plainly built instance.
     */
    private LoginActivity login;

    @Before
    public void setUp() {
        login = openLogin();
    }

    /**
     * Every field is set on each call, so a test can submit several times in a row and each
     * attempt carries only its own values.
     */
    private void submit(String mobile, String password, boolean terms) {
        login.loginIdInput.setText(mobile);
        login.passwordInput.setText(password);
        login.termsCheckBox.setChecked(terms);
        login.loginButton.performClick();
    }

    @Test
    public void rightCredentialsStartTheSessionAndOpenHome() {
        submit("9876543210", "Retail@123", true);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The login fills the static session: this retailer's customer id and the token the
        // backend holds for it.
        assertEquals("1001", AppUtils.customerId);
        assertEquals(backend.retailer("9876543210").token, AppUtils.token);
        Context app = RuntimeEnvironment.getApplication();
        // The stored username is encrypted, so it is compared after AppUtils.decrypt.
        assertEquals("9876543210", AppUtils.decrypt(app.getSharedPreferences("login_pref", Context.MODE_PRIVATE).getString("username", "")));
    }

    @Test
    public void formErrorsStopTheRequest() {
        // Each submit breaks one rule in turn: an empty mobile, a five-digit number, an empty
        // password, a short password, unchecked terms. Errors are asserted right after the click
        // with no waiting, so they come from the form before any request.
        submit("", "Retail@123", true);
        assertEquals(login.getString(R.string.please_enter_mobile_number), login.loginIdInput.getError().toString());
        submit("12345", "Retail@123", true);
        assertEquals(login.getString(R.string.please_enter_valid_mobile_number), login.loginIdInput.getError().toString());
        submit("9876543210", "", true);
        assertEquals(login.getString(R.string.enter_password), login.passwordInput.getError().toString());
        submit("9876543210", "short", true);
        assertEquals(login.getString(R.string.please_enter_valid_password), login.passwordInput.getError().toString());
        submit("9876543210", "Retail@123", false);
        // The terms error is a toast, not a field error.
        assertEquals(login.getString(R.string.please_check_terms_and_conditions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownNumberWrongPasswordAndClosedAccountAreRefused() {
        // The refusals come back from the backend later, so each toast is waited for: an unknown
        // number, a wrong password, a closed account.
        submit("9000000000", "Retail@123", true);
        waitFor(() -> login.getString(R.string.mobile_number_not_found).equals(ShadowToast.getTextOfLatestToast()));
        submit("9876543210", "Wrong@1234", true);
        waitFor(() -> login.getString(R.string.invalid_password).equals(ShadowToast.getTextOfLatestToast()));
        submit("9123456780", "Closed@123", true);
        waitFor(() -> login.getString(R.string.your_account_has_been_deactivated).equals(ShadowToast.getTextOfLatestToast()));
        // After three refusals no customer id has been set.
        assertEquals("", AppUtils.customerId);
    }

    @Test
    public void noLocationFixAsksForLocation() {
        // The screen before Play services has delivered a location fix.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The credentials and terms are valid, so only the missing location fix can stop this
        // login.
        submit("9876543210", "Retail@123", true);
        android.app.Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertTrue(HomeTabsTest.texts(ask.getWindow().getDecorView()).contains(login.getString(R.string.location_is_required_for_login_into_app)));
        // Nothing was started, so the login went no further.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
