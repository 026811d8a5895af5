// Stand-in for Firebase Auth's invalid-credential error (firebase-auth is not served here): thrown
// for a wrong or expired SMS code and for a malformed phone number.
package com.google.firebase.auth;

public class FirebaseAuthInvalidCredentialsException extends FirebaseAuthException {
    public FirebaseAuthInvalidCredentialsException(String errorCode, String message) {
        super(errorCode, message);
    }
}
