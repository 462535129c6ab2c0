package com.galvovex.mobile.common;

/**
 * String helpers.
 */
public class StringUtils {

	/**
	 * True for null, "" and text of white space only.
	 */
	public static boolean isBlank(String str) {
		if (str == null) {
			return true;
		}
		// trim removes only characters up to U+0020, so a no-break space is not blank.
		return str.trim().length() == 0;
	}
}
