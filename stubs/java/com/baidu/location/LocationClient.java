/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which cannot be had here. Only the
 * members the app calls. Plain stand-in: the client reports the location a test set with
 * LocationClient.setLastLocation, or a no-fix location (TypeNone) when none was set.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private static volatile BDLocation lastLocation;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private boolean started;

	/**
	 * The context is ignored here; the Baidu client needs it to start its service.
	 */
	public LocationClient(Context context) {
	}

	/**
	 * Sets the location every client reports from now on (null: no fix).
	 */
	public static void setLastLocation(BDLocation location) {
		lastLocation = location;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * Reports the current location to the listeners on the main thread; 0 when the client runs.
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!started) {
					return;
				}
				BDLocation location = lastLocation;
				if (location == null) {
					location = new BDLocation();
				}
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
