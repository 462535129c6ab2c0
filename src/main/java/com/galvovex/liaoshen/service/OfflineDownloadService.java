/*
 * Downloads each column's article list and its article bodies for offline reading on a worker
 * thread that each start command launches. Progress is shared through the static
 * ReaderApplication.OfflineDownProgress. It is reset to 0 at the start and raised by setProgress
 * as articles and columns finish. finish sets it to 100 or -1, then shows a toast and stops the
 * service on the main thread.
 */
package com.galvovex.liaoshen.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.liaoshen.bean.Column;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.MapUtils;
import com.galvovex.liaoshen.common.ReaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 离线下载：把各栏目的文章列表和正文下载到本地，供离线阅读。
 * ReaderApplication.OfflineDownProgress moves from 0 to 100 while it runs (-1 after a failure).
 */
public class OfflineDownloadService extends Service {
	private static final String TAG = "OfflineDownloadService";
	/** Articles fetched per column. */
	private static final int ARTICLES_PER_COLUMN = 20;

	/**
	 * The handler is made with the service on the main thread, so runnables posted from the worker
	 * thread run there.
	 */
	private Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		ReaderApplication.OfflineDownProgress = 0;
		final ReaderApplication readApp = (ReaderApplication) getApplication();
		// Network and file work runs off the main thread; each further start command starts
		// another such thread.
		new Thread() {
			@Override
			public void run() {
				finish(downloadAll(readApp.columns));
			}
		}.start();
		// The system does not restart the service if it kills the process mid-download.
		return START_NOT_STICKY;
	}

	/**
	 * @return false when there were no columns or a column's list could not be read
	 */
	private boolean downloadAll(ArrayList<Column> columns) {
		if (columns == null || columns.size() == 0) {
			return false;
		}
		boolean ok = true;
		int count = columns.size();
		for (int i = 0; i < count; i++) {
			int columnId = columns.get(i).getColumnID();
			Log.i(TAG, "offline column " + columnId + " " + columns.get(i).getColumnName());
			// Only the side effect of this call counts; its return value is not used. The next
			// call gives the column's article table, and a null there marks the whole run as
			// failed while later columns still go ahead.
			ReaderHelper.columnTextFilesDocGenerate(getApplicationContext(), ReaderApplication.columnServer,
					columnId, 0, 0, 0, ARTICLES_PER_COLUMN, 0);
			HashMap<String, Object> tableList = ReaderHelper.getColumnAtricalsMap(getApplicationContext(),
					columnId, 0, ARTICLES_PER_COLUMN, FileUtils.getStorePlace(), 0);
			if (tableList == null) {
				ok = false;
			} else {
				ArrayList<HashMap<String, String>> articles = ReaderHelper.getColumnArticalsList(tableList);
				int n = articles.size();
				// With 2 columns of 20 articles, article 10 of the second column gives
				// (1*20+9+1)*100/(2*20) = 75.
				for (int j = 0; j < n; j++) {
					downloadArticle(columnId, articles.get(j));
					// 进度：已完成的栏目加上本栏目内已完成的文章
					setProgress((i * n + j + 1) * 100 / (count * n));
				}
			}
			// Marks the column as done even when its list failed: with 3 columns, the first one
			// gives 33.
			setProgress((i + 1) * 100 / count);
		}
		return ok;
	}

	/** Only articles the content screen shows from files (contentUrl of getArticleContent) are fetched. */
	private void downloadArticle(int columnId, HashMap<String, String> article) {
		String contentUrl = MapUtils.getString(article, "contentUrl");
		int fileId = MapUtils.getInteger(article, "fileId");
		// Articles without a positive fileId or a getArticleContent url are skipped and do not
		// count as a failure.
		if (contentUrl == null || !contentUrl.contains("getArticleContent") || fileId <= 0) {
			return;
		}
		Map<String, String> mapAddToContent = new HashMap<String, String>();
		mapAddToContent.put("imageUrl", MapUtils.getString(article, "imageUrl"));
		ReaderHelper.downLoadNewsContent(getApplicationContext(), columnId, fileId, contentUrl, mapAddToContent);
	}

	private void setProgress(int progress) {
		// 100 is only set when everything is done, so the menu keeps seeing a running download
		if (progress > 99) {
			progress = 99;
		}
		// Progress only rises, so a lower figure from a later call leaves the shared value as it
		// was.
		if (progress > ReaderApplication.OfflineDownProgress) {
			ReaderApplication.OfflineDownProgress = progress;
		}
		Log.i(TAG, "OfflineDownProgress===" + ReaderApplication.OfflineDownProgress);
	}

	private void finish(final boolean ok) {
		// The shared value is set before the post, so a reader sees the result before the toast
		// appears.
		ReaderApplication.OfflineDownProgress = ok ? 100 : -1;
		handler.post(new Runnable() {
			public void run() {
				int text = ok ? R.string.offline_done : R.string.offline_fail;
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		});
	}
}
