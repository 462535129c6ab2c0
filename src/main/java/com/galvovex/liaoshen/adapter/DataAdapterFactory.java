package com.galvovex.liaoshen.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App-wide article lists keyed by column id, shared between the list screens and the screens that
 * page through them, plus the count of the list last handed on.
 */
public class DataAdapterFactory {
	private static final HashMap<Integer, ArrayList<HashMap<String, String>>> dataLists = new HashMap<Integer, ArrayList<HashMap<String, String>>>();
	private static int currentCounter = 0;

	/**
	 * The list kept for the column; an empty list when none is kept.
	 */
	public static ArrayList<HashMap<String, String>> getDataList(Context context, int columnId) {
		// get and set share this lock.
		synchronized (dataLists) {
			ArrayList<HashMap<String, String>> list = dataLists.get(columnId);
			// A missing list gives a fresh empty list that is not stored; items added to it are
			// lost unless it is passed to setDataList.
			if (list == null) {
				list = new ArrayList<HashMap<String, String>>();
			}
			return list;
		}
	}

	/**
	 * Keeps the list for the column (null forgets it).
	 */
	public static void setDataList(Context context, ArrayList<HashMap<String, String>> dataList, int columnId) {
		synchronized (dataLists) {
			if (dataList == null) {
				dataLists.remove(columnId);
			} else {
				// The caller's list itself is kept, not a copy, so its later changes are seen by
				// every reader.
				dataLists.put(columnId, dataList);
			}
		}
	}

	public static int getCurrentCounter(Context context) {
		return currentCounter;
	}

	public static void setCurrentCounter(Context context, int counter) {
		currentCounter = counter;
	}
}
