/*
 * Exposes the RSS item table through Android's content provider interface. A static UriMatcher
 * maps each URI to one of five types, and query, update and delete turn that type into a table, a
 * where clause, an order and a limit. Insert accepts only the collection URI and skips any row
 * whose link is already stored. onCreate opens the static mDb, which every other method uses, so
 * it must run first. Each insert, update and delete ends by notifying observers of the collection
 * and limit URIs.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;

public class ZenNewsProvider extends ContentProvider {

	final private static String TAG = ZenNewsProvider.class.getSimpleName();

	public static final String AUTHORITY = "com.zalbevan.android.app.nfl.giantsnews.provider";

	/**
	 * Filled once in the static block. A # in a registered path matches only a numeric segment, so
	 * rssitems/abc gives NO_MATCH and an IllegalArgumentException.
	 */
	private static UriMatcher URI_MATCHER = null;
	private static final int TYPE_RSSITEM_MULTI = 0;
	private static final int TYPE_RSSITEM_SINGLE = 1;
	private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
	private static final int TYPE_RSSITEM_MIN = 3;
	private static final int TYPE_RSSITEM_MAX = 4;
	static {
		URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
		URI_MATCHER.addURI(AUTHORITY, ZenNewsDb.RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);
	}

	/**
	 * Static, so it is shared across provider instances in the process; it is set only in
	 * onCreate.
	 */
	public static SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = new DatabaseHelper(getContext()).getWritableDatabase();
		return (mDb != null);
	}

	@Override
	public String getType(Uri uri) {
		// The collection and limit URIs report the directory type, while single, min and max
		// report the item type because each yields at most one row.
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
		case TYPE_RSSITEM_MULTI_LIMIT:
			return ZenNewsDb.RssItemTable.MIME_TYPE_MULTIPLE;
		case TYPE_RSSITEM_SINGLE:
		case TYPE_RSSITEM_MIN:
		case TYPE_RSSITEM_MAX:
			return ZenNewsDb.RssItemTable.MIME_TYPE_SINGLE;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor c = null;

		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		String orderBy = null;
		String limit = null;
		// Each case sets a default order. For min and max it also sets a limit of one row, so min
		// returns the row with the smallest _ID and max the row with the largest.
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_SINGLE:
			builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			// For rssitems/7 the path segments are rssitems and 7, so the where clause becomes _id
			// = 7.
			builder.appendWhere(ZenNewsDb.RssItemTable._ID + " = " + uri.getPathSegments().get(1));
			orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_MULTI_LIMIT:
			builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			// For rssitems/limit/25 segment 2 is "25", which is passed to SQLite as the LIMIT.
			limit = uri.getPathSegments().get(2);
			if (Config.DEBUG)
				Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
			orderBy = ZenNewsDb.RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_MIN:
			builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_ASC;
			limit = "1";
			break;
		case TYPE_RSSITEM_MAX:
			builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
			orderBy = ZenNewsDb.RssItemTable.SORT_ORDER_ID_DESC;
			limit = "1";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		// A non-empty caller sort order replaces the default for every type, including min and
		// max, which then return the first row of the caller's order.
		if (!TextUtils.isEmpty(sortOrder)) {
			orderBy = sortOrder;
		}
		c = builder.query(mDb, projection, selection, selectionArgs, null, null, orderBy, limit);

		// Registers the queried URI so the cursor can observe changes signalled through the
		// content resolver.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		// Copying means the puts below never touch the caller's object.
		if (initialValues == null) {
			values = new ContentValues();
		} else {
			values = new ContentValues(initialValues);
		}
		Uri rowUri = null;
		long rowId = 0; // 0 is invalid RowID ; row IDs start from 1
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			String linkUrl = values.getAsString(ZenNewsDb.RssItemTable.LINK);
			// With an empty or missing link, rowId stays 0, so nothing is inserted and null is
			// returned. With a stored link, the existing row's id is returned and that row is left
			// unchanged.
			if (!TextUtils.isEmpty(linkUrl))
				rowId = findArticleByLink(linkUrl);
			// a negative row id means no article with this link exists yet
			if (rowId < 0)
				rowId = mDb.insert(ZenNewsDb.RssItemTable.TABLE_NAME, "", values);
			rowUri = ZenNewsDb.RssItemTable.CONTENT_URI;
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		// mDb.insert returns -1 on failure, which also ends here as a null URI; the notification
		// below runs either way.
		if (rowId > 0) {
			rowUri = ContentUris.withAppendedId(rowUri, rowId);
		} else {
			rowUri = null;
		}
		notifyQueryUris();
		return rowUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, where, selectionArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			StringBuilder sb = new StringBuilder(ZenNewsDb.RssItemTable._ID);
			sb.append("=").append(uri.getPathSegments().get(1));

			// The parentheses keep an OR in the caller's clause inside the id restriction:
			// rssitems/7 with IS_READ=0 OR TITLE='' becomes _id=7 AND (IS_READ=0 OR TITLE='').
			if (!TextUtils.isEmpty(where)) {
				sb.append(" AND (").append(where).append(")");
			}
			count = mDb.update(ZenNewsDb.RssItemTable.TABLE_NAME, values, sb.toString(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		notifyQueryUris();
		return count;
	}

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int count = 0;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, where, selectionArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			StringBuilder sb = new StringBuilder(ZenNewsDb.RssItemTable._ID);
			sb.append("=").append(uri.getPathSegments().get(1));

			// This uses the same id-plus-where composition as update; a null where on the
			// collection URI removes all rows.
			if (!TextUtils.isEmpty(where)) {
				sb.append(" AND (").append(where).append(")");
			}
			count = mDb.delete(ZenNewsDb.RssItemTable.TABLE_NAME, sb.toString(), selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		notifyQueryUris();
		return count;
	}

	/**
	 * Returns the _ID of the first row whose LINK equals linkUrl, or -1 when none exists. The
	 * escape call quotes the link as an SQL string literal, and the cursor is closed before
	 * returning.
	 */
	private long findArticleByLink(String linkUrl) {
		long rowId = -1;
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables(ZenNewsDb.RssItemTable.TABLE_NAME);
		builder.appendWhere(ZenNewsDb.RssItemTable.LINK + " = ");
		builder.appendWhereEscapeString(linkUrl);
		String idCol[] = { ZenNewsDb.RssItemTable._ID };

		Cursor c = builder.query(mDb, idCol, null, null, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				rowId = c.getLong(c.getColumnIndex(ZenNewsDb.RssItemTable._ID));
			c.close();
		}
		return rowId;
	}

	// notify anything that we've changed any table
	private void notifyQueryUris() {
		ContentResolver cr = getContext().getContentResolver();

		// Runs after every write, even one that changed no rows.
		cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_URI, null);
		cr.notifyChange(ZenNewsDb.RssItemTable.CONTENT_LIMIT_URI, null);

	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			if (Config.INFO)
				Log.i(TAG, "[DatabaseHelper.onCreate()]");
			db.execSQL(ZenNewsDb.RssItemTable.CREATE_SQL);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only the step from 2 to 3 keeps the table and just deletes its rows. Every other
			// version change drops the table and recreates it through onCreate, losing all stored
			// items.
			if (newVersion == 3 && oldVersion == 2) {
				db.execSQL("DELETE FROM " + ZenNewsDb.RssItemTable.TABLE_NAME);
				if (Config.INFO)
					Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + ZenNewsDb.RssItemTable.TABLE_NAME);
			} else {
				db.execSQL("DROP TABLE IF EXISTS " + ZenNewsDb.RssItemTable.TABLE_NAME);
				onCreate(db);
				if (Config.INFO)
					Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + ZenNewsDb.RssItemTable.TABLE_NAME);
			}
		}
	}

}
