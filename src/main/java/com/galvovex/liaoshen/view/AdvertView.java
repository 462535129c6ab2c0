/*
 * A banner that fetches an advert for a column and position from columnServer + "advert" and shows
 * its image across the full width, 60dp high. showAdInfoByColumnId stores the activity and starts
 * an AdvertTask. The task downloads and parses off the main thread. Back on the main thread it
 * either hides the view or loads the image and stores linkUrl for the click handler. An optional ×
 * in the top-right corner hides the banner.
 */
package com.galvovex.liaoshen.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.activity.InnerWebView;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.mobile.common.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 栏目广告条：按栏目和位置（0 顶部，1 底部）向服务器取广告，有广告时显示图片，点击打开链接；
 * 没有广告时不占位置。
 */
public class AdvertView extends FrameLayout {
	private static final String TAG = "AdvertView";

	private ImageView imageView;
	private TextView closeView;
	private Activity activity;
	private String linkUrl = "";

	public AdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setAdjustViewBounds(true);
		// The height is 60dp converted with the screen density, so a density of 2.0 gives 120
		// pixels.
		addView(imageView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, (int) (60 * density)));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLink();
			}
		});

		closeView = new TextView(context);
		closeView.setText("×");
		closeView.setTextSize(18);
		closeView.setPadding((int) (6 * density), 0, (int) (6 * density), 0);
		closeView.setBackgroundColor(0x80000000);
		closeView.setTextColor(0xffffffff);
		addView(closeView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(View.GONE);
			}
		});
		// The view stays hidden until a task brings an advert, so a column without one takes no
		// space.
		setVisibility(View.GONE);
	}

	/**
	 * 取栏目 columnId 在 position 位置的广告并显示。
	 * 
	 * @param closable
	 *            是否显示关闭按钮
	 */
	public void showAdInfoByColumnId(Activity activity, int columnId,
			int position, boolean closable) {
		this.activity = activity;
		closeView.setVisibility(closable ? View.VISIBLE : View.GONE);
		String url = ReaderApplication.columnServer + "advert?columnId="
				+ columnId + "&position=" + position;
		// Each call starts its own task; if two overlap, the one that finishes last decides what
		// is shown.
		new AdvertTask().execute(url);
	}

	private void openLink() {
		// A click does nothing before showAdInfoByColumnId has set the activity, or when the
		// advert has no link.
		if (activity == null || StringUtils.isBlank(linkUrl))
			return;
		Intent intent = new Intent(activity, InnerWebView.class);
		intent.putExtra("URL", linkUrl);
		activity.startActivity(intent);
	}

	/**
	 * 解析 {"advert":{"imageUrl":..,"linkUrl":..,"title":..}}，没有广告或出错时返回 null。
	 */
	static JSONObject parseAdvert(String json) {
		if (StringUtils.isBlank(json))
			return null;
		try {
			JSONObject obj = new JSONObject(json);
			JSONObject advert = obj.optJSONObject("advert");
			// An advert without an image counts as no advert.
			if (advert == null || StringUtils.isBlank(advert.optString("imageUrl", "")))
				return null;
			return advert;
		} catch (JSONException e) {
			Log.i(TAG, "advert json error: " + e.getMessage());
			return null;
		}
	}

	private class AdvertTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			Log.i(TAG, "advert url===" + params[0]);
			String result = new HttpUtils().doRequestGet2(params[0]);
			return parseAdvert(result);
		}

		@Override
		protected void onPostExecute(JSONObject advert) {
			if (advert == null) {
				// Clearing linkUrl stops a click from opening the previous advert's link.
				linkUrl = "";
				setVisibility(View.GONE);
				return;
			}
			String imageUrl = advert.optString("imageUrl", "");
			// Relative image paths are placed under pubServer, so "upload/a.jpg" becomes pubServer
			// + "upload/a.jpg"; any url containing "http" is used as given.
			if (imageUrl.indexOf("http") < 0) {
				imageUrl = ReaderApplication.pubServer + imageUrl;
			}
			linkUrl = advert.optString("linkUrl", "");
			imageView.setContentDescription(advert.optString("title", ""));
			ImageLoader.getInstance().displayImage(imageUrl, imageView);
			setVisibility(View.VISIBLE);
		}
	}
}
