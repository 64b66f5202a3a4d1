/*
 * Holds a product's detail fields together with a list of ProKindColor entries, each pairing an
 * int procolorid with a String proid and a String procolorval. All state is mutable through plain
 * getters and setters with no validation. The implicit constructor leaves ints at 0, proprice at
 * 0.0 and every reference, including kindColorList, null. Nothing here relates the list to
 * procolor or procolorval, so keeping them consistent is up to the caller.
 */
package com.renmenix.easyringv3.bean;

import java.util.List;

/**
 * 商品信息
 */
public class ProductInfo {

    private int id;
    /**
     * proprice is a double here, while ProductBean uses float and OrderBean int for a field of the
     * same name. Copying into those beans therefore loses precision or truncates.
     */
    private double proprice;
    private String prodes;
    private String imgname;
    private int proleftcnt;
    private int infoid;
    private int prokind;
    private String proImageName;
    private String proImageType;
    /**
     * kindColorList starts null, not empty, so callers that iterate it must set a list first or
     * check for null.
     */
    private List<ProKindColor> kindColorList;
    private String prospec;
    private String procolorval;
    private int protype;
    private String prono;
    private String proname;
    /**
     * procolor is an int while procolorval is a String, and this class keeps no link between the
     * two.
     */
    private int procolor;
    private String proparams;

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getProprice() {
        return this.proprice;
    }

    public void setProprice(double proprice) {
        this.proprice = proprice;
    }

    public String getProdes() {
        return this.prodes;
    }

    public void setProdes(String prodes) {
        this.prodes = prodes;
    }

    public String getImgname() {
        return this.imgname;
    }

    public void setImgname(String imgname) {
        this.imgname = imgname;
    }

    public int getProleftcnt() {
        return this.proleftcnt;
    }

    public void setProleftcnt(int proleftcnt) {
        this.proleftcnt = proleftcnt;
    }

    public int getInfoid() {
        return this.infoid;
    }

    public void setInfoid(int infoid) {
        this.infoid = infoid;
    }

    public int getProkind() {
        return this.prokind;
    }

    public void setProkind(int prokind) {
        this.prokind = prokind;
    }

    public String getProImageName() {
        return this.proImageName;
    }

    public void setProImageName(String proImageName) {
        this.proImageName = proImageName;
    }

    public String getProImageType() {
        return this.proImageType;
    }

    public void setProImageType(String proImageType) {
        this.proImageType = proImageType;
    }

    public List<ProKindColor> getKindColorList() {
        return this.kindColorList;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list are seen through
     * getKindColorList, and the reverse.
     */
    public void setKindColorList(List<ProKindColor> kindColorList) {
        this.kindColorList = kindColorList;
    }

    public String getProspec() {
        return this.prospec;
    }

    public void setProspec(String prospec) {
        this.prospec = prospec;
    }

    public String getProcolorval() {
        return this.procolorval;
    }

    public void setProcolorval(String procolorval) {
        this.procolorval = procolorval;
    }

    public int getProtype() {
        return this.protype;
    }

    public void setProtype(int protype) {
        this.protype = protype;
    }

    public String getProno() {
        return this.prono;
    }

    public void setProno(String prono) {
        this.prono = prono;
    }

    public String getProname() {
        return this.proname;
    }

    public void setProname(String proname) {
        this.proname = proname;
    }

    public int getProcolor() {
        return this.procolor;
    }

    public void setProcolor(int procolor) {
        this.procolor = procolor;
    }

    public String getProparams() {
        return this.proparams;
    }

    public void setProparams(String proparams) {
        this.proparams = proparams;
    }

    /**
     * Declared static, so entries can be built with new ProductInfo.ProKindColor() without an
     * outer ProductInfo instance.
     */
    public static class ProKindColor {
        private int procolorid;
        /**
         * proid is a String here, while the outer id and infoid are ints, so matching an entry to
         * its product needs a conversion.
         */
        private String proid;
        private String procolorval;

        public int getProcolorid() {
            return this.procolorid;
        }

        public void setProcolorid(int procolorid) {
            this.procolorid = procolorid;
        }

        public String getProid() {
            return this.proid;
        }

        public void setProid(String proid) {
            this.proid = proid;
        }

        public String getProcolorval() {
            return this.procolorval;
        }

        public void setProcolorval(String procolorval) {
            this.procolorval = procolorval;
        }
    }
}
