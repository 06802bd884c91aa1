package com.cylavan.banma.base;

import android.provider.Settings;

/**
 * The application as tests run it (Robolectric picks this class by its name): a device has an
 * ANDROID_ID, which Robolectric leaves empty.
 */
public class TestBaseApplication extends BaseApplication {

	@Override
	public void onCreate() {
		// This is set before super.onCreate(), so everything that runs during start-up already
		// finds a device ID.
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		super.onCreate();
	}
}
