// Stand-in for Firebase Auth's phone credential (firebase-auth is not served here): the
// verification id a code was sent under and the SMS code the user typed.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {
    public final String verificationId;

    public PhoneAuthCredential(String verificationId, String smsCode) {
        super(PhoneAuthProvider.PROVIDER_ID, smsCode);
        this.verificationId = verificationId;
    }

    public String getSmsCode() {
        return token;
    }
}
