/*
 * Stand-in for the Baidu map SDK's MapStatusUpdate, which can't be had here: a change of the
 * centre and/or zoom (zoom 0 keeps the zoom), or a fit to bounds.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

	final LatLng target;
	final float zoom;
	final LatLngBounds bounds;

	MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}
}
