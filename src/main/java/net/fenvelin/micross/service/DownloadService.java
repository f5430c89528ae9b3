/*
 * Each start command rereads the whole queue, rebuilds a DownloadInfo for every row without a
 * running thread, and starts a thread for rows that are ready and may use the current network. A
 * thread marks its row 191, streams the file to external storage, writes progress while the row
 * stays unpaused, then writes the final status; a retryable failure sets an alarm that sends
 * DOWNLOAD_WAKEUP again. The service stops itself once no DownloadInfo has a running thread.
 */
package net.fenvelin.micross.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import net.fenvelin.micross.data.DownloadQueue;

/**
 * Started by DownloadReceiver on DOWNLOAD_WAKEUP: reads the queue, keeps one DownloadInfo a row
 * and downloads each row that is ready on a thread of its own. Stops when nothing runs.
 */
public class DownloadService extends Service {
	/** Each progress write queries the queue and renews the notifications: not for every chunk. */
	private static final long PROGRESS_INTERVAL_MS = 1000;

	/**
	 * Keyed by queue row id; entries are never removed and are replaced on each pass unless their
	 * thread is running.
	 */
	private final HashMap<Integer, DownloadInfo> mDownloads = new HashMap<Integer, DownloadInfo>();
	private DownloadNotification mNotifier;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotifier = new DownloadNotification(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		updateFromProvider();
		// Not restarted after being killed; the next wakeup broadcast starts it again.
		return START_NOT_STICKY;
	}

	private synchronized void updateFromProvider() {
		Cursor c = getContentResolver().query(DownloadQueue.CONTENT_URI, new String[] { "_id", "uri",
				"mimetype", "control", "status", "numfailed", "lastmod", "total_bytes", "current_bytes" },
				null, null, "_id");
		if (c != null) {
			NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			boolean available = network != null && network.isConnected();
			boolean roaming = network != null && network.isRoaming();
			long now = System.currentTimeMillis();
			while (c.moveToNext()) {
				DownloadInfo info = mDownloads.get(c.getInt(0));
				// A running row's DownloadInfo is kept, since its thread updates that object's
				// byte and failure counts.
				if (info != null && info.mHasActiveThread) {
					continue;
				}
				info = new DownloadInfo(c.getInt(0), c.getString(1), "", "", c.getString(2), c.getInt(3),
						c.getInt(4), c.getInt(5), 0, 0, c.getLong(6), c.getInt(7), c.getInt(8), "", false);
				mDownloads.put(info.mId, info);
				if (info.isReadyToStart(now) && info.canUseNetwork(available, roaming)) {
					// Set before the thread starts, so stopIfIdle at the end of this pass sees it
					// and the service stays alive.
					info.mHasActiveThread = true;
					final DownloadInfo started = info;
					new Thread() {
						public void run() {
							download(started);
						}
					}.start();
				}
			}
			c.close();
		}
		updateNotification();
		stopIfIdle();
	}

	/** DownloadNotification keeps its items in one map: the download threads take turns. */
	private void updateNotification() {
		synchronized (mNotifier) {
			mNotifier.updateNotification();
		}
	}

	private synchronized void stopIfIdle() {
		for (DownloadInfo info : mDownloads.values()) {
			if (info.mHasActiveThread) {
				return;
			}
		}
		stopSelf();
	}

	/**
	 * Fetches the row's uri into the download folder. Progress is written at most once a
	 * PROGRESS_INTERVAL_MS, and only while the row's control is 0, so a pause by the user stops the
	 * thread at the next write.
	 */
	private void download(DownloadInfo info) {
		Uri uri = ContentUris.withAppendedId(DownloadQueue.CONTENT_URI, info.mId);
		ContentValues values = new ContentValues();
		values.put("status", 191);
		getContentResolver().update(uri, values, null, null);
		updateNotification();
		// values is reused to collect the final write made after the transfer.
		values.clear();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(info.mUri).openConnection();
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// The HTTP code becomes the status, e.g. 404 counts as an error and as completed
				// in DownloadQueue.
				values.put("status", code);
			} else {
				File dir = new File(Environment.getExternalStorageDirectory(), "micross/download");
				dir.mkdirs();
				// The row id prefix keeps two rows with the same remote name apart, e.g. row 12
				// and /songs/a.mp3 give 12-a.mp3.
				File file = new File(dir, info.mId + "-" + new File(conn.getURL().getPath()).getName());
				// -1 when the server sends no length.
				info.mTotalBytes = conn.getContentLength();
				info.mCurrentBytes = 0;
				ContentValues progress = new ContentValues();
				progress.put("total_bytes", info.mTotalBytes);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(file);
				boolean paused = false;
				try {
					byte[] buffer = new byte[8192];
					int n;
					long lastProgress = 0;
					while (!paused && (n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
						info.mCurrentBytes += n;
						long now = System.currentTimeMillis();
						if (now - lastProgress >= PROGRESS_INTERVAL_MS) {
							lastProgress = now;
							progress.put("current_bytes", info.mCurrentBytes);
							// The provider ANDs "control=0" with the row id, so 0 rows changed
							// means the row was paused or deleted, and the loop ends.
							paused = getContentResolver().update(uri, progress, "control=0", null) == 0;
							updateNotification();
						}
					}
				} finally {
					out.close();
					in.close();
				}
				// A paused row gets only lastmod; its status stays as written above.
				if (!paused) {
					values.put("status", 200);
					values.put("current_bytes", info.mCurrentBytes);
					values.put("_data", file.getPath());
					values.put("mimetype", conn.getContentType());
				}
			}
		} catch (IOException e) {
			// Any I/O failure, including a failed connect or file open, counts as retryable:
			// status 193 and one more failure.
			info.mNumFailed++;
			values.put("status", 193);
			values.put("numfailed", info.mNumFailed);
		}
		info.mLastMod = System.currentTimeMillis();
		values.put("lastmod", info.mLastMod);
		getContentResolver().update(uri, values, null, null);
		if (Integer.valueOf(193).equals(values.getAsInteger("status"))) {
			AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
			// Every retry uses the same PendingIntent, so a later alarm replaces an earlier one;
			// the wakeup rereads the whole queue either way.
			alarms.set(AlarmManager.RTC_WAKEUP, info.restartTime(), PendingIntent.getBroadcast(this, 0,
					DownloadHelper.receiverIntent(this, "muzilla.intent.action.DOWNLOAD_WAKEUP"), 0));
		}
		updateNotification();
		// Cleared only after the final write, so a pass running meanwhile skips this row instead
		// of starting it twice.
		info.mHasActiveThread = false;
		stopIfIdle();
	}
}
