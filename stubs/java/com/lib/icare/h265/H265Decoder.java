// Stand-in for the native H.265 software decoder: only its one-time init is called; decoding is
// done by MediaCodec in the GL views.
package com.lib.icare.h265;

public class H265Decoder {
    public static void init265decoderWitch() {
    }
}
