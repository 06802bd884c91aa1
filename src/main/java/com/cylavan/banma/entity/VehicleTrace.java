package com.cylavan.banma.entity;

import java.io.Serializable;

/**
 * 轨迹信息
 *
 */
public class VehicleTrace implements Serializable {
	/**
	 * One trace point of a vehicle during an order; status values stay strings as received.
	 */
	private static final long serialVersionUID = -6291693185762674355L;
	public String id;
	public String orderid;//订单ID
	public String speed;//速度
	public String vehicleid;//车辆ID
	public String power;//电量
	public String lockstate;//锁状态
	public String lightstate;//车灯状态
	public String gpsnum;//卫星数
	public String direction;//方向
	public String recordtime;//定位时间
	/**
	 * Two coordinate pairs are kept, the Baidu-system pair and the raw GPS pair. Both default to
	 * 0.0 when not set, and map drawing must use the pair that matches the map's coordinate
	 * system.
	 */
	public double bd_longitude;//百度经度
	public double bd_latitude;//百度纬度
	public double longitude;//gps经度
	public double latitude;//gps纬度

}
