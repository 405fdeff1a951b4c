// A stand-in for Cloud Firestore (com.google.firebase:firebase-firestore), a Google database
// service that can't be had here. The app only obtains the instance; nothing is stored in it.
package com.google.firebase.firestore;

public class FirebaseFirestore {
    private static FirebaseFirestore sInstance;

    public static synchronized FirebaseFirestore getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseFirestore();
        return sInstance;
    }
}
