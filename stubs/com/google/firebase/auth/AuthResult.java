// A stand-in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth), which
// can't be had here: the outcome of a successful sign-up or sign-in.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
