// Stand-in for the WeChat SDK's PayReq (old com.tencent.mm.sdk names): a signed pay request.
// The stand-in answers it unpaid (cancelled) unless a test sets it to pay (WXAPIFactory.payNextAs).
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String nonceStr;
	public String timeStamp;
	public String packageValue;
	public String sign;
}
