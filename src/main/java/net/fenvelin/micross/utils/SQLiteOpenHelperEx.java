/*
 * Opens one database file lazily and keeps it open for reuse, bringing its schema to the wanted
 * version through the subclass's onCreate or onUpgrade on the first open.
 */
package net.fenvelin.micross.utils;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

/**
 * Like SQLiteOpenHelper, but for a database file at a full path, with no Context: the file and its
 * folder are created on first open, onCreate runs on a new database and onUpgrade when the stored
 * version differs, and the version is then stored.
 */
public abstract class SQLiteOpenHelperEx {
	private final String mPath;
	private final CursorFactory mFactory;
	private final int mVersion;
	private SQLiteDatabase mDatabase = null;

	public SQLiteOpenHelperEx(String path, CursorFactory factory, int version) {
		mPath = path;
		mFactory = factory;
		mVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		if (mDatabase != null && mDatabase.isOpen()) {
			return mDatabase;
		}
		// The path must name a folder, since a bare file name gives a null parent here.
		new File(mPath).getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
		int version = db.getVersion();
		// Any mismatch goes to onUpgrade, downgrades included: a stored 3 with version 2 calls
		// onUpgrade(db, 3, 2).
		if (version != mVersion) {
			db.beginTransaction();
			try {
				if (version == 0) {
					onCreate(db);
				} else {
					onUpgrade(db, version, mVersion);
				}
				// The version is set inside the transaction, so a throwing onCreate or onUpgrade
				// rolls it back too, and the next open tries again.
				db.setVersion(mVersion);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		mDatabase = db;
		return db;
	}

	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
