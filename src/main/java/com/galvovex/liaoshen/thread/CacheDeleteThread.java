package com.galvovex.liaoshen.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.ReaderHelper;

import java.io.File;

/**
 * 清除缓存：删除手机内存和存储卡上 FounderReader 下缓存的栏目、稿件、图片和模板文件，以及缓存目录，
 * 完成后给 handler 发消息：what 为 DELETE_SUCCESS（全部删掉）或 DELETE_FAIL，arg1 为删除的文件数。
 */
public class CacheDeleteThread implements Runnable {
	private static final String TAG = "CacheDeleteThread";
	public static final int DELETE_SUCCESS = 0;
	public static final int DELETE_FAIL = 1;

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
		boolean failed = false;
		int[] places = new int[] { FileUtils.STORE_PLACE_PHONE, FileUtils.STORE_PLACE_SDCARD };
		for (int place : places) {
			File dir = new File(FileUtils.getRootDir(activity, place), ReaderHelper.ROOT_FOLDER);
			deleted += FileUtils.deleteDir(dir);
			failed |= dir.exists();
		}
		File[] cached = activity.getCacheDir().listFiles();
		if (cached != null) {
			for (File f : cached) {
				if (f.isDirectory()) {
					deleted += FileUtils.deleteDir(f);
				} else if (f.delete()) {
					deleted++;
				}
				failed |= f.exists();
			}
		}
		Log.i(TAG, "deleted " + deleted + " files, failed===" + failed);
		Message msg = handler.obtainMessage(failed ? DELETE_FAIL : DELETE_SUCCESS);
		msg.arg1 = deleted;
		handler.sendMessage(msg);
	}
}
