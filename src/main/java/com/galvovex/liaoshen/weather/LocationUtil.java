package com.galvovex.liaoshen.weather;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;

/**
 * 定位：取设备最近一次已知的位置。
 */
public class LocationUtil {
	private static final String TAG = "LocationUtil";

	/**
	 * @return the newest last known location of the enabled providers, null when there is none or
	 *         the app may not read the location
	 */
	public static Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		Location best = null;
		try {
			// Only enabled providers are asked.
			List<String> providers = lm.getProviders(true);
			for (String provider : providers) {
				Location l = lm.getLastKnownLocation(provider);
				// The newest fix by its time wins. Providers without a fix are skipped.
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			Log.i(TAG, "no location permission: " + e.getMessage());
			return null;
		}
		Log.i(TAG, "location===" + best);
		return best;
	}
}
