/*
 * Compiles one vertex and one fragment shader into a GL program when constructed, then looks up
 * each uniform and attribute location once so that per-frame calls only pass values. A frame goes
 * useProgram, then setUniforms, then either setUniformImages or setUniformVideo, while the quad
 * reads the two attribute locations to point its vertex data at them. The uniform calls act on
 * whichever program is current, so useProgram has to come first.
 */
package com.dalnebex.live.wallpaper.programs;

import android.content.Context;
import android.opengl.GLES11Ext;
import android.util.Log;

import static android.opengl.GLES20.GL_COMPILE_STATUS;
import static android.opengl.GLES20.GL_FRAGMENT_SHADER;
import static android.opengl.GLES20.GL_LINK_STATUS;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TEXTURE1;
import static android.opengl.GLES20.GL_TEXTURE2;
import static android.opengl.GLES20.GL_TEXTURE_2D;
import static android.opengl.GLES20.GL_VERTEX_SHADER;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glAttachShader;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glCompileShader;
import static android.opengl.GLES20.glCreateProgram;
import static android.opengl.GLES20.glCreateShader;
import static android.opengl.GLES20.glDeleteProgram;
import static android.opengl.GLES20.glDeleteShader;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glGetProgramInfoLog;
import static android.opengl.GLES20.glGetProgramiv;
import static android.opengl.GLES20.glGetShaderInfoLog;
import static android.opengl.GLES20.glGetShaderiv;
import static android.opengl.GLES20.glGetUniformLocation;
import static android.opengl.GLES20.glLinkProgram;
import static android.opengl.GLES20.glShaderSource;
import static android.opengl.GLES20.glUniform1f;
import static android.opengl.GLES20.glUniform1i;
import static android.opengl.GLES20.glUniformMatrix4fv;
import static android.opengl.GLES20.glUseProgram;

/**
 * The wallpaper's only program: draws the canvas quad either from the video's external texture or
 * as a blend of two images. Needs the GL thread's current context.
 */
public class TextureShaderProgram {

    private static final String TAG = "TextureShaderProgram";

    /**
     * These names must match the shader sources exactly, or the lookup returns -1 and GL ignores
     * values sent to that location.
     */
    private static final String U_MATRIX = "u_Matrix";
    private static final String U_ANIMATION_FACTOR = "u_AnimationFactor";
    private static final String U_TEXTURE_UNIT_0 = "u_TextureUnit0";
    private static final String U_TEXTURE_UNIT_1 = "u_TextureUnit1";
    private static final String U_TEXTURE_VIDEO = "u_TextureVideo";
    private static final String A_POSITION = "a_Position";
    private static final String A_TEXTURE_COORDINATES = "a_TextureCoordinates";

    /**
     * Table2 supplies only two position components, and GL fills the missing z and w with 0 and 1.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 u_Matrix;\n" +
            "attribute vec4 a_Position;\n" +
            "attribute vec2 a_TextureCoordinates;\n" +
            "varying vec2 v_TextureCoordinates;\n" +
            "void main() {\n" +
            "    v_TextureCoordinates = a_TextureCoordinates;\n" +
            "    gl_Position = u_Matrix * a_Position;\n" +
            "}\n";

    // A factor of -1 marks the video path; 0..1 blends from the first image to the second.
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform sampler2D u_TextureUnit0;\n" +
            "uniform sampler2D u_TextureUnit1;\n" +
            "uniform samplerExternalOES u_TextureVideo;\n" +
            "uniform float u_AnimationFactor;\n" +
            "varying vec2 v_TextureCoordinates;\n" +
            "void main() {\n" +
            "    if (u_AnimationFactor < -0.5) {\n" +
            "        gl_FragColor = texture2D(u_TextureVideo, v_TextureCoordinates);\n" +
            "    } else {\n" +
            "        gl_FragColor = mix(texture2D(u_TextureUnit0, v_TextureCoordinates),\n" +
            "                texture2D(u_TextureUnit1, v_TextureCoordinates), u_AnimationFactor);\n" +
            "    }\n" +
            "}\n";

    /**
     * The linked program's id, or 0 when buildProgram failed.
     */
    private final int program;

    /**
     * Looked up once here rather than on every frame.
     */
    private final int uMatrixLocation;
    private final int uAnimationFactorLocation;
    private final int uTextureUnit0Location;
    private final int uTextureUnit1Location;
    private final int uTextureVideoLocation;

    /**
     * Read by Table2.bindData, which points its interleaved vertex buffer at these locations.
     */
    private final int aPositionLocation;
    private final int aTextureCoordinatesLocation;

