/*
 * Serializable record of one saved user address, holding its coordinates and a short title as
 * text.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class AddressInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String userid;
	
	public String latitude;//用户纬度
	public String longitude;//用户经度
	public String address;
	public String shorttitle;
}
