// Stand-in for the WeChat SDK's IWXAPIEventHandler (old com.tencent.mm.sdk names): receives what
// IWXAPI.handleIntent reads. Pay answers are unpaid unless a test sets them (WXAPIFactory.payNextAs).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
