package com.galvovex.dpsstore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Network helpers of the PDF store.
 */
public class HTTPUtils {

	private static final String TAG = "HTTPUtils";

	/**
	 * True when the device has a connected (or connecting) network.
	 */
	public static boolean isOnline(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		boolean online = info != null && info.isConnectedOrConnecting();
		Log.i(TAG, "isOnline = " + online);
		return online;
	}
}
