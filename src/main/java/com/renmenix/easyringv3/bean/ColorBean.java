/*
 * Holds an id and a colour value as two Strings. The accessors for colorval are named getColor and
 * setColor.
 */
package com.renmenix.easyringv3.bean;

public class ColorBean {

    private String id;

    private String colorval;

    public ColorBean(String id, String colorval) {
        this.id = id;
        this.colorval = colorval;
    }

    public String getColor() {
        return colorval;
    }

    public String getId() {
        return id;
    }

    public void setColor(String colorval) {
        this.colorval = colorval;
    }

    public void setId(String id) {
        this.id = id;
    }
}
