/*
 * Small helpers for screens and networking; fetchLines is what chart loading depends on, turning a
 * tab-separated text answer into a list of field arrays.
 */
package net.fenvelin.micross.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import net.fenvelin.micross.R;

public class Util {

	/**
	 * A cancelable progress dialog that tells a download is under way.
	 */
	public static Dialog createDownloadDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setTitle(R.string.title_download);
		dialog.setMessage(activity.getString(R.string.INFO_DOWNLOAD_STARTED));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

	/**
	 * The context is not used; only the external storage state is read.
	 */
	public static boolean isSdCardMounted(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Fetches a plain-text answer of the music service: one record a line, its fields split by
	 * tabs. Any answer but 200, or a line with fewer than minFields fields, is an IOException.
	 */
	public static List<String[]> fetchLines(String url, int minFields) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Checked before reading, so the body of an error answer is never parsed as records.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			List<String[]> lines = new ArrayList<String[]>();
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are skipped rather than failing the minFields check.
				if (line.length() == 0)
					continue;
				// The -1 limit keeps trailing empty fields: a title followed by a tab splits into
				// two fields, the second empty, and passes minFields 2, where the default split
				// would give one.
				String[] fields = line.split("\t", -1);
				if (fields.length < minFields) {
					throw new IOException("bad line: " + line);
				}
				lines.add(fields);
			}
			return lines;
		} finally {
			// Runs on success and on every exception, so no connection is left open.
			conn.disconnect();
		}
	}
}
