package com.android.changshu.client.activity.food;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

/** The GPS switch and a fix near the shops (lng 120.75, lat 31.65), fed through Robolectric's location shadow. */
class Gps {
	static void on(Context c) {
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	static void fix(Context c) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(31.65);
		l.setLongitude(120.75);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) c.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
