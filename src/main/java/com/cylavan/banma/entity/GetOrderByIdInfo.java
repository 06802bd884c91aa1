/*
 * Holds one order's billing details as plain text: the billing window, parking spot, fees, amount
 * to pay, account balances and payment notification results. It has no logic: values are stored
 * and returned unchanged, so the caller parses any times or amounts.
 */
package com.cylavan.banma.entity;

public class GetOrderByIdInfo {
	
    //开始计费时间
    private String billingtime;
    //endtime		结束计费时间
    private String endtime;
    //hours		停车小时
    private String hours;

    //parkingname	停车点
    private String parkingname;
    //insurance	保险费
    private String insurance;
    //settlementmoney	结算费用
    private String settlementmoney;

    /**
     * Nothing here links this amount to settlementmoney or insurance; each amount is stored on its
     * own.
     */
    private String paymoney;

    //账户余额
    private String balance;
    //加价余额
    private String raisebalance;
    
	/**
	 * Both notification results stay null until a setter fills them, since nothing initialises
	 * them.
	 */
	private String alinotify;//支付宝异步通知结果
	
	private String wxnotify;//微信异步通知结果
	
	

	/**
	 * Each accessor below passes its value through with no null check or conversion.
	 */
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
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getHours() {
		return hours;
	}
	public void setHours(String hours) {
		this.hours = hours;
	}
	public String getSettlementmoney() {
		return settlementmoney;
	}
	public void setSettlementmoney(String settlementmoney) {
		this.settlementmoney = settlementmoney;
	}
	public String getInsurance() {
		return insurance;
	}
	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}
	public String getPaymoney() {
		return paymoney;
	}
	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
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

}
