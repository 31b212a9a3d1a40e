/*
 * Its constructor takes an activity and keeps nothing, so an instance holds no state.
 */
package com.android.changshu.client.util;

import android.app.Activity;

/** Kept by the search results and favourites as a field; they use nothing beyond constructing it. */
public class GPSLocation {

	public GPSLocation(Activity activity) {
	}
}
