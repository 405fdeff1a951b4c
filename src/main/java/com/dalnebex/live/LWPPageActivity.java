/*
 * Drives a full-screen page for browsing the live wallpaper items of one group, previewing their
 * videos and installing one as the system live wallpaper. onCreate loads the repository data and
 * narrows it to the group chosen by intent extras or a deep link. It then wires a scroll picker
 * whose current item drives the title, background and motion label. Preview playback keeps at most
 * one ExoPlayer, and mPreviewItemPosition makes callbacks for a stale item do nothing. Tapping
 * download runs a chain: daily limit check, a battery dialog shown once per process, storage
 * permission, Firebase Storage download with a progress overlay, then the item is saved to shared
 * preferences and the system live wallpaper chooser opens.
 */
package com.dalnebex.live;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalnebex.live.adapters.LWPItemAdapter;
import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.util.AppHelper;
import com.dalnebex.live.util.PermissionHelper;
import com.dalnebex.live.wallpaper.CVWallpaperService;
import com.dalnebex.live.wallpaper.GLWallpaperService;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.gson.Gson;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Each instance shows one group; every position used below is an index into the group-filtered
 * mData, not into the full repository list.
 */
public class LWPPageActivity
        extends AppCompatActivity
{

    // -----
    // Variables
    // -----

    public static String ARG_GROUP = "group";
    public static String ARG_POSITION = "position";
    public static String ARG_DEEPLINK = "deepLink";

    /**
     * Daily thresholds: a warning dialog appears when today's count equals the warning value, and
     * new downloads stop once the count reaches the limit.
     */
    protected static int DAILY_DOWNLOAD_COUNT_LIMIT = 5;
    protected static int DAILY_DOWNLOAD_COUNT_WARNING = 2;

    @Inject
    LiveWallpaperRepository mLiveWallpaperRepository;
    @Inject
    AppHelper mAppHelper;

    private FrameLayout mAdFrame;
    private ImageView mBackground;
    private ImageView mBack;
    private TextView mTitle;
    private TextView mMotion;
    private ImageView mPreview;
    private TextView mPreviewLabel;
    private ImageView mDownload;
    private DiscreteScrollView mScrollView;

    // Download progress page
    private ImageView mProgressBackdrop;
    private ImageView mProgressFrame;
    private TextView mProgressTitle;
    private ProgressBar mProgressBar;
    /**
     * First non-zero total size seen during the current download; it is reset before each download
     * and only written to the success log.
     */
    private long mDownloadTotalByteCount;

    /**
     * One map per item of the current group, with keys such as thumb, title, video and parallax;
     * motionTap writes parallax back into these maps.
     */
    private ArrayList<Map<String, String>> mData;
    private SimpleExoPlayer mExoPlayer;
    /**
     * Holder whose thumbnail was faded out for a playing preview, so stopPreviewVideo can restore
     * its image; null when no preview is shown.
     */
    private LWPItemAdapter.ViewHolder mCurrentPreviewViewHolder;
    private int mPreviewItemPosition = -1;   // Currently previewing item position
    /**
     * True between onStart and onStop, and set again in onCreate; a failed download only shows its
     * retry dialog while this is true.
     */
    private boolean mIsActive = false;
    /**
     * Group index from the intent or deep link; groups 0 and 5 are treated as still content with
     * no preview and no download, and group 5 uses the cover service.
     */
    private int mGroup;

    static boolean mBatteryWarningShown = false;             // Flag: showing or shown battery message
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    Dialog mBatteryDialog;                                  // Popup for battery


    // -----
    // Activity lifecycle overrides
    // -----

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be set and the repository injected before any view or data lookup below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lwp_page);
        inject();
        mIsActive = true;

        // Data
        mData = mLiveWallpaperRepository.getDataDirectly();
        // Without repository data there is nothing to show, so the page closes at once.
        if (mData == null) {
            Log.d("LWPPageActivity", "Unexpected missing data");
            finish();
            return;
        }

        // Defaults to group 0, item 0 when there is no intent or it lacks the extras.
        mGroup = 0;

        // Start
        Intent intent = getIntent();
        int position = 0;
        if (intent != null) {
            mGroup = intent.getIntExtra(ARG_GROUP, 0);
            position = intent.getIntExtra(ARG_POSITION, 0);
            // User clicked deeplink
            String deepLink = intent.getStringExtra(ARG_DEEPLINK);
            // The deep link replaces the group and position extras only when it has the expected
            // prefix and the repository finds its code.
            if (deepLink != null && deepLink.startsWith("dalnebex://lwp/")) {
                // 15 is the length of the prefix tested above, so the rest of the string is the
                // item code.
                String code = deepLink.substring(15);
                int[] item = mLiveWallpaperRepository.findItem(code);
                // findItem gives the group in index 0 and the position within that group in index
                // 1; on null the extras above stay in effect.
                if (item != null)
                {
                    mGroup = item[0];
                    position = item[1];
                }
            }
            // The deep link extra is blanked and the intent stored back, so later reads of
            // getIntent no longer see it.
            intent.putExtra(ARG_DEEPLINK, "");
            setIntent(intent);
        }
        // Filter out all but the item group
        mData = LiveWallpaperRepository.filter(mGroup, mData);

        // Log starting an item
        Bundle bundle = new Bundle();
        bundle.putInt("group", mGroup);
        bundle.putInt("item", position);
        mAppHelper.logEventFbaAndAmplitude("lwppage_start", bundle);

        // Controls
        mAdFrame = findViewById(R.id.adFrame);
        mBackground = findViewById(R.id.background);
        mBack = findViewById(R.id.back);
        mTitle = findViewById(R.id.title);
        mMotion = findViewById(R.id.motion);
        mPreview = findViewById(R.id.preview);
        mPreviewLabel = findViewById(R.id.previewLabel);
        mDownload = findViewById(R.id.download);
        mProgressBackdrop = findViewById(R.id.progressBackdrop);
        mProgressFrame = findViewById(R.id.progressFrame);
        mProgressTitle = findViewById(R.id.progressTitle);
        mProgressBar = findViewById(R.id.progressBar);
        // The download overlay starts hidden and only appears while a download runs.
        showProgressBar(false);

        // Matches the rule in maybeCheckDownloadCount: group 0 and 5 items are installed directly
        // and have no preview video.
        boolean previewShow = (mGroup > 0 && mGroup != 5); // Non-still content shows buttons

        mPreview.setVisibility(previewShow ? View.VISIBLE : View.INVISIBLE);
        mPreviewLabel.setVisibility(previewShow ? View.VISIBLE : View.INVISIBLE);

        mScrollView = findViewById(R.id.picker);
        // The adapter gets the filtered list, so the position from the intent or deep link has to
        // be an index into that list.
        mScrollView.setAdapter(new LWPItemAdapter(mGroup, mData));
        mScrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.0f)
                .setMinScale(0.8f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());
        // Scrolls to the start item; the listener added next keeps title, background and motion
        // label in step with the centred item.
        mScrollView.scrollToPosition(position);
        mScrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<LWPItemAdapter.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable LWPItemAdapter.ViewHolder viewHolder, int adapterPosition) {

                String thumb = mData.get(adapterPosition).get("thumb");
                String title = mData.get(adapterPosition).get("title");

                // Thumbnails are read from the app's asset folder, with a quarter-size version
                // loaded first as a placeholder.
                Glide.with(LWPPageActivity.this)
                        .load("file:///android_asset/" + thumb)
                        .thumbnail(0.25f)
                        .into(mBackground);
                mTitle.setText(title);

                setMotionText(adapterPosition);

                // Leaving the previewed item stops its video; coming back to the same position
                // keeps it running.
                if (mPreviewItemPosition != adapterPosition)
                    stopPreviewVideo();

                // Fades the new background from 0.15 to 0.08 alpha over one second so it stays a
                // dim backdrop.
                ObjectAnimator animator = ObjectAnimator.ofFloat(mBackground, View.ALPHA, 0.15f, 0.08f);
                animator.setDuration(1000);
                animator.start();
            }
        });

        // Adjust ad frame based on actual pixel density
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)mAdFrame.getLayoutParams();
        // 8 dp in pixels; for example density 2.75 gives (int)22.0 = 22, and the navigation bar
        // height is added when the system shows one.
        lp.bottomMargin = (int)(8 * metrics.density);
        if (hasNavBar(getResources()))
            lp.bottomMargin += getNavBarHeight(getResources());
        mAdFrame.setLayoutParams(lp);

        // Opens a store listing, restricted to the store app package so the link does not go to a
        // browser.
        mAdFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.gridsky.atomicorder"));
                intent.setPackage("com.android.vending");
                startActivity(intent);
            }
        });

        // Back event
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Download/Download event
        mDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Starts the download chain; the click is logged right after, whatever the chain
                // decides.
                maybeCheckDownloadCount();

                logClick("lwppage_download_click");
            }
        });

        // Preview/Pause event
        mPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previewTap();

                logClick("lwppage_preview_click");
            }
        });

        // Motion event
        mMotion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                motionTap();

                logClick("lwppage_motion_click");
            }
        });

    }

    /**
     * Logs the event with the group and the item now centred in the picker, not the item the page
     * opened on.
     */
    private void logClick(String event)
    {
        int position = mScrollView.getCurrentItem();
        Bundle bundle = new Bundle();
        bundle.putInt("group", mGroup);
        bundle.putInt("item", position);
        mAppHelper.logEventFbaAndAmplitude(event, bundle);
    }

    void inject()
    {
        DalnebexApplication app = (DalnebexApplication)getApplication();
        app.getApplicationComponent().injectLWPPageActivity(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Marks the page visible again so download failures can show their dialog.
        mIsActive = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops download errors from opening a dialog while the page is not visible.
        mIsActive = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview player and clears preview state so no holder is kept after
        // destruction.
        cleanupExoPlayer();
        mCurrentPreviewViewHolder = null;
        mPreviewItemPosition = -1;

    }

    // -----
    // Motion feature
    // -----

    protected void setMotionText(int position)
    {
        // 0.0 Static, 0.5 Parallax, 1.0 Motion
        float parallax = 1.0f;
        // Items without a parallax value count as full motion; the value is compared exactly, so
        // any other number, such as 0.3, shows the half label.
        if (mData.get(position).containsKey("parallax"))
            parallax = Float.parseFloat(mData.get(position).get("parallax"));
        if (parallax == 0.0f) {
            mMotion.setText(R.string.off);
        } else if (parallax == 1.0f)
            mMotion.setText(R.string.full);
        else
            mMotion.setText(R.string.half);
    }

    /**
     * Cycles the centred item's parallax full to off to half and back: 1.0 becomes 0.0, 0.0
     * becomes 0.5, and any other value becomes 1.0. The new value is stored in the item map, so a
     * later install saves it in the item JSON too.
     */
    protected void motionTap()
    {
        int position = mScrollView.getCurrentItem();
        float parallax = 1.0f;
        if (mData.get(position).containsKey("parallax"))
            parallax = Float.parseFloat(mData.get(position).get("parallax"));
        if (parallax == 0.0f)
            parallax = 0.5f;
        else if (parallax == 1.0f)
            parallax = 0.0f;
        else
            parallax = 1.0f;
        mData.get(position).put("parallax", String.valueOf(parallax));
        setMotionText(position);
    }

    // -----
    // Preview feature
    // -----

    protected void previewTap()
    {
        // The holder comes from the picker's current position, and the same position is used for
        // the video lookup below.
        int position = mScrollView.getCurrentItem();
        LWPItemAdapter.ViewHolder holder = (LWPItemAdapter.ViewHolder)mScrollView.getViewHolder(position);

        String videoUrl = mData.get(position).get("video");
        // Local copy path of the full video; when it exists it is played from disk instead of
        // streaming the smaller preview file.
        String path = LiveWallpaperRepository.getLocalFilePath(videoUrl);

        // Stop any video playing
        stopPreviewVideo();

        // Mark view position so received events can be processed only when correct view setup
        mPreviewItemPosition = position;
        File file = new File(path);
        if (file.exists() && PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            // Play the already downloaded file
            playPreviewVideoFromFile(holder, path);
        }
        else
        {
            // Download required
            getAndPlayPreviewVideoURL(holder, LiveWallpaperRepository.getFSPreviewFilePath(videoUrl));
        }

        // Dims the preview button after stopPreviewVideo set it to 0.5, marking that a preview is
        // now loading or playing.
        mPreview.setAlpha(0.25F);
    }

    /**
     * Resolves a download URL for the preview file in Firebase Storage and streams it. The result
     * arrives later, so it is dropped when the activity is destroyed or the user has since
     * previewed another position. Failures leave the preview silent.
     */
    void getAndPlayPreviewVideoURL(final LWPItemAdapter.ViewHolder viewHolder, final String url)
    {
        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        Task<Uri> downloadUrl = storageRef.child(url).getDownloadUrl();
        downloadUrl.addOnSuccessListener(new OnSuccessListener<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                // Download URL received
                if (isDestroyed())
                    return;
                if (mPreviewItemPosition != viewHolder.position)
                    return;
                playPreviewVideoFromHTTP(viewHolder, uri.toString());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Errors are ignored
            }
        });
    }

    /**
     * Streams from HTTP through the repository's file cache, so replays of the same preview can be
     * served from the cache. FLAG_BLOCK_ON_CACHE waits for a cache entry locked by another reader,
     * and FLAG_IGNORE_CACHE_ON_ERROR falls back to the network when the cache fails.
     */
    void playPreviewVideoFromHTTP(LWPItemAdapter.ViewHolder viewHolder, String uri)
    {
        cleanupExoPlayer();
        mExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).build();
        mExoPlayer.setVideoSurfaceView(viewHolder.surfaceView);
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "DalnebexLive"));
        DataSource.Factory cacheDataSourceFactory = new CacheDataSourceFactory(mLiveWallpaperRepository.getFileCache(this), dataSourceFactory,
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR);
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(cacheDataSourceFactory,
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(uri)));
        // The looping source repeats the clip with no end, and prepare is told to reset both
        // position and state of the new player.
        mExoPlayer.prepare(new LoopingMediaSource(mediaSource), true, true);
        mExoPlayer.setPlayWhenReady(true);
        mExoPlayer.addListener(newPlayerEventListener(viewHolder, uri));
    }

    /**
     * Plays the downloaded local file with a plain file data source; as with streaming, any
     * earlier player is released first so only one plays.
     */
    void playPreviewVideoFromFile(LWPItemAdapter.ViewHolder viewHolder, String filePath)
    {
        cleanupExoPlayer();
        mExoPlayer = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).build();
        mExoPlayer.setVideoSurfaceView(viewHolder.surfaceView);
        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new FileDataSource();
            }
        };
        MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory,
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(filePath)));
        mExoPlayer.prepare(new LoopingMediaSource(mediaSource), true, true);
        mExoPlayer.setPlayWhenReady(true);
        mExoPlayer.addListener(newPlayerEventListener(viewHolder, filePath));
    }

    /**
     * Only the ready state is handled. The thumbnail is faded out to show the video surface behind
     * it, and the holder is recorded for stopPreviewVideo. Events for a holder that is no longer
     * the previewed position are ignored, because an older player's callbacks may still arrive.
     */
    Player.EventListener newPlayerEventListener(final LWPItemAdapter.ViewHolder viewHolder, final String filePath)
    {
        return new Player.EventListener() {

            @Override public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {}
            @Override public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
            @Override public void onLoadingChanged(boolean isLoading) {}
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                if (playbackState != Player.STATE_READY)
                    return;

                // KLUDGE: Assure only the last clicked view handles player events
                if (mPreviewItemPosition != viewHolder.position)
                    return;

                // Fade the image out to reveal the playing video
                viewHolder.image.setAlpha(1.0f);
                // Fades the thumbnail from fully opaque to invisible over 500 ms; alpha is set to
                // 1 first so the fade always starts from full opacity.
                viewHolder.animateImageAlpha(1.0f, 0.0f, 500);

                mCurrentPreviewViewHolder = viewHolder;
            }

            @Override public void onRepeatModeChanged(int repeatMode) {}
            @Override public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {}
            @Override public void onPlayerError(ExoPlaybackException error) {}
            @Override public void onPositionDiscontinuity(int reason) {}
            @Override public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}
            @Override public void onSeekProcessed() {}
       };
    }

    /**
     * Restores the thumbnail of any previewed holder, cancelling its running fade, then releases
     * the player and resets the preview button to its idle alpha of 0.5.
     */
    void stopPreviewVideo()
    {
        if (mCurrentPreviewViewHolder != null)
        {
            mCurrentPreviewViewHolder.cancelImageAlphaAnimator();
            mCurrentPreviewViewHolder.image.setAlpha(1.0f);
            mCurrentPreviewViewHolder = null;
        }
        cleanupExoPlayer();
        mPreview.setAlpha(0.5F);
    }

    /**
     * stop then release frees the player's decoders and surfaces; the field is nulled so later
     * calls do nothing.
     */
    public void cleanupExoPlayer()
    {
        if (mExoPlayer != null)
        {
            mExoPlayer.stop();
            mExoPlayer.release();
            mExoPlayer = null;
        }
    }

    // -----
    // Download & wallpaper set feature (user behavior domain)
    // Main logic: User clicks on download/set -> warn if limit reached -> battery warning -> download permission -> download -> download completed -> start wallpaper
    // -----

    void maybeCheckDownloadCount()
    {

        // Still items and items whose video is already on disk skip the limit check, since they
        // use no new download. The short-circuit also keeps getCurrentItemVideoURL from being
        // called for still items.
        boolean isDownload = (mGroup > 0 && mGroup != 5);
        if (!isDownload || isDownloadedCurrentItemVideo())
        {
            maybeDialogBatteryMessage();
            return;
        }

        int downloadCount = getDailyDownloadCount();
        // With limit 5 and warning 2: count 2 shows the warning, 3 and 4 go on without a dialog,
        // and 5 or more shows the limit dialog, which ends the chain.
        if (downloadCount == DAILY_DOWNLOAD_COUNT_WARNING)
        {
            showDialogDownloadCountWarning();
        }
        else if (downloadCount >= DAILY_DOWNLOAD_COUNT_LIMIT)
        {
           showDialogDownloadCountLimit();
        }
        else
        {
            maybeDialogBatteryMessage();
        }

    }

    /**
     * Placeholders %0 and %1 in the message are replaced by hand. Remaining downloads are 5 - 2 -
     * 1 = 2, because the download about to start counts as one. Confirming continues the chain.
     */
    void showDialogDownloadCountWarning()
    {
        int remainingCount = DAILY_DOWNLOAD_COUNT_LIMIT - DAILY_DOWNLOAD_COUNT_WARNING - 1;
        String warning = getString(R.string.lwp_limit_warn).replace("%0", "" + DAILY_DOWNLOAD_COUNT_LIMIT)
            .replace("%1", "" + remainingCount);

        mAppHelper.newAlertDialogBuilder(this)
            .setTitle(R.string.lwp_limit_title)
            .setMessage(warning)
            .setPositiveButton(getString(R.string.got_it),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        maybeDialogBatteryMessage();
                    }
                }
            )
            .setIcon(android.R.drawable.ic_dialog_info)
            .show();
    }

    /**
     * Shows the limit with %0 replaced; its button only closes the dialog, so no download starts.
     */
    void showDialogDownloadCountLimit()
    {
        String warning = getString(R.string.lwp_limit_end).replace("%0", "" + DAILY_DOWNLOAD_COUNT_LIMIT);

        mAppHelper.newAlertDialogBuilder(this)
            .setTitle(R.string.lwp_limit_title)
            .setMessage(warning)
            .setPositiveButton(getString(R.string.got_it),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                }
            )
            .setIcon(android.R.drawable.ic_dialog_info)
            .show();
    }

    /**
     * The flag is static, so the battery dialog appears once per process for every page. It is set
     * when the dialog opens, so a user who cancels goes straight to install or download on the
     * next tap.
     */
    void maybeDialogBatteryMessage()
    {
        if (mBatteryWarningShown) {
            if (mGroup == 0 || mGroup == 5)
                startLiveWallpaper();
            else
                downloadPermission();
            return;
        }

        showDialogBatteryMessage();
        mBatteryWarningShown = true;
    }

    /**
     * Only the OK button goes on with the chain; cancel, the close text and touches outside just
     * dismiss it.
     */
    void showDialogBatteryMessage()
    {
        mBatteryDialog = new Dialog(LWPPageActivity.this);
        mBatteryDialog.setContentView(R.layout.dialog_battery);

        TextView btnok = (TextView)mBatteryDialog.findViewById(R.id.btnOk);
        TextView btnclose = (TextView)mBatteryDialog.findViewById(R.id.btnCancel);
        TextView txtclose = (TextView)mBatteryDialog.findViewById(R.id.txtClose);
        TextView txtinformation = (TextView)mBatteryDialog.findViewById(R.id.txtInformation);
        // Inter-word justification exists from API 26 on, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= 26)
        {
            txtinformation.setJustificationMode(  Layout.JUSTIFICATION_MODE_INTER_WORD );
        }

        btnok.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (mGroup == 0 || mGroup == 5)
                    startLiveWallpaper();
                else
                    downloadPermission();
                mBatteryDialog.dismiss();
            }
        });
        btnclose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mBatteryDialog.dismiss();
            }
        });
        txtclose.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                mBatteryDialog.dismiss();
            }
        });

        // A transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        mBatteryDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mBatteryDialog.setCanceledOnTouchOutside(true);
        mBatteryDialog.setCancelable(true);
        mBatteryDialog.show();
    }

    /**
     * Downloads only with storage write permission. Otherwise it asks with request code 1, and
     * onRequestPermissionsResult resumes the download once granted.
     */
    void downloadPermission()
    {
        if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            PermissionHelper.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 1);
            return;
        }

        // -> startLiveWallpaper
        downloadVideoItem();
    }


    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String permissions[], final int[] grantResults) {

        // Code 1 is the request made in downloadPermission; the permission is checked again
        // instead of reading grantResults.
        switch (requestCode) {
            case 1 : {
                // On denial a toast explains the need, and the chain stops until the user taps
                // download again.
                if (!PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    Toast.makeText(this, R.string.lwp_perm_stg, Toast.LENGTH_LONG).show();
                    if (!PermissionHelper.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {    // Never ask again: open the app's permission settings
                        PermissionHelper.launchPermissionSettings(this);
                    }
                    return;
                }
                // Continue -> startLiveWallpaper
                downloadVideoItem();
                return;
            }
        }
        // Other requests go to the default handler
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    // Download/download a video URL

    String getCurrentItemVideoURL()
    {
        // Items in still groups may lack a video key, in which case this throws instead of
        // returning null.
        int position = mScrollView.getCurrentItem();
        if (mData.get(position).containsKey("video"))
            return mData.get(position).get("video");
        throw new IllegalArgumentException();
    }

    /**
     * Tells whether the current item's full video is already at its local path; this throws like
     * getCurrentItemVideoURL if the item has no video.
     */
    boolean isDownloadedCurrentItemVideo()
    {
        String videoURL = getCurrentItemVideoURL();
        String filePath = LiveWallpaperRepository.getLocalFilePath(videoURL);
        return new File(filePath).exists();
    }

    /**
     * Downloads the current item's video from Firebase Storage to its local path, then starts the
     * wallpaper. An existing file skips the download, and so the daily count.
     */
    void downloadVideoItem()
    {
        // Create a storage reference from our app
        String videoURL = getCurrentItemVideoURL();
        String filePath = LiveWallpaperRepository.getFSFilePath(videoURL);
        String localPath = LiveWallpaperRepository.getLocalFilePath(videoURL);

        File localFile = new File(localPath);
        // Creates missing parent folders so getFile can write the file.
        if (!localFile.getParentFile().exists())
            localFile.getParentFile().mkdirs();
        if (localFile.exists())
        {
            // Already downloaded
            startLiveWallpaper();
            return;
        }

        FirebaseStorage storage = FirebaseStorage.getInstance();
        StorageReference storageRef = storage.getReference();
        StorageReference videoRef = storageRef.child(filePath);

        // The overlay stays up until success or failure hides it again.
        showProgressBar(true);

        mDownloadTotalByteCount = 0;
        videoRef.getFile(localFile)
        .addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {
                // Each listener returns early when the activity is gone, because the task can
                // outlive it and its views.
                if (isDestroyed())
                    return;

                // Track progress here
                Log.d("LWPPageActivity", "Bytes transferred " + Long.toString(taskSnapshot.getBytesTransferred()));
                float progress = 0;
                if (taskSnapshot.getTotalByteCount() > 0)
                {
                    // Progress is a fraction of the total size; for example 3 MB of 12 MB gives
                    // 0.25, shown as 25. While the total is unknown it stays 0.
                    progress = (float)taskSnapshot.getBytesTransferred() / taskSnapshot.getTotalByteCount();
                    if (mDownloadTotalByteCount == 0)
                        mDownloadTotalByteCount = taskSnapshot.getTotalByteCount();
                }
                mProgressBar.setProgress((int)(progress * 100));
            }
        }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                if (isDestroyed())
                    return;

                Log.d("LWPPageActivity", "Download success (" + mDownloadTotalByteCount + " bytes)");
                showProgressBar(false);
                // Download counter
                int downloadCount = getDailyDownloadCount();
                // Only finished downloads raise today's count; failed or cancelled ones do not.
                setDailyDownloadCount(downloadCount + 1);
                // Continue
                startLiveWallpaper();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Handle unsuccessful downloads
                if (isDestroyed())
                    return;

                Log.d("LWPPageActivity", "Download failed");
                showProgressBar(false);
                // A failure while the page is hidden only hides the overlay; no retry dialog
                // appears.
                if (mIsActive)
                    showDownloadErrorDialog();
            }
        });

    }

    /**
     * Shows or hides all four overlay views together; GONE also removes them from layout.
     */
    void showProgressBar(boolean visible)
    {
        mProgressBackdrop.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
        mProgressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Retry runs downloadVideoItem again for the item centred now, which may differ from the one
     * that failed if the picker moved.
     */
    void showDownloadErrorDialog()
    {
        mAppHelper.newAlertDialogBuilder(LWPPageActivity.this)
                .setTitle(R.string.network_problem)
                .setMessage(getString(R.string.network_problem_text))
                .setPositiveButton(getString(R.string.retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                                downloadVideoItem();
                            }
                        }
                )
                .setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                dialog.dismiss();
                            }
                        }
                )
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Counts are kept per day under a key with the current date, so a new day starts from 0. The
     * date is formatted with the default locale and read the same way in setDailyDownloadCount.
     */
    public int getDailyDownloadCount()
    {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        SharedPreferences appSharedPrefs = this.getApplicationContext().getSharedPreferences("General", Context.MODE_PRIVATE);
        return appSharedPrefs.getInt("Downloads-" + date, 0);
    }

    public void setDailyDownloadCount(int downloadCount)
    {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
        SharedPreferences appSharedPrefs = this.getApplicationContext().getSharedPreferences("General", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        prefsEditor.putInt("Downloads-" + date, downloadCount);
        // commit writes at once, so a check made right after sees the new count.
        prefsEditor.commit();
    }


    // -----
    // Live wallpaper change feature
    // -----

    void startLiveWallpaper()
    {
        // GL or cover
        int position = mScrollView.getCurrentItem();
        // Uses the item's current parallax, including a value changed by motionTap, defaulting to
        // full motion.
        float parallax = 1.0f;
        if (mData.get(position).containsKey("parallax"))
            parallax = Float.parseFloat(mData.get(position).get("parallax"));

        // Start either GL or CV (cover)
        if (mGroup != 5)
            startLiveWallpaperGL(mGroup, position, parallax);
        else
            startLiveWallpaperCV(mGroup, position, parallax);

        // Log the finished download
        Bundle bundle = new Bundle();
        // Logged whenever installation is reached, also for still items that used no download.
        bundle.putInt("group", mGroup);
        bundle.putInt("item", position);
        mAppHelper.logEventFbaAndAmplitude("lwppage_download_finished", bundle);
    }

    /**
     * Installs the item on the GL wallpaper service, with its data in the LWPGL preferences file.
     */
    void startLiveWallpaperGL(int group, int position, float parallax)
    {
        startLiveWallpaperAdvanced(group, position, parallax, "LWPGL", GLWallpaperService.class);
    }

    /**
     * Installs the item on the cover wallpaper service, used only for group 5, with its data in
     * the LWPCV preferences file.
     */
    void startLiveWallpaperCV(int group, int position, float parallax)
    {
        startLiveWallpaperAdvanced(group, position, parallax, "LWPCV", CVWallpaperService.class);
    }

    /**
     * Saves the whole item map as JSON under itemData in the given preferences file, then opens
     * the system live wallpaper chooser for the given service. The group, position and parallax
     * arguments are not read here; parallax reaches the service only through the saved map.
     */
    void startLiveWallpaperAdvanced(int group, int position, float parallax, String prefs, Class<?> wps)
    {
        SharedPreferences appSharedPrefs = getApplicationContext().getSharedPreferences(prefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = appSharedPrefs.edit();
        Map<String, String> selectedData = mData.get(position);
        prefsEditor.putString("itemData", new Gson().toJson(selectedData));
        // commit writes synchronously, so the item data is stored before the chooser opens.
        prefsEditor.commit();

        // The toast says whether the wallpaper was just changed, because this service is already
        // active, or whether the user still has to confirm it in the chooser.
        boolean isSet = mAppHelper.isLiveWallpaperSet(this, wps);
        if (isSet)
        {
            Toast.makeText(this, R.string.lwp_changed, Toast.LENGTH_LONG).show();
        }
        else
        {
            Toast.makeText(this, R.string.lwp_click_toset, Toast.LENGTH_LONG).show();
        }

        try
        {
            Intent intent = new Intent();
            // Asks the system to preview this app's service as the live wallpaper; on devices
            // without that screen the start throws and is caught below.
            intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, wps));
            startActivityForResult(intent, 0);
        }
        catch (Exception e)  // Android wallpaper selection window does not exist
        {
            Toast.makeText(this, R.string.lwp_unsupported, Toast.LENGTH_LONG).show();
            return;
        }

    }

    // -----
    // Navigation bar functions
    // -----

    public boolean hasNavBar (Resources resources)
    {
        // getIdentifier returns 0 when the framework has no such resource, so the id check comes
        // before reading the flag.
        int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && resources.getBoolean(id);
    }

    /**
     * Height in pixels of the system navigation bar, or 0 when the framework does not define the
     * dimension.
     */
    public int getNavBarHeight(Resources resources) {
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0)
            return resources.getDimensionPixelSize(id);
        else
            return 0;
    }

}
