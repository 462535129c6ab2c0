package com.galvovex.liaoshen.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galvovex.liaoshen.common.HttpUtils;

/**
 * Loads bitmaps from a local file or from the network.
 */
public class BitmapUtil {
	/**
	 * The bitmap at url: "http..." is fetched, "file://..." or a plain path is read from disk.
	 * Null when it cannot be loaded. Must not run on the main thread for network addresses.
	 */
	public static Bitmap GetLocalOrNetBitmap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		if (url.startsWith("http://") || url.startsWith("https://")) {
			byte[] data = HttpUtils.getBytes(url);
			return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		}
		String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
		return BitmapFactory.decodeFile(path);
	}
}
