/*
 * Stand-in for the Baidu map SDK's Overlay, which can't be had here: a thing added to a BaiduMap;
 * a Marker, or a line that keeps its PolylineOptions.
 */
package com.baidu.mapapi.map;

public class Overlay {

	final BaiduMap map;
	final OverlayOptions options;

	Overlay(BaiduMap map, OverlayOptions options) {
		this.map = map;
		this.options = options;
	}
}
