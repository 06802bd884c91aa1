// Stand-in for the WeChat SDK's IWXAPI (old com.tencent.mm.sdk names): the payment channel.
// sendReq answers as WeChat does, by starting the app's wxapi.WXPayEntryActivity with the answer
// in its extras; the answer is unpaid (cancelled, -2) unless a test sets it (WXAPIFactory.payNextAs).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class IWXAPI {
	private final Context context;

	IWXAPI(Context context) {
		this.context = context;
	}

	/** Nothing to register with here. */
	public boolean registerApp(String appId) {
		return true;
	}

	/** Answers the pay request by starting WXPayEntryActivity with the answer. */
	public boolean sendReq(BaseReq req) {
		PayResp resp = new PayResp();
		resp.errCode = WXAPIFactory.takeNextErrCode();
		Bundle extras = new Bundle();
		resp.toBundle(extras);
		Intent intent = new Intent();
		intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
		intent.putExtras(extras);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	/** Reads an answer sendReq put into the intent and hands it to the handler. */
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		Bundle extras = intent.getExtras();
		if (extras == null || extras.getInt("_wxapi_command_type") != PayResp.TYPE) {
			return false;
		}
		PayResp resp = new PayResp();
		resp.fromBundle(extras);
		handler.onResp(resp);
		return true;
	}
}
