/*
 * Pairs a day string with an int count; the count defaults to 0 and the day to null.
 */
package com.renmenix.easyringv3.dto;

public class WhichDayOfMonth {

    private int cnt;
    private String day;

    public int getCnt() {
        return cnt;
    }

    public String getDay() {
        return day;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
