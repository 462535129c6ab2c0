/*
 * A ViewPager over ImageViews supplied by the caller, with a title line and a page count such as
 * "2/5" beneath it. The inner adapter reads the outer imageViews list directly, so updateDataSet
 * swaps the list and asks the adapter to rebuild every page. currentItem follows the shown page
 * through page changes and is kept across updates while it stays in range.
 */
package com.galvovex.liaoshen.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.firstissue.HomeSideShowView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 头条：可左右翻页的图片（点击由调用者设在每个 ImageView 上），下方显示当前页的标题和页码。
 */
public class HeaderView extends FrameLayout {
	private static final String TAG = "HeaderView";

	private ViewPager viewPager;
	private TextView titleView;
	private TextView indicatorView;
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private String[] pagetitles = new String[0];
	private HeaderPagerAdapter pagerAdapter;
	private int currentItem = 0;

	public HeaderView(Context context, List<ImageView> imageViews,
			String[] pagetitles, ArrayList<HashMap<String, String>> dataList,
			int thisParentColumnId, String thisParentColumnName,
			String columnId, int topArticleNum, HomeSideShowView myMoveView) {
		super(context);
		Log.i(TAG, "HeaderView===columnId===" + columnId + ",topArticleNum==="
				+ topArticleNum + ",thisParentColumnId===" + thisParentColumnId);

		LayoutInflater.from(context).inflate(R.layout.header_view, this, true);
		viewPager = (ViewPager) findViewById(R.id.header_pager);
		titleView = (TextView) findViewById(R.id.header_title);
		indicatorView = (TextView) findViewById(R.id.header_indicator);

		// The adapter must exist before updateDataSet runs, since that method calls
		// notifyDataSetChanged on it.
		pagerAdapter = new HeaderPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				showTitle(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		updateDataSet(imageViews, pagetitles);
	}

	/**
	 * 换成新的图片和标题，停在原来的页（超出时回到第一页）。
	 */
	public void updateDataSet(List<ImageView> imageViews, String[] pagetitles) {
		this.imageViews = imageViews == null ? new ArrayList<ImageView>() : imageViews;
		this.pagetitles = pagetitles == null ? new String[0] : pagetitles;
		pagerAdapter.notifyDataSetChanged();
		// If the new list is too short for the current index, the view goes back to the first
		// page: on index 4 of 5, a new list of 3 shows the first page as "1/3".
		if (currentItem >= this.imageViews.size()) {
			currentItem = 0;
		}
		viewPager.setCurrentItem(currentItem, false);
		showTitle(currentItem);
	}

	private void showTitle(int position) {
		int count = imageViews.size();
		// Titles are matched by index; a missing or null title leaves the line blank.
		if (position < pagetitles.length && pagetitles[position] != null) {
			titleView.setText(pagetitles[position]);
		} else {
			titleView.setText("");
		}
		// Page numbers count from 1, and an empty list shows no count.
		indicatorView.setText(count == 0 ? "" : (position + 1) + "/" + count);
	}

	private class HeaderPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = imageViews.get(position);
			// A view can have only one parent, so an ImageView still held by another container
			// must leave it before being added here.
			if (imageView.getParent() != null) {
				((ViewGroup) imageView.getParent()).removeView(imageView);
			}
			container.addView(imageView, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		// 数据整体替换后，所有页都重新生成
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
	}
}
