/*
 * Serializable record of one application form. It holds the applicant's name and phone, three
 * vehicle picture fields, a state code and its message, the review time and the remark strings.
 * The fields are public and also have plain getter and setter pairs, so reading or writing either
 * way has the same effect.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class RaiseInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * The three picture fields are independent strings, and no code here requires any of them to
	 * be set.
	 */
	public String vehiclepic1;
	public String linkphone;
	public String replytime;//审核时间
	public String vehiclepic2;
	/**
	 * state and state_message are stored separately, and nothing here keeps the message in step
	 * with the code.
	 */
	public String state;
	public String state_message;
	public String name;
	public String vehiclepic3;
	public String id;// 申请单Id
	public String userid;
	public String vehicleremark;//车辆备注
	public String reviewnote;//审核备注
	
	public String getState_message() {
		return state_message;
	}
	public void setState_message(String state_message) {
		this.state_message = state_message;
	}
	public String getVehiclepic1() {
		return vehiclepic1;
	}
	public void setVehiclepic1(String vehiclepic1) {
		this.vehiclepic1 = vehiclepic1;
	}
	public String getLinkphone() {
		return linkphone;
	}
	public void setLinkphone(String linkphone) {
		this.linkphone = linkphone;
	}
	public String getReplytime() {
		return replytime;
	}
	public void setReplytime(String replytime) {
		this.replytime = replytime;
	}
	public String getVehiclepic2() {
		return vehiclepic2;
	}
	public void setVehiclepic2(String vehiclepic2) {
		this.vehiclepic2 = vehiclepic2;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVehiclepic3() {
		return vehiclepic3;
	}
	public void setVehiclepic3(String vehiclepic3) {
		this.vehiclepic3 = vehiclepic3;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getVehicleremark() {
		return vehicleremark;
	}
	public void setVehicleremark(String vehicleremark) {
		this.vehicleremark = vehicleremark;
	}
	public String getReviewnote() {
		return reviewnote;
	}
	public void setReviewnote(String reviewnote) {
		this.reviewnote = reviewnote;
	}
	/**
	 * Static accessor that returns the fixed serialization constant 1L without needing an
	 * instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	/**
	 * Lists all twelve instance fields, starting with state_message instead of following
	 * declaration order.
	 */
	@Override
	public String toString() {
		return "RaiseInfo [state_message=" + state_message + ", vehiclepic1="
				+ vehiclepic1 + ", linkphone=" + linkphone + ", replytime="
				+ replytime + ", vehiclepic2=" + vehiclepic2 + ", state="
				+ state + ", name=" + name + ", vehiclepic3=" + vehiclepic3
				+ ", id=" + id + ", userid=" + userid + ", vehicleremark="
				+ vehicleremark + ", reviewnote=" + reviewnote + "]";
	}
	
	
}
