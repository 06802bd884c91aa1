/*
 * Stand-in for the Baidu location SDK's LocationClient, which can't be had here: a device whose
 * position is a static setting (setDevicePosition; tests and the run command set it). Its default
 * is a point in Hangzhou near the seeded parkings. Each start() reports that position once to the
 * registered listeners, posted on the main thread, unless stop() comes first. Coordinates are bd09ll.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static double deviceLatitude = 30.2745;
	private static double deviceLongitude = 120.1660;
	private static String deviceCity = "杭州市";
	private static String deviceStreet = "体育场路";

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
	}

	/** Sets where the device is (bd09ll) for every later report. */
	public static void setDevicePosition(double latitude, double longitude, String city, String street) {
		deviceLatitude = latitude;
		deviceLongitude = longitude;
		deviceCity = city;
		deviceStreet = street;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	/**
	 * Kept but never read: reports stay bd09ll and come once per start(), where the real client
	 * follows coorType and scanSpan.
	 */
	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		started = true;
		final BDLocation location = new BDLocation().with(10, deviceCity, deviceStreet);
		location.setLatitude(deviceLatitude);
		location.setLongitude(deviceLongitude);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!started) return;
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	public void stop() {
		started = false;
	}

	/**
	 * Converts a bd09ll location to gcj02 (the one conversion the app asks for, "bd09ll2gcj"),
	 * by the standard BD09 to GCJ02 formula.
	 */
	public static BDLocation getBDLocationInCoorType(BDLocation location, String coorType) {
		double x = location.getLongitude() - 0.0065, y = location.getLatitude() - 0.006;
		double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * Math.PI * 3000 / 180);
		double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * Math.PI * 3000 / 180);
		BDLocation converted = new BDLocation().with(location.getRadius(), location.getCity(), location.getStreet());
		converted.setLongitude(z * Math.cos(theta));
		converted.setLatitude(z * Math.sin(theta));
		return converted;
	}
}
