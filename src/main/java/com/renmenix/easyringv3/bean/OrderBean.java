/*
 * Holds one order record as plain mutable state, with each private field read and written only
 * through its own getter and setter. There is no validation, derivation or cross-field check. Only
 * the implicit no-arg constructor exists, so a new instance starts with every String field null
 * and every int field 0, and callers fill it field by field.
 */
package com.renmenix.easyringv3.bean;

/**
 * 订单
 */
public class OrderBean {

    private String proid;
    private String proname;
    /**
     * proprice and orderprice are whole-number ints, while ProductBean uses a float price and
     * ShopCarBean a double one, so values passed between these beans need conversion. Nothing here
     * computes orderprice from proprice or pronum.
     */
    private int proprice;
    private String orderdate;
    private String orderno;
    private String orderstate;
    private int orderprice;
    /**
     * pronum is kept as a String, so any arithmetic on it requires the caller to parse it first.
     */
    private String pronum;
    private String procolor;
    /**
     * id and userid are ints that read 0 until set, so a real 0 cannot be told apart from a value
     * that was never filled in.
     */
    private int id;
    private String buyersay;
    private String deliveryno;
    private String receiptid;
    private int userid;
    private String path;

    public String getProid() {
        return this.proid;
    }

    public void setProid(String proid) {
        this.proid = proid;
    }

    public String getProname() {
        return this.proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public int getProprice() {
        return this.proprice;
    }

    public void setProprice(int proprice) {
        this.proprice = proprice;
    }

    public String getOrderdate() {
        return this.orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getOrderno() {
        return this.orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getOrderstate() {
        return this.orderstate;
    }

    public void setOrderstate(String orderstate) {
        this.orderstate = orderstate;
    }

    public int getOrderprice() {
        return this.orderprice;
    }

    public void setOrderprice(int orderprice) {
        this.orderprice = orderprice;
    }

    public String getPronum() {
        return this.pronum;
    }

    public void setPronum(String pronum) {
        this.pronum = pronum;
    }

    public String getProcolor() {
        return this.procolor;
    }

    public void setProcolor(String procolor) {
        this.procolor = procolor;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBuyersay() {
        return this.buyersay;
    }

    public void setBuyersay(String buyersay) {
        this.buyersay = buyersay;
    }

    public String getDeliveryno() {
        return this.deliveryno;
    }

    public void setDeliveryno(String deliveryno) {
        this.deliveryno = deliveryno;
    }

    public String getReceiptid() {
        return this.receiptid;
    }

    public void setReceiptid(String receiptid) {
        this.receiptid = receiptid;
    }

    public int getUserid() {
        return this.userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
