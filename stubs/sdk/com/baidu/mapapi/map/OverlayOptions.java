/*
 * Stand-in for the Baidu map SDK's OverlayOptions, which can't be had here: what
 * BaiduMap.addOverlay is given (MarkerOptions or PolylineOptions).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
