/*
 * Models a cart as two lists: one of ProData product entries and one of ServiceData service
 * entries. Each entry is a plain record of values plus a selection flag. The outer lists are
 * public fields and also have getters and setters, so direct field access and the accessors read
 * and replace the same references. Every method only stores or returns a field. Nothing here
 * totals prices, counts entries or checks the selection flags.
 */
package com.renmenix.easyringv3.bean;

import java.util.List;

public class CartDataInfo {

    /**
     * With the no-argument constructor this stays null until set, so readers have to allow for
     * null as well as for an empty list.
     */
    public List<ProData> prosdata;
    public List<ServiceData> servicedata;

    /**
     * Leaves both lists null.
     */
    public CartDataInfo() {
    }

    public List<ProData> getProsdata() {
        return prosdata;
    }

    public List<ServiceData> getServicedata() {
        return servicedata;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * are visible through this object.
     */
    public void setProsdata(List<ProData> prosdata) {
        this.prosdata = prosdata;
    }

    public void setServicedata(List<ServiceData> servicedata) {
        this.servicedata = servicedata;
    }

    /**
     * Keeps both references exactly as passed, null included.
     */
    public CartDataInfo(List<ProData> prosdata, List<ServiceData> servicedata) {
        this.prosdata = prosdata;
        this.servicedata = servicedata;
    }

    /**
     * One product entry. Its constructors set the data fields but never isCheck, which starts
     * false until setIsCheck is called.
     */
    public static class ProData {

        private int id;
        private int pid;
        private int cnt;
        private String no;
        private String name;
        /**
         * A double, so adding several prices is subject to binary rounding: 0.1 + 0.2 yields
         * 0.30000000000000004, not 0.3.
         */
        private double price;
        private int color;
        private String path;
        private String type;
        private boolean isCheck;


        public ProData() {
        }

        public int getCnt() {
            return cnt;
        }

        public int getColor() {
            return color;
        }

        public int getId() {
            return id;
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

        public String getType() {
            return type;
        }

        public void setCnt(int cnt) {
            this.cnt = cnt;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public void setId(int id) {
            this.id = id;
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

        public void setType(String type) {
            this.type = type;
        }

        public void setIsCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }

        public boolean isCheck() {
            return isCheck;
        }

        /**
         * Takes arguments in field declaration order. no, name, path and type are all Strings, so
         * swapping two of them still compiles and only shows up as wrong values.
         */
        public ProData(int id, int pid, int cnt, String no, String name, double price, int color, String path, String type) {
            this.id = id;
            this.pid = pid;
            this.cnt = cnt;
            this.no = no;
            this.name = name;
            this.price = price;
            this.color = color;
            this.path = path;
            this.type = type;
        }
    }

    /**
     * One service entry. It handles the selection flag the same way ProData does: false on
     * construction and changed only through setIsCheck.
     */
    public static class ServiceData {

        private int id;
        private String did;
        private int pronum;
        private String type;
        private int serid;
        private int mesgid;
        private String mesg;
        /**
         * Also a double, so prices from both lists share one numeric type when combined.
         */
        private double price;
        private String serviceno;
        private String vilidetime;
        private String sername;
        private String imgname;
        private String addedservcietype;
        private boolean isCheck;


        public ServiceData() {
        }

        public String getAddedservcietype() {
            return addedservcietype;
        }

        public String getDid() {
            return did;
        }

        public int getId() {
            return id;
        }

        public String getImgname() {
            return imgname;
        }

        public String getMesg() {
            return mesg;
        }

        public int getMesgid() {
            return mesgid;
        }

        public double getPrice() {
            return price;
        }

        public int getPronum() {
            return pronum;
        }

        public int getSerid() {
            return serid;
        }

        public String getSername() {
            return sername;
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

        public void setAddedservcietype(String addedservcietype) {
            this.addedservcietype = addedservcietype;
        }

        public void setDid(String did) {
            this.did = did;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setImgname(String imgname) {
            this.imgname = imgname;
        }

        public void setMesg(String mesg) {
            this.mesg = mesg;
        }

        public void setMesgid(int mesgid) {
            this.mesgid = mesgid;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setPronum(int pronum) {
            this.pronum = pronum;
        }

        public void setSerid(int serid) {
            this.serid = serid;
        }

        public void setSername(String sername) {
            this.sername = sername;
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

        public void setIsCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }

        public boolean isCheck() {
            return isCheck;
        }

        /**
         * Takes thirteen arguments in field declaration order, leaving out only isCheck. Eight of
         * them are Strings, so two swapped String arguments still compile and only surface as
         * wrong values.
         */
        public ServiceData(int id, String did, int pronum, String type, int serid, int mesgid, String mesg, double price, String serviceno, String vilidetime, String sername, String imgname, String addedservcietype) {
            this.id = id;
            this.did = did;
            this.pronum = pronum;
            this.type = type;
            this.serid = serid;
            this.mesgid = mesgid;
            this.mesg = mesg;
            this.price = price;
            this.serviceno = serviceno;
            this.vilidetime = vilidetime;
            this.sername = sername;
            this.imgname = imgname;
            this.addedservcietype = addedservcietype;
        }
    }
}
