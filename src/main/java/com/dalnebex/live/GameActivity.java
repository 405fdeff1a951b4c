/*
 * Runs the game browsing screen: a list of games filtered by a platform, genre and sort chosen in
 * a hideable menu fragment, a horizontal top bar that mirrors that choice, and a bottom bar that
 * opens sibling screens. onCreate wires views and listeners, hides the menu fragment, builds the
 * top bar from the fragment's selection fields, sizes the bottom bar and may show a one-time
 * welcome dialog that can lead on to an analytics consent dialog. Top bar taps, closing the menu
 * and the back key all share one refresh path: rebuild the labels, call filterTo on the adapter,
 * scroll to the top and log the selection. Each resume updates counters in the "General"
 * preferences that drive a rate prompt and retention events, and all events go through the
 * injected helper.
 */
package com.dalnebex.live;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnebex.live.adapters.GameBrowseAdapter;
import com.dalnebex.live.fragments.GameMenuFragment;
import com.dalnebex.live.util.AppHelper;
import com.dalnebex.live.wallpaper.LWPRendererGL;

import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class GameActivity extends AppCompatActivity implements GameMenuFragment.OnGameMenuCloseListener {
    private RecyclerView mRecyclerView;
    private GameBrowseAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private HorizontalScrollView mTopMenu;
    private LinearLayout mTopMenuLayout;
    private ImageView mTopMenuHamburger;
    private ImageView mTopMenuHamburgerBack;
    private ImageView mTopMenuHamburgerShadow;
    /**
     * The menu fragment from the layout; its public fields mSelectedMenu, mSelectedPlatform,
     * mSelectedGenre and mSelectedSort are read and written directly here and hold the current
     * filter for both the fragment and this screen.
     */
    private GameMenuFragment mGameMenuFragment;
    private ImageView mBottomFrame;
    private ImageView mBottomLWPImage;
    private TextView mBottomLWPText;
    private ImageView mBottomGameImage;
    private TextView mBottomGameText;
    private ImageView mBottomARImage;
    private TextView mBottomARText;
    private ImageView mBottomProfileImage;
    private TextView mBottomProfileText;
    private ScrollView mScrollView;
    private ProgressBar mProgressMain;

    /**
     * Dialogs are kept in fields so that their anonymous click handlers can dismiss them after
     * they are built.
     */
    Dialog mWelcomeDialog;
    Dialog mPrivacyDialog;
    Dialog mRateDialog;

    /**
     * Filled by inject(), which must run before any use of the helper.
     */
    @Inject
    AppHelper mAppHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        // Has to come before the analytics checks and event logging further down, which all use
        // mAppHelper.
        inject();

        mRecyclerView = findViewById(R.id.recyclerView);
        // Tells RecyclerView that adapter changes never alter its own size, so it can skip
        // relayout of the list view itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new GameBrowseAdapter(this, newItemClickListener());
        mRecyclerView.setAdapter(mAdapter);
        // The fling listener reads the top bar views assigned below, but only when a fling happens
        // later, so this order still works.
        initRecyclerView();

        mTopMenu = findViewById(R.id.topMenu);
        mTopMenuLayout = findViewById(R.id.topMenuLayout);
        mTopMenuHamburger = findViewById(R.id.topMenuHamburger);
        mTopMenuHamburgerBack = findViewById(R.id.topMenuHamburgerBack);
        mTopMenuHamburgerShadow = findViewById(R.id.topMenuHamburgerShadow);
        View.OnClickListener onHamburgerClick = newTopMenuHamburgerClickListener();
        mTopMenuHamburgerBack.setOnClickListener(onHamburgerClick);

        mGameMenuFragment = (GameMenuFragment)getSupportFragmentManager().findFragmentById(R.id.gameMenuFragment);
        // The fragment starts hidden; showTopMenuFragment reveals it and onGameMenuClose hides it
        // again. commit is asynchronous, so the hide is applied on a later pass of the main
        // thread.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(mGameMenuFragment);
        fragmentTransaction.commit();

        // Runs only after mGameMenuFragment is assigned, because it reads the fragment's menu
        // arrays and selection indexes.
        initTopMenuTexts();

        mBottomFrame = findViewById(R.id.bottomFrame);
        mBottomLWPImage = findViewById(R.id.bottomLWPImage);
        mBottomLWPText = findViewById(R.id.bottomLWPText);
        mBottomGameImage = findViewById(R.id.bottomGameImage);
        mBottomGameText = findViewById(R.id.bottomGameText);
        mBottomARImage = findViewById(R.id.bottomARImage);
        mBottomARText = findViewById(R.id.bottomARText);
        mBottomProfileImage = findViewById(R.id.bottomProfileImage);
        mBottomProfileText = findViewById(R.id.bottomProfileText);
        mScrollView = findViewById(R.id.scrollView);
        mProgressMain = findViewById(R.id.progressMain);

        // Init analytics if already enabled in a previous session
        if (mAppHelper.isFirebaseAnalyticsEnabled()) {
            // Repeats the calls that the consent dialog's yes handler makes, so an earlier opt-in
            // takes effect again in this session.
            mAppHelper.setFirebaseAnalyticsCollectionEnabled(true);
            mAppHelper.enableAmplitudeAnalytics(this, getApplication());
        }

        // Monitor lwp hanging event
        if (LWPRendererGL.monitorLWPHanging) {
            // The static flag is set outside this class and cleared here after logging, so one
            // hang is reported once; a null JSON payload is sent as an empty string.
            Bundle bundle = new Bundle();
            bundle.putString("json", LWPRendererGL.monitorLWPJson != null? LWPRendererGL.monitorLWPJson : "");
            mAppHelper.logEventFbaAndAmplitude("lwp_hanging", bundle);
            LWPRendererGL.monitorLWPHanging = false;
        }

        // Bottom menu responsive layout
        DisplayMetrics metrics = new DisplayMetrics();
        // The bottom bar is 60 dp converted to pixels, plus the system navigation bar height when
        // the device reports one; for example, density 2.0 gives 120 px, and a 96 px navigation
        // bar makes it 216 px.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)mBottomFrame.getLayoutParams();
        layoutParams.height = (int)(60.0f * metrics.density);
        if (hasNavBar(getResources())) layoutParams.height += getNavBarHeight(getResources());
        mBottomFrame.setLayoutParams(layoutParams);

        // Each bottom item's image and label share one listener, so either is a tap target; the
        // game item is given no listener here.
        View.OnClickListener lwpClick = newLWPClickListener();
        mBottomLWPImage.setOnClickListener(lwpClick);
        mBottomLWPText.setOnClickListener(lwpClick);
        View.OnClickListener arClick = newARClickListener();
        mBottomARImage.setOnClickListener(arClick);
        mBottomARText.setOnClickListener(arClick);
        View.OnClickListener profileClick = newProfileClickListener();
        mBottomProfileImage.setOnClickListener(profileClick);
        mBottomProfileText.setOnClickListener(profileClick);

        // Show welcome dialog on first start
        maybeShowDialogWelcome();
    }

    /**
     * Fills mAppHelper from the application's component; the cast requires the application object
     * to be a DalnebexApplication.
     */
    void inject() {
        ((DalnebexApplication)getApplication()).getApplicationComponent().injectGameActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        mAppHelper.logEventFbaAndAmplitude("gamebrowse_start");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both steps update counters in the "General" preferences on every resume, so coming back
        // from another activity also counts.
        maybeShowDialogRate();

        // Log retention conversion events
        logConversions();

        // No animation for transition between activities
        overridePendingTransition(0, 0);
    }

    protected void initRecyclerView() {
        // Hide top menu when scrolling fast
        // This allows more readability while scrolling
        final float maxFlingVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
        // Fling speed is divided by the device maximum. A fling toward later items faster than a
        // tenth of it hides the top bar and hamburger, an opposite fling faster than a twentieth
        // shows them, and slower flings change nothing. For example, a maximum of 8000 px/s hides
        // above 800 and shows below -400. Returning false lets RecyclerView still carry out the
        // fling.
        mRecyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                float velocityRatio = (float)velocityY / (float)maxFlingVelocity;
                if (velocityRatio > 0.1f) {
                    mTopMenu.setVisibility(View.GONE);
                    mTopMenuHamburger.setVisibility(View.GONE);
                    mTopMenuHamburgerBack.setVisibility(View.GONE);
                    mTopMenuHamburgerShadow.setVisibility(View.GONE);
                }
                else if (velocityRatio < -0.05f) {
                    mTopMenu.setVisibility(View.VISIBLE);
                    mTopMenuHamburger.setVisibility(View.VISIBLE);
                    mTopMenuHamburgerBack.setVisibility(View.VISIBLE);
                    mTopMenuHamburgerShadow.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });
    }

    /**
     * Shows the welcome dialog once per install, keyed on the "welcomeGS" flag.
     */
    void maybeShowDialogWelcome() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("General", MODE_PRIVATE);
        final boolean welcome = pref.getBoolean("welcomeGS", false);
        if (welcome) return;

        final SharedPreferences.Editor edit = pref.edit();
        // The flag is committed before the dialog appears, so it won't show again even if the app
        // closes before the button is pressed.
        edit.putBoolean("welcomeGS", true);
        edit.commit();

        mWelcomeDialog = new Dialog(this);
        mWelcomeDialog.setContentView(R.layout.dialog_welcome_gs);

        TextView moreButton = (TextView)mWelcomeDialog.findViewById(R.id.btnYes);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The consent question is reached only through this button, so it can appear only
                // on the first launch of this screen.
                mWelcomeDialog.dismiss();
                // Ask for analytics permission, only if not yet answered and only in selected countries
                maybeShowAskPermissionAnalytics();
            }
        });

        mWelcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWelcomeDialog.setCanceledOnTouchOutside(false);
        // Neither back nor an outside tap closes it, so the button is the only way out and the
        // consent check always follows.
        mWelcomeDialog.setCancelable(false);
        mWelcomeDialog.show();
    }

    void maybeShowAskPermissionAnalytics() {
        // Consent is asked only when no answer is stored yet and the device country matches one of
        // five codes; otherwise nothing is shown.
        boolean show = false;
        if (!mAppHelper.isFirebaseAnalyticsEnabledSet()) {
            boolean deviceIn = mAppHelper.isDeviceCountryCode(this, "in");
            boolean deviceEg = mAppHelper.isDeviceCountryCode(this, "eg");
            boolean deviceDz = mAppHelper.isDeviceCountryCode(this, "dz");
            boolean deviceBr = mAppHelper.isDeviceCountryCode(this, "br");
            boolean deviceId = mAppHelper.isDeviceCountryCode(this, "id");
            show = deviceIn || deviceEg || deviceDz || deviceBr || deviceId;
        }
        if (!show) return;

        mPrivacyDialog = new Dialog(this);
        mPrivacyDialog.setContentView(R.layout.dialog_privacy);

        TextView privacyYesButton = (TextView) mPrivacyDialog.findViewById(R.id.btnYes);
        TextView privacyNoButton = (TextView) mPrivacyDialog.findViewById(R.id.btnNo);
        TextView txtInformation = (TextView) mPrivacyDialog.findViewById(R.id.txtInformation);
        // Inter-word justification exists only from API 26; older versions keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            txtInformation.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
        privacyYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppHelper.setFirebaseAnalyticsCollectionEnabled(true);
                // Sets both the live collection switch and the stored preference, so the answer
                // lasts beyond this session.
                mAppHelper.setPreferenceFirebaseAnalytics(true);
                // Also initialize Amplitude runtime
                // Note, must initialize also at startup
                mAppHelper.enableAmplitudeAnalytics(GameActivity.this, getApplication());

                mPrivacyDialog.dismiss();
                // Restores the bottom bar's translucent black, which was made opaque while the
                // dialog was up.
                mBottomFrame.setBackgroundColor(Color.parseColor("#70000000"));

                mAppHelper.logEventFbaAndAmplitude("analytics_enabled");
                // onStart already ran in this session before consent was given, so the start event
                // is sent again now that collection is on.
                mAppHelper.logEventFbaAndAmplitude("gamebrowse_start");

                // Log installed apps
                logDeviceApps();
            }
        });
        privacyNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mAppHelper.setFirebaseAnalyticsCollectionEnabled(false);
                // A no answer is stored as well, the same way the yes branch stores its answer.
                mAppHelper.setPreferenceFirebaseAnalytics(false);

                mPrivacyDialog.dismiss();
                mBottomFrame.setBackgroundColor(Color.parseColor("#70000000"));
            }
        });

        mPrivacyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPrivacyDialog.setCanceledOnTouchOutside(false);
        mPrivacyDialog.setCancelable(false);
        mPrivacyDialog.show();
        // Set after show so the bar sits opaque black behind the dialog; both answer handlers put
        // the translucent color back.
        mBottomFrame.setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Called only from the consent yes handler. It scans installed packages once, sets booleans,
     * then sends at most one device_app event per flag and one genre event, however many packages
     * match.
     */
    void logDeviceApps() {
        PackageManager pm = getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        // Find some interesting games and apps
        boolean steam = false, oculus = false, playstation = false, xbox = false, xcloud = false, stadia = false, geforcenow = false, mixer = false, twitch = false, ign = false, discord = false;
        boolean game_space = false;
        for(ApplicationInfo app: packages) {
            // indexOf >= 0 is a substring test, so any package name that contains the fragment
            // anywhere, including one that adds a suffix to it, sets the flag.
            if (app.packageName.indexOf("com.valvesoftware.android.steam") >= 0) { // Steam
                steam = true;
            }
            if (app.packageName.indexOf("com.oculus") >= 0) { // Oculus
                oculus = true;
            }
            if (app.packageName.indexOf("com.scee.psxandroid") >= 0) { // PlayStation App
                playstation = true;
            }
            if (app.packageName.indexOf("com.microsoft.xboxone") >= 0) { // Xbox App
                xbox = true;
            }
            if (app.packageName.indexOf("com.microsoft.xcloud") >= 0) { // Xbox Cloud
                xcloud = true;
            }
            if (app.packageName.indexOf("com.google.stadia.android") >= 0) { // Google Stadia
                stadia = true;
            }
            if (app.packageName.indexOf("com.nvidia.geforcenow") >= 0) { // Geforcenow
                geforcenow = true;
            }
            if (app.packageName.indexOf("com.mcprohosting.beam") >= 0) { // Mixer
                mixer = true;
            }
            if (app.packageName.indexOf("tv.twitch.android.app") >= 0) { // Twitch
                twitch = true;
            }
            if (app.packageName.indexOf("com.mobile.ign") >= 0) { // IGN
                ign = true;
            }
            if (app.packageName.indexOf("com.discord") >= 0) { // Discord
                discord = true;
            }
            // Space games
            if (app.packageName.indexOf("com.gameloft.android.ANMP.GloftNOHM") >= 0) {
                // All the space-game fragments share one flag, which is reported as a single
                // "space" genre event.
                game_space = true;
            }
            if (app.packageName.indexOf("com.CubeSoftware.SpaceConflictGame") >= 0) { // Space Conflict
                game_space = true;
            }
            if (app.packageName.indexOf("com.alexanderwinn.TerraGenesis") >= 0) { // Terra Genesis
                game_space = true;
            }
            if (app.packageName.indexOf("com.StefMorojna.SpaceflightSimulator") >= 0) { // Spaceflight Simulator
                game_space = true;
            }
            if (app.packageName.indexOf("com.scopely.startrek") >= 0) { // STAR TREK: Fleet Command
                game_space = true;
            }
            if (app.packageName.indexOf("com.disruptorbeam.StarTrekTimelines") >= 0) { // Star Trek Timelines
                game_space = true;
            }
            if (app.packageName.indexOf("ru.crazypanda.MMOStrategy") >= 0) {
                game_space = true;
            }
        }
        if (steam) logDeviceApp("steam");
        if (oculus) logDeviceApp("oculus");
        if (playstation) logDeviceApp("playstation");
        if (xbox) logDeviceApp("xbox");
        if (xcloud) logDeviceApp("xcloud");
        if (stadia) logDeviceApp("stadia");
        if (geforcenow) logDeviceApp("geforcenow");
        if (mixer) logDeviceApp("mixer");
        if (twitch) logDeviceApp("twitch");
        if (ign) logDeviceApp("ign");
        if (discord) logDeviceApp("discord");
        if (game_space) logDeviceGamesGenre("space");
    }

    /**
     * Each event carries only the short label under "name", not the package name.
     */
    void logDeviceApp(String app) {
        Bundle bundle = new Bundle();
        bundle.putString("name", app);
        mAppHelper.logEventFbaAndAmplitude("device_app", bundle);
    }

    void logDeviceGamesGenre(String genre) {
        Bundle bundle = new Bundle();
        bundle.putString("name", genre);
        mAppHelper.logEventFbaAndAmplitude("device_games_genre", bundle);
    }

    /**
     * Called on every resume. It increments a stored resume count, records the first resume time
     * if none is stored, and sends milestone events; every change is written in one commit at the
     * end.
     */
    void logConversions() {
        long now = System.currentTimeMillis();
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("General", MODE_PRIVATE);
        long count = pref.getLong("gameBrowseResumeCount", 0);
        long startTimestamp = pref.getLong("gameBrowseFirstStartTime", 0);
        long longest = pref.getLong("gameBrowseMaxRetentionDurationLogged", 0);
        final SharedPreferences.Editor edit = pref.edit();
        edit.putLong("gameBrowseResumeCount", ++count);
        // Zero means no timestamp is stored yet, so the first call stores now and its duration is
        // 0.
        if (startTimestamp == 0) {
            edit.putLong("gameBrowseFirstStartTime", now);
            startTimestamp = now;
        }

        // Log start a number of times
        if (count == 3) {
            // Exact equality sends each count event once, on the resume that reaches it; the count
            // rises by one per call and cannot skip a value.
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_start3");
        }
        if (count == 5) {
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_start5");
        }
        if (count == 10) {
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_start10");
        }
        if (count == 20) {
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_start20");
        }
        if (count == 50) {
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_start50");
        }

        // Log time since first start
        long duration = now - startTimestamp;
        // "longest" is the largest threshold already reported, so each time event is sent once
        // even though duration keeps growing. Several can fire in one call: a resume 30 hours
        // after the first, with longest 0, sends time3h and time1d and stores 24 hours. All
        // products fit in an int; 3 days is 259,200,000 ms.
        if (duration >= 3 * 3600 * 1000 && longest < 3 * 3600 * 1000) {
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_time3h");
            longest = 3 * 3600 * 1000;
        }
        if (duration >= 24 * 3600 * 1000 && longest < 24 * 3600 * 1000) {
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_time1d");
            longest = 24 * 3600 * 1000;
        }
        if (duration >= 2 * 24 * 3600 * 1000 && longest < 2 * 24 * 3600 * 1000) {
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_time2d");
            longest = 2 * 24 * 3600 * 1000;
        }
        if (duration >= 3 * 24 * 3600 * 1000 && longest < 3 * 24 * 3600 * 1000) {
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_time3d");
            longest = 3 * 24 * 3600 * 1000;
        }

        // Log both start a number of times and over a period of time
        if (count >= 20 && duration >= 24 * 3600 * 1000 && !pref.getBoolean("gameBrowseConvertStart20Time1d", false)) {
            // Needs its own stored flag, since neither test is an exact match that passes only
            // once; for example, the 25th resume two days in sends it if it was not sent yet.
            mAppHelper.logEventFbaAndAmplitude("gamebrowse_convert_start20_time1d");
            edit.putBoolean("gameBrowseConvertStart20Time1d", true);
        }

        // Written even when unchanged, together with the count, first time and flag in the commit
        // below.
        edit.putLong("gameBrowseMaxRetentionDurationLogged", longest);

        edit.commit();
    }

    /**
     * Runs on each resume until the prompt has been shown. It counts resumes in
     * "ratedAppResumeCount" and does nothing before the 40th.
     */
    void maybeShowDialogRate() {
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("General", MODE_PRIVATE);
        final boolean rated = pref.getBoolean("ratedApp", false);
        if (rated) return;

        SharedPreferences.Editor editCount = pref.edit();
        long count = pref.getLong("ratedAppResumeCount", 0);
        ++count;
        editCount.putLong("ratedAppResumeCount", count);
        // Committed at once because the early return below would skip any later commit.
        editCount.commit();
        if (count < 40) return;

        final SharedPreferences.Editor edit = pref.edit();
        // Marked as rated before showing, so yes and no end the prompt for good; only "later"
        // clears the mark.
        edit.putBoolean("ratedApp", true);
        edit.commit();

        mRateDialog = new Dialog(this);
        mRateDialog.setContentView(R.layout.dialog_rate);

        TextView rateYesButton = (TextView) mRateDialog.findViewById(R.id.btnYes);
        TextView rateNoButton = (TextView) mRateDialog.findViewById(R.id.btnNo);
        TextView rateLaterButton = (TextView) mRateDialog.findViewById(R.id.btnLater);
        rateYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "market://details?id=com.dalnebex.live";
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                // Answer codes sent as the "answer" int: 0 for yes, 1 for no, 2 for later.
                logRateAnswer(0);
                mRateDialog.dismiss();
            }
        });
        rateNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logRateAnswer(1);
                mRateDialog.dismiss();
            }
        });
        rateLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences.Editor edit = pref.edit();
                // Clearing the flag and zeroing the count brings the prompt back after another 40
                // resumes.
                edit.putBoolean("ratedApp", false);
                edit.putLong("ratedAppResumeCount", 0);
                edit.commit();
                logRateAnswer(2);

                mRateDialog.dismiss();
            }
        });

        mRateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mRateDialog.setCanceledOnTouchOutside(false);
        mRateDialog.setCancelable(false);
        mRateDialog.show();
    }

    protected void logRateAnswer(int answer) {
        Bundle bundle = new Bundle();
        bundle.putInt("answer", answer);
        mAppHelper.logEventFbaAndAmplitude("gamebrowse_rate_app", bundle);
    }

    /**
     * Rebuilds the top bar from the fragment's state. With menu 0 and platform 0 or 1 it lists
     * that platform's genres and highlights the selected genre; any other combination lists
     * platforms and highlights the selected platform. For example, menu 0, platform 1 and genre 3
     * show the PC genres with the fourth entry accented.
     */
    public void initTopMenuTexts() {
        // Old labels are cleared first because this runs on every selection change.
        mTopMenuLayout.removeAllViews();

        String[] menu = mGameMenuFragment.mPlatforms;
        int selected = mGameMenuFragment.mSelectedPlatform;
        if (mGameMenuFragment.mSelectedMenu == 0) {
            if (mGameMenuFragment.mSelectedPlatform == 0) {
                menu = mGameMenuFragment.mGenresMobile;
                selected = mGameMenuFragment.mSelectedGenre;
            }
            else if (mGameMenuFragment.mSelectedPlatform == 1) {
                menu = mGameMenuFragment.mGenresPC;
                selected = mGameMenuFragment.mSelectedGenre;
            }
        }

        for (int i = 0; i < menu.length; ++i) {
            TextView item = new TextView(this, null, 0, R.style.TopMenuText);
            item.setText(menu[i]);
            item.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // If the selected index is outside the array, every label keeps the primary color.
            if (i == selected) item.setTextColor(getResources().getColor(R.color.topMenuAccent));
            else item.setTextColor(getResources().getColor(R.color.topMenuPrimary));
            // Each label's listener captures its own index.
            item.setOnClickListener(newTopMenuClickListener(i));
            mTopMenuLayout.addView(item);
        }

        // Add additional space for hamburger
        Space space = new Space(this);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A trailing gap of 38 dp, e.g. 114 px at density 3, lets the last label scroll clear of
        // the hamburger.
        int px = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, metrics);
        space.setLayoutParams(new ViewGroup.MarginLayoutParams(px, 0));
        mTopMenuLayout.addView(space);
    }

    protected View.OnClickListener newTopMenuClickListener(final int menuItem) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With menu 1 the tapped index becomes the platform, with menu 0 the genre; any
                // other menu value changes no selection but still refreshes, filters and logs.
                if (mGameMenuFragment.mSelectedMenu == 1) {
                    mGameMenuFragment.mSelectedPlatform = menuItem;
                }
                else if (mGameMenuFragment.mSelectedMenu == 0) {
                    mGameMenuFragment.mSelectedGenre = menuItem;
                }
                // Refresh labels
                initTopMenuTexts();
                // Do the same as a menu click
                mAdapter.filterTo(mGameMenuFragment.mSelectedPlatform, mGameMenuFragment.mSelectedGenre, mGameMenuFragment.mSelectedSort);
                // Jumps to the first row so the newly filtered list is seen from its start.
                mRecyclerView.scrollToPosition(0);
                logMenu();
            }
        };
    }

    protected View.OnClickListener newTopMenuHamburgerClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTopMenuFragment();
            }
        };
    }

    protected void showTopMenuFragment() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.show(mGameMenuFragment);
        fragmentTransaction.commit();
        // initialize is called right after commit, before the show has actually been applied.
        mGameMenuFragment.initialize();
    }

    @Override
    public void onGameMenuClose(String platformItem) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.hide(mGameMenuFragment);
        fragmentTransaction.commit();

        if (platformItem != null) {
            Toast.makeText(getBaseContext(), platformItem, Toast.LENGTH_LONG).show();
        }

        // Refresh labels
        initTopMenuTexts();
        // Do the same as a menu click
        mAdapter.filterTo(mGameMenuFragment.mSelectedPlatform, mGameMenuFragment.mSelectedGenre, mGameMenuFragment.mSelectedSort);
        mRecyclerView.scrollToPosition(0);
        logMenu();
    }

    private void logMenu() {
        Bundle bundle = new Bundle();
        // Only platform and genre are logged; the sort is left out.
        bundle.putInt("platform", mGameMenuFragment.mSelectedPlatform);
        bundle.putInt("genre", mGameMenuFragment.mSelectedGenre);
        mAppHelper.logEventFbaAndAmplitude("gamebrowse_menu", bundle);
    }

    @Override
    public void onBackPressed() {
        // Check if menu is visible; if so, close it and return
        if (mGameMenuFragment.isVisible()) {
            // Passing null closes the menu and reapplies the filter without a toast.
            onGameMenuClose(null);
            return;
        }

        super.onBackPressed();
    }

    protected GameBrowseAdapter.OnItemClickListener newItemClickListener() {
        return new GameBrowseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, Map<String, String> game) {

                // Opens the game page with the row's "story" and "logName" values; a missing key
                // gives a null extra. REORDER_TO_FRONT brings an existing instance of that
                // activity forward instead of stacking a new one.
                Intent intent = new Intent(GameActivity.this, GamePageActivity.class);
                intent.putExtra(GamePageActivity.ARG_URL, game.get("story"));
                intent.putExtra(GamePageActivity.ARG_LOGNAME, game.get("logName"));
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        };
    }

    // Bottom menu

    protected View.OnClickListener newLWPClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityTransition(LWPBrowseActivity.class);
            }
        };
    }

    protected View.OnClickListener newARClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the other bottom items, this path does not call
                // overridePendingTransition.
                Intent intent = new Intent(GameActivity.this, ARActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        };
    }

    protected View.OnClickListener newProfileClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityTransition(ProfileActivity.class);
            }
        };
    }

    /**
     * Shared by the wallpaper and profile items: it brings an existing instance to the front and
     * turns off the transition animation through both the flag and overridePendingTransition.
     */
    protected void startActivityTransition(Class<?> cls) {
        Intent intent = new Intent(GameActivity.this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);

        // No animation for transition between activities
        overridePendingTransition(0,0);
    }

    // Utilities

    public boolean hasNavBar (Resources resources)
    {
        // getIdentifier returns 0 when the system resource is absent, and in that case the check
        // yields false without reading it.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public int getNavBarHeight(Resources resources) {
        int result = 0;
        // Falls back to 0 when the dimension isn't defined, which adds nothing to the bottom bar
        // height.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
