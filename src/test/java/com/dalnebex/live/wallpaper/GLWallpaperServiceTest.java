/*
 * Tests the GL wallpaper engine under Robolectric, with isPreview forced to false and its renderer
 * inspected after prefs edits, visibility changes, taps and destroy. The first test follows the
 * LWPGL prefs item into the renderer's parallax until onDestroy. The second sets renderer timings
 * by reflection so that hiding detects a stall, then runs GameActivity to turn the static hang
 * flag into a single analytics event. The third checks that a one-shot video's player stays paused
 * across hide and show until it is tapped.
 */
package com.dalnebex.live.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;

import com.dalnebex.live.DalnebexApplication;
import com.dalnebex.live.GameActivity;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The GL wallpaper's engine as the system drives it, without its GL thread ever getting a surface.
 */
@RunWith(RobolectricTestRunner.class)
public class GLWallpaperServiceTest {

    /**
     * An image item; the hang test also expects this exact string back as the logged json.
     */
    private static final String ITEM = "{\"group\":\"0\",\"parallax\":\"0.5\",\"img0\":\"a.jpg\",\"img1\":\"b.jpg\",\"img2\":\"c.jpg\"}";

    private static void putItem(String json) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LWPGL", Context.MODE_PRIVATE);
        prefs.edit().putString("itemData", json).commit();
    }

    // Robolectric can't attach an engine to a window, which is where isPreview comes from.
    private static GLWallpaperService.GLEngine startEngine() {
        GLWallpaperService service = Robolectric.setupService(GLWallpaperService.class);
        GLWallpaperService.GLEngine engine = service.new GLEngine() {
            @Override
            public boolean isPreview() {
                return false;
            }
        };
        // The engine's own holder is passed in because no window supplies one here.
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    @Test
    public void engineHandsThePrefsItemToItsRendererUntilDestroyed() {
        putItem(ITEM);
        GLWallpaperService.GLEngine engine = startEngine();
        // The item is read at creation, with no visibility change needed.
        assertEquals(0.5f, engine.mRenderer.getParallax(), 0f);

        putItem("{\"group\":\"1\",\"parallax\":\"0\",\"video\":\"LWP/v.mp4\"}");
        // The prefs edit alone replaces the item, and its parallax of "0" reaches the renderer.
        assertEquals(0f, engine.mRenderer.getParallax(), 0f);

        engine.onDestroy();
        putItem(ITEM);
        // After onDestroy, edits no longer reach the renderer, which keeps 0 rather than ITEM's
        // 0.5.
        assertEquals(0f, engine.mRenderer.getParallax(), 0f);
    }

    @Test
    public void hiddenAfterAStallSetsTheHangFlagThatGameActivityLogsOnce() {
        // The flag is static and outlives a test, so it is cleared first.
        LWPRendererGL.monitorLWPHanging = false;
        putItem(ITEM);
        GLWallpaperService.GLEngine engine = startEngine();
        long now = System.nanoTime();

        // The last frame was drawn 1 s after the surface came up: 1 s ago is no stall, 9 s ago is.
        engine.onVisibilityChanged(true);
        ReflectionHelpers.setField(engine.mRenderer, "frameTimeLast", 1f);
        // frameTimeLast counts seconds from globalStartTime, so a frame 1 s after a start 2 s ago
        // was drawn 1 s before now.
        ReflectionHelpers.setField(engine.mRenderer, "globalStartTime", now - 2000000000L);
        engine.onVisibilityChanged(false);
        assertFalse(LWPRendererGL.monitorLWPHanging);

        engine.onVisibilityChanged(true);
        // Only the start moves: 10 − 1 puts the last frame 9 s back.
        ReflectionHelpers.setField(engine.mRenderer, "globalStartTime", now - 10000000000L);
        engine.onVisibilityChanged(false);
        assertTrue(LWPRendererGL.monitorLWPHanging);

        // The user agreed to analytics earlier.
        ((DalnebexApplication)RuntimeEnvironment.getApplication()).getApplicationComponent().getAppHelper().setPreferenceFirebaseAnalytics(true);
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // The analytics instance is a singleton, so earlier events are cleared before the activity
        // runs.
        analytics.resetAnalyticsData();
        Robolectric.buildActivity(GameActivity.class).setup();
        assertEquals(ITEM, analytics.getLoggedEventParams("lwp_hanging").getString("json"));
        // GameActivity logs the stalled item's JSON and clears the flag.
        assertFalse(LWPRendererGL.monitorLWPHanging);

        analytics.resetAnalyticsData();
        Robolectric.buildActivity(GameActivity.class).setup();
        // With the flag already cleared, a second launch logs nothing, so each stall is reported
        // once.
        assertFalse(analytics.getLoggedEvents().contains("lwp_hanging"));
    }

    @Test
    public void oneShotVideoShownAgainWaitsForItsTap() {
        // A group 2 video item with no parallax field.
        putItem("{\"group\":\"2\",\"video\":\"LWP/v.mp4\"}");
        GLWallpaperService.GLEngine engine = startEngine();
        engine.onVisibilityChanged(true);
        // The first frame starts a one-shot video's player paused.
        engine.mRenderer.startExoPlayerFromLocalFile("file:///LWP/v.mp4", false, false);
        // The player is private to the renderer, so reflection reads it.
        SimpleExoPlayer player = ReflectionHelpers.getField(engine.mRenderer, "exoPlayer");
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        // Showing the wallpaper again must not start a one-shot video that has not been tapped
        // yet.
        assertFalse(player.getPlayWhenReady());

        // A tap plays it; hidden and shown again, it plays on.
        engine.onTouchEvent(MotionEvent.obtain(1000, 1050, MotionEvent.ACTION_UP, 0, 0, 0));
        // The tap takes effect only through the main looper, so it is idled before the player is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.getPlayWhenReady());
        engine.onVisibilityChanged(false);
        engine.onVisibilityChanged(true);
        assertTrue(player.getPlayWhenReady());
        engine.onDestroy();
    }
}
