/*
 * Holds one camera's id, channel, did, pw, name and online value, along with int constants for
 * five connection states numbered 0 to 4.
 */
package com.renmenix.easyringv3.bean;

public class CameraData {
	
	 public static final int DEV_DISCONNECT = 0;
	 public static final int DEV_CONNECTING = 1;
	 public static final int DEV_CONNECTED = 2;
	 public static final int DEV_PWD_WRONG = 3;
	 public static final int DEV_VERIFY_PWD = 4;
	
	public int id;
	public int ch=0;
	public String did="";
	public String pw="";
	public String name="";
	/**
	 * Starts at 0, the same value as DEV_DISCONNECT.
	 */
	public int online=0;
	
	
	
	
	/**
	 * Leaves id and ch at 0; passing null replaces the empty-string defaults.
	 */
	public CameraData(String did, String pw, String name){
		this.did =did;
		this.pw = pw;
		this.name = name;
	}
}
