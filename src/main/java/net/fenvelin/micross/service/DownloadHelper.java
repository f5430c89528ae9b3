/*
 * Shared by the download screens and service: builds explicit intents for DownloadReceiver and
 * holds one Random.
 */
package net.fenvelin.micross.service;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.Random;

public class DownloadHelper {
	/** Spreads the retry times of failed downloads (DownloadInfo.restartTime). */
	public static Random sRandom = new Random(SystemClock.uptimeMillis());

	/**
	 * An intent with one of the muzilla.intent.action.DOWNLOAD_* actions, sent explicitly to
	 * DownloadReceiver.
	 */
	public static Intent receiverIntent(Context context, String action) {
		Intent intent = new Intent(action);
		// Naming the class in this package delivers the broadcast only to DownloadReceiver, not to
		// other apps.
		intent.setClassName(context.getPackageName(), DownloadReceiver.class.getName());
		return intent;
	}
}
