/*
 * Tests the security PIN: the launch with saved credentials to EnterPIN, a PIN_REQUIRED reply that
 * reopens EnterPIN, the PIN change from the profile tab, the forgotten-PIN SMS, and the
 * fingerprint-enrolment offer. Every test except the change goes through launchToPin(), which
 * saves the credentials of the account fetched in pinLockedAccount() and starts MainActivity. The
 * DeviceToken shadow and the biometric shadow replace device services, and the account's fields in
 * the backend show what the app sent.
 */
package com.fennotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.AppUtils;
import backend.Backend;
import com.fennotro.profile.ChangePIN;
import com.fennotro.settings.Support;
import com.fennotro.shreerecharge.R;

/** The security PIN at launch and on PIN_REQUIRED, wrong PIN, forgot PIN, change PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PinTest.DeviceToken.class)
public class PinTest extends BackendTestBase {

    /** The messaging token this device got from Firebase Cloud Messaging (a service that can't be had here). */
    @Implements(FirebaseMessaging.class)
    public static class DeviceToken {
        /**
         * Returns an already completed Task, so the app's listeners get the fixed token without
         * waiting, and the test can compare the token the backend recorded exactly.
         */
        @Implementation
        protected Task<String> getToken() {
            return Tasks.forResult("fcm-token-of-this-device");
        }
    }

    /**
     * Reassigned before every test; the tests read its fields to see what the backend recorded for
     * the PIN-locked login.
     */
    private Backend.Retailer account;

    @Before
    public void pinLockedAccount() {
        account = backend.retailer("9822000003");
        // A device without fingerprint hardware: only the PIN is offered.
        biometrics().setCanAuthenticate(false);
    }

    /**
     * The shadow of the application's BiometricManager, through which each test sets what the
     * fingerprint check reports.
     */
    private static ShadowBiometricManager biometrics() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
    }

    private void expectToast(int message) {
        // Compares the resolved text, since the toast holds a string and not a resource id.
        waitFor(() -> RuntimeEnvironment.getApplication().getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The launch with the PIN-locked account's saved login: the PIN screen it opens. */
    private EnterPIN launchToPin() {
        // With credentials saved before MainActivity starts, the launch logs in on its own and
        // moves to EnterPIN instead of asking for a login.
        AppUtils.saveCredentials(RuntimeEnvironment.getApplication(), account.mobile, account.password);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = nextStarted();
        // isLogin marks the PIN screen opened by the launch; the PIN_REQUIRED route opens one
        // without this extra.
        assertTrue(next.getBooleanExtra("isLogin", false));
        return AllServicesTest.open(EnterPIN.class, next);
    }

    @Test
    public void launchWithSavedLoginAsksForPinBeforeHome() {
        EnterPIN pin = launchToPin();
        assertEquals("fcm-token-of-this-device", account.firebaseToken);
        assertTrue(account.pinRequired);

        pin.otpView.setText("1111");
        expectToast(R.string.please_enter_valid_pin);
        // A wrong PIN leaves the flag set; only the right PIN below clears it and stores the
        // account's session token in AppUtils.
        assertTrue(account.pinRequired);

        pin.otpView.setText("2468");
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(account.pinRequired);
        assertEquals(account.token, AppUtils.token);
    }

    @Test
    public void pinRequiredReplyOpensEnterPin() {
        // From the launch's PIN screen, its "Contact us" link: the support screen's request is
        // answered PIN_REQUIRED, and the app asks for the PIN again.
        EnterPIN login = launchToPin();
        login.findViewById(R.id.contact_layout).performClick();
        Support support = AllServicesTest.open(Support.class, nextStarted());
        Intent next = nextStarted();
        assertFalse(next.hasExtra("isLogin"));
        EnterPIN pin = AllServicesTest.open(EnterPIN.class, next);
        // The support fields stay empty because the request got PIN_REQUIRED instead of data.
        assertEquals("", support.customerSupport1.getText().toString());

        pin.otpView.setText("2468");
        // The PIN screen opened on PIN_REQUIRED finishes itself rather than starting home.
        waitFor(pin::isFinishing);
        assertFalse(account.pinRequired);
    }

    @Test
    public void changePinChecksTheOldOne() {
        ProfileTest.profileTab().changePinLayout.performClick();
        ChangePIN change = AllServicesTest.open(ChangePIN.class, nextStarted());
        change.existingPinInput.setText("4321");
        change.newPinInput.setText("8642");
        change.findViewById(R.id.btnChangePIN).performClick();
        expectToast(R.string.invalid_old_PIN);
        // The refused change must leave the stored PIN as it was.
        assertEquals("1234", backend.retailer("9876543210").pin);

        change.existingPinInput.setText("1234");
        change.findViewById(R.id.btnChangePIN).performClick();
        expectToast(R.string.PIN_changed_successfully);
        assertTrue(change.isFinishing());
        assertEquals("8642", backend.retailer("9876543210").pin);
    }

    @Test
    public void forgotPinTextsANewPinThatOpensHome() {
        EnterPIN pin = launchToPin();
        pin.forgotPinView.performClick();
        ForgotPIN forgot = AllServicesTest.open(ForgotPIN.class, nextStarted());
        forgot.findViewById(R.id.btnContinue).performClick();
        waitFor(forgot::isFinishing);
        String sms = backend.sms.get(backend.sms.size() - 1);
        assertTrue(sms, sms.startsWith(account.mobile + ": "));
        // Takes the four characters after the "mobile: " prefix; for a ten-digit mobile that is
        // substring(12, 16).
        String texted = sms.substring(account.mobile.length() + 2, account.mobile.length() + 6);
        // The texted PIN must differ from the old one, so the next step can show the old PIN being
        // refused.
        assertNotEquals("2468", texted);

        pin.otpView.setText("2468");
        expectToast(R.string.please_enter_valid_pin);
        pin.otpView.setText(texted);
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void fingerprintWithNothingEnrolledOffersTheSecuritySettings() {
        // Fingerprint hardware, but nothing enrolled on it yet.
        biometrics().setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED);
        EnterPIN pin = launchToPin();
        Dialog offer = ShadowDialog.getLatestDialog();
        LaunchRoutingTest.findButton(offer.getWindow().getDecorView(), pin.getString(R.string.register)).performClick();
        ShadowActivity.IntentForResult enroll = shadowOf(pin).getNextStartedActivityForResult();
        // Register starts the system enrolment screen for a result, with the request code 1234.
        assertEquals("android.settings.BIOMETRIC_ENROLL", enroll.intent.getAction());
        assertEquals(1234, enroll.requestCode);
    }
}
