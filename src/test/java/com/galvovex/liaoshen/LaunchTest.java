/*
 * End-to-end launch check against the local news server. The launcher intent must name
 * SplashActivity. Within ten seconds the splash must start HomeSideShowActivity. The home screen
 * must show the title of the first article of the application's first column.
 */
package com.galvovex.liaoshen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galvovex.liaoshen.activity.SplashActivity;
import com.galvovex.liaoshen.adapter.DataAdapterFactory;
import com.galvovex.liaoshen.firstissue.HomeSideShowActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherReachesHomeWithTheFirstColumnsArticles() throws Exception {
		TestSupport.startServer();
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		TestSupport.launch(launch);

		// The splash hands on by itself, so the test waits for the next started intent instead of
		// driving it.
		Intent next = TestSupport.nextStartedActivity(10000);
		assertEquals(HomeSideShowActivity.class.getName(), next.getComponent().getClassName());
		Activity home = TestSupport.launch(next);
		ReaderApplication readApp = (ReaderApplication) home.getApplication();
		// The articles come from the same DataAdapterFactory list the home screen uses, so the
		// check depends on no fixed title.
		ArrayList<HashMap<String, String>> articles = DataAdapterFactory.getDataList(home,
				readApp.columns.get(0).getColumnID());
		assertFalse(articles.isEmpty());
		assertTrue(TestSupport.shownTexts(home).contains(articles.get(0).get("title")));
	}
}
