// Stand-in for the ad service, which is not rebuilt here: the ad slot stays empty.
package net.fenvelin.micross;

import android.app.Activity;

/**
 * Stand-in for the ad service, which is not rebuilt here: both calls leave the ad slot empty.
 */
public class AdsView {
	/**
	 * Returns at once without touching the activity or its layout.
	 */
	public static void createAdWhirl(Activity activity) {
	}

	/**
	 * Likewise empty; a null activity is accepted.
	 */
	public static void createQWAd(Activity activity) {
	}
}
