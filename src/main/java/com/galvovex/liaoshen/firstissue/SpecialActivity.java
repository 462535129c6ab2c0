/*
 * Shows the articles of one special-topic column whose id arrives as the string extra
 * specialnodeid. onCreate parses the id and shows any list DataAdapterFactory already holds for
 * it. It then starts LoadTask, which asks HomeMainView.loadColumnArticles for up to ARTICLE_NUM
 * articles off the main thread, stores them back through DataAdapterFactory and rebuilds the list.
 * An id of 0, from a missing or unparsable extra, shows the empty view and loads nothing.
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
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.adapter.NewsAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 专题：列出专题（extra specialnodeid，专题就是一个栏目）的稿件，点开同栏目列表。
 */
public class SpecialActivity extends BaseActivity {
	private static final String TAG = "SpecialActivity";

	private static final int ARTICLE_NUM = 20;
	private static final int TOP_NUM = 1;

	private int specialId = 0;
	private HomeSideShowView myMoveView;
	private ListView listView;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_activity, R.layout.title_back_progress);
		instance = this;
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(instance);
		initTitleView(getString(R.string.home_special_title));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String nodeId = extras.getString("specialnodeid");
			try {
				// A null or non-numeric extra throws NumberFormatException, which is caught below,
				// so specialId stays 0; for example " 12 " trims to 12.
				specialId = Integer.parseInt(nodeId == null ? "" : nodeId.trim());
			} catch (NumberFormatException e) {
				Log.i(TAG, "bad specialnodeid===" + nodeId);
			}
			// A missing key yields null, and the fallback below then builds a fresh
			// HomeSideShowView, so showList always has one to hand to the adapter.
			myMoveView = (HomeSideShowView) extras.getParcelable("myMoveView");
		}
		if (myMoveView == null) {
			myMoveView = new HomeSideShowView(mContext);
		}
		Log.i(TAG, "specialId===" + specialId);

		listView = (ListView) findViewById(R.id.special_list);
		emptyView = (TextView) findViewById(R.id.special_empty);

		// Without a column id there is nothing to load, so LoadTask is never started.
		if (specialId == 0) {
			emptyView.setVisibility(View.VISIBLE);
			return;
		}
		ArrayList<HashMap<String, String>> list = DataAdapterFactory.getDataList(instance, specialId);
		if (list != null && list.size() > 0) {
			showList(list);
		}
		new LoadTask().execute();
	}

	/**
	 * Builds a new NewsAdapter on every call, so each call replaces the rows on screen instead of
	 * appending to them.
	 */
	private void showList(ArrayList<HashMap<String, String>> list) {
		NewsAdapter adapter = new NewsAdapter(instance, list, specialId,
				getString(R.string.home_special_title), TOP_NUM, specialId);
		adapter.setMyMoveView(myMoveView);
		listView.setAdapter(adapter);
		emptyView.setVisibility(View.GONE);
	}

	/** 有网时先更新本地文件，再读本地文件 */
	private class LoadTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		@Override
		protected void onPreExecute() {
			if (titleProgressView != null)
				titleProgressView.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			return HomeMainView.loadColumnArticles(getApplicationContext(), specialId, ARTICLE_NUM);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
			if (titleProgressView != null)
				titleProgressView.setVisibility(View.GONE);
			if (list == null || list.size() == 0) {
				// The error appears only if nothing has been displayed yet; when cached rows are
				// already on screen they stay and no toast is shown.
				if (listView.getAdapter() == null) {
					emptyView.setVisibility(View.VISIBLE);
					makeShortText(mContext, getString(R.string.network_error));
				}
				return;
			}
			// Stores the fresh list under the same id that onCreate reads back with getDataList.
			DataAdapterFactory.setDataList(instance, list, specialId);
			showList(list);
		}
	}
}
