// Stand-in for the WeChat SDK's WXAPIFactory (old com.tencent.mm.sdk names): makes the IWXAPI.
// Payments answer unpaid (cancelled, -2) unless a test calls payNextAs(0) first; main code never does.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	private static int nextErrCode = -2;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI(context);
	}

	/** For tests only: the next pay request answers with this errCode (0 paid, -2 cancelled, -1 failed). */
	public static void payNextAs(int errCode) {
		nextErrCode = errCode;
	}

	static int takeNextErrCode() {
		int errCode = nextErrCode;
		nextErrCode = -2;
		return errCode;
	}
}
