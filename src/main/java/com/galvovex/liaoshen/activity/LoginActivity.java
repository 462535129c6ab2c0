/*
 * Reads the login name and password on the main thread and rejects empty input there. It then runs
 * the request on a new thread, and each outcome comes back through mUIHandler as a message code.
 * The handler restores the button and progress view, shows a toast and, on success, refreshes the
 * home side view's name and closes the screen. The login name field is prefilled from the name
 * saved by the last successful login.
 */
package com.galvovex.liaoshen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.liaoshen.firstissue.HomeRightView;
import com.galvovex.liaoshen.util.MD5Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Login form: posts the login name and the MD5 of the password to the user server's "login";
 * on success the login is kept in user_info. The register button opens the register screen.
 */
public class LoginActivity extends BaseActivity {
	private final String TAG = "LoginActivity";
	private SharedPreferences sp;

	private EditText loginNameEdit;
	private EditText passwordEdit;
	private Button btnLogin;
	private Button btnRegister;

	/**
	 * Message codes for mUIHandler; each one, including USERNAME_OR_PASSWORD_ISNULL, passes
	 * through the same reset of button and progress view.
	 */
	private final int LOGIN_SUCCESS = 1;
	private final int LOGIN_FAIL = 2;
	private final int USERNAME_OR_PASSWORD_ISNULL = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login, R.layout.title_back_progress);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		// Read to prefill the login name and written only after a successful login.
		sp = getSharedPreferences("user_info", MODE_PRIVATE);
		initTitleView(getString(R.string.login_title));
		initView();
	}

	private void initView() {
		loginNameEdit = (EditText) findViewById(R.id.login_name);
		passwordEdit = (EditText) findViewById(R.id.login_password);
		btnLogin = (Button) findViewById(R.id.login_btn);
		btnRegister = (Button) findViewById(R.id.login_register_btn);
		loginNameEdit.setText(sp.getString("loginName", ""));
		btnLogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the name is trimmed; the password is hashed exactly as typed, so leading or
				// trailing spaces change the hash.
				final String loginName = loginNameEdit.getText().toString().trim();
				final String password = passwordEdit.getText().toString();
				if (loginName.equals("") || password.equals("")) {
					mUIHandler.sendEmptyMessage(USERNAME_OR_PASSWORD_ISNULL);
					return;
				}
				titleProgressView.setVisibility(View.VISIBLE);
				// Disabling the button prevents a second login thread while one is running; the
				// handler enables it again for every outcome.
				btnLogin.setEnabled(false);
				new Thread(new Runnable() {
					public void run() {
						login(loginName, password);
					}
				}).start();
			}
		});
		btnRegister.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, RegisterActivity.class);
				startActivity(intent);
				// Finishing takes the login screen off the back stack, so leaving the register
				// screen does not return here.
				finish();
			}
		});
	}

	/**
	 * Runs off the main thread; the outcome goes to mUIHandler.
	 */
	private void login(String loginName, String password) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", loginName));
		params.add(new BasicNameValuePair("password", MD5Util.md5(password)));
		params.add(new BasicNameValuePair("customerId", ReaderApplication.CustomerId));
		params.add(new BasicNameValuePair("appId", ReaderApplication.appID));
		params.add(new BasicNameValuePair("siteId", String.valueOf(ReaderApplication.siteid)));
		params.add(new BasicNameValuePair("deviceType", "2"));
		params.add(new BasicNameValuePair("deviceId", getIMEI(mContext)));
		HttpUtils httpUtils = new HttpUtils();
		// A null reply and any "success" value other than the exact string "true" both take the
		// failure branch.
		HashMap<String, String> reback = httpUtils.httpPostForm(readApp.registServer + "login", params);
		Log.i(TAG, "login===reback===" + reback);
		if (reback != null && "true".equals(reback.get("success"))) {
			String nickName = reback.get("nickName");
			// Example: a reply with nickName missing or "" for login name "reader1" stores and
			// shows "reader1" as the nickname.
			if (nickName == null || nickName.equals("")) {
				nickName = loginName;
			}
			ReaderApplication.isLogin = true;
			Editor editor = sp.edit();
			editor.putString("account", loginName);
			editor.putString("loginName", loginName);
			editor.putString("nickName", nickName);
			// commit writes synchronously, which is acceptable here because this runs on the
			// background thread.
			editor.commit();
			Message msg = new Message();
			msg.what = LOGIN_SUCCESS;
			msg.obj = nickName;
			mUIHandler.sendMessage(msg);
		} else {
			// The toast shows the server's errorInfo when it is non-empty; otherwise it shows the
			// fixed fallback text, also when there was no reply at all.
			String errorInfo = reback == null ? null : reback.get("errorInfo");
			Message msg = new Message();
			msg.what = LOGIN_FAIL;
			msg.obj = (errorInfo == null || errorInfo.equals("")) ? "登录失败" : errorInfo;
			mUIHandler.sendMessage(msg);
		}
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			titleProgressView.setVisibility(View.GONE);
			btnLogin.setEnabled(true);
			switch (msg.what) {
			case LOGIN_SUCCESS:
				makeShortText(mContext, "登录成功");
				// The new name is pushed to the home side view before this screen closes.
				HomeRightView.refreshName((String) msg.obj);
				finish();
				break;
			case LOGIN_FAIL:
				makeShortText(mContext, (String) msg.obj);
				break;
			case USERNAME_OR_PASSWORD_ISNULL:
				makeShortText(mContext, "用户名和密码不能为空");
				break;
			default:
				break;
			}
		}
	};
}
