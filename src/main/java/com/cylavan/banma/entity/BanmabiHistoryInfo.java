/*
 * Serializable record of one withdrawal request: its amount, its request and handling times, and
 * two status fields, applystate and applystatemsg.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class BanmabiHistoryInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String userid;
	
	public String withdrawalmoney;//提现金额
	public String applytime;//申请时间
	public String dotime;//操作时间
	public String applystate;//申请状态
	public String applystatemsg;//申请状态
}
