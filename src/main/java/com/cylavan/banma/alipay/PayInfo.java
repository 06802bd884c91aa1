package com.cylavan.banma.alipay;

/**
 * One order to pay through Alipay or WeChat.
 */
public class PayInfo {
	public String notify_url;
	public String total_fee;
	public String out_trade_no;
	public String subject;
	public String body;
}
