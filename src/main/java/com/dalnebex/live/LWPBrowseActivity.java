/*
 * Shows six groups of live wallpapers as rows of thumbnails that page sideways, and every row is
 * built from the same directory list held by an injected repository. onCreate finds the views and
 * decides whether the repository must load again. It shows a spinner and asks for the data through
 * a listener, which builds the rows only while mIsActive is true; onStart and onStop toggle that
 * flag. If the load fails, an error dialog offers a retry, or a fallback to the cache and then to
 * MainActivity. A bottom bar opens other screens, and a turn-off frame appears while either
 * wallpaper service is the current live wallpaper.
 */
package com.dalnebex.live;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalnebex.live.adapters.LWPBrowseItemAdapter;
import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.util.AppHelper;
import com.dalnebex.live.wallpaper.CVWallpaperService;
import com.dalnebex.live.wallpaper.GLWallpaperService;
import com.rbrooks.indefinitepagerindicator.IndefinitePagerIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

public class LWPBrowseActivity extends AppCompatActivity  {

    /**
     * Number of wallpaper groups; mPagers and PAGER_TITLES are indexed 0 to PAGER_COUNT-1, and
     * each index is also passed as the group number to the adapter and the click listeners.
     */
    static final int PAGER_COUNT = 6;

    /**
     * Row containers found by ids pager0 to pager5; loadPageFromData looks up each row's title,
     * pager, indicator, info and see-all views inside them.
     */
    private FrameLayout[] mPagers = new FrameLayout[PAGER_COUNT];

    /**
     * Filled in onCreate and not in a static initializer, because getString needs the Activity's
     * resources.
     */
    private String[] PAGER_TITLES;

    @Inject LiveWallpaperRepository mLiveWallpaperRepository;
    @Inject AppHelper mAppHelper;

    /**
     * Gate for repository callbacks: true from onCreate or onStart until onStop, and results that
     * arrive while it is false are ignored.
     */
    private boolean mIsActive = false;
    /**
     * Kept as a field so the button listener created inside maybeShowDialogWelcome can dismiss it.
     */
    Dialog mWelcomeDialog;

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

