package com.galvovex.liaoshen.adapter;

/**
 * Image-list setting shared with NewsAdapter: isChecked on means pictures are not loaded on a
 * mobile connection (the "checkState" preference of "checkStateMsg"; ReaderApplication sets it at
 * start, SettingActivity when it changes).
 */
public class ImageAdapter {
	/**
	 * A plain static: it starts false in every new process until it is set again.
	 */
	public static boolean isChecked = false;
}
