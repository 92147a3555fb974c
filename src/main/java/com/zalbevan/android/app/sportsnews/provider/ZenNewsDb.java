/*
 * Defines the SQLite file name, schema version and everything about the RSS item table: column
 * names, creation SQL, sort orders, MIME types, URI paths and content URIs. ZenNewsProvider
 * matches incoming URIs against these paths, and clients pass the content URIs to a
 * ContentResolver. The URIs are built from the provider's authority, so both classes must agree
 * for a URI to match.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {

	public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
	public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";

	public static final String DB_FILE = "${_team?cap_first}News.db";
	/**
	 * Raising this makes the provider's DatabaseHelper.onUpgrade run on existing installs, and any
	 * step other than 2 to 3 drops and recreates the table.
	 */
	public static final int DB_VERSION = 5;

	public static final class RssItemTable implements BaseColumns {
		public static final String TABLE_NAME = "RSS_ITEM";

		private static final String AUTHORITY = ZenNewsProvider.AUTHORITY;

		public static final String MIME_ITEM = "vnd.zalbevan.rssitem";

		public static final String PATH_MULTIPLE = "rssitems";

		/**
		 * The # segment is the row count, so a URI such as rssitems/limit/25 gives the provider's
		 * query a limit of 25.
		 */
		public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";

		public static final String PATH_SINGLE = "rssitems/#";

		public static final String PATH_MIN_INDEX = "rssitems/min";

		public static final String PATH_MAX_INDEX = "rssitems/max";

		public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;

		public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;

		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE);

		public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_MULTIPLE_LIMIT);

		public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_MIN_INDEX);

		public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://" + AUTHORITY + "/" + PATH_MAX_INDEX);

		public static final String TITLE = "TITLE";
		public static final String LINK = "LINK";
		public static final String DESCRIPTION = "DESCRIPTION";
		public static final String PUB_DATE = "PUB_DATE";
		public static final String CATEGORY = "CATEGORY";
		public static final String CREATOR = "CREATOR";
		public static final String AUTHOR = "AUTHOR";
		public static final String CONTENT = "CONTENT";
		public static final String IS_READ = "IS_READ";

		/**
		 * PUB_DATE is a TEXT column, so newest-first relies on the stored strings sorting
		 * lexically in date order; rows with equal dates are ordered by title.
		 */
		public static final String DEFAULT_SORT_ORDER = PUB_DATE + " DESC" + ", " + TITLE + " ASC";

		public static final String SORT_ORDER_ID_ASC = _ID + " ASC";

		public static final String SORT_ORDER_ID_DESC = _ID + " DESC";

		/**
		 * LINK is NOT NULL UNIQUE, which backs the provider's check for an existing link before it
		 * inserts; declaring _ID as INTEGER PRIMARY KEY makes it the SQLite row id.
		 */
		public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + " " + _ID + " INTEGER PRIMARY KEY,"
				+ " " + TITLE + " TEXT NOT NULL," + " " + LINK + " TEXT NOT NULL UNIQUE," + " " + DESCRIPTION
				+ " TEXT," + " " + PUB_DATE + " TEXT," + " " + CATEGORY + " TEXT," + " " + CREATOR + " TEXT," + " " + AUTHOR + " TEXT," + " "
				+ CONTENT + " TEXT," + " " + IS_READ + " BOOLEAN" + " );";

	}

}
