/*
 * Keeps one row per downloaded news item in news.db, mapping its id to the version its body was
 * saved under, so callers can compare the stored version with a newer one. open() puts the
 * writable database in db, which select and updataOrCreate both use. close() releases it, so those
 * calls belong between open() and close().
 */
package com.galvovex.liaoshen.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.galvovex.liaoshen.bean.NewsBean;

/**
 * 新闻版本表：记录每条已下载新闻的版本号，用来判断正文是否需要重新下载。
 * Call open() before select/updataOrCreate and close() after.
 */
public class NewsHelper {
	private static final String TAG = "NewsHelper";
	private static final String DATABASE_NAME = "news.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "news";
	private static final String NEWS_ID = "news_id";
	private static final String NEWS_VERSION = "news_version";

	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// news_id is the primary key, so each news item has at most one version row.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + NEWS_ID + " INTEGER PRIMARY KEY, " + NEWS_VERSION
					+ " INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	public NewsHelper(Context context) {
		dbHelper = new DatabaseHelper(context);
	}

	public void open() {
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Once db is null, select and updataOrCreate need another open() before use.
	 */
	public void close() {
		dbHelper.close();
		db = null;
	}

	/**
	 * @return the stored news with its version, null when the news has none yet
	 */
	public NewsBean select(int newsId) {
		// Looks the row up by id; only the first row is read, and an id with no row leaves bean
		// null.
		Cursor c = db.query(TABLE_NAME, new String[] { NEWS_ID, NEWS_VERSION }, NEWS_ID + "=?",
				new String[] { String.valueOf(newsId) }, null, null, null);
		NewsBean bean = null;
		if (c.moveToFirst()) {
			bean = new NewsBean();
			bean.setNews_id(c.getInt(0));
			bean.setNews_version(c.getInt(1));
		}
		c.close();
		return bean;
	}

	/**
	 * Stores the news under the given version, replacing the version it had.
	 */
	public void updataOrCreate(NewsBean newsBean, int newsVersion) {
		ContentValues values = new ContentValues();
		values.put(NEWS_ID, newsBean.getNews_id());
		values.put(NEWS_VERSION, newsVersion);
		// replace removes any row with the same news_id before inserting, so a second call for
		// news 12 with version 3 leaves just (12, 3); it returns the new row id, or -1 on error.
		long row = db.replace(TABLE_NAME, null, values);
		Log.i(TAG, "news " + newsBean.getNews_id() + " version " + newsVersion + " row " + row);
	}
}
