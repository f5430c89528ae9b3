/*
 * Sends DOWNLOAD_MOVE for the queue, then lists the finished-downloads table through a managed
 * cursor and plays a tapped row's local file.
 */
package net.fenvelin.micross;

import android.app.ListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import net.fenvelin.micross.data.DownloadQueue;
import net.fenvelin.micross.data.Downloaded;
import net.fenvelin.micross.service.DownloadHelper;

/**
 * The finished downloads. Opening it asks DownloadReceiver to move finished rows out of the queue;
 * the list refreshes as they arrive, and a tap plays the file.
 */
public class MyDownloadsActivity extends ListActivity {
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydownloads);

		// sendBroadcast returns at once, so the first query may run before any rows have been
		// moved.
		sendBroadcast(DownloadHelper.receiverIntent(this, "muzilla.intent.action.DOWNLOAD_MOVE")
				.setData(DownloadQueue.CONTENT_URI));

		mCursor = managedQuery(Downloaded.CONTENT_URI,
				new String[] { "_id", "title", "artist", "album", "lyric", "_data" }, null, null, "_id");
		setListAdapter(new SimpleCursorAdapter(this, R.layout.search_item, mCursor,
				new String[] { "title", "artist" }, new int[] { R.id.Song, R.id.Artist }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mCursor.moveToPosition(position);
		// By projection index: 5 is _data, the saved file path, used as the play url; 1 to 4 are
		// title, artist, album and lyric.
		StreamStarterActivity.startActivity(this, mCursor.getString(5), mCursor.getString(1),
				mCursor.getString(2), mCursor.getString(3), mCursor.getString(4), false);
	}
}
