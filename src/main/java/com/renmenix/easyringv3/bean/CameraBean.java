package com.renmenix.easyringv3.bean;

/**
 * 摄像头
 */
public class CameraBean {
}
