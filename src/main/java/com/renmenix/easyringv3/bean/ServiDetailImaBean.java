/*
 * Serializable holder for one image record, with ints imgNo and id and Strings imgType and
 * imgPath, each set through setters. The implicit constructor leaves the ints 0 and the Strings
 * null.
 */
package com.renmenix.easyringv3.bean;

import java.io.Serializable;

/**
* 订单服务详情图片实体类
 */
public class ServiDetailImaBean implements Serializable{

private int imgNo;
private String imgType;
private int id;
private String imgPath;

public int getImgNo() {
    return imgNo;
}

public void setImgNo(int imgNo) {
    this.imgNo = imgNo;
}

public String getImgType() {
    return imgType;
}

public void setImgType(String imgType) {
    this.imgType = imgType;
}

public int getId() {
    return id;
}

public void setId(int id) {
    this.id = id;
}

public String getImgPath() {
    return imgPath;
}

public void setImgPath(String imgPath) {
    this.imgPath = imgPath;
}
}
