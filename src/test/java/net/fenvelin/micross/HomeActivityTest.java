/*
 * Walks the launcher screen: each section button must start its own activity, the rate and share
 * dialogs must appear, and the back key must ask before quitting. Dialog buttons are clicked on
 * the most recently shown dialog, and the main looper is then idled so their handlers run.
 */
package net.fenvelin.micross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import net.fenvelin.micross.editor.RingdroidSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void buttonsOpenTheirSectionsAndBackAsksBeforeQuitting() throws Exception {
		Activity home = TestSupport.launch();
		assertTrue(home instanceof HomeActivity);
		// The two arrays pair by index: button i must start sections[i].
		int[] buttons = { R.id.btn_search, R.id.btn_chart, R.id.btn_download, R.id.btn_library, R.id.btn_player, R.id.btn_editor };
		Class<?>[] sections = { SearchActivity.class, MusicCharts.class, DownloadActivity.class, LibraryActivity.class,
				StreamStarterActivity.class, RingdroidSelectActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			home.findViewById(buttons[i]).performClick();
			assertEquals(sections[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}

		home.findViewById(R.id.btn_rate).performClick();
		// The positive button of the rate dialog must open the market search for this package.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://search?q=pname:net.fenvelin.micross", shadowOf(home).getNextStartedActivity().getDataString());

		home.showDialog(HomeActivity.DLG_SHARE);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The test expects id 10000 to give a ProgressDialog that is showing.
		home.showDialog(10000);
		Dialog download = ShadowDialog.getLatestDialog();
		assertTrue(download instanceof ProgressDialog && download.isShowing());
		download.dismiss();

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back must be consumed, showing the quit confirmation instead of finishing.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(home.getString(R.string.confirm_quit), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		// Declining keeps the activity; the second back then accepts and finishes it.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	private static void click(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		TestSupport.idle();
	}
}
