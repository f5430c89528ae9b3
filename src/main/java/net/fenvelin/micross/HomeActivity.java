/*
 * Serves as the app's home screen: each button starts another activity, and the player button
 * first rebuilds the last track from the "playback" preferences file. Dialogs are requested by id
 * through showDialog, and onCreateDialog builds each one the first time that id is shown. The Back
 * key is intercepted so that leaving goes through a confirmation dialog instead of closing the
 * screen at once.
 */
package net.fenvelin.micross;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import net.fenvelin.micross.editor.RingdroidSelectActivity;
import net.fenvelin.micross.utils.Util;

public class HomeActivity extends Activity {

	/**
	 * Keys the player button reads from the "playback" preferences file; a key that has never been
	 * stored comes back as an empty string.
	 */
	private static final String P_SONG = "song";
	private static final String P_ARTIST = "artist";
	private static final String P_ALBUM = "album";
	
	private static final String P_SONGURL = "url";
	private static final String P_LYRICURL = "lyricurl";

	/**
	 * Dialog ids passed to showDialog; onCreateDialog switches on them, so each id must stay
	 * distinct from the others and from the 10000 case handled there.
	 */
	public static final int DLG_RATEME = 51000;
	public static final int DLG_SHARE = 52000;
	public static final int DLG_CONFIRM_EXIT = 53000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);

		AdsView.createAdWhirl(this);

		// Search button
		final Button btnSearch = (Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SearchActivity.startActivity(HomeActivity.this);
			}
		});

		// Chart button
		final Button btnCharts = (Button) findViewById(R.id.btn_chart);
		btnCharts.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, MusicCharts.class));
			}
		});
		
		// Download button
		final Button btnDownload = (Button) findViewById(R.id.btn_download);
		btnDownload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(HomeActivity.this, DownloadActivity.class));
			}
		});
		
		// Library button
		final Button btnLibrary = (Button) findViewById(R.id.btn_library);
		btnLibrary.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, LibraryActivity.class);
				startActivity(i);
			}
		});
		
		// Player button
		final Button btnPlayer = (Button) findViewById(R.id.btn_player);
		btnPlayer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The preferences are read on every click rather than once in onCreate, so the
				// player always gets the values last saved, or empty strings when nothing was
				// saved yet.
				SharedPreferences playback = getSharedPreferences("playback", Activity.MODE_PRIVATE);
				final String artist	= playback.getString(P_ARTIST, "");
				final String song	= playback.getString(P_SONG, "");
				final String album	= playback.getString(P_ALBUM, "");
				final String songurl = playback.getString(P_SONGURL, "");
				final String lyricurl = playback.getString(P_LYRICURL, "");
				
				StreamStarterActivity.startActivity(HomeActivity.this, songurl, song, artist, album, lyricurl, true);
			}
		});
		
		// Editor button
		final Button btnEditor = (Button) findViewById(R.id.btn_editor);
		btnEditor.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(HomeActivity.this, RingdroidSelectActivity.class);
				startActivity(i);
			}
		});
		
		// Rating button
		final Button btnRating = (Button) findViewById(R.id.btn_rate);
		btnRating.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On the first call, showDialog builds the dialog through onCreateDialog; later
				// calls show the same dialog again.
				showDialog(DLG_RATEME);
			}
		});
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		switch (id) {		
		case DLG_RATEME:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Rate me in market")
			.setMessage("If you like G-Tunes Music Lite, please rate it in Android Market. Thanks a lot.")
			.setPositiveButton("Rate me", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton) {
					// Any exception is caught and ignored, such as ActivityNotFoundException when
					// no installed app handles the market scheme, so the click just closes the
					// dialog.
					try {
						// The query is built from this class's Java package name, so it searches
						// the store for a package with that name.
						Uri uri = Uri.parse("market://search?q=pname:"
								+ HomeActivity.class.getPackage().getName());
						startActivity(new Intent(Intent.ACTION_VIEW, uri));
					} catch (Exception e) {
					}
				}	
			})
			.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				// The empty listener still gives the dialog a "Later" button; AlertDialog
				// dismisses itself on any button press.
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setCancelable(true)
			.create();
			break;
		case DLG_SHARE:
			dialog = new AlertDialog.Builder(this)
			.setTitle("Share to friends")
			.setMessage("If you like G-Tunes Music Lite, you can share app to your friends. Thanks a lot.")
			.setPositiveButton("Share to", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					try {
						// The share text takes the app name from resources and ends with a store
						// link built from the application's package name.
						String noti = "The app of "+getString(R.string.app_name)+" provides millions of songs for you to enjoy online listening with brilliant sound quality or download for free." +
								"Therefore I highly recommend it to you, sincerely hope you will love it. http://market.android.com/details?id="+getApplication().getPackageName();
						Browser.sendString(HomeActivity.this, noti);
					} catch (Exception e) {
					}
				}	
			})
			.setNegativeButton("Later", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			.setCancelable(true)
			.create();
			break;
		case DLG_CONFIRM_EXIT:
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.quit)
			.setIcon(android.R.drawable.ic_dialog_info)
			.setMessage(R.string.confirm_quit)
			.setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// finish() closes only this activity, and only after the user confirms.
					finish();
				}
			})
			.setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			})
			.setCancelable(true)
			.create();
			break;
		case 10000:
			// Id 10000 is built by Util.createDownloadDialog rather than here.
			dialog = Util.createDownloadDialog(this);
			break;
		default:
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = false;
		// Returning true consumes Back, so the default behaviour that would finish the activity
		// never runs; every other key goes to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			showDialog(DLG_CONFIRM_EXIT);
			res = true;
		}
		else {
			res = super.onKeyDown(keyCode, event);
		}
		return res;
	}

}
