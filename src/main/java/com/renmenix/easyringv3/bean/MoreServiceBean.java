/*
 * Serializable record for one service offering. It holds description and mark text, an id, an
 * image path, a name, service number and type, and an int left. Each field has a getter and a
 * setter, and there is no other logic.
 */
package com.renmenix.easyringv3.bean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the computed one changes when fields are added or renamed.
 * Earlier serialized copies then fail to deserialize.
 */
public class MoreServiceBean implements Serializable {

    private String des;
    private String mark;
    private int id;
    private String imgpath;
    private String name;
    private String serviceno;
    private String servicetype;
    /**
     * Only the implicit no-argument constructor exists, so this starts at 0 and the Strings start
     * null until set.
     */
    private int left;


    public int getLeft() {
        return left;
    }

    public String getDes() {
        return des;
    }

    public String getMark() {
        return mark;
    }

    public int getId() {
        return id;
    }

    public String getImgpath() {
        return imgpath;
    }

    public String getName() {
        return name;
    }

    public String getServiceno() {
        return serviceno;
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceno(String serviceno) {
        this.serviceno = serviceno;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public void setLeft(int left) {
        this.left = left;
    }
}
