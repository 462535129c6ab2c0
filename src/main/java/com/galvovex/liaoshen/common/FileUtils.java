package com.galvovex.liaoshen.common;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * 本地文件读写。稿件、模板和图片都存放在 "存储位置" 的根目录下的 FounderReader/... 中：
 * 手机内存时根目录是 context.getFilesDir()，存储卡时是应用在存储卡上的目录（不可用时退回手机内存）。
 */
public class FileUtils {
	private static final String TAG = "FileUtils";

	/** 手机内存 */
	public static final int STORE_PLACE_PHONE = 0;
	/** 存储卡 */
	public static final int STORE_PLACE_SDCARD = 1;

	/**
	 * 稿件存放的位置：手机内存。
	 */
	public static int getStorePlace() {
		return STORE_PLACE_PHONE;
	}

	/**
	 * 存储位置的根目录。
	 */
	public static File getRootDir(Context context, int storePlace) {
		if (storePlace == STORE_PLACE_SDCARD
				&& Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File ext = context.getExternalFilesDir(null);
			if (ext != null) {
				return ext;
			}
		}
		return context.getFilesDir();
	}

	/**
	 * 根目录下 folderName 中名为 fileName 的文件（文件可以不存在，目录不存在时会建好）。
	 */
	public static File getFile(Context context, String folderName, String fileName, int storePlace) {
		File dir = new File(getRootDir(context, storePlace), folderName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}

	public static boolean isFileExist(Context context, String folderName, String fileName, int storePlace) {
		File file = new File(new File(getRootDir(context, storePlace), folderName), fileName);
		return file.exists() && file.isFile();
	}

	public static boolean delete(Context context, String folderName, String fileName, int storePlace) {
		File file = new File(new File(getRootDir(context, storePlace), folderName), fileName);
		if (file.exists()) {
			return file.delete();
		}
		return false;
	}

	/**
	 * 写文件（覆盖已有内容），成功返回true。
	 */
	public static boolean writeFile(Context context, String folderName, String fileName, byte[] data,
			int storePlace) {
		File file = getFile(context, folderName, fileName, storePlace);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "writeFile error: " + file + " " + e);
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
	 * 读取文件内容，不存在或读取失败返回null。
	 */
	public static String readFile(Context context, String folderName, String fileName, int storePlace) {
		File file = new File(new File(getRootDir(context, storePlace), folderName), fileName);
		if (!file.exists()) {
			return null;
		}
		return readJS(file);
	}

	/**
	 * 以UTF-8读出js(文本)文件的全部内容，失败时返回""。
	 */
	public static String readJS(File file) {
		try {
			return inputStreamToString(new FileInputStream(file));
		} catch (IOException e) {
			Log.e(TAG, "readJS error: " + file + " " + e);
			return "";
		}
	}

	/**
	 * 读出流中的全部文本（UTF-8）并关闭流，失败时返回已读到的部分。
	 */
	public static String inputStreamToString(InputStream in) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			Log.e(TAG, "inputStreamToString error: " + e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
		return sb.toString();
	}

	/**
	 * 复制文件，目标文件已存在时覆盖。
	 */
	public static void copyFile(File sourceFile, File targetFile) throws IOException {
		File parent = targetFile.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = new FileInputStream(sourceFile);
		try {
			copyStream(in, targetFile);
		} finally {
			in.close();
		}
	}

	/**
	 * 把流写入文件（不关闭输入流）。
	 */
	public static void copyStream(InputStream in, File targetFile) throws IOException {
		OutputStream out = new FileOutputStream(targetFile);
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 删除目录及其中所有文件，返回删除的文件个数。
	 */
	public static int deleteDir(File dir) {
		int count = 0;
		if (dir == null || !dir.exists()) {
			return 0;
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					count += deleteDir(f);
				} else if (f.delete()) {
					count++;
				}
			}
		}
		dir.delete();
		return count;
	}
}
