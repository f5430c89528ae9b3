/*
 * Opens one database file through SQLiteOpenHelperEx with two tables, maps each URI to a table and
 * an optional row id, and runs the matching SQLite call. Every change notifies observers of the
 * URI it came through, and every query registers its URI on the returned cursor, which is how the
 * queue and download lists refresh.
 */
package net.fenvelin.micross.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import net.fenvelin.micross.utils.Constants;
import net.fenvelin.micross.utils.SQLiteOpenHelperEx;

/**
 * Serves the download queue ("queue", "queue/<id>") and the finished downloads ("downloaded",
 * "downloaded/<id>") from one SQLite database, in HistoryProvider's way: failures are logged and
 * answered with null or 0.
 */
public class DownloadsProvider extends ContentProvider {
  static final String AUTHORITY = "net.fenvelin.micross.downloads";
  /**
   * The string from getAppDBDir is joined to the file name with no separator added.
   */
  private static final String DB_NAME = Constants.getAppDBDir() + "downloads.db";
  private static final int DB_VERSION = 1;
  /** Match codes: 2 * table index for the table, plus 1 for one row. */
  private static final String[] TABLES = { "queue", "downloaded" };

  private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // E.g. "queue" is 0, "queue/7" 1, "downloaded" 2, "downloaded/3" 3; match / 2 gives the table
    // index.
    for (int i = 0; i < TABLES.length; i++) {
      sURIMatcher.addURI(AUTHORITY, TABLES[i], 2 * i);
      sURIMatcher.addURI(AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
    }
  }

  private SQLiteOpenHelperEx mOpenHelper = null;

  public boolean onCreate() {
    mOpenHelper = new SQLiteOpenHelperEx(DB_NAME, null, DB_VERSION) {
      @Override
      public void onCreate(SQLiteDatabase db) {
        // Both tables share these columns; the queue adds status, the control flag (0 runs, 1
        // paused), byte counts and the failure count.
        String common = "_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, _data TEXT, mimetype TEXT, "
            + "title TEXT, artist TEXT, album TEXT, lyric TEXT, lastmod INTEGER";
        db.execSQL("CREATE TABLE queue(" + common + ", status INTEGER, control INTEGER DEFAULT 0, "
            + "visibility INTEGER DEFAULT 0, current_bytes INTEGER DEFAULT 0, total_bytes INTEGER DEFAULT 0, "
            + "numfailed INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE downloaded(" + common + ");");
      }

      @Override
      public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
        // Raising DB_VERSION drops both tables and recreates them empty.
        for (String table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
      }
    };
    return true;
  }

  private static int match(Uri uri) {
    int match = sURIMatcher.match(uri);
    // NO_MATCH is -1, so an unknown URI throws here; insert, query, update and delete catch and
    // log it, while getType lets it propagate.
    if (match < 0) {
      throw new IllegalArgumentException("Unknown URI: " + uri);
    }
    return match;
  }

  /** The caller's clause, ANDed with the row's id for a one-row URI. */
  private static String where(Uri uri, int match, String where) {
    if (match % 2 == 0) {
      return where;
    }
    // E.g. queue/7 with "control=0" becomes "(control=0) AND (_id=7)"; a null clause gives just
    // "_id=7".
    return DatabaseUtils.concatenateWhere(where, "_id=" + ContentUris.parseId(uri));
  }

  @Override
  public String getType(Uri uri) {
    int match = match(uri);
    // E.g. queue/7 gives vnd.android.cursor.item/vnd.net.fenvelin.micross.queue.
    return (match % 2 == 0 ? "vnd.android.cursor.dir" : "vnd.android.cursor.item")
        + "/vnd.net.fenvelin.micross." + TABLES[match / 2];
  }

  public Uri insert(Uri uri, ContentValues values) {
    try {
      int match = match(uri);
      // Inserts go to a table URI only; the returned row URI is that table URI plus the new id.
      if (match % 2 != 0) {
        throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
      }
      long rowID = mOpenHelper.getWritableDatabase().insert(TABLES[match / 2], null, values);
      // SQLiteDatabase.insert returns -1 on failure; no change is signalled then.
      if (rowID == -1) {
        return null;
      }
      getContext().getContentResolver().notifyChange(uri, null);
      return ContentUris.withAppendedId(uri, rowID);
    } catch (Exception e) {
      Log.d("alanmusicplayer", "couldn't insert into " + uri, e);
      return null;
    }
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    try {
      int match = match(uri);
      Cursor ret = mOpenHelper.getReadableDatabase().query(TABLES[match / 2], projection,
          where(uri, match, selection), selectionArgs, null, null, sortOrder);
      // The cursor observes this URI and its descendants, so an update made through queue/7
      // refreshes a cursor opened on queue.
      ret.setNotificationUri(getContext().getContentResolver(), uri);
      return ret;
    } catch (Exception e) {
      Log.v("alanmusicplayer", "query failed: " + uri, e);
      return null;
    }
  }

  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    try {
      int match = match(uri);
      int count = mOpenHelper.getWritableDatabase().update(TABLES[match / 2], values,
          where(uri, match, where), whereArgs);
      // Observers are notified even when no row changed.
      getContext().getContentResolver().notifyChange(uri, null);
      return count;
    } catch (Exception e) {
      Log.d("alanmusicplayer", "couldn't update " + uri, e);
      return 0;
    }
  }

  public int delete(Uri uri, String where, String[] whereArgs) {
    try {
      int match = match(uri);
      int count = mOpenHelper.getWritableDatabase().delete(TABLES[match / 2], where(uri, match, where), whereArgs);
      getContext().getContentResolver().notifyChange(uri, null);
      return count;
    } catch (Exception e) {
      Log.d("alanmusicplayer", "couldn't delete " + uri, e);
      return 0;
    }
  }
}
