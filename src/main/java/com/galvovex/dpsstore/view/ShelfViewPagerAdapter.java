package com.galvovex.dpsstore.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galvovex.dpsstore.DbCrudServer;
import com.galvovex.liaoshen.adapter.ShelfGridAdapter;
import com.galvovex.liaoshen.bean.PdfDownloadListInfo;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The shelf's pages: each page is a two-column grid of four issues drawn by ShelfGridAdapter.
 * Edit mode and the list of issues marked for deletion are shared (static), as the grid's click
 * handler reads them.
 */
public class ShelfViewPagerAdapter extends PagerAdapter {

	private static final String TAG = "ShelfViewPagerAdapter";

	/** Issues on one page. */
	public static final int PAGE_ITEM_COUNT = 4;
	private static final int PAGE_COLUMNS = 2;

	/**
	 * Static, so the grid's click handler can read it without a reference to this adapter.
	 */
	private static boolean isEditModel = false;
	private static ArrayList<String> deleteList = new ArrayList<String>();

	private Context mContext;
	private ArrayList<PdfDownloadListInfo> mIssueData;
	private int mItemWidth;
	private int mItemHeight;
	/** The grids of the pages now shown, by page. */
	private GridView[] mPages = new GridView[0];

	/**
	 * pageWidth and pageHeight are the size of one page in pixels; a cell is a quarter of it.
	 */
	public ShelfViewPagerAdapter(Context context, ArrayList<PdfDownloadListInfo> issues, int pageWidth, int pageHeight) {
		mContext = context;
		mIssueData = issues;
		// A 1080x1776 page gives cells of 540x888.
		mItemWidth = pageWidth / PAGE_COLUMNS;
		mItemHeight = pageHeight / (PAGE_ITEM_COUNT / PAGE_COLUMNS);
		// Sized from the page count of the list given here.
		mPages = new GridView[getCount()];
		Log.i(TAG, "issues = " + mIssueData.size() + ", item = " + mItemWidth + "x" + mItemHeight);
	}

	public static boolean IsEditModel() {
		return isEditModel;
	}

	/**
	 * Turns edit mode on or off. Leaving it clears every delete mark and the delete list.
	 */
	public static void setEditModel(boolean edit) {
		isEditModel = edit;
		if (!edit) {
			// Clears the delete marks of every known issue, not only those in this adapter's list.
			for (Iterator<PdfDownloadListInfo> it = DbCrudServer.isuueMap.values().iterator(); it.hasNext();) {
				it.next().deleteImageVisible = false;
			}
			deleteList.clear();
		}
		Log.i(TAG, "setEditModel " + edit);
	}

	public static void addToDeleteList(String issueId) {
		// An id is listed at most once.
		if (!deleteList.contains(issueId)) {
			deleteList.add(issueId);
		}
	}

	public static void removeFromDeleteList(String issueId) {
		deleteList.remove(issueId);
	}

	/** The ids marked for deletion, in the order they were marked. */
	public static ArrayList<String> getDeleteList() {
		// A copy, so callers can walk it while marks change.
		return new ArrayList<String>(deleteList);
	}

	/** The issues of one page (at most four). */
	private ArrayList<PdfDownloadListInfo> pageIssues(int position) {
		// With 10 issues, page 2 holds issues 8 and 9.
		int start = position * PAGE_ITEM_COUNT;
		int end = Math.min(start + PAGE_ITEM_COUNT, mIssueData.size());
		return new ArrayList<PdfDownloadListInfo>(mIssueData.subList(start, end));
	}

	/**
	 * 0 issues give 1 page, 4 give 1, and 5 give 2.
	 */
	@Override
	public int getCount() {
		// 每页4本, at least one (empty) page
		return Math.max(1, (mIssueData.size() + PAGE_ITEM_COUNT - 1) / PAGE_ITEM_COUNT);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		GridView grid = new GridView(mContext);
		grid.setNumColumns(PAGE_COLUMNS);
		grid.setColumnWidth(mItemWidth);
		grid.setStretchMode(GridView.NO_STRETCH);
		grid.setVerticalSpacing(0);
		grid.setHorizontalSpacing(0);
		grid.setSelector(android.R.color.transparent);
		grid.setAdapter(new ShelfGridAdapter(mContext, pageIssues(position), grid, mItemWidth, mItemHeight));
		container.addView(grid, new ViewPager.LayoutParams());
		// Guards against a position past the array sized at construction.
		if (position < mPages.length) {
			mPages[position] = grid;
		}
		return grid;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		// The slot is cleared only when it still holds this view, since a newer grid for the same
		// page may already be stored there.
		if (position < mPages.length && mPages[position] == object) {
			mPages[position] = null;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/** Redraws every page now shown (after a state change, edit mode or a deletion). */
	public void refresh() {
		for (GridView grid : mPages) {
			if (grid != null) {
				((ShelfGridAdapter) grid.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	/** Redraws the page that holds the issue, so its cell shows the issue's new state. */
	public void refreshIssue(PdfDownloadListInfo issue) {
		// The issue's page is index / 4; for example, index 5 is on page 1.
		int index = mIssueData.indexOf(issue);
		if (index < 0) {
			return;
		}
		GridView grid = mPages[index / PAGE_ITEM_COUNT];
		if (grid != null) {
			((ShelfGridAdapter) grid.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Moves the issue's progress bar and "N%" in place (found by their tags), without redrawing
	 * the cell.
	 */
	public void updateProgress(PdfDownloadListInfo issue) {
		int index = mIssueData.indexOf(issue);
		if (index < 0 || mPages[index / PAGE_ITEM_COUNT] == null) {
			return;
		}
		GridView grid = mPages[index / PAGE_ITEM_COUNT];
		// The views are found only when the cell carries these tags; otherwise nothing changes.
		ProgressBar bar = (ProgressBar) grid.findViewWithTag("bar" + issue.issueMagguID);
		TextView value = (TextView) grid.findViewWithTag("tv" + issue.issueMagguID);
		if (bar == null || value == null) {
			return;
		}
		int fileSize = issue.dataPackageSize;
		int downSize = issue.downloadedFileSize;
		bar.setVisibility(View.VISIBLE);
		value.setVisibility(View.VISIBLE);
		// The bar counts bytes, for example 512 of 2048 is 25%. A zero size shows 0%.
		bar.setMax(fileSize);
		bar.setProgress(downSize);
		value.setText((fileSize > 0 ? (int) (((float) downSize / fileSize) * 100) : 0) + "%");
	}
}
