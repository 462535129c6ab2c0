package com.galvovex.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvovex.dpsstore.DbCrudServer;
import com.galvovex.liaoshen.R;
import com.galvovex.liaoshen.bean.PdfDownloadListInfo;
import com.galvovex.liaoshen.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads the shelf's issues one after another. An issue asked for waits (3), downloads its
 * package server/pdf/package/&lt;id&gt;.zip with its sizes counted (2), is unpacked (still 2, finished
 * set) into DbCrudServer.getIssueDir and is done (5) once its PDF and outline plist are there.
 * A failed download puts the issue back to 1 and removes its files.
 */
public class DownloadManager {

	/**
	 * Log tag used for every message of the download queue.
	 */
	private static final String TAG = "DownloadManager";

	/** Told on the main thread whenever an issue's state or progress changes. */
	public interface OnIssueChangeListener {
		void onIssueStateChanged(PdfDownloadListInfo issue);

		void onIssueProgress(PdfDownloadListInfo issue);
	}

	/**
	 * One manager per process, created on the first getInstance call; the class lock keeps two
	 * callers from making two.
	 */
	private static DownloadManager instance;

	private Context mContext;
	private String mPackageServer;
	private Handler mHandler;
	private ExecutorService mExecutor;
	private OnIssueChangeListener mListener;

	private DownloadManager(Context context) {
		// The application context is kept when there is one, so this long-lived object does not
		// hold an activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mPackageServer = mContext.getString(R.string.server_base_url) + "pdf/package/";
		mHandler = new Handler(Looper.getMainLooper());
		// One worker thread, so queued issues download one at a time in the order they were asked
		// for.
		mExecutor = Executors.newSingleThreadExecutor();
	}

	public static synchronized DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public void setOnIssueChangeListener(OnIssueChangeListener listener) {
		mListener = listener;
	}

	/**
	 * Queues the issue's download unless it is unknown, already waiting/downloading or done.
	 */
	public void handleIssueRequest(final String issueId) {
		final PdfDownloadListInfo issue = DbCrudServer.isuueMap.get(issueId);
		if (issue == null) {
			Log.e(TAG, "handleIssueRequest unknown issue " + issueId);
			return;
		}
		// Checking and setting the state under the issue's lock means two quick requests for the
		// same issue queue it only once.
		synchronized (issue) {
			int state = issue.downloadState;
			// Of the four states, only 1 (not downloaded) gets past this check and is queued.
			if (state == DbCrudServer.STATE_WAIT || state == DbCrudServer.STATE_DOWNLOADING || state == DbCrudServer.STATE_DONE) {
				Log.i(TAG, "handleIssueRequest " + issueId + " ignored, state = " + state);
				return;
			}
			issue.downloadState = DbCrudServer.STATE_WAIT;
			issue.setFinished(false);
		}
		Log.i(TAG, "handleIssueRequest " + issueId + " queued");
		notifyState(issue);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				download(issue);
			}
		});
	}

	/**
	 * Runs on the worker thread; the listener hears of each change through posts to the main
	 * thread.
	 */
	private void download(PdfDownloadListInfo issue) {
		String issueId = issue.issueMagguID;
		File dir = DbCrudServer.getIssueDir(mContext, issueId);
		File zip = new File(dir, issueId + ".zip");
		// Counting restarts at zero. dataPackageSize keeps the list's value until the reply gives
		// a length.
		issue.downloadedFileSize = 0;
		issue.downloadState = DbCrudServer.STATE_DOWNLOADING;
		notifyState(issue);
		try {
			// Clears whatever an earlier attempt left, so the file search below can only find
			// files from this package.
			FileUtils.deleteDir(dir);
			dir.mkdirs();
			fetch(mPackageServer + issueId + ".zip", zip, issue);

			// 下载完成，解压中
			issue.setFinished(true);
			// Announces unpacking: the state is still 2, but finished is now set.
			notifyState(issue);
			unzip(zip, dir);
			zip.delete();

			File pdf = DbCrudServer.findFile(dir, ".pdf");
			File plist = DbCrudServer.findFile(dir, ".plist");
			// A package lacking either file is handled like a failed download: its files are
			// removed and the state goes back to 1.
			if (pdf == null || plist == null) {
				throw new IOException("package of " + issueId + " holds no pdf or no plist");
			}
			issue.setPdfFilename(pdf.getAbsolutePath());
			issue.setXmlFilename(plist.getAbsolutePath());
			issue.downloadState = DbCrudServer.STATE_DONE;
			Log.i(TAG, "download " + issueId + " done: " + pdf);
		} catch (IOException e) {
			Log.e(TAG, "download " + issueId + " failed: " + e);
			FileUtils.deleteDir(dir);
			issue.setFinished(false);
			issue.downloadedFileSize = 0;
			issue.downloadState = DbCrudServer.STATE_NONE;
		}
		// Posted on success and on failure alike, so the cell always leaves states 3 and 2.
		notifyState(issue);
	}

	/** Downloads address into file, counting issue.downloadedFileSize against issue.dataPackageSize. */
	private void fetch(String address, File file, PdfDownloadListInfo issue) throws IOException {
		Log.i(TAG, "fetch " + address);
		HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
		// Waits at most 10 s to connect and 20 s for each read. A stalled read throws an
		// IOException, which resets the issue.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + address);
			}
			int length = conn.getContentLength();
			// An unknown length (-1) or 0 keeps the size from the list.
			if (length > 0) {
				issue.dataPackageSize = length;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				int lastPercent = -1;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					issue.downloadedFileSize += n;
					// The total grows when more bytes arrive than expected. After any byte has
					// arrived the divisor is then at least 1, and the percent never passes 100.
					if (issue.dataPackageSize < issue.downloadedFileSize) {
						issue.dataPackageSize = issue.downloadedFileSize;
					}
					// For example, 3,000,000 of 12,000,000 bytes gives 25.
					int percent = (int) ((float) issue.downloadedFileSize / issue.dataPackageSize * 100);
					// Progress is posted only when the whole percent changes, at most about 101
					// posts per download.
					if (percent != lastPercent) {
						lastPercent = percent;
						notifyProgress(issue);
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// At the end the size is set to the bytes actually received, so the bar ends full.
			issue.dataPackageSize = issue.downloadedFileSize;
			notifyProgress(issue);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Writes each entry under dir by its stored name and creates directories as they are needed.
	 */
	private static void unzip(File zip, File dir) throws IOException {
		ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[8192];
			while ((entry = in.getNextEntry()) != null) {
				File target = new File(dir, entry.getName());
				if (entry.isDirectory()) {
					target.mkdirs();
					continue;
				}
				// A file entry may come before any entry for its directory.
				target.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					int n;
					// read returns -1 at the end of the current entry, not of the whole archive.
					while ((n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			in.close();
		}
	}

	/**
	 * The listener is read when the post runs, so one removed in onPause gets no later calls.
	 */
	private void notifyState(final PdfDownloadListInfo issue) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onIssueStateChanged(issue);
				}
			}
		});
	}

	private void notifyProgress(final PdfDownloadListInfo issue) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onIssueProgress(issue);
				}
			}
		});
	}
}
