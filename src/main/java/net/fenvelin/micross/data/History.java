package net.fenvelin.micross.data;

import android.net.Uri;

/**
 * The played-song history that HistoryProvider serves: columns song, artist, album, surl, aurl.
 */
public class History {
	public static final Uri CONTENT_URI = Uri.parse("content://net.fenvelin.micross.history/history");
}
