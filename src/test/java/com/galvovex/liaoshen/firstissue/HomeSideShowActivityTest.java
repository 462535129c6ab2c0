/*
 * Tests the home screen. It covers startup through the splash screen, the headline pager, the
 * weather and version checks, the left and right menus, switching columns, and the disclose form
 * with its save or exit dialog. A last test covers the case where no columns can load. home()
 * starts the test server, launches SplashActivity and then whatever it starts next. Leaving a
 * column or the disclose form with back starts HomeSideShowActivity again with
 * FLAG_ACTIVITY_CLEAR_TOP and sets the static isMainView, which restarted() checks.
 */
package com.galvovex.liaoshen.firstissue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.activity.SplashActivity;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.adapter.NewsAdapter;
import com.galvovex.liaoshen.bean.Column;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;
import com.galvovex.liaoshen.weather.DataService;

import java.util.HashMap;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeSideShowActivityTest {
	private static Activity home() throws Exception {
		TestSupport.startServer();
		TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
		return TestSupport.launch(TestSupport.nextStartedActivity(10000));
	}

	/**
	 * Sends a back key down and up through the activity, as a key press would.
	 */
	private static void back(Activity a) {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Builds each row with the adapter's getView and clicks the first row whose only text is the
	 * title; the test fails with that title if no row matches.
	 */
	private static void tap(ListView list, String title) {
		for (int i = 0; i < list.getCount(); i++) {
			if (TestSupport.shownTexts(list.getAdapter().getView(i, null, list)).equals(title + "\n")) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		fail(title);
	}

	private static void restarted() throws Exception {
		Intent next = TestSupport.nextStartedActivity(3000);
		assertEquals(HomeSideShowActivity.class.getName(), next.getComponent().getClassName());
		// assertEquals on the whole flag set means CLEAR_TOP must be the only flag.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
		assertTrue(HomeSideShowActivity.isMainView);
	}

	@Test
	public void homePageShowsHeadlinesAndColumnsAndStartsTheWeatherAndVersionCheck() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sets the installed versionCode to 0, so the version check offers an update; its dialog
		// is checked below.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 0;
		HomeSideShowActivity.cityName = null;
		Activity home = home();
		ReaderApplication readApp = (ReaderApplication) app;
		assertTrue(HomeSideShowActivity.isMainView);
		String shown = TestSupport.shownTexts(home);
		for (Column column : readApp.columns) {
			assertTrue(shown.contains(column.getColumnName() + "\n"));
		}
		String headline = ((TextView) home.findViewById(R.id.header_title)).getText().toString();
		// Finds the fileId of the column 0 article whose title is shown in the header; it stays 0
		// if no title matches.
		int fileId = 0;
		for (HashMap<String, String> article : DataAdapterFactory.getDataList(home, readApp.columns.get(0).getColumnID())) {
			if (article.get("title").equals(headline)) {
				fileId = Integer.parseInt(article.get("fileId"));
			}
		}
		((ViewPager) home.findViewById(R.id.header_pager)).getChildAt(0).performClick();
		Intent article = TestSupport.nextStartedActivity(3000);
		assertEquals(DigitalNewsContentViewActivity.class.getName(), article.getComponent().getClassName());
		assertEquals(fileId, article.getIntExtra("theNewsID", -1));

		// Waits for both the update dialog and the city lookup, since the two finish
		// independently.
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && HomeSideShowActivity.cityName != null;
			}
		}, 10000));
		assertTrue(TestSupport.shownTexts(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())
				.contains(home.getString(R.string.ver_update_title)));
		String city = null;
		// The expected city is the name whose code equals cityCodeDefault, so this checks the
		// default city chosen with no saved choice.
		for (HashMap<String, String> c : DataService.getCityList()) {
			if (c.get("code").equals(home.getString(R.string.cityCodeDefault))) {
				city = c.get("name");
			}
		}
		assertEquals(city, HomeSideShowActivity.cityName);

		// Back on the main view, with no menu open, finishes the activity.
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void menusShowColumnsAndDiscloseAndBackReturnsStepByStep() throws Exception {
		final Activity home = home();
		final ListView left = (ListView) home.findViewById(R.id.home_left_list);
		View right = home.findViewById(R.id.right_login);
		// Each menu hides the other, and back closes an open menu without finishing the screen.
		home.findViewById(R.id.home_title_right).performClick();
		assertTrue(right.isShown() && !left.isShown());
		back(home);
		home.findViewById(R.id.home_title_left).performClick();
		assertTrue(left.isShown() && !right.isShown());
		back(home);
		assertFalse(left.isShown() || right.isShown());
		assertFalse(home.isFinishing());

		home.findViewById(R.id.home_title_left).performClick();
		Column column = ((ReaderApplication) home.getApplication()).columns.get(1);
		// Picking a column closes the menu, leaves the main view, and once the data loads the
		// column list switches to a NewsAdapter.
		tap(left, column.getColumnName());
		assertFalse(left.isShown());
		assertFalse(HomeSideShowActivity.isMainView);
		assertTrue(TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) home.findViewById(R.id.home_column_list)).getAdapter() instanceof NewsAdapter;
			}
		}, 10000));
		assertTrue(TestSupport.shownTexts(home).contains(
				DataAdapterFactory.getDataList(home, column.getColumnID()).get(0).get("title")));
		back(home);
		restarted();

		// Each tap on the disclose entry is followed by idling the main looper, so work the tap
		// posts runs before the next step.
		for (int i = 0; i < 2; i++) {
			tap(left, "报料");
			shadowOf(home.getMainLooper()).idle();
		}
		EditText content = (EditText) home.findViewById(R.id.disclose_content);
		// With text in the form, back asks whether to save or exit.
		content.setText("tip");
		back(home);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(home.getString(R.string.disclose_close_prompt) + "\n" + home.getString(R.string.save) + "\n"
				+ home.getString(R.string.exit) + "\n", TestSupport.shownTexts(dialog.getWindow().getDecorView()));
		// The positive button keeps the form open: nothing is started and isMainView stays false.
		dialog.findViewById(R.id.custom_dialog_positive).performClick();
		assertNull(TestSupport.nextStartedActivity(500));
		assertFalse(HomeSideShowActivity.isMainView);
		back(home);
		// The negative button leaves the form and starts home again.
		ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_negative).performClick();
		restarted();
		// With an empty form, back returns home without a dialog.
		content.setText("");
		tap(left, "报料");
		back(home);
		restarted();
	}

	@Test
	public void noColumnsShowsServerBusy() throws Exception {
		// Points the column server at an address where nothing answers, so no columns load.
		ReaderApplication.columnServer = "http://127.0.0.1:1/cms_if/";
		Activity home = home();
		assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
		// Without columns, the title bar's left button does not exist in the view tree.
		assertNull(home.findViewById(R.id.home_title_left));
		back(home);
		assertTrue(home.isFinishing());
	}
}
