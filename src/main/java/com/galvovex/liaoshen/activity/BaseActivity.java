package com.galvovex.liaoshen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;

/**
 * Base of the app's screens: shared fields, a content view under a title bar, toasts and the
 * device id.
 */
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";

	protected Activity instance = null;
	protected Context mContext = null;
	protected ReaderApplication readApp = null;
	protected SharedPreferences readerMsg = null;

	// 标题栏
	protected View titleView = null;
	protected TextView titleNameView = null;
	protected Button titleBackBtn = null;
	protected View titleProgressView = null;

	/**
	 * Shows the title bar layout on top and the content layout below it.
	 */
	public void setContentView(int layoutResID, int titleLayoutResID) {
		// Must be the screen's first setContentView call: the platform throws if a window feature
		// is requested after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		// Inflating with root as parent but not attached keeps the title layout's own layout
		// params, so its XML height is reused below, or wrap_content when it has none.
		View title = inflater.inflate(titleLayoutResID, root, false);
		root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				title.getLayoutParams() != null ? title.getLayoutParams().height : ViewGroup.LayoutParams.WRAP_CONTENT));
		View content = inflater.inflate(layoutResID, root, false);
		// Height 0 with weight 1 gives the content all the height left under the title bar.
		root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0, 1.0f));
		super.setContentView(root);
	}

	/**
	 * Binds the title bar views; the back button closes the screen.
	 */
	protected void initTitleView(String title) {
		// Must run after setContentView(int, int). A view missing from the title layout stays
		// null; the checks below skip it.
		titleView = findViewById(R.id.title_bar_view);
		titleNameView = (TextView) findViewById(R.id.title_view_title);
		titleBackBtn = (Button) findViewById(R.id.title_btn_back);
		titleProgressView = findViewById(R.id.title_progress);
		if (titleNameView != null) {
			titleNameView.setText(title);
		}
		if (titleBackBtn != null) {
			titleBackBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	/**
	 * Short toast; may be called from any thread.
	 */
	public static void makeShortText(final Context context, final String text) {
		// A toast needs a looper thread, so calls from other threads are posted to the main
		// looper.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * The device id (IMEI); the Android id when the phone id cannot be read.
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			Log.i(TAG, "getIMEI===" + e.toString());
		}
		// Falls back when getDeviceId throws (for example without the phone permission) or gives
		// null or "".
		if (imei == null || imei.equals("")) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return imei;
	}
}
