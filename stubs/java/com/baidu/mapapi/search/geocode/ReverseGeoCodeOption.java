/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which cannot be had here. Only
 * the members the app calls. Plain stand-in: a reverse geocode answers, on the main thread, an
 * address text made from the coordinates.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
	LatLng location;

	public ReverseGeoCodeOption location(LatLng location) {
		this.location = location;
		return this;
	}
}
