/*
 * Serializable record of one map location, with its coordinates, phone numbers, service hours,
 * description, prices and vehicle counts held as strings, plus a HomeFragment.Page type. The
 * fifteen-argument constructor fills the location, phone, description and price fields. rentprice,
 * type, hotelid and the contacts, manager and vehicle-count fields are set only through their
 * setters. getDistance is the only accessor that changes its value on the way out: it turns the
 * stored text into two-decimal text through one formatter shared by all instances.
 */
package com.cylavan.banma.entity;

import com.cylavan.banma.slideview.fragment.HomeFragment;

import java.io.Serializable;
import java.text.DecimalFormat;

public class Poi implements Serializable {
	private static final long serialVersionUID = 951373070540048682L;
	/**
	 * The pattern "0.00" always gives at least one integer digit and exactly two decimals, so 0.5
	 * becomes "0.50". Because the field is static, this single instance formats distances for
	 * every Poi.
	 */
	private static final DecimalFormat df = new DecimalFormat("0.00");
	private String id;
	private String name;// 名称
	private String longitude;
	private String latitude;
	private String thumbimageurl;// 缩略图地址
	private String distance;// 距离
	private String address;// 地址
	private String mobile;
	private String telephone;
	private String servicetime;
	private String description;
	private String electricity;
	private String range;
	private String kmprice;
	private String minutesprice;
	private String rentprice;// 租车价格

	/**
	 * Neither constructor sets this, so it stays null until setType is called. It is also left out
	 * of toString.
	 */
	private HomeFragment.Page type;
	
	private String hotelid;
	private String contacts;//联系人
	private String contacttel;//联系人电话
	private String manager;//网点管理员
	private String managertel;//管理员电话
	private String vehicletotal;//车辆总数
	private String vehicleusable;//可用车辆数
	
	/**
	 * Leaves every field null, for callers that fill the object through setters.
	 */
	public Poi() {}
	
	public String getRentprice() {
		return rentprice;
	}

	public void setRentprice(String rentprice) {
		this.rentprice = rentprice;
	}

	/**
	 * Assigns the fifteen arguments to the fields of the same names. rentprice, type, hotelid and
	 * the contact, manager and vehicle-count fields stay null.
	 */
	public Poi(String id, String name, String longitude, String latitude,
			String thumbimageurl, String distance, String address,
			String mobile, String telephone, String servicetime,
			String description, String electricity, String range,
			String kmprice, String minutesprice) {
		super();
		this.id = id;
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.thumbimageurl = thumbimageurl;
		this.distance = distance;
		this.address = address;
		this.mobile = mobile;
		this.telephone = telephone;
		this.servicetime = servicetime;
		this.description = description;
		this.electricity = electricity;
		this.range = range;
		this.kmprice = kmprice;
		this.minutesprice = minutesprice;
	}

	public String getContacts() {
		return contacts;
	}

	public void setContacts(String contacts) {
		this.contacts = contacts;
	}

	public String getContacttel() {
		return contacttel;
	}

	public void setContacttel(String contacttel) {
		this.contacttel = contacttel;
	}

	public String getManager() {
		return manager;
	}

	public void setManager(String manager) {
		this.manager = manager;
	}

	public String getManagertel() {
		return managertel;
	}

	public void setManagertel(String managertel) {
		this.managertel = managertel;
	}

	public String getVehicletotal() {
		return vehicletotal;
	}

	public void setVehicletotal(String vehicletotal) {
		this.vehicletotal = vehicletotal;
	}

	public String getVehicleusable() {
		return vehicleusable;
	}

	public void setVehicleusable(String vehicleusable) {
		this.vehicleusable = vehicleusable;
	}

	public String getHotelid() {
		return hotelid;
	}

	public void setHotelid(String hotelid) {
		this.hotelid = hotelid;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getThumbimageurl() {
		return thumbimageurl;
	}

	public void setThumbimageurl(String thumbimageurl) {
		this.thumbimageurl = thumbimageurl;
	}

	/**
	 * Parses the stored distance and reformats it with two decimals, so "3.14159" gives "3.14" and
	 * "2" gives "2.00". For null or non-numeric text, parseDouble throws and the catch prints the
	 * stack trace. The 0.00 default is then formatted, so callers receive "0.00" rather than an
	 * exception.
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
	 * Stores the text unchanged. Formatting happens only when getDistance reads it.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getServicetime() {
		return servicetime;
	}

	public void setServicetime(String servicetime) {
		this.servicetime = servicetime;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getElectricity() {
		return electricity;
	}

	public void setElectricity(String electricity) {
		this.electricity = electricity;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String range) {
		this.range = range;
	}

	public String getKmprice() {
		return kmprice;
	}

	public void setKmprice(String kmprice) {
		this.kmprice = kmprice;
	}

	public String getMinutesprice() {
		return minutesprice;
	}

	public void setMinutesprice(String minutesprice) {
		this.minutesprice = minutesprice;
	}

	public HomeFragment.Page getType() {
		return type;
	}

	public void setType(HomeFragment.Page type) {
		this.type = type;
	}

	/**
	 * Prints the raw distance string, not the formatted getDistance value. It omits rentprice,
	 * type, hotelid and the contact, manager and vehicle-count fields.
	 */
	@Override
	public String toString() {
		return "Poi [id=" + id + ", name=" + name + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", thumbimageurl=" + thumbimageurl
				+ ", distance=" + distance + ", address=" + address
				+ ", mobile=" + mobile + ", telephone=" + telephone
				+ ", servicetime=" + servicetime + ", description="
				+ description + ", electricity=" + electricity + ", range="
				+ range + ", kmprice=" + kmprice + ", minutesprice="
				+ minutesprice + "]";
	}

}
