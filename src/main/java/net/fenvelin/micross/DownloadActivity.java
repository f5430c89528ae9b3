/*
 * Shows the queue through a managed cursor whose percent column SQLite computes, and flips a row's
 * control flag from a one-item dialog. Pausing only writes control 1, which the download thread
 * sees at its next progress write; resuming writes 0 and broadcasts DOWNLOAD_WAKEUP so the service
 * starts a new thread.
 */
package net.fenvelin.micross;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import net.fenvelin.micross.data.DownloadQueue;
import net.fenvelin.micross.service.DownloadHelper;

/**
 * The download queue with each row's progress, refreshed as rows change. Tapping a row pauses it,
 * or resumes it when paused.
 */
public class DownloadActivity extends ListActivity {
	private Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);
		setTitle(R.string.title_download);

		// Integer percent, e.g. 512 of 2048 bytes gives 25%; while total_bytes is 0 the division
		// gives NULL and the row shows no percent.
		mCursor = managedQuery(DownloadQueue.CONTENT_URI, new String[] { "_id", "title", "artist",
				"(current_bytes * 100 / total_bytes) || '%' AS percent", "control" }, null, null, "_id");
		setListAdapter(new SimpleCursorAdapter(this, R.layout.download_item, mCursor,
				new String[] { "title", "artist", "percent" }, new int[] { R.id.Title, R.id.Artist, R.id.Percent }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		mCursor.moveToPosition(position);
		// Index 4 of the projection is control; 1 means paused.
		final boolean paused = mCursor.getInt(4) == 1;
		final Uri uri = ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, id);
		new AlertDialog.Builder(this)
		.setItems(paused ? R.array.DOWNLOAD_RESUME : R.array.DOWNLOAD_PAUSE, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ContentValues values = new ContentValues();
				values.put("control", paused ? 0 : 1);
				getContentResolver().update(uri, values, null, null);
				if (paused) {
					sendBroadcast(DownloadHelper.receiverIntent(DownloadActivity.this, "muzilla.intent.action.DOWNLOAD_WAKEUP"));
				}
			}
		})
		.show();
	}
}
