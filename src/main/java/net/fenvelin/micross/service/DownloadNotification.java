/*
 * Builds status-bar notifications from the download queue provider. It posts one ongoing progress
 * notification per running row, and one auto-cancelling notification per completed row not yet
 * shown. updateNotification runs the active pass and then the completed pass. Both passes query
 * DownloadQueue.CONTENT_URI with fixed WHERE strings and post with the row _id as the notification
 * id, so a row's completion notification replaces its progress one. After posting a completion
 * notification the row's visibility is set to 1, which WHERE_COMPLETED excludes, so each
 * completion is posted once. Taps are sent as broadcasts to DownloadReceiver with the row URI as
 * data.
 */
package net.fenvelin.micross.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.HashMap;

import net.fenvelin.micross.R;
import net.fenvelin.micross.data.DownloadQueue;

public class DownloadNotification {
	/**
	 * Title and progress totals shown in one download notification.
	 */
	static class NotificationItem {
		int mId; // db _id of the download
		int mTotalCurrent;
		int mTotalTotal;
		String mTitle;
		String mDescription;
		
		NotificationItem() {
			mTotalCurrent = 0;
			mTotalTotal = 0;
			mTitle = "";
		}

		/**
		 * Bytes always accumulate. Once any total is 0 or below, mTotalTotal sticks at -1. For
		 * example, totals 100 then 0 give -1, and a later 50 leaves it at -1. The title is
		 * overwritten by the latest call.
		 */
		void addItem(String title, int currentBytes, int totalBytes) {
			mTotalCurrent += currentBytes;
			if (totalBytes <= 0 || mTotalTotal == -1) {
				mTotalTotal = -1;
			}
			else {
				mTotalTotal += totalBytes;
			}
			mTitle = title;
		}
	}
	
    static final String LOGTAG = "DownloadNotification";
    /**
     * Selects rows with status 191 or 190 whose control is 0.
     */
    static final String WHERE_RUNNING ="((status=191) OR (status=190))AND(control=0)";
    /**
     * Rows with visibility 1 are skipped, because they have already been notified.
     */
    static final String WHERE_COMPLETED ="(status >= '200')AND(visibility<>1)";
    public NotificationManager mNotificationMgr;
    Context mContext;
    HashMap<String, NotificationItem> mNotifications;

    DownloadNotification(Context ctx) {
        mContext = ctx;
        mNotificationMgr =
            (NotificationManager)
               mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifications = new HashMap<String, NotificationItem>();
    }

    public void updateNotification() {
        updateActiveNotification();
        updateCompletedNotification();
    }

    private void updateActiveNotification() {
        // Collate the notifications
        Cursor c = mContext.getContentResolver().query(
                DownloadQueue.CONTENT_URI,
		new String[]{ "_id", "title", "artist", 
            "current_bytes", "total_bytes" },
		WHERE_RUNNING, null, "_id");
    if (c == null) {
      return;
    }

    // The map is rebuilt on each pass, so rows that left the running set get no new item.
    mNotifications.clear();

    // Process the query
    c.moveToFirst();
    while (!c.isAfterLast()) {
      // Column indexes follow the projection order: 0 _id, 1 title, 2 artist, 3 current_bytes, 4
      // total_bytes.
      int dataID = c.getInt(0);
      int max = c.getInt(4);
      int progress = c.getInt(3);
      String title = c.getString(1);
      if (title == null || title.length() == 0) {
        title = "Unknown";
      }
      if (mNotifications.containsKey(Integer.toString(dataID))) {
        NotificationItem item =
          mNotifications.get(Integer.toString(dataID));
        item.addItem(title, progress, max);
      }
      else {
        NotificationItem item = new NotificationItem();
        item.mId = dataID;
        // The artist column serves as the notification description.
        item.mDescription = c.getString(2);
        item.addItem(title, progress, max);
        mNotifications.put(Integer.toString(dataID), item);
      }
      c.moveToNext();
    }
    
    c.close();
    
    // Add the notifications
    for (NotificationItem item : mNotifications.values()) {
        // Build the notification object
        Notification n = new Notification();
        n.icon = android.R.drawable.stat_sys_download;
        n.flags |= Notification.FLAG_ONGOING_EVENT;
        
        RemoteViews expandedView = new RemoteViews(mContext.getPackageName(),
                R.layout.notify_downloading);
        expandedView.setTextViewText(R.id.description, item.mDescription);
        expandedView.setTextViewText(R.id.title, item.mTitle);
        // A total of -1 makes the bar indeterminate, and getDownloadingText then returns an empty
        // string.
        expandedView.setProgressBar(R.id.progress_bar,
                item.mTotalTotal, item.mTotalCurrent, item.mTotalTotal == -1);
        expandedView.setTextViewText(R.id.progress_text,
                getDownloadingText(item.mTotalTotal,
                                   item.mTotalCurrent));
        expandedView.setImageViewResource(R.id.appIcon,
                                          android.R.drawable.stat_sys_download);
        n.contentView = expandedView;
    
        Intent intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
        intent.setClassName(mContext.getPackageName(),
                DownloadReceiver.class.getName());
		intent.setData(Uri.parse(DownloadQueue.CONTENT_URI + "/" + item.mId));
        // Every item uses request code 0, but the intents differ in their data URI, so each
        // notification gets a distinct PendingIntent.
        n.contentIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
        mNotificationMgr.notify(item.mId, n);
      }
    }

