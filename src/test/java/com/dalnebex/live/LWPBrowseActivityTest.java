/*
 * Robolectric tests start LWPBrowseActivity against LWPTestStorage, which is opened once per class
 * and named through the "firebase.storage.dir" property. They check the six group rows, the
 * one-time welcome dialog, the links into LWPPageActivity, the live-wallpaper turn-off frame, and
 * what happens when the directory cannot be loaded. Tests clear the property to make loading fail,
 * and setUp restores it. The wallpaper state held in LWPShadowWallpaperManager.sInfo is cleared
 * before each test. The directory's result arrives through the main looper, so tests call idle()
 * before checking the list.
 */
package com.dalnebex.live;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnebex.live.wallpaper.GLWallpaperService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.dalnebex.live.LWPTestStorage.idle;
import static com.dalnebex.live.LWPTestStorage.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live wallpaper browser as the home screen and the bottom bar start it.
 */
@RunWith(RobolectricTestRunner.class)
public class LWPBrowseActivityTest {
    /**
     * Row view ids indexed by group number, 0 to 5. TITLES gives each row's expected title in the
     * same order.
     */
    static final int[] ROWS = {R.id.pager0, R.id.pager1, R.id.pager2, R.id.pager3, R.id.pager4, R.id.pager5};
    static final int[] TITLES = {R.string.lwp_group0, R.string.lwp_group1, R.string.lwp_group2,
            R.string.lwp_group3, R.string.lwp_group4, R.string.lwp_group5};

    Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Runs once for the class, before any test starts an activity.
     */
    @BeforeClass
    public static void openStorage() throws Exception {
        LWPTestStorage.open();
    }

    @AfterClass
    public static void closeStorage() {
        LWPTestStorage.close();
    }

    @Before
    public void setUp() {
        // Restores the storage folder. A test that cleared the property would otherwise leave the
        // next test offline. The offline test also calls this directly before retrying.
        System.setProperty("firebase.storage.dir", LWPTestStorage.sRoot.getPath());
        LWPShadowWallpaperManager.sInfo = null;
    }

    /**
     * setup() brings the activity to resumed, but the directory may still be pending until idle().
     */
    static LWPBrowseActivity start() {
        return Robolectric.buildActivity(LWPBrowseActivity.class).setup().get();
    }

    /**
     * Every row uses the same child ids, so a lookup has to start from the group's own row.
     */
    static View row(LWPBrowseActivity a, int group, int id) {
        return a.findViewById(ROWS[group]).findViewById(id);
    }

    /**
     * Pops the next recorded start intent. It returns null when none was started.
     */
    static Intent next(LWPBrowseActivity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void browseShowsTheGroupsAndOpensTheirPages() throws Exception {
        // Makes this app's GL service the current live wallpaper, which is the case in which the
        // turn-off frame appears.
        LWPShadowWallpaperManager.setLiveWallpaper(GLWallpaperService.class);
        LWPBrowseActivity a = start();
        assertTrue(a.mWelcomeDialog.isShowing());
        a.mWelcomeDialog.findViewById(R.id.btnYes).performClick();
        assertFalse(a.mWelcomeDialog.isShowing());
        // Delivers the directory. Only then does the scroll view become visible.
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollView).getVisibility());
        for (int group = 0; group < 6; group++) {
            assertEquals(mApp.getString(TITLES[group]), ((TextView) row(a, group, R.id.title)).getText().toString());
            int pages = ((ViewPager) row(a, group, R.id.viewPager)).getAdapter().getCount();
            assertEquals(group == 1 ? 2 : 1, pages);  // group 1's four items take two pages
        }

