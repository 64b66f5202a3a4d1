/*
 * Binds the native push library, which is loaded once when the class is first used. A failed load
 * is only printed, so later native calls throw UnsatisfiedLinkError.
 */
package com.torbemex.ppcs_api;

public class DPS_API {
    static {
        try {
            System.loadLibrary("DPS_API_PPCS");
        } catch( UnsatisfiedLinkError e ) {
            System.out.println("!!!!! loadLibrary(DPS_API_PPCS), Error:" + e.getMessage());
        }
    }

    public native static String DPS_GetAPIVersion(int[] ver);
    public native static int DPS_DeInitialize();
    public native static int DPS_Initialize(String host, int port, String id, int buf);
    public native static int DPS_GetLastAliveTime(int[] time);
    public native static int DPS_RecvNotify(String DeviceID, byte[] Msg, int[] MsgSize, int TimeOut);
}
