/*
 * Serializable holder of a user's name, phone and password as public fields.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class User implements Serializable{
	private static final long serialVersionUID = 1L;
	public String userName;
	public String userPhone;
	public String password;
}
