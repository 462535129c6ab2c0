/*
 * Robolectric tests for the push screen. push() sets the static URL and title that TuiSActivity
 * reads, launches it and returns the next intent it starts. task() fakes the running-task list
 * that the screen consults. opens() checks the article id and title, then hands the intent to
 * DigitalNewsContentViewActivityTest.open.
 */
package com.galvovex.liaoshen.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.TestSupport;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivityTest;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TuiSActivityTest {
	static Intent push(int id) throws Exception {
		TestSupport.startServer();
		// The push points at the column server's article content for the given id.
		TuiSActivity.tuiSURL = ReaderApplication.columnServer + "getArticleContent?articleId=" + id;
		TuiSActivity.title = "推送";
		TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), TuiSActivity.class));
		return TestSupport.nextStartedActivity(1000);
	}

	static void opens(Intent article, int id, String title) throws Exception {
		assertEquals(id, article.getIntExtra("fileId", 0));
		assertEquals("推送", article.getStringExtra("theTitle"));
		DigitalNewsContentViewActivityTest.open(article, title);
	}

	/** The one running task, begun by the screen base and now showing the push screen. */
	static void task(Class<?> base) {
		Context c = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The base activity shows which screen began the task, and the push screen is on top.
		task.baseActivity = new ComponentName(c, base);
		task.topActivity = new ComponentName(c, TuiSActivity.class);
		shadowOf((ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
	}

	@Test
	public void aPushOpensItsArticleWhenTheAppRuns() throws Exception {
		// A task begun by the splash screen means the app is running, so the push opens the
		// article directly.
		task(SplashActivity.class);
		opens(push(102), 102, "冬季供暖今日正式开始");
	}

	@Test
	public void aPushStartsTheAppWhichThenOpensTheArticle() throws Exception {
		// the push screen is alone in the task it began
		task(TuiSActivity.class);
		Intent splash = push(103);
		// The push starts the splash screen instead of the article.
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		TestSupport.launch(splash);
		// The splash screen's next screen is launched, and the article intent comes later.
		TestSupport.launch(TestSupport.nextStartedActivity(10000));
		Intent article;
		// Started intents are skipped until one names a ContentViewActivity, with each wait
		// lasting up to 2000 ms.
		while (!(article = TestSupport.nextStartedActivity(2000)).getComponent().getClassName().endsWith("ContentViewActivity")) {
		}
		opens(article, 103, "市民服务中心延长办公时间");
	}
}
