/*
 * Handles the download broadcasts by action string. A wakeup action starts DownloadService. The
 * open and list actions, which DownloadNotification sends, look up the row named by the intent's
 * data URI, then either view the downloaded file with a matching app or bring up DownloadActivity.
 * The move action copies queue rows with status 200 into the downloaded list and deletes them from
 * the queue. Only the move branch writes to providers, and every cursor it opens is closed.
 */
package net.fenvelin.micross.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.io.File;

import net.fenvelin.micross.DownloadActivity;
import net.fenvelin.micross.R;
import net.fenvelin.micross.data.DownloadQueue;
import net.fenvelin.micross.data.Downloaded;

public class DownloadReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
    // The intent must carry an action, since a null action throws on the equals call.
    if (intent.getAction().equals("muzilla.intent.action.DOWNLOAD_WAKEUP")) {
        Intent manageDownloads = new Intent(context, DownloadService.class);
        context.startService(manageDownloads);        
    }
    else if(intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN") ||
            intent.getAction().equals("muzilla.intent.action.DOWNLOAD_LIST")
    ) {    
      // Open the file with user click
      Cursor cursor = context.getContentResolver().
                      query(intent.getData(), null, null, null, null);
      if (cursor != null){
        try{
            // An empty result does nothing for either action.
            if (cursor.moveToFirst()){
              if(intent.getAction().equals("muzilla.intent.action.DOWNLOAD_OPEN")) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent. The
                // row must therefore have _data, mimetype, title, album, artist and lyric columns
                // for the open action to proceed.
                int filenameColumn = cursor.getColumnIndexOrThrow("_data");
                int mimeTypeColumn = cursor.getColumnIndexOrThrow("mimetype");
                String filename = cursor.getString(filenameColumn);
                                            
                String song = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                String album = cursor.getString(cursor.getColumnIndexOrThrow("album"));
                String artist = cursor.getString(cursor.getColumnIndexOrThrow("artist"));
                String lyricFilename = cursor.getString(cursor.getColumnIndexOrThrow("lyric"));
                                                                                
                String mimetype = cursor.getString(mimeTypeColumn);
                Uri path = Uri.parse(filename);
                
                if (path.getScheme() == null) {
                  path = Uri.fromFile(new File(filename));
                }

                Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                activityIntent.setDataAndType(path, mimetype);
                // NEW_TASK is required because the activity is started from a receiver context
                // rather than an Activity.
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                  context.startActivity(activityIntent);
                }
                catch(ActivityNotFoundException ex) {
                  // No intent was found for the filetype 							
                }
              }
              else {
                Intent activityIntent = new Intent(Intent.ACTION_VIEW);
                activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.setClassName(DownloadActivity.class.getPackage().getName(),
                                            DownloadActivity.class.getName());
                context.startActivity(activityIntent);                
              }
            }
        }
        finally{
          cursor.close();
        }        	
      }
    }
    else if(intent.getAction().equals("muzilla.intent.action.DOWNLOAD_MOVE")) {
      // Move finished downloads from the queue to the downloaded list
      NotificationManager notifs = (NotificationManager) context
                                   .getSystemService(Context.NOTIFICATION_SERVICE);

      Cursor c = context.getContentResolver().
                 query(intent.getData(), null, "status=200", null, null);
      if(c != null) { 
        try {
          c.moveToFirst();
          while (!c.isAfterLast()) {
              ContentValues values = new ContentValues();
      
              // Unlike the open branch, getColumnIndex returns -1 for a missing column instead of
              // throwing.
              String surl = c.getString (c.getColumnIndex("uri"));
              values.put("uri", surl);

              String data = c.getString (c.getColumnIndex("_data"));
              values.put("_data", data);

              values.put("mimetype", 
                    c.getString(c.getColumnIndex("mimetype")));

              values.put("lastmod", 
                        c.getLong(c.getColumnIndex("lastmod")));

              values.put("artist", 
                        c.getString(c.getColumnIndex("artist")));

              values.put("album", 
                        c.getString(c.getColumnIndex("album")));

              values.put("lyric", 
                        c.getString(c.getColumnIndex("lyric")));
                                                  
              String title = c.getString(c.getColumnIndex("title"));
              values.put("title", title);
                           
              // The duplicate check matches on uri escaped with sqlEscapeString, and a null uri
              // becomes the text "null". No match inserts a new row, while a match updates every
              // row with that uri.
              Cursor dupl = context.getContentResolver().query(Downloaded.CONTENT_URI, null,
                                                               "uri="+DatabaseUtils.sqlEscapeString(String.valueOf(surl)), null, null);
              if(dupl != null) {
                dupl.moveToFirst();
                if(dupl.isAfterLast()) {
                  dupl.close();

                  context.getContentResolver().insert(Downloaded.CONTENT_URI, values);
                }
                else {
                  dupl.close();
                  context.getContentResolver().update(Downloaded.CONTENT_URI, values, "uri="+DatabaseUtils.sqlEscapeString(String.valueOf(surl)), null);
                }

                // The queue row is deleted only after the duplicate query returned a cursor. If
                // that query returns null, the row stays in the queue.
                context.getContentResolver().delete(ContentUris.withAppendedId(
                                                   DownloadQueue.CONTENT_URI,
                                                   c.getLong(c.getColumnIndexOrThrow("_id"))), null, null);                                                        

                if (notifs != null) {
                  Notification n = new Notification();
                  n.icon = android.R.drawable.stat_sys_download_done;
                  n.flags |= Notification.FLAG_AUTO_CANCEL;
        
                  String caption =
                      context.getResources().getString(R.string.notification_download_complete);
                  
                  String filename = c.getString(c.getColumnIndexOrThrow("_data"));
                  String record_title = c.getString(c.getColumnIndexOrThrow("title"));
                  String album = c.getString(c.getColumnIndexOrThrow("album"));
                  String artist = c.getString(c.getColumnIndexOrThrow("artist"));
                  String lyric = c.getString(c.getColumnIndexOrThrow("lyric"));
                }
              }
              // Advancing here keeps the loop going even when the duplicate query returned null.
              c.moveToNext();
          }    
        }
        finally {
          c.close();
        }
      }
    }
  }
}
