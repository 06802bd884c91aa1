/*
 * Carries the state of a running short rental as text: vehicle, rent rate, elapsed minutes and the
 * money figures.
 */
package com.cylavan.banma.entity;

public class CurrentMessageInfo {
       
	private String rentduration;
	private String vehicleid;
	private String startminutes;
	private String settlementmoney;
	private String oldrentduration;
	private String diffmoney;
	
	public String getDiffmoney() {
		return diffmoney;
	}
	public void setDiffmoney(String diffmoney) {
		this.diffmoney = diffmoney;
	}
	
	public String getRentduration() {
		return rentduration;
	}
	public void setRentduration(String rentduration) {
		this.rentduration = rentduration;
	}
	public String getVehicleid() {
		return vehicleid;
	}
	public void setVehicleid(String vehicleid) {
		this.vehicleid = vehicleid;
	}
	public String getSettlementmoney() {
		return settlementmoney;
	}
	public void setSettlementmoney(String settlementmoney) {
		this.settlementmoney = settlementmoney;
	}
	
	/**
	 * getMinutes and setMinutes use the startminutes field, as getStartminutes and setStartminutes
	 * do, so either pair reads or overwrites the same value.
	 */
	public String getMinutes() {
		return startminutes;
	}
	public void setMinutes(String minutes) {
		this.startminutes = minutes;
	}
	public String getStartminutes() {
		return startminutes;
	}
	
	public void setStartminutes(String startminutes) {
		this.startminutes = startminutes;
	}
	public String getOldrentduration() {
		return oldrentduration;
	}
	public void setOldrentduration(String oldrentduration) {
		this.oldrentduration = oldrentduration;
	}
	
	
	
}
