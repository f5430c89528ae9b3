/*
 * Reads one media store column across the device's audio, or across its playlists for code 45,
 * turns each value into a row title, drops repeats and shows the titles in a list. The category
 * code arrives as an intent extra and is passed on unchanged, together with the tapped title, so
 * SongsActivity can select the same songs.
 */
package net.fenvelin.micross;

import android.app.Activity;
import android.content.Intent;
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
import java.util.LinkedHashSet;

/**
 * Lists the distinct artists (41), albums (42), genres (43), folders (44) or playlists (45) of the
 * device's music; a row opens its songs in SongsActivity.
 */
public class CategoryActivity extends Activity {
	/** The media store column listed for each code from 41 on. */
	private static final String[] COLUMNS = { MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.GENRE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Playlists.NAME };

	/**
	 * Row maps keyed by "key_row_title"; the click handler reads the title back from here by list
	 * position.
	 */
	private final ArrayList<HashMap<String, Object>> mRows = new ArrayList<HashMap<String, Object>>();
	private int mCategoryCode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		// A missing extra means artists; a code outside 41 to 45 falls outside COLUMNS.
		mCategoryCode = getIntent().getIntExtra("bundle_category_code", 41);

		String column = COLUMNS[mCategoryCode - 41];
		Uri uri = mCategoryCode == 45 ? MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI
				: MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		// A LinkedHashSet drops repeated names but keeps the query's sort order, e.g. ten songs by
		// one artist give one row.
		LinkedHashSet<String> names = new LinkedHashSet<String>();
		Cursor c = getContentResolver().query(uri, new String[] { column }, null, null, column);
		if (c != null) {
			while (c.moveToNext()) {
				String name = c.getString(0);
				if (name != null && mCategoryCode == 44) {
					// A folder is the parent of each file path, e.g. /sdcard/Music/a.mp3 gives
					// /sdcard/Music; a bare file name gives null and is skipped below.
					name = new File(name).getParent();
				}
				if (name != null) {
					names.add(name);
				}
			}
			c.close();
		}
		for (String name : names) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("key_row_title", name);
			mRows.add(row);
		}

		ListView listView = (ListView) findViewById(R.id.lv_category);
		listView.setAdapter(new SimpleAdapter(this, mRows, R.layout.library_row, new String[] {"key_row_title"}, new int[] {R.id.row_title}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(CategoryActivity.this, SongsActivity.class);
				intent.putExtra("bundle_category_code", mCategoryCode);
				intent.putExtra("bundle_row_title", (String) mRows.get(position).get("key_row_title"));
				startActivity(intent);
			}
		});
	}
}
