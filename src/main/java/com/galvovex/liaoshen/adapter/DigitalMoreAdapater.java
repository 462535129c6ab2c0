/*
 * Binds IntentObject entries to a ListView. The constructor installs the item click listener on
 * the given list, getView builds each row, and a click starts the entry's intent from the given
 * activity. A recycled row view is reused only when it was inflated from the same layout.
 */
package com.galvovex.liaoshen.adapter;

import android.app.Activity;
import android.content.Context;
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
import com.galvovex.liaoshen.bean.IntentObject;

import java.util.ArrayList;

/**
 * Rows of the digital newspaper's "more" list: each entry's icon and title; a tap starts the
 * entry's intent.
 */
public class DigitalMoreAdapater extends BaseAdapter {
	private static final String TAG = "DigitalMoreAdapater";

	private Activity instance = null;
	private Context mContext = null;
	/**
	 * Held by reference; count, rows and clicks all index into it by position, so it must not
	 * change without notifying the adapter.
	 */
	private ArrayList<IntentObject> itemList = null;

	public DigitalMoreAdapater(Activity activity, Context context, ListView listView,
			ArrayList<IntentObject> list) {
		this.instance = activity;
		this.mContext = context;
		this.itemList = list;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startItem(position);
			}
		});
	}

	private void startItem(int position) {
		IntentObject item = itemList.get(position);
		Log.i(TAG, "click " + item.name);
		instance.startActivity(item.intent);
	}

	public int getCount() {
		return itemList.size();
	}

	public Object getItem(int position) {
		return itemList.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across list changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		IntentObject item = itemList.get(position);
		// The row layout is the entry's configured one (website links have none and use the default).
		int layoutID = item.layoutID != 0 ? item.layoutID : R.layout.digital_more_item;
		View view = convertView;
		// The tag records the layout id a view was inflated from. Example: a recycled view tagged
		// digital_more_item offered to an entry with another layoutID is discarded and that layout
		// is inflated, since its child views may differ.
		if (view == null || !Integer.valueOf(layoutID).equals(view.getTag())) {
			view = LayoutInflater.from(mContext).inflate(layoutID, parent, false);
			view.setTag(layoutID);
		}
		ImageView icon = (ImageView) view.findViewById(R.id.digital_more_item_icon);
		TextView title = (TextView) view.findViewById(R.id.digital_more_item_title);
		// A resID of 0 means "unset" and falls back to the website icon, just as a layoutID of 0
		// falls back to the default row.
		icon.setImageResource(item.resID != 0 ? item.resID : R.drawable.more_website);
		title.setText(item.title);
		return view;
	}
}
