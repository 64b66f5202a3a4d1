/*
 * Getter-only holder whose fields Gson fills by matching JSON keys to field names; every value,
 * the id included, is kept as a string.
 */
package com.renmenix.easyringv3.bean;

/**
 * "data" of the login reply.
 */
public class UserInfo {
    private String id;
    private String phone;
    private String email;
    private String pwd;
    private String ip;
    private String username;
    private String token;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPwd() {
        return pwd;
    }

    public String getIp() {
        return ip;
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }
}