    private TextView mTurnOffButton;
    private ConstraintLayout mTurnOffFrame;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lwp_browse);

        // Must run before the repository is used a few lines below, because both injected fields
        // are null until then.
        inject();

        mIsActive = true;

        mPagers[0] = (FrameLayout) findViewById(R.id.pager0);
        mPagers[1] = (FrameLayout) findViewById(R.id.pager1);
        mPagers[2] = (FrameLayout) findViewById(R.id.pager2);
        mPagers[3] = (FrameLayout) findViewById(R.id.pager3);
        mPagers[4] = (FrameLayout) findViewById(R.id.pager4);
        mPagers[5] = (FrameLayout) findViewById(R.id.pager5);

        mBottomFrame = (ImageView) findViewById(R.id.bottomFrame);
        mBottomLWPImage = (ImageView) findViewById(R.id.bottomLWPImage);
        mBottomLWPText = (TextView) findViewById(R.id.bottomLWPText);
        mBottomGameImage = (ImageView) findViewById(R.id.bottomGameImage);
        mBottomGameText = (TextView) findViewById(R.id.bottomGameText);
        mBottomARImage = (ImageView) findViewById(R.id.bottomARImage);
        mBottomARText = (TextView) findViewById(R.id.bottomARText);
        mBottomProfileImage = (ImageView) findViewById(R.id.bottomProfileImage);
        mBottomProfileText = (TextView) findViewById(R.id.bottomProfileText);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mProgressMain = (ProgressBar) findViewById(R.id.progressMain);
        mTurnOffButton = (TextView) findViewById(R.id.turnOffButton);
        mTurnOffFrame = (ConstraintLayout) findViewById(R.id.turnOffFrame);

        PAGER_TITLES = new String[PAGER_COUNT];
        PAGER_TITLES[0] = getString(R.string.lwp_group0);
        PAGER_TITLES[1] = getString(R.string.lwp_group1);
        PAGER_TITLES[2] = getString(R.string.lwp_group2);
        PAGER_TITLES[3] = getString(R.string.lwp_group3);
        PAGER_TITLES[4] = getString(R.string.lwp_group4);
        PAGER_TITLES[5] = getString(R.string.lwp_group5);

        // Loads only when there is no data and no load already running, so a second load is not
        // started; data reported as old forces a reload even when some is present.
        boolean shouldLoad = !mLiveWallpaperRepository.hasData() && !mLiveWallpaperRepository.isLoading();
        if (mLiveWallpaperRepository.isDataOld()) {
            Log.d("LWPBrowseActivity", "Repository data is old. Reloading.");
            shouldLoad = true;
        }

        if (shouldLoad) {
            // Clearing first drops the held data before a new directory load starts.
            mLiveWallpaperRepository.clear();
            mLiveWallpaperRepository.loadDirectory(this);
        }

        // The spinner shows in every case; the listener then either builds the rows, which
        // switches to loaded mode, or opens the error dialog.
        showLoadingMode();
        mLiveWallpaperRepository.getData(newDirectoryListener());

        mTurnOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(LWPBrowseActivity.this);
                    // clear() can throw IOException; the frame is hidden only when the call
                    // succeeds, so after a failure the button stays visible for another try.
                    wallpaperManager.clear();
                    mTurnOffFrame.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) mBottomFrame.getLayoutParams();
        // Bar height is 60 dp in pixels, for example 180 px at density 3.0, plus the system
        // navigation bar height when the platform reports one, so the bar reaches beneath the
        // navigation bar.
        params.height = (int)(60*displayMetrics.density);
        if (hasNavBar(getResources())) {
            params.height += getNavBarHeight(getResources());
        }
        mBottomFrame.setLayoutParams(params);

        // Icon and label share one listener so that either can be tapped.
        View.OnClickListener clickListener = newGameClickListener();
        mBottomGameImage.setOnClickListener(clickListener);
        mBottomGameText.setOnClickListener(clickListener);

        View.OnClickListener arClickListener = newARClickListener();
        mBottomARImage.setOnClickListener(arClickListener);
        mBottomARText.setOnClickListener(arClickListener);

        View.OnClickListener profileClickListener = newProfileClickListener();
        mBottomProfileImage.setOnClickListener(profileClickListener);
        mBottomProfileText.setOnClickListener(profileClickListener);

        // Called last, so the welcome dialog opens over the fully wired screen.
        maybeShowDialogWelcome();
    }

    void inject() {
        DalnebexApplication app = ((DalnebexApplication) getApplication());
        app.getApplicationComponent().injectLWPBrowseActivity(this);
    }

    /**
     * Shows the welcome dialog once; the flag is saved before the dialog appears, so it is not
     * shown again even if the app closes before the user dismisses it.
     */
    void maybeShowDialogWelcome() {
        SharedPreferences settings = getApplicationContext().getSharedPreferences("General", Context.MODE_PRIVATE);
        boolean welcomeShown = settings.getBoolean("welcomeLWP", false);
        if (welcomeShown) {
            return;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("welcomeLWP", true);
        // commit writes synchronously, so the flag is stored before the dialog is built.
        editor.commit();

        mWelcomeDialog = new Dialog(this);
        mWelcomeDialog.setContentView(R.layout.dialog_welcome_lwp);
        TextView newDialogBtn = (TextView) mWelcomeDialog.findViewById(R.id.btnYes);
        newDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWelcomeDialog.dismiss();
            }
        });
        mWelcomeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWelcomeDialog.setCanceledOnTouchOutside(false);
        // With both cancel paths turned off, the Yes button is the only way to close the dialog.
        mWelcomeDialog.setCancelable(false);
        mWelcomeDialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        mIsActive = true;
        // A result that arrived while stopped was dropped: ask for it again.
        if (mProgressMain.getVisibility() == View.VISIBLE)
            mLiveWallpaperRepository.getData(newDirectoryListener());
        mAppHelper.logEventFbaAndAmplitude("lwpbrowse_start");
    }

    @Override
    public void onStop() {
        super.onStop();
        // Repository callbacks that arrive after this are ignored until onStart sets the flag
        // again.
        mIsActive = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The second service is checked only when the first is not the current live wallpaper; the
        // frame shows if either one is.
        boolean isWallpaperSet = mAppHelper.isLiveWallpaperSet(this, GLWallpaperService.class);
        if (!isWallpaperSet) {
            isWallpaperSet = mAppHelper.isLiveWallpaperSet(this, CVWallpaperService.class);
        }

        mTurnOffFrame.setVisibility(isWallpaperSet ? View.VISIBLE : View.GONE);
        // Suppresses the transition animation when this screen returns to the front.
        overridePendingTransition(0, 0);
    }

    /**
     * Each call returns a new listener; both callbacks do nothing while the Activity is stopped,
     * which is why onStart asks again while the spinner is still showing.
     */
    protected LiveWallpaperRepository.OnDirectoryListener newDirectoryListener() {
        return new LiveWallpaperRepository.OnDirectoryListener() {
            @Override
            public void onSuccess(final ArrayList<Map<String, String>> data) {
                if (mIsActive) {
                    loadPageFromData(data);
                }
            }

            @Override
            public void onFailure(final Exception e) {
                if (mIsActive) {
                    showErrorDialog();
                }
            }
        };
    }

    /**
     * Builds all six rows from one shared list; each adapter gets its group index to choose its
     * own items.
     */
    void loadPageFromData(final ArrayList<Map<String, String>> data) {
        int spacing = 15;
        float thumbAspectRatio = 0.5625f; //9/16

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Worked example: 1080 px wide at density 3 gives 360 dp, so thumbWidth is (360 - 30 - 9)
        // / 3 = 107 dp, pxThumbWidth is 321, and pxThumbHeight is 107 / 0.5625 * 3, truncated to
        // 570 px.
        float dpWidth = (float) displayMetrics.widthPixels/displayMetrics.density;
        float thumbWidth = (dpWidth - 2*spacing - 0.024999976f*dpWidth)/3;
        int pxListWidth = (int) (dpWidth*displayMetrics.density);
        int pxThumbWidth = (int) (thumbWidth*displayMetrics.density);
        // Thumbnails are portrait 9:16, so height is width divided by 0.5625.
        int pxThumbHeight = (int) (thumbWidth/thumbAspectRatio*displayMetrics.density);

        for (int i = 0; i < PAGER_COUNT; i++) {
            TextView title = (TextView) mPagers[i].findViewById(R.id.title);
            ViewPager pager = (ViewPager) mPagers[i].findViewById(R.id.viewPager);
            IndefinitePagerIndicator pagerIndicator = (IndefinitePagerIndicator) mPagers[i].findViewById(R.id.indicator);
            ImageView info = (ImageView) mPagers[i].findViewById(R.id.info);
            TextView seeAll = (TextView) mPagers[i].findViewById(R.id.seeAll);

            // Each pager is the full screen width and exactly one thumbnail tall.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) pager.getLayoutParams();
            params.width = pxListWidth;
            params.height = pxThumbHeight;
            pager.setLayoutParams(params);

            title.setText(PAGER_TITLES[i]);
            pagerIndicator.attachToViewPager(pager);
            LWPBrowseItemAdapter pagerAdapter = new LWPBrowseItemAdapter(i, data, pxThumbWidth, pxThumbHeight);
            pager.setAdapter(pagerAdapter);
            pager.setBackgroundColor(Color.TRANSPARENT);

            // The title and the info icon open the same group info dialog; See all opens
            // LWPPageActivity for this group at position 0.
            title.setOnClickListener(newInfoClickListener(i));
            info.setOnClickListener(newInfoClickListener(i));
            seeAll.setOnClickListener(newAllClickListener(LWPBrowseActivity.this, i));
        }

        showLoadedMode();
    }

    /**
     * INVISIBLE keeps the layout in place, and onStart treats a visible spinner as a sign that a
     * result is still pending.
     */
    void showLoadingMode() {
        mScrollView.setVisibility(View.INVISIBLE);
        mProgressMain.setVisibility(View.VISIBLE);
    }

    void showLoadedMode() {
        mScrollView.setVisibility(View.VISIBLE);
        mProgressMain.setVisibility(View.INVISIBLE);
    }

    /**
     * Hides the spinner as well, so onStart will not ask again while the error dialog is open.
     */
    void showErrorDialog() {
        mScrollView.setVisibility(View.INVISIBLE);
        mProgressMain.setVisibility(View.INVISIBLE);

        mAppHelper.newAlertDialogBuilder(this)
                .setTitle(R.string.network_problem)
                .setMessage(getString(R.string.network_problem_text))
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Retry repeats onCreate's forced-load sequence: spinner, clear, load,
                        // then request with a new listener.
                        showLoadingMode();
                        mLiveWallpaperRepository.clear();
                        mLiveWallpaperRepository.loadDirectory(LWPBrowseActivity.this);
                        mLiveWallpaperRepository.getData(newDirectoryListener());
                    }

                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mLiveWallpaperRepository.clear();

                        // Cancel tries the cache; on success the rows are built directly from
                        // getDataDirectly without a listener, otherwise the user is sent to
                        // MainActivity.
                        if (mLiveWallpaperRepository.loadDirectoryFromCache(LWPBrowseActivity.this, false)) {
                            ArrayList<Map<String, String>> data = mLiveWallpaperRepository.getDataDirectly();
                            loadPageFromData(data);
                        } else {
                            Intent i = new Intent(LWPBrowseActivity.this, MainActivity.class);
                            // REORDER_TO_FRONT brings an existing MainActivity forward instead of
                            // stacking a new one.
                            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(i);
                        }
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * The message text comes from the repository for this group; after showing the dialog, the tap
     * is logged with the group index as a parameter.
     */
    protected View.OnClickListener newInfoClickListener(final int group) {
        return new View.OnClickListener() {
            public void onClick(View view)
            {
                mAppHelper.newAlertDialogBuilder(LWPBrowseActivity.this)
                        .setTitle(R.string.information)
                        .setMessage(mLiveWallpaperRepository.getGroupInfo(LWPBrowseActivity.this, group))
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info)
                        .show();

                Bundle paramBundle = new Bundle();
                paramBundle.putInt("group", group);
                mAppHelper.logEventFbaAndAmplitude("lwpbrowse_info_click", paramBundle);
            }
        };
    }

    /**
     * Takes the context as a parameter, and the started activity reads its group and start
     * position from the extras bundle.
     */
    protected View.OnClickListener newAllClickListener(final Context context, final int group) {
        return new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(context, LWPPageActivity.class);

                Bundle b=new Bundle();
                b.putInt(LWPPageActivity.ARG_GROUP, group);
                b.putInt(LWPPageActivity.ARG_POSITION, 0);
                i.putExtras(b);

                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(i);
            }
        };
    }

    protected View.OnClickListener newGameClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                startActivityTransition(GameActivity.class);
            }
        };
    }

    /**
     * Uses the same flags as startActivityTransition but makes no overridePendingTransition call
     * after starting.
     */
    protected View.OnClickListener newARClickListener() {
        return new View.OnClickListener() {
            public void onClick(View view)
            {
                Intent i = new Intent(LWPBrowseActivity.this, ARActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(i);
            }
        };
    }

    protected View.OnClickListener newProfileClickListener() {
        return new View.OnClickListener() {
            public void onClick(View v) {
                startActivityTransition(ProfileActivity.class);
            }
        };
    }

    /**
     * NO_ANIMATION together with overridePendingTransition(0,0) switches screens without
     * animation; REORDER_TO_FRONT reuses a running instance of cls.
     */
    protected void startActivityTransition(Class<?> cls) {
        Intent i = new Intent(this, cls);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(i);
        overridePendingTransition(0,0);
    }

    /**
     * Reads the platform bool by name; an id of 0 means it was not found, and the result is then
     * false.
     */
    public boolean hasNavBar (Resources resources) {
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Returns the platform navigation bar height in pixels, or 0 when that dimension is not
     * defined.
     */
    public int getNavBarHeight(Resources resources) {
        int id = resources.getIdentifier("navigation_bar_height","dimen","android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
