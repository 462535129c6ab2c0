/*
 * Shows the splash layout without a title bar while an AsyncTask refreshes and reads the columns
 * off the main thread. Back on the main thread, the results go into the application object and the
 * first column becomes current if none was chosen. It then starts the home screen with the
 * received "isTuiS" flag and closes itself, so Back from home does not return here.
 */
package com.galvovex.liaoshen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.bean.Column;
import com.galvovex.liaoshen.common.ReaderHelper;
import com.galvovex.liaoshen.firstissue.HomeSideShowActivity;
import com.galvovex.mobile.common.InfoHelper;

import java.util.ArrayList;

/**
 * Launcher: loads the site's columns (from the server when online, the stored copy otherwise),
 * then opens the home screen.
 */
public class SplashActivity extends Activity {
	private final String TAG = "SplashActivity";
	private ReaderApplication readApp = null;
	private Context mContext = null;
	/**
	 * Copied from the launching intent's extras, false when there are none, and handed unchanged
	 * to the home screen.
	 */
	private boolean isTuiS = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		mContext = this;
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(this);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isTuiS = extras.getBoolean("isTuiS", false);
		}
		new ColumnsLoadTask().execute();
	}

	/**
	 * Refreshes the stored column file when online and reads the top columns back from it.
	 */
	private class ColumnsLoadTask extends AsyncTask<Void, Void, ArrayList<Column>> {

		@Override
		protected ArrayList<Column> doInBackground(Void... params) {
			if (InfoHelper.checkNetWork(mContext)) {
				int result = ReaderHelper.columnsDocGenerate(mContext, ReaderApplication.columnServer,
						ReaderApplication.siteid, 0, 0);
				// The result code is only logged; the stored copy is read either way, so a failed
				// refresh falls back to whatever was stored earlier.
				Log.i(TAG, "columnsDocGenerate===" + result);
			}
			return ReaderHelper.getColumnsByAttId(mContext, ReaderApplication.siteid, 0);
		}

		@Override
		protected void onPostExecute(ArrayList<Column> result) {
			if (result != null && result.size() > 0) {
				readApp.columns = result;
				// A second list with the same Column objects, so adding or removing entries in one
				// list leaves the other unchanged.
				readApp.homeColumns = new ArrayList<Column>(result);
				// An id of 0 means no current column yet; a column already chosen is kept.
				if (readApp.thisColumnID == 0) {
					readApp.thisColumnID = result.get(0).getColumnID();
					readApp.thisColumnName = result.get(0).getColumnName();
				}
				Log.i(TAG, "columns.size()===" + result.size());
			} else {
				// The home screen shows "server busy" when no columns are loaded.
				readApp.columns = null;
				readApp.homeColumns = null;
			}
			Intent intent = new Intent(SplashActivity.this, HomeSideShowActivity.class);
			intent.putExtra("isTuiS", isTuiS);
			startActivity(intent);
			finish();
		}
	}
}
