/*
 * Exercises the play history content provider through the resolver: insert, query, update and
 * delete on the table URI and on a single row's URI, the MIME types of both, and the null or zero
 * answers for URIs it does not know.
 */
package net.fenvelin.micross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import net.fenvelin.micross.data.History;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryProviderTest {
	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Before
	public void clearDatabases() {
		TestSupport.clearDatabases();
	}

	@Test
	public void storesUpdatesAndDeletesPlayedSongs() {
		ContentValues values = new ContentValues();
		values.put("song", "Blue River");
		values.put("surl", "http://localhost/blue");
		Uri row = mResolver.insert(History.CONTENT_URI, values);
		assertNotNull(row);
		// The same values are reused, so the second row differs from the first only in its song.
		values.put("song", "Red Sky");
		mResolver.insert(History.CONTENT_URI, values);
		assertEquals(2, count(History.CONTENT_URI));
		assertEquals("Blue River", TestSupport.column(row, "song"));

		values.put("album", "Open Water");
		// values still holds song Red Sky, so updating the first row by its URI renames that row
		// as well as setting its album.
		assertEquals(1, mResolver.update(row, values, null, null));
		assertEquals("Red Sky", TestSupport.column(row, "song"));
		// Matches both rows: the first now has album Open Water and the second has none.
		assertEquals(2, mResolver.update(History.CONTENT_URI, values, "album IS NULL OR album=?", new String[] { "Open Water" }));

		// A row URI combined with a selection; the row is deleted because the first row's song is
		// now Red Sky.
		assertEquals(1, mResolver.delete(row, "song=?", new String[] { "Red Sky" }));
		assertEquals(1, count(History.CONTENT_URI));
		assertEquals(0, count(row));
		assertEquals(1, mResolver.delete(History.CONTENT_URI, null, null));

		assertEquals("vnd.android.cursor.dir/vnd.net.zaki.micross.history", mResolver.getType(History.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.net.zaki.micross.history", mResolver.getType(row));
	}

	@Test
	public void unknownUrisAreAnsweredWithNullOrZero() {
		Uri unknown = Uri.parse("content://net.fenvelin.micross.history/other");
		ContentValues values = new ContentValues();
		values.put("song", "Blue River");
		assertNull(mResolver.insert(unknown, values));
		// Inserting on a single row's URI is refused, just like an unknown URI.
		assertNull(mResolver.insert(Uri.withAppendedPath(History.CONTENT_URI, "1"), values));
		assertNull(mResolver.query(unknown, null, null, null, null));
		assertEquals(0, mResolver.update(unknown, values, null, null));
		assertEquals(0, mResolver.delete(unknown, null, null));
		try {
			mResolver.getType(unknown);
			fail("getType answers an unknown URI");
		} catch (IllegalArgumentException expected) {
		}
	}

	/**
	 * Expects a cursor; a null answer would throw here.
	 */
	private int count(Uri uri) {
		Cursor c = mResolver.query(uri, null, null, null, null);
		int count = c.getCount();
		c.close();
		return count;
	}
}
