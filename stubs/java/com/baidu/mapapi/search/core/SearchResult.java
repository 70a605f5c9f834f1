/*
 * Stand-in for the Baidu map search SDK (com.baidu.mapapi.search), which cannot be had here. Only
 * the members the app calls. Plain stand-in: a reverse geocode answers, on the main thread, an
 * address text made from the coordinates.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {
	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND
	}

	public ERRORNO error = ERRORNO.NO_ERROR;
}
