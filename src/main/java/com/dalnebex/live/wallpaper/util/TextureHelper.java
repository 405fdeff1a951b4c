package com.dalnebex.live.wallpaper.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES11Ext;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import static android.opengl.GLES20.GL_CLAMP_TO_EDGE;
import static android.opengl.GLES20.GL_LINEAR;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_TEXTURE_MAG_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_MIN_FILTER;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_S;
import static android.opengl.GLES20.GL_TEXTURE_WRAP_T;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDeleteTextures;
import static android.opengl.GLES20.glGenTextures;
import static android.opengl.GLES20.glTexParameteri;
import static android.opengl.GLUtils.texImage2D;

/**
 * Wallpaper images and GL textures. The texture calls need the GL thread's current context.
 */
public class TextureHelper {

    private static final String TAG = "TextureHelper";

    /**
     * Decodes an image given as an asset path, e.g. "lwp/forest0.jpg", or as a file path when it
     * starts with "/". Returns null when it can't be read.
     */
    public static Bitmap loadBitmap(Context context, String path) {
        InputStream is = null;
        try {
            if (path.startsWith(File.separator))
                is = new FileInputStream(path);
            else
                is = context.getAssets().open(path);
            return BitmapFactory.decodeStream(is);
        } catch (IOException ex) {
            Log.w(TAG, "Can't read image " + path);
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ex) {
                }
            }
        }
    }

    /**
     * Returns the id of a GL_TEXTURE_2D holding the image, or 0 when it can't be made. The image's
     * top row ends up at t = 0. Images need not be a power of two in size, so ES 2 allows neither
     * mipmaps nor repeat on them: linear filtering and edge clamping only.
     */
    public static int loadTexture(Context context, String path) {
        Bitmap bitmap = loadBitmap(context, path);
        if (bitmap == null)
            return 0;

        final int[] textureIds = new int[1];
        glGenTextures(1, textureIds, 0);
        if (textureIds[0] == 0) {
            Log.w(TAG, "Can't create a texture for " + path);
            bitmap.recycle();
            return 0;
        }

        glBindTexture(GL_TEXTURE_2D, textureIds[0]);
        setFilters(GL_TEXTURE_2D);
        texImage2D(GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        glBindTexture(GL_TEXTURE_2D, 0);

        return textureIds[0];
    }

    /**
     * Returns the id of a GL_TEXTURE_EXTERNAL_OES texture for a SurfaceTexture to fill with video
     * frames, or 0 when it can't be made.
     */
    public static int createVideoTexture(Context context) {
        final int[] textureIds = new int[1];
        glGenTextures(1, textureIds, 0);
        if (textureIds[0] == 0) {
            Log.w(TAG, "Can't create a video texture");
            return 0;
        }

        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
        setFilters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);

        return textureIds[0];
    }

    /**
     * Id 0 is no texture and is skipped.
     */
    public static void unloadTexture(int textureId) {
        if (textureId == 0)
            return;
        glDeleteTextures(1, new int[] { textureId }, 0);
    }

    private static void setFilters(int target) {
        glTexParameteri(target, GL_TEXTURE_MIN_FILTER, GL_LINEAR);
        glTexParameteri(target, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
        glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
    }
}
