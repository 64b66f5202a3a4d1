/*
 * Displays a camera stream in a GLSurfaceView. Each received frame goes into a MediaCodec decoder
 * whose output Surface wraps the SurfaceTexture of a GLTextureRenderer, and the view then requests
 * a redraw. initView must run first: it installs the renderer and sets decodeWay to 1, which
 * selects the MediaCodec path. onFrameChange creates or reconfigures the decoder for a new frame
 * size and raises flg_mediacode_init_over. sendRawBuf passes frames to setFramDaya only while that
 * flag is set, and setFramDaya hands a copy of each frame to onFrame. On a size change, a Handler
 * can also resize the view so it keeps the data's aspect ratio.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.ViewGroup;

import com.ixrelor.ipcam.lib.stream.FrameCallbackH265;
import com.ixrelor.ipcam.lib.stream.FrameData;
import com.ixrelor.ipcam.lib.stream.IpCamPlayer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Calendar;

public class OpenGLCameraView extends GLSurfaceView implements FrameCallbackH265 {

    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    /**
     * Step, in microseconds, between the presentation timestamps given to queued input buffers;
     * frame n is stamped n * 20.
     */
    private static final int TIME_INTERNAL = 20;
    private boolean drag_flg = true;
    private float m_dis = 300.0F;
    private final int DIFF = 100;
    private boolean decode_fail=false;
    private GestureDetector mGestureDetector;
    private Calendar m_touchDownT;
    /**
     * Builds the decoder for the given size and renders straight into a Surface made from the
     * renderer's SurfaceTexture, so GLTextureRenderer must already be installed by initView. If
     * creation throws, the error is only logged and decoder may stay null, in which case onFrame
     * returns false for every frame.
     */
    private void createMeadiaCodec(int videoWidth, int videoHeight) {
        try {
            mOutputSurface = new Surface(((GLTextureRenderer)m_OpenGLRender).getSurfaceTexture());
            decoder = MediaCodec.createDecoderByType(MIME_TYPE);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, videoWidth,
                    videoHeight);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
            decoder.configure(format, mOutputSurface, null, 0);
                 decoder.start();
        } catch (Exception e) {
            Log.i("aaaa",("createMeadiaCodec error:"+e.toString()));
        }
    }
    /**
     * Turns an NV21 buffer of 1280x720 pixels into a Bitmap by compressing it to JPEG at quality
     * 100 and decoding that JPEG, then stores the result in bitmap; any exception is logged and
     * leaves bitmap as it was.
     */
    private void decodeToBitMap(byte[] data) {
        try {
            YuvImage image = new YuvImage(data, ImageFormat.NV21, 1280, 720, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, 1280, 720), 100, stream);
            Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
            bitmap=bmp;
        }catch (Exception e){
            Log.e("aaaa","Error:"+e.getMessage());
        }
    }
    /**
     * Renderer installed by initView. Several methods cast it to GLTextureRenderer or
     * GLYuvRenderer according to decodeWay, so until initView has run they act on a null renderer.
     */
    private GLSurfaceView.Renderer m_OpenGLRender = null;
    /**
     * When true, each size change posts MSG_SetViewSize so the view height is recomputed from the
     * data's aspect ratio.
     */
    private boolean m_isAutoChange = false;
    private int m_dataWidth = 0;
    private int m_dataHeight = 0;
    private int m_viewWidth = 0;
    private int m_viewHeight = 0;
    private CameraCallback openGLCameraInfterface;
    private static final int MSG_SetViewSize = 100;
    /**
     * 0 selects the GLYuvRenderer path and 1 the MediaCodec/GLTextureRenderer path; both initView
     * overloads set 1.
     */
    private int decodeWay = 0;

    private MediaCodec decoder = null;
    /**
     * Timestamp counter that starts at 1 and only grows, including across decoder reconfiguration.
     */
    private int mCount = 1;
    private Surface mOutputSurface;
    /**
     * Gate read by sendRawBuf: false while onFrameChange rebuilds the decoder, true once that
     * finishes.
     */
    private boolean flg_mediacode_init_over = false;
    private Bitmap bitmap=null;

    public void startVideo(IpCamPlayer ipcinfo, boolean zoom) {
    }

    private boolean m_isZoom = true;

    public OpenGLCameraView(Context context) {
        super(context);
        this.mContext = context;

    }

    public OpenGLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

    }

    /**
     * setEGLContextClientVersion has to precede setRenderer, and GLSurfaceView accepts setRenderer
     * only once, so this is a one-time setup. It also records the device id that later
     * decode-failure callbacks report.
     */
    public void initView(IpCamPlayer ipcinfo) {
        setEGLContextClientVersion(2);
        did = ipcinfo.deviceId;
            decodeWay = 1;
        this.setRenderer(m_OpenGLRender = new GLTextureRenderer(mContext));
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        flg_mediacode_init_over = false;
    }

    /**
     * Same setup without a device id, so onDecodeFailed reports whatever id onFrameChange or
     * refreshDid stores later.
     */
    public void initView() {
        setEGLContextClientVersion(2);
            decodeWay = 1;
        this.setRenderer(m_OpenGLRender = new GLTextureRenderer(mContext));
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        flg_mediacode_init_over = false;
    }

    private String did;

    public void setIsSupportZoom(boolean isZoom) {
        this.m_isZoom = isZoom;
    }

    /**
     * Writes the explicit size into the layout params, creating WRAP_CONTENT (-2) params when the
     * view has none yet. It also records whether later frame-size changes should recompute the
     * height.
     */
    public void setAutoSize(int nWidth, int nHeight, boolean isAutoChange) {
        m_viewWidth = nWidth;
        m_viewHeight = nHeight;
        m_isAutoChange = isAutoChange;

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-2, -2);
        }

        lp.width = m_viewWidth;
        lp.height = m_viewHeight;
        this.setLayoutParams(lp);
    }

    /**
     * Same layout update as setAutoSize but leaves m_isAutoChange alone; the Handler calls it
     * after recomputing the height.
     */
    public void setViewSize(int nWidth, int nHeight) {
        m_viewWidth = nWidth;
        m_viewHeight = nHeight;

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-2, -2);
        }

        lp.width = m_viewWidth;
        lp.height = m_viewHeight;
        this.setLayoutParams(lp);
    }

    /**
     * Pushes one encoded frame into the decoder and renders at most one decoded buffer. It returns
     * true whenever a decoder exists and no codec call throws, even if no input buffer freed up in
     * time and the frame was dropped. It returns false when decoder is null or an exception
     * occurs, and setFramDaya treats that as a decode failure; rawData and checked are not read.
     */
    public boolean onFrame(byte[] data, int offset, int length, boolean rawData, boolean checked) {
        try {
                 if (decoder != null) {
                    // Waits up to 40 ms (40,000 µs) for a free input buffer; the output poll below
                    // waits 12 ms.
                    long timeoutUs = 40*1000L;
                    decoder.getOutputBuffers();
                    int inIndex = decoder.dequeueInputBuffer(timeoutUs);
                    if(inIndex>=0){
                        ByteBuffer buffer = decoder.getInputBuffers()[inIndex];
                        buffer.clear();
                        buffer.put(data, offset, length);
                        // The buffer was cleared and filled from its start, so the whole length is
                        // queued from offset 0. Example: the third queued frame gets 3 * 20 = 60
                        // µs.
                        decoder.queueInputBuffer(inIndex, 0, length, mCount * TIME_INTERNAL, 0);
                        mCount++;
                    }
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    // Only one output buffer is drained per input, so decoded frames that become
                    // ready later are taken on following calls.
                    int outIndex = decoder.dequeueOutputBuffer(info, 12*1000);
                    if(outIndex>=0) {
                        // Passing true sends the buffer to mOutputSurface, which updates the
                        // renderer's SurfaceTexture instead of handing pixels back.
                        decoder.releaseOutputBuffer(outIndex, true/* to render on */);
                    }
                    return true;
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lowers the gate first so frames arriving during the codec rebuild are dropped. It then
     * creates the decoder on first use or reconfigures it, optionally posts the aspect-ratio
     * resize and notifies the listener. Finally it raises the gate and clears decode_fail, so
     * decoding resumes even after an earlier reported failure.
     */
    @Override
    public boolean onFrameChange(IpCamPlayer ipcinfo, int nWidth, int nHeight) {
        this.did = ipcinfo.deviceId;
        flg_mediacode_init_over=false;
           if (decoder == null) {
                createMeadiaCodec(nWidth,nHeight);
            } else {
               reConfigDecoder(nWidth,nHeight);
            }
        m_dataWidth = nWidth;
        m_dataHeight = nHeight;
        if (m_isAutoChange) {
            this.m_Habdler.sendEmptyMessage(MSG_SetViewSize);
        }
        try {
            // Blocks the calling thread for 150 ms before the listener is told and the gate
            // reopens.
            Thread.sleep(150);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.openGLCameraInfterface != null) {
            this.openGLCameraInfterface.onVideoSizeChanged(m_dataWidth, m_dataHeight, false);
        }
        flg_mediacode_init_over = true;
        decode_fail=false;
        return true;
    }

    private float m_XDiff = 0.0F;
    private float m_YDiff = 0.0F;
    private float m_x = 0.0F;
    private float m_y = 0.0F;
    private Context mContext;
    private float m_Scale = 1.0F;
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that constructs the view, not on the thread delivering frames.
     */
    private Handler m_Habdler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SetViewSize:
                    try {
                        // Keeps the data aspect ratio at the current view width: data 1920x1080
                        // with view width 1280 gives 1080*1280/1920 = 720. The product is formed
                        // in int before the float division.
                        m_viewHeight = (int) ((float) (m_dataHeight * m_viewWidth) / m_dataWidth);
                        setViewSize(m_viewWidth, m_viewHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    };

    /**
     * Entry point for incoming frames; while the gate is down, each frame is logged and discarded,
     * not queued.
     */
    @Override
    public void sendRawBuf(IpCamPlayer ipcinfo, FrameData vframe_row) {
        if (flg_mediacode_init_over) {
                if (vframe_row != null) {
                    setFramDaya(vframe_row);
                }
        } else {
            Log.i("aaaa",("opengl render init faile = " + ipcinfo.deviceId));
        }
    }

    private byte[] buf;

    /**
     * In the YUV path, info.offset and info.length are read as the frame width and height. In the
     * MediaCodec path, the first dataLength bytes are copied into a new array for each frame.
     */
    public void setFramDaya(FrameData vframe_row) {
        if (decodeWay == 0) {
            if (m_isAutoChange && (m_dataWidth != vframe_row.info.offset || m_dataHeight != vframe_row.info.length)) {
                this.m_dataWidth = vframe_row.info.offset;
                this.m_dataHeight = vframe_row.info.length;
                m_Habdler.sendEmptyMessage(MSG_SetViewSize);
            }
            ((GLYuvRenderer) m_OpenGLRender).setFrame(vframe_row.info.data, vframe_row.info.offset, vframe_row.info.length);
        }else if(decodeWay==1){
                    buf = new byte[vframe_row.dataLength];
                    System.arraycopy(vframe_row.data, 0, buf, 0, buf.length);
                    // After a reported failure, no more frames are fed until onFrameChange clears
                    // decode_fail. The flag is only set when a listener exists, so without one
                    // every frame is still tried.
                    if(!decode_fail) {
                        if (!onFrame(buf, 0, buf.length, vframe_row.corrupt, vframe_row.header.flag == 0 ? false : true)) {
                            if (openGLCameraInfterface != null) {
                                openGLCameraInfterface.onDecodeFailed(did);
                               decode_fail=true;
                            }
                        }
                    }
        }
        // Runs for every frame, because the view only redraws when marked dirty.
        requestRender();
    }

    /**
     * Only raises the renderer's snapShotPending flag, whereas snapShot2 calls takeSnapShot
     * directly.
     */
    public void snapShot() {
        if (decodeWay == 0) {
            ((GLYuvRenderer) m_OpenGLRender).snapShotPending = true;
        }else if(decodeWay==1){
            ((GLTextureRenderer) m_OpenGLRender).snapShotPending = true;
        }
    }
    public void snapShot2() {
        if (decodeWay == 1) {
            ((GLTextureRenderer) m_OpenGLRender).takeSnapShot();
        }else if(decodeWay==0){
            ((GLYuvRenderer) m_OpenGLRender).takeSnapShot();
        }
    }

    /**
     * A failing decoder stop still lets the decoder be released; any other exception stops the
     * remaining steps. Afterwards decoder is null, so onFrame returns false.
     */
    public void releaseGl() {
        try {
            if (mOutputSurface != null) {
                mOutputSurface.release();
                mOutputSurface = null;
            }
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decoder.release();
                decoder = null;
            }
            // Picks the renderer release by the renderer's runtime type rather than by decodeWay.
            if (m_OpenGLRender != null) {
                if (m_OpenGLRender instanceof GLTextureRenderer) {
                    ((GLTextureRenderer) m_OpenGLRender).release();
                }else if (m_OpenGLRender instanceof GLYuvRenderer) {
                    ((GLYuvRenderer) m_OpenGLRender).release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the listener for size-change and decode-failure callbacks and also gives it to the
     * renderer, which requires initView to have run first.
     */
    public void setOpenGLCamraInterface(CameraCallback openGLCameraInfterface) {
        this.openGLCameraInfterface=openGLCameraInfterface;
        if (decodeWay == 0) {
            ((GLYuvRenderer) m_OpenGLRender).cameraCallback = openGLCameraInfterface;
        }else if(decodeWay==1){
            ((GLTextureRenderer) m_OpenGLRender).cameraCallback = openGLCameraInfterface;
        }
    }

    /**
     * Any decodeWay other than 0 is treated as the texture renderer.
     */
    public void setisbigscreen(boolean isbigscreen) {
        if (decodeWay == 0) {
            ((GLYuvRenderer) m_OpenGLRender).isBigScreen = isbigscreen;
        }else{
            ((GLTextureRenderer) m_OpenGLRender).isBigScreen = isbigscreen;
        }
    }
    /**
     * Changes the id passed to onDecodeFailed; the next onFrameChange overwrites it with the
     * player's deviceId.
     */
    public void refreshDid(String did){
        this.did=did;
    }



    /**
     * After a healthy run, flushes and stops the codec, which lets it be configured again; after a
     * decode failure, releases it and creates a fresh one instead. In both cases the codec is
     * configured for the new size on the existing mOutputSurface, without the I-frame interval
     * key. Exceptions are printed and leave the codec in whatever state it reached.
     */
    private void reConfigDecoder(int nWidth, int nHeight) {
        try {
            if(decoder!=null){
                Log.i("aaaa",("OLD:"+m_dataWidth+"NEW:"+nWidth));
                if(!decode_fail){
                    decoder.flush();
                    decoder.stop();
                }else{
                    try {
                        decoder.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    decoder=MediaCodec.createDecoderByType(MIME_TYPE);
                    Log.i("55555 hhhhhh","RESET DECODE");
                }
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, nWidth,
                        nHeight);
                decoder.configure(format, mOutputSurface, null, 0);
                decoder.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private final float zoomFactor = 1.0f;
    private float base = 1.0f;

    /**
     * Euclidean distance between the first two pointers, so the event must carry at least two;
     * pointers at (0,0) and (3,4) give 5.
     */
    private float distance(MotionEvent event) {
        float x = event.getX(1) - event.getX(0);
        float y = event.getY(1) - event.getY(0);
        return (float) Math.sqrt(x * x + y * y);
    }
    private static final float ZOOM_MAX = 5.0f;
}
