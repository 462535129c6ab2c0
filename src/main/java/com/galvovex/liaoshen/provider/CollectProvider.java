/*
 * Stores favourite news in the collect table of collect.db and serves it through a content
 * provider. The UriMatcher sorts each uri into the whole-table case or the single-row case, and
 * query, update and delete switch on that before touching the database, while insert accepts only
 * the whole-table uri. The helper is made in onCreate and opens the database on first use. Writes
 * notify the resolver on the uri, so cursors that query registered are refreshed.
 */
package com.galvovex.liaoshen.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

/**
 * 收藏夹：收藏的新闻存放在 SQLite 表 collect 中。
 * content://AUTHORITY/collect is the whole table, content://AUTHORITY/collect/# one row by _id.
 */
public class CollectProvider extends ContentProvider {
	private static final String TAG = "CollectProvider";
	public static final String AUTHORITY = "com.galvovex.liaoshen.provider.CollectProvider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + CollectColumn.TABLE_NAME);

	private static final String DATABASE_NAME = "collect.db";
	private static final int DATABASE_VERSION = 1;

	private static final int COLLECTS = 1;
	private static final int COLLECT_ID = 2;
	/**
	 * Unknown uris match NO_MATCH (-1), which every switch below turns into
	 * IllegalArgumentException; "#" matches only a numeric last segment, so collect/abc is
	 * rejected.
	 */
	private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		uriMatcher.addURI(AUTHORITY, CollectColumn.TABLE_NAME, COLLECTS);
		uriMatcher.addURI(AUTHORITY, CollectColumn.TABLE_NAME + "/#", COLLECT_ID);
	}

	private DatabaseHelper dbHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The news id and attachment id are INTEGER and every other field is TEXT;
			// AUTOINCREMENT keeps the _id of a deleted row from being handed out again.
			db.execSQL("CREATE TABLE " + CollectColumn.TABLE_NAME + " ("
					+ CollectColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ CollectColumn.COLLECT_TITLE + " TEXT, "
					+ CollectColumn.COLLECT_ABSTRACT + " TEXT, "
					+ CollectColumn.COLLECT_ICON + " TEXT, "
					+ CollectColumn.COLLECT_MIDDLE + " TEXT, "
					+ CollectColumn.COLLECT_URL + " TEXT, "
					+ CollectColumn.COLLECT_NEWSID + " INTEGER, "
					+ CollectColumn.COLLECT_SHARE_URL + " TEXT, "
					+ CollectColumn.COLLECT_ATTID + " INTEGER, "
					+ CollectColumn.COLUMN_ID + " TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade drops every stored favourite and recreates an empty table.
			db.execSQL("DROP TABLE IF EXISTS " + CollectColumn.TABLE_NAME);
			onCreate(db);
		}
	}

	@Override
	public boolean onCreate() {
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		switch (uriMatcher.match(uri)) {
		case COLLECTS:
			return "vnd.android.cursor.dir/vnd.galvovex.collect";
		case COLLECT_ID:
			return "vnd.android.cursor.item/vnd.galvovex.collect";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(CollectColumn.TABLE_NAME);
		switch (uriMatcher.match(uri)) {
		case COLLECTS:
			break;
		case COLLECT_ID:
			// For collect/5 this adds _id=5, and the builder ANDs any caller selection onto it.
			qb.appendWhere(CollectColumn._ID + "=" + ContentUris.parseId(uri));
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// With no order given, rows come newest first, since AUTOINCREMENT makes _id grow with
		// each insert.
		if (sortOrder == null) {
			sortOrder = CollectColumn._ID + " DESC";
		}
		Cursor c = qb.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null,
				sortOrder);
		// Registering the uri lets this cursor be refreshed when insert, update or delete notify a
		// change on it.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		if (uriMatcher.match(uri) != COLLECTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The caller's values are copied, so removing _id below leaves the object they passed
		// unchanged.
		ContentValues values = initialValues != null ? new ContentValues(initialValues) : new ContentValues();
		// An _id of 0 or less is not a kept row id; the table gives the row a new one
		Integer id = values.getAsInteger(CollectColumn._ID);
		if (id != null && id <= 0) {
			values.remove(CollectColumn._ID);
		}
		// COLLECT_TITLE is the null-column hack: empty values still insert a row, with a null
		// title. insert returns -1 on failure, which makes this method return null and send no
		// notification.
		long rowId = dbHelper.getWritableDatabase().insert(CollectColumn.TABLE_NAME, CollectColumn.COLLECT_TITLE,
				values);
		Log.i(TAG, "insert rowId===" + rowId);
		if (rowId > 0) {
			Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
			getContext().getContentResolver().notifyChange(rowUri, null);
			return rowUri;
		}
		return null;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case COLLECTS:
			count = db.delete(CollectColumn.TABLE_NAME, where, whereArgs);
			break;
		case COLLECT_ID:
			// idWhere limits the delete to the row in the uri; whereArgs still bind only the
			// placeholders in the caller's where.
			count = db.delete(CollectColumn.TABLE_NAME, idWhere(uri, where), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// The change is signalled even when no row was affected.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count;
		switch (uriMatcher.match(uri)) {
		case COLLECTS:
			count = db.update(CollectColumn.TABLE_NAME, values, where, whereArgs);
			break;
		case COLLECT_ID:
			count = db.update(CollectColumn.TABLE_NAME, values, idWhere(uri, where), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	/** The row of a COLLECT_ID uri, AND the caller's where when there is one. */
	private static String idWhere(Uri uri, String where) {
		// For collect/5 with where "COLLECT_NEWSID=?" this gives "_id=5 AND (COLLECT_NEWSID=?)";
		// the parentheses keep an OR in the caller's text from escaping the id check.
		return CollectColumn._ID + "=" + ContentUris.parseId(uri)
				+ (where != null && where.length() > 0 ? " AND (" + where + ")" : "");
	}
}
