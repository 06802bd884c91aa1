package com.cylavan.banma.entity;

import java.io.Serializable;

/**
 * A reservation as GetReservationByUser lists it; every field is kept as text.
 */
public class OrderInfo implements Serializable {
	/**
	 * Changing this makes reservations serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String createtime;//预约时间
	private String usetime;//用车时间
	private String address;//取车地点
	private String returnaddress;//还车地点
	/**
	 * Days and state stay text, so compare state as a string, not as a number.
	 */
	private String usedays;//天数
	/**
	 * statetext carries the label for state as given.
	 */
	private String state;//状态
	private String statetext;//状态说明

	public String getCreatetime() {
		return createtime;
	}

	public String getUsetime() {
		return usetime;
	}

	public String getAddress() {
		return address;
	}

	public String getReturnaddress() {
		return returnaddress;
	}

	public String getUsedays() {
		return usedays;
	}

	public String getState() {
		return state;
	}

	public String getStatetext() {
		return statetext;
	}
}
