/*
 * Activity that passes each incoming intent to the application's WeChat API, which calls back
 * onReq or onResp. Pay results become calls on one static listener, and the activity finishes
 * after every response.
 */
package com.cylavan.banma.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cylavan.banma.alipay.onPayListener;
import com.cylavan.banma.base.BaseApplication;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "WXPayEntryActivity";

    /**
     * Static and shared by all instances; set through setWeiChatPayListener. While null, results
     * are only logged or dropped.
     */
    private static onPayListener listener;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseApplication.getSelf().getWeiChatApi().handleIntent(getIntent(), this);
		}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	
		// Stored so getIntent returns the newest intent.
		setIntent(intent);
		BaseApplication.getSelf().getWeiChatApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	
	}

    @Override
    public void onResp(BaseResp resp) {
        // 5: 微信支付结果
        if ( resp.getType() == 5 ){
            Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
            Bundle bd = new Bundle();
            resp.toBundle(bd);

            // errCode 0 means success, -2 means the user cancelled; any other code, and every
            // non-pay response, is reported as a failure.
            if(resp.errCode == 0) {
                if(listener != null){
                    listener.onSuccess();
                }
            }else if(resp.errCode == -2){
                if(listener != null){
                    listener.onFailed("用户取消");
                }
            }else {
                if(listener != null){
                    listener.onFailed("支付失败");
                }
            }
        }else {
            if(listener != null){
                listener.onFailed("支付失败");
            }
        }
        // Runs for every response, whether or not a listener is set.
        finish();
    }

	public static void setWeiChatPayListener(onPayListener listener){
		 WXPayEntryActivity.listener = listener;
	}
}
