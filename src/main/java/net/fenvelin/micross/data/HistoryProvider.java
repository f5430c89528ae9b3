/*
 * Stores song, artist, album and two URL text fields in a single SQLite table and exposes it
 * through the ContentProvider interface. It accepts two URI shapes: the whole table, and one row
 * addressed by a numeric id suffix. The static UriMatcher turns each incoming URI into TABLE or
 * TABLE_ID, and getType, insert, query, update and delete all branch on that code before doing any
 * work. onCreate only builds the helper, whose onCreate creates the table and whose onUpgrade
 * drops and recreates it. Writes call notifyChange on the caller's URI, and query registers that
 * same URI on the cursor it returns. insert, query, update and delete catch every exception and
 * return null or zero instead.
 */
package net.fenvelin.micross.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

import net.fenvelin.micross.utils.Constants;
import net.fenvelin.micross.utils.SQLiteOpenHelperEx;

public class HistoryProvider extends ContentProvider {
  /**
   * DB_NAME is a full path made by joining the app DB directory string directly to the file name,
   * so that directory string must end with a path separator.
   */
  private static final String DB_NAME = Constants.getAppDBDir()+"history.db";
  private static final int DB_VERSION = 1;
  private static final String DB_TABLE = "history";
  private static final String DB_URL = "net.fenvelin.micross.history";
  /**
   * The pair (1, 1) is the only old/new version pair that onUpgrade treats as a no-op.
   */
  private static final int DB_VERSION_NOP_UPGRADE_FROM = 1, DB_VERSION_NOP_UPGRADE_TO = 1;

  private static final int TABLE = 1;
  private static final int TABLE_ID = 2;

  private static final String TABLE_TYPE = "vnd.android.cursor.item/vnd.net.zaki.micross.history";  
  private static final String TABLE_LIST_TYPE = "vnd.android.cursor.dir/vnd.net.zaki.micross.history";

  private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

  static {
    // "history" maps to TABLE. "history/#" maps to TABLE_ID, and # matches only digit segments, so
    // for TABLE_ID path segment 1 is always numeric.
    sURIMatcher.addURI(DB_URL,  DB_TABLE, TABLE);
    sURIMatcher.addURI(DB_URL,  DB_TABLE + "/#", TABLE_ID);
  }

