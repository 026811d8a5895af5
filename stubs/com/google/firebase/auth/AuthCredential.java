// Stand-in for Firebase Auth's credential (firebase-auth is not served here): which provider it is
// for and the token it carries.
package com.google.firebase.auth;

public class AuthCredential {
    private final String provider;
    public final String token;

    public AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
