// Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk names): the base of a request
// the app sends. No payment goes anywhere: the stand-in answers unpaid unless a test sets it.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
