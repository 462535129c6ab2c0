package com.galvovex.liaoshen.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvovex.liaoshen.ReaderApplication;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.mobile.common.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Loads images off the main thread. Loaded images are kept in memory; the device cache is
 * CacheUtils. Downloads for the user ("save picture") go to FounderReader/download on the SD card.
 */
public class AsyncImageLoader {
	private static final String TAG = "AsyncImageLoader";

	/** Result codes of downLoadImageInfo besides a file path. */
	public static final String DOWNLOAD_FAILED = "";
	public static final String DOWNLOAD_NO_SDCARD = "2";

	private final Context mContext;
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.mContext = context;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * Returns the image at once when it is in memory or in the device cache (under imageName's
	 * address). Otherwise returns null, fetches imageUrl in the background and hands the result
	 * (null on failure) to callback on the main thread.
	 */
	public Drawable loadDrawable(final int columnId, final int newsId, final String imageUrl,
			final String imageName, final ImageCallback callback) {
		final String key = StringUtils.isBlank(imageName) ? imageUrl : imageName;
		if (StringUtils.isBlank(imageUrl)) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(key);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		Drawable cached = CacheUtils.getDrawable(mContext, columnId, newsId, key);
		if (cached != null) {
			synchronized (imageCache) {
				imageCache.put(key, new SoftReference<Drawable>(cached));
			}
			return cached;
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(key, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					public void run() {
						if (callback != null) {
							callback.imageLoaded(drawable, imageUrl);
						}
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * Fetches the image; null when it cannot be fetched or decoded.
	 */
	public Drawable loadImageFromUrl(String url) {
		HttpDownloader downloader = new HttpDownloader();
		InputStream in = null;
		try {
			in = downloader.getInputStreamFromUrl(url);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				return null;
			}
			return new BitmapDrawable(mContext.getResources(), bitmap);
		} catch (IOException e) {
			Log.e(TAG, "loadImageFromUrl " + url + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Downloads imageUrl for the user and returns the saved file's path; "2" when the SD card is
	 * needed but not mounted, "" when the download failed.
	 */
	public String downLoadImageInfo(Context context, HttpDownloader downloader, int columnId,
			int newsId, String imageUrl, String imageName, int storePlace) {
		File dir = getDownloadDir(context, storePlace);
		if (dir == null) {
			return DOWNLOAD_NO_SDCARD;
		}
		if (StringUtils.isBlank(imageUrl)) {
			return DOWNLOAD_FAILED;
		}
		String url = imageUrl;
		if (url.indexOf("http") < 0) {
			url = ((ReaderApplication) context.getApplicationContext()).pubServer + url;
		}
		File file = downloader.downFile(url, dir.getAbsolutePath(),
				getSaveName(columnId, newsId, StringUtils.isBlank(imageName) ? imageUrl : imageName));
		if (file == null) {
			return DOWNLOAD_FAILED;
		}
		return file.getAbsolutePath();
	}

	/**
	 * Copies the locally cached image localImg for the user and returns the saved file's path; "2"
	 * when the SD card is needed but not mounted, "" when the copy failed.
	 */
	public String downLoadImageInfo(Context context, int columnId, int newsId, String localImg,
			String imageName, int storePlace) {
		File dir = getDownloadDir(context, storePlace);
		if (dir == null) {
			return DOWNLOAD_NO_SDCARD;
		}
		if (StringUtils.isBlank(localImg)) {
			return DOWNLOAD_FAILED;
		}
		File source = new File(localImg.startsWith("file://") ? localImg.substring(7) : localImg);
		if (!source.exists()) {
			return DOWNLOAD_FAILED;
		}
		File target = new File(dir, getSaveName(columnId, newsId,
				StringUtils.isBlank(imageName) ? localImg : imageName));
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return target.getAbsolutePath();
		} catch (IOException e) {
			Log.e(TAG, "downLoadImageInfo copy " + localImg + ": " + e);
			return DOWNLOAD_FAILED;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private static String getSaveName(int columnId, int newsId, String imageName) {
		return columnId + "_" + newsId + "_" + CacheUtils.getImageName(imageName);
	}

	/** The download folder of the store place (made if missing); null when the SD card is missing. */
	private static File getDownloadDir(Context context, int storePlace) {
		File base;
		if (storePlace == FileUtils.STORE_PLACE_SDCARD) {
			if (!InfoHelper.isSDMounted()) {
				return null;
			}
			base = Environment.getExternalStorageDirectory();
		} else {
			base = context.getFilesDir();
		}
		File dir = new File(base, "FounderReader" + File.separator + "download");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
