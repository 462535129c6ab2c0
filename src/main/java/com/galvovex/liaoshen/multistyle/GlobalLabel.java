package com.galvovex.liaoshen.multistyle;

import android.content.Context;

import com.galvovex.liaoshen.R;

/**
 * Style switches of this build, read from resources (values/core.xml).
 */
public class GlobalLabel {

	private static Context appContext = null;

	/**
	 * Called once by the application so the switches can be read from resources.
	 */
	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Whether a push notification opens its article on the home screen
	 * (bool resource is_start_tuisong_activity).
	 */
	public static boolean IsStartTuisongActivity() {
		// Before init() there is no context to read resources from, so the switch reads as off.
		if (appContext == null) {
			return false;
		}
		return appContext.getResources().getBoolean(R.bool.is_start_tuisong_activity);
	}
}
