// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry
// serves here. It keeps the collection switch (off until the app enables it) and records, in
// memory, the events logged while collection is on; resetAnalyticsData() clears them. Nothing is
// sent anywhere. getLoggedEvents()/getLoggedEventParams() exist only so tests can observe it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics sInstance;

    private boolean mCollectionEnabled = false;
    private final List<String> mEvents = new ArrayList<>();
    private final Map<String, Bundle> mLatestParams = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null)
            sInstance = new FirebaseAnalytics();
        return sInstance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        mCollectionEnabled = enabled;
    }

    public synchronized void resetAnalyticsData() {
        mEvents.clear();
        mLatestParams.clear();
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!mCollectionEnabled)
            return;
        mEvents.add(name);
        // A copy, so later changes to the caller's bundle don't alter what was logged
        mLatestParams.put(name, params == null ? null : new Bundle(params));
    }

    /** Names of the events logged while collection was on, oldest first (for tests). */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(mEvents);
    }

    /** Parameters of the latest event logged with this name, or null (for tests). */
    public synchronized Bundle getLoggedEventParams(String name) {
        return mLatestParams.get(name);
    }
}
