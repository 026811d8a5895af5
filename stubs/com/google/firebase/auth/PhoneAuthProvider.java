// Stand-in for Firebase Auth's phone provider (firebase-auth is not served here). Instead of an SMS
// it issues a six-digit code itself, keeps it under a new verification id and reports it through
// onCodeSent; the code is logged and kept in lastIssuedCode so a tester can type it.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    public static final String PROVIDER_ID = "phone";

    private static PhoneAuthProvider instance;

    /** The code of the last request, as an SMS would have carried it. */
    public static String lastIssuedCode;

    /** verification id -> {phone number, code} of codes not used yet. */
    private final HashMap<String, String[]> issuedCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static synchronized PhoneAuthProvider getInstance() {
        if (instance == null) {
            instance = new PhoneAuthProvider();
        }
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /**
     * Posts onCodeSent with a new verification id, or onVerificationFailed when the number is not
     * a "+" followed by 8 to 15 digits. A resend token is accepted and makes a fresh code.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity, final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{8,15}")) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_PHONE_NUMBER", "The phone number is not valid."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (issuedCodes) {
            issuedCodes.put(verificationId, new String[]{phoneNumber, code});
        }
        lastIssuedCode = code;
        Log.i("PhoneAuthProvider", "Verification code for " + phoneNumber + ": " + code);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** Returns the phone number the code was issued for and forgets the code, or null when wrong. */
    String checkCode(String verificationId, String code) {
        if (verificationId == null || code == null) {
            return null;
        }
        synchronized (issuedCodes) {
            String[] issued = issuedCodes.get(verificationId);
            if (issued == null || !issued[1].equals(code.trim())) {
                return null;
            }
            issuedCodes.remove(verificationId);
            return issued[0];
        }
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);
    }
}
