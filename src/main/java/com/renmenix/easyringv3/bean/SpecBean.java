/*
 * Groups six String specification values that the single constructor requires and that setters can
 * each replace. toString renders them, and ServiceProductBean holds one of these as its optional
 * specBean.
 */
package com.renmenix.easyringv3.bean;

/**
 * 规格对象
 */
public class SpecBean {
    /**
     * The field names keep their underscores, and the getters and setters repeat them as declared,
     * such as getNet_weight.
     */
    private String net_weight;
    private String resolution;
    private String memory;
    private String power_waste;
    private String wireless_security;
    private String os_platform;

    /**
     * Parameters follow declaration order, net_weight first and os_platform last. All six are
     * Strings, so a swapped argument compiles silently, and any value may be null.
     */
    public SpecBean(String net_weight, String resolution, String memory, String power_waste, String wireless_security, String os_platform) {
        this.net_weight = net_weight;
        this.resolution = resolution;
        this.memory = memory;
        this.power_waste = power_waste;
        this.wireless_security = wireless_security;
        this.os_platform = os_platform;
    }

    public String getMemory() {
        return memory;
    }

    public String getNet_weight() {
        return net_weight;
    }

    public String getOs_platform() {
        return os_platform;
    }

    public String getPower_waste() {
        return power_waste;
    }

    public String getResolution() {
        return resolution;
    }

    public String getWireless_security() {
        return wireless_security;
    }

    public void setMemory(String memory) {
        this.memory = memory;
    }

    public void setNet_weight(String net_weight) {
        this.net_weight = net_weight;
    }

    public void setOs_platform(String os_platform) {
        this.os_platform = os_platform;
    }

    public void setPower_waste(String power_waste) {
        this.power_waste = power_waste;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setWireless_security(String wireless_security) {
        this.wireless_security = wireless_security;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null field prints as 'null'. Field names
        // are printed as declared, underscores included.
        return "SpecBean{" +
                "net_weight='" + net_weight + '\'' +
                ", resolution='" + resolution + '\'' +
                ", memory='" + memory + '\'' +
                ", power_waste='" + power_waste + '\'' +
                ", wireless_security='" + wireless_security + '\'' +
                ", os_platform='" + os_platform + '\'' +
                '}';
    }
}
