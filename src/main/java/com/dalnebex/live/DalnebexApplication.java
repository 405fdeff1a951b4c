package com.dalnebex.live;

import android.app.Application;

import com.dalnebex.live.dagger.DaggerDalnebexApplicationComponent;
import com.dalnebex.live.dagger.DalnebexApplicationComponent;
import com.dalnebex.live.util.AppHelper;

/**
 * The start of the app: builds the Dagger component that every activity, fragment and adapter
 * injects from, and begins loading the live wallpaper directory.
 */
public class DalnebexApplication extends Application {

    protected DalnebexApplicationComponent mApplicationComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        // The adapters reach the component through AppHelper, so this comes before any injection.
        AppHelper.setCurrentApplication(this);

        mApplicationComponent = DaggerDalnebexApplicationComponent.create();

        AppHelper appHelper = mApplicationComponent.getAppHelper();
        appHelper.initFirebaseAuth();
        appHelper.initFirestore();
        appHelper.initFirebaseAnalytics();
        // Init analytics if already enabled in a previous session, before any screen logs.
        if (appHelper.isFirebaseAnalyticsEnabled()) {
            appHelper.setFirebaseAnalyticsCollectionEnabled(true);
            appHelper.enableAmplitudeAnalytics(this, this);
        }

        // A deep link opens LWPPageActivity straight away, so the directory is loaded from the start.
        mApplicationComponent.getLiveWallpaperRepository().loadDirectory(this);
    }

    public DalnebexApplicationComponent getApplicationComponent() {
        return mApplicationComponent;
    }
}
