package com.cylavan.banma.wxapi;

import android.app.Activity;

import com.cylavan.banma.alipay.PayInfo;
import com.cylavan.banma.alipay.onPayListener;
import com.cylavan.banma.base.BaseApplication;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Pays an order through WeChat. The answer comes back to WXPayEntryActivity, which tells the
 * activity (an onPayListener) the outcome.
 */
public class WeiChatPay {
	private onPayListener listener;

	public WeiChatPay(Activity activity) {
		this.listener = (onPayListener) activity;
	}

	/** Recharge: pays the amount under an order number of its own. */
	public void pay(String money) {
		pay(PayInfo.recharge(money));
	}

	public void pay(PayInfo payInfo) {
		PayReq req = new PayReq();
		req.appId = WeiChatConfig.App_ID;
		req.partnerId = WeiChatConfig.MCH_ID;
		// The prepay id comes from WeChat's unified order, which is not had here; the order number
		// stands in for it.
		req.prepayId = payInfo.out_trade_no;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = md5(String.valueOf(new Random().nextLong()));
		req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
		Map<String, String> params = new TreeMap<String, String>();
		params.put("appid", req.appId);
		params.put("noncestr", req.nonceStr);
		params.put("package", req.packageValue);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("timestamp", req.timeStamp);
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(WeiChatConfig.API_KEY);
		req.sign = md5(sb.toString()).toUpperCase();
		WXPayEntryActivity.setWeiChatPayListener(listener);
		BaseApplication.getSelf().getWeiChatApi().sendReq(req);
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
