/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which cannot be had here. Only
 * the members the app calls. Plain stand-in: a reverse geocode answers, on the main thread, an
 * address text made from the coordinates.
 */
package com.baidu.mapapi.search.geocode;

public interface OnGetGeoCoderResultListener {
	void onGetGeoCodeResult(GeoCodeResult result);

	void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
