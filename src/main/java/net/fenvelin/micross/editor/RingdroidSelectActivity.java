/*
 * Lists all device audio by title through a managed cursor and, on a tap, sets that song's media
 * store URI as the system's default ringtone.
 */
package net.fenvelin.micross.editor;

import android.app.ListActivity;
import android.content.ContentUris;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import net.fenvelin.micross.R;

/**
 * Lists the device's audio; choosing a song sets it as the default ringtone.
 */
public class RingdroidSelectActivity extends ListActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_select);
		setTitle(R.string.title_editor);

		// _ID must be in the projection: SimpleCursorAdapter needs an _id column and supplies it
		// as the id passed to onListItemClick.
		Cursor c = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
				MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				null, null, MediaStore.Audio.Media.TITLE);
		setListAdapter(new SimpleCursorAdapter(this, R.layout.media_select_row, c,
				new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
				new int[] { R.id.row_title, R.id.row_artist }));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// E.g. id 42 gives the external audio URI ending in /42, the row just tapped.
		RingtoneManager.setActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE,
				ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id));
		// The toast follows the call directly; no result is checked.
		Toast.makeText(this, R.string.default_ringtone_success_message, Toast.LENGTH_SHORT).show();
	}
}
