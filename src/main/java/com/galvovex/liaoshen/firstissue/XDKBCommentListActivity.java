/*
 * Shows the hot and new comments of one article, given by the int extra newsid, with the article
 * title from newsTitle above the list. The adapter is created once in onCreate. Every onResume
 * cancels any running LoadTask and starts a new one, so returning to the screen refetches.
 * LoadTask checks the network and requests both lists from getListUrl, turning each JSON reply
 * into Comment objects with parseComments. Only if both succeed are they handed to the adapter;
 * otherwise a network-error toast is shown and the old rows stay.
 */
package com.galvovex.liaoshen.firstissue;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.activity.BaseActivity;
import com.galvovex.liaoshen.bean.Comment;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 稿件的跟帖列表：热门跟帖和最新跟帖（XDKBCommentAdapter，两个标题行）。
 * 数字报稿件页的跟帖列表也是这个界面。
 */
public class XDKBCommentListActivity extends BaseActivity {
	private static final String TAG = "XDKBCommentListActivity";

	public static final String TYPE_HOT = "hot";
	public static final String TYPE_NEW = "new";

	private int newsId = 0;
	private String newsTitle = "";
	private int commentCount = 0;

	private ListView listView;
	private TextView emptyView;
	private XDKBCommentAdapter adapter;
	private LoadTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xdkb_comment_list, R.layout.title_back_progress);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		initTitleView(getString(R.string.home_comment_list_title));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			newsId = extras.getInt("newsid", 0);
			// getString gives null when the extra is missing; the title view below then shows an
			// empty string.
			newsTitle = extras.getString("newsTitle");
			commentCount = extras.getInt("commentCount", 0);
		}
		Log.i(TAG, "newsid===" + newsId + ",commentCount===" + commentCount);

		TextView titleText = (TextView) findViewById(R.id.comment_list_news_title);
		titleText.setText(newsTitle == null ? "" : newsTitle);
		listView = (ListView) findViewById(R.id.comment_list_view);
		emptyView = (TextView) findViewById(R.id.comment_list_empty);
		adapter = new XDKBCommentAdapter(mContext);
		listView.setAdapter(adapter);
	}

	/** 每次回到这里都重新取一次（写完跟帖回来能看到） */
	@Override
	protected void onResume() {
		super.onResume();
		// Cancelling the previous task keeps an older load from overwriting the adapter after a
		// newer one.
		if (loadTask != null)
			loadTask.cancel(true);
		loadTask = new LoadTask();
		loadTask.execute();
	}

	/**
	 * 跟帖列表地址：commentServer + "list?newsId=N&type=hot|new"
	 */
	public static String getListUrl(int newsId, String type) {
		// The values are appended without URL encoding; for example newsId 42 with TYPE_HOT gives
		// commentServer + "list?newsId=42&type=hot".
		return ReaderApplication.commentServer + "list?newsId=" + newsId + "&type=" + type;
	}

	/**
	 * 解析 {"list":[{"commentId":..,"userName":..,"content":..,"createTime":..,"great":..}]}；
	 * 出错时返回 null。
	 */
	public static ArrayList<Comment> parseComments(String json) {
		// Blank input counts as a failure and returns null, while a valid object with no list
		// array gives an empty list, so callers can tell a failed reply from an article without
		// comments.
		if (StringUtils.isBlank(json))
			return null;
		try {
			JSONObject obj = new JSONObject(json);
			JSONArray array = obj.optJSONArray("list");
			ArrayList<Comment> comments = new ArrayList<Comment>();
			if (array == null)
				return comments;
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws if an entry is not an object, and the whole parse then
				// returns null; missing fields fall back to 0 or an empty string through optInt
				// and optString.
				JSONObject item = array.getJSONObject(i);
				Comment comment = new Comment();
				comment.setCommentId(item.optInt("commentId"));
				comment.setUserName(item.optString("userName", ""));
				comment.setContent(item.optString("content", ""));
				comment.setGreat(item.optInt("great"));
				comments.add(comment);
			}
			return comments;
		} catch (JSONException e) {
			Log.i(TAG, "comment list json error: " + e.getMessage());
			return null;
		}
	}

	private class LoadTask extends AsyncTask<Void, Void, ArrayList<Comment>[]> {

		@Override
		protected void onPreExecute() {
			if (titleProgressView != null)
				titleProgressView.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected ArrayList<Comment>[] doInBackground(Void... params) {
			// With no network no request is made, and null reports the failure to onPostExecute.
			if (!InfoHelper.checkNetWork(mContext))
				return null;
			HttpUtils httpUtils = new HttpUtils();
			ArrayList<Comment> hot = parseComments(httpUtils.doRequestGet2(getListUrl(newsId, TYPE_HOT)));
			ArrayList<Comment> news = parseComments(httpUtils.doRequestGet2(getListUrl(newsId, TYPE_NEW)));
			// Both lists must parse: one failed reply discards the other, so the adapter never
			// gets a half-updated pair.
			if (hot == null || news == null)
				return null;
			// Generic arrays cannot be created directly, hence the raw ArrayList[] and the
			// unchecked suppression; index 0 holds hot and index 1 holds new.
			return new ArrayList[] { hot, news };
		}

		@Override
		protected void onPostExecute(ArrayList<Comment>[] result) {
			if (titleProgressView != null)
				titleProgressView.setVisibility(View.GONE);
			if (isCancelled())
				return;
			if (result == null) {
				makeShortText(mContext, getString(R.string.network_error));
			} else {
				// The adapter takes the new list first and the hot list second, the reverse of the
				// array order.
				adapter.setData(result[1], result[0]);
				adapter.notifyDataSetChanged();
			}
			// Runs after both branches, so after a failure the empty view follows whatever rows
			// the adapter still holds from an earlier load.
			emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}
}
