/*
 * Tests the right-hand menu of the home screen: its version label, logging in through a web page
 * or a login screen, logging out against a user server, offline download, cache clearing and
 * weather. open() starts the test server, resets the static cityName, launches the package's
 * launch activity and then the home activity it starts. It then opens the right menu and waits
 * until cityName is set, so every test begins after the home screen's city lookup. Static fields
 * on HomeSideShowActivity, ReaderApplication and HomeRightView persist across tests, so each test
 * sets the ones it relies on.
 */
package com.galvovex.liaoshen.firstissue;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.activity.LoginActivity;
import com.galvovex.liaoshen.activity.SettingActivity;
import com.galvovex.liaoshen.activity.WebViewStyleLoginActivity;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.HttpUtils;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.liaoshen.common.XmlParseUtils;
import com.galvovex.liaoshen.service.OfflineDownloadService;
import com.galvovex.liaoshen.util.MD5Util;
import com.galvovex.liaoshen.weather.WeatherDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeRightViewTest {
	/**
	 * Kept as a controller so tests can pause and resume the home screen and reuse its intent.
	 */
	ActivityController<HomeSideShowActivity> home;
	View menu;

	void open() throws Exception {
		TestSupport.startServer();
		// Reset so the wait at the end of open() sees this run's lookup and not a value left by an
		// earlier test.
		HomeSideShowActivity.cityName = null;
		Context c = RuntimeEnvironment.getApplication();
		TestSupport.launch(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
		home = Robolectric.buildActivity(HomeSideShowActivity.class, TestSupport.nextStartedActivity(10000)).setup();
		home.get().findViewById(R.id.home_title_right).performClick();
		// The parent of the login entry is the menu's root view, used for every later lookup.
		menu = (View) home.get().findViewById(R.id.right_login).getParent();
		assertTrue(TestSupport.waitFor(() -> HomeSideShowActivity.cityName != null, 5000));
	}

	/**
	 * Clicks grid cell i, passing its child view, and returns what it starts within 300 ms. In
	 * these tests cell 0 is offline download, 1 clears the cache, 2 is weather and 3 is settings.
	 */
	Intent tap(int i) throws Exception {
		GridView g = (GridView) menu.findViewById(R.id.right_gridview);
		g.performItemClick(g.getChildAt(i), i, i);
		return TestSupport.nextStartedActivity(300);
	}

	String name() {
		return ((TextView) menu.findViewById(R.id.title_nickname)).getText().toString();
	}

	@Test
	public void versionWebLoginAndSettingEntry() throws Exception {
		open();
		Context c = home.get();
		// The menu shows the installed versionName after a fixed prefix.
		String v = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionName;
		assertTrue(TestSupport.shownTexts(menu).contains("版本：" + v));
		menu.findViewById(R.id.right_login).performClick();
		Activity login = TestSupport.launch(TestSupport.nextStartedActivity(1000));
		assertTrue(login instanceof WebViewStyleLoginActivity);
		WebView wv = (WebView) login.findViewById(R.id.login_webview);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "app://login?userid=7&name=Ann&phone=1&img=");
		TestSupport.waitFor(() -> name().equals("Ann"), 1000);
		// Pausing and resuming checks that the name is still shown after the menu refreshes on
		// resume.
		home.pause().resume();
		assertEquals("Ann", name());
		// While logged in, the login entry asks for confirmation, and the positive button logs out
		// and restores the default label.
		menu.findViewById(R.id.right_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> false, 100);
		assertEquals("立即登录", name());
		Intent set = tap(3);
		assertEquals(SettingActivity.class.getName(), set.getComponent().getClassName());
		// Settings opened from this menu carry isRight set to true.
		assertTrue(set.getBooleanExtra("isRight", false));
	}

	/** The login entry of an app whose R.string.login is not "xdkb". */
	public static class OtherLogin extends Activity {
		/**
		 * Built on first use and then cached, with R.string.login returning an empty string.
		 */
		Resources r;

		public Resources getResources() {
			if (r == null) {
				r = TestSupport.withString(super.getResources(), R.string.login, "");
			}
			return r;
		}
	}

	@Test
	public void loginActivityAndServerLogout() throws Exception {
		TestSupport.startServer();
		Activity a = Robolectric.setupActivity(OtherLogin.class);
		ReaderApplication app = (ReaderApplication) a.getApplication();
		// The menu is built directly on the activity, with the items from R.xml.right_list.
		HomeRightView right = new HomeRightView(a, "右", app);
		right.setData(XmlParseUtils.getList(a, R.xml.right_list, "item"));
		menu = right.getView();
		// When logged out, the login entry opens LoginActivity.
		ReaderApplication.isLogin = false;
		menu.findViewById(R.id.right_login).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		String server = app.registServer;
		// Nothing answers on port 1, so the logout fails, the failure toast shows and isLogin
		// stays true.
		assertEquals("注销失败，请重试！", logout(app, "http://127.0.0.1:1/"));
		assertTrue(ReaderApplication.isLogin);
		// Logs the same name in on the server with the MD5 of the password, so the next logout
		// request succeeds.
		new HttpUtils().httpPostForm(server + "login", new ArrayList<NameValuePair>(Arrays.asList(
				new BasicNameValuePair("loginName", "13800000000"), new BasicNameValuePair("password", MD5Util.md5("123456")))));
		assertEquals("注销成功！", logout(app, server));
		assertFalse(ReaderApplication.isLogin);
		// A successful logout also empties the user_info preferences.
		assertTrue(a.getSharedPreferences("user_info", Context.MODE_PRIVATE).getAll().isEmpty());
		// the same name again, which the server no longer holds as logged in
		assertEquals("注销失败，请重试！", logout(app, server));
		assertTrue(ReaderApplication.isLogin);
	}

	/** Logs "13800000000" out through the menu against the given user server; returns the toast. */
	String logout(ReaderApplication app, String server) throws Exception {
		// Forces the logged-in state and the stored name, so each call starts from the same point
		// whatever the earlier call left.
		ReaderApplication.isLogin = true;
		app.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putString("loginName", "13800000000").commit();
		String old = app.registServer;
		// The server is swapped only for this call and restored before returning, so later calls
		// and tests use the real server.
		app.registServer = server;
		menu.findViewById(R.id.right_login).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
		app.registServer = old;
		String toast = ShadowToast.getTextOfLatestToast();
		// Clearing the toast means the next call waits for a new toast, rather than passing at
		// once on this one.
		ShadowToast.reset();
		return toast;
	}

	@Test
	public void offlineDownload() throws Exception {
		open();
		// The first tap records the service start and posts a toast; Robolectric does not run
		// started services, so the test builds and starts it itself.
		tap(0);
		assertEquals("正在下载离线新闻", ShadowToast.getTextOfLatestToast());
		Intent service = shadowOf(home.get()).getNextStartedService();
		assertEquals(OfflineDownloadService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(OfflineDownloadService.class, service).create().startCommand(0, 1);
		// A second tap while the download is running reports that it is already in progress.
		tap(0);
		assertEquals("离线新闻已经在下载中", ShadowToast.getTextOfLatestToast());
		assertTrue(TestSupport.waitFor(() -> ReaderApplication.OfflineDownProgress == 100, 20000));
		// the service sets 100 before it posts the toast
		assertTrue(TestSupport.waitFor(() -> home.get().getString(R.string.offline_done)
				.equals(ShadowToast.getTextOfLatestToast()), 5000));
		// After the download, the first 20 articles of column index 1 can be read from local
		// storage.
		int col = ((ReaderApplication) home.get().getApplication()).columns.get(1).getColumnID();
		assertNotNull(ReaderHelper.getColumnAtricalsMap(home.get(), col, 0, 20, FileUtils.getStorePlace(), 0));
		ConnectivityManager cm = (ConnectivityManager) home.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the tap reports a network error instead of starting a download.
		shadowOf(cm).setActiveNetworkInfo(null);
		tap(0);
		assertEquals(home.get().getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void clearCache() throws Exception {
		open();
		File root = new File(home.get().getFilesDir(), "FounderReader");
		// The columns cache exists once home has loaded. Clearing removes it and sets the static
		// isClear, which a newly built home screen resets to false.
		assertTrue(new File(root, "columns").exists());
		tap(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestSupport.waitFor(() -> "缓存清除成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertFalse(new File(root, "columns").exists());
		assertTrue(HomeRightView.isClear);
		Robolectric.buildActivity(HomeSideShowActivity.class, home.getIntent()).setup();
		assertFalse(HomeRightView.isClear);
		// A newly built home screen writes localClientTemplate again.
		assertTrue(new File(root, "localClientTemplate").exists());
	}

	@Test
	public void weather() throws Exception {
		open();
		// The weather cell passes the city found during open(), and the launched screen shows its
		// forecast.
		Intent w = tap(2);
		assertEquals(WeatherDetailActivity.class.getName(), w.getComponent().getClassName());
		assertEquals("北京", w.getStringExtra("city"));
		final Activity a = TestSupport.launch(w);
		assertTrue(TestSupport.waitFor(() -> TestSupport.shownTexts(a).contains("-3~8℃"), 5000));
		assertTrue(TestSupport.shownTexts(a).contains("北京\n晴"));
	}
}
