/*
 * Runs one media store query chosen by the category code and title from the intent, copies title,
 * artist, album and path of each song into maps, and plays a tapped song's file with an empty
 * lyric url. Artists, albums and genres are filtered in SQL, playlists switch to that playlist's
 * members URI, and folders are filtered in Java after reading every song.
 */
package net.fenvelin.micross;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the songs of one artist (41), album (42), genre (43), folder (44) or playlist (45) of the
 * device's music, or all songs (40); a tap plays the song's file.
 */
public class SongsActivity extends Activity {
	private static final String[] PROJECTION = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA };
	/** The column that selects the songs for codes 41 to 43. */
	private static final String[] WHERE_COLUMNS = { MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.GENRE };

	private final ArrayList<HashMap<String, Object>> mSongs = new ArrayList<HashMap<String, Object>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.songs);
		// A missing extra means all songs, which keeps the activity's own title.
		int code = getIntent().getIntExtra("bundle_category_code", 40);
		String title = getIntent().getStringExtra("bundle_row_title");
		if (code != 40) {
			setTitle(title);
		}

		Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String where = null;
		String[] whereArgs = null;
		// E.g. code 42 with title "Blue" queries album=? with "Blue".
		if (code >= 41 && code <= 43) {
			where = WHERE_COLUMNS[code - 41] + "=?";
			whereArgs = new String[] { title };
		} else if (code == 45) {
			// The title came from a Playlists.NAME row in CategoryActivity, so it is looked up by
			// name to build the members URI.
			uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId(title));
		}
		Cursor c = getContentResolver().query(uri, PROJECTION, where, whereArgs, MediaStore.Audio.Media.TITLE);
		if (c != null) {
			while (c.moveToNext()) {
				// Folders match on the exact parent path, so /sdcard/Music lists
				// /sdcard/Music/a.mp3 but not /sdcard/Music/Live/b.mp3.
				if (code == 44 && !new File(c.getString(3)).getParent().equals(title)) {
					continue;
				}
				HashMap<String, Object> song = new HashMap<String, Object>();
				for (int i = 0; i < PROJECTION.length; i++) {
					// Maps are keyed by column name, so PROJECTION[3], the DATA column, later
					// gives the file path to play.
					song.put(PROJECTION[i], c.getString(i));
				}
				mSongs.add(song);
			}
			c.close();
		}

		ListView listView = (ListView) findViewById(R.id.lv_song);
		listView.setAdapter(new SimpleAdapter(this, mSongs, R.layout.search_item, new String[] { PROJECTION[0], PROJECTION[1] },
				new int[] { R.id.Song, R.id.Artist }));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				HashMap<String, Object> song = mSongs.get(position);
				StreamStarterActivity.startActivity(SongsActivity.this, (String) song.get(PROJECTION[3]),
						(String) song.get(PROJECTION[0]), (String) song.get(PROJECTION[1]),
						(String) song.get(PROJECTION[2]), "", false);
			}
		});
	}

	/** The id of the playlist of this name, or -1 when there is none. */
	private long playlistId(String name) {
		long id = -1;
		Cursor c = getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Playlists._ID }, MediaStore.Audio.Playlists.NAME + "=?",
				new String[] { name }, null);
		if (c != null) {
			// When names repeat, only the first match is used.
			if (c.moveToFirst()) {
				id = c.getLong(0);
			}
			c.close();
		}
		return id;
	}
}
