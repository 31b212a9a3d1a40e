/*
 * Stand-in for the AMap location SDK's LocationManagerProxy. It hands every call on to the
 * platform's android.location.LocationManager (fed by Robolectric's shadow in tests), passing the
 * app's own android.location.LocationListener through unchanged.
 */
package com.amap.mapapi.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationManagerProxy {

	private final LocationManager manager;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** A new proxy over the platform's location manager of the given context. */
	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** The platform's best provider for the criteria, or null when none fits. */
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return manager.getBestProvider(criteria, enabledOnly);
	}

	/**
	 * Registers the listener with the platform on the calling thread's looper. With no provider
	 * (every provider switched off), nothing is registered and no fix arrives.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			LocationListener listener) {
		if (provider == null) {
			return;
		}
		manager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}

	/** The proxy holds nothing of its own: callers remove their listeners before this. */
	public void destory() {
	}
}
