/*
 * Holds one delivery address as a plain bean: the receiver's name and phone, province, city,
 * county, street address, zipcode and an int default flag.
 */
package com.renmenix.easyringv3.bean;

/**
 * 收货地址
 */
public class AddressBean {
	/**
	 * Stays 0 unless it is set through the first constructor or setId.
	 */
	private int id;
	
	//收货人名字
	private String receiptName;

	//收货人电话
	private String receiptPhone;
	
	//省
	private String province;

	//市
	private String city;

	//区
	private String county;
	
	//具体地址
	private String address;
	
	//邮编
	private String zipcode;

	//是否是默认地址
	private int isDefault;

	public AddressBean() {
		super();
	}

	/**
	 * Sets the id but leaves zipcode null.
	 */
	public AddressBean(int id, String receiptName, String receiptPhone, String province, String city, String county, String address, int isDefault) {
		super();
		this.id = id;
		this.receiptName = receiptName;
		this.receiptPhone = receiptPhone;
		this.province = province;
		this.city = city;
		this.county = county;
		this.address = address;
		this.isDefault = isDefault;
	}

	/**
	 * Leaves id at 0, and is the only place zipcode is assigned, since zipcode has no setter.
	 */
	public AddressBean(String province, String city, String county, String address,
					   String zipcode, int isDefault, String receiptName, String receiptPhone) {
		super();
		this.receiptPhone = receiptPhone;
		this.isDefault = isDefault;
		this.address = address;
		this.county = county;
		this.receiptName = receiptName;
		this.zipcode = zipcode;
		this.province = province;
		this.city = city;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReceiptName() {
		return receiptName;
	}

	public void setReceiptName(String receiptName) {
		this.receiptName = receiptName;
	}

	public String getReceiptPhone() {
		return receiptPhone;
	}

	public void setReceiptPhone(String receiptPhone) {
		this.receiptPhone = receiptPhone;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Joins province, city and county with no separator, so "A", "B", "C" gives "ABC"; a null part
	 * appears as "null".
	 */
	public String getShengAddress() {
		return province + city + county;
	}

	public int getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

}
