// Stand-in for the WeChat SDK's BaseResp (old com.tencent.mm.sdk names): the answer WeChat hands
// back. It answers unpaid (cancelled) unless a test sets it to pay (WXAPIFactory.payNextAs).
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
	/** 0 paid, -2 cancelled by the user, other values failed. */
	public int errCode;

	public abstract int getType();

	public void toBundle(Bundle bundle) {
		bundle.putInt("_wxapi_command_type", getType());
		bundle.putInt("_wxapi_baseresp_errcode", errCode);
	}

	public void fromBundle(Bundle bundle) {
		errCode = bundle.getInt("_wxapi_baseresp_errcode");
	}
}
