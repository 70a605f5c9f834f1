/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which cannot be had here. Only the members the
 * app calls. Plain stand-in: nothing is drawn; the map keeps its status and the overlays added.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private int width = 5;
	private int color = 0xff000000;
	private List<LatLng> points;
	private List<Integer> textureIndex;

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	public PolylineOptions textureIndex(List<Integer> textureIndex) {
		this.textureIndex = textureIndex;
		return this;
	}

	@Override
	Overlay build() {
		Polyline polyline = new Polyline();
		polyline.points = points == null ? null : new ArrayList<LatLng>(points);
		polyline.width = width;
		polyline.color = color;
		polyline.textureIndex = textureIndex;
		return polyline;
	}
}
