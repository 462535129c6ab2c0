/*
 * Shows one city's weather. onCreate picks a city code and a provisional city name, shows a
 * loading text, then starts a WeatherTask. The task's background step fetches through
 * DataService.getNetWeatherInfo and reads back the map DataService keeps. onPostExecute, on the
 * main thread, either fills the four text views or shows an error text. The code comes from
 * ReaderApplication.cityCode, which getNetWeatherInfo also sets, so a later screen starts with the
 * city fetched last.
 */
package com.galvovex.liaoshen.weather;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 天气详情：显示首页天气任务找到的城市（extra "city"）及该城市的天气。
 */
public class WeatherDetailActivity extends Activity {
	private String TAG = "WeatherDetailActivity";

	private TextView cityView;
	private TextView nowView;
	private TextView tempView;
	private TextView windView;
	private String cityCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather_detail);

		cityView = (TextView) findViewById(R.id.weather_city);
		nowView = (TextView) findViewById(R.id.weather_now);
		tempView = (TextView) findViewById(R.id.weather_temp);
		windView = (TextView) findViewById(R.id.weather_wind);
		Button back = (Button) findViewById(R.id.weather_back);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// A null or empty application code falls back to the default string resource, as happens
		// before any fetch has succeeded.
		if (ReaderApplication.cityCode != null && !ReaderApplication.cityCode.equals("")) {
			cityCode = ReaderApplication.cityCode;
		} else {
			cityCode = getString(R.string.cityCodeDefault);
		}
		String city = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			city = extras.getString("city");
		}
		// An empty extra counts as absent. The name from the city list can still be null when the
		// list was never downloaded or lacks the code; the label then stays blank until
		// showWeather sets it.
		if (city == null || city.equals("")) {
			city = cityNameOf(cityCode);
		}
		Log.i(TAG, "city===" + city + " cityCode===" + cityCode);
		cityView.setText(city == null ? "" : city);
		nowView.setText(R.string.weather_loading);

		// execute runs doInBackground off the main thread, so the HTTP request never blocks
		// onCreate.
		new WeatherTask().execute(cityCode);
	}

	/** The city's name from the downloaded city list, null when the list does not hold it. */
	private String cityNameOf(String code) {
		ArrayList<HashMap<String, String>> list = DataService.getCityList();
		for (HashMap<String, String> c : list) {
			if (code != null && code.equals(c.get("code"))) {
				return c.get("name");
			}
		}
		return null;
	}

	private void showWeather(HashMap<String, String> info) {
		cityView.setText(info.get("city"));
		nowView.setText(info.get("weather"));
		tempView.setText(info.get("temp"));
		windView.setText(info.get("wind"));
	}

	private class WeatherTask extends AsyncTask<String, Void, String> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask orders the two steps, so
		 * onPostExecute sees the map.
		 */
		private HashMap<String, String> info;

		@Override
		protected String doInBackground(String... params) {
			DataService dataService = new DataService();
			String name = dataService.getNetWeatherInfo(params[0]);
			// A null name means the request or the JSON failed, and the kept map may then be from
			// an earlier city, so it is not read.
			if (name != null) {
				info = DataService.getWeatherInfo();
			}
			return name;
		}

		@Override
		protected void onPostExecute(String name) {
			// The views are left alone once the screen is closing, for example when back was
			// pressed during the fetch.
			if (isFinishing()) {
				return;
			}
			if (name == null || info == null) {
				nowView.setText(R.string.weather_error);
			} else {
				showWeather(info);
			}
		}
	}
}
