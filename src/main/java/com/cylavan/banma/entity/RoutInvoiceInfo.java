/*
 * Non-serializable holder for one invoice entry. It keeps the id, name, order number, invoiceable
 * amount, order totals and issue time as strings, plus a selection flag.
 */
package com.cylavan.banma.entity;

/**
 * 发票实体
 *
 */
public class RoutInvoiceInfo {

	private String id;  //发票流水号
	private String name;
	private String ordernum;//发票号
	/**
	 * Amounts are kept as text, so any arithmetic on them needs parsing by the caller.
	 */
	private String changesamount;//可开发票金额
	private String totalmoney;//订单总金额
	private String settlementmoney;//订单结算总金额
	private String changestime;//开票时间
	/**
	 * Starts false for each new object and changes only through setIscheck. No other field depends
	 * on it.
	 */
	private boolean ischeck;//是否选中
	
	
	public boolean isIscheck() {
		return ischeck;
	}
	public void setIscheck(boolean ischeck) {
		this.ischeck = ischeck;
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
	public String getChangesamount() {
		return changesamount;
	}
	public void setChangesamount(String changesamount) {
		this.changesamount = changesamount;
	}
	public String getTotalmoney() {
		return totalmoney;
	}
	public void setTotalmoney(String totalmoney) {
		this.totalmoney = totalmoney;
	}
	public String getSettlementmoney() {
		return settlementmoney;
	}
	public void setSettlementmoney(String settlementmoney) {
		this.settlementmoney = settlementmoney;
	}
	public String getChangestime() {
		return changestime;
	}
	public void setChangestime(String changestime) {
		this.changestime = changestime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	
	
}
