/*
 * Holds one device's id, IP address, port, payload bytes and online flag. The fields are public,
 * so callers can read or write them directly as well as through the getters.
 */
package com.renmenix.easyringv3.util;

/**
 * 设备信息
 */
public class DeviceInfo {
    public String uid;// 设备的id
    public boolean online;// 是否是在线设备
    public String ip;// 设备的ip地址
    public int port;// 端口号

    public byte[] getPayload() {
        return payload;
    }

    public byte[] payload;

    public String getUid() {
        return uid;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public DeviceInfo() {
    }

    @Override
    public String toString() {
        return "uid:" + uid + "   ip:" + ip + "   port:" + port;
    }

    public DeviceInfo(String uid, String ip, byte[] playload,int port) {
        this.uid = uid;
        this.ip = ip;
        this.port=port;
        // Keeps a reference to the given array, so later changes to it show through getPayload;
        // online is left false.
        this.payload= playload;
    }
}
