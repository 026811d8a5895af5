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
import com.fennotro.shreerecharge.R;

/** J5: the security PIN at launch and on PIN_REQUIRED, wrong PIN, forgot PIN, change PIN. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PinTest.DeviceToken.class)
public class PinTest extends BackendTestBase {

    /** The messaging token this device got from Firebase Cloud Messaging (a service that can't be had here). */
    @Implements(FirebaseMessaging.class)
    public static class DeviceToken {
        @Implementation
        protected Task<String> getToken() {
            return Tasks.forResult("fcm-token-of-this-device");
        }
    }

    private Backend.Retailer account;

    @Before
    public void pinLockedAccount() {
        account = backend.retailer("9822000003");
        // A device without fingerprint hardware: only the PIN is offered.
        biometrics().setCanAuthenticate(false);
    }

    private static ShadowBiometricManager biometrics() {
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class));
    }

    /** The session a saved-login sign-in leaves: the stand-in waits for the PIN. */
    private void signedInWaitingForPin() {
        AppUtils.saveCredentials(RuntimeEnvironment.getApplication(), account.mobile, account.password);
        AppUtils.customerId = account.customerId;
        account.pinRequired = true;
    }

    private void expectToast(int message) {
        waitFor(() -> RuntimeEnvironment.getApplication().getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void launchWithSavedLoginAsksForPinBeforeHome() {
        AppUtils.saveCredentials(RuntimeEnvironment.getApplication(), account.mobile, account.password);
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(EnterPIN.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isLogin", false));
        assertEquals("fcm-token-of-this-device", account.firebaseToken);
        assertTrue(account.pinRequired);

        EnterPIN pin = Robolectric.buildActivity(EnterPIN.class, next).setup().get();
        pin.otpView.setText("1111");
        expectToast(R.string.please_enter_valid_pin);
        assertTrue(account.pinRequired);

        pin.otpView.setText("2468");
        assertEquals(HomeActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(account.pinRequired);
        assertEquals(account.token, AppUtils.token);
    }

    @Test
    public void pinRequiredReplyOpensEnterPinAndChangePinChecksTheOldOne() {
        signedInWaitingForPin();
        ChangePIN change = Robolectric.buildActivity(ChangePIN.class).setup().get();
        change.existingPinInput.setText("2468");
        change.newPinInput.setText("8642");
        change.findViewById(R.id.btnChangePIN).performClick();
        Intent next = nextStarted();
        assertEquals(EnterPIN.class.getName(), next.getComponent().getClassName());
        assertEquals("2468", account.pin);

        EnterPIN pin = Robolectric.buildActivity(EnterPIN.class, next).setup().get();
        pin.otpView.setText("2468");
        waitFor(pin::isFinishing);
        assertFalse(account.pinRequired);

        change.existingPinInput.setText("1357");
        change.findViewById(R.id.btnChangePIN).performClick();
        expectToast(R.string.invalid_old_PIN);
        assertEquals("2468", account.pin);

        change.existingPinInput.setText("2468");
        change.findViewById(R.id.btnChangePIN).performClick();
        expectToast(R.string.PIN_changed_successfully);
        assertTrue(change.isFinishing());
        assertEquals("8642", account.pin);
    }

    @Test
    public void forgotPinTextsANewPinThatOpensHome() {
        signedInWaitingForPin();
        Intent gate = new Intent(RuntimeEnvironment.getApplication(), EnterPIN.class).putExtra("isLogin", true);
        EnterPIN pin = Robolectric.buildActivity(EnterPIN.class, gate).setup().get();
        pin.forgotPinView.performClick();
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertEquals(ForgotPIN.class.getName(), next.getComponent().getClassName());

        ForgotPIN forgot = Robolectric.buildActivity(ForgotPIN.class, next).setup().get();
        forgot.findViewById(R.id.btnContinue).performClick();
        waitFor(forgot::isFinishing);
        String texted = account.pin;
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
        EnterPIN pin = Robolectric.buildActivity(EnterPIN.class).setup().get();
        Dialog offer = ShadowDialog.getLatestDialog();
        LaunchRoutingTest.findButton(offer.getWindow().getDecorView(), pin.getString(R.string.register)).performClick();
        ShadowActivity.IntentForResult enroll = shadowOf(pin).getNextStartedActivityForResult();
        assertEquals("android.settings.BIOMETRIC_ENROLL", enroll.intent.getAction());
        assertEquals(1234, enroll.requestCode);
    }
}
