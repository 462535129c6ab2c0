package com.galvovex.liaoshen.common;

import android.content.Context;

import com.galvovex.liaoshen.R;

/**
 * The share targets the app offers, from resources.
 */
public class ShareHelper {
	/**
	 * Values for the type argument of getShareArr. The same position in both arrays is the same
	 * target.
	 */
	public static final int SHARE_TARGET_NAME = 1;
	public static final int SHARE_TARGET_TITLE = 2;

	/**
	 * type 1: the targets' names (ids); type 2: their titles as shown. Both arrays run in the same
	 * order. Any other type gives an empty array.
	 */
	public static String[] getShareArr(Context context, int type) {
		if (type == SHARE_TARGET_NAME) {
			return context.getResources().getStringArray(R.array.share_target_names);
		} else if (type == SHARE_TARGET_TITLE) {
			return context.getResources().getStringArray(R.array.share_target_titles);
		}
		return new String[0];
	}
}
