/*
 * Holds one product row: int id, infoid and prokind, a name, a float price and an image path. It
 * implements Serializable so Java serialization can write it, and every field type it declares is
 * itself serializable.
 */
package com.renmenix.easyringv3.bean;

import java.io.Serializable;

/**
 * 商品
 */
public class ProductBean implements Serializable {

    private int id;
    private int infoid;
    private String proname;
    private float proprice;
    private int prokind;
    private String imgpath;

    /**
     * Leaves the ints at 0, proprice at 0.0 and both Strings null, for callers that fill the bean
     * through setters.
     */
    public ProductBean() {
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInfoid() {
        return this.infoid;
    }

    public void setInfoid(int infoid) {
        this.infoid = infoid;
    }

    public String getProname() {
        return this.proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public float getProprice() {
        return this.proprice;
    }

    public void setProprice(float proprice) {
        this.proprice = proprice;
    }

    public int getProkind() {
        return this.prokind;
    }

    public void setProkind(int prokind) {
        this.prokind = prokind;
    }

    public String getImgpath() {
        return this.imgpath;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    /**
     * Takes the six fields in declaration order. id, infoid and prokind are all ints, so mixing up
     * their positions compiles without error.
     */
    public ProductBean(int id, int infoid, String proname, float proprice, int prokind, String imgpath) {
        this.id = id;
        this.infoid = infoid;
        this.proname = proname;
        this.proprice = proprice;
        this.prokind = prokind;
        this.imgpath = imgpath;
    }
}
