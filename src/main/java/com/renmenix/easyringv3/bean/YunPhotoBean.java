/*
 * Values are fixed at construction and have no setters; the size stays as text, so any arithmetic
 * on it needs a parse first.
 */
package com.renmenix.easyringv3.bean;

/**
 * One cloud-stored picture: time, size in bytes (decimal text) and storage key.
 */
public class YunPhotoBean {
    private String time;
    private String fileSize;
    private String key;

    public YunPhotoBean(String time, String fileSize, String key) {
        this.time = time;
        this.fileSize = fileSize;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getFileSize() {
        return fileSize;
    }
}
