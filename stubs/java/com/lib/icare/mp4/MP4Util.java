// Stand-in for the native MP4 / audio codec library: G.711 A-law <-> 16-bit PCM (the ITU-T G.711
// segment rule) and an MP4 writer on android.media.MediaMuxer (one recording at a time, video
// track only: the H.264 frames as they arrive; audio is not written).
package com.lib.icare.mp4;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.nio.ByteBuffer;

public class MP4Util {
    private static final String TAG = "MP4Util";
    private static final int[] SEGMENT_END = {0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF};

    private static MediaMuxer muxer;
    private static int videoTrack = -1;
    private static boolean started;
    private static long videoFrames;

    /**
     * Decodes inLen A-law bytes of in into little-endian 16-bit PCM in out (at most outLen
     * bytes); returns the PCM bytes written.
     */
    public static int decodeG711A(byte[] out, int outLen, byte[] in, int inLen) {
        int n = Math.min(Math.min(inLen, in.length), Math.min(outLen, out.length) / 2);
        for (int i = 0; i < n; i++) {
            int s = alawToLinear(in[i]);
            out[2 * i] = (byte) s;
            out[2 * i + 1] = (byte) (s >> 8);
        }
        return n * 2;
    }

    /**
     * Encodes inLen bytes of little-endian 16-bit PCM from in into A-law in out (at most outLen
     * bytes); returns the A-law bytes written.
     */
    public static int encodeG711A(byte[] out, int outLen, byte[] in, int inLen) {
        int n = Math.min(Math.min(inLen, in.length) / 2, Math.min(outLen, out.length));
        for (int i = 0; i < n; i++) {
            short s = (short) ((in[2 * i] & 0xff) | (in[2 * i + 1] << 8));
            out[i] = linearToAlaw(s);
        }
        return n;
    }

    static int alawToLinear(byte a) {
        int v = (a ^ 0x55) & 0xff;
        int t = (v & 0x0f) << 4;
        int seg = (v & 0x70) >> 4;
        if (seg == 0) {
            t += 8;
        } else {
            t += 0x108;
            if (seg > 1) {
                t <<= seg - 1;
            }
        }
        return (v & 0x80) != 0 ? t : -t;
    }

    static byte linearToAlaw(short pcm) {
        int v = pcm >> 3;
        int mask;
        if (v >= 0) {
            mask = 0xD5;
        } else {
            mask = 0x55;
            v = -v - 1;
        }
        int seg = 0;
        while (seg < 8 && v > SEGMENT_END[seg]) {
            seg++;
        }
        if (seg >= 8) {
            return (byte) (0x7F ^ mask);
        }
        int aval = seg << 4;
        aval |= seg < 2 ? (v >> 1) & 0x0F : (v >> seg) & 0x0F;
        return (byte) (aval ^ mask);
    }

    /**
     * Opens an MP4 file of width x height video at path; 1 on success, 0 when it cannot be made.
     */
    public static synchronized int initMp4Encoder(String path, int width, int height, int sampleRate, int unused) {
        closeMp4Encoder();
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            videoTrack = muxer.addTrack(format);
            videoFrames = 0;
            started = false;
            return 1;
        } catch (Exception e) {
            Log.i(TAG, "initMp4Encoder: " + e);
            release();
            return 0;
        }
    }

    /** Appends one video frame (an access unit of length len) at fps frames a second. */
    public static synchronized int mp4VEncode(byte[] frame, int len, int fps) {
        if (muxer == null || videoTrack < 0 || frame == null || len <= 0) {
            return -1;
        }
        try {
            if (!started) {
                muxer.start();
                started = true;
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int nal = len > 4 ? frame[4] & 0x1f : 0;
            int flags = (nal == 7 || nal == 5) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            info.set(0, len, videoFrames * 1000000L / Math.max(1, fps), flags);
            muxer.writeSampleData(videoTrack, ByteBuffer.wrap(frame, 0, len), info);
            videoFrames++;
            return len;
        } catch (Exception e) {
            Log.i(TAG, "mp4VEncode: " + e);
            return -1;
        }
    }

    /** Audio is not written to the file. */
    public static synchronized int mp4AEncode(byte[] pcm, int len, int sampleRate) {
        return muxer == null ? -1 : 0;
    }

    public static synchronized int closeMp4Encoder() {
        if (muxer == null) {
            return 0;
        }
        try {
            if (started) {
                muxer.stop();
            }
        } catch (Exception e) {
            Log.i(TAG, "closeMp4Encoder: " + e);
        }
        release();
        return 0;
    }

    private static void release() {
        if (muxer != null) {
            try {
                muxer.release();
            } catch (Exception e) {
                Log.i(TAG, "release: " + e);
            }
        }
        muxer = null;
        videoTrack = -1;
        started = false;
    }
}
