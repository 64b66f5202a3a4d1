// Stand-in for the TUTK IOTC P2P SDK: one received audio/video frame and its 16-byte frame info
// (layout: AVIOCTRLDEFs.SFrameInfo).
package com.tutk.IOTC;

/**
 * state is ignored here, while the SDK's AVFrame keeps it as the frame state.
 */
public class AVFrame {
    private static final int[] SAMPLE_RATES = {8000, 11025, 12000, 16000, 22050, 24000, 32000, 44100, 48000};

    private final int frameNo;
    private final byte[] info;
    private final byte[] data;
    private final int size;

    public AVFrame(int frameNo, byte state, byte[] info, byte[] data, int size) {
        this.frameNo = frameNo;
        this.info = info == null ? new byte[AVIOCTRLDEFs.SFrameInfo.SIZE] : info;
        this.data = data;
        this.size = size;
    }

    /** Little-endian short at 0 of the frame info. */
    public short getCodecId() {
        return (short) ((info[0] & 0xff) | ((info[1] & 0xff) << 8));
    }

    /** Byte 2 of the frame info. */
    public byte getFlags() {
        return info[2];
    }

    /** Bits 2..5 of the flags select the rate; 0 is 8 kHz. */
    public static int getSamplerate(byte flags) {
        int index = (flags >> 2) & 0x0f;
        return index < SAMPLE_RATES.length ? SAMPLE_RATES[index] : 8000;
    }
}
