/*
 * Column names and the full projection of the SQLite favourites table that CollectProvider creates
 * and queries.
 */
package com.galvovex.liaoshen.provider;

/**
 * 收藏表的列名。
 */
public class CollectColumn {
	/**
	 * The table name is also the path segment of CollectProvider's content uris.
	 */
	public static final String TABLE_NAME = "collect";

	public static final String _ID = "_id";
	public static final String COLLECT_TITLE = "COLLECT_TITLE";
	public static final String COLLECT_ABSTRACT = "COLLECT_ABSTRACT";
	public static final String COLLECT_ICON = "COLLECT_ICON";
	public static final String COLLECT_MIDDLE = "COLLECT_MIDDLE";
	public static final String COLLECT_URL = "COLLECT_URL";
	public static final String COLLECT_NEWSID = "COLLECT_NEWSID";
	public static final String COLLECT_SHARE_URL = "COLLECT_SHARE_URL";
	public static final String COLLECT_ATTID = "COLLECT_ATTID";
	public static final String COLUMN_ID = "columnId";

	/** Every column of the favourites table. */
	public static final String[] PROJECTION_COLLECT = new String[] { _ID, COLLECT_TITLE, COLLECT_ABSTRACT,
			COLLECT_ICON, COLLECT_MIDDLE, COLLECT_URL, COLLECT_NEWSID, COLLECT_SHARE_URL, COLLECT_ATTID,
			COLUMN_ID };
}
