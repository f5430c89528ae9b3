/*
 * Fetches search results for the typed keyword on a background task, fills a list of field maps on
 * the UI thread and shows song and artist. A tapped row offers play or download: play passes its
 * urls to StreamStarterActivity, download inserts a queued row into DownloadQueue and wakes
 * DownloadReceiver.
 */
package net.fenvelin.micross;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenvelin.micross.data.DownloadQueue;
import net.fenvelin.micross.service.DownloadHelper;
import net.fenvelin.micross.utils.Util;

/**
 * Searches the music service for a keyword; a found song can be played or downloaded.
 */
public class SearchActivity extends ListActivity {

	public static void startActivity(Context ctx) {
		ctx.startActivity(new Intent(ctx, SearchActivity.class));
	}

	/** The fields of one answer line, in order: song, artist, album, song url, lyric url. */
	private static final String[] FIELDS = { "song", "artist", "album", "url", "lyric" };

	/**
	 * Backs mAdapter directly; only onPostExecute changes it, on the UI thread, and then notifies
	 * the adapter.
	 */
	private final ArrayList<HashMap<String, Object>> mSongs = new ArrayList<HashMap<String, Object>>();
	private SimpleAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		setTitle(R.string.title_search);

		mAdapter = new SimpleAdapter(this, mSongs, R.layout.search_item, new String[] { "song", "artist" },
				new int[] { R.id.Song, R.id.Artist });
		setListAdapter(mAdapter);

		findViewById(R.id.SearchBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search(((EditText) findViewById(R.id.Keyword)).getText().toString().trim());
			}
		});
	}

	private void search(String keyword) {
		// The keyword arrives trimmed, so spaces alone count as empty and only show a hint.
		if (keyword.length() == 0) {
			Toast.makeText(this, R.string.dialog_search_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		new AsyncTask<String, Void, List<String[]>>() {
			@Override
			protected List<String[]> doInBackground(String... urls) {
				try {
					// Each returned array is read by position against FIELDS, so FIELDS.length is
					// passed as the field count.
					return Util.fetchLines(urls[0], FIELDS.length);
				} catch (IOException e) {
					// Null tells onPostExecute the network failed, as distinct from an empty
					// result list.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<String[]> lines) {
				if (lines == null) {
					Toast.makeText(SearchActivity.this, R.string.err_network, Toast.LENGTH_LONG).show();
					// On failure the previous results stay on screen.
					return;
				}
				// A new result set replaces the old one instead of adding to it.
				mSongs.clear();
				for (String[] line : lines) {
					HashMap<String, Object> song = new HashMap<String, Object>();
					for (int i = 0; i < FIELDS.length; i++) {
						song.put(FIELDS[i], line[i]);
					}
					mSongs.add(song);
				}
				mAdapter.notifyDataSetChanged();
			}
		}.execute(getString(R.string.sogou_url) + URLEncoder.encode(keyword));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final HashMap<String, Object> song = mSongs.get(position);
		new AlertDialog.Builder(this)
		.setItems(R.array.SEARCH_MENU, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 of SEARCH_MENU plays; every other item downloads.
				if (which == 0) {
					StreamStarterActivity.startActivity(SearchActivity.this, (String) song.get("url"),
							(String) song.get("song"), (String) song.get("artist"), (String) song.get("album"),
							(String) song.get("lyric"), false);
				} else {
					download(song);
				}
			}
		})
		.show();
	}

	/** Queues the song and wakes the download service. */
	private void download(HashMap<String, Object> song) {
		ContentValues values = new ContentValues();
		values.put("uri", (String) song.get("url"));
		values.put("title", (String) song.get("song"));
		values.put("artist", (String) song.get("artist"));
		values.put("album", (String) song.get("album"));
		values.put("lyric", (String) song.get("lyric"));
		// 190 marks the row queued and control 0 leaves it unpaused, so the wakeup sent next can
		// start it.
		values.put("status", 190);
		values.put("control", 0);
		values.put("visibility", 0);
		getContentResolver().insert(DownloadQueue.CONTENT_URI, values);
		sendBroadcast(DownloadHelper.receiverIntent(this, "muzilla.intent.action.DOWNLOAD_WAKEUP"));
	}
}
