/*
 * Renders decoded video. getSurfaceTexture hands out the SurfaceTexture that MediaCodec draws
 * into, and its frame callback only raises a flag. onDrawFrame, on the GL thread, then latches the
 * newest image with updateTexImage, loads its transform matrix and draws a full-view quad through
 * an external-texture shader. A snapshot request raises another flag that the next onDrawFrame
 * handles by reading the framebuffer into a Bitmap. release frees the texture and the
 * SurfaceTexture, and a later getSurfaceTexture makes a new one.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the external (OES) texture that MediaCodec decodes into, stretched over the whole view.
 * The SurfaceTexture is made detached on first request (possibly on the frame thread, before the
 * GL surface exists) and attached to the texture on the GL thread.
 */
public class GLTextureRenderer implements GLSurfaceView.Renderer {

    private static final String TAG = "GLTextureRenderer";

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "uniform mat4 uTexMatrix;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";

    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";

    /**
     * Four corners of clip space drawn as a triangle strip: bottom-left, bottom-right, top-left,
     * top-right.
     */
    static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners in the same order as VERTICES; any flip or crop comes from the
     * SurfaceTexture matrix, not from these values.
     */
    static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    /**
     * When set, the next drawn frame is read back and handed to cameraCallback.onSnapshot.
     */
    public boolean snapShotPending = false;
    public CameraCallback cameraCallback;
    /**
     * Landscape (full screen) display; the picture is stretched to the view either way.
     */
    public boolean isBigScreen = false;

    private final Context context;
    private SurfaceTexture surfaceTexture;
    /**
     * -1 until onSurfaceCreated runs, and again after release.
     */
    private int textureId = -1;
    /**
     * 0 means the shader program failed to build, and onDrawFrame then only clears the view.
     */
    private int program = 0;
    private int positionHandle;
    private int texCoordHandle;
    private int texMatrixHandle;
    /**
     * Identity until the first image is latched; after that it holds the latest SurfaceTexture
     * transform.
     */
    private final float[] texMatrix = new float[16];
    /**
     * Direct buffers in native order, because glVertexAttribPointer reads them from native code.
     */
    private final FloatBuffer vertexBuffer = floatBuffer(VERTICES);
    private final FloatBuffer texBuffer = floatBuffer(TEX_COORDS);
    /**
     * Raised on the SurfaceTexture callback's thread and cleared on the GL thread, hence volatile.
     */
    private volatile boolean frameAvailable = false;
    private volatile boolean hasDrawn = false;
    private int viewWidth;
    private int viewHeight;

    public GLTextureRenderer(Context context) {
        this.context = context;
        android.opengl.Matrix.setIdentityM(texMatrix, 0);
    }

