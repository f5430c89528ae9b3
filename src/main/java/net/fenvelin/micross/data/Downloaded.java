/*
 * Holds only the URI of the finished-downloads table, on DownloadsProvider's authority.
 */
package net.fenvelin.micross.data;

import android.net.Uri;

/**
 * The finished downloads, moved here from the queue by DownloadReceiver's DOWNLOAD_MOVE.
 */
public class Downloaded {
	public static final Uri CONTENT_URI = Uri.parse("content://" + DownloadsProvider.AUTHORITY + "/downloaded");
}
