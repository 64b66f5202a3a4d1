/*
 * Built whole through the constructor and read through getters with no setters, so a room's values
 * never change after creation. The room number is an int while the alarm switch is text, so
 * checking the switch means comparing strings against "0".
 */
package com.renmenix.easyringv3.bean;

/**
 * One live room: picture URL, name, number, type text and alarm switch ("0" = on).
 */
public class ZhiboBean {
    private String url;
    private String roomName;
    private int roomNumber;
    private String roomType;
    private String alarm;

    public ZhiboBean(String url, String roomName, int roomNumber, String roomType, String alarm) {
        this.url = url;
        this.roomName = roomName;
        this.roomNumber = roomNumber;
        this.roomType = roomType;
        this.alarm = alarm;
    }

    public String getUrl() {
        return url;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomNumber() {
        return roomNumber;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getAlarm() {
        return alarm;
    }
}
