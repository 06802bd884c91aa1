/*
 * Stand-in for the Baidu location SDK's BDLocation, which can't be had here: a position (bd09ll
 * unless converted) with its accuracy, city and street.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private String city;
	private String street;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	BDLocation with(float radius, String city, String street) {
		this.radius = radius;
		this.city = city;
		this.street = street;
		return this;
	}
}
