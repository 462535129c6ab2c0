/*
 * Flattens one JSON object string into a map of string values, returning null for null input or
 * malformed JSON.
 */
package com.galvovex.liaoshen.digital;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * JSON转换工具
 */
public class JsonUtils {
	private static final String TAG = "JsonUtils";

	/**
	 * 将一个JSON对象字符串转换为HashMap，每个值都以字符串形式保存
	 * 
	 * @param json
	 *            例如 {"specialnodeid":"12"}
	 * @return 解析失败返回null
	 */
	public static HashMap<String, String> toHashMap(String json) {
		if (json == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			Iterator<?> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next().toString();
				Object value = jsonObject.get(key);
				// JSON null becomes an empty string, and numbers, booleans and nested values are
				// stored through toString. For example {"n":12,"a":null} gives n="12" and a="".
				map.put(key, value == JSONObject.NULL ? "" : value.toString());
			}
		} catch (JSONException e) {
			Log.i(TAG, "toHashMap===json格式错误===" + json);
			return null;
		}
		return map;
	}
}
