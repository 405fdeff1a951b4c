/*
 * Loads a story, which is a flat list of cue maps, and plays it scene by scene. The story comes
 * either from app assets or from a zip that is fetched from Firebase Storage and unpacked into a
 * local cache. Each scene starts at a "newScene" cue. The cues after it set a background image or
 * video, up to five positioned overlay images that can be clickable, looped audio, and a slide-up
 * web panel. A tap or left fling advances to the next scene, a down fling closes the activity, an
 * up fling opens the panel or its link, and overlay clicks can jump to a scene, open a URL, close
 * or pin. Playback pauses with the activity or an expanded panel, and resumes only while the panel
 * is collapsed.
 */
package com.dalnebex.live;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalnebex.live.fragments.Pin;
import com.dalnebex.live.repositories.GameRepository;
import com.dalnebex.live.repositories.ProfileRepository;
import com.dalnebex.live.util.AppHelper;
import com.dalnebex.live.util.ExoPlayerHelper;
import com.dalnebex.live.util.ZipUtil;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.sothree.slidinguppanel.ScrollableViewHelper;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;

/**
 * GamePageActivity plays a GameStory in sequential scenes, with user interaction
 * via tap or swipe.
 */

public class GamePageActivity extends AppCompatActivity implements Pin.OnPinListener {

    /**
     * Intent extra keys read in onCreate. ARG_URL holds the story location, either a path relative
     * to the asset folder or an "fs:" reference. ARG_LOGNAME holds the identifier sent with logged
     * events.
     */
    public static String ARG_URL = "url";
    public static String ARG_LOGNAME = "logName";
    // TODO: make this dynamic per story
    static final int IMG_COUNT = 5;

    ConstraintLayout mFrmMain;
    TextureView mVideoView;
    /**
     * Overlay image slots, indexed by the digit after "setImage" in a cue name. The array length
     * must match the five img views bound in onCreate.
     */
    ImageView[] mImgs = new ImageView[IMG_COUNT];
    ImageView mImgBack;
    ProgressBar mProgressBar;
    SlidingUpPanelLayout mSlidingLayout;
    TextView mSlideUpLabel;
    WebView mSlideUpWebView;
    /**
     * Link opened by an up fling. A setSlideUp cue sets it, and every newScene cue clears it, so
     * it never carries into a later scene.
     */
    String mSlideUpTarget;
    /**
     * Two independent players. The video one is released at every newScene, while the audio one
     * keeps playing across scenes until a later setAudio cue or onDestroy.
     */
    ExoPlayerHelper mExoPlayerVideo = new ExoPlayerHelper();
    ExoPlayerHelper mExoPlayerAudio = new ExoPlayerHelper();
    /**
     * Screen size captured once in onCreate. cueSetBackground sizes the background from
     * heightPixels and pans it by the excess over widthPixels.
     */
    DisplayMetrics mDisplayMetrics;

    /**
     * Background size in pixels from the last setBackground cue. cueSetImage sizes overlays from
     * mBackgroundWidth, so within a scene a setBackground cue must precede setImage cues;
     * otherwise the previous scene's width, or 0 before any background, is used.
     */
    int mBackgroundWidth;
    int mBackgroundHeight;

    @Inject
    GameRepository mGameRepository;
    @Inject
    ProfileRepository mProfileRepository;
    @Inject
    AppHelper mAppHelper;

    /**
     * Pin fragment declared in the layout. It is hidden in onCreate, shown by showPinFragment and
     * hidden again in onPinClose.
     */
    Pin mPinFragment;

    // TODO: move fling velocities to a utils object
    float mMaxFlingVelocity = 0;
    /**
     * Both stay zero until onCreate reads the system configuration. onFling divides by the maximum
     * and returns early while it is still zero.
     */
    float mMinFlingVelocity = 0;

