/*
 * Stand-in for the Baidu map SDK's InfoWindow, which can't be had here: a view that MapView shows
 * above a point (yOffset pixels lower; negative is higher).
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final LatLng position;
	final int yOffset;

	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
		this.yOffset = yOffset;
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
