// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging), which no
// registry serves here. It only keeps the auto-init flag the app toggles together with analytics;
// like analytics here it is off until the app enables it. No token is fetched.
package com.google.firebase.messaging;

public class FirebaseMessaging {

    private static FirebaseMessaging sInstance;

    private boolean mAutoInitEnabled = false;

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseMessaging();
        return sInstance;
    }

    public synchronized void setAutoInitEnabled(boolean enabled) {
        mAutoInitEnabled = enabled;
    }
}
