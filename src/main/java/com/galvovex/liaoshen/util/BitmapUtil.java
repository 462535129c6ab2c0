package com.galvovex.liaoshen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads bitmaps from a local file or from the network.
 */
public class BitmapUtil {
	private static final String TAG = "BitmapUtil";

	/**
	 * The bitmap at url: "http..." is fetched, "file://..." or a plain path is read from disk.
	 * Null when it cannot be loaded. Must not run on the main thread for network addresses.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		InputStream in = null;
		HttpURLConnection conn = null;
		try {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.i(TAG, "GetLocalOrNetBitmap " + url + " -> " + conn.getResponseCode());
					return null;
				}
				in = new BufferedInputStream(conn.getInputStream(), 8 * 1024);
			} else {
				String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
				in = new BufferedInputStream(new FileInputStream(path), 8 * 1024);
			}
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.e(TAG, "GetLocalOrNetBitmap " + url + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
