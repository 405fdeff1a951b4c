/*
 * Tests the cover wallpaper engine under Robolectric. Each test writes a blank PNG and a prefs
 * item that points at it, then starts an engine whose surface holder is a fake that counts
 * lockCanvas calls. The tests make the calls the system would make: visibility changes, launcher
 * offsets, prefs edits and gyroscope events. After each one they read the engine's matrix and
 * compare its scale and translation with values derived from the picture and surface sizes. The
 * first test covers parallax driven by launcher offsets; the second covers gyroscope turns
 * overriding those offsets and the sensor listener being dropped when the wallpaper is hidden.
 */
package com.dalnebex.live.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cover wallpaper's engine drawing a 900x1600 picture on a 1080x2340 surface: scaled by 1.4625
 * to 1316.25 px across, which leaves 236.25 px to move it in, and none up and down.
 */
@RunWith(RobolectricTestRunner.class)
public class CVWallpaperServiceTest {

    /**
     * Set before each test by writeImage so that putItem can point the item at the picture.
     */
    private String mImagePath;
    /**
     * Raised once per lockCanvas on the fake holder, so it counts the frames the engine drew.
     */
    private int mDraws;

    @Before
    public void writeImage() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        // Only the size matters: 2340/1600 = 1.4625 beats 1080/900 = 1.2, so height decides the
        // scale and 900 × 1.4625 − 1080 = 236.25 px remain across.
        ImageIO.write(new BufferedImage(900, 1600, BufferedImage.TYPE_INT_RGB), "png", image);
        mImagePath = image.getPath();
    }

    private void putItem(float parallax) {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("LWPCV", Context.MODE_PRIVATE);
        // Every field is a JSON string; the float is concatenated, so 0.5f is written as "0.5" and
        // 1f as "1.0".
        prefs.edit().putString("itemData", "{\"group\":\"5\",\"parallax\":\"" + parallax + "\",\"img0\":\"" + mImagePath + "\"}").commit();
    }

    // Robolectric can't attach an engine to a window, so the surface is one that counts draws.
    private CVWallpaperService.CVEngine startEngine() {
        CVWallpaperService service = Robolectric.setupService(CVWallpaperService.class);
        final SurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                mDraws++;
                return new Canvas();
            }
        };
        // CVEngine is an inner class of the service, hence service.new; the override makes the
        // engine draw into the counting holder.
        CVWallpaperService.CVEngine engine = service.new CVEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return holder;
            }
        };
        engine.onCreate(holder);
        // Same order as the system: create first, then size the surface that the scale is computed
        // from.
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 2340);
        return engine;
    }

    private static void assertDrawn(CVWallpaperService.CVEngine engine, float shiftX) {
        float[] values = new float[9];
        // mMatrix is read directly because the test shares the engine's package.
        engine.mMatrix.getValues(values);
        assertEquals(1.4625f, values[Matrix.MSCALE_Y], 1e-4f);
        assertEquals(shiftX, values[Matrix.MTRANS_X], 1e-3f);
        assertEquals(0f, values[Matrix.MTRANS_Y], 1e-3f);
    }

    @Test
    public void drawsThePrefsItemWhenShownAndMovesItWithTheLauncherAsFarAsItsParallax() {
        putItem(0.5f);
        CVWallpaperService.CVEngine engine = startEngine();
        // Neither creating the engine nor sizing its surface draws; the first frame waits for the
        // wallpaper to be shown.
        assertEquals(0, mDraws);

        engine.onVisibilityChanged(true);
        assertEquals(1, mDraws);
        // Before any launcher offset the picture sits centred: 236.25 / 2 = 118.125 px.
        assertDrawn(engine, -118.125f);

        // The last page moves it half of the way to its right edge.
        engine.onOffsetsChanged(1f, 0.5f, 0.25f, 0f, 0, 0);
        // 236.25 × (0.5 + (1 − 0.5) × 0.5) = 177.1875.
        assertDrawn(engine, -177.1875f);

        putItem(1f);
        // No engine call follows: the prefs edit alone moves it to the full 236.25 × (0.5 + 0.5 ×
        // 1).
        assertDrawn(engine, -236.25f);

        putItem(0f);
        engine.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
        // With parallax 0 the offset no longer matters and it stays centred.
        assertDrawn(engine, -118.125f);
    }

    @Test
    public void withAGyroscopeTheTurnMovesItUpToTheEdgeWhileShown() {
        SensorManager sensorManager = (SensorManager)RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // Once this sensor exists, showing the engine registers mGyroAngles with it.
        shadowSensorManager.addSensor(gyroscope);
        putItem(1f);
        CVWallpaperService.CVEngine engine = startEngine();
        engine.onVisibilityChanged(true);

        // A second at 1 rad/s about the y axis is 57 degrees, more than the 30 that reach the edge.
        shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setTimestamp(1000000000L).setValues(new float[] { 0f, 1f, 0f }).build());
        shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setTimestamp(2000000000L).setValues(new float[] { 0f, 1f, 0f }).build());
        // The turn goes past the edge, yet the shift stops at the full 236.25 px.
        assertDrawn(engine, -236.25f);

        engine.onOffsetsChanged(0f, 0.5f, 0.25f, 0f, 0, 0);
        // Without a gyroscope, offset 0 at parallax 1 would give a shift of 0; here the launcher
        // offset is ignored.
        assertDrawn(engine, -236.25f);

        engine.onVisibilityChanged(false);
        // Hiding must unregister the gyroscope listener.
        assertFalse(shadowSensorManager.hasListener(engine.mGyroAngles));
    }
}
