package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the last I420 frame given to setFrame (Y plane, then U and V at quarter size) with one
 * luminance texture per plane.
 */
public class GLYuvRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec2 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = aTexCoord;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform sampler2D sY;\n"
                    + "uniform sampler2D sU;\n"
                    + "uniform sampler2D sV;\n"
                    + "void main() {\n"
                    + "  float y = texture2D(sY, vTexCoord).r;\n"
                    + "  float u = texture2D(sU, vTexCoord).r - 0.5;\n"
                    + "  float v = texture2D(sV, vTexCoord).r - 0.5;\n"
                    + "  gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
                    + "}\n";

    /**
     * Picture rows run top-down, so the texture is sampled upside down relative to GL.
     */
    private static final float[] TEX_COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    public boolean snapShotPending = false;
    public CameraCallback cameraCallback;
    public boolean isBigScreen = false;

    private final Context context;
    private final int[] textures = new int[3];
    private int program = 0;
    private final FloatBuffer vertexBuffer = GLTextureRenderer.floatBuffer(GLTextureRenderer.VERTICES);
    private final FloatBuffer texBuffer = GLTextureRenderer.floatBuffer(TEX_COORDS);
    private ByteBuffer frame;
    private int frameWidth;
    private int frameHeight;
    private boolean frameChanged = false;
    private volatile boolean hasDrawn = false;
    private int viewWidth;
    private int viewHeight;

    public GLYuvRenderer(Context context) {
        this.context = context;
    }

    /**
     * Keeps a copy of one I420 frame of w x h pixels; it is drawn on the next render.
     */
    public synchronized void setFrame(ByteBuffer yuv, int w, int h) {
        if (yuv == null || w <= 0 || h <= 0) {
            return;
        }
        int size = w * h * 3 / 2;
        if (frame == null || frame.capacity() < size) {
            frame = ByteBuffer.allocateDirect(size);
        }
        ByteBuffer src = yuv.duplicate();
        src.position(0);
        src.limit(Math.min(size, src.capacity()));
        frame.clear();
        frame.put(src);
        frameWidth = w;
        frameHeight = h;
        frameChanged = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glGenTextures(3, textures, 0);
        for (int t : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
        program = GLTextureRenderer.buildProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (frameChanged && frame != null) {
                frameChanged = false;
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
                int ySize = frameWidth * frameHeight;
                int cw = frameWidth / 2;
                int ch = frameHeight / 2;
                upload(textures[0], frame, 0, frameWidth, frameHeight);
                upload(textures[1], frame, ySize, cw, ch);
                upload(textures[2], frame, ySize + cw * ch, cw, ch);
            }
        }
        if (program != 0 && frame != null) {
            GLES20.glUseProgram(program);
            String[] names = {"sY", "sU", "sV"};
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
            }
            int pos = GLES20.glGetAttribLocation(program, "aPosition");
            int tex = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glEnableVertexAttribArray(pos);
            GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(tex);
            GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(pos);
            GLES20.glDisableVertexAttribArray(tex);
        }
        hasDrawn = true;
        if (snapShotPending) {
            snapShotPending = false;
            deliverSnapshot(GLTextureRenderer.readPixels(viewWidth, viewHeight));
        }
    }

    private static void upload(int texture, ByteBuffer data, int offset, int w, int h) {
        ByteBuffer plane = data.duplicate();
        plane.position(offset);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
                GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane.slice());
    }

    /**
     * Same as GLTextureRenderer.takeSnapShot: read on the next draw, null before the first one.
     */
    public void takeSnapShot() {
        if (!hasDrawn) {
            deliverSnapshot(null);
            return;
        }
        snapShotPending = true;
    }

    private void deliverSnapshot(Bitmap bitmap) {
        CameraCallback callback = cameraCallback;
        if (callback != null) {
            callback.onSnapshot(bitmap);
        }
    }

    public synchronized void release() {
        frame = null;
        hasDrawn = false;
        try {
            GLES20.glDeleteTextures(3, textures, 0);
        } catch (Throwable e) {
            // No GL context on this thread: the textures go with the context.
        }
    }
}
