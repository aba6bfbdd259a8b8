// Stand-in for the Firebase Auth client library: the result of a successful sign-up or sign-in.
package com.google.firebase.auth;

public interface AuthResult {
}
