/*
 * Lets the user write a comment on one article and posts it. The button rejects empty trimmed
 * text, disables itself, shows the title progress, and runs commitComment on a new thread.
 * commitComment picks the poster's name and id (web login first, then the stored app login, else a
 * default name with an empty id). It adds the article, site, customer and device ids and posts the
 * form to commentServer + "commitComment". The reply becomes a Message for handler, which on the
 * main thread hides the progress, re-enables the button, and either finishes with a success toast
 * or shows an error text.
 */
package com.galvovex.liaoshen.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.common.HttpUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Comment form for the article of extra "newsid": posts the text to the comment server's
 * "commitComment".
 */
public class CommentCommitActivity extends BaseActivity {
	private final String TAG = "CommentCommitActivity";
	private final String DEFAULT_USER_NAME = "手机用户";

	private EditText contentEdit;
	private Button commitBtn;
	private int newsId = 0;
	private String newsTitle = "";

	private final int COMMIT_SUCCESS = 1;
	private final int COMMIT_FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// BaseActivity's two-layout setContentView puts title_back_progress above the form.
		// initTitleView must follow it, since it binds titleProgressView, which both the click
		// listener and handler use.
		setContentView(R.layout.comment_commit, R.layout.title_back_progress);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		initTitleView(getString(R.string.comment_commit_title));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// newsId stays 0 when the extra or the extras are missing. newsTitle can come back
			// null, which is handled when it is shown.
			newsId = extras.getInt("newsid", 0);
			newsTitle = extras.getString("newsTitle");
		}
		Log.i(TAG, "newsid===" + newsId);
		TextView titleText = (TextView) findViewById(R.id.comment_commit_news_title);
		titleText.setText(newsTitle == null ? "" : newsTitle);
		contentEdit = (EditText) findViewById(R.id.comment_commit_content);
		commitBtn = (Button) findViewById(R.id.comment_commit_btn);
		commitBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final String content = contentEdit.getText().toString().trim();
				// Because of trim, text made only of spaces counts as empty and is never posted.
				if (content.equals("")) {
					makeShortText(mContext, "评论内容不能为空");
					return;
				}
				// Disabling the button before the thread starts keeps a second tap from posting
				// the same comment while the first is pending. handler turns it back on.
				commitBtn.setEnabled(false);
				titleProgressView.setVisibility(View.VISIBLE);
				new Thread(new Runnable() {
					public void run() {
						commitComment(content);
					}
				}).start();
			}
		});
	}

	/**
	 * Runs off the main thread; the outcome goes to handler.
	 */
	private void commitComment(String content) {
		String userName = DEFAULT_USER_NAME;
		String userId = "";
		// GetUserInfo returns an Object cast to the type it is asked for. The web login is checked
		// first, so when both logins exist its name and id are the ones sent.
		Boolean webLogin = (Boolean) WebViewStyleLoginActivity.GetUserInfo("islogin", "Boolean", mContext);
		if (webLogin) {
			userName = (String) WebViewStyleLoginActivity.GetUserInfo("name", "String", mContext);
			userId = (String) WebViewStyleLoginActivity.GetUserInfo("userid", "String", mContext);
		} else if (ReaderApplication.isLogin) {
			SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
			// The app login sends its loginName as userId, and nickName falls back to the default
			// name.
			userName = sp.getString("nickName", DEFAULT_USER_NAME);
			userId = sp.getString("loginName", "");
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("newsId", String.valueOf(newsId)));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("userName", userName));
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("customerId", ReaderApplication.CustomerId));
		params.add(new BasicNameValuePair("siteId", String.valueOf(ReaderApplication.siteid)));
		// getIMEI falls back to the Android id when the phone id cannot be read.
		params.add(new BasicNameValuePair("deviceId", getIMEI(mContext)));
		HttpUtils httpUtils = new HttpUtils();
		HashMap<String, String> reback = httpUtils.httpPostForm(readApp.commentServer + "commitComment", params);
		Log.i(TAG, "commitComment===reback===" + reback);
		Message msg = new Message();
		// Only a "success" value equal to the string "true" counts as success. A null reply or any
		// other value is a failure. Example: a reply of success "false" with an empty errorInfo
		// shows the default failure text.
		if (reback != null && "true".equals(reback.get("success"))) {
			msg.what = COMMIT_SUCCESS;
		} else {
			msg.what = COMMIT_FAIL;
			String errorInfo = reback == null ? null : reback.get("errorInfo");
			msg.obj = (errorInfo == null || errorInfo.equals("")) ? "评论发表失败" : errorInfo;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Created without a Looper, this handler binds to the thread that constructs the activity, the
	 * main thread, so handleMessage may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This runs for both outcomes, so the form is usable again after a failure. On success
			// the screen is also closed.
			titleProgressView.setVisibility(View.GONE);
			commitBtn.setEnabled(true);
			if (msg.what == COMMIT_SUCCESS) {
				makeShortText(mContext, "评论发表成功");
				finish();
			} else {
				makeShortText(mContext, (String) msg.obj);
			}
		}
	};
}
