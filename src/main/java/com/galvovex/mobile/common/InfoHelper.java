package com.galvovex.mobile.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

/**
 * Device state (network, storage) and resource ids by name.
 */
public class InfoHelper {
	private static final String TAG = "InfoHelper";

	/**
	 * True when an active network connection is up.
	 */
	public static boolean checkNetWork(Context context) {
		// A missing context or service counts as no network.
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Only a connected network counts, not one still connecting.
		return info != null && info.isConnected();
	}

	/**
	 * True when the external storage (SD card) is mounted writable.
	 */
	public static boolean isSDMounted() {
		// Read-only media give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Drawable id of the given name ("name", "@drawable/name" or "drawable/name"); 0 when unknown. */
	public static int getResID(Context context, String name) {
		return getIdentifier(context, name, "drawable");
	}

	/** String id of the given name; 0 when unknown. */
	public static int getStringID(Context context, String name) {
		return getIdentifier(context, name, "string");
	}

	/** Layout id of the given name; 0 when unknown. */
	public static int getLayoutID(Context context, String name) {
		return getIdentifier(context, name, "layout");
	}

	private static int getIdentifier(Context context, String name, String type) {
		if (context == null || name == null) {
			return 0;
		}
		String resName = name.trim();
		if (resName.startsWith("@")) {
			resName = resName.substring(1);
		}
		int slash = resName.lastIndexOf('/');
		if (slash >= 0) {
			resName = resName.substring(slash + 1);
		}
		int dot = resName.indexOf('.');
		// dot > 0 leaves a name that starts with a dot uncut.
		if (dot > 0) {
			resName = resName.substring(0, dot);
		}
		if (resName.length() == 0) {
			return 0;
		}
		// getIdentifier answers 0 when no resource of that name and type exists.
		int id = context.getResources().getIdentifier(resName, type, context.getPackageName());
		if (id == 0) {
			Log.i(TAG, "no " + type + " named " + name);
		}
		return id;
	}
}
