// Stand-in for Firebase Auth's sign-in result (firebase-auth is not served here): the code only
// waits for the task that carries it, so it holds nothing.
package com.google.firebase.auth;

public interface AuthResult {
}
