/*
 * Serializable record of one LAN search result; its fields default to empty strings and 0.
 */
package com.ixrelor.ipcam.lib.stream;

import java.io.Serializable;

public class LanDeviceInfo implements Serializable {
    public String uid = "";
    public String address = "";
    public int type = 0;
}
