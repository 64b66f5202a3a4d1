/*
 * Mutable record for one service option. It holds description and mark text, a message id and
 * text, an int price, a validity string, a name, an id, an int left, a service type and a
 * selection flag. The class has getters and setters only.
 */
package com.renmenix.easyringv3.bean;

public class MoreServiceDetailBean {

    private String des;
    private String mesg;
    private int mesgid;
    /**
     * An int, whereas CartDataInfo keeps prices as doubles. Moving a value from there into
     * setPrice needs a cast that drops the fraction: (int) 9.9 gives 9.
     */
    private int price;
    private String vilidetime;
    private String name;
    private int id;
    private String mark;
    private int left;
    private String servicetype;

    /**
     * Public and also reachable through isCheck and setIsCheck, so direct writes and the setter
     * change the same field. It is false on construction.
     */
    public boolean isCheck;


    /**
     * Leaves every field at its default: null Strings, 0 for the ints and false for isCheck.
     */
    public MoreServiceDetailBean() {
    }

    public String getServicetype() {
        return servicetype;
    }

    public void setServicetype(String servicetype) {
        this.servicetype = servicetype;
    }

    public String getDes() {
        return des;
    }

    public String getMesg() {
        return mesg;
    }

    public int getMesgid() {
        return mesgid;
    }

    public int getPrice() {
        return price;
    }

    public String getVilidetime() {
        return vilidetime;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setMesg(String mesg) {
        this.mesg = mesg;
    }

    public void setMesgid(int mesgid) {
        this.mesgid = mesgid;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setVilidetime(String vilidetime) {
        this.vilidetime = vilidetime;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public String getMark() {
        return mark;
    }

    public int getLeft() {
        return left;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public void setLeft(int left) {
        this.left = left;
    }


    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }
}
