// Stand-in for Firebase In-App Messaging (com.google.firebase:firebase-inappmessaging-display),
// which no registry serves here. It only keeps the automatic data collection flag the app toggles
// together with analytics; like analytics here it is off until the app enables it. No messages
// are fetched or shown.
package com.google.firebase.inappmessaging;

public class FirebaseInAppMessaging {

    private static FirebaseInAppMessaging sInstance;

    private boolean mAutomaticDataCollectionEnabled = false;

    private FirebaseInAppMessaging() {
    }

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (sInstance == null)
            sInstance = new FirebaseInAppMessaging();
        return sInstance;
    }

    public synchronized void setAutomaticDataCollectionEnabled(boolean enabled) {
        mAutomaticDataCollectionEnabled = enabled;
    }
}
