/*
 * Takes a song's urls and labels as intent extras, shows the labels, and streams the url with a
 * MediaPlayer held until the activity is destroyed. Only after playback starts are the song
 * details committed to the "playback" preferences and a row inserted into History.
 */
package net.fenvelin.micross;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import net.fenvelin.micross.data.History;

/**
 * Plays one song from its url. A song that starts is saved as the last track, which Home >
 * Player resumes, and added to the history.
 */
public class StreamStarterActivity extends Activity {
	private static final String P_SONGURL = "songurl";
	private static final String P_SONG = "song";
	private static final String P_ARTIST = "artist";
	private static final String P_ALBUM = "album";
	private static final String P_LYRICURL = "lyricurl";
	private static final String P_RESUME = "resume";

	/**
	 * onCreate reads the extras without a null check, so the activity is meant to be started
	 * through this method.
	 */
	public static void startActivity(Context ctx, String songurl, String song, String artist,
			String album, String lyricurl, boolean resume) {
		Intent intent = new Intent(ctx, StreamStarterActivity.class);
		intent.putExtra(P_SONGURL, songurl);
		intent.putExtra(P_SONG, song);
		intent.putExtra(P_ARTIST, artist);
		intent.putExtra(P_ALBUM, album);
		intent.putExtra(P_LYRICURL, lyricurl);
		intent.putExtra(P_RESUME, resume);
		ctx.startActivity(intent);
	}

	private MediaPlayer mPlayer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.streamstarter);

		Bundle extras = getIntent().getExtras();
		String songurl = extras.getString(P_SONGURL);
		String song = extras.getString(P_SONG);
		String artist = extras.getString(P_ARTIST);
		String album = extras.getString(P_ALBUM);
		((TextView) findViewById(R.id.Song)).setText(song);
		((TextView) findViewById(R.id.Artist)).setText(artist);
		((TextView) findViewById(R.id.Album)).setText(album);

		try {
			// A null or empty url takes the same path as a failed stream: a toast and nothing
			// saved.
			if (songurl == null || songurl.length() == 0) {
				throw new IOException("nothing to play");
			}
			// Assigned before setDataSource, so a player that then fails to prepare is still
			// released in onDestroy.
			mPlayer = new MediaPlayer();
			mPlayer.setDataSource(songurl);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Toast.makeText(this, R.string.fail_to_start_stream, Toast.LENGTH_LONG).show();
			return;
		}

		// commit writes synchronously, so the last track is on disk before the history insert.
		getSharedPreferences("playback", Activity.MODE_PRIVATE).edit()
		.putString("song", song)
		.putString("artist", artist)
		.putString("album", album)
		.putString("url", songurl)
		.putString("lyricurl", extras.getString(P_LYRICURL))
		.commit();

		// History gets no lyric url; its aurl column is left unset.
		ContentValues values = new ContentValues();
		values.put("song", song);
		values.put("artist", artist);
		values.put("album", album);
		values.put("surl", songurl);
		getContentResolver().insert(History.CONTENT_URI, values);
	}

	@Override
	public void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		super.onDestroy();
	}
}
