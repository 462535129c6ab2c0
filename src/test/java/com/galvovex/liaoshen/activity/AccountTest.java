/*
 * Robolectric tests of accounts against the local news server: form registration, login, web-page
 * login with logout and cancel, joining an activity, and the phone and email format rules. Most
 * steps fill fields, click, and then wait for an exact toast text through tap. The tests share
 * static ReaderApplication fields such as isLogin, registServer and columnServer, and the
 * "user_info" shared preferences. Tests that point a server field elsewhere set it back in a
 * finally block where they restore it.
 */
package com.galvovex.liaoshen.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;

import com.sun.net.httpserver.HttpServer;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * An eleven-digit number that differs between runs; for nanoTime % 90000000 = 5 it is
	 * "15810000005". The + 10000000 keeps the tail at eight digits. A fresh number lets each run
	 * register a new account on the same server.
	 */
	private final String phone = "158" + (System.nanoTime() % 90000000 + 10000000);

	/**
	 * Starts the server first because the screens may send requests as soon as they are created.
	 */
	private static Activity start(Class<?> type) throws Exception {
		TestSupport.startServer();
		return TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), type));
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Fills the form, taps a button and waits for the toast. */
	private static void tap(Activity a, int button, String toast, int[] ids, String... texts) throws Exception {
		// texts must be at least as long as ids; each id is paired with the text at the same
		// index.
		for (int i = 0; i < ids.length; i++)
			type(a, ids[i], texts[i]);
		a.findViewById(button).performClick();
		// The assertion message is the latest toast, so a failure shows which toast appeared
		// instead.
		assertTrue(ShadowToast.getTextOfLatestToast(),
				TestSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 5000));
	}

	/**
	 * Order matches the texts that register passes: phone, password, repeated password, nickname,
	 * real name.
	 */
	private static final int[] FORM = { R.id.new_email, R.id.first_password, R.id.twice_password,
			R.id.account_nickname, R.id.account_realname };

	private void register(Activity reg, String toast, String pw, String pw2) throws Exception {
		tap(reg, R.id.register, toast, FORM, phone, pw, pw2, "小李", "李四");
	}

	@Test
	public void registerRefusesBadFormsThenKeepsTheAccount() throws Exception {
		Activity reg = start(RegisterActivity.class);
		// Each case refills all five fields and differs from a valid form in one place: a blank
		// nickname, then a number not starting with 13 to 18.
		tap(reg, R.id.register, "必填信息不能为空", FORM, phone, "123456", "123456", "", "李四");
		tap(reg, R.id.register, "手机号码格式错误", FORM, "12345678901", "123456", "123456", "小李", "李四");
		// Five characters fall outside the six to fifteen allowed.
		register(reg, "密码长度须在6~15位之间", "12345", "12345");
		register(reg, "密码不一致", "123456", "123457");
		register(reg, "注册成功", "123456", "123456");
		// A successful registration closes the screen and stores the login name and nickname in
		// "user_info".
		assertTrue(TestSupport.waitFor(() -> reg.isFinishing(), 2000));
		assertEquals(phone, reg.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("loginName", ""));
		assertEquals("小李", reg.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("nickName", ""));
		// A new screen with the same phone must be refused as already registered.
		register(start(RegisterActivity.class), "该用户已注册", "654321", "654321");

		// a refusal that gives no reason
		HttpServer refuses = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every path with success false and no message field, to reach the generic failure
		// toast.
		refuses.createContext("/", x -> {
			byte[] reply = "{\"success\":\"false\"}".getBytes("UTF-8");
			x.sendResponseHeaders(200, reply.length);
			x.getResponseBody().write(reply);
			x.close();
		});
		refuses.start();
		try {
			Activity again = start(RegisterActivity.class);
			// Set after the screen is built; the test relies on the register request reading the
			// server address when the button is tapped.
			ReaderApplication.registServer = "http://127.0.0.1:" + refuses.getAddress().getPort() + "/";
			register(again, "注册失败", "654321", "654321");
		} finally {
			refuses.stop(0);
		}
	}

	@Test
	public void loginOpensRegisterAndLogsInWithThatAccount() throws Exception {
		Activity login = start(LoginActivity.class);
		login.findViewById(R.id.login_register_btn).performClick();
		// The register button of the login screen starts RegisterActivity, caught as the next
		// started intent.
		Activity reg = TestSupport.launch(TestSupport.nextStartedActivity(1000));
		register(reg, "注册成功", "123456", "123456");
		// the register thread sets isLogin after the toast's message and finishes the screen last
		assertTrue(TestSupport.waitFor(() -> reg.isFinishing(), 5000));
		// Cleared so the failed login below can prove that a wrong password leaves isLogin false.
		ReaderApplication.isLogin = false;
		login = start(LoginActivity.class);
		int[] form = { R.id.login_name, R.id.login_password };
		tap(login, R.id.login_btn, "用户名或密码错误", form, phone, "1234567");
		assertFalse(ReaderApplication.isLogin);
		tap(login, R.id.login_btn, "登录成功", form, phone, "123456");
		assertTrue(ReaderApplication.isLogin);
		assertEquals("小李", login.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("nickName", ""));
	}

	/** Logs in through the server's login page; returns the finished login screen. */
	private static Activity webLogin(int[] messages) throws Exception {
		Activity a = start(WebViewStyleLoginActivity.class);
		((ReaderApplication) a.getApplication()).loginHandler = new Handler(Looper.getMainLooper(), m -> {
			messages[m.what]++;
			return true;
		});
		WebView web = (WebView) a.findViewById(R.id.login_webview);
		// The page URL is built from registServer plus the site and customer ids.
		assertEquals(ReaderApplication.registServer + "loginPage?siteId=" + ReaderApplication.siteid + "&customerId="
				+ ReaderApplication.CustomerId, shadowOf(web).getLastLoadedUrl());
		// Posts the form straight to the server, standing in for the user submitting the page.
		HttpURLConnection c = (HttpURLConnection) new URL(ReaderApplication.registServer + "loginPageSubmit")
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("loginName=13800000000&password=123456".getBytes());
		String page = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		String report = page.replaceAll("(?s).*href='(app://[^']*)'.*", "$1");
		// Handing the link to the WebViewClient acts out the WebView following it, which is how
		// the page reports the login.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, report);
		TestSupport.waitFor(() -> messages[0] > 0, 1000);
		return a;
	}

	@Test
	public void webLoginKeepsTheUserCancelReturnsOneAndLogoutForgets() throws Exception {
		int[] messages = new int[1];
		Activity a = webLogin(messages);
		// After the report, the screen finishes with RESULT_OK and has sent one message.
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, messages[0]);
		// The img field comes back empty, hence the trailing bar.
		assertEquals("测试用户|13800000000|1|", WebViewStyleLoginActivity.GetUserInfo("name", "String", a) + "|"
				+ WebViewStyleLoginActivity.GetUserInfo("phone", "String", a) + "|"
				+ WebViewStyleLoginActivity.GetUserInfo("userid", "String", a) + "|"
				+ WebViewStyleLoginActivity.GetUserInfo("img", "String", a));

		// True while logged in; it shows a dialog whose positive button logs out. The second
		// message and islogin FALSE confirm the logout.
		assertTrue(WebViewStyleLoginActivity.IsLogin_Alert(a, (ReaderApplication) a.getApplication()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> messages[0] > 1, 1000);
		assertEquals(Boolean.FALSE, WebViewStyleLoginActivity.GetUserInfo("islogin", "Boolean", a));
		// After the logout the check answers false even with no application given.
		assertFalse(WebViewStyleLoginActivity.IsLogin_Alert(a, null));

		Activity b = start(WebViewStyleLoginActivity.class);
		b.onBackPressed();
		assertTrue(b.isFinishing());
		// Leaving the login page with back reports JoinActivity.cancelLoginCode.
		assertEquals(JoinActivity.cancelLoginCode, shadowOf(b).getResultCode());
	}

	private static Activity join(String deviceId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinActivity.class);
		intent.putExtra("articleId", 205).putExtra("deviceId", deviceId).putExtra("articleUrl", "http://x/205")
				.putExtra("articleTitle", "冬季长跑报名").putExtra("columnSource", "活动");
		return TestSupport.launch(intent);
	}

	/**
	 * Without a login, JoinActivity asks for one and closes on a cancel. After a web login it
	 * fills name and phone from the stored user. It then accepts one sign-up per device and
	 * refuses the next.
	 */
	@Test
	public void joinAsksForLoginThenSignsUpOnce() throws Exception {
		TestSupport.startServer();
		Activity j = join("d1");
		Intent login = shadowOf(j).getNextStartedActivityForResult().intent;
		assertEquals(WebViewStyleLoginActivity.class.getName(), login.getComponent().getClassName());
		shadowOf(j).receiveResult(login, JoinActivity.cancelLoginCode, null);
		assertTrue(j.isFinishing());

		// A nanoTime device id is new to the server, so the first sign-up succeeds and the repeat
		// with the same id is refused.
		webLogin(new int[1]);
		String device = "d" + System.nanoTime();
		j = join(device);
		assertEquals("测试用户", ((EditText) j.findViewById(R.id.name)).getText().toString());
		assertEquals("13800000000", ((EditText) j.findViewById(R.id.phonenum)).getText().toString());
		tap(j, R.id.ok, "成功参加活动", new int[0]);
		assertTrue(j.isFinishing());
		tap(join(device), R.id.ok, "请不要重复参加同一活动", new int[0]);
		String server = ReaderApplication.columnServer;
		// The changed path points the join request where the server answers with no success, so
		// the failure toast shows. The finally block restores columnServer for later tests.
		ReaderApplication.columnServer = server.replace("cms_if/", "none/");
		try {
			tap(join(device), R.id.ok, "参加失败，请重新参加", new int[0]);
		} finally {
			ReaderApplication.columnServer = server;
		}
	}

	@Test
	public void phoneAndEmailRules() {
		// Numbers must have eleven digits and start with 13 to 18. The ones rejected below start
		// with 12, have ten or twelve digits, or are a single space.
		assertTrue(RegisterActivity.IsMobileFormat("13800000000") && RegisterActivity.IsMobileFormat("18912345678"));
		assertFalse(RegisterActivity.IsMobileFormat("12800000000") || RegisterActivity.IsMobileFormat("1380000000")
				|| RegisterActivity.IsMobileFormat("138000000001") || RegisterActivity.IsMobileFormat(" "));
		assertTrue(RegisterActivity.EmailFormat("li.si-1@mail.example.cn"));
		// An address needs a dotted domain and text before the @.
		assertFalse(RegisterActivity.EmailFormat("li.si@example") || RegisterActivity.EmailFormat("@example.cn"));
	}
}
