/*
 * Serializable record of one vehicle maintenance entry, with its items, remark, time, type and row
 * number as text.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class BuildCarInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String maintainitems;//保养项目
	public String remark;//备注
	public String maintaintime;//操作时间
	public String maintaintype;
	public String rownum;
}
