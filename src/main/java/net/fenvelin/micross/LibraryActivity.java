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

/**
 * Fixed seven-row library menu. The row position alone decides the target screen and the category
 * code sent to it.
 */
public class LibraryActivity extends Activity {
	ListView	       mLibraryListView;
	SimpleAdapter      mLibraryListAdapter;
	Context        	   mContext;
    
	public void onCreate(Bundle paramBundle) {
    	super.onCreate(paramBundle);
    	mContext = this;
    	
        setContentView(R.layout.library);
        AdsView.createAdWhirl(this);
    	
    	setTitle(getString(R.string.title_library));
    	
	    mLibraryListView = (ListView) findViewById(R.id.lv_library);
	    // mLibraryList is a field initialised at construction, so it is non-null here even though
	    // it is declared further down. The adapter reads that same list, so rows added later show
	    // after notifyDataSetChanged.
	    mLibraryListAdapter = new SimpleAdapter(this, mLibraryList, R.layout.library_row, new String[] {"key_row_title"}, new int[] {R.id.row_title});
	    mLibraryListView.setAdapter(mLibraryListAdapter);
	    mLibraryListView.setOnItemClickListener(OnItemClickListener);

	    // Runs only from onCreate. The list is never cleared, so a second call would append seven
	    // duplicate rows.
	    populateLibraryListView();
    }
    
    protected void onResume() {
    	super.onResume();
    	
	    SharedPreferences localSharedPreferences = getSharedPreferences("prefs_gml", Activity.MODE_PRIVATE);
	    // The flag starts as true and is cleared only when an SD card is mounted. Without a card
	    // it stays true on every resume.
	    if ((localSharedPreferences.getBoolean("is_first_import", true)) && (Util.isSdCardMounted(this))) {
	    	SharedPreferences.Editor localEditor1 = localSharedPreferences.edit();
		    localEditor1.putBoolean("is_first_import", false);
		    localEditor1.commit();
	    }
    }
    
    AdapterView.OnItemClickListener OnItemClickListener = new AdapterView.OnItemClickListener()
    {
          public void onItemClick(AdapterView<?> adapterView, View view,int position, long id)
          {
        	  // Positions 0 to 6 must match the row order in populateLibraryListView. The code
        	  // sent is 40 + position; for example, "Genres" at position 3 sends 43. Positions
        	  // beyond the list are ignored.
        	  int size = mLibraryList.size();
        	  if (position < size) {
        		  if (position == 0) {
        			  Intent localIntent1 = new Intent(mContext, SongsActivity.class);
        			  localIntent1.putExtra("bundle_category_code", 40);
        			  localIntent1.putExtra("bundle_row_title", "");
        			  mContext.startActivity(localIntent1);
        		  }
        		  if (position == 1) {
        			  Intent localIntent1 = new Intent(mContext, CategoryActivity.class);
        			  localIntent1.putExtra("bundle_category_code", 41);
        			  mContext.startActivity(localIntent1);
        		  }
        		  if (position == 2) {
        			  Intent localIntent1 = new Intent(mContext, CategoryActivity.class);
        			  localIntent1.putExtra("bundle_category_code", 42);
        			  mContext.startActivity(localIntent1);
        		  }
        		  if (position == 3) {
        			  Intent localIntent1 = new Intent(mContext, CategoryActivity.class);
        			  localIntent1.putExtra("bundle_category_code", 43);
        			  mContext.startActivity(localIntent1);
        		  }
        		  if (position == 4) {
        			  Intent localIntent1 = new Intent(mContext, CategoryActivity.class);
        			  localIntent1.putExtra("bundle_category_code", 44);
        			  mContext.startActivity(localIntent1);
        		  }
        		  if (position == 5) {
        			  Intent localIntent1 = new Intent(mContext, CategoryActivity.class);
        			  localIntent1.putExtra("bundle_category_code", 45);
        			  mContext.startActivity(localIntent1);
        		  }
        		  if (position == 6) {
        			  Intent localIntent1 = new Intent(mContext, MyDownloadsActivity.class);
        			  localIntent1.putExtra("bundle_category_code", 46);
        			  mContext.startActivity(localIntent1);
        		  }
        	  }
          }
    };

    final ArrayList<HashMap<String, Object>> mLibraryList =  new ArrayList<HashMap<String, Object>>();

    /**
     * The order of these rows is the click mapping in OnItemClickListener. Reordering them without
     * changing it opens the wrong screen.
     */
    void populateLibraryListView() {
	    HashMap<String, Object> localHashMap = new HashMap<String, Object>();
	    localHashMap.put("key_row_title", "All Songs");
	    mLibraryList.add(localHashMap);
	    
	    HashMap<String, Object> localHashMap1 = new HashMap<String, Object>();
	    localHashMap1.put("key_row_title", "Artists");
	    mLibraryList.add(localHashMap1);
	    
	    HashMap<String, Object> localHashMap2 = new HashMap<String, Object>();
	    localHashMap2.put("key_row_title", "Albums");
	    mLibraryList.add(localHashMap2);
	    
	    HashMap<String, Object> localHashMap3 = new HashMap<String, Object>();
	    localHashMap3.put("key_row_title", "Genres");
	    mLibraryList.add(localHashMap3);
	    
	    HashMap<String, Object> localHashMap4 = new HashMap<String, Object>();
	    localHashMap4.put("key_row_title", "Folders");
	    mLibraryList.add(localHashMap4);
	    
	    HashMap<String, Object> localHashMap5 = new HashMap<String, Object>();
	    localHashMap5.put("key_row_title", "Playlists");
	    mLibraryList.add(localHashMap5);
	    
	    HashMap<String, Object> localHashMap6 = new HashMap<String, Object>();
	    localHashMap6.put("key_row_title", "MyDownloads");
	    mLibraryList.add(localHashMap6);
	    
	    mLibraryListAdapter.notifyDataSetChanged();
    }
 
}
