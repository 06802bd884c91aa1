/*
 * Stand-in for the Baidu location SDK's BDLocationListener, which can't be had here: receives the
 * positions a LocationClient reports.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
