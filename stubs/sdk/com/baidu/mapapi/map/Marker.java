/*
 * Stand-in for the Baidu map SDK's Marker, which can't be had here: a point on the map shown by
 * MapView as a clickable icon view whose tag is this Marker (find it with
 * mapView.findViewWithTag(marker)).
 */
package com.baidu.mapapi.map;

import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	LatLng position;
	BitmapDescriptor icon;
	ImageView view;

	Marker(BaiduMap map, MarkerOptions options) {
		super(map, options);
		position = options.position;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		map.view.requestLayout();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		if (view != null && icon != null) {
			icon.showIn(view);
		}
	}
}
