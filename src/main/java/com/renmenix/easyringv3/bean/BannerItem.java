package com.renmenix.easyringv3.bean;

/**
 * 横幅滚动栏item类
 * 
 */
public class BannerItem {
	// ID:唯一标识
	public String id;
	// 标题：标题字符串
	public String title;
	// imgURL：图片的链接地址
	public String imgUrl;
	// 资源中的图片id
	public int resoureId;
}
