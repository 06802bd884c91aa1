/*
 * Serializable record of one notice in a user's message list.
 */
package com.cylavan.banma.entity;

import java.io.Serializable;

public class MessageInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public String id;//消息id
	public String messagetitle;//消息标题
	public String messageurl;//消息模板url
	public String releasetime;//发布时间
	public String messagetypemsg;//消息类型
	/**
	 * Boxed Boolean, so it can be null; unboxing a null throws NullPointerException.
	 */
	public Boolean isread;
	public String count;
}
