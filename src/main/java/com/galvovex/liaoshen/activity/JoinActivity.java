/*
 * Lets a user join an activity tied to an article: article and site values come from the launching
 * intent and the application, and the user's name, phone and id come from the stored login info.
 * If the user is not logged in, onCreate opens the login screen, and onResume later reads the
 * login info again so groupUrl has those values. Pressing OK runs join on a worker thread, which
 * sends the request built by groupUrl and passes a result code to mJoinHandler. The handler shows
 * a toast and closes the screen.
 */
package com.galvovex.liaoshen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 参加活动
 */
public class JoinActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code for the login screen. onActivityResult compares the returned result code, not
	 * the request code, against this value.
	 */
	public static final int cancelLoginCode = 1;
	private Boolean isLogin = false; // 是否登录
	ReaderApplication readApp = null;
	private String articleId;
	private String deviceId;

	private String phone;
	private String userName;
	private String userId;
	private String articleUrl;
	private String articleTitle;

	private String siteId, columnSource;
	private String siteSource;
	private String mobileType;
	private String customerId;

	String targetUrl = null;

	Handler mJoinHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join);
		readApp = (ReaderApplication) getApplication();
		getBundlePara();
		initEvent();
		init();
		initParam();// 是否显示姓名和手机号
	}

	private void initEvent() {
		Button btLeft = (Button) findViewById(R.id.view_btn_left);
		btLeft.setOnClickListener(this);
		Button btCancel = (Button) findViewById(R.id.cancel);
		btCancel.setOnClickListener(this);

		// Created on the main thread in onCreate, so handleMessage runs there. Codes 1, 2 and -1
		// show a toast, any other code (such as 0) shows nothing, and every message finishes the
		// activity.
		mJoinHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1)
					Toast.makeText(getApplicationContext(), "成功参加活动",
							2000).show();
				else if (msg.what == 2) {
					Toast.makeText(getApplicationContext(),
							"请不要重复参加同一活动", 2000).show();
				} else if (msg.what == -1)
					Toast.makeText(getApplicationContext(), "参加失败，请重新参加",
							2000).show();
				JoinActivity.this.finish();
			}
		};
	}

	private String groupUrl() {
		targetUrl = "";
		targetUrl = ReaderApplication.columnServer;

		// Turns the column server path into the activity endpoint: ".../cms_if/" becomes
		// ".../activity_if/activity?", so the parameters below form the query string.
		targetUrl = targetUrl.replace("cms_if/", "activity_if/activity?");

		String targetUrlPara = "";
		try {
			// The whole right side is evaluated before the assignment, so if any encode call
			// throws, targetUrlPara stays empty and only the bare endpoint is returned. userName,
			// phone and userId are set by getLoginStatus, so onResume must have run first.
			targetUrlPara += "articleId=" + articleId + "&articleTitle="
					+ URLEncoder.encode(articleTitle, "utf-8") + "&deviceId="
					+ deviceId + "&articleUrl="
					+ URLEncoder.encode(articleUrl, "utf-8") + "&siteSource="
					+ URLEncoder.encode(siteSource, "utf-8") + "&siteId="
					+ siteId + "&columnSource="
					+ URLEncoder.encode(columnSource, "utf-8") + "&mobileType="
					+ "android" + "&customerId=" + customerId + "&userName="
					+ URLEncoder.encode(userName, "utf-8") + "&phone=" + phone
					+ "&userId=" + userId;
		} catch (Exception e) {
		}
		targetUrl += targetUrlPara;
		return targetUrl;
	}

	private void init() {
		findViewById(R.id.view_btn_left).setOnClickListener(this);
		Button ibok = (Button) findViewById(R.id.ok);
		// The null check lets a layout without an OK button still load.
		if (ibok != null) {
			ibok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v.getId() == R.id.ok) {
						join();
					}
				}
			});
		}
	}

	private void join() {
		// The network call runs off the main thread. Results reach the UI only through
		// mJoinHandler.
		Thread joinThread = new Thread() {
			public void run() {
				URL url = null;
				HttpURLConnection conn = null;
				try {
					url = new URL(groupUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					conn = (HttpURLConnection) url.openConnection();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				conn.setConnectTimeout(6000);
				conn.setReadTimeout(6000);
				// Stays 0 when the body has neither marker; it is set to -1 for a non-200 status.
				int joinResult = 0;
				try {
					conn.setRequestProperty("Accept-Charset", "utf-8");
					conn.setRequestMethod("POST");
					conn.connect();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
						joinResult = -1;
					InputStream is = conn.getInputStream();
					StringBuilder builder = new StringBuilder();
					BufferedReader bufReader = new BufferedReader(
							new InputStreamReader(is));
					String line = bufReader.readLine();
					while (line != null) {
						builder.append(line);
						line = bufReader.readLine();
					}
					bufReader.close();
					String result = builder.toString();
					// Detects success by substring search, not JSON parsing. The second check runs
					// after this one, so a body containing both markers yields 2, the repeat-join
					// message.
					if (result.indexOf("\"success\":true") != -1)
						joinResult = 1;
					if (result.indexOf("修改您的报名信息成功") != -1)
						joinResult = 2;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					conn.disconnect();
				}
				mJoinHandler.sendEmptyMessage(joinResult);
			}
		};
		joinThread.start();
	}

	private void getBundlePara() {
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// A missing articleId becomes "0" through the default.
		articleId = "" + bundle.getInt("articleId", 0);
		deviceId = bundle.getString("deviceId");

		articleUrl = bundle.getString("articleUrl");
		articleTitle = bundle.getString("articleTitle");
		siteId = "" + ReaderApplication.siteid;
		siteSource = readApp.siteName;
		columnSource = bundle.getString("columnSource");

		mobileType = "android";
		customerId = ReaderApplication.CustomerId;
	}

	/**
	 * Copies the login info into the fields that groupUrl reads and fills the form. It runs from
	 * onResume, so it runs again after the login screen returns.
	 */
	private void getLoginStatus() {
		isLogin = (Boolean) WebViewStyleLoginActivity.GetUserInfo("islogin",
				"Boolean", this.getApplicationContext());
		if (isLogin) {
			phone = (String) WebViewStyleLoginActivity.GetUserInfo("phone",
					"String", this.getApplicationContext());
			userName = (String) WebViewStyleLoginActivity.GetUserInfo("name",
					"String", this.getApplicationContext());
			userId = (String) WebViewStyleLoginActivity.GetUserInfo("userid",
					"String", this.getApplicationContext());

			EditText etname = (EditText) findViewById(R.id.name);
			etname.setText(userName);
			EditText phonenum = (EditText) findViewById(R.id.phonenum);
			phonenum.setText(phone);
		}
	}

	@Override
	protected void onResume() {
		getLoginStatus();
		super.onResume();
	}

	private void initParam() {
		Boolean loggedIn = (Boolean) WebViewStyleLoginActivity.GetUserInfo("islogin",
				"Boolean", this.getApplicationContext());
		// When logged in, this only fills the form. Otherwise it opens the login screen, and the
		// fields are filled later by getLoginStatus in onResume.
		if (loggedIn) {
			EditText etname = (EditText) findViewById(R.id.name);
			if (etname != null) {
				String name = (String) WebViewStyleLoginActivity.GetUserInfo(
						"name", "String", this.getApplicationContext());
				if (name != null) {
					etname.setText(name);
				}
			}

			EditText phonenum = (EditText) findViewById(R.id.phonenum);
			if (phonenum != null) {
				String phone = (String) WebViewStyleLoginActivity.GetUserInfo(
						"phone", "String", this.getApplicationContext());
				if (phone != null) {
					phonenum.setText(phone);
				}
			}
		} else {
			Intent intent = new Intent();
			intent.setClass(this, WebViewStyleLoginActivity.class);
			startActivityForResult(intent, cancelLoginCode); // code = 1;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes this screen whenever the login screen returns result code 1, whatever the request
		// code.
		if (resultCode == cancelLoginCode) {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items to the menu.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back and cancel buttons both close the screen without sending a request.
		case R.id.view_btn_left:
			finish();
			break;
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
