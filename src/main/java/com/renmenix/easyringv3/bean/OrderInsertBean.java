/*
 * Carries the three String values pid, orderid and ordertype, either all at once through the
 * three-argument constructor or one by one through setters. The no-arg constructor leaves all
 * three null.
 */
package com.renmenix.easyringv3.bean;

/**
 * 订单插入实体类
 */
public class OrderInsertBean {
    private String pid;
    private String orderid;
    private String ordertype;

    public OrderInsertBean() {
    }

    /**
     * Arguments are taken by position in the order pid, orderid, ordertype, with the orderType
     * parameter stored into ordertype.
     */
    public OrderInsertBean(String pid, String orderid, String orderType) {
        this.pid = pid;
        this.orderid = orderid;
        this.ordertype = orderType;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getOrdertype() {
        return ordertype;
    }

    public String getPid() {
        return pid;
    }

    public void setOrderid(String orderid) {
        this.orderid = orderid;
    }

    public void setOrdertype(String ordertype) {
        this.ordertype = ordertype;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }
}
