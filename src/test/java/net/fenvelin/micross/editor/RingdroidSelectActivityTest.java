/*
 * Checks that the song picker lists audio from the media store and that tapping a row makes that
 * song the default ringtone. The test fills the store between two activity launches and confirms
 * the result both through the ringtone setting and the toast text.
 */
package net.fenvelin.micross.editor;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import net.fenvelin.micross.R;
import net.fenvelin.micross.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingdroidSelectActivityTest {

	@Test
	public void chosenSongBecomesTheDefaultRingtone() {
		TestSupport.registerMediaStore();
		// The first activity is set up before any insert, so its list must start with no rows.
		RingdroidSelectActivity empty = Robolectric.setupActivity(RingdroidSelectActivity.class);
		assertEquals(0, empty.getListAdapter().getCount());

		ContentValues values = new ContentValues();
		values.put(MediaStore.Audio.Media.TITLE, "Red Sky");
		values.put(MediaStore.Audio.Media.ARTIST, "Milo Grant");
		values.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/red_sky.wav");
		empty.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		// The same values are reused and only the title changes, so the two rows differ in title
		// alone; only the second row's Uri is kept for the final check.
		values.put(MediaStore.Audio.Media.TITLE, "Blue River");
		Uri blueRiver = empty.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

		// A second activity is set up after the inserts so that its list is loaded with both rows.
		RingdroidSelectActivity picker = Robolectric.setupActivity(RingdroidSelectActivity.class);
		assertEquals(2, picker.getListAdapter().getCount());
		// Row 0 must map to Blue River, the second insert, so the test expects the list in an
		// order other than insertion order.
		TestSupport.clickRow(picker.getListView(), 0);
		assertEquals(blueRiver, RingtoneManager.getActualDefaultRingtoneUri(picker, RingtoneManager.TYPE_RINGTONE));
		assertEquals(picker.getString(R.string.default_ringtone_success_message), ShadowToast.getTextOfLatestToast());
	}
}
