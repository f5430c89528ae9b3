/*
 * Runs queued downloads end to end: a row is inserted into the download queue, a DOWNLOAD_WAKEUP
 * broadcast is sent, and the service runs until it stops itself; the row's columns, the
 * notification, the retry alarm and the screens they open are then checked. Each test starts with
 * empty databases, and a row's notification id is the row id taken from its URI.
 */
package net.fenvelin.micross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import net.fenvelin.micross.data.DownloadQueue;
import net.fenvelin.micross.data.Downloaded;
import net.fenvelin.micross.service.DownloadHelper;
import net.fenvelin.micross.service.DownloadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	private ShadowNotificationManager mNotifications;

	@Before
	public void setUp() throws Exception {
		TestSupport.startMusicServer();
		TestSupport.clearDatabases();
		// Kept so the tests can read the notifications the service posts.
		mNotifications = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void queuedSongIsDownloadedNotifiedOpenedAndMoved() throws Exception {
		final Uri row = queue("http://localhost:8765/song/red_sky.wav");
		wakeUp();
		// The service has finished by now, since wakeUp waits until it stops itself.
		assertEquals("200", TestSupport.column(row, "status"));

		File file = new File(TestSupport.column(row, "_data"));
		// The file on disk and the row's byte count must agree with the size of the server's song.
		assertEquals(2444, file.length());
		assertEquals("2444", TestSupport.column(row, "current_bytes"));
		assertEquals("audio/wav", TestSupport.column(row, "mimetype"));
		Notification done = mNotifications.getNotification((int) Long.parseLong(row.getLastPathSegment()));
		assertEquals(android.R.drawable.stat_sys_download_done, done.icon);
		// After the download finishes, the row's visibility reads 1, where queue inserted 0.
		assertEquals("1", TestSupport.column(row, "visibility"));

		// Sending the notification's intent must open the file itself, with its type, in a viewer.
		done.contentIntent.send();
		TestSupport.idle();
		Intent view = shadowOf(mApp).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("audio/wav", view.getType());

		MyDownloadsActivity downloads = Robolectric.setupActivity(MyDownloadsActivity.class);
		TestSupport.await(() -> downloads.getListAdapter().getCount() == 1);
		// Opening the downloads list removes the row from the queue, so its _id column reads null
		// while the list shows the song.
		assertEquals(null, TestSupport.column(row, "_id"));
		TestSupport.clickRow(downloads.getListView(), 0);
		Intent player = shadowOf(downloads).getNextStartedActivity();
		// A tap plays the local file by its path, not by the URL it was fetched from.
		assertEquals(file.getPath(), player.getStringExtra("songurl"));
		assertEquals("Red Sky", player.getStringExtra("song"));
	}

	@Test
	public void missingSongFailsAndUnreachableServiceWaitsToRetry() throws Exception {
		final Uri missing = queue("http://localhost:8765/song/none.wav");
		final Uri unreachable = queue("http://localhost:1/song/red_sky.wav");
		wakeUp();
		// An answer from the server is stored as its HTTP status; the unreachable host gets 193
		// and one counted failure.
		assertEquals("404", TestSupport.column(missing, "status"));
		assertEquals("193", TestSupport.column(unreachable, "status"));

		Notification failed = mNotifications.getNotification((int) Long.parseLong(missing.getLastPathSegment()));
		assertEquals(android.R.drawable.stat_notify_error, failed.icon);
		assertEquals(mApp.getString(R.string.notification_download_failed), shadowOf(failed).getContentText());

		assertEquals("1", TestSupport.column(unreachable, "numfailed"));
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertNotNull(alarm);
		long lastmod = Long.parseLong(TestSupport.column(unreachable, "lastmod"));
		// The retry is due 30 to 60 seconds after the failure: with lastmod 1000, the alarm must
		// fall between 31000 and 61000.
		assertTrue(alarm.getTriggerAtMs() >= lastmod + 30000 && alarm.getTriggerAtMs() <= lastmod + 60000);
		assertEquals("muzilla.intent.action.DOWNLOAD_WAKEUP", shadowOf(alarm.operation).getSavedIntent().getAction());

		// Woken again before the backoff has passed, the failed row waits.
		wakeUp();
		assertEquals("1", TestSupport.column(unreachable, "numfailed"));

		// The failed notification opens the list, where a tap pauses a row and the next resumes it.
		failed.contentIntent.send();
		TestSupport.idle();
		DownloadActivity list = TestSupport.next(mApp, DownloadActivity.class);
		// Both rows are listed in the order they were queued, so row 1 is the unreachable one, as
		// its control column below confirms.
		assertEquals(2, list.getListAdapter().getCount());
		TestSupport.clickRow(list.getListView(), 1);
		TestSupport.clickChoice(0);
		assertEquals("1", TestSupport.column(unreachable, "control"));
		// Cleared so that get(0) below is the broadcast sent by the resume alone.
		shadowOf(mApp).clearBroadcastIntents();
		TestSupport.clickRow(list.getListView(), 1);
		TestSupport.clickChoice(0);
		assertEquals("0", TestSupport.column(unreachable, "control"));
		assertEquals("muzilla.intent.action.DOWNLOAD_WAKEUP", shadowOf(mApp).getBroadcastIntents().get(0).getAction());
	}

	/**
	 * Inserts a queue row with the fields the service reads; the title and artist are the same for
	 * every row.
	 */
	private Uri queue(String url) {
		ContentValues values = new ContentValues();
		values.put("uri", url);
		values.put("title", "Red Sky");
		values.put("artist", "Milo Grant");
		values.put("status", 190);
		values.put("control", 0);
		values.put("visibility", 0);
		return mApp.getContentResolver().insert(DownloadQueue.CONTENT_URI, values);
	}

	/**
	 * DOWNLOAD_WAKEUP to DownloadReceiver, which starts the service, run here as Android would,
	 * until it stops itself.
	 */
	private void wakeUp() throws Exception {
		mApp.sendBroadcast(DownloadHelper.receiverIntent(mApp, "muzilla.intent.action.DOWNLOAD_WAKEUP"));
		TestSupport.idle();
		Intent start = shadowOf(mApp).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		// Robolectric only records the start request, so the service is built here and given the
		// recorded intent.
		DownloadService service = Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1).get();
		// Waiting for stopSelf makes every queued row's outcome final before the test reads it.
		TestSupport.await(() -> shadowOf(service).isStoppedBySelf());
	}
}
