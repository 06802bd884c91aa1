/*
 * Describes one service point with its location, contact numbers, images and distance, all held as
 * strings. Only getDistance does any work: it turns the stored distance into text with exactly two
 * decimals. Every other accessor passes its value through unchanged.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;
import java.text.DecimalFormat;

public class PieorPit implements Serializable{

	private static final long serialVersionUID = 3686786497541027406L;
	private String latitede;//纬度
	private String distance;//距离
	private String servicetime;//服务时间
	private String detailsimg;//详情图片
	private String mobile;//手机号码
	private String name;//服务点名称
	private String address;//服务点地址
	private String id;//服务点id
	private String longitude;//经度
	private String description;//描述
	private String thumbimg;//缩略图
	private String telephone;//固定号码
	

	public PieorPit() {
		
	}
	
	/**
	 * Static, so all instances share one formatter and it is not written out when an object is
	 * serialized. It uses the default locale's symbols, so the decimal mark can be a comma on some
	 * devices.
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00");

	
	/**
	 * Arguments follow the field order, with latitude first and longitude ninth, so the two are
	 * easy to swap at a call site.
	 */
	public PieorPit(String latitede, String distance, String servicetime,
			String detailsimg, String mobile, String name, String address,
			String id, String longitude, String description, String thumbimg,
			String telephone) {
		this.latitede = latitede;
		this.distance = distance;
		this.servicetime = servicetime;
		this.detailsimg = detailsimg;
		this.mobile = mobile;
		this.name = name;
		this.address = address;
		this.id = id;
		this.longitude = longitude;
		this.description = description;
		this.thumbimg = thumbimg;
		this.telephone = telephone;
	}

	public String getLatitede() {
		return latitede;
	}

	public void setLatitede(String latitede) {
		this.latitede = latitede;
	}

	/**
	 * Any parse failure, including a null or non-numeric distance, is caught, its stack trace
	 * printed, and 0 used instead. For example, "1.5" returns "1.50", "3.14159" returns "3.14",
	 * and null or "abc" returns "0.00".
	 */
	public String getDistance() {
		String d = "0.00";
		double dd = 0;
		try {
			dd = Double.parseDouble(distance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		d = df.format(dd);
		return d;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getServicetime() {
		return servicetime;
	}

	public void setServicetime(String servicetime) {
		this.servicetime = servicetime;
	}

	public String getDetailsimg() {
		return detailsimg;
	}

	public void setDetailsimg(String detailsimg) {
		this.detailsimg = detailsimg;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbimg() {
		return thumbimg;
	}

	public void setThumbimg(String thumbimg) {
		this.thumbimg = thumbimg;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	/**
	 * Prints the raw distance field, not the two-decimal form that getDistance returns.
	 */
	@Override
	public String toString() {
		return "PieorPit [latitede=" + latitede + ", distance=" + distance
				+ ", servicetime=" + servicetime + ", detailsimg=" + detailsimg
				+ ", mobile=" + mobile + ", name=" + name + ", address="
				+ address + ", id=" + id + ", longitude=" + longitude
				+ ", description=" + description + ", thumbimg=" + thumbimg
				+ ", telephone=" + telephone + "]";
	}
	
}
