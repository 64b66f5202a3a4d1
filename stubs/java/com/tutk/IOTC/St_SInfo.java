// Stand-in for the TUTK IOTC P2P SDK: session information filled by IOTCAPIs.IOTC_Session_Check.
package com.tutk.IOTC;

/**
 * Holds only Mode, while the SDK's struct also reports details such as the remote IP and port.
 */
public class St_SInfo {
    /** 0 P2P, 1 relay, 2 LAN. */
    public int Mode;

    public St_SInfo() {
    }
}
