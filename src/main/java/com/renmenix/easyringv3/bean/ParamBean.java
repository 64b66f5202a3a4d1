/*
 * Groups seven String values that are fixed at construction and can each be replaced through a
 * setter. ServiceProductBean holds one of these and calls its toString from its own toString, so
 * this rendering becomes part of that output.
 */
package com.renmenix.easyringv3.bean;

public class ParamBean {
    private String brand;
    private String place;
    private String sellDate;
    private String specifications;
    private String usefor;
    private String usetime;
    private String weight;

    /**
     * The only constructor needs all seven values in this exact order. Every parameter is a
     * String, so swapping two arguments still compiles, and call sites must match the order by
     * position. Any argument may be null, since nothing here checks them.
     */
    public ParamBean(String brand, String place, String sellDate, String specifications, String usefor, String usetime, String weight) {
        this.brand = brand;
        this.place = place;
        this.sellDate = sellDate;
        this.specifications = specifications;
        this.usefor = usefor;
        this.usetime = usetime;
        this.weight = weight;
    }

    public String getBrand() {
        return brand;
    }

    public String getPlace() {
        return place;
    }

    public String getSellDate() {
        return sellDate;
    }

    public String getSpecifications() {
        return specifications;
    }

    public String getUsefor() {
        return usefor;
    }

    public String getUsetime() {
        return usetime;
    }

    public String getWeight() {
        return weight;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public void setSellDate(String sellDate) {
        this.sellDate = sellDate;
    }

    public void setSpecifications(String specifications) {
        this.specifications = specifications;
    }

    public void setUsefor(String usefor) {
        this.usefor = usefor;
    }

    public void setUsetime(String usetime) {
        this.usetime = usetime;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field appears as 'null' inside the
        // quotes rather than being left out.
        return "ParamBean{" +
                "brand='" + brand + '\'' +
                ", place='" + place + '\'' +
                ", sellDate='" + sellDate + '\'' +
                ", specifications='" + specifications + '\'' +
                ", usefor='" + usefor + '\'' +
                ", usetime='" + usetime + '\'' +
                ", weight='" + weight + '\'' +
                '}';
    }
}
