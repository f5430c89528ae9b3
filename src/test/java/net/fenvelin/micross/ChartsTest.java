/*
 * Checks chart screens against the local music server: opening a chart from the chart list,
 * keeping every track across a rotation mid-load, and ending empty with an error when the chart
 * cannot be fetched. Each test waits for the header's progress view to turn GONE as the sign that
 * loading has ended.
 */
package net.fenvelin.micross;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fenvelin.micross.task.RankingTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ChartsTest {

	/**
	 * Runs before every test; startMusicServer starts the server only once per run.
	 */
	@Before
	public void startService() throws Exception {
		TestSupport.startMusicServer();
	}

	@Test
	public void chartRowShowsItsTracksInRankOrder() throws Exception {
		MusicCharts charts = Robolectric.setupActivity(MusicCharts.class);
		// Row 1 of the chart list is the chart titled UK Top.
		TestSupport.clickRow((ListView) charts.findViewById(R.id.lv_library), 1);
		final RankingActivity ranking = TestSupport.next(charts, RankingActivity.class);
		assertEquals("UK Top", ((TextView) ranking.findViewById(R.id.ViewTitle)).getText().toString());
		// Loading runs on a background task, so the test pumps the main looper until the progress
		// view is hidden.
		TestSupport.await(() -> ranking.findViewById(R.id.LoadingProg).getVisibility() == View.GONE);
		// Listed in the server's order; the adapter items are the track names alone.
		String[] tracks = { "Night Train", "Blue River", "Red Sky" };
		assertEquals(tracks.length, ranking.getListAdapter().getCount());
		for (int i = 0; i < tracks.length; i++) {
			assertEquals(tracks[i], ranking.getListAdapter().getItem(i));
		}
		ranking.findViewById(R.id.BackBtn).performClick();
		assertTrue(ranking.isFinishing());
	}

	@Test
	public void chartRotatedWhileLoadingStillShowsAllItsTracks() throws Exception {
		// Started directly with rname and rurl extras, so the rotation can come while the chart is
		// still loading.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class)
				.putExtra("rname", "US Top").putExtra("rurl", "http://localhost:8765/chart/us");
		ActivityController<RankingActivity> controller = Robolectric.buildActivity(RankingActivity.class, intent).create().start().resume();
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange recreates the activity, and the tracks fetched for the first
		// instance must still reach the new one.
		final RankingActivity rotated = controller.configurationChange(landscape).get();
		TestSupport.await(() -> rotated.findViewById(R.id.LoadingProg).getVisibility() == View.GONE);
		assertEquals(3, rotated.getListAdapter().getCount());
		assertEquals("Paper Moon", rotated.getListAdapter().getItem(2));
	}

	@Test
	public void chartThatCannotBeFetchedEndsEmptyWithAnError() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingActivity.class)
				.putExtra("rname", "Gone").putExtra("rurl", "http://localhost:1/chart/us");
		final RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class, intent).setup().get();
		TestSupport.await(() -> ranking.findViewById(R.id.LoadingProg).getVisibility() == View.GONE);
		assertEquals(0, ranking.getListAdapter().getCount());

		// Drives RankingTask on its own: an unreachable host and a chart path the server does not
		// serve must both give begin and then finished true with no track between, because
		// fetchLines throws before any track is published.
		for (String url : new String[] { "http://localhost:1/chart/us", "http://localhost:8765/chart/none" }) {
			final List<String> calls = new ArrayList<String>();
			new RankingTask(new RankingTask.Listener() {
				public void RT_OnBegin() {
					calls.add("begin");
				}

				public void RT_OnReady(String trackName, String artist) {
					calls.add(trackName);
				}

				public void RT_OnFinished(boolean bError) {
					calls.add("finished " + bError);
				}
			}).execute(url);
			// More than one call means RT_OnFinished has arrived after RT_OnBegin.
			TestSupport.await(() -> calls.size() > 1);
			assertEquals(Arrays.asList("begin", "finished true"), calls);
		}
	}
}
