/*
 * Robolectric tests for the image ballot screen, run against the local test server that start()
 * brings up before each test. The screen is opened and the test waits for its page dots. Then a
 * page's vote dialog is opened, answers are picked, and the vote is submitted while the dialog
 * text is read back. The fields screen and dialog hold the latest screen and dialog, so open must
 * run before dots(), and openDialog before submitAndWaitForResults or dialogText. The tests cover
 * reaching the ballot from the home left menu, single and multiple choice answer lists, past
 * ballots, swiping pages with the dots, tapping through to an article, and the toasts for no
 * ballots and no network.
 */
package com.galvovex.liaoshen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;

import java.util.HashMap;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageBallotActivityTest {
	/**
	 * Set by open and read by dots() and the tests, so it always refers to the most recently
	 * opened ballot screen.
	 */
	private Activity screen;
	/**
	 * Set by openDialog to the latest dialog Robolectric recorded; submitAndWaitForResults and
	 * dialogText read it.
	 */
	private Dialog dialog;

	@Before
	public void start() {
		TestSupport.startServer();
	}

	/** Opens the vote screen and returns its pages once the dots are shown. */
	private ViewGroup open(Intent intent) throws Exception {
		screen = TestSupport.launch(intent);
		// Polls up to 5000 ms for the first dot and takes it as the sign that the ballots have
		// loaded, so the page group below is read only after that.
		TestSupport.waitFor(() -> dots().getChildCount() > 0, 5000);
		// The swipeable pages are the first child of the ballot view group, one child per ballot.
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.ballot_view_group_linearlayout)).getChildAt(0);
	}

	private ViewGroup dots() {
		return (ViewGroup) screen.findViewById(R.id.ballot_image_point_linearLayout);
	}

	private ListView openDialog(ViewGroup pages, int page) throws Exception {
		// Each page has its own button for the vote dialog, and the dialog it shows is then taken
		// as Robolectric's latest dialog.
		pages.getChildAt(page).findViewById(R.id.btn_glance_sub_and_result).performClick();
		dialog = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> true, 0);
		return (ListView) dialog.findViewById(R.id.ballot_dialog_listview);
	}

	private String submitAndWaitForResults() throws Exception {
		// Submitting replaces the answer list with the results, so the test polls up to 5000 ms
		// for the results heading before returning the whole text.
		dialog.findViewById(R.id.dialog_imgbtn_vote_sub).performClick();
		assertTrue(TestSupport.waitFor(() -> dialogText().contains("投票已结束，结果如下"), 5000));
		return dialogText();
	}

	private String dialogText() {
		return TestSupport.shownTexts(dialog.getWindow().getDecorView());
	}

	@Test
	public void voteFromTheLeftMenuIsCountedAndItsResultsShown() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		TestSupport.launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		Activity home = TestSupport.launch(TestSupport.nextStartedActivity(10000));
		ListView menu = (ListView) home.findViewById(R.id.home_left_list);
		int row = 0;
		// The vote entry is found by its shown text rather than by a fixed row, so the test still
		// passes if the menu order changes.
		while (!TestSupport.shownTexts(menu.getAdapter().getView(row, null, menu)).contains("投票")) {
			row++;
		}
		menu.performItemClick(null, row, row);
		ViewGroup pages = open(TestSupport.nextStartedActivity(2000));
		// The fixture has three ballots, and each gets exactly one page and one dot.
		assertEquals(3, pages.getChildCount());
		assertEquals(3, dots().getChildCount());
		String shown = TestSupport.shownTexts(screen);
		assertTrue(shown, shown.contains("冬季活动评选\n5\n您最喜欢的冬季活动是？\n投票进行中"));

		ListView answers = openDialog(pages, 0);
		// Submitting with no answer picked only raises the prompt toast, and the dialog stays open
		// for the pick below.
		dialog.findViewById(R.id.dialog_imgbtn_vote_sub).performClick();
		assertEquals("请选择投票问题答案", ShadowToast.getTextOfLatestToast());
		// Picking the first answer raises the count from 5 to 6, so the results read 4/6 = 66.67%,
		// 2/6 = 33.33% and 0/6 = 0.0%, and the page then shows the ballot as ended.
		answers.getChildAt(0).performClick();
		assertEquals("您最喜欢的冬季活动是？\n6\n投票已结束，结果如下\n滑雪\n66.67%\n滑冰\n33.33%\n冬泳\n0.0%\n",
				submitAndWaitForResults());
		shown = TestSupport.shownTexts(screen);
		assertTrue(shown, shown.contains("冬季活动评选\n6\n您最喜欢的冬季活动是？\n投票已结束"));
	}

	/**
	 * The first child of an answer row is the compound button whose checked state these tests
	 * read.
	 */
	private static boolean checked(View row) {
		return ((CompoundButton) ((ViewGroup) row).getChildAt(0)).isChecked();
	}

	@Test
	public void singleChoiceKeepsOneAnswerMultipleKeepsAllAndPastVotesShowResults() throws Exception {
		ViewGroup pages = open(new Intent(RuntimeEnvironment.getApplication(), ImageBallotActivity.class));
		ListView answers = openDialog(pages, 0);
		// The first ballot is single choice, so checking the second answer unchecks the first.
		answers.getChildAt(0).performClick();
		answers.getChildAt(1).performClick();
		assertFalse(checked(answers.getChildAt(0)));
		assertTrue(checked(answers.getChildAt(1)));
		// scrolled so that only the last answer is in view: the checked row is gone from the list
		answers.setSelection(2);
		answers.layout(0, 0, 480, 1);
		assertEquals(1, answers.getChildCount());
		answers.getChildAt(0).performClick();
		assertTrue(checked(answers.getChildAt(0)));
		// After a full-height layout, the rows are rebuilt from the adapter and show answer 1
		// unchecked and answer 2 checked, so the single choice has to be kept in the adapter's
		// data and not only in the row views.
		answers.layout(0, 0, 480, 4000);
		assertFalse(checked(answers.getAdapter().getView(1, null, answers)));
		assertTrue(checked(answers.getAdapter().getView(2, null, answers)));

		// The second ballot is multiple choice, so both picks stay checked. Its percentages fit 6,
		// 5 and 1 out of 12 picks (50.0%, 41.67%, 8.33%), while 11 is shown as the count.
		answers = openDialog(pages, 1);
		answers.getChildAt(0).performClick();
		// the checked row scrolled away and back is built again
		assertTrue(checked(answers.getAdapter().getView(0, null, answers)));
		answers.getChildAt(1).performClick();
		assertEquals("您希望增加哪些公交线路？（可多选）\n11\n投票已结束，结果如下\n机场专线\n50.0%\n夜班线路\n41.67%\n景区专线\n8.33%\n",
				submitAndWaitForResults());

		Locale locale = Locale.getDefault();
		// The German locale is set only while the dialog builds, and the finally block restores
		// the default so later tests do not inherit it. The expected text still uses a dot in
		// 58.82%.
		Locale.setDefault(Locale.GERMANY);
		try {
			openDialog(pages, 2);
		} finally {
			Locale.setDefault(locale);
		}
		// A past ballot's dialog shows its results at once without a submit: 10/17 = 58.82% and
		// 7/17 = 41.18%.
		assertEquals("年度十大新闻评选\n17\n投票已结束，结果如下\n新区建设\n58.82%\n冬季供暖\n41.18%\n", dialogText());
		assertTrue(TestSupport.shownTexts(pages.getChildAt(2)).contains("已过期"));
	}

	@Test
	public void pagesOfFiveSwipeWithTheDotsAndATapOpensTheArticle() throws Exception {
		ViewGroup pages = open(new Intent(RuntimeEnvironment.getApplication(), ImageBallotActivity.class));
		ImageBallotActivity votes = (ImageBallotActivity) screen;
		// With true, the paging parameters ask for the ballots after id 3, at row 2, five at a
		// time. With false, lastVoteId goes back to 0, and asking for the next page's data gives
		// null here.
		HashMap<String, String> params = votes.setBollatParams(true);
		assertEquals("3", params.get("lastVoteId"));
		assertEquals("2", params.get("rowNumber"));
		assertEquals("5", params.get("count"));
		assertEquals("0", votes.setBollatParams(false).get("lastVoteId"));
		assertNull(votes.getDataBollatInfo(true));

		long t = SystemClock.uptimeMillis();
		View page = pages.getChildAt(0);
		// A drag from x 300 to x 100 on the first page moves to the second page, so the red dot
		// tag moves from the first dot to the second.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 100, 0));
		assertEquals(R.drawable.black_circle, dots().getChildAt(0).getTag());
		assertEquals(R.drawable.red_circle, dots().getChildAt(1).getTag());

		page = pages.getChildAt(1);
		// A down and an up at the same point, 50 ms apart, count as a tap and start the article
		// screen for news 602.
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 100, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 100, 0));
		Intent article = TestSupport.nextStartedActivity(1000);
		assertEquals(DigitalNewsContentViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(602, article.getIntExtra("theNewsID", 0));
	}

	@Test
	public void offlineAndNoVotesSayWhy() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(context, ImageBallotActivity.class);
		// The /none/ path serves no ballots, so the screen gives up with the no-ballot toast
		// within 5000 ms.
		ReaderApplication.voteServer = "http://127.0.0.1:" + TestSupport.PORT + "/none/";
		TestSupport.launch(intent);
		assertTrue(TestSupport.waitFor(() -> "暂无投票信息！".equals(ShadowToast.getTextOfLatestToast()), 5000));

		// With no active network, the launch shows the network error toast immediately, with no
		// wait.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TestSupport.launch(intent);
		assertEquals(context.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}
}
