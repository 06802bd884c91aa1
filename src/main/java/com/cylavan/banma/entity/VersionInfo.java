/*
 * Serializable upgrade holder with public strings androidupdataremark and androidurl plus the int
 * androidversion.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

/**
 * 软件升级实体
 *
 */
public class VersionInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	public String androidupdataremark;
	public String androidurl;
	public int androidversion;//安卓版本号
	
	
}
