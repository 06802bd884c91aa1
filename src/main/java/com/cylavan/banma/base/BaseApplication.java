package com.cylavan.banma.base;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;

import com.cylavan.banma.net.NetConst;
import com.cylavan.banma.utils.SPF;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: prepares the preferences, the image loader and the device id before any
 * screen runs.
 */
public class BaseApplication extends Application {

	private static BaseApplication self;

	public static BaseApplication getSelf() {
		return self;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
		SPF.sp = getSharedPreferences("banma", Context.MODE_PRIVATE);
		NetConst.IMEI = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		}
	}
}
