/*
 * Compares this app's versionCode with the one served at server_base_url + "version/android" and,
 * when the server's is higher, shows an update dialog on the activity's UI thread. The request and
 * the JSON parsing run on this thread. A missing package, a missing response or bad JSON ends the
 * check without a message. The dialog's positive button opens the given url with ACTION_VIEW.
 */
package com.galvovex.liaoshen.thread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.common.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检查：读取服务器上的版本号，比本应用的 versionCode 新时在界面线程弹出更新提示。
 */
public class VerCheckThread extends Thread {
	private static final String TAG = "VerCheckThread";

	private Activity activity;
	private Context context;

	/** sharedPreferences is not used. */
	public VerCheckThread(Activity activity, Context context, SharedPreferences sharedPreferences) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void run() {
		int localCode;
		try {
			// If the package can't be found, no check is made.
			localCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.i(TAG, "no package info: " + e.getMessage());
			return;
		}
		String json = new HttpUtils().doRequestGet2(context.getString(R.string.server_base_url) + "version/android");
		if (json == null) {
			return;
		}
		final int serverCode;
		final String versionName;
		final String url;
		final String description;
		try {
			JSONObject obj = new JSONObject(json);
			// versionCode is required, and leaving it out ends the check; the other fields default
			// to "" when absent.
			serverCode = obj.getInt("versionCode");
			versionName = obj.optString("versionName");
			url = obj.optString("url");
			description = obj.optString("description");
		} catch (JSONException e) {
			Log.i(TAG, "version parse error: " + e.getMessage());
			return;
		}
		Log.i(TAG, "versionCode local=" + localCode + " server=" + serverCode);
		// Equal codes mean up to date; only a strictly newer server build prompts.
		if (serverCode <= localCode) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The activity may have closed while the request ran; a dialog can't be shown on a
				// finishing activity, so nothing is shown.
				if (activity.isFinishing()) {
					return;
				}
				showUpdateDialog(versionName, url, description);
			}
		});
	}

	private void showUpdateDialog(String versionName, final String url, String description) {
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.ver_update_title) + " " + versionName)
				.setMessage(description)
				.setPositiveButton(R.string.ver_update_now, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// An empty url only closes the dialog.
						if (url != null && !url.equals("")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							activity.startActivity(intent);
						}
					}
				})
				.setNegativeButton(R.string.ver_update_later, null).show();
	}
}
