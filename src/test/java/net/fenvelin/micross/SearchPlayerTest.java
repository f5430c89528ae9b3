/*
 * Follows a search through its two choices on the local music server. Downloading one result
 * queues it and wakes the download service; playing another saves it as the last played song and
 * adds it to history, and the home player button then reopens it. A second test checks that a
 * blank keyword and an empty player leave nothing behind.
 */
package net.fenvelin.micross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import net.fenvelin.micross.data.DownloadQueue;
import net.fenvelin.micross.data.History;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SearchPlayerTest {
	private static final String PAPER_MOON = "http://localhost:8765/song/paper_moon.wav";
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void clearDatabases() {
		TestSupport.clearDatabases();
	}

	@Test
	public void searchDownloadsOneSongAndPlaysAnother() throws Exception {
		TestSupport.startMusicServer();
		final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		// The server answers two songs for this keyword; results arrive in the background, hence
		// the wait.
		search(search, "anna berg");
		TestSupport.await(() -> search.getListAdapter().getCount() == 2);

		TestSupport.clickRow(search.getListView(), 0);
		// Choice 1 of the row's dialog is download, which queues the song and sends
		// DOWNLOAD_WAKEUP.
		TestSupport.clickChoice(1);
		Cursor queued = mApp.getContentResolver().query(DownloadQueue.CONTENT_URI, null, null, null, null);
		assertTrue(queued.moveToFirst());
		assertEquals("Blue River", queued.getString(queued.getColumnIndex("title")));
		assertEquals("http://localhost:8765/song/blue_river.wav", queued.getString(queued.getColumnIndex("uri")));
		assertEquals(190, queued.getInt(queued.getColumnIndex("status")));
		queued.close();
		// get(0) is this broadcast because nothing else has been broadcast since the test began.
		assertEquals("muzilla.intent.action.DOWNLOAD_WAKEUP", shadowOf(mApp).getBroadcastIntents().get(0).getAction());

		// Gives the shadow player a 1000 ms song with no preparation delay, so playing it can
		// succeed without real media.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(PAPER_MOON), new ShadowMediaPlayer.MediaInfo(1000, 0));
		TestSupport.clickRow(search.getListView(), 1);
		// Choice 0 is play.
		TestSupport.clickChoice(0);
		TestSupport.next(search, StreamStarterActivity.class);
		// No toast means the stream started without an error.
		assertNull(ShadowToast.getLatestToast());
		// The last played URL is kept in the playback preferences, and the home player button
		// below reopens it.
		assertEquals(PAPER_MOON, mApp.getSharedPreferences("playback", Context.MODE_PRIVATE).getString("url", ""));
		Cursor history = mApp.getContentResolver().query(History.CONTENT_URI, new String[] { "song", "surl" }, null, null, null);
		// moveToLast reads the newest history row.
		assertTrue(history.moveToLast());
		assertEquals("Paper Moon", history.getString(0));
		assertEquals(PAPER_MOON, history.getString(1));
		history.close();

		Activity home = TestSupport.launch();
		home.findViewById(R.id.btn_player).performClick();
		Intent player = shadowOf(home).getNextStartedActivity();
		assertEquals(PAPER_MOON, player.getStringExtra("songurl"));
		assertEquals("Anna Berg", player.getStringExtra("artist"));
	}

	@Test
	public void emptyKeywordOrNothingToPlaySaysSoAndKeepsNothing() throws Exception {
		SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
		// A keyword of only spaces counts as empty, and nothing is searched.
		search(search, "  ");
		assertEquals(search.getString(R.string.dialog_search_msg), ShadowToast.getTextOfLatestToast());
		assertEquals(0, search.getListAdapter().getCount());

		Activity home = TestSupport.launch();
		home.findViewById(R.id.btn_player).performClick();
		TestSupport.next(home, StreamStarterActivity.class);
		// With no saved song, the player screen fails with a toast and writes neither the
		// preference nor history.
		assertEquals(home.getString(R.string.fail_to_start_stream), ShadowToast.getTextOfLatestToast());
		assertFalse(mApp.getSharedPreferences("playback", Context.MODE_PRIVATE).contains("url"));
		Cursor history = mApp.getContentResolver().query(History.CONTENT_URI, null, null, null, null);
		assertEquals(0, history.getCount());
		history.close();
	}

	private static void search(SearchActivity search, String keyword) {
		((EditText) search.findViewById(R.id.Keyword)).setText(keyword);
		search.findViewById(R.id.SearchBtn).performClick();
	}
}
