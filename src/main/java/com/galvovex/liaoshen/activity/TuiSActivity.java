/*
 * Handles an opened push message, reading the article from the static fields tuiSURL and title. It
 * scans running tasks to tell whether the app is already up. If it is, it opens the article in
 * DigitalNewsContentViewActivity; if not, it launches SplashActivity with isTuiS set. It finishes
 * itself in both cases.
 */
package com.galvovex.liaoshen.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.digital.DigitalNewsContentViewActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TuiSActivity extends BaseActivity {

	public static String tuiSURL = "";
	public static String title;
	private boolean isAppRunning = false;
	private String TAG = "TuiSActivity";
	private Map<String, Object> tuiSData=new HashMap<String, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readApp = (ReaderApplication) getApplication();
		readApp.addActivity(TuiSActivity.this);
		Log.i(TAG, "TuiSActivity===readApp===" + readApp);
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// 获取正在运行的任务栈
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo ri : list) {
			// 获取栈顶的是什么  
			if (ri.topActivity.getPackageName().equals(this.getPackageName())) {
				// A task that this screen itself began holds no running app.
				if (ri.baseActivity.getPackageName().equals(this.getPackageName())
						&& !ri.baseActivity.getClassName().equals(TuiSActivity.class.getName())) {
					if (readApp != null) {
						isAppRunning = true;
						break;
					}
				}
			}
		}
		Log.i(TAG, "isAppRunning===" + isAppRunning);
		// isAppRunning is true only if some task topped by this package has a base activity from
		// this package other than TuiSActivity.
		if (isAppRunning) { // 前台运行
			Log.i(TAG, "TuiSActivity===tuiSURL===" + tuiSURL);
			// With an empty URL no article is opened and the screen just finishes.
			if(!tuiSURL.equals("") && tuiSURL!=null){
				Log.i(TAG, "tuiSData===" + tuiSData);
				if(tuiSData!=null){
		        	Log.i(TAG, "TuiSActivity===tuiSData===" + tuiSData);
					
					// The article id is everything after the first '=': "content?newsId=4521"
					// gives "4521". With no '=' the whole URL is used, and Integer.parseInt throws
					// NumberFormatException if the text is not a number.
					String theNewsID = tuiSURL.substring(tuiSURL.indexOf("=") + 1);
		        	
					Bundle bundle = new Bundle();
					bundle.putInt("fileId", Integer.parseInt(theNewsID));
					bundle.putString("imageUrl", "");
					bundle.putString("columnId", readApp.thisColumnID + "");
					// The bundle describes a single standalone article, with a total of 1 and
					// index 0. isTuiS marks it as opened from a push.
					bundle.putInt("totalCounter", 1);
					bundle.putInt("currentID", 0);
					bundle.putInt("thisParentColumnId", 0);
					bundle.putString("thisParentColumnName", "");
					bundle.putString("theTitle", title);
					bundle.putString("theAbstract", title);
					bundle.putString("theShareUrl", "");
					bundle.putString("theContentUrl", tuiSURL);
					bundle.putBoolean("isCollect", false);
					bundle.putBoolean("isTuiS", true);
					Intent intent = new Intent();
					intent.putExtras(bundle);
					intent.setClass(TuiSActivity.this, DigitalNewsContentViewActivity.class);
					startActivity(intent);
				}
			}
			TuiSActivity.this.finish();
		} else {// 没有运行，跳到首页
			// SplashActivity is started by an explicit component name, with isTuiS as the only
			// extra.
			Intent intent = new Intent(Intent.ACTION_MAIN);  
			intent.addCategory(Intent.CATEGORY_LAUNCHER);  
			ComponentName cn = new ComponentName("com.galvovex.liaoshen", "com.galvovex.liaoshen.activity.SplashActivity");  
			intent.setComponent(cn);
			intent.putExtra("isTuiS", true);
			startActivity(intent);
			TuiSActivity.this.finish();
		}
	}
}
