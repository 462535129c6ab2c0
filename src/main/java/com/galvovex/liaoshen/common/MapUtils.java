package com.galvovex.liaoshen.common;

import java.util.Map;

/**
 * Null-safe reads from the string/object maps the parsers produce.
 */
public class MapUtils {

	/**
	 * The value under key as text; "" when the map or the key is missing.
	 */
	public static String getString(Map<String, ?> map, String key) {
		if (map == null || key == null) {
			return "";
		}
		Object value = map.get(key);
		if (value == null) {
			return "";
		}
		return value.toString();
	}

	/**
	 * The value under key as a number; 0 when missing or not a number.
	 */
	public static Integer getInteger(Map<String, ?> map, String key) {
		if (map == null || key == null) {
			return 0;
		}
		Object value = map.get(key);
		if (value == null) {
			return 0;
		}
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		String str = value.toString().trim();
		if (str.length() == 0) {
			return 0;
		}
		try {
			return Integer.valueOf(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
