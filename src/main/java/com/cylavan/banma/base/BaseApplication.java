package com.cylavan.banma.base;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.utils.SPF;
import com.cylavan.banma.wxapi.WeiChatConfig;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * The application: prepares the preferences, the image loader, the device id and the WeChat API before any
 * screen runs.
 */
public class BaseApplication extends Application {

	private static BaseApplication self;
	private IWXAPI weiChatApi;

	public static BaseApplication getSelf() {
		return self;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		// Set first, so anything reading SPF during startup finds the preferences.
		SPF.sp = getSharedPreferences("banma", Context.MODE_PRIVATE);
		// NetConst.IMEI holds the ANDROID_ID value.
		NetConst.IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// Initialised only once per process.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
		initIWXAPI(this);
	}

	/** Creates the WeChat API on the given context and registers the app with WeChat. */
	public void initIWXAPI(Context context) {
		// registerApp runs on every call, each time on a new API object.
		weiChatApi = WXAPIFactory.createWXAPI(context, WeiChatConfig.App_ID);
		weiChatApi.registerApp(WeiChatConfig.App_ID);
	}

	public IWXAPI getWeiChatApi() {
		// Created on the application context if not yet there.
		if (weiChatApi == null) {
			initIWXAPI(this);
		}
		return weiChatApi;
	}
}
