package com.dalnebex.live.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.dalnebex.live.wallpaper.util.GyroAngles;

/**
 * The GL live wallpaper (groups 0-4). LWPPageActivity stores the chosen item as JSON under
 * "itemData" in the "LWPGL" prefs; each engine hands it to its LWPRendererGL.
 */
public class GLWallpaperService extends WallpaperService {

    static final String PREFS_NAME = "LWPGL";
    static final String PREFS_KEY_ITEM = "itemData";

    @Override
    public Engine onCreateEngine() {
        return new GLEngine();
    }

    class GLEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener, GyroAngles.OnAnglesChangedListener {

        WallpaperGLSurfaceView mGLSurfaceView;
        LWPRendererGL mRenderer;
        SharedPreferences mPrefs;
        GyroAngles mGyroAngles;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);

            mRenderer = new LWPRendererGL(GLWallpaperService.this);

            // The GL thread only starts drawing once the engine's surface exists.
            mGLSurfaceView = new WallpaperGLSurfaceView(GLWallpaperService.this);
            mGLSurfaceView.setEGLContextClientVersion(2);
            // Keeps the textures across hiding, since the renderer only loads them on a change.
            mGLSurfaceView.setPreserveEGLContextOnPause(true);
            mGLSurfaceView.setRenderer(mRenderer);

            mPrefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            mPrefs.registerOnSharedPreferenceChangeListener(this);
            mRenderer.setCollection(mPrefs.getString(PREFS_KEY_ITEM, null), isPreview());

            mGyroAngles = new GyroAngles(GLWallpaperService.this, this);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if (PREFS_KEY_ITEM.equals(key))
                mRenderer.setCollection(sharedPreferences.getString(PREFS_KEY_ITEM, null), isPreview());
        }

        /**
         * The hang check runs before the GL view pauses, against the last frame drawn while shown.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            mRenderer.handleVisibilityChanged(visible);
            if (visible) {
                mGLSurfaceView.onResume();
                mGyroAngles.start();
            } else {
                mGyroAngles.stop();
                mGLSurfaceView.onPause();
            }
        }

        /**
         * Degrees turned, within GyroAngles.MAX_ANGLE: the renderer multiplies them by its
         * parallax and zooms in far enough that 30 degrees stays inside the picture.
         */
        @Override
        public void onAnglesChanged(float angleX, float angleY) {
            mRenderer.setGyroValues(angleX, angleY);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            mRenderer.handleTouchEvent(event);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            mRenderer.handleOffsetsChanged(xOffset, yOffset);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mPrefs.unregisterOnSharedPreferenceChangeListener(this);
            mGyroAngles.stop();
            mRenderer.handleDestroy();
            mGLSurfaceView.onDestroy();
        }

        /**
         * A GLSurfaceView that is never put in a window: it draws on the engine's surface instead
         * of its own.
         */
        class WallpaperGLSurfaceView extends GLSurfaceView {

            WallpaperGLSurfaceView(Context context) {
                super(context);
            }

            @Override
            public SurfaceHolder getHolder() {
                return getSurfaceHolder();
            }

            /**
             * Stops the GL thread, as detaching from a window would.
             */
            void onDestroy() {
                super.onDetachedFromWindow();
            }
        }
    }
}