  private SQLiteOpenHelperEx mOpenHelper = null;  
  /**
   * Returns false only when constructing the helper throws. No database is opened here.
   */
  public boolean onCreate() {
    boolean result = true;
    try{
      mOpenHelper = new DatabaseHelper();
    }
    catch(Exception e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  /**
   * A table URI gets the directory MIME type and an id URI gets the item type. Any other URI
   * throws rather than returning null.
   */
  @Override
  public String getType(Uri uri) {
    String retValue;

    switch (sURIMatcher.match(uri)) {
      case TABLE:
        retValue = TABLE_LIST_TYPE;
        break;

      case TABLE_ID:
        retValue = TABLE_TYPE;
        break;

      default:
        throw new IllegalArgumentException("Unknown URI: " + uri);
    }

    return retValue;
  }

  private final class DatabaseHelper extends SQLiteOpenHelperEx {
    public DatabaseHelper() {
      super(DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
      // Any pair other than 1→1 wipes the data. For example, old 1 and new 2 drops the table and
      // recreates it empty, losing all history rows.
      if (!(oldV == DB_VERSION_NOP_UPGRADE_FROM && newV == DB_VERSION_NOP_UPGRADE_TO)) {
        dropTable(db);
        createTable(db);
      }
    }
  }

  private void createTable(SQLiteDatabase db) {
    try {
      db.execSQL("CREATE TABLE "+DB_TABLE+"(" +
          "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
          "song TEXT, artist TEXT, album TEXT, surl TEXT, aurl TEXT);");
    }
    catch(SQLException ex) {
      Log.e("alanmusicplayer", "couldn't create table in downloads database");
      // The exception is rethrown after logging, so the helper's caller sees the failure.
      throw ex;
    }
  }

  private void dropTable(SQLiteDatabase db) {
    try {
      db.execSQL("DROP TABLE IF EXISTS "+DB_TABLE);
    }
    catch(SQLException ex) {
      Log.e("alanmusicplayer", "couldn't drop table in downloads database");
      throw ex;
    }    
  }

  /**
   * Only the table URI is accepted. An id URI throws IllegalArgumentException, which the catch
   * below turns into a null return, the same result as a failed insert.
   */
  public Uri insert(Uri uri, ContentValues values) {
    Uri ret = null;
    
    try{
      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      int match = sURIMatcher.match(uri);
      if(match == TABLE) {
        Context context = getContext();
        long rowID = db.insert(DB_TABLE, null, values);
        // -1 is SQLiteDatabase.insert's failure value. On success the returned URI is built from
        // History.CONTENT_URI plus the new row id, not from the incoming URI.
        if (rowID != -1) {
          ret = Uri.parse(History.CONTENT_URI + "/" + rowID);
          context.getContentResolver().notifyChange(uri, null);
        }
        else {
          Log.d("alanmusicplayer", "couldn't insert into CommentListCache database");
          ret = null;
        }
      }
      else {
        throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
      }
    }
    catch(Exception e) {
      e.printStackTrace();
      ret = null;
    }
    return ret;
  }

  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    Cursor ret = null;

    try{
      SQLiteDatabase db = mOpenHelper.getReadableDatabase();
      SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
      int match = sURIMatcher.match(uri);
      switch (match) {
        case TABLE:
          qb.setTables(DB_TABLE);
          break;
                
        case TABLE_ID:
          qb.setTables(DB_TABLE);
          qb.appendWhere("_id=");
          // Segment 0 is "history" and segment 1 is the id digits. For example, .../history/42
          // gives _id=42, which SQLiteQueryBuilder ANDs with any caller selection.
          qb.appendWhere( uri.getPathSegments().get(1) );
          break;
                    
        default:
          Log.v("alanmusicplayer", "querying unknown URI: " + uri);
          throw new IllegalArgumentException("Unknown URI: " + uri);
      }

      ret = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
      if (ret != null) {
        ret = new CursorWrapper(ret);
      }
      if (ret != null) {
        // Registering the request URI lets the notifyChange calls in insert, update and delete
        // reach this cursor.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        Log.v("alanmusicplayer", "created cursor " + ret);
      }
      else {
        Log.v("alanmusicplayer", "query failed in downloads database");
      }
    }
    catch(Exception e) {
      // Any exception, including an unknown URI, yields null with nothing logged.
      ret = null;
    }
    return ret;
  }

  public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
    int count = 0;

    try {
      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      int match = sURIMatcher.match(uri);
      switch (match) {
        case TABLE:
        case TABLE_ID:
          String myWhere = "";
                    
          if (where != null)  {
            // For an id URI the caller's clause is parenthesised and joined with AND. For example,
            // where "song='x'" on history/7 becomes "( song='x' )  AND  ( _id = 7 ) ". For TABLE
            // with a null where, myWhere stays empty, and SQLiteDatabase.update then applies to
            // every row.
            myWhere = match == TABLE ? "( " + where + " )" : "( " + where + " ) AND ";
          }

          if (match == TABLE_ID) { // Restrict to the record with this id
            String segment = uri.getPathSegments().get(1);
            // The segment is known to be digits, but a digit string too long for a long throws
            // NumberFormatException, which the catch turns into a count of 0.
            long rowId = Long.parseLong(segment);
            myWhere += " ( _id = " + rowId + " ) "; 
          }

          // With empty values nothing is written and count is 0, yet observers are still notified
          // below.
          if (values.size() > 0) {
            count = db.update(DB_TABLE, values, myWhere, whereArgs);
          }
          else {
            count = 0;
          }

          getContext().getContentResolver().notifyChange(uri, null);
          break;
                
        default:
          Log.d("alanmusicplayer", "updating unknown/invalid URI: " + uri);
          throw new UnsupportedOperationException("Cannot update URI: " + uri);
      }
    }
    catch(Exception e) {
      count = 0;
    }
    return count;
  }

  public int delete(Uri uri, String where, String[] whereArgs) {
    int count = 0;

    try{
      SQLiteDatabase db = mOpenHelper.getWritableDatabase();
      int match = sURIMatcher.match(uri);
      switch (match) {
        case TABLE:
        case TABLE_ID:
          String myWhere = "";
	            
          if (where != null) {
            // The where is built the same way as in update. With a null where on the table URI,
            // the empty string deletes every row.
            myWhere = match == TABLE ? "( " + where + " )" : "( " + where + " ) AND ";
          }

          if (match == TABLE_ID) { // Delete record from id 
            String segment = uri.getPathSegments().get(1);
            long rowId = Long.parseLong(segment);
            myWhere += " ( _id = " + rowId + " ) "; 
          }
	            
          count = db.delete(DB_TABLE, myWhere, whereArgs);
          getContext().getContentResolver().notifyChange(uri, null);
          break;
	                
        default:
          Log.d("alanmusicplayer", "deleting unknown/invalid URI: " + uri);
          throw new UnsupportedOperationException("Cannot delete URI: " + uri);
      }
    }
    catch(Exception e) {
      count = 0;
    }
    return count;
  }
}
