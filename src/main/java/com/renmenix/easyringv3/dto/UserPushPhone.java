/*
 * Plain holder for one alert number; only state has a setter, so a row's push state can change
 * while its id and number stay as they were.
 */
package com.renmenix.easyringv3.dto;

/**
 * One alert phone number of the account (row of adapter.PushPhoneAdapter): its id, the number and
 * its push state (0 and any other value get different labels in the row).
 */
public class UserPushPhone {

    private int id;

    private String pushPhone;

    private int state;

    public int getId() {
        return id;
    }

    public String getPushPhone() {
        return pushPhone;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
