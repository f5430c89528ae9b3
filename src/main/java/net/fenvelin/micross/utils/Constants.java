/*
 * Gives the database folder path, rebuilt from the current external storage root on every call
 * rather than stored.
 */
package net.fenvelin.micross.utils;

import android.os.Environment;

public class Constants {

	/**
	 * The app's folder for its databases on external storage, ending in "/".
	 */
	public static String getAppDBDir() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/micross/db/";
	}
}
