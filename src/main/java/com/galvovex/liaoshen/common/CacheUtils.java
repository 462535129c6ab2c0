package com.galvovex.liaoshen.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.liaoshen.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The image cache on the device: one file per image under
 * getFilesDir()/FounderReader/<columnId>/<newsId>/images/. A file is named after the image
 * (the last part of its address before any '&' or '?'), preceded by the value of its (last) "size="
 * parameter when the address has one, e.g. ".../pub/a.jpg&size=3&columnId=7" -> "3_a.jpg".
 */
public class CacheUtils {
	private static final String TAG = "CacheUtils";

	/** The folder of the cached images of one article. */
	public static File getCacheImageDir(Context context, int columnId, int newsId) {
		return new File(context.getFilesDir(), "FounderReader" + File.separator + columnId
				+ File.separator + newsId + File.separator + "images");
	}

	/**
	 * The image's name without address and parameters ("http://h/pub/x/a.jpg&size=3" -> "a.jpg").
	 */
	public static String getImageName(String imageUrl) {
		if (StringUtils.isBlank(imageUrl)) {
			return "";
		}
		String name = imageUrl.trim();
		int cut = name.length();
		int amp = name.indexOf('&');
		int query = name.indexOf('?');
		if (amp >= 0) {
			cut = Math.min(cut, amp);
		}
		if (query >= 0) {
			cut = Math.min(cut, query);
		}
		name = name.substring(0, cut);
		int slash = name.lastIndexOf('/');
		if (slash >= 0) {
			name = name.substring(slash + 1);
		}
		name = name.replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.length() == 0) {
			name = MD5Util.md5(imageUrl);
		}
		return name;
	}

	/** The cache file name of an image address: [size_]name. */
	private static String getCacheName(String imageUrl) {
		String name = getImageName(imageUrl);
		String size = getParam(imageUrl, "size");
		if (!StringUtils.isBlank(size)) {
			name = size.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + name;
		}
		return name;
	}

	private static String getParam(String url, String key) {
		if (url == null) {
			return null;
		}
		// The last one counts: screens append their size after any size the address came with.
		String value = null;
		String[] parts = url.split("[&?]");
		for (int i = 1; i < parts.length; i++) {
			if (parts[i].startsWith(key + "=")) {
				value = parts[i].substring(key.length() + 1);
			}
		}
		return value;
	}

	/** The cache file of the image address (it may not exist). */
	public static File getCacheImageFile(Context context, int columnId, int newsId, String imageUrl) {
		return new File(getCacheImageDir(context, columnId, newsId), getCacheName(imageUrl));
	}

	/**
	 * The path of the cached copy of the image, "" when none is cached.
	 */
	public static String getCacheImageFileName(Context context, int columnId, int newsId, String imageUrl) {
		if (StringUtils.isBlank(imageUrl)) {
			return "";
		}
		File file = getCacheImageFile(context, columnId, newsId, imageUrl);
		if (file.exists()) {
			return file.getAbsolutePath();
		}
		return "";
	}

	/**
	 * Writes the drawable as the cached copy of the image address. Returns false when it could not.
	 */
	public static boolean saveDrawable(Context context, Resources res, int columnId, int newsId,
			String imageUrl, Drawable drawable) {
		if (drawable == null || StringUtils.isBlank(imageUrl)) {
			return false;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return false;
		}
		File file = getCacheImageFile(context, columnId, newsId, imageUrl);
		File dir = file.getParentFile();
		if (!dir.exists() && !dir.mkdirs()) {
			Log.e(TAG, "cannot make " + dir);
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
					? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
			return bitmap.compress(format, 90, out);
		} catch (IOException e) {
			Log.e(TAG, "saveDrawable " + file + ": " + e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The cached copy of the image address, null when none is cached.
	 */
	public static Drawable getDrawable(Context context, int columnId, int newsId, String imageUrl) {
		if (StringUtils.isBlank(imageUrl)) {
			return null;
		}
		File file = getCacheImageFile(context, columnId, newsId, imageUrl);
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		return null;
	}
}
