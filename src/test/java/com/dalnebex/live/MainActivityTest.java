/*
 * Starts MainActivity through Robolectric after the real DalnebexApplication and checks what the
 * home screen shows and which activity each tap starts. start() runs the full create-to-resume
 * cycle with an optional intent; next() reads and consumes the next started intent, so consecutive
 * calls in one test see each launch in turn. One test rewinds the crossfade animation's start time
 * to choose which story the wallpaper panel opens.
 */
package com.dalnebex.live;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as Android starts it: DalnebexApplication first, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity start(Intent intent) {
        // setup() drives create, start, resume and visible, so views and their animations are in
        // place when the test reads them.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String next(MainActivity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, which lets a test assert that a tap or link
        // launched nothing.
        return started == null ? null : started.getComponent().getClassName();
    }

    @Test
    public void appStartsWithShimmerPanelsAndBottomBar() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DalnebexApplication);
        MainActivity activity = start(null);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgShimmer).getVisibility());
        assertTrue(activity.findViewById(R.id.imgGSs).getAnimation() != null);
        assertTrue(activity.findViewById(R.id.imgWPs).getAnimation() != null);
        float density = activity.getResources().getDisplayMetrics().density;
        // 60 dp scaled by the screen density, truncated to whole pixels, is the bar's lowest
        // allowed height.
        assertTrue(activity.findViewById(R.id.bottomFrame).getLayoutParams().height >= (int) (60 * density));
    }

    @Test
    public void loggingChosenInAnEarlierSessionLogsFromTheStart() {
        DalnebexApplication app = (DalnebexApplication) RuntimeEnvironment.getApplication();
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(app);
        // Drops events logged by earlier tests, so the list read below holds only this session's.
        analytics.resetAnalyticsData();
        app.getApplicationComponent().getAppHelper().setPreferenceFirebaseAnalytics(true);
        // The app starts again, as Android does in a later session.
        app.onCreate();
        start(null);
        // Exactly one event: the start is logged once the saved preference is read, and nothing
        // else is logged.
        assertEquals(Collections.singletonList("main_start"), analytics.getLoggedEvents());
    }

    @Test
    public void wallpaperPanelOpensTheStoryShownByTheCrossfadePhase() {
        // Only created, so no frame has run the crossfade yet: no leg has repeated.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        View panel = activity.findViewById(R.id.imgWPs);
        Animation gameFade = activity.findViewById(R.id.imgGSs).getAnimation();
        long now = AnimationUtils.currentAnimationTimeMillis();

        // Even legs fade the game story out: it is the visible one in the first half.
        gameFade.setStartTime(now - 1000);
        panel.performClick();
        assertEquals(GameActivity.class.getName(), next(activity));
        gameFade.setStartTime(now - 5000);
        panel.performClick();
        assertEquals(LWPBrowseActivity.class.getName(), next(activity));

        // One repeat reverses the direction, and so the rule.
        gameFade.setStartTime(0);
        // Asking for the transformation at 8001 ms from a start of 0 lets the animation count a
        // repeat, which reverses which story each half shows.
        gameFade.getTransformation(8001, new Transformation());
        gameFade.setStartTime(now - 1000);
        panel.performClick();
        assertEquals(LWPBrowseActivity.class.getName(), next(activity));
        gameFade.setStartTime(now - 5000);
        panel.performClick();
        assertEquals(GameActivity.class.getName(), next(activity));
    }

    @Test
    public void promoFrameOpensTheStoreApp() {
        MainActivity activity = start(null);
        activity.findViewById(R.id.adFrame).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The intent names the Play Store app's package and a play.google.com link, so the store
        // opens the page.
        assertEquals("com.android.vending", intent.getPackage());
        assertEquals("play.google.com", intent.getData().getHost());
    }

    @Test
    public void bottomBarOpensEachScreen() {
        MainActivity activity = start(null);
        int[] views = {R.id.bottomLWPImage, R.id.bottomLWPText, R.id.bottomGameImage, R.id.bottomGameText,
                R.id.bottomARImage, R.id.bottomARText, R.id.bottomProfileImage, R.id.bottomProfileText};
        Class<?>[] screens = {LWPBrowseActivity.class, GameActivity.class, ARActivity.class, ProfileActivity.class};
        // Views come in image/text pairs, so i / 2 picks the screen; for example i = 5,
        // bottomARText, gives 2, ARActivity.
        for (int i = 0; i < views.length; i++) {
            activity.findViewById(views[i]).performClick();
            assertEquals(screens[i / 2].getName(), next(activity));
        }
    }

    @Test
    public void wallpaperDeepLinkOpensThePageAndClosesHome() {
        String link = "dalnebex://lwp/thumbs/a.png";
        MainActivity activity = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LWPPageActivity.class.getName(), started.getComponent().getClassName());
        // The whole link, scheme included, is passed on in the extra.
        assertEquals(link, started.getStringExtra(LWPPageActivity.ARG_DEEPLINK));
        assertTrue(activity.isFinishing());
        // The data is cleared from home's own intent once handled.
        assertNull(activity.getIntent().getData());

        // A link for another host starts nothing and leaves home open.
        MainActivity other = start(new Intent(Intent.ACTION_VIEW, Uri.parse("dalnebex://game/1")));
        assertNull(next(other));
        assertFalse(other.isFinishing());
    }
}
