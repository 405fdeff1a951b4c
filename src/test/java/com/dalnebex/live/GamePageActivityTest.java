/*
 * Robolectric tests load a story JSON either from the app's assets or from a zip fetched from a
 * local folder named by the "firebase.storage.dir" system property, then drive GamePageActivity
 * with synthetic touches and clicks. The checks cover the scene index, the background and image
 * layout, the slide-up panel, started intents, dialogs and toasts. start() builds the launch
 * intent and idles the main looper, so the cues queued at launch have run before anything is
 * asserted. The helpers tap, swipe and touch feed MotionEvents straight into a view, and zip
 * builds archives in memory from name and text pairs.
 */
package com.dalnebex.live;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;

import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.util.ZipUtil;
import com.google.firebase.auth.FirebaseAuth;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GamePageActivityTest {
    /**
     * The demo story's asset path, passed as ARG_URL. STORY_DIR is the URL base that the story's
     * relative sources resolve against, as the about.html check shows.
     */
    static final String STORY = "x_games/story_demo/story.json";
    static final String STORY_DIR = "file:///android_asset/x_games/story_demo/";

    /**
     * A fresh directory for each test. Its root is used as the remote storage root for downloaded
     * stories.
     */
    @Rule
    public TemporaryFolder mStorage = new TemporaryFolder();

    @Before
    public void setUp() {
        // Signed out, so the pin test starts with no user.
        FirebaseAuth.getInstance().signOut();
        // Points storage at this test's folder. tearDown clears the property again, because system
        // properties outlive the test.
        System.setProperty("firebase.storage.dir", mStorage.getRoot().getPath());
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.storage.dir");
    }

    @Test
    public void playsStoryFromAssets() {
        GamePageActivity a = start(STORY);
        // Seven seconds of main-looper time let the first scene's timed pan run to its end before
        // its position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(0, a.mCurScene);
        // setBackground: the height fills the screen at aspect 1.5; animateOffset "6000,1" pans
        // to the right edge
        int height = a.mDisplayMetrics.heightPixels;
        int width = a.mDisplayMetrics.widthPixels;
        // pan is the part of the background that overflows the screen. For example, with height
        // 800 and width 480 the background is 1200 wide, so pan is 720. The image is centred, so
        // showing its right edge means shifting it left by 360, which is -pan/2.
        float pan = (int) (height * 1.5f) - width;
        assertEquals(View.VISIBLE, a.mImgBack.getVisibility());
        assertEquals((int) (height * 1.5f), a.mImgBack.getLayoutParams().width);
        assertEquals(-pan / 2, a.mImgBack.getTranslationX(), 1);
        // setImage0 and setImage4 fill their own slots only
        assertImage(a, 0, 0.7f, 0.6f, 0.1f, 0.5f);
        assertImage(a, 4, 0.95f, 0.05f, 0.05f, 1f);
        assertEquals(View.GONE, a.mImgs[1].getVisibility());
        assertEquals("About this story", a.mSlideUpLabel.getText().toString());
        assertEquals(STORY_DIR + "about.html", shadowOf(a.mSlideUpWebView).getLastLoadedUrl());

        tap(a.mImgBack);
        assertEquals(1, a.mCurScene);
        assertEquals(View.GONE, a.mImgs[0].getVisibility());
        assertImage(a, 2, 0.5f, 0.5f, 0.3f, 2f);
        // A translation of 0 means the background is centred again in scene 1.
        assertEquals(0, a.mImgBack.getTranslationX(), 1);

        tap(a.mImgBack);
        assertEquals(2, a.mCurScene);
        // scene 2 has no slide-up: the knob hides and sliding stops
        assertEquals(View.INVISIBLE, a.mSlideUpLabel.getVisibility());
        assertFalse(a.mSlidingLayout.isEnabled());
        // aspect 2, offset 1 shows the right edge
        assertEquals(-(height * 2 - width) / 2f, a.mImgBack.getTranslationX(), 1);
        // the last scene stays
        tap(a.mImgBack);
        assertEquals(2, a.mCurScene);

        // the door's click target "0" plays scene 0 again: offset -1 shows the left edge
        a.mImgs[1].performClick();
        assertEquals(0, a.mCurScene);
        // This is the same 1.5 aspect as before, shifted the other way by pan/2, which shows the
        // left edge.
        assertEquals(pan / 2, a.mImgBack.getTranslationX(), 1);
        // a pan still running stops at the next scene
        tap(a.mImgBack);
        // After the tap and seven more seconds, the translation is still 0, so the pan started in
        // scene 0 did not carry on into scene 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertEquals(1, a.mCurScene);
        assertEquals(0, a.mImgBack.getTranslationX(), 1);
    }

    @Test
    public void playsDownloadedStory() throws IOException {
        // mkdirs makes a directory named old.zip in the game cache, dated to the epoch. Only a
        // stale cache entry like this is expected to be gone after the new download.
        File old = new File(GameRepository.getCacheDir(RuntimeEnvironment.getApplication()), "old.zip");
        assertTrue(old.mkdirs() && old.setLastModified(0));
        // The "fs:" URL maps to a path under the storage root. The zip is written there so that
        // the fetch finds it.
        File remote = new File(mStorage.getRoot(), GameRepository.getFSRemoteFilePath("fs:s.zip"));
        remote.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(remote)) {
            // Three cues: a new scene, a background, and a slide-up page that sits in a subfolder
            // of the zip.
            out.write(zip("story.json", "[{\"cue\":\"newScene\"},{\"cue\":\"setBackground\",\"src\":\"b.png\",\"aspect\":\"1\"},"
                    + "{\"cue\":\"setSlideUp\",\"label\":\"More\",\"src\":\"more/page.html\"}]", "more/page.html", "<p>more</p>"));
        }

        GamePageActivity a = start("fs:s.zip");
        File dir = GameRepository.getFSLocalCacheDir(a, "fs:s.zip");
        // the zip lists no folder entries: "more" is made for its file
        assertTrue(new File(dir, "more/page.html").isFile());
        assertFalse(old.exists());
        assertEquals(0, a.mCurScene);
        assertEquals("file://" + dir + "/more/page.html", shadowOf(a.mSlideUpWebView).getLastLoadedUrl());

        // the next launch plays the cached copy without fetching
        assertTrue(remote.delete());
        a = start("fs:s.zip");
        assertFalse(a.isFinishing());
        assertEquals(0, a.mCurScene);
    }

    @Test
    public void failedFetchClosesThePage() {
        // No file exists for this URL, so the fetch fails and the activity finishes.
        assertTrue(start("fs:missing.zip").isFinishing());
    }

    @Test
    public void zipRefusesEntriesOutsideItsFolder() throws IOException {
        File dir = mStorage.newFolder("out");
        File sibling = mStorage.newFolder("out2");
        // This entry would land in the temporary root, one level above the target folder.
        assertFalse(ZipUtil.uncompress(zip("../evil.txt", "x"), dir));
        // This entry resolves to a sibling folder whose path starts with the target folder's path
        // string, out2 after out. uncompress must return false here too, and nothing may be
        // written.
        assertFalse(ZipUtil.uncompress(zip("../out2/evil.txt", "x"), dir));
        assertFalse(new File(mStorage.getRoot(), "evil.txt").exists());
        assertFalse(new File(sibling, "evil.txt").exists());
    }

    @Test
    public void gesturesAndLinks() {
        GamePageActivity a = start(STORY);
        // A 200-pixel swipe to the left advances to the next scene, just as a tap does.
        swipe(a.mImgBack, -200, 0);
        assertEquals(1, a.mCurScene);
        // swipe up expands the panel and follows the scene's slide-up target
        swipe(a.mImgBack, 0, -300);
        // the panel settles as frames are drawn, which Robolectric does not do: settle it here
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            a.mSlidingLayout.computeScroll();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, a.mSlidingLayout.getPanelState());
        // The slide-up target of scene 1 is a web page. Its intent names no package, so any
        // browser can handle it.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals("https://en.wikipedia.org/wiki/Interactive_fiction", web.getDataString());
        assertNull(web.getPackage());
        // a Play Store link opens in the store app
        a.mImgs[2].performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.dalnebex.live", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());
        // Image 3's click target closes the page.
        a.mImgs[3].performClick();
        assertTrue(a.isFinishing());

        a = start(STORY);
        // On a fresh page, a downward swipe also closes the page.
        swipe(a.mImgBack, 0, 300);
        assertTrue(a.isFinishing());
    }

    @Test
    public void pinAsksToLogInUntilSignedIn() {
        GamePageActivity a = start(STORY);
        // With no user signed in, pinning shows a dialog asking the user to log in.
        a.mImgs[4].performClick();
        assertEquals(a.getString(R.string.login_pin), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // A unique address from nanoTime avoids clashing with an earlier account. Creating the
        // account also signs that user in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("pin" + System.nanoTime() + "@example.com", "secret1");
        a.mImgs[4].performClick();
        assertEquals(a.getString(R.string.gamestory_pinned), ShadowToast.getTextOfLatestToast());
        // Once signed in, the pin is confirmed with a toast and the story's URL is stored among
        // the profile's pinned stories.
        assertTrue(a.mProfileRepository.getPinnedGameStories().contains(STORY));
    }

    @Test
    public void tipsShowOnePerLaunchInOrderUntilGotIt() {
        // tips[i] is the message expected on launch i. Launch 1 is not dismissed with "got it", so
        // the swipe-up tip repeats on launch 2. After launch 3 the swipe-down tip comes, and once
        // it is dismissed no tip is left.
        int[] tips = {R.string.dlg_tips_tap, R.string.dlg_tips_swipeup, R.string.dlg_tips_swipeup, R.string.dlg_tips_swipedown};
        boolean[] gotIt = {true, false, true, true};
        AlertDialog last = null;
        for (int i = 0; i < tips.length; i++) {
            GamePageActivity a = start(STORY);
            AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
            assertNotSame(last, tip);
            assertEquals(a.getString(tips[i]), shadowOf(tip).getMessage());
            if (gotIt[i]) {
                tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            last = tip;
        }
        // Every tip has been confirmed, so a fifth launch shows no new dialog and the latest
        // dialog is still the last tip.
        start(STORY);
        assertSame(last, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Starts the page as GameActivity does. */
    private static GamePageActivity start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePageActivity.class);
        intent.putExtra(GamePageActivity.ARG_URL, url);
        intent.putExtra(GamePageActivity.ARG_LOGNAME, "story_demo");
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // setup() runs create through resume. The idle that follows runs whatever the launch
        // posted to the main looper.
        GamePageActivity activity = Robolectric.buildActivity(GamePageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void assertImage(GamePageActivity a, int n, float x, float y, float width, float aspect) {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) a.mImgs[n].getLayoutParams();
        assertEquals(View.VISIBLE, a.mImgs[n].getVisibility());
        assertEquals(x, lp.horizontalBias, 0.001);
        assertEquals(y, lp.verticalBias, 0.001);
        // The width is a fraction of the background width, truncated to int, and the height is the
        // width divided by the aspect. For example, 1200 × 0.1 gives 120, and at aspect 0.5 the
        // height is 240.
        assertEquals((int) (a.mBackgroundWidth * width), lp.width);
        assertEquals((int) (lp.width / aspect), lp.height);
    }

    /**
     * Down and up at the same point, 50 ms apart with no movement in between, so the gesture reads
     * as a tap rather than a swipe.
     */
    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 100, 100, 0);
        touch(view, MotionEvent.ACTION_UP, 100, 100, 50);
    }

    /**
     * Starts at (160, 200), passes a midpoint at 25 ms and ends dx, dy away at 50 ms. Negative dx
     * is a left swipe and negative dy is an up swipe.
     */
    private static void swipe(View view, float dx, float dy) {
        touch(view, MotionEvent.ACTION_DOWN, 160, 200, 0);
        touch(view, MotionEvent.ACTION_MOVE, 160 + dx / 2, 200 + dy / 2, 25);
        touch(view, MotionEvent.ACTION_UP, 160 + dx, 200 + dy, 50);
    }

    /**
     * All events share down time 0, so they form one gesture. Each event is recycled once it has
     * been dispatched.
     */
    private static void touch(View view, int action, float x, float y, long time) {
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * Arguments alternate between entry name and UTF-8 text. An odd count would fail at i + 1.
     * Only file entries are written, never folder entries, and playsDownloadedStory depends on
     * that.
     */
    private static byte[] zip(String... namesAndTexts) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
                zip.write(namesAndTexts[i + 1].getBytes("UTF-8"));
            }
        }
        return bytes.toByteArray();
    }
}
