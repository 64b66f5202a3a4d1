/*
 * Mutable record for one service order. Ids, prices, count, status, user and service type are
 * ints. Names, image path, did, order number, validity, creation time and service number are
 * Strings. The class has only getters and setters. totalprice, price and cnt are stored
 * independently, and nothing here derives one from the others.
 */
package com.renmenix.easyringv3.bean;

public class MoreServiceOrderBean {

    private int id;
    private String servicename;
    private String imgpath;
    private int mesgid;
    /**
     * Set independently of price and cnt, and not recomputed when either changes. For example,
     * price 30 and cnt 2 leave this at whatever was last set, not 60.
     */
    private int totalprice;
    private String did;
    private String orderno;
    private String vilidetime;
    /**
     * An int code whose values this class does not define.
     */
    private int status;
    private int cnt;
    private int serviceid;
    private int price;
    private int userid;
    /**
     * An int here, while MoreServiceBean and MoreServiceDetailBean hold servicetype as a String.
     * Moving a value between them needs Integer.parseInt, which throws on non-numeric text, or
     * String.valueOf in the other direction.
     */
    private int servicetype;
    /**
     * Like vilidetime, a plain String with no date parsing or format check applied.
     */
    private String createtime;
    private String serviceno;
    private String mesgname;

    public int getId() {
        return id;
    }

    public String getServicename() {
        return servicename;
    }

    public String getImgpath() {
        return imgpath;
    }

    public int getMesgid() {
        return mesgid;
    }

    public int getTotalprice() {
        return totalprice;
    }

    public String getDid() {
        return did;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getVilidetime() {
        return vilidetime;
    }

    public int getStatus() {
        return status;
    }

    public int getCnt() {
        return cnt;
    }

    public int getServiceid() {
        return serviceid;
    }

    public int getPrice() {
        return price;
    }

    public int getUserid() {
        return userid;
    }

    public int getServicetype() {
        return servicetype;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getServiceno() {
        return serviceno;
    }

    public String getMesgname() {
        return mesgname;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServicename(String servicename) {
        this.servicename = servicename;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setMesgid(int mesgid) {
        this.mesgid = mesgid;
    }

    public void setTotalprice(int totalprice) {
        this.totalprice = totalprice;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public void setVilidetime(String vilidetime) {
        this.vilidetime = vilidetime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public void setServiceid(int serviceid) {
        this.serviceid = serviceid;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setServicetype(int servicetype) {
        this.servicetype = servicetype;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public void setServiceno(String serviceno) {
        this.serviceno = serviceno;
    }

    public void setMesgname(String mesgname) {
        this.mesgname = mesgname;
    }
}