        row(a, 2, R.id.info).performClick();
        assertEquals(mApp.getString(R.string.lwp_group_desc2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // "See all" opens the group's page at position 0.
        row(a, 3, R.id.seeAll).performClick();
        Intent page = next(a);
        assertEquals(LWPPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(3, page.getIntExtra(LWPPageActivity.ARG_GROUP, -1));
        assertEquals(0, page.getIntExtra(LWPPageActivity.ARG_POSITION, -1));
        ViewPager pager = (ViewPager) row(a, 1, R.id.viewPager);
        // The second image on the first page of group 1 opens that group at position 1.
        pager.getChildAt(0).findViewById(R.id.image2).performClick();
        page = next(a);
        assertEquals(1, page.getIntExtra(LWPPageActivity.ARG_GROUP, -1));
        assertEquals(1, page.getIntExtra(LWPPageActivity.ARG_POSITION, -1));

        // One of the app's services is the live wallpaper: the frame offers to turn it off
        View frame = a.findViewById(R.id.turnOffFrame);
        assertEquals(View.VISIBLE, frame.getVisibility());
        a.findViewById(R.id.turnOffButton).performClick();
        assertEquals(View.GONE, frame.getVisibility());

        // The welcome shows once; the wallpaper is off now
        a = start();
        // The welcome was answered, so it is not created again. With the wallpaper turned off, the
        // frame is hidden.
        assertNull(a.mWelcomeDialog);
        assertEquals(View.GONE, a.findViewById(R.id.turnOffFrame).getVisibility());
    }

    @Test
    public void directoryArrivingWhileStoppedShowsOnReturn() {
        // The user leaves before the directory's result, which the main looper holds, is delivered.
        ActivityController<LWPBrowseActivity> controller = Robolectric.buildActivity(LWPBrowseActivity.class)
                .create().start().resume();
        // The activity is stopped first, and only then does idle() deliver the directory's result.
        controller.pause().stop();
        idle();
        controller.restart().resume();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.scrollView).getVisibility());
    }

    @Test
    public void sampleBucketThumbnailsShowTheirPictures() throws Exception {
        // The app starts with the sample bucket of stubs/storage, as the README runs it.
        System.setProperty("firebase.storage.dir", "stubs/storage");
        ((DalnebexApplication) mApp).onCreate();
        LWPBrowseActivity a = start();
        idle();
        ImageView thumb = ((ViewPager) row(a, 5, R.id.viewPager)).getChildAt(0).findViewById(R.id.image2);
        // Glide decodes on its own threads, then sets the picture on the main thread.
        for (int i = 0; i < 200 && thumb.getDrawable() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotNull(thumb.getDrawable());
    }

    @Test
    public void offlineDirectoryShowsErrorAndRetryLoads() {
        // With no storage folder, the directory fails to load. An error dialog opens and the list
        // stays invisible.
        System.clearProperty("firebase.storage.dir");
        LWPBrowseActivity a = start();
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mApp.getString(R.string.network_problem_text), shadowOf(error).getMessage());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.scrollView).getVisibility());

        // The folder is restored before Retry, so the second load succeeds and group 1 has its
        // four items.
        setUp();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollView).getVisibility());
        assertEquals(4, items(1).size());
    }

    @Test
    public void errorCancelShowsTheCachedCopyElseReturnsHome() throws Exception {
        System.clearProperty("firebase.storage.dir");
        LWPBrowseActivity a = start();
        idle();
        // Cancel with nothing cached goes back to MainActivity. The intent carries only the
        // reorder-to-front flag.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent home = next(a);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, home.getFlags());

        // A cached directory written to the cache file lets Cancel show the cached copy. The page
        // then stays, starts nothing, and shows all six rows.
        FileOutputStream cache = new FileOutputStream(new File(mApp.getCacheDir(), "DalnebexLWPRepositoryData.json"));
        cache.write(LWPTestStorage.DIRECTORY.getBytes());
        cache.close();
        a = start();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(next(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.scrollView).getVisibility());
        assertEquals(mApp.getString(R.string.lwp_group5), ((TextView) row(a, 5, R.id.title)).getText().toString());
    }
}
