/*
 * Plain, non-serializable holder for one recharge rule: an id and a name, the minimum top-up,
 * frozen amount and bonus as doubles, and an int bonus flag, all reached through getters and
 * setters.
 */
package com.cylavan.banma.entity;

/**
 * 充值规则
 *
 */
public class RechargeRule {
	private String id;
	private String name;//规则
	private double lowestmoney;//最低充值
	private double freezemoney;// 冻结资金
	private double presented;//赠送额
	/**
	 * Like the double amounts, this defaults to 0 until its setter is called.
	 */
	private int presentedflag;//赠送标记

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
	public double getLowestmoney() {
		return lowestmoney;
	}
	public void setLowestmoney(double lowestmoney) {
		this.lowestmoney = lowestmoney;
	}
	public double getFreezemoney() {
		return freezemoney;
	}
	public void setFreezemoney(double freezemoney) {
		this.freezemoney = freezemoney;
	}
	public double getPresented() {
		return presented;
	}
	public void setPresented(double presented) {
		this.presented = presented;
	}
	public int getPresentedflag() {
		return presentedflag;
	}
	public void setPresentedflag(int presentedflag) {
		this.presentedflag = presentedflag;
	}
	
}
