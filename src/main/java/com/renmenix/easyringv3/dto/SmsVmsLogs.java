/*
 * Holds one log row for an outgoing SMS or voice message: the user id, the receiving number, the
 * text, and the status fields returned by Alibaba Cloud. Every String setter trims surrounding
 * whitespace and passes null through unchanged, so stored strings never keep leading or trailing
 * spaces. The Integer and Date setters store their argument as given.
 */
package com.renmenix.easyringv3.dto;

import java.util.Date;

public class SmsVmsLogs {
    private Integer id;

    private Integer userId;

    private Integer msgType;//消息类型

    private String receivePhone;//接收的手机号码

    private String content;//短信内容

    private String aliCode;//阿里云响应的状态码

    private String aliMsg;//阿里云响应的状态信息

    private String aliBizId;//阿里云响应的发送回执流水号

    private String aliReqId;//阿里云响应唯一请求id

    private String aliCallId; //外呼的 vms

    /**
     * The setter keeps the caller's Date object without copying it, so later changes to that
     * object show up here.
     */
    private Date createTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getMsgType() {
        return msgType;
    }

    public void setMsgType(Integer msgType) {
        this.msgType = msgType;
    }

    public String getReceivePhone() {
        return receivePhone;
    }

    public void setReceivePhone(String receivePhone) {
        // Trims, so " 12345 " is stored as "12345"; a null argument stays null rather than
        // throwing.
        this.receivePhone = receivePhone == null ? null : receivePhone.trim();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        // Trimming also strips leading and trailing line breaks from the message text, so the
        // stored content can differ from what was passed in.
        this.content = content == null ? null : content.trim();
    }

    public String getAliCode() {
        return aliCode;
    }

    public void setAliCode(String aliCode) {
        this.aliCode = aliCode == null ? null : aliCode.trim();
    }

    public String getAliMsg() {
        return aliMsg;
    }

    public void setAliMsg(String aliMsg) {
        this.aliMsg = aliMsg == null ? null : aliMsg.trim();
    }

    public String getAliBizId() {
        return aliBizId;
    }

    public void setAliBizId(String aliBizId) {
        this.aliBizId = aliBizId == null ? null : aliBizId.trim();
    }

    public String getAliReqId() {
        return aliReqId;
    }

    public void setAliReqId(String aliReqId) {
        this.aliReqId = aliReqId == null ? null : aliReqId.trim();
    }

    public String getAliCallId() {
        return aliCallId;
    }

    public void setAliCallId(String aliCallId) {
        this.aliCallId = aliCallId == null ? null : aliCallId.trim();
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
