// Stand-in for the TUTK IOTC P2P SDK: one result of IOTCAPIs.IOTC_Lan_Search.
package com.tutk.IOTC;

public class st_LanSearchInfo {
    /** The device UID, NUL-padded to 21 bytes. */
    public byte[] UID = new byte[21];
}
