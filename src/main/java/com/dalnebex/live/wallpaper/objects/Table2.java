package com.dalnebex.live.wallpaper.objects;

import com.dalnebex.live.wallpaper.programs.TextureShaderProgram;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TRIANGLE_STRIP;
import static android.opengl.GLES20.glDrawArrays;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glVertexAttribPointer;

/**
 * The canvas quad: -1..1 on both axes, which LWPRendererGL's projection fits to the screen as a
 * 9:16 canvas. The whole image is mapped onto it, its top row (t = 0) at the top.
 */
public class Table2 {

    private static final int BYTES_PER_FLOAT = 4;
    private static final int POSITION_COMPONENT_COUNT = 2;
    private static final int TEXTURE_COORDINATES_COMPONENT_COUNT = 2;
    private static final int STRIDE = (POSITION_COMPONENT_COUNT + TEXTURE_COORDINATES_COMPONENT_COUNT) * BYTES_PER_FLOAT;

    // X, Y, S, T as a strip: bottom left, bottom right, top left, top right.
    private static final float[] VERTEX_DATA = {
            -1f, -1f, 0f, 1f,
             1f, -1f, 1f, 1f,
            -1f,  1f, 0f, 0f,
             1f,  1f, 1f, 0f
    };

    private final FloatBuffer vertexData;

    public Table2() {
        vertexData = ByteBuffer.allocateDirect(VERTEX_DATA.length * BYTES_PER_FLOAT)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer()
                .put(VERTEX_DATA);
    }

    public void bindData(TextureShaderProgram textureProgram) {
        setVertexAttribPointer(0, textureProgram.getPositionAttributeLocation(), POSITION_COMPONENT_COUNT);
        setVertexAttribPointer(POSITION_COMPONENT_COUNT, textureProgram.getTextureCoordinatesAttributeLocation(), TEXTURE_COORDINATES_COMPONENT_COUNT);
    }

    public void draw() {
        glDrawArrays(GL_TRIANGLE_STRIP, 0, VERTEX_DATA.length / (POSITION_COMPONENT_COUNT + TEXTURE_COORDINATES_COMPONENT_COUNT));
    }

    private void setVertexAttribPointer(int dataOffset, int attributeLocation, int componentCount) {
        vertexData.position(dataOffset);
        glVertexAttribPointer(attributeLocation, componentCount, GL_FLOAT, false, STRIDE, vertexData);
        glEnableVertexAttribArray(attributeLocation);
        vertexData.position(0);
    }
}
