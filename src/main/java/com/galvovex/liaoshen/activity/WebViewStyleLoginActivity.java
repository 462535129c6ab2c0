package com.galvovex.liaoshen.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;

/**
 * Login through the server's login page in a WebView. When the page reports a login it
 * redirects to app://login?userid=..&name=..&phone=..&img=.. ; that address is caught here, the
 * user is kept in the "webview_login" preferences and readApp.loginHandler gets message 0.
 * Leaving without a login sets result code 1 (cancelled).
 */
public class WebViewStyleLoginActivity extends BaseActivity {
	private static final String TAG = "WebViewStyleLoginActivity";
	private static final String PREFS_NAME = "webview_login";
	public static final String LOGIN_REPORT_URL = "app://login";
	public static final int RESULT_CANCELLED_LOGIN = 1;

	private WebView webView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_login, R.layout.title_back_progress);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		initTitleView(getString(R.string.login_title));
		// 返回即取消登录
		setResult(RESULT_CANCELLED_LOGIN);
		// Replaces the listener set by initTitleView so that leaving also sets the cancelled
		// result explicitly.
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cancelLogin();
			}
		});

		webView = (WebView) findViewById(R.id.login_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The report address is never loaded: it is handled here and the load is consumed.
				// Every other link loads in this view.
				if (url != null && url.startsWith(LOGIN_REPORT_URL)) {
					onLoginReported(url);
					return true;
				}
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				titleProgressView.setVisibility(View.GONE);
			}
		});
		String loginPageUrl = readApp.registServer + "loginPage?siteId=" + ReaderApplication.siteid
				+ "&customerId=" + ReaderApplication.CustomerId;
		Log.i(TAG, "loginPageUrl===" + loginPageUrl);
		titleProgressView.setVisibility(View.VISIBLE);
		webView.loadUrl(loginPageUrl);
	}

	/**
	 * The page reported a login: keep it, tell the waiting screen and close.
	 */
	private void onLoginReported(String url) {
		Uri uri = Uri.parse(url);
		UserInfo userInfo = new UserInfo();
		userInfo.userid = uri.getQueryParameter("userid");
		userInfo.userName = uri.getQueryParameter("name");
		userInfo.strPohone = uri.getQueryParameter("phone");
		userInfo.img = uri.getQueryParameter("img");
		// A login counts only with a non-empty userid. Otherwise a toast shows, the page stays and
		// the result stays cancelled.
		userInfo.bLogin = userInfo.userid != null && !userInfo.userid.equals("");
		if (!userInfo.bLogin) {
			makeShortText(mContext, "登录失败");
			return;
		}
		// Saved before the handler is told, so whatever handles message 0 reads the new values.
		SaveUserInfo(mContext, userInfo);
		if (readApp.loginHandler != null) {
			readApp.loginHandler.sendEmptyMessage(0);
		}
		makeShortText(mContext, "登录成功");
		setResult(RESULT_OK);
		finish();
	}

	private void cancelLogin() {
		setResult(RESULT_CANCELLED_LOGIN);
		finish();
	}

	/**
	 * Null fields are stored as "", so string reads through GetUserInfo give "" rather than null.
	 */
	private static void SaveUserInfo(Context context, UserInfo userInfo) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("islogin", userInfo.bLogin);
		editor.putString("userid", userInfo.userid == null ? "" : userInfo.userid);
		editor.putString("name", userInfo.userName == null ? "" : userInfo.userName);
		editor.putString("phone", userInfo.strPohone == null ? "" : userInfo.strPohone);
		editor.putString("img", userInfo.img == null ? "" : userInfo.img);
		editor.commit();
	}

	/**
	 * A stored login value: key islogin with type "Boolean" (never null), name/phone/userid/img
	 * with type "String" ("" when not logged in).
	 */
	public static Object GetUserInfo(String key, String type, Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// The type must match how the key was saved: SharedPreferences throws ClassCastException
		// when, for example, islogin is read as a String.
		if ("Boolean".equals(type)) {
			return Boolean.valueOf(sp.getBoolean(key, false));
		}
		return sp.getString(key, "");
	}

	/**
	 * When a user is logged in, offers to log out and returns true; otherwise returns false so the
	 * caller opens the login screen.
	 */
	public static boolean IsLogin_Alert(final Context context, final ReaderApplication app) {
		Boolean isLogin = (Boolean) GetUserInfo("islogin", "Boolean", context);
		if (!isLogin) {
			return false;
		}
		String name = (String) GetUserInfo("name", "String", context);
		new AlertDialog.Builder(context)
				.setTitle("确认")
				.setMessage("当前用户：" + name + "\n确定要退出登录吗？")
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Also clears ReaderApplication.isLogin, so logging out here ends the app
						// login too; loginHandler gets message 0 as it does on login.
						SaveUserInfo(context, new UserInfo());
						ReaderApplication.isLogin = false;
						if (app != null && app.loginHandler != null) {
							app.loginHandler.sendEmptyMessage(0);
						}
					}
				}).setNegativeButton("否", null).show();
		// Returns true as soon as the dialog shows, before the user answers it.
		return true;
	}
}
