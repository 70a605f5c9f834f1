/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which cannot be had here. Only
 * the members the app calls. Plain stand-in: a reverse geocode answers, on the main thread, an
 * address text made from the coordinates.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * The answer to an address search: where the address is.
 */
public class GeoCodeResult extends SearchResult {
	LatLng location;

	public LatLng getLocation() {
		return location;
	}
}
