/*
 * Drives the main content area, which switches between three views in one layout. They are the
 * home list (a HeaderView of headlines above one entry per column), a column's article list, and
 * the disclose fragment in a frame. showHome, showColumn and showDisclose each set showing, the
 * title and which view is visible. showColumn shows cached articles from DataAdapterFactory and
 * always starts a ColumnLoadTask, while showHome starts one only when the headline column has
 * nothing cached. A finished task stores its list in that cache and applies it only if the same
 * screen is still shown, and each new task cancels the previous one. Title buttons and SlidingMenu
 * listeners keep HomeSideShowView's state in step with the side menus.
 */
package com.galvovex.liaoshen.firstissue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.activity.ImageViewActivity;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.adapter.NewsAdapter;
import com.galvovex.liaoshen.bean.Column;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;
import com.galvovex.liaoshen.firstissue.slidingmenu.BaseSlidingFragmentActivity;
import com.galvovex.liaoshen.firstissue.slidingmenu.SlidingMenu;
import com.galvovex.liaoshen.view.HeaderView;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面：标题栏（左右按钮打开两侧菜单）；首页显示头条栏目的头条图片和进入各栏目的入口；
 * 选中栏目后用 NewsAdapter 列出该栏目的稿件；爆料时显示 XDKBDiscloseFragment。
 */
public class HomeMainView {
	private String TAG = "HomeMainView";

	/** 首页头条最多显示的篇数 */
	public static final int HEADLINE_NUM = 5;
	/** 栏目列表一次取的稿件数 */
	public static final int COLUMN_ARTICLE_NUM = 20;
	/** 栏目列表顶部滑动图片的篇数 */
	public static final int COLUMN_TOP_NUM = 3;

	public static final String DISCLOSE_FRAGMENT = "disclose";

	/** 当前显示：首页、栏目稿件列表、爆料 */
	public static final int SHOW_HOME = 0, SHOW_COLUMN = 1, SHOW_DISCLOSE = 2;

	private Context mContext;
	private Activity activity;
	private HomeSideShowView sideView;
	private ReaderApplication readApp;
	private FragmentManager fm;
	/**
	 * Text of the form "&columnId=12"; initViews takes the number after the last "=" as the
	 * headline column.
	 */
	private String columnId;

	private View mainView;
	private TextView titleNameView;
	private ListView homeListView;
	private ListView columnListView;
	private FrameLayout fragmentContainer;
	private ProgressBar progressBar;
	private TextView emptyView;
	private HeaderView headerView;

	/**
	 * Column whose articles feed the headlines. 0 means none, and showHome then shows only the
	 * column entries.
	 */
	private int topColumnId = 0;
	/**
	 * The same list object is handed to HeaderView and later cleared and refilled by setHeadlines,
	 * so both see one list.
	 */
	private ArrayList<HashMap<String, String>> topList = new ArrayList<HashMap<String, String>>();
	/**
	 * Together with shownColumnId, this lets a finished ColumnLoadTask check whether the screen it
	 * loaded for is still shown.
	 */
	private int showing = SHOW_HOME;
	private int shownColumnId = 0;
	private NewsAdapter newsAdapter;
	/**
	 * The one load in flight; cancelTask cancels and clears it before each new one is started.
	 */
	private ColumnLoadTask columnTask;

	public HomeMainView(Context context, HomeSideShowView sideView,
			ArrayList<HashMap<String, String>> itemsList,
			ReaderApplication readApp, FragmentManager fm,
			int currentCounter, String columnId) {
		this.mContext = context;
		this.activity = (Activity) context;
		this.sideView = sideView;
		this.readApp = readApp;
		this.fm = fm;
		this.columnId = columnId;
		Log.i(TAG, "HomeMainView===currentCounter===" + currentCounter
				+ ",columnId===" + columnId);

		mainView = LayoutInflater.from(context).inflate(R.layout.home_main_view, null);
		initTitle();
		// Must run before showHome, which needs the views, the header and topColumnId.
		initViews();
		syncMenuState();
		showHome();
	}

