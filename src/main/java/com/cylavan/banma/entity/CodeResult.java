/*
 * Serializable result of a request, holding a state and a message.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class CodeResult implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	public String state;//结果状态
	public String message;//错误信息
}
