package com.galvovex.liaoshen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (not part of the test run): starts the news server stand-in, then the app in
 * Robolectric from its launcher intent, follows the screens it opens and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launcher entry in the manifest.
		System.out.println("launcher: " + intent.getComponent().getClassName());
		Activity screen = TestSupport.launch(intent);
		Intent next;
		// Follows each activity the app starts until none starts within 8 s. screen is the last
		// one opened.
		while ((next = TestSupport.nextStartedActivity(8000)) != null) {
			System.out.println("opens: " + next.getComponent().getClassName());
			screen = TestSupport.launch(next);
			// The sleep lets background loads run. waitFor with a false condition then runs the
			// main looper for a second, so their posted results reach the views.
			Thread.sleep(1000);
			TestSupport.waitFor(() -> false, 1000);
		}
		System.out.println("=== " + screen.getClass().getSimpleName() + " shows ===");
		System.out.println(TestSupport.shownTexts(screen));
	}
}
