/*
 * Robolectric tests open LWPPageActivity on a group and position from the LWPTestStorage
 * directory. They check the picker, the motion toggle, preview playback, the download-and-set flow
 * with its one-time battery notice, the daily download limit, storage-permission denial, deep
 * links, and LiveWallpaperRepository.findItem. Storage is opened once before the class. setUp then
 * removes the remote nebula video and resets the static battery flag and the wallpaper manager
 * state, so one test's downloads or notices do not carry into the next. The wallpaper chooser
 * intent is read from the shadow activity, and the stored item data from the LWPGL and LWPCV
 * preference files.
 */
package com.dalnebex.live;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.wallpaper.CVWallpaperService;
import com.dalnebex.live.wallpaper.GLWallpaperService;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import static com.dalnebex.live.LWPTestStorage.idle;
import static com.dalnebex.live.LWPTestStorage.items;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A live wallpaper group's page as the browser and deep links start it: picker, motion, preview,
 * download and set.
 */
@RunWith(RobolectricTestRunner.class)
public class LWPPageActivityTest {
    /**
     * The permission the download asks for. Tests grant it to reach the download, or leave it
     * ungranted to reach the request path.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    Application mApp = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void openStorage() throws Exception {
        LWPTestStorage.open();  // before the app starts: its start loads the directory
    }

    @AfterClass
    public static void closeStorage() {
        LWPTestStorage.close();
    }

    @Before
    public void setUp() {
        // failedDownloadRetries writes this remote video to make its retry succeed. Deleting it
        // here keeps that download failing at first in every test.
        new File(LWPTestStorage.sRoot, LiveWallpaperRepository.getFSFilePath("lw/space/nebula.mp4")).delete();
        // The flag is static and outlives the activity. If it were not reset, a notice shown in
        // one test would be skipped in the next.
        LWPPageActivity.mBatteryWarningShown = false;
        LWPShadowWallpaperManager.sInfo = null;
        idle();  // the app's start has loaded the directory
    }

    /**
     * Opens the page the way the browser does, with a group index and a position within that
     * group.
     */
    static LWPPageActivity start(int group, int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LWPPageActivity.class)
                .putExtra(LWPPageActivity.ARG_GROUP, group).putExtra(LWPPageActivity.ARG_POSITION, position);
        return start(intent);
    }

    /**
     * Also used with the intent that a deep link forwards from MainActivity.
     */
    static LWPPageActivity start(Intent intent) {
        LWPPageActivity a = Robolectric.buildActivity(LWPPageActivity.class, intent).setup().get();
        idle();
        return a;
    }

    static DiscreteScrollView picker(LWPPageActivity a) {
        return (DiscreteScrollView) a.findViewById(R.id.picker);
    }

    static String text(LWPPageActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Checks that the next started intent asks the system live-wallpaper picker for the given
     * service: the GL service for videos, the CV service for covers.
     */
    static void assertWallpaperChooser(LWPPageActivity a, Class<?> service) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, chooser.getAction());
        assertEquals(new ComponentName(a, service), chooser.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /**
     * Returns null when the named preferences hold no item data yet.
     */
    static String itemData(String prefs) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("itemData", null);
    }

    @Test
    public void pickerShowsTheGroupAndMotionCycles() {
        // Group 1 has four items and the picker opens on position 2. The title follows the picker
        // when it moves to position 3.
        LWPPageActivity a = start(1, 2);
        assertEquals(4, picker(a).getAdapter().getItemCount());
        assertEquals(2, picker(a).getCurrentItem());
        assertEquals(items(1).get(2).get("title"), text(a, R.id.title));
        picker(a).scrollToPosition(3);
        idle();
        assertEquals(items(1).get(3).get("title"), text(a, R.id.title));

        // Each click advances the motion label one step, full to off to half and back to full.
        for (int label : new int[]{R.string.full, R.string.off, R.string.half, R.string.full}) {
            assertEquals(a.getString(label), text(a, R.id.motion));
            a.findViewById(R.id.motion).performClick();
        }
    }

    @Test
    public void previewPlaysTheDownloadedFileElseTheStoredPreview() throws Exception {
        shadowOf(mApp).grantPermissions(STORAGE);
        LWPPageActivity a = start(1, 0);
        a.findViewById(R.id.preview).performClick();
        assertNull(ReflectionHelpers.getField(a, "mExoPlayer"));  // waits for the preview's URL
        idle();
        // Once idle() has run, the preview's URL is available and the player is created.
        assertNotNull(ReflectionHelpers.getField(a, "mExoPlayer"));

        File local = new File(LiveWallpaperRepository.getLocalFilePath(items(1).get(0).get("video")));
        local.getParentFile().mkdirs();
        // An empty local file counts as downloaded, so the preview plays that file directly.
        new FileOutputStream(local).close();
        a.findViewById(R.id.preview).performClick();
        assertNotNull(ReflectionHelpers.getField(a, "mExoPlayer"));  // played at once, no storage
    }

    @Test
    public void downloadSetsTheWallpaperAfterOneBatteryNotice() {
        shadowOf(mApp).grantPermissions(STORAGE);
        LWPPageActivity a = start(1, 1);
        Map<String, String> item = items(1).get(1);
        a.findViewById(R.id.download).performClick();
        // The first download shows the battery notice, and OK lets the download go on.
        assertSame(a.mBatteryDialog, ShadowDialog.getLatestDialog());
        a.mBatteryDialog.findViewById(R.id.btnOk).performClick();
        ProgressBar progress = (ProgressBar) a.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // idle() runs the download. The progress bar then hides at 100, and the local file has the
        // served size.
        idle();
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(100, progress.getProgress());
        assertEquals(LWPTestStorage.VIDEO_BYTES, new File(LiveWallpaperRepository.getLocalFilePath(item.get("video"))).length());
        assertEquals(1, a.getDailyDownloadCount());
        // The item's thumb is stored in the GL wallpaper's item data, the chooser opens for the GL
        // service, and a toast tells the user to tap to set.
        assertTrue(itemData("LWPGL").contains(item.get("thumb")));
        assertWallpaperChooser(a, GLWallpaperService.class);
        assertEquals(a.getString(R.string.lwp_click_toset), ShadowToast.getTextOfLatestToast());

        // Downloaded already: no notice, no count
        a.findViewById(R.id.download).performClick();
        // The latest dialog is still the same notice, so no new notice opened.
        assertSame(a.mBatteryDialog, ShadowDialog.getLatestDialog());
        assertWallpaperChooser(a, GLWallpaperService.class);
        assertEquals(1, a.getDailyDownloadCount());

        // Covers need no download
        a = start(5, 0);
        a.findViewById(R.id.download).performClick();
        // A cover is stored in the CV wallpaper's item data and sets the CV service.
        assertTrue(itemData("LWPCV").contains("Cover"));
        assertWallpaperChooser(a, CVWallpaperService.class);
    }

    @Test
    public void failedDownloadRetries() throws Exception {
        shadowOf(mApp).grantPermissions(STORAGE);
        // The battery notice is marked as already shown, so the download starts without it.
        LWPPageActivity.mBatteryWarningShown = true;
        LWPPageActivity a = start(2, 0);
        // setUp deleted the remote video, so the fetch fails, an error dialog opens and no
        // download is counted.
        a.findViewById(R.id.download).performClick();
        idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.network_problem_text), shadowOf(error).getMessage());
        assertEquals(0, a.getDailyDownloadCount());

        // With the file in place, Retry downloads it, counts one download and opens the chooser.
        LWPTestStorage.write(LiveWallpaperRepository.getFSFilePath("lw/space/nebula.mp4"), new byte[10]);
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, a.getDailyDownloadCount());
        assertWallpaperChooser(a, GLWallpaperService.class);
    }

    @Test
    public void deniedStoragePermissionToastsAndOpensSettingsWhenNotAskingAgain() {
        LWPPageActivity.mBatteryWarningShown = true;
        LWPPageActivity a = start(1, 0);
        a.findViewById(R.id.download).performClick();
        // Without the permission, a request goes out with request code 1, which Robolectric
        // records as a started permission-request intent.
        assertEquals(1, shadowOf(a).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());

        int[] denied = {PackageManager.PERMISSION_DENIED};
        // If a rationale should still be shown, the denial only produces a toast.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        a.onRequestPermissionsResult(1, new String[]{STORAGE}, denied);
        assertEquals(a.getString(R.string.lwp_perm_stg), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // With no rationale, as after the user ticks "don't ask again", the denial opens this
        // app's details in Settings instead.
        shadowOf(mApp.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        a.onRequestPermissionsResult(1, new String[]{STORAGE}, denied);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + a.getPackageName()), settings.getData());
    }

    @Test
    public void dailyCountWarnsAtTwoAndStopsAtFive() {
        LWPPageActivity a = start(1, 0);
        // The count is set directly. At 2 a warning appears, and its positive button carries on to
        // the battery notice.
        a.setDailyDownloadCount(2);
        a.findViewById(R.id.download).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You can download up to 5 live wallpapers a day. 2 more downloads are left today.",
                shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertSame(a.mBatteryDialog, ShadowDialog.getLatestDialog());  // then the download goes on

        // At 5 the limit dialog appears. Its positive button ends the flow: no permission is
        // requested, although a download in progress would ask for one, since the permission is
        // not granted here.
        a.setDailyDownloadCount(5);
        a.findViewById(R.id.download).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("limit of 5"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(a).getLastRequestedPermission());  // and here it stops
    }

    @Test
    public void deepLinkOpensThePageOnItsItem() {
        Map<String, String> item = items(1).get(2);
        // The link names the item's thumb. MainActivity turns it into a page intent, which opens
        // group 1 at position 2.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dalnebex://lwp/" + item.get("thumb")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        LWPPageActivity a = start(shadowOf(home).getNextStartedActivity());
        assertEquals(4, picker(a).getAdapter().getItemCount());
        assertEquals(2, picker(a).getCurrentItem());
        assertEquals(item.get("title"), text(a, R.id.title));
    }

    @Test
    public void findItemCountsPositionsWithinTheGroup() throws Exception {
        FileOutputStream cache = new FileOutputStream(new File(mApp.getCacheDir(), "DalnebexLWPRepositoryData.json"));
        // Three items in groups 1, 2 and 1, with thumbs a, b and c.
        cache.write("[{\"group\":\"1\",\"thumb\":\"a\"},{\"group\":\"2\",\"thumb\":\"b\"},{\"group\":\"1\",\"thumb\":\"c\"}]".getBytes());
        cache.close();
        LiveWallpaperRepository repository = new LiveWallpaperRepository();
        // false is passed as the second argument, and a successful load from the cache file
        // returns true.
        assertTrue(repository.loadDirectoryFromCache(mApp, false));
        // "C" matches "c" regardless of case. That item is the second group-1 entry, so the result
        // is group 1, position 1, even though it is third in the list.
        assertArrayEquals(new int[]{1, 1}, repository.findItem("C"));
        assertArrayEquals(new int[]{2, 0}, repository.findItem("b"));
        // A thumb that no item has returns null.
        assertNull(repository.findItem("d"));
    }
}
