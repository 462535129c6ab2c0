package com.galvovex.dpsstore;

import android.content.Context;

import com.galvovex.mobile.common.InfoHelper;

/**
 * Network helpers of the PDF store.
 */
public class HTTPUtils {

	/**
	 * True when the device has a connected network.
	 */
	public static boolean isOnline(Context context) {
		// Callers use this to choose between the server and the stored list.
		return InfoHelper.checkNetWork(context);
	}
}
