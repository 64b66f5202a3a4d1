/*
 * Mirrors one alarm sensor's settings as fields: byte arrays for the ID, name and the two link
 * fields, and ints for the rest. Every field except type is public, so code may reach it directly
 * or through its getter and setter. toString prints type first and renders each byte array as a
 * list of numbers through Arrays.toString.
 */
package com.renmenix.easyringv3.bean;

import java.util.Arrays;

/**
 * 所有报警设备的参数类
 */
public class SensorBaseBean {
    /**
     * The sizes 12 and 20 hold only for the initial arrays. The setters replace the reference with
     * whatever array is passed, without checking its length.
     */
    public byte[] szDevID = new byte[12];/* 设备ID */
    public byte[] szDevName = new byte[20];
    public int Signal;		        //信号强度
    public int Battery;		        //电池电量
    public int SensorSwitch;	    //开关状态
    public int LinkCamera;		    //关联的设备
    public int CamPreset;

    public byte[] LinkSocket = new byte[20];
    public int SocketActivated;

    public byte[] LinkAlarm = new byte[20];

    public int sensitivity;//灵敏度
    /**
     * type is the only private field, so it starts at 0 and changes only through setType.
     */
    private int type;
    /**
     * The array getters return the field's own array, not a copy, so writing into the returned
     * array changes this bean.
     */
    public byte[] getSzDevID() {
        return szDevID;
    }

    public byte[] getSzDevName() {
        return szDevName;
    }

    public int getSignal() {
        return Signal;
    }

    public int getBattery() {
        return Battery;
    }

    public int getSensorSwitch() {
        return SensorSwitch;
    }

    public int getLinkCamera() {
        return LinkCamera;
    }

    public int getCamPreset() {
        return CamPreset;
    }

    public byte[] getLinkSocket() {
        return LinkSocket;
    }

    public int getSocketActivated() {
        return SocketActivated;
    }

    public byte[] getLinkAlarm() {
        return LinkAlarm;
    }

    public int getType() {
        return type;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public void setSzDevID(byte[] szDevID) {
        this.szDevID = szDevID;
    }

    public void setSzDevName(byte[] szDevName) {
        this.szDevName = szDevName;
    }

    public void setSignal(int signal) {
        Signal = signal;
    }

    public void setBattery(int battery) {
        Battery = battery;
    }

    public void setSensorSwitch(int sensorSwitch) {
        SensorSwitch = sensorSwitch;
    }

    public void setLinkCamera(int linkCamera) {
        LinkCamera = linkCamera;
    }

    public void setCamPreset(int camPreset) {
        CamPreset = camPreset;
    }

    public void setLinkSocket(byte[] linkSocket) {
        LinkSocket = linkSocket;
    }

    public void setSocketActivated(int socketActivated) {
        SocketActivated = socketActivated;
    }

    public void setLinkAlarm(byte[] linkAlarm) {
        LinkAlarm = linkAlarm;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * Leaves every int at 0 and every byte array zero-filled at its declared size.
     */
    public SensorBaseBean() {
    }

    @Override
    public String toString() {
        return "SensorBaseBean{" +
                "type=" + type +
                ", szDevID=" + Arrays.toString(szDevID) +
                ", szDevName=" + Arrays.toString(szDevName) +
                ", Signal=" + Signal +
                ", Battery=" + Battery +
                ", SensorSwitch=" + SensorSwitch +
                ", LinkCamera=" + LinkCamera +
                ", CamPreset=" + CamPreset +
                ", LinkSocket=" + Arrays.toString(LinkSocket) +
                ", SocketActivated=" + SocketActivated +
                ", LinkAlarm=" + Arrays.toString(LinkAlarm) +
                ", sensitivity=" + sensitivity +
                '}';
    }
}
