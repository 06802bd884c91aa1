/*
 * Describes one photo by its album, tag and picture fields, plus local paths to a full-size and a
 * compressed file and an optional in-memory thumbnail. Each constructor fills only the fields it
 * takes and leaves the rest null.
 */
package com.cylavan.banma.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Picture implements Serializable{
	
	private static final long serialVersionUID = 1L;

	public Picture() {
	}

	/**
	 * Returns null on a deserialized copy, because thumbmp is transient.
	 */
	public Bitmap getThumbmp() {
		return thumbmp;
	}

	public void setThumbmp(Bitmap thumbmp) {
		this.thumbmp = thumbmp;
	}

	public Picture(Bitmap thumbmp) {
		this.thumbmp = thumbmp;
	}

	/**
	 * Sets both local paths; thumbmp stays null until setThumbmp is called.
	 */
	public Picture(String picurl_loacl_big, String picurl_loacl_small) {
		this.picurl_loacl_big = picurl_loacl_big;
		this.picurl_loacl_small = picurl_loacl_small;
	}

	public Picture(String picurl_loacl_big, Bitmap thumbmp) {
		this.picurl_loacl_big = picurl_loacl_big;
		this.thumbmp = thumbmp;
	}

	public Picture(String picurl_loacl_big) {
		this.picurl_loacl_big = picurl_loacl_big;
	}

	// 相册ID
	public String albumid;
	
	// 相册名称
	public String albumname;
	
	// 照片标签
	public String tagnames;
	
	// 图片id
	public String pictureid;
	
	// 图片名称
	public String picturename;
	
	// 图片URL
	public String pictureurl;
	
	// 本地图片路径
	public String picurl_loacl_big;

	public String getPicurl_loacl_big() {
		return picurl_loacl_big;
	}

	public void setPicurl_loacl_big(String picurl_loacl_big) {
		this.picurl_loacl_big = picurl_loacl_big;
	}

	public String getPicurl_loacl_small() {
		return picurl_loacl_small;
	}

	public void setPicurl_loacl_small(String picurl_loacl_small) {
		this.picurl_loacl_small = picurl_loacl_small;
	}

	// 本地图片压缩路径
	public String picurl_loacl_small;

	/**
	 * Bitmap is not Serializable, so the thumbnail is left out when a Picture is serialized.
	 */
	public transient Bitmap thumbmp;
	
	public String _ID;
	
}
