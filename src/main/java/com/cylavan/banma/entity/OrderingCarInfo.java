/*
 * One holder for order data while a car is booked or in use. It mixes shared billing fields with
 * short-rental fields such as rent rate, vehicle, distance and minutes. Every value is text, and
 * the accessors only store and return it, so units, rounding and any arithmetic on amounts are
 * left to the code that fills and reads it. It is not Serializable, unlike most entities in this
 * package.
 */
package com.cylavan.banma.entity;

//获取订单新接口Info

public class OrderingCarInfo {
    //common
		private String balance;
	    //账户余额
	    private String raisebalance;
	    //加价余额
	    private String raisebalanceratio;
	    //加价比例
	    private String occupymoney;
	    //车位费
	    private String insurance;
	    //保险费
		
		private String starttime;
	    //开始计费时间
	    private String billingtime;
	    //开始计费时间
	    private String endtime;
	    //结束计费时间
	    private String hours;
	    //停车小时

	    private String parkingname;
	    //停车点
	    private String diffmoney;
	    //差分费用
	    private String paymoney;
	    
	    /**
	     * settlementmoney, paymoney and diffmoney are independent strings; none is computed from
	     * the others here.
	     */
	    private String settlementmoney;
	    //结算费用

	    
    //正在订车(短租)
    private String rentduration;
    //租金
    private String vehicleid;
    //车辆id
  	private String distance;
	//行驶里程

	private String minutes;
	//行驶分钟
	private String oldrentduration;
	//上次短租计费单价
    
    
    //正在使用车（短租）
	private String mileage;//日租费

	
	
    
	/**
	 * getRentduration is separated from its setter by the paymoney pair; each accessor still
	 * touches only its own field.
	 */
	public String getRentduration() {
		return rentduration;
	}
	public String getPaymoney() {
		return paymoney;
	}
	public void setPaymoney(String paymoney) {
		this.paymoney = paymoney;
	}
	public void setRentduration(String rentduration) {
		this.rentduration = rentduration;
	}
	
	
	
	public String getSettlementmoney() {
		return settlementmoney;
	}
	public void setSettlementmoney(String settlementmoney) {
		this.settlementmoney = settlementmoney;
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
	
	
	public String getRaisebalanceratio() {
		return raisebalanceratio;
	}
	public void setRaisebalanceratio(String raisebalanceratio) {
		this.raisebalanceratio = raisebalanceratio;
	}
	
	
	public String getOccupymoney() {
		return occupymoney;
	}
	public void setOccupymoney(String occupymoney) {
		this.occupymoney = occupymoney;
	}
	
	
	public String getInsurance() {
		return insurance;
	}
	public void setInsurance(String insurance) {
		this.insurance = insurance;
	}
	
	
	public String getVehicleid() {
		return vehicleid;
	}
	public void setVehicleid(String vehicleid) {
		this.vehicleid = vehicleid;
	}

	
	
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	
	/**
	 * Returns this class's own minutes field; in CurrentMessageInfo the method of the same name
	 * reads startminutes instead.
	 */
	public String getMinutes() {
		return minutes;
	}
	public void setMinutes(String minutes) {
		this.minutes = minutes;
	}
	
	
	public String getOldrentduration() {
		return oldrentduration;
	}
	public void setOldrentduration(String oldrentduration) {
		this.oldrentduration = oldrentduration;
	}

	
	
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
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
	
	
	public String getParkingname() {
		return parkingname;
	}
	public void setParkingname(String parkingname) {
		this.parkingname = parkingname;
	}
	
	public String getDiffmoney() {
		return diffmoney;
	}
	public void setDiffmoney(String diffmoney) {
		this.diffmoney = diffmoney;
	}
	
	/**
	 * Plain pass-through; no conversion is applied to the stored text.
	 */
	public String getMileage() {
		return mileage;
	}
	public void setMileage(String mileage) {
		this.mileage = mileage;
	}
	
	
	
	
	

}
