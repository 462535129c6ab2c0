/*
 * Builds the left menu rows and handles their clicks. buildRows rebuilds one home row, one row per
 * readApp.columns entry, then the itemsList entries and the server-based entries, and LeftAdapter
 * draws that same list. Each row is an Object[] holding a type code and its data: null, a Column,
 * or a string map read by the keys title, name, activity and icon. Home, column and "disclose"
 * rows tell HomeMainView what to show, move the side view back to main and become the highlighted
 * row. "digital" asks HomeSideShowActivity to open the newspaper, and other items start the
 * activity class named in their map.
 */
package com.galvovex.liaoshen.firstissue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.bean.Column;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 左侧菜单：首页、服务器给的栏目，再加上 R.xml.listtool_bar_server_base 里的固定入口。
 * 点栏目在主界面显示该栏目并关闭菜单；点 "disclose" 显示爆料；点 "digital" 打开数字报；
 * 配了 activity 的入口打开那个界面。
 */
public class HomeLeftView {
	private String TAG = "HomeLeftView";

	/** 行的种类：首页、栏目、固定入口 */
	static final int ROW_HOME = 0, ROW_COLUMN = 1, ROW_ITEM = 2;

	private Context mContext;
	private Activity activity;
	private HomeSideShowView sideView;
	private HomeMainView mainView;
	private ReaderApplication readApp;

	private View leftView;
	private ListView listView;
	private LeftAdapter adapter;

	private ArrayList<HashMap<String, String>> itemsList;
	private ArrayList<HashMap<String, String>> itemsListr_serverbased;
	/** 所有行，按显示顺序 */
	private ArrayList<Object[]> rows = new ArrayList<Object[]>();
	/**
	 * Index of the highlighted row, starting at the home row. It changes only for clicks that
	 * switch the main content, so launching an activity or the newspaper keeps the old highlight.
	 */
	private int selected = 0;

	public HomeLeftView(Context context, HomeSideShowView sideView,
			HomeMainView mainView, FragmentManager fm, ReaderApplication readApp) {
		this.mContext = context;
		// The context must be an Activity or this cast fails. "digital" rows further need a
		// HomeSideShowActivity.
		this.activity = (Activity) context;
		this.sideView = sideView;
		this.mainView = mainView;
		this.readApp = readApp;
		leftView = LayoutInflater.from(context).inflate(R.layout.home_left_view, null);
		listView = (ListView) leftView.findViewById(R.id.home_left_list);
		// The adapter must exist before buildRows, which ends by calling notifyDataSetChanged on
		// it.
		adapter = new LeftAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onRowClick(position);
			}
		});
		// Both item lists are still null here, so until setDatas only the home and column rows
		// appear.
		buildRows();
	}

	/**
	 * itemsList：额外的入口（可为 null）；itemsListr_serverbased：R.xml.listtool_bar_server_base 的入口。
	 */
	public void setDatas(ArrayList<HashMap<String, String>> itemsList,
			ArrayList<HashMap<String, String>> itemsListr_serverbased) {
		this.itemsList = itemsList;
		this.itemsListr_serverbased = itemsListr_serverbased;
		// Either list may be null and then adds no rows.
		buildRows();
	}

	public View getView() {
		return leftView;
	}

	/** 第 position 行显示的文字 */
	public String getTitle(int position) {
		Object[] row = rows.get(position);
		// Home and column rows are handled by type; every other type is read as a string map.
		int type = (Integer) row[0];
		if (type == ROW_HOME) {
			return mContext.getString(R.string.home_page_title);
		} else if (type == ROW_COLUMN) {
			return ((Column) row[1]).getColumnName();
		}
		@SuppressWarnings("unchecked")
		HashMap<String, String> item = (HashMap<String, String>) row[1];
		return item.get("title");
	}

	private void buildRows() {
		rows.clear();
		rows.add(new Object[] { ROW_HOME, null });
		if (readApp != null && readApp.columns != null) {
			for (Column column : readApp.columns) {
				rows.add(new Object[] { ROW_COLUMN, column });
			}
		}
		if (itemsList != null) {
			for (HashMap<String, String> item : itemsList) {
				rows.add(new Object[] { ROW_ITEM, item });
			}
		}
		if (itemsListr_serverbased != null) {
			for (HashMap<String, String> item : itemsListr_serverbased) {
				rows.add(new Object[] { ROW_ITEM, item });
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 点第 position 行。
	 */
	@SuppressWarnings("unchecked")
	private void onRowClick(int position) {
		Object[] row = rows.get(position);
		int type = (Integer) row[0];
		Log.i(TAG, "onRowClick===" + position + ",type===" + type);
		if (type == ROW_HOME) {
			selected = position;
			mainView.showHome();
			sideView.moveToMain(true);
		} else if (type == ROW_COLUMN) {
			selected = position;
			Column column = (Column) row[1];
			// The column's id and name go to HomeMainView.showColumn.
			mainView.showColumn(column.getColumnID(), column.getColumnName());
			sideView.moveToMain(true);
		} else {
			HashMap<String, String> item = (HashMap<String, String>) row[1];
			String name = item.get("name");
			String activityName = item.get("activity");
			// The "name" entry selects the built-in actions first, so a "disclose" or "digital"
			// item ignores any "activity" entry it has.
			if ("disclose".equals(name)) {
				selected = position;
				mainView.showDisclose();
				sideView.moveToMain(true);
			} else if ("digital".equals(name)) {
				sideView.moveToMain(true);
				((HomeSideShowActivity) activity).openDigitalNewspaper();
			} else if (!StringUtils.isBlank(activityName)) {
				try {
					Intent intent = new Intent();
					// activityName must be a fully qualified class name; an unknown class is only
					// logged.
					intent.setClass(activity, Class.forName(activityName));
					activity.startActivity(intent);
				} catch (ClassNotFoundException e) {
					Log.i(TAG, "没有这个界面: " + activityName);
				}
			} else {
				Log.i(TAG, "没有配置: " + name);
			}
		}
		// Redraws the list so the highlight follows selected.
		adapter.notifyDataSetChanged();
	}

	private class LeftAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position)[1];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.home_left_item, null);
			}
			TextView title = (TextView) convertView.findViewById(R.id.home_left_item_title);
			ImageView icon = (ImageView) convertView.findViewById(R.id.home_left_item_icon);
			title.setText(getTitle(position));
			icon.setVisibility(View.GONE);
			Object[] row = rows.get(position);
			if ((Integer) row[0] == ROW_ITEM) {
				@SuppressWarnings("unchecked")
				HashMap<String, String> item = (HashMap<String, String>) row[1];
				// The icon entry is looked up as a resource name. 0 means not found and the icon
				// stays hidden, which matters because reused views may still carry another row's
				// icon.
				int iconId = InfoHelper.getResID(mContext, item.get("icon"));
				if (iconId != 0) {
					icon.setImageResource(iconId);
					icon.setVisibility(View.VISIBLE);
				}
			}
			// Every row sets its color, selected in translucent white and others transparent, so
			// reused views don't keep an old highlight.
			convertView.setBackgroundColor(position == selected ? 0x33ffffff : 0x00000000);
			return convertView;
		}
	}
}
