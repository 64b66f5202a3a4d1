/*
 * Holds one post's display values: type, an image URL, nickname, time and content. It also holds
 * three counts stored as Strings, a list of comment maps, a list of URLs and an isFirst flag. With
 * no no-argument constructor, every instance is built from the ten-value constructor. isFirst is
 * not among the constructor arguments and changes only through setFirst.
 */
package com.renmenix.easyringv3.bean;

import java.util.List;
import java.util.Map;

public class LifeCircleBean {
    /**
     * Takes arguments in field declaration order and stores both lists by reference. The three
     * counts are Strings, so the number 3 is passed as "3". Doing arithmetic on a count needs
     * Integer.parseInt, which throws NumberFormatException on non-numeric text.
     */
    public LifeCircleBean(String type, String touxiangUrl, String nickName, String time, String content, String zan_number, String comment_number, String tranf_number, List<Map<String, String>> comment_list, List<String> url) {
        this.type = type;
        this.touxiangUrl = touxiangUrl;
        this.nickName = nickName;
        this.time = time;
        this.content = content;
        this.zan_number = zan_number;
        this.comment_number = comment_number;
        this.tranf_number = tranf_number;
        this.comment_list = comment_list;
        this.url = url;
    }

    private String type;

    public String getType() {
        return type;
    }

    private String touxiangUrl;

    public String getTouxiangUrl() {
        return touxiangUrl;
    }

    private String nickName;

    public String getNickName() {
        return nickName;
    }

    private String time;

    public String getTime() {
        return time;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private String zan_number;

    public String getZan_number() {
        return zan_number;
    }

    private String comment_number;

    public String getComment_number() {
        return comment_number;
    }

    private String tranf_number;

    public String getTranf_number() {
        return tranf_number;
    }

    /**
     * Each comment is a map from String to String. This class fixes no keys for those maps.
     */
    private List<Map<String, String>> comment_list;

    public List<Map<String, String>> getComment_list() {
        return comment_list;
    }

    private List<String> url;

    public List<String> getUrl() {
        return url;
    }

    /**
     * Starts false because no constructor argument sets it.
     */
    private boolean isFirst;

    public boolean isFirst() {
        return isFirst;
    }

    /**
     * Named setFirst, matching the isFirst getter, the usual bean naming for a boolean property
     * called first.
     */
    public void setFirst(boolean first) {
        isFirst = first;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTouxiangUrl(String touxiangUrl) {
        this.touxiangUrl = touxiangUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setZan_number(String zan_number) {
        this.zan_number = zan_number;
    }

    public void setComment_number(String comment_number) {
        this.comment_number = comment_number;
    }

    public void setTranf_number(String tranf_number) {
        this.tranf_number = tranf_number;
    }

    public void setComment_list(List<Map<String, String>> comment_list) {
        this.comment_list = comment_list;
    }

    public void setUrl(List<String> url) {
        this.url = url;
    }
}
