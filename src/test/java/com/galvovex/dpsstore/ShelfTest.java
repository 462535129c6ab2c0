/*
 * Robolectric tests of the magazine shelf. The first test runs the whole path against the local
 * news server: from the more list to the shelf, then download, open, and edit-mode selection. The
 * second feeds hand-made issues straight into a ShelfGridAdapter. It checks each download state's
 * cover frame, the progress text, cover placement for wide and narrow cells, and how clicks depend
 * on edit mode and network. Both tests read state through view tags built from the issue id
 * ("imagecover", "tv", "bar", "imagedelete", "image"). Both tests share DbCrudServer.isuueMap and
 * the static edit mode and delete list of ShelfViewPagerAdapter.
 */
package com.galvovex.dpsstore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dpsstore.view.ShelfViewPagerAdapter;
import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.adapter.ShelfGridAdapter;
import com.galvovex.liaoshen.bean.PdfDownloadListInfo;
import com.galvovex.liaoshen.digital.MoreItemView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	/**
	 * The drawable resource the cover image was created from; tests compare it with the cover_*
	 * frames to read an issue's state.
	 */
	static int frame(View cell) {
		return shadowOf(((ImageView) cell.findViewById(R.id.shelf_item_cover)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The tagged cover view sits inside a cell; its parent is the cell that frame() searches for
	 * the cover id.
	 */
	static View cell(GridView grid, String id) {
		return (View) grid.findViewWithTag("imagecover" + id).getParent();
	}

	@Test
	public void moreEntryOpensShelfThatDownloadsAndOpensAnIssue() throws Exception {
		TestSupport.startServer();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		((ListView) new MoreItemView(a).getView().findViewById(R.id.more_listview)).performItemClick(null, 3, 3);
		Activity shelf = TestSupport.launch(TestSupport.nextStartedActivity(500));
		ViewPager pager = (ViewPager) shelf.findViewById(R.id.shelf_pager);
		// The pager's first page appears only after the issue list has loaded, so the test waits
		// up to five seconds.
		assertTrue(TestSupport.waitFor(() -> pager.getChildCount() > 0, 5000));
		final GridView grid = (GridView) pager.getChildAt(0);
		// Two issues, each shown as a title line and a date line; 1001 has not been downloaded, so
		// its cover shows cover_none.
		assertEquals("期刊 第1期\n2026-11-01\n期刊 第2期\n2026-12-01\n", TestSupport.shownTexts(grid));
		assertEquals(R.drawable.cover_none, frame(cell(grid, "1001")));

		// Tapping an issue that was never downloaded starts its download, and the progress text
		// and bar show at once, at 0%.
		grid.findViewWithTag("imagecover1001").performClick();
		TextView percent = (TextView) grid.findViewWithTag("tv1001");
		assertEquals("0%", percent.getText().toString());
		assertEquals(View.VISIBLE, grid.findViewWithTag("bar1001").getVisibility());
		PdfDownloadListInfo issue = DbCrudServer.isuueMap.get("1001");
		// the download runs on its own thread: by now it waits, downloads or is unpacking
		assertTrue(issue.downloadState != DbCrudServer.STATE_NONE);
		// Done means the download and unpacking are both over; the cover frame must also have
		// switched to cover_done.
		assertTrue(TestSupport.waitFor(() -> issue.downloadState == DbCrudServer.STATE_DONE
				&& frame(cell(grid, "1001")) == R.drawable.cover_done, 10000));
		assertEquals(807, issue.downloadedFileSize);

		// A second tap on a finished issue opens the reader with the issue's title as "pdfname".
		// The reader then lists the PDF path and its four page titles.
		grid.findViewWithTag("imagecover1001").performClick();
		Intent open = TestSupport.nextStartedActivity(500);
		assertEquals("期刊 第1期", open.getStringExtra("pdfname"));
		Activity reader = TestSupport.launch(open);
		assertTrue(TestSupport.shownTexts(reader).endsWith("1001/1001.pdf\n第1版 Cover\n第2版 Headlines\n第3版 City News\n第4版 Culture\n"));

		// In edit mode a tap on an issue that is not downloaded only raises a toast. Taps on a
		// downloaded issue toggle its delete mark and its id in the delete list.
		shelf.findViewById(R.id.shelf_edit).performClick();
		grid.findViewWithTag("imagecover1002").performClick();
		assertEquals("期刊未下载", ShadowToast.getTextOfLatestToast());
		View mark = grid.findViewWithTag("imagedelete1001");
		grid.findViewWithTag("imagecover1001").performClick();
		assertEquals(View.VISIBLE, mark.getVisibility());
		assertEquals("[1001]", ShelfViewPagerAdapter.getDeleteList().toString());
		grid.findViewWithTag("imagecover1001").performClick();
		assertEquals(View.INVISIBLE, mark.getVisibility());
		assertTrue(ShelfViewPagerAdapter.getDeleteList().isEmpty());
	}

	/**
	 * Registers the issue in the shared isuueMap so the adapter can find it by id. The 200 of 800
	 * bytes give the 25% checked below.
	 */
	static PdfDownloadListInfo issue(String id, int state, boolean finished) {
		PdfDownloadListInfo p = new PdfDownloadListInfo();
		p.issueMagguID = id;
		p.downloadState = state;
		p.setFinished(finished);
		p.dataPackageSize = 800;
		p.downloadedFileSize = 200;
		DbCrudServer.isuueMap.put(id, p);
		return p;
	}

	/**
	 * Measured and laid out at exactly twice w by h with two columns, so the adapter's cells get
	 * real sizes without an activity window.
	 */
	static GridView grid(Context c, ArrayList<PdfDownloadListInfo> issues, int w, int h) {
		GridView grid = new GridView(c);
		grid.setNumColumns(2);
		grid.setAdapter(new ShelfGridAdapter(c, issues, grid, w, h));
		grid.measure(View.MeasureSpec.makeMeasureSpec(2 * w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2 * h, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 2 * w, 2 * h);
		return grid;
	}

	/**
	 * Margins and size of the cover image inside its FrameLayout cell.
	 */
	static int[] at(GridView grid, String id) {
		FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) grid.findViewWithTag("image" + id).getLayoutParams();
		return new int[] { p.leftMargin, p.topMargin, p.width, p.height };
	}

	@Test
	public void cellsFollowStateAndSizeAndClicksFollowModeAndNetwork() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<PdfDownloadListInfo> issues = new ArrayList<>();
		issues.add(issue("s1", DbCrudServer.STATE_NONE, false));
		issues.add(issue("s2", DbCrudServer.STATE_DOWNLOADING, false));
		issues.add(issue("s3", DbCrudServer.STATE_DOWNLOADING, true));
		issues.add(issue("s4", DbCrudServer.STATE_WAIT, false));
		GridView grid = grid(a, issues, 300, 300);
		// Expected frames in list order: not downloaded, downloading, downloading but finished
		// (unpacking), waiting.
		int[] frames = { R.drawable.cover_none, R.drawable.cover_downing, R.drawable.cover_unzip, R.drawable.cover_wait };
		for (int i = 0; i < 4; i++) {
			assertEquals(frames[i], frame(cell(grid, "s" + (i + 1))));
			// Only the issue that has not started hides its progress text.
			assertEquals(i == 0 ? View.INVISIBLE : View.VISIBLE, grid.findViewWithTag("tv" + issues.get(i).issueMagguID).getVisibility());
		}
		// 200 of 800 bytes is 25%.
		assertEquals("25%", ((TextView) grid.findViewWithTag("tvs2")).getText().toString());
		// a wide cell: left column's cover at the right, right column's at the left
		assertArrayEquals(new int[] { 120, 36, 155, 209 }, at(grid, "s1"));
		assertArrayEquals(new int[] { 24, 36, 155, 209 }, at(grid, "s2"));
		// a narrow cell: on the bottom
		grid = grid(a, issues, 100, 300);
		assertArrayEquals(new int[] { 11, 171, 77, 102 }, at(grid, "s1"));
		assertArrayEquals(new int[] { 11, 171, 77, 102 }, at(grid, "s2"));

		// s3 is finished but still in the downloading state, so a tap only reports that it is
		// unpacking.
		grid.findViewWithTag("imagecovers3").performClick();
		assertEquals("正在解压缩中", ShadowToast.getTextOfLatestToast());
		// Edit mode is static on ShelfViewPagerAdapter, so it is switched off again to leave the
		// per-issue delete flag cleared.
		ShelfViewPagerAdapter.setEditModel(true);
		grid.findViewWithTag("imagecovers4").performClick();
		assertEquals("[s4]", ShelfViewPagerAdapter.getDeleteList().toString());
		assertTrue(issues.get(3).deleteImageVisible);
		ShelfViewPagerAdapter.setEditModel(false);
		assertFalse(issues.get(3).deleteImageVisible);
		// With no active network, a tap on an issue that is not downloaded raises the network
		// toast and leaves its state at STATE_NONE.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		grid.findViewWithTag("imagecovers1").performClick();
		assertEquals("网络链接失败", ShadowToast.getTextOfLatestToast());
		assertEquals(DbCrudServer.STATE_NONE, issues.get(0).downloadState);
	}
}
