/*
 * Serializable record of one rentable vehicle, held entirely as strings. It covers location,
 * range, charge level, images, remarks, colour, parking point, insurance, and prices per minute,
 * kilometre, hour, day, week, month and year. The fifteen-argument constructor fills the core
 * location, description and per-minute and per-kilometre price fields. The parking, hourly and
 * period-price, maxhours, insurance, colour, rentprice and thumbimageurl fields are filled only
 * through setters. getDistance returns the stored distance as two-decimal text via a shared
 * formatter, while toString prints raw values for part of the fields.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Vehicle implements Serializable {
	private static final long serialVersionUID = 5483766591099962323L;
	/**
	 * Uses the same "0.00" pattern as Poi. One static instance formats the distance for every
	 * Vehicle, so 7 becomes "7.00".
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00");
	private String id;// 车id
	private String address;// 详细地址
	private String range;// 汽车续航里程
	private String latitude;
	private String minutesprice;// 每分钟价格
	private String distance;// 距离
	private String pricesystem;// 计费系统
	private String detailsimg;// 详情图
	private String electricity;// 当前电量
	private String name;
	private String thumbimg;
	private String kmprice;// 每公里价格
	private String vehicleremark;// 车辆备注
	private String transportinformation;// 交通信息
	private String longitude;
	private String rentprice;// 出租价格
	private String daysprice;// 天费用
	private String weeksprice;// 周费用
	private String monthsprice;// 月费用
	private String yearsprice;// 年费用
	
	private String parkingaddress;//车堆地址
	private String parkingname;//车堆名称
	private String hourprice;//小时收费
	
	private String parkingid;
	private String maxhours;//最大收费时长
	
	private String insurance;//保险费用

	
	/**
	 * Filled only through setInsurance, since neither constructor assigns it.
	 */
	public String getInsurance() {
		return insurance;
	}

	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}

	public String getMaxhours() {
		return maxhours;
	}

	public void setMaxhours(String maxhours) {
		this.maxhours = maxhours;
	}

	public String getParkingid() {
		return parkingid;
	}

	public void setParkingid(String parkingid) {
		this.parkingid = parkingid;
	}

	public String getHourprice() {
		return hourprice;
	}

	public void setHourprice(String hourprice) {
		this.hourprice = hourprice;
	}

	public String getParkingname() {
		return parkingname;
	}

	public void setParkingname(String parkingname) {
		this.parkingname = parkingname;
	}

	public String getParkingaddress() {
		return parkingaddress;
	}

	public void setParkingaddress(String parkingaddress) {
		this.parkingaddress = parkingaddress;
	}

	/**
	 * thumbimg and thumbimageurl are two independent fields. The constructor fills thumbimg, and
	 * only setThumbimageurl fills this one.
	 */
	private String thumbimageurl;//缩略图
	
	private String vehiclecolor;//车辆颜色
	
	public String getThumbimageurl() {
		return thumbimageurl;
	}

	public void setThumbimageurl(String thumbimageurl) {
		this.thumbimageurl = thumbimageurl;
	}

	public String getVehiclecolor() {
		return vehiclecolor;
	}

	public void setVehiclecolor(String vehiclecolor) {
		this.vehiclecolor = vehiclecolor;
	}

	public String getRentprice() {
		return rentprice;
	}

	public void setRentprice(String rentprice) {
		this.rentprice = rentprice;
	}

	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public Vehicle() {}
	
	/**
	 * Assigns the fifteen arguments to the fields of the same names. The parking fields, hourly
	 * and period prices, maxhours, insurance, rentprice, thumbimageurl and vehiclecolor stay null
	 * until their setters run.
	 */
	public Vehicle(String id, String address, String range, String latitude,
			String minutesprice, String distance, String pricesystem,
			String detailsimg, String electricity, String name,
			String thumbimg, String kmprice, String vehicleremark,
			String transportinformation, String longitude) {
		super();
		this.id = id;
		this.address = address;
		this.range = range;
		this.latitude = latitude;
		this.minutesprice = minutesprice;
		this.distance = distance;
		this.pricesystem = pricesystem;
		this.detailsimg = detailsimg;
		this.electricity = electricity;
		this.name = name;
		this.thumbimg = thumbimg;
		this.kmprice = kmprice;
		this.vehicleremark = vehicleremark;
		this.transportinformation = transportinformation;
		this.longitude = longitude;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getMinutesprice() {
		return minutesprice;
	}

	public void setMinutesprice(String minutesprice) {
		this.minutesprice = minutesprice;
	}

	/**
	 * Parses the stored text and formats it with two decimals, so "0.8" gives "0.80" and
	 * "12.345678" gives "12.35". Null or non-numeric text lands in the catch, which prints the
	 * stack trace and keeps the 0.00 default, so the result is "0.00".
	 */
	public String getDistance() {
		Double d = 0.00;
		try {
			d = Double.parseDouble(distance);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return df.format(d);
	}

	/**
	 * Stores the raw text. Formatting is applied only when getDistance reads it.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPricesystem() {
		return pricesystem;
	}

	public void setPricesystem(String pricesystem) {
		this.pricesystem = pricesystem;
	}

	public String getDetailsimg() {
		return detailsimg;
	}

	public void setDetailsimg(String detailsimg) {
		this.detailsimg = detailsimg;
	}

	public String getElectricity() {
		return electricity;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getThumbimg() {
		return thumbimg;
	}

	public void setThumbimg(String thumbimg) {
		this.thumbimg = thumbimg;
	}

	public String getKmprice() {
		return kmprice;
	}

	public void setKmprice(String kmprice) {
		this.kmprice = kmprice;
	}

	public String getVehicleremark() {
		return vehicleremark;
	}

	public void setVehicleremark(String vehicleremark) {
		this.vehicleremark = vehicleremark;
	}

	public String getTransportinformation() {
		return transportinformation;
	}

	public void setTransportinformation(String transportinformation) {
		this.transportinformation = transportinformation;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * Prints the raw distance rather than the formatted one and includes the day, week, month and
	 * year prices. It leaves out rentprice, hourprice, maxhours, insurance, the parking fields,
	 * thumbimageurl and vehiclecolor.
	 */
	@Override
	public String toString() {
		return "Vehicle [id=" + id + ", address=" + address + ", range="
				+ range + ", latitude=" + latitude + ", minutesprice="
				+ minutesprice + ", daysprice=" + daysprice + ", weeksprice="
				+ weeksprice + ", monthsprice=" + monthsprice + ", yearsprice="
				+ yearsprice + ", distance=" + distance + ", pricesystem="
				+ pricesystem + ", detailsimg=" + detailsimg + ", electricity="
				+ electricity + ", name=" + name + ", thumbimg=" + thumbimg
				+ ", kmprice=" + kmprice + ", vehicleremark=" + vehicleremark
				+ ", transportinformation=" + transportinformation
				+ ", longitude=" + longitude + "]";
	}
	
	/**
	 * The period prices are set only through these setters, never by the constructor.
	 */
	public String getDaysprice() {
		return daysprice;
	}

	public void setDaysprice(String daysprice) {
		this.daysprice = daysprice;
	}

	public String getWeeksprice() {
		return weeksprice;
	}

	public void setWeeksprice(String weeksprice) {
		this.weeksprice = weeksprice;
	}

	public String getMonthsprice() {
		return monthsprice;
	}

	public void setMonthsprice(String monthsprice) {
		this.monthsprice = monthsprice;
	}

	public String getYearsprice() {
		return yearsprice;
	}

	public void setYearsprice(String yearsprice) {
		this.yearsprice = yearsprice;
	}

}
