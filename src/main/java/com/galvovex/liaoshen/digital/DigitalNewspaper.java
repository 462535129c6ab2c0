/*
 * Opens the digital newspaper for the column id passed in the intent. It shows an empty
 * MyMoveView, loads the column's pages in the background, and only then builds the main view and
 * the right-hand more view and hands both to MyMoveView. When no pages can be loaded it shows a
 * toast and closes.
 */
package com.galvovex.liaoshen.digital;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.mobile.common.InfoHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 数字报页面：MyMoveView中放数字报主页面(MainView)和右侧的更多页面(MoreItemView)
 */
public class DigitalNewspaper extends FragmentActivity {

	private static final String TAG = "DigitalNewspaper";

	// 右侧页面占屏幕宽的百分比
	private static final float RIGHT_WIDTH_RATE = 0.84f;

	private MyMoveView myMoveView;

	private MainView mainView;

	private MoreItemView moreItemView;

	// 数字报栏目
	private int columnID;

	// 报纸名称
	private String columnName;

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature has to be requested before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Missing extras leave columnID 0, columnName null and position 0.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			columnID = bundle.getInt("columnID");
			columnName = bundle.getString("columnName");
			position = bundle.getInt("position");
		}
		Log.i(TAG, "columnID===" + columnID + "===columnName===" + columnName + "===position===" + position);
		myMoveView = new MyMoveView(this);
		setContentView(myMoveView);
		// The task treats columnID as the parent column of the pages it loads.
		new DigitalColumnsTask().execute(columnID);
	}

	/**
	 * 获取数字报的版面，最后一个版面为精选版面，并取其第一篇稿件
	 */
	private class DigitalColumnsTask extends AsyncTask<Integer, Void, ArrayList<DigitalColumn>> {

		/**
		 * First article of the last page, or null when that page has none; set in doInBackground
		 * and read by onPostExecute on the main thread.
		 */
		private Article chosenArticle;

		@Override
		protected ArrayList<DigitalColumn> doInBackground(Integer... params) {
			int parentId = params[0];
			// 有网络时先刷新版面
			if (InfoHelper.checkNetWork(DigitalNewspaper.this)) {
				int result = ReaderHelper.columnsDocGenerate(DigitalNewspaper.this, ReaderApplication.columnServer,
						ReaderApplication.siteid, parentId, 0);
				Log.i(TAG, "columnsDocGenerate===" + result);
			}
			ArrayList<DigitalColumn> columns = DigitalUtils.getNewCoverFlowDigitalColumns(DigitalNewspaper.this,
					ReaderApplication.siteid, parentId);
			if (columns != null && columns.size() > 0) {
				// The last page is taken as the chosen page; with five pages that is index 4.
				DigitalColumn chosen = columns.get(columns.size() - 1);
				ArrayList<HashMap<String, String>> articles = DigitalUtils.getColumnArticles(DigitalNewspaper.this,
						chosen.getColumnID(), parentId);
				if (articles.size() > 0) {
					HashMap<String, String> first = articles.get(0);
					chosenArticle = new Article();
					chosenArticle.setFileId(MapUtils.getInteger(first, "fileId"));
					chosenArticle.setTitle(MapUtils.getString(first, "title"));
					chosenArticle.setAttAbstract(MapUtils.getString(first, "attAbstract"));
					chosenArticle.setImageUrl(MapUtils.getString(first, "imageUrl"));
					chosenArticle.setContentUrl(MapUtils.getString(first, "contentUrl"));
				}
			}
			return columns;
		}

		@Override
		protected void onPostExecute(ArrayList<DigitalColumn> columns) {
			// The activity may have been closed while the task ran.
			if (isFinishing()) {
				return;
			}
			if (columns == null || columns.size() == 0) {
				Toast.makeText(DigitalNewspaper.this, "网络不给力，请退出重试", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			// Today's date formatted as yyyyMMdd, passed to MainView.
			String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
			mainView = new MainView(DigitalNewspaper.this, myMoveView, columnName, columnID,
					getSupportFragmentManager(), columns, chosenArticle, columnID, currentDate);
			moreItemView = new MoreItemView(DigitalNewspaper.this);
			// The right view is 84% of the screen width, truncated: a 1080-pixel screen gives 907.
			int rightWidth = (int) (getResources().getDisplayMetrics().widthPixels * RIGHT_WIDTH_RATE);
			moreItemView.setWidth(rightWidth);
			myMoveView.setViews(mainView.getView(), moreItemView.getView(), rightWidth);
		}
	}
}
