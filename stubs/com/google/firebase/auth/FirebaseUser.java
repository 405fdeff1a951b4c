// A stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which
// can't be had here: an email/password account made by the FirebaseAuth stand-in.
package com.google.firebase.auth;

import java.util.UUID;

public class FirebaseUser {
    private final String mEmail;
    private final String mUid = UUID.randomUUID().toString();

    FirebaseUser(String email) {
        mEmail = email;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getUid() {
        return mUid;
    }
}
