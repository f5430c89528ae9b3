/*
 * Builds a fixed list of chart names and, on a tap, hands the name and the URL string read from
 * resources at the same index to RankingActivity.
 */
package net.fenvelin.micross;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The list of charts, one row each; a row opens that chart's tracks in RankingActivity.
 */
public class MusicCharts extends Activity {
	/**
	 * Parallel to CHART_URLS: list position n uses entry n of both, so adding a chart means adding
	 * to both at the same place.
	 */
	private static final String[] CHART_NAMES = { "US Top", "UK Top", "Japan Top", "China Top",
			"Sogou Hot", "Sogou New" };
	private static final int[] CHART_URLS = { R.string.chart_url_us, R.string.chart_url_uk,
			R.string.chart_url_ja, R.string.chart_url_ch, R.string.chart_url_sogou1, R.string.chart_url_sogou2 };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library);
		setTitle(R.string.title_chart);

		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		for (String name : CHART_NAMES) {
			HashMap<String, Object> row = new HashMap<String, Object>();
			row.put("key_row_title", name);
			rows.add(row);
		}
		ListView listView = (ListView) findViewById(R.id.lv_library);
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.library_row, new String[] {"key_row_title"}, new int[] {R.id.row_title}));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The string resource is resolved only on tap, e.g. position 1 passes "UK Top"
				// with the text of chart_url_uk.
				RankingActivity.startActivity(MusicCharts.this, CHART_NAMES[position], getString(CHART_URLS[position]));
			}
		});
	}
}
