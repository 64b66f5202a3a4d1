/*
 * Holds one product entry with its scalar fields plus a ParamBean and an optional SpecBean, and
 * renders all of it through toString. Values arrive through the eleven-argument constructor and
 * can be replaced by setters. The constructor fills every field except specBean, which stays null
 * until setSpecBean is called.
 */
package com.renmenix.easyringv3.bean;

/**
 * 服务商品实体类
 */
public class ServiceProductBean {

    private int id;
    private String des;
    private int price;
    private String color;
    private String no;
    private String name;
    /**
     * left, type and kind are Strings while id and price are ints, so callers parse these Strings
     * before any numeric use.
     */
    private String left;
    private String type;
    private String kind;
    private String path;
    private ParamBean paramBean;
    private SpecBean specBean;

    /**
     * There is no no-arg constructor. The parameters run int, String, int, then seven consecutive
     * Strings from color to path, then the ParamBean. Swapping any of those seven Strings compiles
     * silently, so argument order at call sites decides which field gets which value.
     */
    public ServiceProductBean(int id, String des, int price, String color, String no, String name, String left, String type, String kind, String path, ParamBean paramBean) {
        this.id = id;
        this.des = des;
        this.price = price;
        this.color = color;
        this.no = no;
        this.name = name;
        this.left = left;
        this.type = type;
        this.kind = kind;
        this.path = path;
        this.paramBean = paramBean;
    }

    public String getColor() {
        return color;
    }

    public String getDes() {
        return des;
    }

    public int getId() {
        return id;
    }

    public String getKind() {
        return kind;
    }

    public String getLeft() {
        return left;
    }

    public String getName() {
        return name;
    }

    public String getNo() {
        return no;
    }

    public ParamBean getParamBean() {
        return paramBean;
    }

    public String getPath() {
        return path;
    }

    public int getPrice() {
        return price;
    }

    public SpecBean getSpecBean() {
        return specBean;
    }

    public String getType() {
        return type;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setLeft(String left) {
        this.left = left;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNo(String no) {
        this.no = no;
    }

    public void setParamBean(ParamBean paramBean) {
        this.paramBean = paramBean;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setSpecBean(SpecBean specBean) {
        this.specBean = specBean;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // paramBean is dereferenced through toString(), so this method needs a non-null paramBean
        // or it throws NullPointerException. specBean is concatenated directly and prints null
        // while unset. The ints id and price are shown inside quotes like the Strings.
        return "ServiceProductBean{" +
                "id='" + id + '\'' +
                ", des='" + des + '\'' +
                ", price='" + price + '\'' +
                ", color='" + color + '\'' +
                ", no='" + no + '\'' +
                ", name='" + name + '\'' +
                ", left='" + left + '\'' +
                ", type='" + type + '\'' +
                ", kind='" + kind + '\'' +
                ", path='" + path + '\'' +
                ", paramBean=" + paramBean.toString() +
                ", specBean=" + specBean +
                '}';
    }
}
