// Stand-in for the native ADPCM codec library: the library only resets its state; the fake
// devices send G.711 A-law, so no ADPCM data is ever coded.
package com.lib.icare.adpcm;

public class ADPCMUtil {
    public static void resetEncoder() {
    }

    public static void resetDecoder() {
    }
}
