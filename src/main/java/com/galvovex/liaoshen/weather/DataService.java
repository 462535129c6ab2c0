package com.galvovex.liaoshen.weather;

import android.util.Log;

import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.common.HttpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 天气数据：城市列表（带版本号）和按城市代码取天气。
 * The city list and its version are kept for the whole process, so every DataService sees the
 * list the last download brought; the weather of the last city asked for is kept the same way.
 */
public class DataService {
	private static final String TAG = "DataService";

	/** Version of the city list held in cityList; -1 before any download. */
	private static int localCityListVersion = -1;
	/** Cities from the server, each with "code" and "name". */
	private static ArrayList<HashMap<String, String>> cityList = new ArrayList<HashMap<String, String>>();
	/** The last weather read: "cityCode", "city", "weather", "temp", "wind". */
	private static HashMap<String, String> weatherInfo = null;

	/**
	 * @return true when the city list held here is the server's current one
	 */
	public boolean isHeadVersion() {
		// Compares against the version that getCityListVersion recorded. getCityListFromNet never
		// changes localCityListVersion.
		int serverVersion = readServerCityListVersion();
		Log.i(TAG, "city list version local=" + localCityListVersion + " server=" + serverVersion);
		if (serverVersion < 0) {
			// 服务器不可达时保留现有列表
			return true;
		}
		// Before any recorded version the local value is -1, which never equals a version read
		// here, since negative ones return above.
		return serverVersion == localCityListVersion;
	}

	/**
	 * Downloads the city list and keeps it.
	 * 
	 * @return the number of cities read, -1 when the download failed
	 */
	public int getCityListFromNet() {
		String json = new HttpUtils().doRequestGet2(ReaderApplication.weatherServer + "cityList");
		if (json == null) {
			return -1;
		}
		try {
			JSONObject obj = new JSONObject(json);
			// A missing "cities" array throws and yields -1, and the old list stays. A missing
			// code or name becomes "" through optString.
			JSONArray cities = obj.getJSONArray("cities");
			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < cities.length(); i++) {
				JSONObject city = cities.getJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("code", city.optString("code"));
				map.put("name", city.optString("name"));
				list.add(map);
			}
			// The new list is complete before it replaces the old one, so readers never see a
			// partial list.
			synchronized (DataService.class) {
				cityList = list;
			}
			Log.i(TAG, "city list size===" + list.size());
			return list.size();
		} catch (JSONException e) {
			Log.i(TAG, "city list parse error: " + e.getMessage());
			return -1;
		}
	}

	/**
	 * Reads the server's city list version and records it as the version now held.
	 * 
	 * @return the version, -1 when it could not be read
	 */
	public int getCityListVersion() {
		int version = readServerCityListVersion();
		// A failed read leaves the recorded version unchanged.
		if (version >= 0) {
			localCityListVersion = version;
		}
		return version;
	}

	public static ArrayList<HashMap<String, String>> getCityList() {
		synchronized (DataService.class) {
			// The list is a copy, but the city maps inside are shared with the kept list.
			return new ArrayList<HashMap<String, String>>(cityList);
		}
	}

	/**
	 * Reads the weather of a city from the server and keeps it (see getWeatherInfo).
	 * 
	 * @return the city's name, null when the weather could not be read
	 */
	public String getNetWeatherInfo(String cityCode) {
		// An empty or null code returns null without a request.
		if (cityCode == null || cityCode.equals("")) {
			return null;
		}
		String json;
		try {
			json = new HttpUtils().doRequestGet2(ReaderApplication.weatherServer + "info?cityCode="
					+ URLEncoder.encode(cityCode, "UTF-8"));
		} catch (IOException e) {
			return null;
		}
		if (json == null) {
			return null;
		}
		try {
			JSONObject obj = new JSONObject(json);
			HashMap<String, String> info = new HashMap<String, String>();
			// The server's code is preferred; the code asked for is the fallback.
			info.put("cityCode", obj.optString("cityCode", cityCode));
			// "city" is required: without it nothing is kept and null is returned.
			info.put("city", obj.getString("city"));
			info.put("weather", obj.optString("weather"));
			info.put("temp", obj.optString("temp"));
			info.put("wind", obj.optString("wind"));
			synchronized (DataService.class) {
				weatherInfo = info;
			}
			// WeatherDetailActivity uses this code as its default city on the next start.
			ReaderApplication.cityCode = info.get("cityCode");
			return info.get("city");
		} catch (JSONException e) {
			Log.i(TAG, "weather parse error: " + e.getMessage());
			return null;
		}
	}

	/**
	 * @return the weather last read by getNetWeatherInfo, null before that
	 */
	public static HashMap<String, String> getWeatherInfo() {
		synchronized (DataService.class) {
			// Returns the kept map itself, not a copy.
			return weatherInfo;
		}
	}

	private int readServerCityListVersion() {
		String json = new HttpUtils().doRequestGet2(ReaderApplication.weatherServer + "cityListVersion");
		if (json == null) {
			return -1;
		}
		try {
			// A missing or non-integer "version" gives -1, the same as no answer.
			return new JSONObject(json).getInt("version");
		} catch (JSONException e) {
			return -1;
		}
	}
}
