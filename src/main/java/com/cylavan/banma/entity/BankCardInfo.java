/*
 * Serializable record of one bank card linked to a user, with every field kept as plain text.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class BankCardInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String id;
	public String openbank;
	public String account;
	public String userid;
	public String bankname;
	public String accountname;
	public String createtime;
}
