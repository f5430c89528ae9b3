/*
 * Checks the local library screens against a registered media provider that holds three songs by
 * two artists. The library's artist row leads to that artist's songs and then to the player, and
 * the folder, playlist and all-songs categories each list their own rows. Category and song
 * screens are opened straight from intents carrying bundle_category_code and, for songs,
 * bundle_row_title.
 */
package net.fenvelin.micross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
	private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();
	/**
	 * Blue River's URI, whose last segment is its audio id; used to add the song to a playlist.
	 */
	private Uri mBlueRiver;

	@Before
	public void insertSongs() {
		// Registered before the inserts, so the songs go to this provider.
		TestSupport.registerMediaStore();
		mBlueRiver = song("Blue River", "Anna Berg", "Open Water", "/sdcard/Music/berg/blue_river.wav");
		song("Paper Moon", "Anna Berg", "Lantern", "/sdcard/Music/berg/paper_moon.wav");
		song("Red Sky", "Milo Grant", "Lantern", "/sdcard/Music/grant/red_sky.wav");
	}

	@Test
	public void artistRowLeadsToItsSongsAndASongToThePlayer() {
		// Storage is reported mounted before the library opens; after setup, the first import is
		// recorded as done.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LibraryActivity library = Robolectric.setupActivity(LibraryActivity.class);
		assertFalse(library.getSharedPreferences("prefs_gml", Context.MODE_PRIVATE).getBoolean("is_first_import", true));

		// Row 1 of the library list opens the artists, one row per artist even though Anna Berg
		// has two songs.
		TestSupport.clickRow(library.mLibraryListView, 1);
		CategoryActivity artists = TestSupport.next(library, CategoryActivity.class);
		ListView list = (ListView) artists.findViewById(R.id.lv_category);
		assertRows(list.getAdapter(), "key_row_title", "Anna Berg", "Milo Grant");

		// Row 0 is Anna Berg, so her two songs are listed.
		TestSupport.clickRow(list, 0);
		SongsActivity songs = TestSupport.next(artists, SongsActivity.class);
		list = (ListView) songs.findViewById(R.id.lv_song);
		assertRows(list.getAdapter(), MediaStore.Audio.Media.TITLE, "Blue River", "Paper Moon");

		TestSupport.clickRow(list, 0);
		Intent player = shadowOf(songs).getNextStartedActivity();
		assertEquals(StreamStarterActivity.class.getName(), player.getComponent().getClassName());
		// The player gets the song's file path as songurl.
		assertEquals("/sdcard/Music/berg/blue_river.wav", player.getStringExtra("songurl"));
		assertEquals("Anna Berg", player.getStringExtra("artist"));
	}

	@Test
	public void foldersPlaylistsAndAllSongsListTheirOwnSongs() {
		// Code 44 lists the parent folders, one row per folder: the two songs under berg give a
		// single row.
		assertRows(category(44).getAdapter(), "key_row_title", "/sdcard/Music/berg", "/sdcard/Music/grant");
		assertRows(songs(44, "/sdcard/Music/grant"), MediaStore.Audio.Media.TITLE, "Red Sky");
		// Code 40 with an empty title lists every song.
		assertRows(songs(40, ""), MediaStore.Audio.Media.TITLE, "Blue River", "Paper Moon", "Red Sky");

		// No playlist yet: empty lists, and nothing fails.
		assertRows(category(45).getAdapter(), "key_row_title");
		assertRows(songs(45, "Road"), MediaStore.Audio.Media.TITLE);

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Playlists.NAME, "Road");
		Uri road = mResolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
		values.clear();
		values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, mBlueRiver.getLastPathSegment());
		// The member row goes under the playlist's own members path and points at Blue River by
		// its audio id.
		mResolver.insert(Uri.withAppendedPath(road, "members"), values);
		assertRows(category(45).getAdapter(), "key_row_title", "Road");
		assertRows(songs(45, "Road"), MediaStore.Audio.Media.TITLE, "Blue River");
	}

	private ListView category(int code) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("bundle_category_code", code);
		return (ListView) Robolectric.buildActivity(CategoryActivity.class, intent).setup().get().findViewById(R.id.lv_category);
	}

	private ListAdapter songs(int code, String title) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SongsActivity.class)
				.putExtra("bundle_category_code", code).putExtra("bundle_row_title", title);
		return ((ListView) Robolectric.buildActivity(SongsActivity.class, intent).setup().get().findViewById(R.id.lv_song)).getAdapter();
	}

	/**
	 * Checks the count first, so a missing or extra row fails before any item is compared; each
	 * item is a map read by key.
	 */
	private static void assertRows(ListAdapter adapter, String key, String... expected) {
		assertEquals(expected.length, adapter.getCount());
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], ((Map<?, ?>) adapter.getItem(i)).get(key));
		}
	}

	/**
	 * Inserts one song into the external audio table and returns its row URI.
	 */
	private Uri song(String title, String artist, String album, String data) {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, title);
		values.put(MediaStore.Audio.Media.ARTIST, artist);
		values.put(MediaStore.Audio.Media.ALBUM, album);
		values.put(MediaStore.Audio.Media.DATA, data);
		return mResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
	}
}
