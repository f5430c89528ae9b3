/*
 * Checks how download notifications follow rows in the download queue. Two rows go in through the
 * content resolver: one with control 1 and one with control 0 and a byte count. Each call to
 * updateNotification is expected to post one notification per running row, keyed by that row's id,
 * and to post a finished row only once.
 */
package net.fenvelin.micross.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import net.fenvelin.micross.R;
import net.fenvelin.micross.TestSupport;
import net.fenvelin.micross.data.DownloadQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadNotificationTest {

	@Test
	public void runningDownloadShowsItsProgressAndAFinishedOneIsPostedOnce() {
		TestSupport.clearDatabases();
		Application app = RuntimeEnvironment.getApplication();
		ContentResolver resolver = app.getContentResolver();
		ContentValues values = new ContentValues();
		values.put("title", "Red Sky");
		values.put("artist", "Milo Grant");
		// The status and control columns use raw numbers. The test only requires that the row with
		// control 1 gets no notification and the row with control 0 does.
		values.put("status", 191);
		values.put("control", 1);
		// The new row's id comes from the last path segment of the returned Uri. The test then
		// looks notifications up by that id, so the notifier must post each one under its row id.
		int paused = Integer.parseInt(resolver.insert(DownloadQueue.CONTENT_URI, values).getLastPathSegment());
		// The same values object is reused, so the running row shares the title, artist and status
		// of the row with control 1.
		values.put("control", 0);
		values.put("current_bytes", 25);
		values.put("total_bytes", 200);
		Uri running = resolver.insert(DownloadQueue.CONTENT_URI, values);
		int id = Integer.parseInt(running.getLastPathSegment());

		DownloadNotification notifier = new DownloadNotification(app);
		notifier.updateNotification();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager manager = shadowOf(notifications);
		assertNull(manager.getNotification(paused));
		Notification n = manager.getNotification(id);
		// Masking with FLAG_ONGOING_EVENT checks that this flag is set without caring about any
		// other flags.
		assertEquals(Notification.FLAG_ONGOING_EVENT, n.flags & Notification.FLAG_ONGOING_EVENT);
		// contentView is a RemoteViews. Applying it inflates real views, so the texts set on it
		// can be read back.
		View view = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Red Sky", ((TextView) view.findViewById(R.id.title)).getText().toString());
		assertEquals("Milo Grant", ((TextView) view.findViewById(R.id.description)).getText().toString());
		// 25 of 200 bytes is 12.5 percent, and the expected text is 12%. The fraction is dropped
		// rather than rounded half up to 13.
		assertEquals("12%", ((TextView) view.findViewById(R.id.progress_text)).getText().toString());

		// The values still hold control 0 and the byte counts, so only the status changes on the
		// running row.
		values.put("status", 200);
		resolver.update(running, values, null, null);
		notifier.updateNotification();
		// Comparing the flags for equality, not by a mask, checks that the ongoing flag is gone
		// and that the finished notification is only auto-cancelled.
		assertEquals(Notification.FLAG_AUTO_CANCEL, manager.getNotification(id).flags);
		// Cancelling everything stands in for the user dismissing the notification. The next
		// update must not post it again, or the size would not be 0.
		notifications.cancelAll();
		notifier.updateNotification();
		assertEquals(0, manager.size());
	}
}
