package com.galvovex.dpsstore;

import android.content.Context;
import android.util.Log;

import com.galvovex.liaoshen.bean.PdfDownloadListInfo;
import com.galvovex.liaoshen.common.FileUtils;
import com.galvovex.liaoshen.common.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shelf's issues: the list from the server (kept as a file for offline use), the shared map of
 * issues by id, and each issue's files on the device
 * (getFilesDir()/FounderReader/pdf/&lt;issue id&gt;/).
 */
public class DbCrudServer {

	private static final String TAG = "DbCrudServer";

	/**
	 * The stored copy of the list lives beside the issue directories, in the pdf root.
	 */
	private static final String ISSUE_LIST_FILE = "issues.json";

	/** 下载状态：1 未下载，2 下载中/解压中，3 等待，5 已完成 */
	public static final int STATE_NONE = 1;
	public static final int STATE_DOWNLOADING = 2;
	public static final int STATE_WAIT = 3;
	public static final int STATE_DONE = 5;

	/** Every issue of the shelf by its id; the shelf's cells and the download manager share these objects. */
	public static Map<String, PdfDownloadListInfo> isuueMap = new LinkedHashMap<String, PdfDownloadListInfo>();

	/** FounderReader/pdf under the app's files directory. */
	public static File getPdfRoot(Context context) {
		// Resolves to <files dir>/FounderReader/pdf.
		return new File(context.getFilesDir(), "FounderReader" + File.separator + "pdf");
	}

	/** The directory an issue's package is unpacked into. */
	public static File getIssueDir(Context context, String issueId) {
		return new File(getPdfRoot(context), issueId);
	}

	/**
	 * Loads the issue list: from listUrl when online (the reply is stored for offline use), else from
	 * the stored copy. Issues already in isuueMap keep their object (and so a running download's
	 * state); new ones are done (5) when their unpacked PDF and outline are on the device, else 1.
	 * Returns the issues in the list's order (empty when there is none).
	 */
	public static synchronized ArrayList<PdfDownloadListInfo> loadIssues(Context context, String listUrl) {
		File cache = new File(getPdfRoot(context), ISSUE_LIST_FILE);
		String json = null;
		if (HTTPUtils.isOnline(context)) {
			// A null reply counts as no answer, and the stored copy is used below.
			json = new HttpUtils().doRequestGet2(listUrl);
			if (json != null) {
				try {
					// A failed write is only logged; the fresh list is still used.
					writeFile(cache, json);
				} catch (IOException e) {
					Log.e(TAG, "loadIssues " + listUrl + " failed: " + e);
				}
			}
		}
		if (json == null && cache.exists()) {
			json = FileUtils.readJS(cache);
		}
		ArrayList<PdfDownloadListInfo> issues = new ArrayList<PdfDownloadListInfo>();
		if (json == null) {
			return issues;
		}
		try {
			// A parse error ends the loop; the issues read before it are still returned.
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String id = obj.getString("issueMagguID");
				// The existing object is reused, so DownloadManager and the shelf cells keep
				// working on the same instance.
				PdfDownloadListInfo issue = isuueMap.get(id);
				if (issue == null) {
					issue = new PdfDownloadListInfo();
					issue.issueMagguID = id;
					issue.downloadState = STATE_NONE;
					issue.downloadedFileSize = 0;
					issue.deleteImageVisible = false;
					issue.setFinished(false);
					isuueMap.put(id, issue);
				}
				issue.issueName = obj.optString("issueName");
				issue.publishedDate = obj.optString("publishedDate");
				issue.coverPath_Medium = absoluteUrl(listUrl, obj.optString("coverPath_Medium"));
				// A waiting or downloading issue keeps its size and state. A file check during the
				// download would reset it to 1 or 5.
				if (issue.downloadState != STATE_DOWNLOADING && issue.downloadState != STATE_WAIT) {
					issue.dataPackageSize = obj.optInt("dataPackageSize");
					findLocalFiles(context, issue);
				}
				issues.add(issue);
			}
		} catch (Exception e) {
			Log.e(TAG, "loadIssues parse failed: " + e);
		}
		Log.i(TAG, "loadIssues count = " + issues.size());
		return issues;
	}

	/**
	 * Looks for the issue's unpacked PDF and outline plist; when both are there the issue is done
	 * (5) with its file names set, else it is not downloaded (1).
	 */
	public static void findLocalFiles(Context context, PdfDownloadListInfo issue) {
		File dir = getIssueDir(context, issue.issueMagguID);
		File pdf = findFile(dir, ".pdf");
		File plist = findFile(dir, ".plist");
		// Only both files together count as done.
		if (pdf != null && plist != null) {
			issue.setPdfFilename(pdf.getAbsolutePath());
			issue.setXmlFilename(plist.getAbsolutePath());
			issue.setFinished(true);
			issue.downloadState = STATE_DONE;
			// A done issue shows a full bar.
			issue.downloadedFileSize = issue.dataPackageSize;
		} else {
			issue.downloadState = STATE_NONE;
			issue.downloadedFileSize = 0;
			issue.setFinished(false);
		}
	}

	/** The first file (searching sub directories too) whose name ends with suffix, or null. */
	public static File findFile(File dir, String suffix) {
		// listFiles gives null when dir is missing or not a directory, and then nothing is found.
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		// Files at this level are checked before sub directories, so a shallower match wins. The
		// name is lowercased first, so suffix must be given in lowercase.
		for (File f : files) {
			if (f.isFile() && f.getName().toLowerCase().endsWith(suffix)) {
				return f;
			}
		}
		for (File f : files) {
			if (f.isDirectory()) {
				File found = findFile(f, suffix);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Deletes a downloaded issue's files; the issue goes back to not downloaded (1).
	 */
	public static void deleteIssue(Context context, String issueId) {
		// The files are removed even when the id is not in the map.
		FileUtils.deleteDir(getIssueDir(context, issueId));
		PdfDownloadListInfo issue = isuueMap.get(issueId);
		if (issue != null) {
			issue.downloadState = STATE_NONE;
			issue.downloadedFileSize = 0;
			issue.deleteImageVisible = false;
			issue.setFinished(false);
			issue.setPdfFilename("");
			issue.setXmlFilename("");
		}
		Log.i(TAG, "deleteIssue " + issueId);
	}

	/** A server-relative path is resolved against the list's address ("pdf/cover/1.png" -> base + it). */
	private static String absoluteUrl(String listUrl, String path) {
		// Absolute addresses and empty or null paths are returned unchanged.
		if (path == null || path.length() == 0 || path.startsWith("http://") || path.startsWith("https://")) {
			return path;
		}
		int index = listUrl.indexOf("pdf/issues");
		// "<base>pdf/issues" gives the base "<base>". Without "pdf/issues", everything up to and
		// including the last '/' is used.
		String base = index >= 0 ? listUrl.substring(0, index) : listUrl.substring(0, listUrl.lastIndexOf('/') + 1);
		return base + path;
	}

	private static void writeFile(File file, String text) throws IOException {
		// Creates the pdf root on the first write.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(text.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}
}
