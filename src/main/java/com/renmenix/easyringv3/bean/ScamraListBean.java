/*
 * Parses one fixed-size camera record from a raw byte buffer into an IP string, a camera id string
 * and an int port. It also adds an isAdded flag that the bytes do not carry, which starts false
 * and changes only through setIsAdded.
 */
package com.renmenix.easyringv3.bean;

import com.renmenix.easyringv3.util.ByteUtils;
import com.renmenix.easyringv3.util.ToastUtil;

/**
 * 搜索摄像机列表的bean
 */
public class ScamraListBean {
    /*IP 20  CAM_ID 32  PORT 4*/
    private String IP;
    private String camID;
    private int port;
    private boolean isAdded;//此摄像机是否已添加

    /**
     * bytes must hold at least 56 bytes from index 0: 20 for the IP, then 32 for the id at offset
     * 20, then 4 for the port at offset 52. A shorter array makes System.arraycopy throw
     * ArrayIndexOutOfBoundsException, and a null one throws NullPointerException. Any bytes after
     * index 55 are ignored.
     */
    public ScamraListBean(byte[] bytes) {
        byte[] IP = new byte[20];
        byte[] camid = new byte[32];
        byte[] port = new byte[4];
        //因为byte数组不能截取，所以新建立字节数组
        System.arraycopy(bytes, 0, IP, 0, 20);
        this.IP = ToastUtil.bytesToString(IP);
        System.arraycopy(bytes, 20, camid, 0, 32);
        this.camID = ToastUtil.bytesToString(camid);
        System.arraycopy(bytes, 52, port, 0, 4);
        this.port = ByteUtils.bytesToInt(port);
    }

    public String getCamID() {
        return camID;
    }

    public String getIP() {
        return IP;
    }

    public int getPort() {
        return port;
    }

    public boolean isAdded() {
        return isAdded;
    }

    public void setIsAdded(boolean isAdded) {
        this.isAdded = isAdded;
    }

    @Override
    public String toString() {
        return "ScamraListBean{" +
                "IP='" + IP + '\'' +
                ", camID='" + camID + '\'' +
                ", port='" + port + '\'' +
                '}';
    }
}
