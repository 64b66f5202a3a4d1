/*
 * Plays an HEVC stream in a GLSurfaceView by hardware MediaCodec decoding into a Surface built
 * from the GLTextureRenderer's SurfaceTexture. initView installs the renderer and selects
 * decodeWay 1. onFrameChange then creates or resets the decoder for the stream size and opens the
 * initOver gate. sendRawBuf passes frames through setFrameData, which copies each one, feeds it to
 * onFrame and requests a redraw. Size changes can resize the view on the main thread through a
 * Handler, and releaseGl tears down the surface, decoder, recorder and renderer in that order.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.ViewGroup;

import com.ixrelor.ipcam.lib.stream.FrameCallbackH264;
import com.ixrelor.ipcam.lib.stream.FrameData;
import com.ixrelor.ipcam.lib.stream.IpCamPlayer;

import java.nio.ByteBuffer;

public class OpenGLCameraView265Hw extends GLSurfaceView implements FrameCallbackH264 {

    private static final String MIME_TYPE = "video/hevc";
    private boolean dragEnabled = true;
    private float touchDistance = 300.0F;
    private final int touchDiff = 100;
    private boolean decodeFailed = false;
    private GLSurfaceView.Renderer renderer = null;
    private boolean autoChange = false;
    private int dataWidth = 0;
    private int dataHeight = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private CameraCallback cameraListener;
    private int decodeWay = 0;
    private MediaCodec decoder = null;
    /**
     * Timestamp counter; frame n is queued at n * 30 microseconds, so frame 1 gets 30 and frame 2
     * gets 60.
     */
    private int frameCount = 1;
    private Surface decodeSurface;
    /**
     * Gate read by sendRawBuf: false while onFrameChange rebuilds the decoder, true after it
     * finishes.
     */
    private boolean initOver = false;
    private Bitmap bitmap=null;
    private boolean zoomSupported = true;
    /**
     * True once onFrame has reached a non-null decoder since the last onFrameChange or releaseGl.
     */
    private boolean decoding=false;
    private float xDiff = 0.0F;
    private float yDiff = 0.0F;
    private float touchX = 0.0F;
    private float touchY = 0.0F;
    /**
     * Released and cleared by releaseGl when present.
     */
    com.lib.icare.mp4.Mp4Recorder recorder=null;
    public OpenGLCameraView265Hw(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    /**
     * setEGLContextClientVersion has to precede setRenderer, which GLSurfaceView allows only once.
     * Also stores the device id reported by onDecodeFailed.
     */
    public void initView(IpCamPlayer ipcinfo) {
        setEGLContextClientVersion(2);
        deviceId = ipcinfo.deviceId;
        decodeWay = 1;
        this.setRenderer(renderer = new GLTextureRenderer(context));
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        initOver = false;
    }

    public void setIsSupportZoom(boolean isZoom) {
        this.zoomSupported = isZoom;
    }

    /**
     * Writes the explicit size into the layout params, creating WRAP_CONTENT (-2) params if none
     * exist, and records whether size changes should recompute the height.
     */
    public void setAutoSize(int nWidth, int nHeight, boolean isAutoChange) {
        viewWidth = nWidth;
        viewHeight = nHeight;
        autoChange = isAutoChange;

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-2, -2);
        }

        lp.width = viewWidth;
        lp.height = viewHeight;
        this.setLayoutParams(lp);
    }
    public void setViewSize(int nWidth, int nHeight) {
        viewWidth = nWidth;
        viewHeight = nHeight;

        ViewGroup.LayoutParams lp = this.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(-2, -2);
        }

        lp.width = viewWidth;
        lp.height = viewHeight;
        this.setLayoutParams(lp);
    }
    /**
     * Queues one frame and renders at most one decoded buffer. It returns true whenever a decoder
     * exists and nothing throws, even when no input buffer freed within 40 ms and the frame was
     * dropped. A null decoder is logged and, like an exception, yields false; rawData and checked
     * are not read.
     */
    public boolean onFrame(byte[] data, int offset, int length, boolean rawData, boolean checked) {
        try {
                 if (decoder != null) {
                    long timeoutUs = 40*1000L;
                    int inIndex = decoder.dequeueInputBuffer(timeoutUs);
                     decoding=true;
                    if(inIndex>=0){
                        ByteBuffer buffer = decoder.getInputBuffers()[inIndex];
                        buffer.clear();
                        buffer.put(data, offset, length);
                        decoder.queueInputBuffer(inIndex, 0, length, frameCount * 30, 0);
                        frameCount++;
                    }
                    MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                    // Waits up to 12 ms for one output buffer; later output is picked up on
                    // following calls, and true renders it to decodeSurface.
                    int outIndex = decoder.dequeueOutputBuffer(info, 12*1000);
                    if(outIndex>=0) {
                        decoder.releaseOutputBuffer(outIndex, true/* to render on */);
                    }
                    return true;
                }else{
                    Log.i("aaaa","decoder is null");
                 }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Unlike the H.264 view, this does not pause before notifying, and it reports true as the
     * third argument of onVideoSizeChanged. The gate stays down for the whole rebuild, and
     * decodeFailed is cleared so frames flow again after a failure.
     */
    @Override
    public boolean onFrameChange(IpCamPlayer ipcinfo, int nWidth, int nHeight) {
        this.deviceId = ipcinfo.deviceId;
        initOver=false;
        decoding=false;
        if (decoder == null) {
            createDecoder(nWidth,nHeight);
        } else {
            reconfigureDecoder(nWidth,nHeight);
        }
        dataWidth = nWidth;
        dataHeight = nHeight;
        if (autoChange) {
            this.handler.sendEmptyMessage(MSG_SetViewSize);
        }
        if (this.cameraListener != null) {
            this.cameraListener.onVideoSizeChanged(dataWidth, dataHeight, true);
        }
        initOver = true;
        decodeFailed=false;
        return true;
    }
    /**
     * Frames that arrive while initOver is false are logged and dropped.
     */
    @Override
    public void sendRawBuf(IpCamPlayer ipcinfo, FrameData vframe_row) {
        if (initOver) {
                if (vframe_row != null) {
                    setFrameData(vframe_row,ipcinfo);
                }
        } else {
            Log.i("aaaa",("opengl render init faile = " + ipcinfo.deviceId));
        }
    }

    private byte[] frameBuffer;

    /**
     * In the YUV path, info.offset and info.length serve as width and height. In the decoder path,
     * each frame is copied to a new array of dataLength bytes and onFrame gets false for both
     * flags.
     */
    public void setFrameData(FrameData vframe_row,IpCamPlayer info) {
        if (decodeWay == 0) {
            if (autoChange && (dataWidth != vframe_row.info.offset || dataHeight != vframe_row.info.length)) {
                this.dataWidth = vframe_row.info.offset;
                this.dataHeight = vframe_row.info.length;
                handler.sendEmptyMessage(MSG_SetViewSize);
            }
            ((GLYuvRenderer) renderer).setFrame(vframe_row.info.data, vframe_row.info.offset, vframe_row.info.length);
        }else if(decodeWay==1){
                frameBuffer = new byte[vframe_row.dataLength];
                System.arraycopy(vframe_row.data, 0, frameBuffer, 0, frameBuffer.length);
                // Once a failure has been reported, frames are skipped until onFrameChange clears
                // decodeFailed; the flag is only set when a listener is registered.
                if(!decodeFailed) {
                    if (!onFrame(frameBuffer, 0, frameBuffer.length, false,  false)) {
                        if (cameraListener != null) {
                            cameraListener.onDecodeFailed(deviceId);
                            decodeFailed=true;
                        }
                    }
                }
        }
        requestRender();
    }

    /**
     * Raises snapShotPending on the renderer; snapShot2 instead calls takeSnapShot directly.
     */
    public void snapShot() {
        if (decodeWay == 0) {
            ((GLYuvRenderer) renderer).snapShotPending = true;
        }else if(decodeWay==1){
            ((GLTextureRenderer) renderer).snapShotPending = true;
        }
    }
    public void snapShot2() {
        if (decodeWay == 1) {
            ((GLTextureRenderer) renderer).takeSnapShot();
        }else if(decodeWay==0){
            ((GLYuvRenderer) renderer).takeSnapShot();
        }
    }

    /**
     * A failing decoder stop still lets the decoder be released; any other exception stops the
     * remaining steps. Afterwards decoder is null, so onFrame returns false.
     */
    public void releaseGl() {
        try {
            if (decodeSurface != null) {
                decodeSurface.release();
                decodeSurface = null;
            }
            if (decoder != null) {
                try {
                    decoder.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                decoder.release();
                decoder = null;
                decoding=false;
            }
            // The recorder is released after the decoder and before the renderer.
            if((recorder!=null)){
                recorder.release();
                recorder=null;
            }
            if (renderer != null) {
                if (renderer instanceof GLTextureRenderer) {
                    ((GLTextureRenderer) renderer).release();
                }else if (renderer instanceof GLYuvRenderer) {
                    ((GLYuvRenderer) renderer).release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Hands the listener to the renderer as well, so it must be called after initView has set
     * renderer.
     */
    public void setOpenGLCamraInterface(CameraCallback openGLCameraInfterface) {
        this.cameraListener=openGLCameraInfterface;
        if (decodeWay == 0) {
            ((GLYuvRenderer) renderer).cameraCallback = openGLCameraInfterface;
        }else if(decodeWay==1){
            ((GLTextureRenderer) renderer).cameraCallback = openGLCameraInfterface;
        }
    }
    /**
     * Any decodeWay other than 0 is treated as the texture renderer.
     */
    public void setisbigscreen(boolean isbigscreen) {
        if (decodeWay == 0) {
            ((GLYuvRenderer) renderer).isBigScreen = isbigscreen;
        }else{
            ((GLTextureRenderer) renderer).isBigScreen = isbigscreen;
        }
    }
    /**
     * Needs the GLTextureRenderer installed by initView for its SurfaceTexture. If creation
     * throws, the error is logged and decoder may remain null, so onFrame returns false.
     */
    private void createDecoder(int videoWidth, int videoHeight) {
        try {
            decodeSurface = new Surface(((GLTextureRenderer) renderer).getSurfaceTexture());
            decoder = MediaCodec.createDecoderByType(MIME_TYPE);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, videoWidth,
                    videoHeight);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
            decoder.configure(format, decodeSurface, null, 0);
            decoder.start();
        } catch (Exception e) {
            Log.i("aaaa",("createMeadiaCodec error:"+e.toString()));
        }
    }
    /**
     * Calls reset whether or not decoding failed, returning the same codec instance to an
     * unconfigured state so it can be configured for the new size on the existing decodeSurface.
     * The failure check only adds a log line.
     */
    private void reconfigureDecoder(int nWidth, int nHeight) {
        try {
            if(decoder!=null){
                Log.i("aaaa",("OLD:"+dataWidth+"NEW:"+nWidth));
                if(decodeFailed){
                    Log.i("aaaa","RESET DECODE");
                }
                    decoder.reset();
                MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, nWidth,
                        nHeight);
                decoder.configure(format, decodeSurface, null, 0);
                decoder.start();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private Context context;
    private float scale = 1.0f;
    private static final int MSG_SetViewSize = 100;
    /**
     * Bound to the main looper, so setViewSize always runs on the UI thread whatever thread posts
     * the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SetViewSize:
                    try {
                        // Keeps the data aspect ratio at the current width: data 1280x720 with
                        // view width 1080 gives 720*1080/1280 = 607.5, truncated to 607.
                        viewHeight = (int) ((float) (dataHeight * viewWidth) / dataWidth);
                        setViewSize(viewWidth, viewHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }

        }
    };
    private final float zoomFactor = 1.0f;
    private float base = 1.0f;
    private String deviceId;
}
