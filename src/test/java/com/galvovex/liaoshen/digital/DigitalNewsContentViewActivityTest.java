/*
 * Robolectric tests for the article screen. Each test launches the screen from an intent and waits
 * until the article's title shows up in the articleJson.js template written under the app's files
 * directory. It then reports full page progress to the WebView's chrome client, so code waiting
 * for the page to load can run. Helpers open an article from the home list or with every detail
 * passed as extras, send URLs through the WebView client, and click or touch views and return the
 * activity they start. The tests cover adverts, comments, sharing, image links, the previous and
 * next arrows, favourites and font size limits.
 */
package com.galvovex.liaoshen.digital;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.adapter.NewsAdapterTest;
import com.galvovex.liaoshen.view.AdvertView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DigitalNewsContentViewActivityTest {
	/**
	 * Returns an empty string when the file is absent, so the polling predicates can call contains
	 * on the result before the screen has written it.
	 */
	static String template(Activity a, String name) throws Exception {
		File f = new File(a.getFilesDir(), "FounderReader/localClientTemplate/" + name);
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	public static Activity open(Intent intent, String title) throws Exception {
		return waitArticle(TestSupport.launch(intent), title);
	}

	static Activity waitArticle(Activity a, String title) throws Exception {
		// The title appears in articleJson.js only once the screen has stored the article's data;
		// the test fails if that takes more than 5 s.
		assertTrue(TestSupport.waitFor(() -> template(a, "articleJson.js").contains(title), 5000));
		// The predicate is never true, so this only lets 800 ms pass for background work to
		// settle; the result is ignored on purpose.
		TestSupport.waitFor(() -> false, 800);
		WebView web = (WebView) a.findViewById(R.id.content_view);
		// Robolectric does not load pages, so reporting progress 100 here is what lets code
		// waiting for a finished page carry on.
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		return a;
	}

	public static Activity pushed(int id, String title) throws Exception {
		// The server is started first because the content URL below is built from columnServer.
		TestSupport.startServer();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), DigitalNewsContentViewActivity.class);
		// The extras carry the id, title, abstract and content URL, so the screen needs no list to
		// open the article; the title doubles as the abstract.
		i.putExtra("fileId", id).putExtra("isTuiS", true).putExtra("theTitle", title).putExtra("theAbstract", title)
				.putExtra("theContentUrl", ReaderApplication.columnServer + "getArticleContent?articleId=" + id);
		return open(i, title);
	}

	public static boolean link(Activity a, String url) {
		WebView web = (WebView) a.findViewById(R.id.content_view);
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/**
	 * Sends a down then an up event at point (5,5) with zero times, for views that react to touch
	 * events rather than to performClick.
	 */
	static void touch(View v) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	static Intent click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		return TestSupport.nextStartedActivity(1000);
	}

	@Test
	public void articleFromTheListShowsWithAdvertsCommentsShareAndArrows() throws Exception {
		ListView list = NewsAdapterTest.column(NewsAdapterTest.home(), 1);
		NewsAdapterTest.headline(list, 0).performClick();
		Activity a = open(TestSupport.nextStartedActivity(1000), "城市新区建设全面提速");
		String base = ReaderApplication.columnServer.replace("cms_if/", "");
		assertTrue(template(a, "articleJson.js").startsWith("var articleJson = {\"fileId\":\"101\","));
		// In Java source "\\/" is the JSON-escaped slash "\/", so this looks for the path
		// FounderReader/1/101/, that is column 1 and article 101.
		assertTrue(TestSupport.waitFor(() -> template(a, "fileMapping.js").contains("FounderReader\\/1\\/101\\/"), 5000));
		AdvertView top = (AdvertView) a.findViewById(R.id.advert_top);
		assertTrue(TestSupport.waitFor(() -> top.getVisibility() == View.VISIBLE, 5000));
		// Clicking the first child of the top advert opens the advert's link, which points at the
		// share page of article 201.
		top.getChildAt(0).performClick();
		assertEquals(base + "share/article?articleId=201", TestSupport.nextStartedActivity(1000).getStringExtra("URL"));
		assertTrue(TestSupport.waitFor(() -> TestSupport.shownTexts(a).startsWith("返回\n2跟帖\n"), 5000));
		// The comment count button passes the count of 2, and the comment button passes the
		// article id 101.
		assertEquals(2, click(a, R.id.comment_num).getIntExtra("commentCount", 0));
		assertEquals(101, click(a, R.id.view_btn_comment).getIntExtra("newsid", 0));
		link(a, "image://" + base + "pub/img/news1.png");
		assertEquals(base + "pub/img/news1.png&columnId=1",
				TestSupport.nextStartedActivity(1000).getStringExtra("theImageSrc"));

		// Registers a handler for plain-text sends, so the package manager can resolve the share
		// intent.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
				new ResolveInfo());
		Intent chooser = click(a, R.id.view_btn_share);
		// The chooser wraps the real send intent in EXTRA_INTENT; its text holds the title, a
		// newline and the article's share URL.
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text.contains("城市新区建设全面提速\n" + base + "share/article?articleId=101"));
		// Gives the screen 200 ms to post the toast that follows sharing.
		TestSupport.waitFor(() -> false, 200);
		assertEquals("分享成功!", ShadowToast.getTextOfLatestToast());

		// In this test slide_to_left moves to the next article and slide_to_right to the previous
		// one.
		View next = a.findViewById(R.id.slide_to_left), previous = a.findViewById(R.id.slide_to_right);
		assertEquals(View.GONE, previous.getVisibility());
		// On the first article the previous arrow is hidden, and touching it leaves the same
		// article in place.
		touch(previous);
		waitArticle(a, "城市新区建设全面提速");
		touch(next);
		waitArticle(a, "冬季供暖今日正式开始");
		assertEquals(View.VISIBLE, previous.getVisibility());
	}

	/**
	 * Every call to pushed launches a new activity, so the later launches read the favourite state
	 * saved by earlier ones.
	 */
	@Test
	public void favouriteAndUnfavouriteSwapTheButtons() throws Exception {
		String title = "冬季供暖今日正式开始";
		pushed(102, title).findViewById(R.id.view_btn_collect).performClick();
		assertEquals("已添加到我的收藏", ShadowToast.getTextOfLatestToast());
		Activity a = pushed(102, title);
		assertEquals(View.GONE, a.findViewById(R.id.view_btn_collect).getVisibility());
		a.findViewById(R.id.view_btn_collect_cancle).performClick();
		assertEquals("已从我的收藏中移除", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_btn_collect).getVisibility());
		assertEquals(View.GONE, pushed(102, title).findViewById(R.id.view_btn_collect_cancle).getVisibility());
	}

	@Test
	public void fontSizeStepsAndIsKeptWithinItsRange() throws Exception {
		Activity a = pushed(103, "市民服务中心延长办公时间");
		WebView web = (WebView) a.findViewById(R.id.content_view);
		String sizes = "";
		// Clicks zoom in twice and zoom out three times, and reads the stored font size after each
		// click; 9 is returned only when the key is missing.
		for (int b : new int[] { R.id.view_btn_zoomin, R.id.view_btn_zoomin, R.id.view_btn_zoomout,
				R.id.view_btn_zoomout, R.id.view_btn_zoomout }) {
			a.findViewById(b).performClick();
			sizes += a.getSharedPreferences("readerMsg", Context.MODE_PRIVATE).getInt("contentViewFontSize", 9) + " ";
		}
		// Trace: zoom in gives -5, a second zoom in stays at -5, then zoom out gives 0, 5, and
		// stays at 5, so the value moves in steps of 5 between -5 and 5.
		assertEquals("-5 -5 0 5 5 ", sizes);
		// The last stored size is passed to the page through a changeFontSize JavaScript call.
		assertEquals("javascript:changeFontSize('5')", shadowOf(web).getLastLoadedUrl());
	}
}
