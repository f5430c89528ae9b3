/*
 * Shows a ranking list whose title and source URL arrive as intent extras, packed by the static
 * startActivity helper. A RankingTask fetches the list and calls back into this activity: it shows
 * the header's progress while loading and adds each track and artist to the adapter as it arrives.
 * When the load has finished, the filled adapter is kept across configuration changes; a load
 * still running is cancelled and started again by the new instance.
 */
package net.fenvelin.micross;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.fenvelin.micross.task.RankingTask;
import net.fenvelin.micross.utils.HeaderViewHelper;

public class RankingActivity extends ListActivity implements RankingTask.Listener {

	private static final String P_RANKNAME = "rname";
	private static final String P_RANKURL = "rurl";
	
	/**
	 * Stores the ranking name and URL under the same keys that onCreate reads back.
	 */
	public static void startActivity(Context ctx, String rankName, String rankURL) {
		Intent intent = new Intent(ctx, RankingActivity.class);
		intent.putExtra(P_RANKNAME, rankName);
		intent.putExtra(P_RANKURL, rankURL);
		ctx.startActivity(intent);
	}
	
	private HeaderViewHelper mHeaderView	= null;
	private MyAdapter mAdapter				= null;
	private RankingTask mTask				= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ranking);
		
		AdsView.createQWAd(this);

		// The extras must exist, since the title and URL are read from them without a null check.
		final Bundle bundle = getIntent().getExtras();
		
		// Setup title
		mHeaderView = new HeaderViewHelper(this);
		mHeaderView.setTitle(bundle.getString(P_RANKNAME));
		mHeaderView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		// Setup adapter
		mAdapter = (MyAdapter) getLastNonConfigurationInstance();
		if(mAdapter == null) {
			mAdapter = new MyAdapter(this);
			setListAdapter(mAdapter);
			
			// Start task
			mTask = new RankingTask(this);
			// The ranking URL is the task's single argument.
			mTask.execute(bundle.getString(P_RANKURL));
		}
		else {
			// The retained adapter still points to the destroyed instance, so it is rebound here
			// because it inflates its rows from mActivity.
			mAdapter.mActivity = this;
			setListAdapter(mAdapter);
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// A load still running is cancelled in onDestroy: the new instance then starts it again.
		return mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED ? mAdapter : null;
	}
	
	@Override
	public void onDestroy() {
		if(mTask != null) {
			// cancel(true) may interrupt the background work; clearing mTask stops the next
			// lifecycle step from treating it as live.
			mTask.cancel(true);
			mTask = null;
		}
		
		// Detaching the adapter and clearing the field makes any callback that arrives after this
		// point a no-op, since RT_OnReady checks for null.
		getListView().setAdapter(null);
		mAdapter = null;
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(mAdapter == null)
			return;
		
		mAdapter.getItem(position);
	}
	
	@Override
	public void RT_OnBegin() {
		mHeaderView.showProgress();
	}

	@Override
	public void RT_OnFinished(boolean bError) {
		mHeaderView.hideProgress();
	}

	@Override
	public void RT_OnReady(String trackName, String artist) {
		if(mAdapter != null) {
			mAdapter.add(trackName, artist);
		}
	}

	/**
	 * Keeps two parallel lists: index i of mSongs and index i of mArtists describe the same track,
	 * because add always appends to both.
	 */
	private static class MyAdapter extends BaseAdapter {

		private List<String> mArtists	= new LinkedList<String>();
		private List<String> mSongs		= new LinkedList<String>();

		private RankingActivity mActivity = null;

		public MyAdapter(RankingActivity activity) {
			super();

			mActivity = activity;
		}

		public int getCount() {
			return mSongs.size();
		}

		/**
		 * Returns null for an out-of-range position rather than throwing.
		 */
		public String getItem(int position) {
			String string = null;
			try {
				string = mSongs.get(position);
			} catch (Exception e) { /* do nothing */
			}
			return string;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when there is no view to reuse; the ViewHolder stored as the
			// tag saves repeated findViewById calls on reused rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.ranking_item, parent, false);

				final ViewHolder vh = new ViewHolder();
				vh.mTVArtist = (TextView) convertView.findViewById(R.id.Artist);
				vh.mTVSong = (TextView) convertView.findViewById(R.id.Title);
				convertView.setTag(vh);
			}

			final ViewHolder vh = (ViewHolder) convertView.getTag();
			
			final String trackName = getItem(position);
			final String artist = mArtists.get(position);
			if (trackName != null) {
				vh.mTVSong.setText(trackName);
				vh.mTVArtist.setText(artist);
			}

			return convertView;
		}

		public void add(String trackName, String artist) {
			mSongs.add(trackName);
			mArtists.add(artist);
			// Refreshes the list after each single track arrives, so rows appear while loading
			// continues.
			notifyDataSetChanged();
		}

		private class ViewHolder {
			TextView mTVArtist;
			TextView mTVSong;
		}
	}

}
