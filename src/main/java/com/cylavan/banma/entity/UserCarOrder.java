/*
 * Serializable record of one vehicle rental order. It carries rent type, duration, vehicle, start
 * and end time and place, unit prices, distance and time used, balances, ratios, settlement and
 * payment details, order state and the two payment-callback notes, every one as a string reached
 * through getters and setters. compareTo orders records by the numeric value of rownum, so sorting
 * a list of orders, for example with Collections.sort, arranges them by row number. Every rownum
 * that takes part in a comparison must therefore hold integer text.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

/**
 * 用户车辆订单实体
 *
 */
public class UserCarOrder implements Comparable<UserCarOrder>, Serializable {

	private static final long serialVersionUID = -5100539300445507122L;
	private String id;    /*id*/
	/**
	 * Compared as an integer in compareTo, so it must contain digits only, such as "12". A null or
	 * "12a" value makes Integer.parseInt throw NumberFormatException during a sort.
	 */
	private String rownum;//序号
	private String ordernum;/*订单号*/
	/**
	 * Rent type and duration are free text here. No method checks them against each other or
	 * against the time fields.
	 */
	private String renttype;//'租车类型',
	private String rentduration;//'租车时长',
	private String vehicleid;//'车辆id',
	private String vehiclename;//'车辆名称',
	/**
	 * Start and end times are plain strings, and no method here derives a duration from them.
	 */
	private String starttime;//'起始时间',
	private String startaddress;//'起地址',
	private String endtime;//'止时间',
	private String endaddress;//'止地址',
	private String kmprice;//'公里价',
	private String minutesprice;//'分钟价',
	private String insurance; //'保险',
	private String mileage;//'公里数',
	private String parkingname;//'停车点名称',
	private String billingtime;//'计费时间',
	private String minutes;//'分钟数',
	private String hours;//'小时数',
	/**
	 * Money and ratio values are text. Nothing in this class parses or checks them, so their
	 * format depends entirely on whoever fills the object.
	 */
	private String balance;//'账户余额',
	private String raisebalance;//'众筹余额',
	private String userprivilegeratio;//' 用户优惠比例',
	private String raisecommissionratio;//' 车主提成比例',
	private String raisecommissionmoney;//' 车主提成金额',
	private String settlementmoney;//' 结算金额',
	private String paymoney;//' 支付金额',
	private String paystate;//' 支付状态',
	private String payremark;//' 支付备注',
	private String paytime;//' 支付时间',
	/**
	 * orderstate and paystate are separate strings, so an order's state and its payment state are
	 * set independently.
	 */
	private String orderstate;//'订单状态',
	private String orderremark;//订单备注
	private String finishedtime;//'完成时间',
	/**
	 * Each payment channel's callback note has its own field, and the two are never merged.
	 */
	private String alinotify;// 支付宝回调备注
	private String wxnotify;// 微信回调备注
	
	public String getRenttype() {
		return renttype;
	}

	public void setRenttype(String renttype) {
		this.renttype = renttype;
	}

	public String getRentduration() {
		return rentduration;
	}

	public void setRentduration(String rentduration) {
		this.rentduration = rentduration;
	}

	public String getParkingname() {
		return parkingname;
	}

	public void setParkingname(String parkingname) {
		this.parkingname = parkingname;
	}

	public String getBillingtime() {
		return billingtime;
	}

	public void setBillingtime(String billingtime) {
		this.billingtime = billingtime;
	}

	public String getHours() {
		return hours;
	}

	public void setHours(String hours) {
		this.hours = hours;
	}

	public String getInsurance() {
		return insurance;
	}

	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}

	public String getAlinotify() {
		return alinotify;
	}

	public void setAlinotify(String alinotify) {
		this.alinotify = alinotify;
	}

	public String getWxnotify() {
		return wxnotify;
	}

	public void setWxnotify(String wxnotify) {
		this.wxnotify = wxnotify;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getRaisebalance() {
		return raisebalance;
	}

	public void setRaisebalance(String raisebalance) {
		this.raisebalance = raisebalance;
	}

	public String getRownum() {
		return rownum;
	}

	public void setRownum(String rownum) {
		this.rownum = rownum;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrdernum() {
		return ordernum;
	}

	public void setOrdernum(String ordernum) {
		this.ordernum = ordernum;
	}

	public String getVehicleid() {
		return vehicleid;
	}

	public void setVehicleid(String vehicleid) {
		this.vehicleid = vehicleid;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStartaddress() {
		return startaddress;
	}

	public void setStartaddress(String startaddress) {
		this.startaddress = startaddress;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getEndaddress() {
		return endaddress;
	}

	public void setEndaddress(String endaddress) {
		this.endaddress = endaddress;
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

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getMinutes() {
		return minutes;
	}

	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}

	public String getUserprivilegeratio() {
		return userprivilegeratio;
	}

	public void setUserprivilegeratio(String userprivilegeratio) {
		this.userprivilegeratio = userprivilegeratio;
	}

	public String getSettlementmoney() {
		return settlementmoney;
	}

	public void setSettlementmoney(String settlementmoney) {
		this.settlementmoney = settlementmoney;
	}

	public String getPaymoney() {
		return paymoney;
	}

	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}

	public String getPaystate() {
		return paystate;
	}

	public void setPaystate(String paystate) {
		this.paystate = paystate;
	}

	public String getPayremark() {
		return payremark;
	}

	public void setPayremark(String payremark) {
		this.payremark = payremark;
	}

	public String getPaytime() {
		return paytime;
	}

	public void setPaytime(String paytime) {
		this.paytime = paytime;
	}

	public String getOrderstate() {
		return orderstate;
	}

	public void setOrderstate(String orderstate) {
		this.orderstate = orderstate;
	}

	public String getOrderremark() {
		return orderremark;
	}

	public void setOrderremark(String orderremark) {
		this.orderremark = orderremark;
	}

	public String getFinishedtime() {
		return finishedtime;
	}

	public void setFinishedtime(String finishedtime) {
		this.finishedtime = finishedtime;
	}

	/**
	 * Returns the difference of the two parsed row numbers. This "3" against another "7" gives 3 -
	 * 7 = -4, so this order sorts first, and equal numbers give 0. A null argument yields 1
	 * instead of throwing, which ranks this object after it.
	 */
	@Override
	public int compareTo(UserCarOrder another) {
		if (another == null) {
			return 1;
		}
		// Parses this.rownum directly and the other side through getRownum. Both must parse as
		// int, or the comparison throws.
		return Integer.parseInt(this.rownum)
				- Integer.parseInt(another.getRownum());
	}

	public String getRaisecommissionratio() {
		return raisecommissionratio;
	}

	public void setRaisecommissionratio(String raisecommissionratio) {
		this.raisecommissionratio = raisecommissionratio;
	}

	public String getRaisecommissionmoney() {
		return raisecommissionmoney;
	}

	public void setRaisecommissionmoney(String raisecommissionmoney) {
		this.raisecommissionmoney = raisecommissionmoney;
	}

	public String getVehiclename() {
		return vehiclename;
	}

	public void setVehiclename(String vehiclename) {
		this.vehiclename = vehiclename;
	}
	
}
