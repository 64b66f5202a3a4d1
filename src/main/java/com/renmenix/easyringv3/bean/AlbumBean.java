/*
 * Holds one album item as a Serializable bean: a file name and path, a long time value, an int
 * check or visibility flag, an optional Bitmap and a camera name.
 */
package com.renmenix.easyringv3.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class AlbumBean implements Serializable{

    private String name;
    private String path;
    private long time;
    /**
     * Read and written through getIsCheckOrVisi and setIsCheckOrVisi rather than accessors named
     * after the field.
     */
    private int isCheck;
    private Bitmap bitmap;
    private String camName;

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getTime() {
        return time;
    }

    public int getIsCheckOrVisi() {
        return isCheck;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getCamName() {
        return camName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setIsCheckOrVisi(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setCamName(String camName) {
        this.camName = camName;
    }

    @Override
    public String toString() {
        // Lists every field; the bitmap appears as its own toString text, not its pixels.
        return "AlbumBean{" +
                "name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", time=" + time +
                ", isCheck=" + isCheck +
                ", bitmap=" + bitmap +
                ", camName='" + camName + '\'' +
                '}';
    }
}
