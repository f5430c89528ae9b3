/*
 * Shows the library menu: a fixed list of seven rows, where the row's position alone decides which
 * activity opens and which category code it receives. populateLibraryListView fills the list once
 * in onCreate, and the click listener maps positions 0 to 6 to their targets. onResume clears a
 * first-import preference flag, but only once the SD card is mounted.
 */
package net.fenvelin.micross;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import net.fenvelin.micross.utils.Util;

public class LibraryActivity extends Activity {
	ListView	       mLibraryListView;
	SimpleAdapter      mLibraryListAdapter;
	/**
	 * Holds the activity itself, so the anonymous click listener can build intents and start
	 * activities from it.
	 */
	Context        	   mContext;
    
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mContext = this;
    	
        setContentView(R.layout.library);
        AdsView.createAdWhirl(this);
    	
    	setTitle(getString(R.string.title_library));
    	
	    mLibraryListView = (ListView) findViewById(R.id.lv_library);
	    // The adapter binds each row map's "key_row_title" value to the row_title view. It keeps a
	    // reference to mLibraryList, which is already non-null here because field initializers run
	    // before onCreate.
	    mLibraryListAdapter = new SimpleAdapter(this, mLibraryList, R.layout.library_row, new String[] {"key_row_title"}, new int[] {R.id.row_title});
	    mLibraryListView.setAdapter(mLibraryListAdapter);
	    mLibraryListView.setOnItemClickListener(mOnItemClickListener);

	    // Rows are added only after the adapter is set, so the method's notifyDataSetChanged is
	    // what makes them appear; each new activity instance starts with an empty list, so no row
	    // is duplicated.
	    populateLibraryListView();
    }
    
    protected void onResume() {
    	super.onResume();
    	
	    SharedPreferences prefs = getSharedPreferences("prefs_gml", Activity.MODE_PRIVATE);
	    // The flag defaults to true. It is cleared only when the card is mounted; otherwise it
	    // stays true and the check runs again on the next resume.
	    if ((prefs.getBoolean("is_first_import", true)) && (Util.isSdCardMounted(this))) {
	    	SharedPreferences.Editor editor = prefs.edit();
		    editor.putBoolean("is_first_import", false);
		    // commit() writes the change synchronously before onResume continues.
		    editor.commit();
	    }
    }
    
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
    {
          public void onItemClick(AdapterView<?> adapterView, View view,int position, long id)
          {
        	  // Positions at or past the list size do nothing; with seven rows, only positions 0
        	  // to 6 reach the branches below.
        	  int size = mLibraryList.size();
        	  if (position < size) {
        		  // Position 0 ("All Songs") goes to SongsActivity with code 40 and an empty row
        		  // title. Positions 1 to 5 go to CategoryActivity with codes 41 to 45, so tapping
        		  // "Genres" (position 3) sends 43. Position 6 goes to MyDownloadsActivity with
        		  // 46.
        		  if (position == 0) {
        			  Intent intent = new Intent(mContext, SongsActivity.class);
        			  intent.putExtra("bundle_category_code", 40);
        			  intent.putExtra("bundle_row_title", "");
        			  mContext.startActivity(intent);
        		  }
        		  if (position == 1) {
        			  Intent intent = new Intent(mContext, CategoryActivity.class);
        			  intent.putExtra("bundle_category_code", 41);
        			  mContext.startActivity(intent);
        		  }
        		  if (position == 2) {
        			  Intent intent = new Intent(mContext, CategoryActivity.class);
        			  intent.putExtra("bundle_category_code", 42);
        			  mContext.startActivity(intent);
        		  }
        		  if (position == 3) {
        			  Intent intent = new Intent(mContext, CategoryActivity.class);
        			  intent.putExtra("bundle_category_code", 43);
        			  mContext.startActivity(intent);
        		  }
        		  if (position == 4) {
        			  Intent intent = new Intent(mContext, CategoryActivity.class);
        			  intent.putExtra("bundle_category_code", 44);
        			  mContext.startActivity(intent);
        		  }
        		  if (position == 5) {
        			  Intent intent = new Intent(mContext, CategoryActivity.class);
        			  intent.putExtra("bundle_category_code", 45);
        			  mContext.startActivity(intent);
        		  }
        		  if (position == 6) {
        			  Intent intent = new Intent(mContext, MyDownloadsActivity.class);
        			  intent.putExtra("bundle_category_code", 46);
        			  mContext.startActivity(intent);
        		  }
        	  }
          }
    };

    /**
     * Each map is one row; the adapter reads only its "key_row_title" entry.
     */
    final ArrayList<HashMap<String, Object>> mLibraryList =  new ArrayList<HashMap<String, Object>>();

    /**
     * The order of these rows is the click mapping in mOnItemClickListener. Reordering them without
     * changing it opens the wrong screen.
     */
    void populateLibraryListView() {
	    HashMap<String, Object> allSongsRow = new HashMap<String, Object>();
	    allSongsRow.put("key_row_title", "All Songs");
	    mLibraryList.add(allSongsRow);
	    
	    HashMap<String, Object> artistsRow = new HashMap<String, Object>();
	    artistsRow.put("key_row_title", "Artists");
	    mLibraryList.add(artistsRow);
	    
	    HashMap<String, Object> albumsRow = new HashMap<String, Object>();
	    albumsRow.put("key_row_title", "Albums");
	    mLibraryList.add(albumsRow);
	    
	    HashMap<String, Object> genresRow = new HashMap<String, Object>();
	    genresRow.put("key_row_title", "Genres");
	    mLibraryList.add(genresRow);
	    
	    HashMap<String, Object> foldersRow = new HashMap<String, Object>();
	    foldersRow.put("key_row_title", "Folders");
	    mLibraryList.add(foldersRow);
	    
	    HashMap<String, Object> playlistsRow = new HashMap<String, Object>();
	    playlistsRow.put("key_row_title", "Playlists");
	    mLibraryList.add(playlistsRow);
	    
	    HashMap<String, Object> myDownloadsRow = new HashMap<String, Object>();
	    myDownloadsRow.put("key_row_title", "MyDownloads");
	    mLibraryList.add(myDownloadsRow);
	    
	    // Tells the list that rows were added after the adapter was set.
	    mLibraryListAdapter.notifyDataSetChanged();
    }
 
}
