package com.galvovex.liaoshen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.BindException;
import java.util.concurrent.Callable;

import newsstub.NewsServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the news server stand-in on this machine and drives activities the way Android hands them on. */
public final class TestSupport {
	/** The port of server_base_url; a parallel run may give another with -Dnewsstub.port. */
	public static final int PORT = Integer.getInteger("newsstub.port", 8089);

	private TestSupport() {
	}

	/** The server runs once per JVM; a second sandbox finds the port taken by the first one's server. */
	public static void startServer() {
		// A bind failure, wrapped in a RuntimeException, means a server already runs on PORT and
		// is treated as success. Any other failure is rethrown.
		try {
			NewsServer.start(PORT);
		} catch (RuntimeException e) {
			if (!(e.getCause() instanceof BindException)) {
				throw e;
			}
		}
	}

	/** Runs the main looper until the condition holds; false when the time is up. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		// The deadline uses wall-clock time. The main looper is idled every 20 ms, and one last
		// check after the deadline counts a condition that came true at the end.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return condition.call();
	}

	/** Waits for the next activity the app starts and returns its intent (null when none came). */
	public static Intent nextStartedActivity(long millis) throws Exception {
		// An array, because the anonymous Callable can only capture final variables.
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// getNextStartedActivity takes the intent off Robolectric's queue, so each call of
				// nextStartedActivity returns a different start.
				found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return found[0] != null;
			}
		}, millis);
		return found[0];
	}

	/** Creates, starts and shows the activity that the intent names, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws Exception {
		// The intent must name its component; an implicit intent has none, and getComponent gives
		// null.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup runs create, start, postCreate, resume and makes the activity visible.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Every shown text of a view tree, one a line, as a person would read the screen. */
	public static String shownTexts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		// An invisible or gone view is skipped with its whole subtree. Empty texts are skipped
		// too.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Subclasses of TextView, such as Button, count as shown text.
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	public static String shownTexts(Activity activity) {
		return shownTexts(activity.getWindow().getDecorView());
	}

	/** The resources base, except that getString(id) answers value (an app built with another setting). */
	public static Resources withString(Resources base, final int id, final String value) {
		// Only getString(int) is replaced. getText and the other lookups still answer the base
		// value.
		return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int asked) {
				return asked == id ? value : super.getString(asked);
			}
		};
	}
}
