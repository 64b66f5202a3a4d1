/*
 * Extends CameraData with many public device-setting fields and two camera lists, one of
 * ToastUtil.CameraItem and one of ToastUtil.CamInfo. Each list is created empty with the object
 * and is changed in place by the add and clear methods. A reference obtained from getCamList or
 * getstCamList therefore keeps reflecting later adds and clears. The pairs getPlatForm/setPlatForm
 * and getPlatform/setPlatform both read and write the same platform field.
 */
package com.renmenix.easyringv3.bean;

import com.renmenix.easyringv3.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class HostDevBean extends CameraData {
    /**
     * Starts at -1 rather than the int default 0, so an untouched value can be told apart from an
     * assigned 0.
     */
    public int guard = -1;

    public int flg_position;

    public int flg_show_menu = 0;
    public String filename;
    public String path;
    public int quality = 0;
    public String dev_type;
    public int ledmode = 0;
    public int light1 = 0;
    public int light2 = 0;
    public int light3 = 0;
    public int light4 = 0;
    public int phonestroetime = 0;
    public int devstoretime = 0;
    public int bps = 0;
    public int fps = 0;
    public int h = 0;
    public int s = 0;
    public int b = 0;
    public int c = 0;
    public int envmode = 0;
    public int led_temp = 0;
    public int power = 0;
    public int signal = 0;
    public boolean iswrongpwd = false;
    public String platform;
    /**
     * False unless the six-argument constructor sets it.
     */
    public boolean isShareDevice;

    public boolean newpush = false;

    public int shareDeviceId = 0;
    public int remoteid = 0;


    /**
     * Public as well as returned by getCamList. Reassigning the field swaps the list that later
     * addCamera and clearCamList calls work on.
     */
    public List<ToastUtil.CameraItem> sCamerasList = new ArrayList<ToastUtil.CameraItem>();
    public List<ToastUtil.CamInfo> stCamerasList = new ArrayList<ToastUtil.CamInfo>();
    /**
     * Private, unlike the other flags here, so it is reachable only through setIsCheck and
     * isCheck. It is false on construction.
     */
    private boolean isCheck;


    public HostDevBean(String ringUUID, String ringName, String ringPwd, String devType) {
        super(ringUUID, ringName, ringPwd);
        this.dev_type = devType;
    }

    /**
     * The only constructor that assigns id, a field inherited from CameraData, and isShareDevice.
     */
    public HostDevBean(int id, String ringUUID, String ringName, String ringPwd, String devType, boolean isShareDevice) {
        super(ringUUID, ringName, ringPwd);
        this.id = id;
        this.dev_type = devType;
        this.isShareDevice = isShareDevice;
    }

    /**
     * Leaves dev_type null.
     */
    public HostDevBean(String ringUUID, String ringName, String ringPwd) {
        super(ringUUID, ringName, ringPwd);
    }

    public void addCamera(ToastUtil.CameraItem item) {
        sCamerasList.add(item);
    }

    public void addStCamera(ToastUtil.CamInfo item) {
        stCamerasList.add(item);
    }

    /**
     * Empties only sCamerasList; stCamerasList is emptied by clearstCamList.
     */
    public void clearCamList() {
        sCamerasList.clear();
    }

    public void clearstCamList() {
        stCamerasList.clear();
    }

    public List<ToastUtil.CameraItem> getCamList() {
        return sCamerasList;
    }

    public List<ToastUtil.CamInfo> getstCamList() {
        return stCamerasList;
    }

    public String getPlatForm() {
        return platform;
    }

    public void setPlatForm(String platform) {
        this.platform = platform;
    }

    public int getFlg_position() {
        return flg_position;
    }

    public void setFlg_position(int flg_position) {
        this.flg_position = flg_position;
    }

    /**
     * Prints four fields, one of them online, which is inherited from CameraData. The camera lists
     * and the remaining settings are left out.
     */
    @Override
    public String toString() {
        return "HostDevBean{" +
                "guard=" + guard +
                ", dev_type='" + dev_type + '\'' +
                ", flg_position=" + flg_position +
                ", online=" + online +
                '}';
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }


    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isCheck() {
        return isCheck;
    }
}
