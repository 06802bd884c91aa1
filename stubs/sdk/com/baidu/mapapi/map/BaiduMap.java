/*
 * Stand-in for the Baidu map SDK's BaiduMap, which can't be had here: the state of one MapView
 * (overlays, info window, centre, zoom, my-location data and configuration, listeners). Every
 * change is shown by its MapView at once; animations happen without delay.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	final MapView view;
	final List<Overlay> overlays = new ArrayList<Overlay>();
	InfoWindow infoWindow;
	LatLng center = new LatLng(39.915, 116.404);
	float zoom = 12;
	boolean buildingsEnabled;
	boolean myLocationEnabled;
	MyLocationData myLocationData;
	MyLocationConfiguration myLocationConfiguration;
	OnMarkerClickListener markerClickListener;
	OnMapClickListener mapClickListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** Returns a Marker for MarkerOptions, a plain Overlay for other options. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options instanceof MarkerOptions ? new Marker(this, (MarkerOptions) options)
				: new Overlay(this, options);
		overlays.add(overlay);
		view.refresh();
		return overlay;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		overlays.clear();
		infoWindow = null;
		view.refresh();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		view.refresh();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		view.refresh();
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.bounds != null) {
			center = new LatLng((update.bounds.northeast.latitude + update.bounds.southwest.latitude) / 2,
					(update.bounds.northeast.longitude + update.bounds.southwest.longitude) / 2);
			zoom = view.zoomToFit(update.bounds);
		}
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom > 0) {
			zoom = Math.max(3, Math.min(update.zoom, getMaxZoomLevel()));
		}
		view.requestLayout();
		view.invalidate();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public float getMaxZoomLevel() {
		return 19;
	}

	public void setBuildingsEnabled(boolean enabled) {
		buildingsEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * Only kept: MapView draws no my-location dot, while the real map shows one at this data once
	 * my-location is enabled.
	 */
	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	/** The map has nothing to load: the callback is posted on the main thread at once. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}
}
