/*
 * Robolectric tests for the settings screen, which open() builds each time with isRight set. One
 * test checks that a picked font size is stored in readerMsg preferences, is shown when settings
 * reopens, and reaches the article page's script once loading is complete. The other checks that
 * the read-count switch sets the static flags of both list adapters and that application startup
 * restores them.
 */
package com.galvovex.liaoshen.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.adapter.ImageAdapter;
import com.galvovex.liaoshen.adapter.NewsAdapter;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;
import com.galvovex.liaoshen.view.WiperSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	Activity open() {
		return Robolectric.buildActivity(SettingActivity.class,
				new Intent().putExtra("isRight", true)).setup().get();
	}

	@Test
	public void fontSizeIsKeptAndUsedByTheArticleScreen() throws Exception {
		Activity s = open();
		s.findViewById(R.id.fonstsize).performClick();
		// The first entry of the size list is the small size.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// The small size is stored as the negative of the article screen's zoom range.
		int size = -DigitalNewsContentViewActivity.fontSizeZoomRange;
		assertEquals(size, s.getSharedPreferences("readerMsg", Context.MODE_PRIVATE).getInt("contentViewFontSize", 0));
		assertEquals("小", ((TextView) open().findViewById(R.id.fonstsize)).getText().toString());
		TestSupport.startServer();
		Context c = RuntimeEnvironment.getApplication();
		TestSupport.launch(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		Activity home = TestSupport.launch(TestSupport.nextStartedActivity(10000));
		ListView list = (ListView) home.findViewById(R.id.home_page_list);
		// Home list entries count from after the header views, so this position is the first
		// column.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		ListView l = (ListView) home.findViewById(R.id.home_column_list);
		assertTrue(TestSupport.waitFor(() -> l.getAdapter() != null && l.getAdapter().getCount() > 1, 5000));
		l.getAdapter().getView(1, null, l).performClick();
		Activity article = TestSupport.launch(TestSupport.nextStartedActivity(1000));
		WebView wv = (WebView) article.findViewById(R.id.content_view);
		// Progress 100 is fired by hand, and the page then gets the stored size through a
		// javascript call.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals("javascript:changeFontSize('" + size + "')", shadowOf(wv).getLastLoadedUrl());
	}

	/**
	 * A down and an up at the same point act as a tap on the switch.
	 */
	static void tap(WiperSwitch sw) {
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void readCountSwitchIsKeptAfterARestart() throws Exception {
		tap((WiperSwitch) open().findViewById(R.id.wiperSwitch1));
		assertTrue(NewsAdapter.isChecked && ImageAdapter.isChecked);
		// The flags are cleared and the application's onCreate is run again, so they can only come
		// back from what was stored.
		NewsAdapter.isChecked = ImageAdapter.isChecked = false;
		RuntimeEnvironment.getApplication().onCreate();
		assertTrue(NewsAdapter.isChecked && ImageAdapter.isChecked);
		// the reopened switch stands on, so a tap turns it off
		tap((WiperSwitch) open().findViewById(R.id.wiperSwitch1));
		assertFalse(NewsAdapter.isChecked || ImageAdapter.isChecked);
	}
}
