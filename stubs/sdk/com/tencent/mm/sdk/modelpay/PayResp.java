// Stand-in for the WeChat SDK's PayResp (old com.tencent.mm.sdk names): the answer to a PayReq.
// It answers unpaid (cancelled) unless a test sets it to pay (WXAPIFactory.payNextAs).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
	/** The type of a pay answer. */
	public static final int TYPE = 5;

	@Override
	public int getType() {
		return TYPE;
	}
}