     private void updateCompletedNotification() {
        Cursor c = mContext.getContentResolver().query(
          DownloadQueue.CONTENT_URI,
			    new String[]{ "_id", "title", 
          "current_bytes", "total_bytes", 
          "status", "_data", "lastmod" },
			WHERE_COMPLETED, null, "_id");

        if (c == null) {
          return;
        }
        
        // Add the notifications
        c.moveToFirst();
        while (!c.isAfterLast()) {
            // Add the notifications
            Notification n = new Notification();
            n.flags |= Notification.FLAG_AUTO_CANCEL;

            String title = c.getString(1);
            if (title == null || title.length() == 0) {
              title = "Unknown";
            }

            Uri contentUri = Uri.parse(DownloadQueue.CONTENT_URI + "/" + c.getInt(0));
            String caption;
            Intent intent;
            // Column 4 is status. An error status gets the error icon, the failed caption and the
            // list action with CLEAR_TOP. Any other status gets the done icon and the open action.
            if (DownloadQueue.isStatusError(c.getInt(4))) {
              n.icon = android.R.drawable.stat_notify_error;
              caption = mContext.getResources().getString(R.string.notification_download_failed);
              intent = new Intent("muzilla.intent.action.DOWNLOAD_LIST");
              intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            else {
              n.icon = android.R.drawable.stat_sys_download_done;
              caption = mContext.getResources().getString(R.string.notification_download_complete);
              intent = new Intent("muzilla.intent.action.DOWNLOAD_OPEN");
            }
            
            intent.setClassName(mContext.getPackageName(),
                    DownloadReceiver.class.getName());
            intent.setData(contentUri);
            n.setLatestEventInfo(mContext, title, caption,
                PendingIntent.getBroadcast(mContext, 0, intent, 0));
            // Column 6 (lastmod) sets the notification timestamp.
            n.when = c.getLong(6);
            mNotificationMgr.notify(c.getInt(0), n);
            
            // Mark the notification as having been shown.
            ContentValues values = new ContentValues();
            values.put("visibility", 1);
            // Setting visibility to 1 keeps this row out of WHERE_COMPLETED on later passes.
            mContext.getContentResolver().update(intent.getData(), values,
                    "_id==" + c.getInt(0), null);
            c.moveToNext();
        }

        c.close();
    }

    /**
     * Integer percentage truncated toward zero. For example, 2500 of 10000 gives "25%" and 999 of
     * 1000 gives "99%". A total of 0 or below, including -1, gives an empty string.
     */
    private String getDownloadingText(long totalBytes, long currentBytes) {
        String retval;
        if (totalBytes <= 0) {
            retval = "";
        }
        else {
            long progress = currentBytes * 100 / totalBytes;
            StringBuilder sb = new StringBuilder();
            sb.append(progress);
            sb.append('%');
            retval = sb.toString();
        }
        return retval;
    }
}
