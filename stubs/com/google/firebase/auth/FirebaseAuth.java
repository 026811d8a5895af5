// Stand-in for Firebase Auth (firebase-auth is not served here). Phone sign-in checks the code
// against the one PhoneAuthProvider issued for the verification id; any other credential kind
// signs in as given.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    /** Phone number of the last successful phone sign-in, or null. */
    public String signedInPhoneNumber;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * Completes at once: with a result when the credential is good, otherwise with
     * FirebaseAuthInvalidCredentialsException. A phone code can be used only once.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
            String phoneNumber = PhoneAuthProvider.getInstance().checkCode(phoneCredential.verificationId, phoneCredential.getSmsCode());
            if (phoneNumber == null) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_VERIFICATION_CODE", "The SMS verification code is invalid."));
            }
            signedInPhoneNumber = phoneNumber;
        } else if (credential == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL", "No credential was given."));
        }
        return Tasks.forResult(new AuthResult() {
        });
    }

    public void signOut() {
        signedInPhoneNumber = null;
    }
}
