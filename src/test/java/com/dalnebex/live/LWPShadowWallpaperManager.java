package com.dalnebex.live;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric's ShadowWallpaperManager, which can't load with the SDK 35
 * android-all here (it refers to the SDK 36 class android.app.wallpaper.WallpaperDescription).
 * Holds the live wallpaper that is set, for the WallpaperManager calls the app makes.
 */
@Implements(WallpaperManager.class)
public class LWPShadowWallpaperManager {
    static WallpaperInfo sInfo;

    /** Makes the app's service the live wallpaper, as the system's chooser does. */
    static void setLiveWallpaper(Class<?> service) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setComponent(new ComponentName(app, service));
        sInfo = new WallpaperInfo(app, app.getPackageManager().resolveService(intent, PackageManager.GET_META_DATA));
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return sInfo;
    }

    @Implementation
    protected void clear() {
        sInfo = null;
    }
}
