/*
 * Holds one cart entry, filled in one of two field groups depending on the constructor used:
 * price, cnt, color, no, name, path and pid, or serviceno, pronum, vilidetime, mesgid, sername and
 * mesg. Both full constructors set id, price, type and isCheck. colorName, did, serid and
 * serverType are set only through setters. isCheck is a mutable flag changed through setIsCheck,
 * and the class implements Serializable so Java serialization can write it.
 */
package com.renmenix.easyringv3.bean;

import java.io.Serializable;

/**
 * 购物车实体类
 */
public class ShopCarBean implements Serializable {

    private int id;
    /**
     * price is a double shared by both groups. The first full constructor stores a double
     * directly, while the second widens its int argument, so 25 becomes 25.0.
     */
    private double price;
    /**
     * cnt is a String, so any quantity arithmetic needs the caller to parse it first.
     */
    private String cnt;
    private int color;
    private String colorName;
    private String no;
    private String name;
    private String path;
    private int pid;
    /**
     * isCheck is false after the no-arg constructor, set by both full constructors, and changed
     * afterwards only through setIsCheck.
     */
    private boolean isCheck;

    private String serviceno;
    private String pronum;
    private String vilidetime;
    private int mesgid;
    private String sername;
    private String mesg;
    private String type;
    private String serverType;

    private String did;
    private int serid;


    @Override
    public String toString() {
        // Every field value is quoted, including numbers such as price and mesgid, while isCheck
        // is printed bare. colorName and serverType do not appear in the output.
        return "ShopCarBean{" +
                "id='" + id + '\'' +
                ", price='" + price + '\'' +
                ", cnt='" + cnt + '\'' +
                ", color='" + color + '\'' +
                ", no='" + no + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", pid='" + pid + '\'' +
                ", isCheck=" + isCheck +
                ", serviceno='" + serviceno + '\'' +
                ", pronum='" + pronum + '\'' +
                ", vilidetime='" + vilidetime + '\'' +
                ", mesgid='" + mesgid + '\'' +
                ", sername='" + sername + '\'' +
                ", mesg='" + mesg + '\'' +
                ", type='" + type + '\'' +
                ", did='" + did + '\'' +
                ", serid='" + serid + '\'' +
                '}';
    }

    public String getCnt() {
        return cnt;
    }

    public int getColor() {
        return color;
    }

    public String getColorName() {
        return colorName;
    }

    public String getDid() {
        return did;
    }

    public int getId() {
        return id;
    }

    public String getMesg() {
        return mesg;
    }

    public int getMesgid() {
        return mesgid;
    }

    public String getName() {
        return name;
    }

    public String getNo() {
        return no;
    }

    public String getPath() {
        return path;
    }

    public int getPid() {
        return pid;
    }

    public double getPrice() {
        return price;
    }

    public String getPronum() {
        return pronum;
    }

    public int getSerid() {
        return serid;
    }

    public String getSername() {
        return sername;
    }

    public String getServerType() {
        return serverType;
    }

    public String getServiceno() {
        return serviceno;
    }

    public String getType() {
        return type;
    }

    public String getVilidetime() {
        return vilidetime;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCnt(String cnt) {
        this.cnt = cnt;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public void setMesgid(int mesgid) {
        this.mesgid = mesgid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPronum(String pronum) {
        this.pronum = pronum;
    }

    public void setSerid(int serid) {
        this.serid = serid;
    }

    public void setSername(String sername) {
        this.sername = sername;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public void setServiceno(String serviceno) {
        this.serviceno = serviceno;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVilidetime(String vilidetime) {
        this.vilidetime = vilidetime;
    }

    /**
     * Leaves every field at its default: 0 for ints, 0.0 for price, false for isCheck and null for
     * Strings.
     */
    public ShopCarBean() {
    }

    /**
     * Leaves the serviceno group, colorName, did, serid and serverType at their defaults. color
     * here is an int, separate from the String colorName, which only setColorName fills.
     */
    public ShopCarBean(int id, double price, String cnt, int color, String no, String name, String path, int pid, boolean isCheck, String type) {
        this.id = id;
        this.price = price;
        this.cnt = cnt;
        this.color = color;
        this.no = no;
        this.name = name;
        this.path = path;
        this.pid = pid;
        this.isCheck = isCheck;
        this.type = type;
    }

    /**
     * price comes before vilidetime, and isCheck is the last parameter, after type; the other full
     * constructor puts isCheck before type. cnt, color, no, name, path and pid stay at their
     * defaults.
     */
    public ShopCarBean(int id, String serviceno, String pronum, int price, String vilidetime, int mesgid, String sername, String mesg, String type, boolean isCheck) {
        this.id = id;
        this.serviceno = serviceno;
        this.pronum = pronum;
        this.price = price;
        this.vilidetime = vilidetime;
        this.mesgid = mesgid;
        this.sername = sername;
        this.mesg = mesg;
        this.type = type;
        this.isCheck = isCheck;
    }
}