	public View getView() {
		return mainView;
	}

	private void initTitle() {
		titleNameView = (TextView) mainView.findViewById(R.id.home_title_name);
		Button leftBtn = (Button) mainView.findViewById(R.id.home_title_left);
		Button rightBtn = (Button) mainView.findViewById(R.id.home_title_right);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sideView.getNowState() == HomeSideShowView.LEFT) {
					sideView.moveToMain(true);
				} else {
					sideView.moveToLeft(true);
				}
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sideView.getNowState() == HomeSideShowView.RIGHT) {
					sideView.moveToMain(true);
				} else {
					sideView.moveToRight(true);
				}
			}
		});
	}

	private void initViews() {
		homeListView = (ListView) mainView.findViewById(R.id.home_page_list);
		columnListView = (ListView) mainView.findViewById(R.id.home_column_list);
		fragmentContainer = (FrameLayout) mainView.findViewById(R.id.home_fragment_container);
		progressBar = (ProgressBar) mainView.findViewById(R.id.home_progress);
		emptyView = (TextView) mainView.findViewById(R.id.home_empty);

		// 首页：头条 + 栏目入口
		headerView = new HeaderView(mContext, null, null, topList, 0, "",
				columnId, HEADLINE_NUM, sideView);
		homeListView.addHeaderView(headerView);
		homeListView.setAdapter(new ColumnEntryAdapter());
		homeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the header view, so the header count is subtracted; a tap on the
				// header gives a negative index and is ignored.
				int index = position - homeListView.getHeaderViewsCount();
				if (readApp.columns == null || index < 0 || index >= readApp.columns.size())
					return;
				// While a side menu is open, a tap only closes it instead of opening the column.
				if (backToMainIfMenuOpen())
					return;
				Column column = readApp.columns.get(index);
				showColumn(column.getColumnID(), column.getColumnName());
			}
		});

		if (readApp.columns != null && readApp.columns.size() > 0) {
			// The first column is the default headline column, and a numeric id in columnId
			// overrides it. "&columnId=12" gives 12, while "&columnId=" fails to parse and keeps
			// the default.
			topColumnId = readApp.columns.get(0).getColumnID();
		}
		// downLoadTopAd 给出 "&columnId=<头条栏目>"
		if (columnId != null && columnId.indexOf("=") >= 0) {
			String idText = columnId.substring(columnId.lastIndexOf("=") + 1);
			try {
				topColumnId = Integer.parseInt(idText);
			} catch (NumberFormatException e) {
				Log.i(TAG, "columnId without id: " + columnId);
			}
		}
	}

	/**
	 * 用户在屏幕上拖出或点掉菜单时，同步 HomeSideShowView 记录的状态。
	 */
	private void syncMenuState() {
		// Without a BaseSlidingFragmentActivity and its menu, the state changes only through the
		// title buttons and the moveTo calls.
		if (!(activity instanceof BaseSlidingFragmentActivity))
			return;
		final SlidingMenu slidingMenu = ((BaseSlidingFragmentActivity) activity).getSlidingMenu();
		if (slidingMenu == null)
			return;
		slidingMenu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				// isSecondaryMenuShowing tells the right menu from the left one, so the recorded
				// state names the side actually open.
				sideView.setNowState(slidingMenu.isSecondaryMenuShowing() ? HomeSideShowView.RIGHT
						: HomeSideShowView.LEFT);
			}
		});
		slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
			@Override
			public void onClosed() {
				sideView.setNowState(HomeSideShowView.MAIN);
			}
		});
	}

	/** 菜单打开时，点内容只是回到主界面 */
	private boolean backToMainIfMenuOpen() {
		int state = sideView.getNowState();
		if (state == HomeSideShowView.LEFT || state == HomeSideShowView.RIGHT) {
			sideView.moveToMain(true);
			return true;
		}
		return false;
	}

	/**
	 * 首页：头条栏目的头条和栏目入口。首页不建 NewsAdapter，isMainView 保持 true。
	 */
	public void showHome() {
		showing = SHOW_HOME;
		shownColumnId = 0;
		// isMainView is a static flag on the activity; it is set true here and false for a column
		// or disclose.
		HomeSideShowActivity.isMainView = true;
		// The disclose fragment is removed every time, so the next showDisclose builds a new one.
		removeDisclose();
		titleNameView.setText(R.string.app_name);
		homeListView.setVisibility(View.VISIBLE);
		columnListView.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

		// With no headline column known, the header keeps whatever topList already holds.
		if (topColumnId == 0) {
			return;
		}
		// Cached headline articles are used at once. Otherwise a headline task fetches them, and
		// on failure it shows only a toast, not the empty view.
		ArrayList<HashMap<String, String>> list = DataAdapterFactory.getDataList(activity, topColumnId);
		if (list != null && list.size() > 0) {
			setHeadlines(list);
		} else {
			// 头条还没有取过：先取
			cancelTask();
			columnTask = new ColumnLoadTask(topColumnId, "", true);
			columnTask.execute();
		}
	}

	/**
	 * 把头条栏目的稿件中带图片的前几篇放进头条。
	 */
	private void setHeadlines(ArrayList<HashMap<String, String>> list) {
		topList.clear();
		// Takes, in list order, up to HEADLINE_NUM articles whose imageUrl is not blank. Example:
		// images at indexes 1, 4, 6, 7, 9 and 10 give the first five of those.
		for (int i = 0; i < list.size() && topList.size() < HEADLINE_NUM; i++) {
			if (!StringUtils.isBlank(MapUtils.getString(list.get(i), "imageUrl"))) {
				topList.add(list.get(i));
			}
		}
		// 没有带图片的稿件时，用前几篇（只显示标题）
		for (int i = 0; topList.isEmpty() && i < list.size() && i < HEADLINE_NUM; i++) {
			topList.add(list.get(i));
		}
		ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
		String[] titles = new String[topList.size()];
		for (int i = 0; i < topList.size(); i++) {
			final HashMap<String, String> data = topList.get(i);
			// Position of the first equal map in the full list, passed on as currentID.
			final int currentId = list.indexOf(data);
			ImageView imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			String imageUrl = getHeadlineImageUrl(data);
			if (StringUtils.isBlank(imageUrl)) {
				imageView.setBackgroundResource(R.drawable.list_bg);
			} else {
				ImageLoader.getInstance().displayImage(imageUrl, imageView);
			}
			final String url = imageUrl;
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (backToMainIfMenuOpen())
						return;
					// url may be empty and is passed on unchanged.
					openArticle(data, currentId, url);
				}
			});
			imageViews.add(imageView);
			titles[i] = MapUtils.getString(data, "title");
		}
		// HeaderView gets one ImageView and one title per headline, in topList order.
		headerView.updateDataSet(imageViews, titles);
	}

	private String getHeadlineImageUrl(HashMap<String, String> data) {
		String imageName = MapUtils.getString(data, "imageUrl");
		if (StringUtils.isBlank(imageName))
			return "";
		imageName = imageName + "&size=3";
		// A name without "http" is prefixed with pubServer, otherwise kept as is; size, resolution
		// and columnId query parts are then appended.
		String imageUrl = imageName.indexOf("http") < 0 ? ReaderApplication.pubServer + imageName : imageName;
		return imageUrl + "&size=" + mContext.getString(R.string.NewsListTopImageSize)
				+ "&resolution=" + readApp.screenResolution + "&columnId=" + topColumnId;
	}

	/**
	 * 打开头条：图集（articleType 61）进图片浏览，其他进稿件页。
	 */
	private void openArticle(HashMap<String, String> data, int currentId, String imageUrl) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("columnId", "&columnId=" + topColumnId);
		// The two targets receive different keys. The image viewer gets fileId as a string, while
		// the content view gets it as an integer plus the list position and total.
		if ("61".equals(MapUtils.getString(data, "articleType"))) {
			bundle.putString("shareUrl", MapUtils.getString(data, "shareUrl"));
			bundle.putBoolean("isCollect", false);
			bundle.putString("fileId", MapUtils.getString(data, "fileId"));
			bundle.putInt("theParentColumnId", topColumnId);
			bundle.putString("theParentColumnName", getTopColumnName());
			intent.setClass(activity, ImageViewActivity.class);
		} else {
			bundle.putString("imageUrl", imageUrl);
			// totalCounter and currentID place the headline within the headline column's cached
			// list.
			bundle.putInt("totalCounter", DataAdapterFactory.getDataList(activity, topColumnId).size());
			bundle.putInt("currentID", currentId);
			bundle.putInt("theNewsID", MapUtils.getInteger(data, "fileId"));
			bundle.putInt("thisParentColumnId", topColumnId);
			bundle.putString("thisParentColumnName", getTopColumnName());
			intent.setClass(activity, DigitalNewsContentViewActivity.class);
		}
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	private String getTopColumnName() {
		if (readApp.columns != null) {
			for (Column column : readApp.columns) {
				if (column.getColumnID() == topColumnId)
					return column.getColumnName();
			}
		}
		// Empty when topColumnId matches no entry in readApp.columns.
		return "";
	}

	/**
	 * 在主界面列出栏目的稿件（NewsAdapter），返回键再回到首页。
	 */
	public void showColumn(int columnID, String columnName) {
		Log.i(TAG, "showColumn===" + columnID + "," + columnName);
		showing = SHOW_COLUMN;
		shownColumnId = columnID;
		HomeSideShowActivity.isMainView = false;
		removeDisclose();
		// The shown column is also recorded as the application's current column.
		readApp.thisColumnID = columnID;
		readApp.thisColumnName = columnName;
		titleNameView.setText(columnName);
		homeListView.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		columnListView.setVisibility(View.VISIBLE);

		// Cached articles are shown at once. With none the adapter is cleared, so the previous
		// column's articles don't appear under the new title.
		ArrayList<HashMap<String, String>> list = DataAdapterFactory.getDataList(activity, columnID);
		if (list != null && list.size() > 0) {
			setColumnList(list, columnID, columnName);
		} else {
			columnListView.setAdapter(null);
		}
		// 有网时刷新
		cancelTask();
		columnTask = new ColumnLoadTask(columnID, columnName, false);
		columnTask.execute();
	}

	private void setColumnList(ArrayList<HashMap<String, String>> list,
			int columnID, String columnName) {
		newsAdapter = new NewsAdapter(activity, list, columnID, columnName,
				COLUMN_TOP_NUM, columnID);
		newsAdapter.setMyMoveView(sideView);
		// Column style "video" or "maintain" on the matching column sets the adapter's flags;
		// without a match they are not set.
		for (Column column : readApp.columns) {
			if (column.getColumnID() == columnID) {
				newsAdapter.setFromVideo("video".equals(column.getColumnStyle()));
				newsAdapter.setFromMaintain("maintain".equals(column.getColumnStyle()));
			}
		}
		columnListView.setAdapter(newsAdapter);
	}

	/**
	 * 在主界面显示爆料表单。
	 */
	public void showDisclose() {
		showing = SHOW_DISCLOSE;
		// Cancelling the task and zeroing shownColumnId keep a pending column load from drawing
		// over the form.
		shownColumnId = 0;
		cancelTask();
		HomeSideShowActivity.isMainView = false;
		XDKBDiscloseFragment.isDisclose = true;
		titleNameView.setText(R.string.home_disclose_title);
		homeListView.setVisibility(View.GONE);
		columnListView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);
		fragmentContainer.setVisibility(View.VISIBLE);

		// Kept in the activity's static addedFragments map under "disclose", so repeated calls
		// reuse the same instance.
		Fragment fragment = HomeSideShowActivity.addedFragments.get(DISCLOSE_FRAGMENT);
		if (fragment == null) {
			fragment = new XDKBDiscloseFragment();
			HomeSideShowActivity.addedFragments.put(DISCLOSE_FRAGMENT, fragment);
		} else if (fragment.isAdded()) {
			// 表单已在显示：再 replace 同一个 fragment 会把它移走
			return;
		}
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.home_fragment_container, fragment);
		// commitAllowingStateLoss lets this run after the activity has saved its state, at the
		// cost of the change possibly not being restored.
		ft.commitAllowingStateLoss();
	}

	private void removeDisclose() {
		XDKBDiscloseFragment.isDisclose = false;
		// The flag is cleared and the map entry dropped even when no fragment was added.
		Fragment fragment = HomeSideShowActivity.addedFragments.remove(DISCLOSE_FRAGMENT);
		if (fragment != null && fm != null) {
			fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
		}
	}

	private void cancelTask() {
		if (columnTask != null) {
			// cancel(true) may interrupt the background load, and AsyncTask then calls onCancelled
			// instead of onPostExecute.
			columnTask.cancel(true);
			columnTask = null;
		}
	}

	/**
	 * 取栏目的稿件：有网时先从服务器更新本地文件，再读本地文件（离线时读缓存）；本地没有时返回null。
	 */
	static ArrayList<HashMap<String, String>> loadColumnArticles(Context context, int columnId, int count) {
		// The server refresh happens only with a network connection. The local read below runs
		// either way, so offline the stored file is used.
		if (InfoHelper.checkNetWork(context)) {
			ReaderHelper.columnTextFilesDocGenerate(context,
					ReaderApplication.columnServer, columnId, 0, 0, 0,
					count, 0);
		}
		HashMap<String, Object> tableList = ReaderHelper.getColumnAtricalsMap(
				context, columnId, 0, count,
				FileUtils.getStorePlace(), 0);
		// null means nothing is stored locally for this column; onPostExecute treats it like an
		// empty list.
		if (tableList == null)
			return null;
		return ReaderHelper.getColumnArticalsList(tableList);
	}

	private class ColumnLoadTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
		private int theColumnId;
		private String theColumnName;
		private boolean isHeadline;

		ColumnLoadTask(int columnID, String columnName, boolean isHeadline) {
			this.theColumnId = columnID;
			this.theColumnName = columnName;
			this.isHeadline = isHeadline;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before loading; onPostExecute hides the bar again.
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// Uses the application context for the file and network work off the UI thread.
			return loadColumnArticles(activity.getApplicationContext(), theColumnId, COLUMN_ARTICLE_NUM);
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> list) {
			progressBar.setVisibility(View.GONE);
			if (isCancelled())
				return;
			// On failure or no articles, a column load also shows the empty view, while a headline
			// load shows only the toast so the home entries stay visible.
			if (list == null || list.size() == 0) {
				if (!isHeadline) {
					emptyView.setVisibility(View.VISIBLE);
				}
				Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The list is cached before the visibility check, so a result for a screen already
			// left still fills the cache for next time.
			DataAdapterFactory.setDataList(activity, list, theColumnId);
			if (isHeadline) {
				// A headline result is applied only while home is shown, and a column result only
				// while that same column is shown.
				if (showing == SHOW_HOME)
					setHeadlines(list);
			} else if (showing == SHOW_COLUMN && shownColumnId == theColumnId) {
				setColumnList(list, theColumnId, theColumnName);
			}
		}
	}

	/**
	 * 首页的栏目入口。
	 */
	private class ColumnEntryAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Reads readApp.columns directly, so entry positions match the indexes used by the
			// home list's click handler.
			return readApp.columns == null ? 0 : readApp.columns.size();
		}

		@Override
		public Object getItem(int position) {
			return readApp.columns.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.home_column_item, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.home_column_item_name);
			name.setText(readApp.columns.get(position).getColumnName());
			return convertView;
		}
	}
}
