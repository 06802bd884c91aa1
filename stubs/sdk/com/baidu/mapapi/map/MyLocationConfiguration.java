/*
 * Stand-in for the Baidu map SDK's MyLocationConfiguration, which can't be had here: how the
 * user's position is shown (kept by BaiduMap).
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public final LocationMode locationMode;
	public final boolean enableDirection;
	public final BitmapDescriptor customMarker;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		this.locationMode = mode;
		this.enableDirection = enableDirection;
		this.customMarker = customMarker;
	}

	public enum LocationMode {
		NORMAL
	}
}
