// Stand-in for Firebase Auth's Google provider (firebase-auth is not served here): it wraps a
// Google ID token in a credential; nothing signs in with it.
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential("google.com", idToken);
    }
}
