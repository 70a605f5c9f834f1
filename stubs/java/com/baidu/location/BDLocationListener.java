/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had here. Only the
 * members the app calls. Plain stand-in: the client reports the location a test set with
 * LocationClient.setLastLocation, or a no-fix location (TypeNone) when none was set.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
