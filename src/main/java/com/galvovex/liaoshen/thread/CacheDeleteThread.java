/*
 * Deletes the ReaderHelper.ROOT_FOLDER tree under both the phone root and the SD-card root given
 * by FileUtils, then every entry inside the activity's cache directory. When that is done it sends
 * message 0 to the handler. It runs on whatever thread calls run, and the handler carries the
 * signal back to the handler's own thread.
 */
package com.galvovex.liaoshen.thread;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.ReaderHelper;

import java.io.File;

/**
 * 清除缓存：删除手机内存和存储卡上 FounderReader 下缓存的栏目、稿件、图片和模板文件，以及缓存目录中的文件，
 * 完成后给 handler 发消息。
 */
public class CacheDeleteThread implements Runnable {
	private static final String TAG = "CacheDeleteThread";

	private Activity activity;
	private String appID;
	private Handler handler;

	public CacheDeleteThread(Activity activity, String appID, Handler handler) {
		this.activity = activity;
		this.appID = appID;
		this.handler = handler;
	}

	public void run() {
		Log.i(TAG, "deleting the cache of app " + appID);
		int deleted = 0;
		int[] places = new int[] { FileUtils.STORE_PLACE_PHONE, FileUtils.STORE_PLACE_SDCARD };
		for (int place : places) {
			deleted += FileUtils.deleteDir(new File(FileUtils.getRootDir(activity, place), ReaderHelper.ROOT_FOLDER));
		}
		// listFiles gives null when the directory can't be read. Only the cache directory's
		// contents are removed; the directory itself stays.
		File[] cached = activity.getCacheDir().listFiles();
		if (cached != null) {
			for (File f : cached) {
				deleted += FileUtils.deleteDir(f);
			}
		}
		Log.i(TAG, "deleted " + deleted + " files");
		// The message goes out after all deletions, whatever they removed.
		handler.sendEmptyMessage(0);
	}
}
