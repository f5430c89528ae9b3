/*
 * Holds the queue's URI and classifies status codes: e.g. 404 is an error and completed, 200
 * completed only, 191 neither.
 */
package net.fenvelin.micross.data;

import android.net.Uri;

/**
 * The download queue that DownloadsProvider serves. Status 190 queued, 191 downloading, 193
 * waiting to retry, 200 done, 400 to 599 failed.
 */
public class DownloadQueue {
	public static final Uri CONTENT_URI = Uri.parse("content://" + DownloadsProvider.AUTHORITY + "/queue");

	public static boolean isStatusError(int status) {
		return status >= 400 && status < 600;
	}

	public static boolean isStatusCompleted(int status) {
		return status == 200 || isStatusError(status);
	}
}
