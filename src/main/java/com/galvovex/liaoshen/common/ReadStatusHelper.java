package com.galvovex.liaoshen.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which articles were read, so lists can grey them. Marking is a setting:
 * "readStatusMarked" in the "readerMsg" preferences (on unless turned off).
 */
public class ReadStatusHelper {
	public static final String PREFS_READ_STATUS = "readStatus";
	public static final String KEY_READ_STATUS_MARKED = "readStatusMarked";

	public static boolean isReadStatusMarked(Context context) {
		SharedPreferences readerMsg = context.getSharedPreferences("readerMsg", Context.MODE_PRIVATE);
		return readerMsg.getBoolean(KEY_READ_STATUS_MARKED, true);
	}

	/**
	 * True when the article was marked read.
	 */
	public static boolean isRead(Activity activity, Context context, int newsId) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_READ_STATUS, Context.MODE_PRIVATE);
		return sp.getBoolean(String.valueOf(newsId), false);
	}

	/**
	 * Marks the article read.
	 */
	public static void newsRead(Activity activity, Context context, int newsId) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_READ_STATUS, Context.MODE_PRIVATE);
		sp.edit().putBoolean(String.valueOf(newsId), true).commit();
	}
}
