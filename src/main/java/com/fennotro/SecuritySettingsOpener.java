/*
 * Dialog action that dismisses the dialog, then opens system settings so the user can enroll a
 * screen lock or biometric, choosing the intent by Android version. On Android 11 (R) and later it
 * uses the biometric enroll action; on 9 (P) and 10 it uses the fingerprint enroll action; on
 * older versions it opens general security settings. Each branch starts for result with request
 * code 1234, so the outcome comes back to EnterPIN's activity result handling under that code.
 */
package com.fennotro;

import static android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
import static android.hardware.biometrics.BiometricManager.Authenticators.DEVICE_CREDENTIAL;

import android.content.Intent;
import android.os.Build;


import com.fennotro.shreerecharge.R;
import app.core.AppUtils;
import app.dialog.BaseDialog;
import app.dialog.base.DialogHost;

public final class SecuritySettingsOpener implements BaseDialog.DialogActionListener {
    public final EnterPIN enterPin;

    public SecuritySettingsOpener(EnterPIN activity) {
        this.enterPin = activity;
    }

    @Override
    public void onAction(DialogHost dialog) {
        ((BaseDialog) dialog).dismiss();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Intent enrollIntent = new Intent("android.settings.BIOMETRIC_ENROLL");
                // The extra is a bit mask: OR-ing the two flags lets enrollment accept either a
                // strong biometric or a device PIN, pattern or password.
                enrollIntent.putExtra("android.provider.extra.BIOMETRIC_AUTHENTICATORS_ALLOWED", BIOMETRIC_STRONG | DEVICE_CREDENTIAL);
                enterPin.startActivityForResult(enrollIntent, 1234);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                enterPin.startActivityForResult(new Intent("android.settings.FINGERPRINT_ENROLL"), 1234);
            } else {
                enterPin.startActivityForResult(new Intent("android.settings.SECURITY_SETTINGS"), 1234);
            }
        } catch (Exception e) {
            // Failing to start settings, for example when no activity handles the action on this
            // device, is logged and reported with a toast instead of crashing.
            e.printStackTrace();
            AppUtils.showToast(enterPin, enterPin.getResources().getString(R.string.unable_to_open_settings));
        }
    }
}
