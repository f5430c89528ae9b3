/*
 * Shared helpers for the Robolectric tests: launching activities as the system would, following an
 * activity's last start request, pumping the main looper until background work lands, clicking
 * rows and dialog items, and reading or clearing the app's providers. The music server is started
 * at most once per test JVM, since its flag is static.
 */
package net.fenvelin.micross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;

import media.MediaStoreStub;
import net.fenvelin.micross.data.DownloadQueue;
import net.fenvelin.micross.data.Downloaded;
import net.fenvelin.micross.data.History;
import music.MusicServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app's parts as the program joins them, and the stand-ins beside it. */
public class TestSupport {
	private static boolean sServerStarted = false;

	/** The launcher activity of the manifest, started as the launcher starts it. */
	public static Activity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Limited to this package, so the launcher entry resolved is the one in this app's
		// manifest.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(app, info.activityInfo.name);
		// The activity is built from the resolved class name, so a change of launcher in the
		// manifest needs no change to the tests.
		return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Starts the activity that {@code from} asked for last, which must be of the expected class. */
	public static <T extends Activity> T next(ContextWrapper from, Class<T> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** The music service stand-in on this machine, unless one runs already. */
	public static synchronized void startMusicServer() throws IOException {
		if (!sServerStarted) {
			try {
				// A BindException means the port is already taken, and it is treated as a server
				// left from an earlier run; the flag is set either way, so no later test tries
				// again.
				MusicServer.start(MusicServer.PORT);
			} catch (BindException alreadyRunning) {
			}
			sServerStarted = true;
		}
	}

	/** The app's databases outlive a test under Robolectric: each test that uses them starts empty. */
	public static void clearDatabases() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		for (Uri uri : new Uri[] { History.CONTENT_URI, DownloadQueue.CONTENT_URI, Downloaded.CONTENT_URI }) {
			// A null selection deletes every row of each provider.
			resolver.delete(uri, null, null);
		}
	}

	/** One column of the first row that a content URI answers, or null when it has none. */
	public static String column(Uri uri, String column) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, new String[] { column }, null, null, null);
		// Reads the first row only; a null column value also comes back as null.
		String value = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return value;
	}

	public static MediaStoreStub registerMediaStore() {
		return Robolectric.setupContentProvider(MediaStoreStub.class, "media");
	}

	/** Runs the main looper until the condition holds, for ten seconds at the most. */
	public static void await(Callable<Boolean> condition) throws Exception {
		// 500 rounds of a 20 ms sleep make the ten seconds; idling between sleeps lets results
		// posted to the main thread run.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not reached");
	}

	/** Taps a row of a list, as a finger does. */
	public static void clickRow(ListView list, int position) {
		// No view is passed; the item id comes from the adapter at that position.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		idle();
	}

	/** Taps a choice of the dialog shown last. */
	public static void clickChoice(int position) {
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
		idle();
	}

	public static void idle() {
		// Runs what is already queued on the main looper, such as click handlers and dialog
		// callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
