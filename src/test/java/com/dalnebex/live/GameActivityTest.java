/*
 * Robolectric tests drive GameActivity through its lifecycle and check the game list, the genre
 * and platform menu, the welcome and consent dialogs, the rate prompt and the analytics events.
 * Each test seeds the "General" preferences and, where it matters, the SIM and network country
 * before calling start(), because the activity reads them while it is set up. Logged events are
 * read back from the FirebaseAnalytics instance, and setUp empties that log. Dialogs are found
 * with ShadowDialog.getLatestDialog, so a test tells a new dialog from an old one by identity
 * alone.
 */
package com.dalnebex.live;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnebex.live.adapters.GameBrowseAdapter;
import com.dalnebex.live.fragments.GameMenuFragment;
import com.dalnebex.live.wallpaper.LWPRendererGL;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The games browser as the home screen and the bottom bar start it, with the game directory of
 * assets/x_games.
 */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    /**
     * Robolectric builds a new Application for each test. Preferences and system services reached
     * through it are the ones the activity under test sees.
     */
    private Application mApp;
    /**
     * The tests seed this file with keys such as welcomeGS and the resume counters before start(),
     * and read the stored answers back afterwards.
     */
    private SharedPreferences mPref;
    /**
     * The assertions read event names from getLoggedEvents in logging order, and read their
     * parameters with getLoggedEventParams.
     */
    private FirebaseAnalytics mAnalytics;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mPref = mApp.getSharedPreferences("General", 0);
        // The stand-in and the hang flag are static: they outlive each test's Application.
        mAnalytics = FirebaseAnalytics.getInstance(mApp);
        // Collection starts off and the log starts empty. Any event a test sees was therefore
        // logged after that test stored or gave consent.
        mAnalytics.setAnalyticsCollectionEnabled(false);
        mAnalytics.resetAnalyticsData();
        // Cleared so that a hang flag left over from an earlier test does not add an lwp_hanging
        // event to this one.
        LWPRendererGL.monitorLWPHanging = false;
    }

    /**
     * setup() runs create, start and resume, so a dialog the activity shows on launch already
     * exists when this returns. Each call makes a new activity instance.
     */
    private ActivityController<GameActivity> start() {
        return Robolectric.buildActivity(GameActivity.class).setup();
    }

    /**
     * Runs the tasks queued on the main looper. Menu show and hide go through fragment
     * transactions that only take effect then.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Stores both the answer and the flag saying an answer exists. commit() writes at once, so the
     * next start() reads both values.
     */
    private void consentStored() {
        mPref.edit().putBoolean("firebaseAnalyticsEnabled", true).putBoolean("firebaseAnalyticsEnabledSet", true).commit();
    }

    /**
     * Both codes are set because, as consentAsked shows, the consent question depends on the SIM
     * country and the network country together.
     */
    private void setCountry(String sim, String network) {
        TelephonyManager tm = mApp.getSystemService(TelephonyManager.class);
        shadowOf(tm).setSimCountryIso(sim);
        shadowOf(tm).setNetworkCountryIso(network);
    }

    @Test
    public void browseListsMobileFeaturedGamesAndTapOpensTheGamePage() {
        GameActivity activity = start().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);

        // Five mobile games in featured genres; the kids game is left out.
        assertEquals(5, list.getAdapter().getItemCount());
        // setup() has already laid out the list, so view holders exist for the visible positions.
        // Only the first row carries the sponsored badge.
        View row0 = list.findViewHolderForAdapterPosition(0).itemView;
        View row1 = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, row0.findViewById(R.id.sponsored).getVisibility());
        assertEquals(View.GONE, row1.findViewById(R.id.sponsored).getVisibility());

        // ShadowActivity records the intent instead of starting the page, so its extras can be
        // read back: the story's asset path and its log name.
        row0.findViewById(R.id.imgGame).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GamePageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("x_games/story_demo/story.json", intent.getStringExtra(GamePageActivity.ARG_URL));
        assertEquals("star_tale", intent.getStringExtra(GamePageActivity.ARG_LOGNAME));
    }

    @Test
    public void menuChoicesFilterAtOnceAndBackClosesTheMenuFirst() {
        GameActivity activity = start().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        LinearLayout row = activity.findViewById(R.id.topMenuLayout);
        // The selected item in the top row is marked by this accent text colour. Comparing colours
        // is how these checks find out which item is selected.
        int accent = activity.getResources().getColor(R.color.topMenuAccent);

        // The eleven genres and the space for the hamburger; a tap on Kids filters at once.
        assertEquals(12, row.getChildCount());
        assertEquals(accent, ((TextView) row.getChildAt(0)).getCurrentTextColor());
        // Child 9 is the Kids genre. Choosing it leaves one game in the list and moves the accent
        // from child 0 to child 9.
        row.getChildAt(9).performClick();
        assertEquals(accent, ((TextView) row.getChildAt(9)).getCurrentTextColor());
        assertEquals(1, list.getAdapter().getItemCount());

        GameMenuFragment menu = (GameMenuFragment) activity.getSupportFragmentManager().findFragmentById(R.id.gameMenuFragment);
        // The menu fragment starts hidden and the hamburger shows it. The fragment transaction
        // only applies after idle().
        assertTrue(menu.isHidden());
        activity.findViewById(R.id.topMenuHamburgerBack).performClick();
        idle();
        assertTrue(menu.isVisible());

        // PC: two games a row, and the top row now lists the platforms.
        ((FlexboxLayout) menu.getView().findViewById(R.id.listPlatform)).getChildAt(1).performClick();
        idle();
        // Choosing PC hides the menu again. It also switches the adapter to the two-per-row view
        // type, so two games fill the list.
        assertTrue(menu.isHidden());
        assertEquals(GameBrowseAdapter.VIEWTYPE_TWO, list.getAdapter().getItemViewType(0));
        assertEquals(2, list.getAdapter().getItemCount());
        // The top row's children are rebuilt. Five children now stand for the platform entries,
        // and child 1, the chosen PC entry, carries the accent.
        assertEquals(5, row.getChildCount());
        assertEquals(accent, ((TextView) row.getChildAt(1)).getCurrentTextColor());

        // PC + Space: Nebula Raiders alone, its row's right slot empty.
        activity.findViewById(R.id.topMenuHamburgerBack).performClick();
        idle();
        ((FlexboxLayout) menu.getView().findViewById(R.id.listGenre)).getChildAt(3).performClick();
        idle();
        assertEquals(1, list.getAdapter().getItemCount());
        View pair = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nebula Raiders", ((TextView) pair.findViewById(R.id.title0)).getText().toString());
        // INVISIBLE rather than GONE, so the empty right slot still takes up its space in the row.
        assertEquals(View.INVISIBLE, pair.findViewById(R.id.imgGame1).getVisibility());

        activity.findViewById(R.id.topMenuHamburgerBack).performClick();
        idle();
        // With the menu open, back hides the menu and leaves the activity running. A second back
        // press would be needed to leave.
        activity.onBackPressed();
        idle();
        assertTrue(menu.isHidden());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void welcomeShowsOnceAndConsentTurnsLoggingOn() {
        // A Brazilian SIM and network bring up the consent question after the welcome. The
        // installed Steam package should later appear as a device_app event.
        setCountry("br", "br");
        PackageInfo steam = new PackageInfo();
        steam.packageName = "com.valvesoftware.android.steam";
        shadowOf(mApp.getPackageManager()).installPackage(steam);
        start();

        Dialog welcome = ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.btnYes).performClick();
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertNotSame(welcome, privacy);
        // Nothing is logged before consent, even though the activity has started.
        assertTrue(mAnalytics.getLoggedEvents().isEmpty());

        privacy.findViewById(R.id.btnYes).performClick();
        assertTrue(mPref.getBoolean("firebaseAnalyticsEnabled", false));
        // Once consent is given, the enabling event comes first, then the browse start, then the
        // installed app, in that order.
        assertEquals(Arrays.asList("analytics_enabled", "gamebrowse_start", "device_app"), mAnalytics.getLoggedEvents());
        assertEquals("steam", mAnalytics.getLoggedEventParams("device_app").getString("name"));

        // welcomeGS is now stored, so a second launch shows no dialog and the latest one is still
        // the privacy dialog.
        start();
        assertSame(privacy, ShadowDialog.getLatestDialog());
    }

    /**
     * Removes welcomeGS so the welcome shows again, taps Yes, and returns true only if another
     * dialog opened after it, that is, if consent was asked.
     */
    private boolean consentAsked(String sim, String network) {
        setCountry(sim, network);
        mPref.edit().remove("welcomeGS").commit();
        start();
        Dialog welcome = ShadowDialog.getLatestDialog();
        welcome.findViewById(R.id.btnYes).performClick();
        return ShadowDialog.getLatestDialog() != welcome;
    }

    @Test
    public void consentIsAskedOnlyWhenSimAndNetworkAreListedAndNoAnswerIsStored() {
        // A listed SIM with an unlisted network is not enough. A US SIM and network are not asked.
        // An Indonesian SIM and network are asked.
        assertFalse(consentAsked("in", "us"));
        assertFalse(consentAsked("us", "us"));
        assertTrue(consentAsked("id", "id"));
        // Answering No stores that an answer exists with the value false. Because an answer is
        // stored, the same country is not asked again.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(mPref.getBoolean("firebaseAnalyticsEnabledSet", false));
        assertFalse(mPref.getBoolean("firebaseAnalyticsEnabled", true));
        assertFalse(consentAsked("id", "id"));
    }

    @Test
    public void rateDialogShowsAtEachFortiethResumeAndYesOpensTheStore() {
        // welcomeGS skips the welcome, so the only dialog possible is the rate prompt. The count
        // starts at 38. start() resumes once, making 39, and no prompt shows. The next resume
        // makes 40 and the prompt appears.
        mPref.edit().putBoolean("welcomeGS", true).putLong("ratedAppResumeCount", 38).commit();
        ActivityController<GameActivity> controller = start();
        assertNull(ShadowDialog.getLatestDialog());
        controller.pause().resume();
        Dialog rate = ShadowDialog.getLatestDialog();

        rate.findViewById(R.id.btnLater).performClick();
        // These 39 resumes take the count from 40 to 79 with no new dialog. The one after makes
        // 80, the next multiple of forty, and a new prompt appears.
        for (int i = 0; i < 39; i++) controller.pause().resume();
        assertSame(rate, ShadowDialog.getLatestDialog());
        controller.pause().resume();
        Dialog again = ShadowDialog.getLatestDialog();
        assertNotSame(rate, again);

        again.findViewById(R.id.btnYes).performClick();
        Intent store = shadowOf(controller.get()).getNextStartedActivity();
        // Yes opens the store page for the app's own package and stores ratedApp.
        assertEquals(Uri.parse("market://details?id=com.dalnebex.live"), store.getData());
        assertTrue(mPref.getBoolean("ratedApp", false));
    }

    @Test
    public void loggingFollowsTheStoredConsentAndReportsAWallpaperHang() {
        mPref.edit().putBoolean("welcomeGS", true).commit();
        // The hang flag is set but no consent is stored, so the first launch logs nothing at all.
        LWPRendererGL.monitorLWPHanging = true;
        start();
        assertTrue(mAnalytics.getLoggedEvents().isEmpty());

        consentStored();
        // Set again, with a null JSON, before the launch that has consent.
        LWPRendererGL.monitorLWPHanging = true;
        LWPRendererGL.monitorLWPJson = null;
        start();
        List<String> events = mAnalytics.getLoggedEvents();
        assertEquals(Arrays.asList("lwp_hanging", "gamebrowse_start"), events.subList(0, 2));
        // The hang is reported first, with a null JSON turned into an empty string, and the flag
        // is cleared once the report is made.
        assertEquals("", mAnalytics.getLoggedEventParams("lwp_hanging").getString("json"));
        assertFalse(LWPRendererGL.monitorLWPHanging);
        assertTrue(events.contains("gamebrowse_show"));
        // Both launches counted one resume each, including the first one made without consent.
        assertEquals(2, mPref.getLong("gameBrowseResumeCount", 0));
    }

    /**
     * Keeps only the conversion events and then empties the log. Each call therefore returns the
     * conversions logged since the previous call.
     */
    private List<String> conversions() {
        List<String> found = new ArrayList<>();
        for (String event : mAnalytics.getLoggedEvents())
            if (event.startsWith("gamebrowse_convert")) found.add(event);
        mAnalytics.resetAnalyticsData();
        return found;
    }

    @Test
    public void retentionEventsFireOnceAtEachThreshold() {
        consentStored();
        // 19 earlier resumes and a first start 25 hours ago. The launch makes 20 resumes, which
        // crosses the 20-start, 3-hour and 1-day thresholds and their combination all at once.
        mPref.edit().putBoolean("welcomeGS", true).putLong("gameBrowseResumeCount", 19)
                .putLong("gameBrowseFirstStartTime", System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
        ActivityController<GameActivity> controller = start();
        assertEquals(Arrays.asList("gamebrowse_convert_start20", "gamebrowse_convert_time3h",
                "gamebrowse_convert_time1d", "gamebrowse_convert_start20_time1d"), conversions());

        controller.pause().resume();
        // Resume 21 at the same age crosses no new threshold, and the ones already reached do not
        // fire again.
        assertTrue(conversions().isEmpty());

        // 73 hours is past both the 48-hour and the 72-hour thresholds, so the next resume fires
        // the two-day and three-day events together.
        mPref.edit().putLong("gameBrowseFirstStartTime", System.currentTimeMillis() - 73 * 3600 * 1000L).commit();
        controller.pause().resume();
        assertEquals(Arrays.asList("gamebrowse_convert_time2d", "gamebrowse_convert_time3d"), conversions());
    }
}
