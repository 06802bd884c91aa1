package com.cylavan.banma.alipay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;

/**
 * Pays an order through Alipay and tells the activity (an onPayListener) the outcome.
 */
public class AliPay {
	private Activity activity;
	private onPayListener listener;

	public AliPay(Activity activity) {
		this.activity = activity;
		// The activity must implement onPayListener, or this cast throws.
		this.listener = (onPayListener) activity;
	}

	/** Recharge: pays the amount under an order number of its own. */
	public void pay(String money) {
		pay(PayInfo.recharge(money));
	}

	public void pay(PayInfo payInfo) {
		final String orderInfo = getOrderInfo(payInfo);
		// PayTask.pay blocks until Alipay answers, so it runs off the main thread.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				return new PayTask(activity).pay(orderInfo, true);
			}

			@Override
			protected void onPostExecute(String result) {
				// result: resultStatus={9000};memo={...};result={...}
				String status = result.substring(result.indexOf("resultStatus={") + 14, result.indexOf("};memo="));
				if ("9000".equals(status)) {
					listener.onSuccess();
				} else if ("6001".equals(status)) {
					listener.onFailed("用户取消");
				} else {
					listener.onFailed("支付失败");
				}
			}
		}.execute();
	}

	private String getOrderInfo(PayInfo payInfo) {
		// Each value is wrapped in double quotes and the pairs are joined with &.
		String orderInfo = "service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"&payment_type=\"1\"";
		orderInfo += "&out_trade_no=\"" + payInfo.out_trade_no + "\"";
		orderInfo += "&subject=\"" + payInfo.subject + "\"";
		orderInfo += "&body=\"" + payInfo.body + "\"";
		orderInfo += "&total_fee=\"" + payInfo.total_fee + "\"";
		// Left out when null, as for every order from recharge.
		if (payInfo.notify_url != null) {
			orderInfo += "&notify_url=\"" + payInfo.notify_url + "\"";
		}
		return orderInfo;
	}
}
