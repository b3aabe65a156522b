/*
 * Opens the app's single SQLite database, which holds one resource table keyed by package name.
 * getDatabase lazily creates the writable connection from the application object and caches it in
 * a static field, so later calls reuse it.
 */
package net.valdelio.doyou.android.component.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.valdelio.doyou.android.global.SharedApplication;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 18;

	private static final String DATABASE_NAME = "doyou.db";

	private static SQLiteDatabase db = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static SQLiteDatabase getDatabase() {
		if (null == db) {
			db = new DatabaseHelper(SharedApplication.getInstance()).getWritableDatabase();
			db.setLockingEnabled(true);
		}
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (null == db)
			return;
		// ON CONFLICT REPLACE makes an insert with an existing package_name replace that row.
		db.execSQL("CREATE TABLE resource (package_name TEXT PRIMARY KEY ON CONFLICT REPLACE, id LONG, channel INTEGER DEFAULT 1)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (null == db)
			return;
		// Any version change drops the table and recreates it empty, so all stored rows are lost.
		db.execSQL("DROP TABLE IF EXISTS resource");
		onCreate(db);
	}
}
