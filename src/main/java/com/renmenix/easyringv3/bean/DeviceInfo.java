/*
 * Holds one device's identity, credentials, status, channel index, mode and an optional snapshot
 * Bitmap as public mutable fields. Callers read and write these fields directly, with no
 * accessors.
 */
package com.renmenix.easyringv3.bean;

import android.graphics.Bitmap;

public class DeviceInfo {
    public long DBID;
    public String UUID;
    public String NickName;
    public String UID;
    public String View_Account;
    public String Password;
    public String Status;
    public int ChannelIndex;
    /* Video Data */
    public Bitmap Snapshot;
    public boolean Online;
    public int Mode;
    /* Connect Count */
    public int connect_count = 0;
    /* Change password or not */
    public boolean ChangePassword = false;

    /**
     * Leaves DBID at 0 and Snapshot null. Online is set false explicitly.
     */
    public DeviceInfo(String uuid, String nickname, String uid, String view_acc, String view_pwd, String status, int ch_index) {
        UUID = uuid;
        NickName = nickname;
        UID = uid;
        View_Account = view_acc;
        Password = view_pwd;
        Status = status;
        ChannelIndex = ch_index;
        Online = false;
    }

    /**
     * Like the constructor above, but also takes the database id and snapshot. The Bitmap
     * reference is stored, not copied.
     */
    public DeviceInfo(long dbid, String uuid, String nickname, String uid, String view_acc, String view_pwd, String status, int ch_index, Bitmap snapshot) {
        DBID = dbid;
        UUID = uuid;
        NickName = nickname;
        UID = uid;
        View_Account = view_acc;
        Password = view_pwd;
        Status = status;
        ChannelIndex = ch_index;
        Snapshot = snapshot;
        Online = false;
    }

    /**
     * Leaves every field at its default: null Strings and Bitmap, 0 for DBID, ChannelIndex and
     * Mode, and false for Online. connect_count and ChangePassword still take their initializers.
     */
    public DeviceInfo() {

    }

}
