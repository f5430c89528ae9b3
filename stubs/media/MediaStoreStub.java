// Stand-in for the device's media store (Robolectric has none): see the class comment and the README.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the device's media store, which Robolectric does not have: a ContentProvider over
 * an in-memory SQLite database, registered under the "media" authority by the start and the
 * tests. It serves the external audio table (content://media/external/audio/media[/#]) and the
 * playlists (content://media/external/audio/playlists) with their members
 * (.../playlists/#/members, joined with the audio table). Its rows come from the caller's inserts.
 */
public class MediaStoreStub extends ContentProvider {
	private static final int MEDIA = 1, MEDIA_ID = 2, PLAYLISTS = 3, MEMBERS = 4;
	private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		sMatcher.addURI("media", "external/audio/media", MEDIA);
		sMatcher.addURI("media", "external/audio/media/#", MEDIA_ID);
		sMatcher.addURI("media", "external/audio/playlists", PLAYLISTS);
		sMatcher.addURI("media", "external/audio/playlists/#/members", MEMBERS);
	}

	private SQLiteDatabase mDb;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE audio(_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, genre TEXT, _data TEXT)");
		mDb.execSQL("CREATE TABLE playlists(_id INTEGER PRIMARY KEY, name TEXT)");
		mDb.execSQL("CREATE TABLE members(_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER, play_order INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table;
		switch (sMatcher.match(uri)) {
		case MEDIA:
			table = "audio";
			break;
		case MEDIA_ID:
			table = "audio";
			selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
			break;
		case PLAYLISTS:
			table = "playlists";
			break;
		case MEMBERS:
			table = "members JOIN audio ON audio._id = members.audio_id";
			selection = DatabaseUtils.concatenateWhere(selection, "playlist_id=?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getPathSegments().get(3) });
			break;
		default:
			return null;
		}
		return mDb.query(table, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = sMatcher.match(uri);
		if (match == MEMBERS) {
			values = new ContentValues(values);
			values.put("playlist_id", uri.getPathSegments().get(3));
		}
		String[] tables = { null, "audio", null, "playlists", "members" };
		return match < 0 || tables[match] == null ? null : ContentUris.withAppendedId(uri, mDb.insert(tables[match], null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates change no row and return 0 in this stub, while the device's media store writes
		// the values to the matching rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes remove nothing and return 0 here, unlike the media store, which deletes the
		// matching rows.
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, whereas the media store reports a MIME type for the
		// URIs it serves.
		return null;
	}
}