    String mURL;
    String mLogName; // ID for logging
    /**
     * Parsed story: each entry is one cue whose "cue" key names its kind, and whose other keys are
     * its parameters. It is null until loading succeeds, and tap and fling handling does nothing
     * while it is null.
     */
    ArrayList<Map<String, String>> mStory;
    /**
     * Number of "newScene" cues, set when a story loads.
     */
    int mSceneCount = 0;
    /**
     * Index of the scene on screen, -1 until scene 0 plays. It changes only when playScene finds
     * the requested scene.
     */
    int mCurScene = -1;
    /**
     * Click target of each overlay slot, taken from the "click" key of its setImage cue.
     * Recognised forms are a scene number, an http, https or file URL, "close" or "pin".
     */
    String[] mImgClickRef = new String[IMG_COUNT];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_page);
        // Injection must run before anything touches mAppHelper or the repositories, including the
        // tip dialogs and logging later in this method.
        inject();

        mFrmMain = findViewById(R.id.frmMain);
        mVideoView = findViewById(R.id.svVideoView);
        mImgs[0] = findViewById(R.id.img0);
        mImgs[1] = findViewById(R.id.img1);
        mImgs[2] = findViewById(R.id.img2);
        mImgs[3] = findViewById(R.id.img3);
        mImgs[4] = findViewById(R.id.img4);
        mImgBack = findViewById(R.id.imgBack);
        mProgressBar = findViewById(R.id.progressBar);
        mSlidingLayout = findViewById(R.id.frmSlidingLayout);
        mSlideUpLabel = findViewById(R.id.txtSlideUpLabel);
        mSlideUpWebView = findViewById(R.id.wvSlideUpWebView);

        // Hides the status bar for full-screen playback.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

        Intent intent = getIntent();
        if (intent != null) {
            mURL = intent.getStringExtra(ARG_URL);
            mLogName = intent.getStringExtra(ARG_LOGNAME);
        }

        // Gives the panel the web view's scroll position, so it can tell whether the embedded page
        // is scrolled to its top.
        mSlidingLayout.setScrollableViewHelper(new NestedScrollableViewHelper());
        mSlidingLayout.addPanelSlideListener(getSlidingUpPanelSlideListener());

        // hide panel knob initially
        mSlideUpLabel.setVisibility(View.INVISIBLE);
        // disable sliding until instructed to enable
        mSlidingLayout.setEnabled(false);

        // set panel height 20dp + nav bar height
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Panel peek height is 20 dp in pixels, plus the navigation bar height when the device
        // reports a bar. For example, density 2.0 gives 40 px before the bar is added.
        int panelHeight = (int) (displayMetrics.density * 20.0f);
        if (hasNavBar(getResources())) {
            panelHeight += getNavBarHeight(getResources());
        }
        mSlidingLayout.setPanelHeight(panelHeight);

        // JavaScript is enabled for the pages that setSlideUp cues load into this view.
        mSlideUpWebView.getSettings().setJavaScriptEnabled(true);
        mSlideUpWebView.setBackgroundColor(Color.BLACK);

        // one gesture detector handles both touch listeners (for main level)
        View.OnTouchListener touchListener = getTouchListenerMain();
        // Scaled system fling limits in pixels per second; onFling normalises velocities by the
        // maximum.
        mMaxFlingVelocity = ViewConfiguration.get(this).getScaledMaximumFlingVelocity();
        mMinFlingVelocity = ViewConfiguration.get(this).getScaledMinimumFlingVelocity();

        // Background video and image share one listener, so taps and flings behave the same
        // whichever is visible. Overlay images get click listeners instead, which consume touches
        // while they are clickable.
        mVideoView.setOnTouchListener(touchListener);
        mImgBack.setOnTouchListener(touchListener);
        for (int i = 0; i < IMG_COUNT; i++) {
            // module-specific handler for image click (and stop millisecond touches from passing through)
            mImgs[i].setOnClickListener(getImageClickListener(i));
        }

        // get the pin Fragment and hide it
        mPinFragment = (Pin) getSupportFragmentManager().findFragmentById(R.id.pinFragment);
        // FragmentManager is associated with GamePageActivity
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hidden before the story loads, so it only appears when showPinFragment is called.
        transaction.hide(mPinFragment);
        transaction.commit();

        // Playback starts synchronously for asset and cached stories, or later from the Firebase
        // download callback.
        loadStory();

        // Shows at most one tip per launch, in the order tap, swipe up, swipe down. Each call
        // returns true when it displays its dialog, which stops the chain, and a tip counts as
        // seen only after its button is pressed.
        if (!maybeShowTipsMessage(R.string.dlg_tips_tap, "gamePageShowTipsTap")) {
            // only show the second time if the first was already shown
            if (!maybeShowTipsMessage(R.string.dlg_tips_swipeup, "gamePageShowTipsSwipeUp")) {
                maybeShowTipsMessage(R.string.dlg_tips_swipedown, "gamePageShowTipsSwipeDown");
            }
        }
    }

    /**
     * @param messageID       String resource ID for tips message to display
     * @param preferenceKey   Private shared preference key
     */
    protected boolean maybeShowTipsMessage(int messageID, final String preferenceKey) {
        // Returns true when the dialog is shown, and false when the preference already marks this
        // tip as seen.
        final SharedPreferences pref = getApplicationContext().getSharedPreferences("General", MODE_PRIVATE);

        boolean tipsMessageShown = pref.getBoolean(preferenceKey, false);

        if ( tipsMessageShown ) {
            return false;
        } else {
            // The dialog cannot be cancelled, so the button is the only way out. The button
            // records the key with a synchronous commit; if the activity closes before it is
            // pressed, the tip shows again next time.
            mAppHelper.newAlertDialogBuilder(this)
                    .setTitle(R.string.dlg_tips_title)
                    .setMessage(messageID)
                    .setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean(preferenceKey, true);
                            editor.commit();
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setCancelable(false)
                    .show();

            return true;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle params = new Bundle();
        // Logged each time the activity becomes visible, including returns from other apps.
        params.putString("name", mLogName);
        mAppHelper.logEventFbaAndAmplitude("gamepage_start", params);
    }

    private void loadStory() {
        if (!mURL.startsWith("fs:")) {
            loadStoryFromFile("file:///android_asset/" + mURL); // legacy method
            return;
        }
        // For "fs:" stories a cache folder per story is resolved. If that folder already exists,
        // its unpacked story.json is used and nothing is downloaded.
        final File filePath = GameRepository.getFSLocalCacheDir(this, mURL);
        if (filePath == null) {
            Bundle params = new Bundle();
            params.putString("desc", "No cache dir");
            mAppHelper.logEventFbaAndAmplitude("gamepage_error", params);
            return;
        }
        if (filePath.exists()) {
            // cached copy exists
            loadStoryFromFile(filePath + "/story.json");
            return;
        }
        // downloads and installs into cache
        GameRepository.deleteOldCacheDirs(this);
        String fsPath = GameRepository.getFSRemoteFilePath(mURL);
        FirebaseStorage fs = FirebaseStorage.getInstance();
        StorageReference fsRef = fs.getReference().child(fsPath);
        // getBytes fails when the remote file is larger than the given byte count, which takes the
        // failure branch below.
        fsRef.getBytes(5242880).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // The download completes asynchronously, so the activity may already be destroyed.
                // Loading a story at that point would touch released views and players.
                if (isDestroyed())
                    return;
                if (ZipUtil.uncompress(bytes, filePath)) {
                    loadStoryFromFile(filePath + "/story.json");
                } else {
                    Bundle params = new Bundle();
                    params.putString("desc", "Uncompress failed");
                    mAppHelper.logEventFbaAndAmplitude("gamepage_error", params);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // TODO: display error message to user
                finish();
                overridePendingTransition(0,0);
            }
        });
    }

    private void loadStoryFromFile(String filePath) {
        // On success the cue list replaces any previous one and scene 0 plays at once. The
        // progress bar is hidden whether or not loading worked.
        mStory = mGameRepository.loadStoryFromFile(getApplicationContext(), filePath);
        if (mStory != null) {
            mSceneCount = getSceneCount();
            playScene(0);
        }
        // TODO: display error message to user if story failed to load
        mProgressBar.setVisibility(ProgressBar.GONE);
    }

    void inject() {
        ((DalnebexApplication) getApplication()).getApplicationComponent().injectGamePageActivity(this);
    }

    /**
     * EXPANDED pauses all playback and hides the label; COLLAPSED resumes it and shows the label.
     * Other states are ignored, so playback keeps its previous state through dragging or
     * anchoring.
     */
    public SlidingUpPanelLayout.PanelSlideListener getSlidingUpPanelSlideListener() {
        return new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                // don't care about sliding animation
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                // pause/resume background if SlideUp is hidden/shown
                // TODO: compare current panel state with new state
                // we don't care about DRAGGING or AUTOANCHOR
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    pausePlayback();
                    // Don't allow bubbling down website background if expanded
                    // (not a great UX ..)
                    mSlideUpLabel.setVisibility(View.INVISIBLE);
                } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    resumePlayback();
                    // allow swipe down to close website
                    mSlideUpLabel.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Handle tap or swipe on the main frame. Only used when panel is collapsed.
     */
    public View.OnTouchListener getTouchListenerMain() {

        // Velocities are divided by the system maximum, so thresholds are fractions of the fastest
        // fling: with a maximum of 8000 px/s, 0.13 is 1040 px/s. Vertical checks run first, so a
        // fling that is fast in both axes counts as up or down.
        final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
                if (mMaxFlingVelocity == 0)
                    return false; // avoid divide by zero

                float dx = velocityX / mMaxFlingVelocity;
                float dy = velocityY / mMaxFlingVelocity;
                float MINFLING = 0.13f; // minimum absolute velocity to register fling
                // Up fling: expands the panel only when the current scene enabled it (label
                // visible). It also, separately, opens the scene's slide-up target if that is a
                // web or file link.
                if (dy < -MINFLING) {
                    boolean isHypertext = (mSlideUpLabel.getVisibility() == View.VISIBLE);
                    // hypertext banner exists - panel will collapse to show
                    if (isHypertext) {
                        // expand panel and pause background (exclusive)
                        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                    if (mSlideUpTarget != null) {
                        navigate(mSlideUpTarget);
                    }
                    Bundle params = new Bundle();
                    params.putString("name", mLogName);
                    params.putInt("scene", mCurScene);
                    mAppHelper.logEventFbaAndAmplitude("gamepage_swipeup", params);
                    return true;
                }
                // Down fling closes the story without an exit animation.
                if (dy > MINFLING) {
                    finish();
                    overridePendingTransition(0, 0);
                    Bundle params = new Bundle();
                    params.putString("name", mLogName);
                    params.putInt("scene", mCurScene);
                    mAppHelper.logEventFbaAndAmplitude("gamepage_swipedown", params);
                    return true;
                }
                // Left fling advances like a tap. On the last scene playScene finds no next scene
                // and nothing changes, but the event is still logged.
                if (dx < -MINFLING) {
                    if (mStory == null)
                        return true;   // ignore
                    int prevScene = mCurScene;
                    playScene(prevScene + 1);
                    Bundle params = new Bundle();
                    params.putString("name", mLogName);
                    params.putInt("scene", prevScene);
                    mAppHelper.logEventFbaAndAmplitude("gamepage_swipeleft", params);
                    return true; // consume the next tap
                }
                // Right fling is only logged.
                if (dx > MINFLING) {
                    // TODO: swipe right opens last visited GameList
                    Bundle params = new Bundle();
                    params.putString("name", mLogName);
                    params.putInt("scene", mCurScene);
                    mAppHelper.logEventFbaAndAmplitude("gamepage_swiperight", params);
                    return true;
                }
                return false;
            }
        });

        // swipe handler
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // ignore multi-point events
                if (motionEvent.getPointerCount() > 1) {
                    return false;
                }

                // check for swipe first. returns true if processed.
                boolean foundFling = gestureDetector.onTouchEvent(motionEvent);

                // handle tap
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !foundFling) {
                    // ignore if no story
                    if (mStory == null)
                        return true;
                    // A tap is any single-finger UP that was not a fling. For example, on scene 2
                    // it plays scene 3 and logs scene 2.
                    int prevScene = mCurScene;
                    playScene(prevScene + 1);
                    Bundle params = new Bundle();
                    params.putString("name", mLogName);
                    params.putInt("scene", prevScene);
                    mAppHelper.logEventFbaAndAmplitude("gamepage_click", params);
                    return true;
                }

                // Consuming every event keeps the rest of the gesture coming to this listener.
                return true;
            }
        };
    }

    /**
     * Handle click. This binds a specific image position (for one scene) to a target.
     */
    private View.OnClickListener getImageClickListener(final int n) {
        // Reads the slot's target at click time, so the listener created once in onCreate always
        // follows whichever setImage cue filled the slot last.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String targetScene = mImgClickRef[n];
                if (targetScene == null || targetScene.isEmpty())
                    return;
                // A numeric target plays that scene, and any other text leaves sceneNo at -1. A
                // number outside the story makes playScene do nothing.
                int sceneNo = -1;
                try {
                    sceneNo = Integer.parseInt(targetScene);
                } catch (NumberFormatException exc) {
                    // eat exception
                }
                if (sceneNo != -1)
                    playScene(sceneNo);
                // Called for every target, but it acts only on http, https or file links, so
                // numbers and keywords fall through to the checks below. Keywords ignore case, so
                // "Close" or "PIN" also match.
                navigate(targetScene);
                if (targetScene.equalsIgnoreCase("close")) {
                    finish();
                    overridePendingTransition(0, 0);
                    Bundle params = new Bundle();
                    params.putString("name", mLogName);
                    mAppHelper.logEventFbaAndAmplitude("gamepage_close_click", params);
                }
                if (targetScene.equalsIgnoreCase("pin")) {
                    pin();
                    Bundle params = new Bundle();
                    params.putString("name", mLogName);
                    mAppHelper.logEventFbaAndAmplitude("gamepage_pin_click", params);
                }
            }
        };
    }

    /**
     * Returns false and does nothing for targets that are not http, https or file links. Otherwise
     * it opens the target with ACTION_VIEW and logs a store code chosen by URL prefix, where 0
     * means no known store matched.
     */
    protected boolean navigate(String target) {
        boolean hasWebHandler = target.startsWith("https:") || target.startsWith("http:");
        hasWebHandler = hasWebHandler || target.startsWith("file:");
        if (!hasWebHandler) {
            return false;
        }
        // open in an external webview
        // TODO: check if Android21 webview pauses Slide-Up panel video?
        int store = 0;
        // 0 - unknown, 1 - Google Play, 2 - Apple Store, 3 - Oculus
        if (target.startsWith("https://play.google.com")) {
            store = 1;
        }
        if (target.startsWith("https://itunes.apple.com")) {
            store = 2;
        }
        if (target.startsWith("https://www.oculus.com")) {
            store = 3;
        }
        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
        // Google Play links are sent to the Play Store app package, so they open in the store
        // rather than a browser.
        if (store == 1) {
            myIntent.setPackage("com.android.vending");
        }
        startActivity(myIntent);
        Bundle params = new Bundle();
        params.putString("name", mLogName);
        params.putInt("scene", mCurScene);
        params.putInt("target", store);
        mAppHelper.logEventFbaAndAmplitude("gamepage_webopen", params);
        return true;
    }

    protected void pin() {
        // A false result from pinToGameStory is shown as a login prompt whose button only
        // dismisses it; a true result shows a centred confirmation toast.
        if (!mProfileRepository.pinToGameStory(mURL)) {
            // login to Pin this GameStory
            mAppHelper.newAlertDialogBuilder(this)
                    .setTitle(R.string.pin)
                    .setMessage(R.string.login_pin)
                    .setPositiveButton(getString(R.string.got_it), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        } else {
            Toast toast = Toast.makeText(this, R.string.gamestory_pinned, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Slides the Pin fragment in, then calls its initialize right after the transaction is
     * committed.
     */
    protected void showPinFragment() {
        // FragmentManager is associated with GamePageActivity
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up);
        transaction.show(mPinFragment);
        transaction.commit();
        // Pin page will inflate the layout
        mPinFragment.initialize();
    }

    /**
     * Callback from the Pin fragment through OnPinListener. It hides the fragment with a
     * slide-down animation and shows the message, if any, as a toast.
     */
    @Override
    public void onPinClose(String message) {
        // FragmentManager is associated with GamePageActivity
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_down);
        transaction.hide(mPinFragment);
        transaction.commit();
        if (message != null) {
            Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    public void onPause() {
        // Runs on every onPause, so turning the screen off or switching apps halts both video and
        // audio.
        super.onPause();
        // Screen is turned off/on or app/phone window is exited
        // onPause precedes onStop
        // immediately turn off video if we can
        pausePlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // video plays only if panel is collapsed
        boolean isPanelCollapsed = mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
        if (isPanelCollapsed) {
            resumePlayback();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases both players here; until then the audio player survives scene changes.
        mExoPlayerVideo.cleanupExoPlayer();
        mExoPlayerAudio.cleanupExoPlayer();
    }

    /**
     * @param scene index of the scene to play
     */
    public void playScene(int scene) {
        // Plays one scene by index. It starts at that scene's newScene cue and applies cues in
        // story order until the next newScene or the end of the list. With cues [newScene,
        // setBackground, setImage0, newScene, setAudio], playScene(0) applies entries 0 to 2 and
        // stops at 3, while playScene(1) starts at 3 and applies setAudio. An index below 0 or
        // past the last scene leaves the screen and mCurScene unchanged.
        int offset = getSceneOffset(scene);
        if (offset == -1)
            return; // invalid scene number
        mCurScene = scene;
        // process all cues in the scene until newScene is encountered
        for (int i = offset, newSceneDone = 0; i < mStory.size(); i++) {
            Map<String, String> cue = mStory.get(i);
            // Cues without a "cue" key are skipped. Names are compared ignoring case, except the
            // "setImage" prefix, which is case sensitive.
            String cueName = cue.containsKey("cue") ? cue.get("cue") : "";

            if (cueName.equalsIgnoreCase("newScene")) {
                // The counter lets the scene's own newScene through and stops at the next one.
                if (newSceneDone != 0)
                    return; // already set the scene once
                cueNewScene(cue);
                newSceneDone ++;
            } else if (cueName.equalsIgnoreCase("setSlideUp")) {
                cueSetSlideUp(cue);
            } else if (cueName.equalsIgnoreCase("setAudio")) {
                cueSetAudio(cue);
            } else if (cueName.equalsIgnoreCase("setBackground")) {
                cueSetBackground(cue);
            } else if (cueName.startsWith("setImage")) {
                cueSetImage(cue);
            }
        }
    }

    /**
     * Resets the screen for a new scene: hides the video, background and every overlay, clears and
     * disables the slide-up, and releases the video player. Audio is untouched, so it continues
     * into the new scene.
     */
    public void cueNewScene(Map<String, String> cue) {
        // default visibility
        mVideoView.setVisibility(View.GONE);
        mImgBack.setVisibility(View.INVISIBLE);
        for (int i = 0; i < IMG_COUNT; i++) {
            mImgs[i].setVisibility(View.GONE);
        }
        mSlideUpTarget = null;
        // hide panel knob and disable sliding until this scene's setSlideUp enables them
        mSlideUpLabel.setVisibility(View.INVISIBLE);
        mSlidingLayout.setEnabled(false);
        mExoPlayerVideo.cleanupExoPlayer();
    }

    /**
     * The target is stored even when label or src is missing. An up fling can then still open it,
     * although the panel stays disabled.
     */
    public void cueSetSlideUp(Map<String, String> cue) {
        // SlideUp panel video link (position)
        String label = getOrNull(cue, "label");
        String url = getOrNull(cue, "src");
        mSlideUpTarget = getOrNull(cue, "target");
        if (label == null || url == null)
            return;
        // prepend local file scheme if not already present
        if (!url.startsWith("file://"))
            url = "file://" + url;
        // show panel knob
        mSlideUpLabel.setVisibility(View.VISIBLE);
        mSlideUpWebView.setVisibility(View.VISIBLE);
        // enable sliding
        mSlidingLayout.setEnabled(true);
        // set label and slide up URL
        mSlideUpLabel.setText(label);
        mSlideUpWebView.loadUrl(url);
    }

    /**
     * Returns the stored value, which may itself be null, or null when the key is absent.
     */
    private String getOrNull(Map<String, String> map, String key) {
        if (map.containsKey(key))
            return map.get(key);
        return null;
    }

    /**
     * Replaces the audio track, and src is required. Asset URLs go to the asset loader, and any
     * other src is treated as a local file path.
     */
    public void cueSetAudio(Map<String, String> cue) {
        String mediaPath = cue.get("src");
        if (mediaPath.startsWith("file:///android_asset/")) {
            mExoPlayerAudio.startExoPlayerFromAsset(this, mediaPath, true);
        } else {
            mExoPlayerAudio.startExoPlayerFromLocalFile(this, mediaPath, true, true);
        }
    }

    public void cueSetBackground(Map<String, String> cue) {
        // aspect is the background's width divided by its height and is required; offset and
        // animateOffset are optional.
        float aspect = Float.parseFloat(cue.get("aspect"));
        String mediaPath = cue.get("src");
        // background offset to center (0) or right (1) or left (-1)
        float offset = 0; // center
        if (cue.containsKey("offset"))
            offset = Float.parseFloat(cue.get("offset"));
        // background animation auto-pan to center (0) or right (1) or left (-1)
        // over given time
        int animateMs = 0; // no animation
        float animateOffset = 0; // center
        if (cue.containsKey("animateOffset")) {
            // animateOffset has the form "milliseconds,offset". For example, "3000,1" pans to the
            // right edge over three seconds; both parts are required once the key is present.
            String[] pair = cue.get("animateOffset").split(",");
            animateMs = Integer.parseInt(pair[0]);
            animateOffset = Float.parseFloat(pair[1]);
        }

        // init the exoplayer if media is mpeg video
        boolean isVideo = mediaPath.endsWith(".mp4") || mediaPath.endsWith(".webm");
        isVideo = isVideo || mediaPath.endsWith(".mov");

        if (isVideo) {
            if (mediaPath.startsWith("file:///android_asset/")) {
                mExoPlayerVideo.startExoPlayerFromAsset(this, mediaPath, true);
            } else {
                mExoPlayerVideo.startExoPlayerFromLocalFile(this, mediaPath, true, true);
            }
            // The texture view is attached after the player starts. It stays hidden, as
            // cueNewScene left it, until the listener below sees the player reach the ready state.
            mExoPlayerVideo.getPlayer().setVideoTextureView(mVideoView);

            // hide surface until it fully renders
            mExoPlayerVideo.getPlayer().addListener(new Player.EventListener() {
                // Called when the state of the player changes.
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // when video metadata ready, show video
                    if( playbackState == Player.STATE_READY ) {
                        mVideoView.setVisibility(View.VISIBLE);
                    }
                }

                // Any playback error closes the whole story.
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // TODO: show error to user if video can't play
                    // close activity
                    finish();
                    overridePendingTransition(0,0);
                }

                // The remaining callbacks only forward to the interface defaults.
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
                    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                    Player.EventListener.super.onLoadingChanged(isLoading);
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                    Player.EventListener.super.onRepeatModeChanged(repeatMode);
                }

                @Override
                public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
                }

                @Override
                public void onPositionDiscontinuity(int reason) {
                    Player.EventListener.super.onPositionDiscontinuity(reason);
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                    Player.EventListener.super.onPlaybackParametersChanged(playbackParameters);
                }

                @Override
                public void onSeekProcessed() {
                    Player.EventListener.super.onSeekProcessed();
                }

            });
        } else {
            // use glide to display background image at proper zoom
            mImgBack.setVisibility(View.VISIBLE);
            // Glide loads the image asynchronously, so it may appear after the layout below is
            // applied.
            Glide.with(this).load(mediaPath).into(mImgBack);
        }

        // image fills screen vertically, and is centered (horizontally)
        mBackgroundHeight = mDisplayMetrics.heightPixels;
        mBackgroundWidth = (int) (mBackgroundHeight * aspect);

        // position texture view for video
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mVideoView.getLayoutParams();
        // The video view and the image view get the same size, so either fills the same area.
        lp.width = mBackgroundWidth;
        lp.height = mBackgroundHeight;
        mVideoView.setLayoutParams(lp);

        // position background image
        lp = (ConstraintLayout.LayoutParams) mImgBack.getLayoutParams();
        lp.width = mBackgroundWidth;
        lp.height = mBackgroundHeight;
        mImgBack.setLayoutParams(lp);

        // position horizontally using offset
        // range is [-panX/2, panX/2] px for
        // [-1, 1] offset param
        int panX = mBackgroundWidth - mDisplayMetrics.widthPixels;
        if (panX < 0)
            panX = 0;

        // Cancelling first stops a pan still running from a previous background before the new
        // start position is set.
        mImgBack.animate().cancel();
        mImgBack.setTranslationX(-offset * panX / 2.0f);
        mImgBack.setTranslationY(0.0f);

        // animate to final position if requested
        if (animateMs > 0) {
            // Linear pan from the offset position to the animateOffset position over animateMs.
            // Only the image view is translated; the video view is not.
            mImgBack.animate().translationX(-animateOffset * panX / 2.0f)
                  .setDuration(animateMs).setInterpolator(new LinearInterpolator())
                  .start();
        }
    }

    public void cueSetImage(Map<String, String> cue) {
        // "setImage" is eight characters long, so the rest of the name is the slot number. For
        // example, "setImage3" fills mImgs[3]; the number must be 0 to IMG_COUNT - 1.
        int cueInt = Integer.parseInt(cue.get("cue").substring(8));

        // image placement at arbitrary location
        float xBias = Float.parseFloat(cue.get("x"));
        float yBias = Float.parseFloat(cue.get("y"));

        // image width is relative to background width
        float widthRel = Float.parseFloat(cue.get("width"));
        float aspect = Float.parseFloat(cue.get("aspect"));

        String mediaPath = cue.get("src");
        // Stored before clickability is decided, so the slot's click listener reads this scene's
        // target.
        mImgClickRef[cueInt] = cue.get("click");
        mImgs[cueInt].setVisibility(View.VISIBLE);
        // load image in image view

        Glide.with(this).load(mediaPath).into(mImgs[cueInt]);

        // make image background clickable if click event present
        // TODO: call this after image is downloaded.
        boolean isClickable = mImgClickRef[cueInt] != null && mImgClickRef[cueInt].length() > 0;
        // A slot without a click target is made non-clickable, so its touches are not consumed by
        // the image and can reach the background listener instead.
        mImgs[cueInt].setClickable(isClickable);

        // position and size image
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) mImgs[cueInt].getLayoutParams();
        // Width is a fraction of the background width, and height follows aspect. For example, a
        // 1920 px background with width 0.25 and aspect 2 gives a 480 x 240 px image.
        lp.width = (int) (mBackgroundWidth * widthRel);
        lp.height = (int) (lp.width / aspect);
        lp.horizontalBias = xBias;
        lp.verticalBias = yBias;
        mImgs[cueInt].setLayoutParams(lp);

    }

    public void pausePlayback() {
        // The checks skip players that do not exist yet, such as the video player before any video
        // background.
        if (mExoPlayerVideo.hasPlayer())
            mExoPlayerVideo.getPlayer().setPlayWhenReady(false);
        if (mExoPlayerAudio.hasPlayer())
            mExoPlayerAudio.getPlayer().setPlayWhenReady(false);
    }

    public void resumePlayback() {
        // Sets play-when-ready on whichever players exist; callers decide when resuming is
        // allowed.
        if (mExoPlayerVideo.hasPlayer())
            mExoPlayerVideo.getPlayer().setPlayWhenReady(true);
        if (mExoPlayerAudio.hasPlayer())
            mExoPlayerAudio.getPlayer().setPlayWhenReady(true);
    }

    // TODO: cache this at load time
    private int getSceneCount() {
        // Counts newScene cues; cues before the first newScene belong to no scene.
        int num = 0;
        for (int i = 0; i < mStory.size(); i++) {
            Map<String, String> cue = mStory.get(i);
            String cueName = cue.containsKey("cue") ? cue.get("cue") : "";

            if (cueName.equalsIgnoreCase("newScene")) {
                num++;
            }
        }
        return num;
    }

    // TODO: cache this at load time
    private int getSceneOffset(int sceneNum) {
        // Returns the story index of the sceneNum-th newScene cue, counting from 0, or -1 when
        // sceneNum is negative or the story has fewer scenes. For example, newScene cues at
        // indices 0 and 3 give 3 for scene 1 and -1 for scene 2.
        int num = -1;
        for (int i = 0; i < mStory.size(); i++) {
            Map<String, String> cue = mStory.get(i);
            String cueName = cue.containsKey("cue") ? cue.get("cue") : "";

            if (cueName.equalsIgnoreCase("newScene")) {
                num++;
                if (num == sceneNum)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Allow swipe on hypertext panel
     */
    public class NestedScrollableViewHelper extends ScrollableViewHelper {
        /**
         * The panel library reads this as the scroll offset of its nested view. The web view's
         * scrollY is 0 when the page is at its top.
         */
        @Override
        public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingUp) {
            // proxy for checking if page is scrolled to top
            return mSlideUpWebView.getScrollY();
        }
    }

    public boolean hasNavBar (Resources resources)
    {
        // Looks up a platform resource by name. An id of 0 means it is missing, and the device is
        // then treated as having no navigation bar.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    public int getNavBarHeight(Resources resources)
    {
        // Same lookup for the bar height in pixels, which is 0 when the resource is absent.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
