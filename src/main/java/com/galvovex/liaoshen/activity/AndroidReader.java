package com.galvovex.liaoshen.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;

/**
 * Front screen: a title bar with a progress indicator above an embedded screen (extra "activity",
 * a class name; the other extras are handed on to it). Embedded screens report their loading
 * through progressBarDisplay.
 */
@SuppressWarnings("deprecation")
public class AndroidReader extends ActivityGroup {
	private static final String TAG = "AndroidReader";

	/** The front screen on display, null when none is. */
	private static AndroidReader frontScreen = null;

	private TextView titleNameView = null;
	private View titleProgressView = null;
	private ReaderApplication readApp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.android_reader);
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(this);

		titleNameView = (TextView) findViewById(R.id.title_view_title);
		titleProgressView = findViewById(R.id.title_progress);
		Button titleBackBtn = (Button) findViewById(R.id.title_btn_back);
		titleBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		// Without a "title" extra, the application's thisAttName is shown.
		titleNameView.setText(title != null ? title : readApp.thisAttName);
		frontScreen = this;

		String activityName = intent.getStringExtra("activity");
		if (activityName != null && !activityName.equals("")) {
			// A bare class name is looked up under <package>.activity, so "Foo" becomes
			// <package>.activity.Foo.
			if (activityName.indexOf('.') < 0) {
				activityName = getPackageName() + ".activity." + activityName;
			}
			Intent child = new Intent();
			child.setClassName(this, activityName);
			if (intent.getExtras() != null) {
				// Every extra, "activity" and "title" included, is passed to the embedded screen.
				child.putExtras(intent.getExtras());
			}
			Log.i(TAG, "embedded activity===" + activityName);
			// The class name also serves as the embedded activity's id in the
			// LocalActivityManager.
			Window window = getLocalActivityManager().startActivity(activityName, child);
			FrameLayout container = (FrameLayout) findViewById(R.id.android_reader_container);
			container.addView(window.getDecorView());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The screen resumed last becomes the front screen.
		frontScreen = this;
	}

	@Override
	protected void onDestroy() {
		// Cleared only while it still points here, so a newer front screen is kept.
		if (frontScreen == this) {
			frontScreen = null;
		}
		super.onDestroy();
	}

	/**
	 * Shows or hides the front screen's title progress bar and sets its title (when given).
	 */
	public static void progressBarDisplay(boolean show, String title) {
		// Changes views, so it must be called on the main thread. Does nothing when no front
		// screen is shown.
		AndroidReader reader = frontScreen;
		if (reader == null) {
			return;
		}
		if (reader.titleProgressView != null) {
			reader.titleProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		// A null or empty title keeps the current one.
		if (title != null && !title.equals("") && reader.titleNameView != null) {
			reader.titleNameView.setText(title);
		}
	}
}
