package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import java.util.List;

/**
 * Stand-in for the one-key share service (not the real SDK): the setters keep what they are given and
 * show(Context) hands title, text and url to Android's ACTION_SEND chooser. The callback handler gets
 * 0 when the share was handed on and 2 when nothing on the device can take it.
 */
public class OnekeyShare {
	private static final String TAG = "OnekeyShare";

	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private boolean silent;
	private String platform;
	private Handler callBackHandler;

	public void setNotification(int icon, String title) {
		this.notificationIcon = icon;
		this.notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void setShareSdkCallBackHandler(Handler handler) {
		this.callBackHandler = handler;
	}

	/**
	 * The ACTION_SEND intent carrying title (subject) and text; the url is added to the text when the
	 * text does not hold it yet.
	 */
	private Intent buildIntent() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		String body = text == null ? "" : text;
		if (url != null && url.length() > 0 && !body.contains(url)) {
			body = body.length() == 0 ? url : body + "\n" + url;
		}
		if (title != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, title);
		}
		send.putExtra(Intent.EXTRA_TEXT, body);
		return send;
	}

	public void show(Context context) {
		Intent send = buildIntent();
		List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(send, 0);
		Log.i(TAG, "show: title=" + title + " url=" + url + " image=" + imageUrl + " platform=" + platform + " silent="
				+ silent + " (" + notificationTitle + ", icon " + notificationIcon + ") targets="
				+ (targets == null ? 0 : targets.size()));
		if (targets == null || targets.isEmpty()) {
			report(2);
			return;
		}
		Intent start = Intent.createChooser(send, title);
		start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(start);
			report(0);
		} catch (RuntimeException e) {
			Log.e(TAG, "show: " + e);
			report(2);
		}
	}

	private void report(int what) {
		if (callBackHandler != null) {
			callBackHandler.sendEmptyMessage(what);
		}
	}
}
