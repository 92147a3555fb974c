/*
 * Runs ZenNewsProvider under Robolectric and checks each URI pattern it serves. The patterns cover
 * insert with duplicate links, query order, selection and limit, the min and max index URIs,
 * single-row update and delete, MIME types, and the schema upgrade. Two helpers insert rows and
 * read back the TITLE column. observeChanges counts change notifications on CONTENT_URI, so tests
 * can assert how often the provider notifies. The upgrade test reaches past the resolver into the
 * provider's static mDb handle to plant an old schema.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

/** Each job of the provider, run as a caller runs it: through the application's ContentResolver. */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {

	/**
	 * Tests reuse the same links and assert exact row lists with no cleanup, so each test relies
	 * on starting with an empty table, as startRegistersProviderAndCreatesTable checks.
	 */
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	/**
	 * Only TITLE, LINK and PUB_DATE are set. The returned URI is null when the link is null or
	 * empty, and it is the stored row's URI when the link already exists.
	 */
	private Uri insert(String title, String link, String pubDate) {
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, title);
		values.put(RssItemTable.LINK, link);
		values.put(RssItemTable.PUB_DATE, pubDate);
		return resolver.insert(RssItemTable.CONTENT_URI, values);
	}

	/** The TITLE column of every row, in the cursor's order. */
	private List<String> titles(Uri uri, String selection, String[] args, String sort) {
		List<String> titles = new ArrayList<>();
		// The projection holds only TITLE, which is why column 0 is read. Try-with-resources
		// closes the cursor even when an assertion later fails.
		try (Cursor c = resolver.query(uri, new String[] { RssItemTable.TITLE }, selection, args, sort)) {
			while (c.moveToNext())
				titles.add(c.getString(0));
		}
		return titles;
	}

	private List<String> titles(Uri uri) {
		return titles(uri, null, null, null);
	}

	@Test
	public void startRegistersProviderAndCreatesTable() {
		// Acquiring a client by authority starts the provider in-process, so
		// getLocalContentProvider hands back the ZenNewsProvider instance itself.
		try (ContentProviderClient client = resolver.acquireContentProviderClient(ZenNewsProvider.AUTHORITY)) {
			assertTrue(client.getLocalContentProvider() instanceof ZenNewsProvider);
		}
		assertTrue(RuntimeEnvironment.getApplication().getDatabasePath(ZenNewsDb.DB_FILE).exists());
		assertEquals(List.of(), titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void insertReturnsNewRowUriAndNotifies() {
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, "Giants win");
		values.put(RssItemTable.LINK, "http://news/1");
		values.put(RssItemTable.PUB_DATE, "2026-01-02");
		values.put(RssItemTable.CATEGORY, "Games");
		// The observer is registered after setup and before the insert, so the count reflects only
		// this insert.
		int[] changes = observeChanges();
		Uri uri = resolver.insert(RssItemTable.CONTENT_URI, values);
		assertEquals(1, changes[0]);
		// Stripping the trailing id must leave CONTENT_URI, so the returned URI is CONTENT_URI
		// plus the new row's id.
		assertEquals(RssItemTable.CONTENT_URI, ContentUris.removeId(uri));
		try (Cursor c = resolver.query(uri, new String[] { RssItemTable.TITLE, RssItemTable.CATEGORY }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("Giants win", c.getString(0));
			assertEquals("Games", c.getString(1));
		}
	}

	@Test
	public void insertSameLinkReturnsStoredRowUnchanged() {
		Uri first = insert("First", "http://news/1", "2026-01-02");
		// The link acts as the row's key: the second insert gets the first row's URI back and
		// leaves its title "First".
		assertEquals(first, insert("Second", "http://news/1", "2026-01-03"));
		assertEquals(List.of("First"), titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void insertWithoutLinkStoresNothing() {
		// A null link and an empty link are both refused with a null URI, and no row is written.
		assertNull(insert("No link", null, "2026-01-02"));
		assertNull(insert("Empty link", "", "2026-01-02"));
		assertEquals(List.of(), titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void queryListsNewestFirstThenByTitle() {
		insert("B", "http://news/1", "2026-01-01");
		insert("C", "http://news/2", "2026-01-02");
		insert("A", "http://news/3", "2026-01-01");
		// The default order is PUB_DATE descending, then TITLE ascending. C has the newest date,
		// and A comes before B because they share a date. A selection keeps this order, while an
		// explicit sort replaces it entirely.
		assertEquals(List.of("C", "A", "B"), titles(RssItemTable.CONTENT_URI));
		assertEquals(List.of("A", "B"), titles(RssItemTable.CONTENT_URI, RssItemTable.PUB_DATE + " = ?",
				new String[] { "2026-01-01" }, null));
		assertEquals(List.of("C", "B", "A"), titles(RssItemTable.CONTENT_URI, null, null, RssItemTable.TITLE + " DESC"));
	}

	@Test
	public void querySingleItemAndsSelectionWithId() {
		insert("A", "http://news/1", "2026-01-01");
		Uri b = insert("B", "http://news/2", "2026-01-02");
		assertEquals(List.of("B"), titles(b));
		// The id in the item URI is ANDed with the caller's selection, so a selection that only
		// matches row A returns nothing for B's URI.
		assertEquals(List.of(), titles(b, RssItemTable.TITLE + " = ?", new String[] { "A" }, null));
	}

	@Test
	public void queryLimitReturnsFirstRows() {
		insert("A", "http://news/1", "2026-01-01");
		insert("B", "http://news/2", "2026-01-02");
		insert("C", "http://news/3", "2026-01-03");
		// The "limit/2" segment caps the result at two rows taken in default order, the two
		// newest: C, then B.
		assertEquals(List.of("C", "B"), titles(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2")));
	}

	@Test
	public void queryMinAndMaxIndex() {
		insert("A", "http://news/1", "2026-01-03");
		insert("B", "http://news/2", "2026-01-01");
		insert("C", "http://news/3", "2026-01-02");
		// With the default order, the min URI yields A (inserted first) and the max URI yields C
		// (inserted last). Passing a PUB_DATE sort changes the max result to B, which has the
		// oldest date.
		assertEquals(List.of("A"), titles(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(List.of("C"), titles(RssItemTable.CONTENT_MAX_INDEX_URI));
		assertEquals(List.of("B"), titles(RssItemTable.CONTENT_MAX_INDEX_URI, null, null, RssItemTable.PUB_DATE));
	}

	/** Counts the notifications of CONTENT_URI. */
	private int[] observeChanges() {
		// A one-element array lets the anonymous observer bump a counter that the test can still
		// read afterwards.
		int[] changes = { 0 };
		resolver.registerContentObserver(RssItemTable.CONTENT_URI, false, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});
		return changes;
	}

	@Test
	public void updateOneRowCannotBeWidenedAndNotifies() {
		Uri a = insert("A", "http://news/1", "2026-01-01");
		insert("B", "http://news/2", "2026-01-02");
		int[] changes = observeChanges();
		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, true);
		// Left unguarded, "OR 1" would match every row. The item URI confines the update to A, so
		// exactly one row changes.
		assertEquals(1, resolver.update(a, read, RssItemTable.TITLE + " = ? OR 1", new String[] { "B" }));
		assertEquals(List.of("A"), titles(RssItemTable.CONTENT_URI, RssItemTable.IS_READ + " = 1", null, null));
		assertEquals(2, resolver.update(RssItemTable.CONTENT_URI, read, null, null));
		// A's id ANDed with TITLE = B matches no row, so zero rows change.
		assertEquals(0, resolver.update(a, read, RssItemTable.TITLE + " = ?", new String[] { "B" }));
		// Three notifications for three update calls: the call that changed no rows still
		// notifies.
		assertEquals(3, changes[0]);
	}

	@Test
	public void deleteOneRowCannotBeWidenedAndNotifies() {
		Uri a = insert("A", "http://news/1", "2026-01-01");
		insert("B", "http://news/2", "2026-01-02");
		insert("C", "http://news/3", "2026-01-03");
		int[] changes = observeChanges();
		// As in the update test, the id restriction keeps "OR 1" from widening the delete past row
		// A.
		assertEquals(1, resolver.delete(a, RssItemTable.TITLE + " = ? OR 1", new String[] { "B" }));
		assertEquals(List.of("C", "B"), titles(RssItemTable.CONTENT_URI));
		assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " = ?", new String[] { "B" }));
		assertEquals(List.of("C"), titles(RssItemTable.CONTENT_URI));
		// One notification per delete call, two in all.
		assertEquals(2, changes[0]);
	}

	@Test
	public void getTypeByPatternAndUnknownUriThrows() {
		// Table and limit URIs report the multiple-row type; id, min and max URIs report the
		// single-row type.
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/5")));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 7)));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
		Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "other");
		// All five operations must reject a path that matches no pattern with
		// IllegalArgumentException. The empty catch counts each such rejection as a pass.
		List<Runnable> calls = List.of(() -> resolver.getType(unknown), () -> resolver.query(unknown, null, null, null, null),
				() -> resolver.insert(unknown, new ContentValues()), () -> resolver.update(unknown, new ContentValues(), null, null),
				() -> resolver.delete(unknown, null, null));
		for (Runnable call : calls) {
			try {
				call.run();
				fail("no IllegalArgumentException for " + unknown);
			} catch (IllegalArgumentException expected) {
			}
		}
	}

	@Test
	public void upgradeFromOlderVersionRecreatesTable() {
		// the first call starts the provider; then its table is replaced by an older version's,
		// which lacks the DESCRIPTION column
		titles(RssItemTable.CONTENT_URI);
		ZenNewsProvider.mDb.execSQL("DROP TABLE " + RssItemTable.TABLE_NAME);
		ZenNewsProvider.mDb.execSQL("CREATE TABLE " + RssItemTable.TABLE_NAME + "(_id INTEGER PRIMARY KEY, TITLE TEXT, LINK TEXT)");
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, "Old");
		values.put(RssItemTable.LINK, "http://news/1");
		ZenNewsProvider.mDb.insert(RssItemTable.TABLE_NAME, null, values);
		// Setting the version one below DB_VERSION makes the next open of the database take the
		// upgrade path.
		ZenNewsProvider.mDb.setVersion(ZenNewsDb.DB_VERSION - 1);

		// attachInfo runs onCreate on a fresh provider, which reopens the database and replaces
		// the static mDb.
		new ZenNewsProvider().attachInfo(RuntimeEnvironment.getApplication(), null);
		assertEquals(ZenNewsDb.DB_VERSION, ZenNewsProvider.mDb.getVersion());
		// The upgrade drops old rows instead of migrating them, so the "Old" row is gone.
		assertEquals(List.of(), titles(RssItemTable.CONTENT_URI));
		values.put(RssItemTable.DESCRIPTION, "text");
		// The insert writes DESCRIPTION, which exists only in the new schema. Because the old row
		// was dropped, the reused link yields a new row rather than a duplicate.
		assertEquals(List.of("Old"), titles(resolver.insert(RssItemTable.CONTENT_URI, values)));
	}
}
