/*
 * Tests the digital newspaper screen, reached from row 7 of the home left menu. The screen shows
 * its content in three styles, chosen by tabs l1 to l3: a selection list, a page list with its
 * articles, and a mixed list. The tests check each style's rows, the date label, opening articles,
 * the next arrow on the article screen, and the sliding panel that holds the "more" list. Two
 * Activity subclasses override getResources so one string resource returns a different value. This
 * lets tests run the more list against another server base URL, and the paper without its
 * selection style.
 */
package com.galvovex.liaoshen.digital;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.activity.InnerWebView;
import com.galvovex.liaoshen.activity.SettingActivity;
import com.galvovex.liaoshen.activity.SplashActivity;
import com.galvovex.dpsstore.ShelfActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DigitalNewspaperTest {
	/**
	 * Rows load in the background, so this waits up to 10 s for more than row rows, clicks with
	 * position and id both set to row, and returns the activity that click starts.
	 */
	static Intent tap(Activity a, int list, int row) throws Exception {
		final ListView l = (ListView) a.findViewById(list);
		TestSupport.waitFor(() -> l.getCount() > row, 10000);
		l.performItemClick(null, row, row);
		return TestSupport.nextStartedActivity(10000);
	}

	/**
	 * Reads only the texts inside ll_container, so text from the title bar or menus does not
	 * affect the checks.
	 */
	static String shown(Activity a) {
		return TestSupport.shownTexts(a.findViewById(R.id.ll_container));
	}

	@Test
	public void leftMenuOpensThePaperItsStylesArticlesAndMorePanel() throws Exception {
		TestSupport.startServer();
		TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		Activity home = TestSupport.launch(TestSupport.nextStartedActivity(10000));
		// Row 7 of the left menu is the newspaper entry, and it passes column 11.
		Intent open = tap(home, R.id.home_left_list, 7);
		assertEquals(11, open.getIntExtra("columnID", 0));
		Activity paper = TestSupport.launch(open);
		assertTrue(TestSupport.waitFor(() -> shown(paper).contains("精选：温暖冬日的故事"), 10000));
		// The selection style is shown first when the paper opens.
		assertTrue(shown(paper).startsWith("头版头条\n精选：本期导读"));
		TextView date = (TextView) paper.findViewById(R.id.main_date);
		// Formats today with the default locale and clock, so this holds only while the test's
		// date and locale match the screen's.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd E").format(new Date()), date.getText());
		assertEquals(11311, tap(paper, R.id.digital_chosen_list, 1).getIntExtra("theNewsID", 0));

		// Tab l2 switches to the page style, which lists pages and then the current page's
		// articles.
		paper.findViewById(R.id.l2).performClick();
		assertTrue(TestSupport.waitFor(() -> shown(paper).contains("头版：民生实事项目完成过半"), 5000));
		assertTrue(shown(paper).startsWith("第01版：要闻\n第02版：社会\n精选\n"));
		// The selected tab's text takes the R.color.fragment colour.
		int color = paper.getResources().getColor(R.color.fragment);
		assertEquals(color, ((TextView) paper.findViewById(R.id.tv2)).getCurrentTextColor());
		Activity content = TestSupport.launch(tap(paper, R.id.digital_page_article_list, 0));
		// Each article row is a map of strings; its fileId values name the directories created as
		// articles are downloaded.
		ArrayList<HashMap<String, String>> page = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			page.add((HashMap<String, String>) ((ListView) paper.findViewById(R.id.digital_page_article_list))
					.getItemAtPosition(i));
		}
		// The articles of this paper are stored under FounderReader/111 in the files directory.
		File dir = new File(content.getFilesDir(), "FounderReader/111");
		assertTrue(TestSupport.waitFor(() -> new File(dir, page.get(0).get("fileId")).isDirectory(), 5000));
		View next = content.findViewById(R.id.slide_to_left);
		// Unlike the zero-time touch helper in the article test, these events carry the current
		// uptime.
		long t = SystemClock.uptimeMillis();
		next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// The next arrow loads the page's second article, which creates a directory named after
		// its fileId.
		assertTrue(TestSupport.waitFor(() -> new File(dir, page.get(1).get("fileId")).isDirectory(), 5000));

		// Tab l3 switches to the mixed style, which hides the date label.
		paper.findViewById(R.id.l3).performClick();
		assertTrue(TestSupport.waitFor(() -> shown(paper).contains("社会：志愿者走进社区"), 5000));
		assertEquals(View.GONE, date.getVisibility());
		assertEquals(color, ((TextView) paper.findViewById(R.id.tv3)).getCurrentTextColor());
		assertEquals(1121, tap(paper, R.id.digital_mixed_list, 2).getIntExtra("theNewsID", 0));

		// The first child of the content view is the MyMoveView that slides between the main panel
		// and the more panel.
		MyMoveView move = (MyMoveView) ((ViewGroup) paper.findViewById(android.R.id.content)).getChildAt(0);
		// The history button toggles the slider: the first click moves it to RIGHT, and a second
		// click returns it to MAIN.
		paper.findViewById(R.id.main_history_btn).performClick();
		assertEquals(MyMoveView.RIGHT, move.getNowState());
		assertEquals(SettingActivity.class.getName(), tap(paper, R.id.more_listview, 2).getComponent().getClassName());
		paper.findViewById(R.id.main_history_btn).performClick();
		assertEquals(MyMoveView.MAIN, move.getNowState());
		// The menu button closes the paper screen.
		paper.findViewById(R.id.main_menu_btn).performClick();
		assertTrue(paper.isFinishing());
	}

	/** A screen whose server_base_url setting names another server. */
	public static class OtherServer extends Activity {
		/**
		 * Built lazily on the first call and then reused, so every later lookup sees the same
		 * overridden resources.
		 */
		Resources res;

		@Override
		public Resources getResources() {
			if (res == null) {
				res = TestSupport.withString(super.getResources(), R.string.server_base_url, "http://localhost:8090/");
			}
			return res;
		}
	}

	@Test
	public void moreListTakesUriOverActivityParamsAsStringsThenSiteLinks() throws Exception {
		Activity a = Robolectric.buildActivity(OtherServer.class).setup().get();
		ListView more = (ListView) new MoreItemView(a).getView().findViewById(R.id.more_listview);
		// Measuring and laying out the list at 480 by 2000 makes it create a child view for each
		// of the five rows; without a layout shownTexts would find none.
		more.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		more.layout(0, 0, 480, 2000);
		assertEquals("关于我们\n访问网站\n设置\nPDF期刊\n本报网站\n", TestSupport.shownTexts(more));
		String about = "http://localhost:8090/pub/about.html";
		Intent[] started = new Intent[5];
		// Each row is clicked in turn, and the intent it starts within 500 ms is kept.
		for (int i = 0; i < 5; i++) {
			more.performItemClick(null, i, i);
			started[i] = TestSupport.nextStartedActivity(500);
		}
		// Row 0 opens the about page in InnerWebView, and row 1 opens the same URL as a plain
		// ACTION_VIEW with no component.
		assertEquals(InnerWebView.class.getName(), started[0].getComponent().getClassName());
		assertEquals(about, started[0].getExtras().getString("URL"));
		assertEquals(Intent.ACTION_VIEW, started[1].getAction());
		assertNull(started[1].getComponent());
		assertEquals(about, started[1].getDataString());
		// Row 2 opens settings with no extras, and row 3 opens the shelf.
		assertEquals(SettingActivity.class.getName(), started[2].getComponent().getClassName());
		assertNull(started[2].getExtras());
		assertEquals(ShelfActivity.class.getName(), started[3].getComponent().getClassName());
		// Row 4 builds its URL from the application's server_base_url rather than the activity's
		// overridden one.
		assertEquals(a.getApplication().getString(R.string.server_base_url) + "pub/about.html", started[4].getDataString());
	}

	public static class NoSelection extends DigitalNewspaper {
		/**
		 * Cached in the same way as in OtherServer, with isHasSelection returning "no".
		 */
		Resources res;

		@Override
		public Resources getResources() {
			if (res == null) {
				res = TestSupport.withString(super.getResources(), R.string.isHasSelection, "no");
			}
			return res;
		}
	}

	@Test
	public void withoutSelectionTheMixedStyleOpensAndTheFirstTabIsHidden() throws Exception {
		TestSupport.startServer();
		// Started directly with column 11, without going through the home menu.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NoSelection.class).putExtra("columnID", 11);
		Activity paper = Robolectric.buildActivity(NoSelection.class, open).setup().get();
		assertTrue(TestSupport.waitFor(() -> shown(paper).contains("社会：志愿者走进社区"), 10000));
		// With no selection style, tab l1 is hidden and the mixed style opens with its date label
		// hidden.
		assertEquals(View.GONE, paper.findViewById(R.id.l1).getVisibility());
		assertEquals(View.GONE, paper.findViewById(R.id.main_date).getVisibility());
	}
}
