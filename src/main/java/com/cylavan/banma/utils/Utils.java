package com.cylavan.banma.utils;

import android.content.Context;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;

/**
 * Small helpers shared by the screens.
 */
public class Utils {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** A bd09ll point converted to gcj02 (what the Gaode map app takes). */
	public static BDLocation translatePoint(String latitude, String longitude, Context context) {
		BDLocation location = new BDLocation();
		location.setLatitude(Double.parseDouble(latitude));
		location.setLongitude(Double.parseDouble(longitude));
		return LocationClient.getBDLocationInCoorType(location, "bd09ll2gcj");
	}
}
