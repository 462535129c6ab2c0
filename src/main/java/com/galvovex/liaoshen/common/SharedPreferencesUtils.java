/*
 * Writes every entry of a map into one SharedPreferences editor and commits them together, picking
 * the put method from each value's runtime type.
 */
package com.galvovex.liaoshen.common;

import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

/**
 * Saves a map of settings into SharedPreferences, each value under its own type.
 */
public class SharedPreferencesUtils {

	public static void sharedPreferencesSave(SharedPreferences sharedPreferences, Map<String, ?> map) {
		if (sharedPreferences == null || map == null) {
			return;
		}
		SharedPreferences.Editor editor = sharedPreferences.edit();
		Iterator<? extends Map.Entry<String, ?>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, ?> entry = iter.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			// A null value deletes the key rather than storing anything.
			if (value == null) {
				editor.remove(key);
			} else if (value instanceof Integer) {
				editor.putInt(key, (Integer) value);
			} else if (value instanceof Boolean) {
				editor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Long) {
				editor.putLong(key, (Long) value);
			} else if (value instanceof Float) {
				editor.putFloat(key, (Float) value);
			} else {
				// Any other type, such as a Double 1.5, is stored as its string "1.5".
				editor.putString(key, value.toString());
			}
		}
		// commit writes synchronously, so this call blocks until the values are saved.
		editor.commit();
	}
}
