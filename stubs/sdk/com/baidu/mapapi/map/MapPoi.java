/*
 * Stand-in for the Baidu map SDK's MapPoi, which can't be had here: a labelled place of the base
 * map. This map draws none, so OnMapClickListener.onMapPoiClick is never called.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
