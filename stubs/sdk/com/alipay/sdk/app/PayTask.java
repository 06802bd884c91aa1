// Stand-in for Alipay's PayTask: the payment channel. pay() answers at once in Alipay's result
// format, unpaid (6001, cancelled) unless a test calls payNextAs("9000") first; main code never does.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String nextStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the next payment answers with this resultStatus ("9000" paid, "6001" cancelled, "4000" failed). */
	public static void payNextAs(String resultStatus) {
		nextStatus = resultStatus;
	}

	/**
	 * Answers at once with no payment screen, where Alipay's pay() blocks while its own screen is
	 * shown.
	 */
	public String pay(String orderInfo, boolean isShowPayLoading) {
		String status = nextStatus;
		nextStatus = "6001";
		if ("9000".equals(status)) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "支付失败") + "};result={}";
	}
}
