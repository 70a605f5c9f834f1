/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. Only the members the
 * app calls. Plain stand-in: nothing is drawn; the map keeps its status and the overlays added.
 */
package com.baidu.mapapi.map;

/**
 * Describes an overlay; BaiduMap.addOverlay builds the overlay from it.
 */
public abstract class OverlayOptions {
	abstract Overlay build();
}
