/*
 * Draws a live wallpaper with OpenGL, either as a timed cross-fade through three images or as a
 * video that ExoPlayer decodes into an external texture. setCollection parses a JSON string map
 * under collectionSyncObj and raises collectionChanged. The next onDrawFrame call reloads the
 * textures on the GL thread and posts player teardown or setup to the main looper. Each frame then
 * derives the active image, the next image and a blend factor from elapsed time, builds a zoom and
 * gyro-shift model matrix, and draws a quad through Table2 and TextureShaderProgram. Visibility
 * and tap callbacks pause, resume or rewind the player.
 */
package com.dalnebex.live.wallpaper;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;

import com.dalnebex.live.repositories.LiveWallpaperRepository;
import com.dalnebex.live.wallpaper.objects.Table2;
import com.dalnebex.live.wallpaper.programs.TextureShaderProgram;
import com.dalnebex.live.wallpaper.util.TextureHelper;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES20.GL_COLOR_BUFFER_BIT;
import static android.opengl.GLES20.glClear;
import static android.opengl.GLES20.glClearColor;
import static android.opengl.GLES20.glViewport;
import static android.opengl.Matrix.multiplyMM;
import static android.opengl.Matrix.orthoM;

public class LWPRendererGL implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "LWPRenderer";

    /**
     * Set together when the wallpaper is hidden and the last frame started at least 5 seconds
     * earlier, recording the JSON that was showing; being static, they outlive this renderer.
     */
    public static String monitorLWPJson;
    public static boolean monitorLWPHanging;

    /**
     * Codes read from the "group" value. In this class 0 means images only, 1 means video that
     * autoplays and loops, and 2, 3 and 4 are treated alike as video that plays once and waits for
     * a tap.
     */
    private static final int COLLECTION_GROUP_IMAGE_SEQUENCE = 0;
    private static final int COLLECTION_GROUP_VIDEO_LOOP = 1;
    private static final int COLLECTION_GROUP_VIDEO_PLAY_ENV = 2;
    private static final int COLLECTION_GROUP_VIDEO_PLAY_SPACE = 3;
    private static final int COLLECTION_GROUP_VIDEO_PLAY_MISC = 4;

    /**
     * Multiplied by the parallax value to give the gyro shift distance, which also feeds the extra
     * zoom.
     */
    private static final float GYRO_SCALE = 5f;

    private final Context context;
    private Handler handler;

    private SimpleExoPlayer exoPlayer;

    /**
     * Seconds from globalStartTime to the start of the last drawn frame, compared in
     * handleVisibilityChanged to detect stalled drawing.
     */
    private float frameTimeLast;

    /**
     * Raised by the constructor and setCollection and cleared by onDrawFrame once handled;
     * collectionSyncObj guards it together with the parsed collection fields.
     */
    private boolean collectionChanged;
    private Object collectionSyncObj = new Object();
    private boolean isPreview;
    private String collectionJson;
    private Map<String, String> collectionData;
    private int collectionGroup;
    /**
     * Raised by onFrameAvailable and cleared after each updateTexImage.
     */
    private boolean frameAvailableVideo;
    /**
     * A value of 0 turns off gyro movement; it defaults to 1 when the JSON has no "parallax" key.
     */
    private float collectionParallax;
    /**
     * Event time of the last handled tap, so the same event delivered twice triggers once.
     */
    private long lastTapEvent;
    private long globalStartTime;
    private int displayWidth;
    private int displayHeight;
    /**
     * A non-null value is what switches onDrawFrame into video mode; it is assigned and released
     * in runnables on the main looper.
     */
    private SurfaceTexture surfaceTextureVideo;
    private Surface surfaceVideo;
    /**
     * Whether the player was playing when the wallpaper was last hidden, so that showing it again
     * resumes only what was playing: a one-shot video still waits for its tap.
     */
    private boolean playOnVisible;

    /**
     * Gyro values: rx shifts the image vertically and ry horizontally, both in the opposite
     * direction.
     */
    private float rx;
    private float ry;

    private Table2 table;

    private TextureShaderProgram textureProgram;

    /**
     * GL names for img0 to img2, where 0 means not loaded; textureVideo is the external texture
     * the video surface writes into.
     */
    private int[] texture;
    private int textureVideo;

    /**
     * projectionMatrix is set per surface size, modelMatrix is rebuilt each frame, and the result
     * is projection times model.
     */
    private final float[] projectionMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] projectionMatrixResult = new float[16];

    /**
     * collectionChanged starts true so the first frame loads textures; the handler targets the
     * main looper because the player is created and released there.
     */
    public LWPRendererGL(Context context) {
        this.context = context;

        collectionChanged = true;

        texture = new int[3];

        handler = new Handler(Looper.getMainLooper());
    }

    public void setCollection(String collectionJson, boolean isPreview) {
        // An identical JSON (ignoring case) is skipped unless the previous call was a preview, so
        // a preview always re-parses; for example, the same string sent twice with the first call
        // as a preview is parsed again.
        if (equalStrings(collectionJson, this.collectionJson))
            if (!this.isPreview)
                return;

        synchronized (collectionSyncObj) {
            Log.d(TAG, "Collection changed");
            // Defaults are reset before parsing so that keys absent from the new JSON don't keep
            // old values; "group" and "parallax" arrive as strings and are parsed into numbers.
            collectionChanged = true;
            collectionData = null;
            collectionGroup = 0;
            collectionParallax = 1f;
            if (collectionJson != null) {
                collectionData = new Gson().fromJson(collectionJson, new TypeToken<Map<String, String>>(){}.getType());
                if (collectionData.containsKey("group"))
                    collectionGroup = Integer.parseInt(collectionData.get("group"));
                if (collectionData.containsKey("parallax"))
                    collectionParallax = Float.parseFloat(collectionData.get("parallax"));
            }
            this.collectionJson = collectionJson;
            this.isPreview = isPreview;
        }
    }

    /**
     * Two nulls count as equal, a single null never does, and otherwise the comparison ignores
     * case.
     */
    boolean equalStrings(String string1, String string2){
        if (string1 == null && string2 == null) return true;
        if (string1 == null) return false;
        if (string2 == null) return false;
        return string1.equalsIgnoreCase(string2);

    }

    public float getParallax() {
        return collectionParallax;
    }

    /**
     * Stored without the lock; the next frame reads them for the translation.
     */
    public void setGyroValues(float valX, float valY) {
        this.rx = valX;
        this.ry = valY;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // Geometry and the shader program need a live GL context, so they are built here;
        // restarting the clock makes the sequence begin at image 0.
        glClearColor(0f, 0f, 0f, 0f);

        table = new Table2();
        textureProgram = new TextureShaderProgram(context);

        globalStartTime = System.nanoTime();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        glViewport(0, 0, width, height);

        displayWidth = width;
        displayHeight = height;

        // Fits a 9:16 canvas. For 1080x1920, divider is 0.5625/0.5625 = 1 and x spans -1..1. For
        // 1920x1080, divider is 1.778/0.5625 = 3.16, so y spans ±0.316 and the quad is cropped
        // vertically. A narrower screen gives divider < 1 and crops horizontally. A height of 0 is
        // treated as a ratio of 1.
        final float relCanvas = 9f/16f;
        final float relDisplay = height != 0 ? (float)width/(float)height : 1f;
        final float divider = relDisplay / relCanvas;

        if (divider <= 1f)
            orthoM(projectionMatrix, 0, -divider, divider, -1f, 1f, -1f, 1f);
        else
            orthoM(projectionMatrix, 0, -1f, 1f, -1f/divider, 1f/divider, -1f, 1f);

    }

    @Override
    public void onDrawFrame(GL10 gl) {

        float animationInterval = 10f;

        // Example with a 10-second interval: at t = 29 s, sh = 2, so image 2 is active and image 0
        // is next; localTime 9 exceeds the threshold of 8, giving a factor of (9 - 8) / 2 = 0.5.
        float animationTime = (System.nanoTime() - globalStartTime) / 1000000000f;

        frameTimeLast = animationTime;

        synchronized (collectionSyncObj) {
            if (collectionChanged) {

                // Textures must be created on this GL thread, while player teardown is posted to
                // the main looper.
                if (collectionGroup == COLLECTION_GROUP_IMAGE_SEQUENCE) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            cleanupExoPlayer();
                            surfaceTextureVideo = null;
                        }
                    });
                    unloadTextures();
                    loadTextures();
                }

                // Textures are reloaded first so textureVideo holds a fresh external texture name;
                // the posted runnable reads that field when it runs. If there is no "video" key,
                // nothing is loaded but the flag is still cleared.
                if (collectionGroup >= COLLECTION_GROUP_VIDEO_LOOP && collectionData != null) {
                    if (collectionData.containsKey("video")) {

                        unloadTextures();
                        loadTextures();

                        final String urlFile = "file://" + LiveWallpaperRepository.getLocalFilePath(collectionData.get("video"));
                        // Only group 1 starts playing at once and loops; the other video groups
                        // prepare paused and play once.
                        final boolean playWhenReady = (collectionGroup == COLLECTION_GROUP_VIDEO_LOOP);
                        final boolean loop = (collectionGroup == COLLECTION_GROUP_VIDEO_LOOP);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cleanupExoPlayer();
                                startExoPlayerFromLocalFile(urlFile, playWhenReady, loop);
                                surfaceTextureVideo = new SurfaceTexture(textureVideo);
                                surfaceTextureVideo.setOnFrameAvailableListener(LWPRendererGL.this);
                                surfaceVideo = new Surface(surfaceTextureVideo);
                                exoPlayer.setVideoSurface(surfaceVideo);
                            }
                        });
                    }
                }

                collectionChanged = false;
            }
        }

        glClearColor(0f, 0f, 0f, 0f);
        glClear(GL_COLOR_BUFFER_BIT);

        float timeInterval = animationInterval;

        // Previews cycle every 3 seconds instead of 10.
        if (isPreview) {
            timeInterval = 3;
        }

        float localTime = animationTime % timeInterval;
        float sh = (float)Math.floor(animationTime / timeInterval);

        int textureActive = (int)sh % 3;
        if (textureActive >= 3) textureActive = 0;

        int textureNext = textureActive;

        if (textureActive < 3 - 1)
            textureNext++;
        else
            textureNext = 0;

        // Blend into the next image during the last fifth of each interval.
        float thresholdBlend = timeInterval * 0.8f;

        float animationFactor = 0f;

        if (localTime > thresholdBlend) {
            animationFactor = localTime - thresholdBlend;
            float thresholdLeft = timeInterval - thresholdBlend;
            animationFactor = animationFactor / thresholdLeft;
            if (animationFactor > 1f) animationFactor = 1f;
        }

        // Latches the newest decoded frame into textureVideo; updateTexImage errors are only
        // logged. A factor of -1, which the image blend never produces (it stays within 0..1),
        // goes to the shader for every video frame.
        if (surfaceTextureVideo != null) {
            try {
                surfaceTextureVideo.updateTexImage();
            } catch (Throwable e) {
                Log.d(TAG, "updateTexImage failed.");
            }
            frameAvailableVideo = false;
            animationFactor = -1f;
        }

        Matrix.setIdentityM(modelMatrix, 0);

        float zoomPlus;
        float cShift = 0.02f;

        // Small zoom for video without parallax.
        if (collectionParallax == 0 && surfaceTextureVideo != null)
            Matrix.scaleM(modelMatrix, 0, 1f + cShift, 1f + cShift, 1);

        // Example with parallax 1 on 1080x1920: distance is 5, zoom is (90 * 5 / 1920 + 1) * 1.05
        // ≈ 1.296, and the x shift is -ry * 5 / 1080. The zoom enlarges the quad beyond the view,
        // leaving room for the shift.
        if (collectionParallax != 0 && displayWidth > 0 && displayHeight > 0) {

            float distance = 90;

            float distanceX = collectionParallax * GYRO_SCALE;
            float distanceY = collectionParallax * GYRO_SCALE;

            float longestSide = displayHeight > displayWidth ? displayHeight : displayWidth;

            zoomPlus = (distance * distanceX) / longestSide;
            zoomPlus += 1.0f;

            float zoomPlusMargin = 1.05f;
            zoomPlus = zoomPlus * zoomPlusMargin;

            Matrix.scaleM(modelMatrix, 0, zoomPlus, zoomPlus, 1);

            Matrix.translateM(modelMatrix, 0, -ry * distanceX / displayWidth, -rx * distanceY / displayHeight, 0);

        }

        multiplyMM(projectionMatrixResult, 0, projectionMatrix, 0, modelMatrix, 0);

        textureProgram.useProgram();
        textureProgram.setUniforms(projectionMatrixResult, animationFactor);

        // Both image names and the video name are sent every frame; in video mode the image names
        // stay 0 unless the JSON also has img0 to img2.
        textureProgram.setUniformImages(texture[textureActive], texture[textureNext]);
        textureProgram.setUniformVideo(textureVideo);

        table.bindData(textureProgram);
        table.draw();
    }

    /**
     * Launcher page offsets are ignored, so scrolling home screens does not move the image.
     */
    public void handleOffsetsChanged(float xOffset, float yOffset) {

    }

    public void handleVisibilityChanged(boolean isVisible) {

        // Hiding records whether the player was meant to play and then pauses it. Showing resumes
        // it only if it was playing. For example, a group 2 video that was never tapped had
        // playWhenReady false, so it stays paused.
        if (exoPlayer != null) {
            if (!isVisible)
                playOnVisible = exoPlayer.getPlayWhenReady();
            if (!isVisible || playOnVisible)
                exoPlayer.setPlayWhenReady(isVisible);
        }

        if (!isVisible) {
            // Example: if the last frame started at 12 s and the wallpaper is hidden at 20 s, the
            // gap of 8 is at least 5, so the monitor fields are set. Nothing is flagged before the
            // first frame has been drawn.
            if (globalStartTime > 0 && frameTimeLast > 0) {
                long endTime = System.nanoTime();
                float interval = (endTime - globalStartTime) / 1000000000f;
                if (interval - frameTimeLast >= 5f) {
                    monitorLWPHanging = true;
                    monitorLWPJson = collectionJson;
                }
            }
        }
    }

    public void handleTouchEvent(MotionEvent event) {
        // A tap is an ACTION_UP less than 200 ms after its down event.
        if (event.getAction() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 200) {
            if (event.getEventTime() != lastTapEvent) {

                // If video is allowed.
                if (collectionGroup >= COLLECTION_GROUP_VIDEO_PLAY_ENV && exoPlayer != null) {
                    // The runnable checks for null again because the player may be released before
                    // it runs. A paused player is started. An ended one is rewound to its first
                    // frame and paused, so the next tap plays it again.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (exoPlayer == null) return;
                            if (!exoPlayer.getPlayWhenReady())
                                exoPlayer.setPlayWhenReady(true);
                            if (exoPlayer.getPlaybackState() == Player.STATE_ENDED) {
                                exoPlayer.seekTo(0, 0L);
                                exoPlayer.setPlayWhenReady(false);
                            }
                        }
                    });
                }

                Log.d(TAG, "Tap: " + event.getEventTime());
                lastTapEvent = event.getEventTime();
            }
        }
    }

    public void handleDestroy() {
        // Runs on the caller's thread rather than being posted.
        cleanupExoPlayer();
        unloadTextures();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only raises the flag; no render is requested here.
        frameAvailableVideo = true;
    }

    protected void loadTextures() {
        // The external texture is always created, even for image groups. The images load only when
        // all three keys are present; otherwise their names stay 0. The nested lock does not block
        // while onDrawFrame already holds it, because Java monitors are reentrant.
        unloadTextures();

        textureVideo = TextureHelper.createVideoTexture(context);

        synchronized (collectionSyncObj) {
            if (collectionData == null)
                return;
            if (!collectionData.containsKey("img0"))
                return;
            if (!collectionData.containsKey("img1"))
                return;
            if (!collectionData.containsKey("img2"))
                return;

            texture[0] = TextureHelper.loadTexture(context, collectionData.get("img0"));
            texture[1] = TextureHelper.loadTexture(context, collectionData.get("img1"));
            texture[2] = TextureHelper.loadTexture(context, collectionData.get("img2"));
        }
    }

    protected void unloadTextures() {

        // Zeroing each name keeps a second unload from deleting it again.
        for (int i = 0; i < texture.length; i++) {
            if (texture[i] != 0) {
                TextureHelper.unloadTexture(texture[i]);
                texture[i] = 0;
            }
        }

        TextureHelper.unloadTexture(textureVideo);
        textureVideo = 0;
    }

    public void startExoPlayerFromLocalFile(String collectionVideo, boolean playWhenReady, boolean loop) {

        cleanupExoPlayer();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        // Each call builds a new player after releasing the old one. The caller attaches the video
        // surface after this returns.
        exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();

        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new FileDataSource();
            }
        };

        MediaSource mediaSourceRef = new ProgressiveMediaSource.Factory(dataSourceFactory,
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(collectionVideo)));

        // LoopingMediaSource repeats the clip without end; prepare with both flags true resets the
        // position and state.
        if (loop) {
            LoopingMediaSource mediaSourceLoop = new LoopingMediaSource(mediaSourceRef);
            exoPlayer.prepare(mediaSourceLoop, true, true);
        } else {
            exoPlayer.prepare(mediaSourceRef, true, true);
        }

        exoPlayer.setPlayWhenReady(playWhenReady);
    }

    public void startExoPlayerFromAsset(String collectionVideo, boolean playWhenReady) {

        cleanupExoPlayer();

        // Same setup, but it reads from the app's assets, always loops, and prepares with the
        // default reset behaviour.
        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(trackSelector).build();

        DataSource.Factory dataSourceFactory = new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                return new AssetDataSource(context);
            }
        };

        MediaSource mediaSourceRef = new ProgressiveMediaSource.Factory(dataSourceFactory,
                new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(Uri.parse(collectionVideo)));
        LoopingMediaSource mediaSourceLoop = new LoopingMediaSource(mediaSourceRef);
        exoPlayer.prepare(mediaSourceLoop);

        exoPlayer.setPlayWhenReady(playWhenReady);
    }


    /**
     * The surface and its texture are released before the player they feed.
     */
    public void cleanupExoPlayer() {

        // Each field is nulled after release, so repeated calls, including those made by the start
        // methods, do nothing more.
        if (surfaceVideo != null) {
            surfaceVideo.release();
            surfaceVideo = null;
        }

        if (surfaceTextureVideo != null) {
            surfaceTextureVideo.release();
            surfaceTextureVideo = null;
        }

        if (exoPlayer != null) {
            // The player is stopped before it is released.
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
    }
}