    /**
     * The texture MediaCodec renders into; null only if the platform cannot make one.
     */
    public synchronized SurfaceTexture getSurfaceTexture() {
        // Synchronized, so that the frame thread and the GL thread asking at the same time share
        // one instance; after a failed creation the next call tries again.
        if (surfaceTexture == null) {
            try {
                // This constructor makes it detached; onSurfaceCreated attaches it.
                surfaceTexture = new SurfaceTexture(false);
            } catch (Throwable e) {
                Log.i(TAG, "SurfaceTexture: " + e);
            }
            if (surfaceTexture != null) {
                surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                    @Override
                    public void onFrameAvailable(SurfaceTexture st) {
                        // Only raises a flag; the image is latched on the next draw.
                        frameAvailable = true;
                    }
                });
            }
        }
        return surfaceTexture;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs whenever a GL context is created, so each new context gets its own texture name.
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        textureId = tex[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // External textures allow only clamp-to-edge wrapping.
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        program = buildProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        positionHandle = GLES20.glGetAttribLocation(program, "aPosition");
        texCoordHandle = GLES20.glGetAttribLocation(program, "aTexCoord");
        texMatrixHandle = GLES20.glGetUniformLocation(program, "uTexMatrix");
        // Makes the SurfaceTexture here if the frame thread has not yet asked for one, so it is
        // always attached to the texture just made.
        SurfaceTexture st = getSurfaceTexture();
        if (st != null) {
            try {
                // A failed attach is only logged; drawing goes on without a new image.
                st.attachToGLContext(textureId);
            } catch (Exception e) {
                Log.i(TAG, "attachToGLContext: " + e);
            }
        }
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Kept for readPixels, which reads the whole view.
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        SurfaceTexture st = surfaceTexture;
        // updateTexImage runs only when a new image has arrived; otherwise the last latched image
        // is drawn again.
        if (st != null && frameAvailable) {
            frameAvailable = false;
            try {
                st.updateTexImage();
                st.getTransformMatrix(texMatrix);
            } catch (Exception e) {
                Log.i(TAG, "updateTexImage: " + e);
            }
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (program != 0) {
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            // The transform maps the fixed texture corners onto the part and orientation of the
            // decoded buffer.
            GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
            GLES20.glEnableVertexAttribArray(positionHandle);
            GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, vertexBuffer);
            GLES20.glEnableVertexAttribArray(texCoordHandle);
            GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texBuffer);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionHandle);
            GLES20.glDisableVertexAttribArray(texCoordHandle);
        }
        // Set even when only the clear ran, so a snapshot taken then reads a black view.
        hasDrawn = true;
        // Read right after drawing, before GLSurfaceView swaps buffers, so the bitmap shows the
        // frame just drawn.
        if (snapShotPending) {
            snapShotPending = false;
            deliverSnapshot(readPixels(viewWidth, viewHeight));
        }
    }

    /**
     * Reads the frame being shown. GL is only current on the GL thread, so the picture is read on
     * the next draw; before anything was drawn the callback gets null at once.
     */
    public void takeSnapShot() {
        if (!hasDrawn) {
            deliverSnapshot(null);
            return;
        }
        // onSnapshot will then run on the GL thread, not the caller's.
        snapShotPending = true;
    }

    private void deliverSnapshot(Bitmap bitmap) {
        CameraCallback callback = cameraCallback;
        if (callback != null) {
            callback.onSnapshot(bitmap);
        }
    }

    /**
     * Synchronized with getSurfaceTexture. hasDrawn is reset so that a snapshot taken before the
     * next draw gets null.
     */
    public synchronized void release() {
        if (surfaceTexture != null) {
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
            surfaceTexture = null;
        }
        if (textureId >= 0) {
            try {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            } catch (Throwable e) {
                // No GL context on this thread: the texture goes with the context.
            }
            textureId = -1;
        }
        hasDrawn = false;
    }

    /**
     * Four bytes per float; the position is rewound so GL reads from the first value.
     */
    static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    /**
     * Returns 0 if either shader fails to compile or the program fails to link; the failure is
     * logged.
     */
    static int buildProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vs == 0 || fs == 0) {
            return 0;
        }
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, vs);
        GLES20.glAttachShader(prog, fs);
        GLES20.glLinkProgram(prog);
        int[] status = new int[1];
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            Log.i(TAG, "link: " + GLES20.glGetProgramInfoLog(prog));
            GLES20.glDeleteProgram(prog);
            return 0;
        }
        return prog;
    }

    /**
     * Returns 0 when compiling fails, after logging the compiler message and deleting the shader.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            Log.i(TAG, "compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Reads the current framebuffer (bottom-up RGBA) into a top-down bitmap; null for an empty
     * view.
     */
    static Bitmap readPixels(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        // Four bytes per pixel: a 1280 × 720 view needs 3,686,400 bytes.
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // GL rows run bottom-up, so with height 480 framebuffer row 0 becomes bitmap row 479.
            int row = (height - 1 - y) * width;
            for (int x = 0; x < width; x++) {
                int i = (y * width + x) * 4;
                int r = buf.get(i) & 0xff;
                int g = buf.get(i + 1) & 0xff;
                int b = buf.get(i + 2) & 0xff;
                // RGBA bytes are repacked into ARGB ints, with alpha forced to 255.
                pixels[row + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
