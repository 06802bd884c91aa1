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

	/** A recharge of the amount, under an order number of its own. */
	public static PayInfo recharge(String money) {
		PayInfo payInfo = new PayInfo();
		payInfo.total_fee = money;
		// The order number is the current time in milliseconds; notify_url stays null.
		payInfo.out_trade_no = String.valueOf(System.currentTimeMillis());
		payInfo.subject = "充值";
		payInfo.body = "余额充值";
		return payInfo;
	}
}
