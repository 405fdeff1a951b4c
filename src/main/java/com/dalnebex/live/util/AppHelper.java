/*
 * Gathers app-wide helpers: weak references to the current Application and Activity, a themed
 * dialog builder, a live-wallpaper check, and handles for Firebase Auth, Firestore and Analytics,
 * plus event logging to Firebase Analytics and Amplitude. The static Application reference backs
 * the analytics setup and every preference read and write, so setCurrentApplication must run
 * before them. The consent choice is kept in the "General" shared preferences as two flags. The
 * instance flag mFirebaseAnalyticsEnabled gates every logEvent method; it starts false and changes
 * only in setFirebaseAnalyticsCollectionEnabled and optOutFirebaseAnalytics, so events are dropped
 * until one of those runs.
 */
package com.dalnebex.live.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.ref.WeakReference;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AppHelper {
    // Needed for authentication
    public static long FIREBASEAUTH_REAUTHENTICATE_DURATION = 5 * 60 * 1000;  // Re-authentication after 5 mins

    /**
     * Held weakly so this helper never keeps a finished Activity alive; get() may return null once
     * it is collected.
     */
    protected WeakReference<Activity> mCurrentActivity = null;
    /**
     * Static, so every AppHelper instance shares one Application reference.
     */
    protected static WeakReference<Application> mCurrentApplication;

    protected FirebaseAuth mFirebaseAuth;
    /**
     * Elapsed-realtime milliseconds at the last login; it stays 0 until set, so the time since
     * last login then equals the time since boot.
     */
    protected long mFirebaseAuthLastLoginTime;
    protected FirebaseFirestore mFirestore;

    protected FirebaseAnalytics mFirebaseAnalytics;
    protected boolean mFirebaseAnalyticsEnabled = false;

    /**
     * Returns null both when no Application was ever set and when the weak reference has been
     * cleared.
     */
    public static Application getCurrentApplication() {
        if (mCurrentApplication == null)
            return null;
        return mCurrentApplication.get();
    }

    public static void setCurrentApplication(Application application) {
        if (application != null)
            mCurrentApplication = new WeakReference<>(application);
        else
            mCurrentApplication = null;
    }

    public Activity getCurrentActivity () {
        if (mCurrentActivity == null)
            return null;
        return mCurrentActivity.get();
    }

    public void setCurrentActivity (Activity activity) {
        if (activity != null)
            mCurrentActivity = new WeakReference<>(activity);
        else
            mCurrentActivity = null;
    }

    public AlertDialog.Builder newAlertDialogBuilder(Context context) {
        AlertDialog.Builder builder;

        // Lollipop and later get the Material alert theme; older versions fall back to the
        // context's default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder = new AlertDialog.Builder(context,android.R.style.Theme_Material_Dialog_Alert);
        else
            builder = new AlertDialog.Builder(context);

        return builder;
    }

    public void showDialogOutOfMemoryWarning(Context context) {
        newAlertDialogBuilder(context)
                .setTitle("Low memory")
                .setMessage("The app is running low on memory.\n\nPlease stop some apps or restart the device.")
                .setPositiveButton("GOT IT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setIcon(android.R.drawable.ic_dialog_info).show();
    }

    /**
     * Returns true only when a live wallpaper is active and its service class name equals
     * serviceClass's name, ignoring case; a static wallpaper gives no WallpaperInfo and so returns
     * false.
     */
    public boolean isLiveWallpaperSet(Context context, Class<?> serviceClass) {
        WallpaperManager wm = WallpaperManager.getInstance(context);
        if (wm != null) {
            WallpaperInfo wi = wm.getWallpaperInfo();
            if (wi != null && wi.getComponent() != null) {
                String wallpaperClassName = serviceClass.getName();
                String currentWallpaperClassName = wi.getComponent().getClassName();
                if (currentWallpaperClassName != null)
                    return currentWallpaperClassName.equalsIgnoreCase(wallpaperClassName);
            }
        }

        return false;
    }

    public void initFirebaseAuth() {
        this.mFirebaseAuth = FirebaseAuth.getInstance();
    }

    public FirebaseAuth getFirebaseAuth() {
        return this.mFirebaseAuth;
    }

    public FirebaseUser getFirebaseAuthCurrentUser() {
        if (this.mFirebaseAuth == null)
            return null;
        return this.mFirebaseAuth.getCurrentUser();
    }

    public void setFirebaseAuthLastLoginTimeToNow() {
        this.mFirebaseAuthLastLoginTime = SystemClock.elapsedRealtime();
    }

    /**
     * Elapsed realtime keeps counting through deep sleep and is not affected by wall-clock
     * changes, so the difference stays monotonic.
     */
    public long getFirebaseAuthTimeSinceLastLogin() {
        return SystemClock.elapsedRealtime() - this.mFirebaseAuthLastLoginTime;
    }

    public void initFirestore() {
        this.mFirestore = FirebaseFirestore.getInstance();
    }

    public FirebaseFirestore getFirestore() {
        return this.mFirestore;
    }

    public void initFirebaseAnalytics() {
        // Uses the static Application, so setCurrentApplication must have been called first.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getCurrentApplication());
    }

    /**
     * The "Set" flag tells "never chosen" apart from an explicit false, since both preferences
     * default to false.
     */
    public boolean isFirebaseAnalyticsEnabledSet() {
        return isPreferenceFirebaseAnalyticsEnabledSet();
    }

    public boolean isFirebaseAnalyticsEnabled() {
        return isPreferenceFirebaseAnalyticsEnabled();
    }

    /**
     * Requires initFirebaseAnalytics first. It also switches FCM auto-init and In-App Messaging
     * data collection, but writes no preference; persisting the choice is left to
     * setPreferenceFirebaseAnalytics.
     */
    public void setFirebaseAnalyticsCollectionEnabled(boolean enabled) {
        this.mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);
        this.mFirebaseAnalyticsEnabled = enabled;

        FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
        FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(enabled);

    }

    protected boolean isPreferenceFirebaseAnalyticsEnabledSet() {
        return getCurrentApplication().getSharedPreferences("General", Context.MODE_PRIVATE).getBoolean("firebaseAnalyticsEnabledSet", false);
    }

    protected boolean isPreferenceFirebaseAnalyticsEnabled() {
        return getCurrentApplication().getSharedPreferences("General", Context.MODE_PRIVATE).getBoolean("firebaseAnalyticsEnabled", false);
    }

    public void setPreferenceFirebaseAnalytics(boolean enabled) {
        SharedPreferences.Editor editor = getCurrentApplication().getSharedPreferences("General", Context.MODE_PRIVATE).edit();
        editor.putBoolean("firebaseAnalyticsEnabled", enabled);
        editor.putBoolean("firebaseAnalyticsEnabledSet", true);
        // commit writes synchronously, so both flags are stored by the time this method returns.
        editor.commit();
    }

    /**
     * Stops collection before clearing stored analytics data, then stores false with the "Set"
     * flag true, so isFirebaseAnalyticsEnabledSet reports that a choice was made.
     */
    public void optOutFirebaseAnalytics() {
        this.mFirebaseAnalytics.setAnalyticsCollectionEnabled(false);
        this.mFirebaseAnalytics.resetAnalyticsData();
        this.mFirebaseAnalyticsEnabled = false;
        setPreferenceFirebaseAnalytics(false);
    }

    public void logEventFba(String eventName) {
        if (!this.mFirebaseAnalyticsEnabled)
            return;

        Bundle bundle = new Bundle();
        this.mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public void logEventFba(String eventName , Bundle bundle)  {
        if (!this.mFirebaseAnalyticsEnabled)
            return;

        this.mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Both destinations are gated by the same Firebase flag; the debug log line is written even
     * when both events are dropped.
     */
    public void logEventFbaAndAmplitude(String eventName) {
        logEventFba(eventName);
        logEventAmplitude(eventName);
        Log.d("AppHelper", "LogEventFbaAndAmplitude: " + eventName);
    }

    public void logEventFbaAndAmplitude(String eventName , Bundle bundle)  {
        logEventFba(eventName, bundle);
        logEventAmplitude(eventName, bundle);
        Log.d("AppHelper", "LogEventFbaAndAmplitude: " + eventName);
    }

    public void enableAmplitudeAnalytics(Context context, Application application) {
        // Initialises the shared Amplitude client and turns on foreground session tracking for the
        // given Application.
        Amplitude.getInstance().initialize(context, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(application);
    }

    /**
     * Clears user properties and the user id and issues a new device id before opting out.
     * mFirebaseAnalyticsEnabled is not touched here.
     */
    public void optOutAmplitude() {

        Amplitude.getInstance().clearUserProperties();
        Amplitude.getInstance().setUserId(null);
        Amplitude.getInstance().regenerateDeviceId();
        Amplitude.getInstance().setOptOut(true);
    }

    public void logEventAmplitude(String eventName) {
        // Amplitude logging is gated by the Firebase analytics flag, not by a separate Amplitude
        // setting.
        if (!this.mFirebaseAnalyticsEnabled)
            return;

        Amplitude.getInstance().logEvent(eventName);
    }

    public void logEventAmplitude(String eventName , JSONObject eventProperties) {
        if (!this.mFirebaseAnalyticsEnabled)
            return;

        Amplitude.getInstance().logEvent(eventName, eventProperties);
    }

    /**
     * Copies each Bundle entry into JSON through JSONObject.wrap, so a Bundle holding level=3 and
     * mode="easy" becomes {"level":3,"mode":"easy"}. A value wrap cannot convert becomes null, and
     * put with null leaves that key out; keys whose put throws are skipped.
     */
    public void logEventAmplitude(String eventName , Bundle bundle) {
        if (!this.mFirebaseAnalyticsEnabled)
            return;

        // Support for Bundle Conversion to Json
        JSONObject json = new JSONObject();
        Set<String> keys = bundle.keySet();
        for (String key : keys) {
            try {
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch(JSONException e) {
            }
        }

        Amplitude.getInstance().logEvent(eventName, json);
    }

    /**
     * Returns true only when at least one of the SIM and network country ISO codes is non-null and
     * every non-null one matches countryCode, ignoring case. With countryCode "us": SIM "US" and
     * network null gives true; SIM "us" and network "ca" gives false; both null gives false.
     */
    public boolean isDeviceCountryCode(Context context, String countryCode) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm != null) {
            String tmp = tm.getSimCountryIso();
            // Records whether any source was compared, so a device reporting neither code returns
            // false.
            boolean rc = false;
            if (tmp != null) {
                if (!countryCode.equalsIgnoreCase(tmp))
                    return false;
                rc = true;
            }

            tmp = tm.getNetworkCountryIso();
            if (tmp != null) {
                if (!countryCode.equalsIgnoreCase(tmp))
                    return false;
                rc = true;
            }

            return rc;
        }

        return false;
    }
}
