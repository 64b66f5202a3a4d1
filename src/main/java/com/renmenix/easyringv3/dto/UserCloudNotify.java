/*
 * Holds a user's cloud notification quota and status as two parallel groups of Integer fields, one
 * for SMS and one for voice calls. Each group has a total count, a remaining count, a send or call
 * field and a state field. All getters and setters pass values through with no checks, so any
 * field may be null until set, and nothing keeps the remaining count at or below the total.
 */
package com.renmenix.easyringv3.dto;

public class UserCloudNotify {
    private Integer id;

    private Integer userId;

    private Integer smsTotalCount;

    private Integer smsLeftCount;

    /**
     * This is an Integer rather than a boolean, so it can be null or any number; the code here
     * gives it no fixed meaning.
     */
    private Integer smsIsSend;

    private Integer smsState;

    private Integer vmsTotalCount;

    private Integer vmsLeftCount;

    private Integer vmsIsCall;

    private Integer vmsState;


    public Integer getId() {
        return id;
    }

    public Integer getUserId() {
        return userId;
    }

    public Integer getSmsTotalCount() {
        return smsTotalCount;
    }

    public Integer getSmsLeftCount() {
        return smsLeftCount;
    }

    public Integer getSmsIsSend() {
        return smsIsSend;
    }

    public Integer getSmsState() {
        return smsState;
    }

    public Integer getVmsTotalCount() {
        return vmsTotalCount;
    }

    public Integer getVmsLeftCount() {
        return vmsLeftCount;
    }

    public Integer getVmsIsCall() {
        return vmsIsCall;
    }

    public Integer getVmsState() {
        return vmsState;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public void setSmsTotalCount(Integer smsTotalCount) {
        this.smsTotalCount = smsTotalCount;
    }

    public void setSmsLeftCount(Integer smsLeftCount) {
        this.smsLeftCount = smsLeftCount;
    }

    public void setSmsIsSend(Integer smsIsSend) {
        this.smsIsSend = smsIsSend;
    }

    public void setSmsState(Integer smsState) {
        this.smsState = smsState;
    }

    public void setVmsTotalCount(Integer vmsTotalCount) {
        this.vmsTotalCount = vmsTotalCount;
    }

    public void setVmsLeftCount(Integer vmsLeftCount) {
        this.vmsLeftCount = vmsLeftCount;
    }

    public void setVmsIsCall(Integer vmsIsCall) {
        this.vmsIsCall = vmsIsCall;
    }

    public void setVmsState(Integer vmsState) {
        this.vmsState = vmsState;
    }
}
