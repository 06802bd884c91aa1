/*
 * Broadcast receiver that, on any received intent, has the application run initIWXAPI with the
 * given context.
 */
package com.cylavan.banma.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cylavan.banma.base.BaseApplication;

public class AppRegister extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		BaseApplication.getSelf().initIWXAPI(context);
	}
}
