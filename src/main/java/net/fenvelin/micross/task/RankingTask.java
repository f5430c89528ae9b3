/*
 * Downloads a chart off the UI thread and reports it through Listener: RT_OnBegin, then RT_OnReady
 * once per track in the answer's order, then RT_OnFinished with true only when the fetch failed.
 */
package net.fenvelin.micross.task;

import android.os.AsyncTask;

import java.io.IOException;

import net.fenvelin.micross.utils.Util;

/**
 * Fetches one chart, a plain-text answer of one "track<TAB>artist" line a track, and hands each
 * track to the listener on the UI thread, in order.
 */
public class RankingTask extends AsyncTask<String, String[], Boolean> {

	public interface Listener {
		void RT_OnBegin();

		void RT_OnReady(String trackName, String artist);

		void RT_OnFinished(boolean bError);
	}

	private final Listener mListener;

	public RankingTask(Listener listener) {
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mListener.RT_OnBegin();
	}

	@Override
	protected Boolean doInBackground(String... urls) {
		try {
			// Only urls[0] is read. fetchLines has read the whole answer before this loop runs, so
			// on a failure no track is published, and onProgressUpdate passes on only the first
			// two fields of each line.
			for (String[] track : Util.fetchLines(urls[0], 2)) {
				publishProgress(track);
			}
			return false;
		} catch (IOException e) {
			return true;
		}
	}

	@Override
	protected void onProgressUpdate(String[]... tracks) {
		mListener.RT_OnReady(tracks[0][0], tracks[0][1]);
	}

	@Override
	protected void onPostExecute(Boolean bError) {
		mListener.RT_OnFinished(bError);
	}
}