    public TextureShaderProgram(Context context) {
        program = buildProgram(VERTEX_SHADER, FRAGMENT_SHADER);

        uMatrixLocation = glGetUniformLocation(program, U_MATRIX);
        uAnimationFactorLocation = glGetUniformLocation(program, U_ANIMATION_FACTOR);
        uTextureUnit0Location = glGetUniformLocation(program, U_TEXTURE_UNIT_0);
        uTextureUnit1Location = glGetUniformLocation(program, U_TEXTURE_UNIT_1);
        uTextureVideoLocation = glGetUniformLocation(program, U_TEXTURE_VIDEO);

        aPositionLocation = glGetAttribLocation(program, A_POSITION);
        aTextureCoordinatesLocation = glGetAttribLocation(program, A_TEXTURE_COORDINATES);
    }

    public void useProgram() {
        glUseProgram(program);
    }

    public void setUniforms(float[] matrix, float animationFactor) {
        // Count is 1 matrix of 16 floats read from offset 0; ES 2 accepts only false for
        // transpose, so the array must already be column-major.
        glUniformMatrix4fv(uMatrixLocation, 1, false, matrix, 0);
        // Passing -1 takes the video branch; 0.25 gives 75% of the first image and 25% of the
        // second, since mix weights the second texture by the factor.
        glUniform1f(uAnimationFactorLocation, animationFactor);
    }

    /**
     * The first image on unit 0, the one it blends into on unit 1.
     */
    public void setUniformImages(int textureId0, int textureId1) {
        // glActiveTexture must come before the bind, or the texture would attach to whichever unit
        // was active last.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, textureId0);
        // The sampler gets the unit index 0, not the texture id.
        glUniform1i(uTextureUnit0Location, 0);

        // The second image goes to unit 1, and its sampler is set to index 1 to match.
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, textureId1);
        glUniform1i(uTextureUnit1Location, 1);
    }

    /**
     * The video gets a unit of its own, since one unit can't serve two sampler types in a draw.
     */
    public void setUniformVideo(int textureId) {
        glActiveTexture(GL_TEXTURE2);
        // Bound as GL_TEXTURE_EXTERNAL_OES, the same target TextureHelper.createVideoTexture sets
        // up.
        glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        glUniform1i(uTextureVideoLocation, 2);
    }

    /**
     * Both getters return -1 if the attribute wasn't found in the linked program.
     */
    public int getPositionAttributeLocation() {
        return aPositionLocation;
    }

    public int getTextureCoordinatesAttributeLocation() {
        return aTextureCoordinatesLocation;
    }

    /**
     * Returns 0, which draws nothing, when a shader doesn't compile or the program doesn't link;
     * the driver's log says why.
     */
    private static int buildProgram(String vertexShaderSource, String fragmentShaderSource) {
        // compileShader has already logged the reason when either of these returns 0.
        int vertexShader = compileShader(GL_VERTEX_SHADER, vertexShaderSource);
        int fragmentShader = compileShader(GL_FRAGMENT_SHADER, fragmentShaderSource);
        if (vertexShader == 0 || fragmentShader == 0)
            return 0;

        int programId = glCreateProgram();
        if (programId == 0) {
            Log.e(TAG, "Can't create the program");
            return 0;
        }
        glAttachShader(programId, vertexShader);
        glAttachShader(programId, fragmentShader);
        // Both shaders must be attached before linking, since the link resolves the varying that
        // passes between them.
        glLinkProgram(programId);

        // Linked into the program, the shaders are no longer needed on their own.
        glDeleteShader(vertexShader);
        // A shader that is still attached is only marked for deletion; GL frees it when the
        // program itself is deleted.
        glDeleteShader(fragmentShader);

        // GL returns the status through a one-element array.
        final int[] linkStatus = new int[1];
        glGetProgramiv(programId, GL_LINK_STATUS, linkStatus, 0);
        // 0 is GL_FALSE, meaning the link failed.
        if (linkStatus[0] == 0) {
            Log.e(TAG, "Can't link the program: " + glGetProgramInfoLog(programId));
            // The failed program is deleted here so it isn't left behind once 0 is returned.
            glDeleteProgram(programId);
            return 0;
        }
        return programId;
    }

    private static int compileShader(int type, String source) {
        // Each call creates one shader object of the given type, GL_VERTEX_SHADER or
        // GL_FRAGMENT_SHADER.
        int shaderId = glCreateShader(type);
        if (shaderId == 0) {
            Log.e(TAG, "Can't create a shader");
            return 0;
        }
        glShaderSource(shaderId, source);
        glCompileShader(shaderId);

        final int[] compileStatus = new int[1];
        glGetShaderiv(shaderId, GL_COMPILE_STATUS, compileStatus, 0);
        // On failure the info log gives the driver's compile errors, and the shader is deleted
        // before 0 is returned.
        if (compileStatus[0] == 0) {
            Log.e(TAG, "Can't compile a shader: " + glGetShaderInfoLog(shaderId));
            glDeleteShader(shaderId);
            return 0;
        }
        return shaderId;
    }
}
