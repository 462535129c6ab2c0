package com.galvovex.liaoshen.common;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL into a stream or a file.
 */
public class HttpDownloader {
	private static final String TAG = "HttpDownloader";

	private HttpURLConnection connection = null;

	/**
	 * Opens the URL; the caller closes the stream. Throws when the server answers other than 200.
	 */
	public InputStream getInputStreamFromUrl(String urlStr) throws IOException {
		URL url = new URL(urlStr);
		connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		int code = connection.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + code + " for " + urlStr);
		}
		return connection.getInputStream();
	}

	/**
	 * Downloads urlStr into dirPath/fileName (directories are made, an old file is replaced).
	 * Returns the written file, or null when the download failed.
	 */
	public File downFile(String urlStr, String dirPath, String fileName) {
		InputStream in = null;
		File dir = new File(dirPath);
		File file = new File(dir, fileName);
		try {
			if (!dir.exists() && !dir.mkdirs()) {
				Log.e(TAG, "cannot make " + dirPath);
				return null;
			}
			in = getInputStreamFromUrl(urlStr);
			FileUtils.copyStream(in, file);
			return file;
		} catch (IOException e) {
			Log.e(TAG, "downFile " + urlStr + ": " + e);
			return null;
		} finally {
			closeQuietly(in);
			if (connection != null) {
				connection.disconnect();
				connection = null;
			}
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
