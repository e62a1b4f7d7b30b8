/*
 * Creates the SQLite schema for a cache of versioned, expiring blobs. onCreate builds the storage
 * table first and then a unique index on (key, version). Upgrade and downgrade leave an existing
 * database untouched.
 */
package ee.syrenor.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.logging.Logger;

public class DatabaseHelper extends SQLiteOpenHelper {
	public static String createTableSql =
			"CREATE TABLE storage " +
					"(_id INTEGER(8) PRIMARY KEY ASC, " +
					"key VARCHAR(255) NOT NULL, " +
					"version VARCHAR(255), " +
					"expires_at INTEGER(8), " +
					"data BLOB)";

	public static String createIndexSql =
			"CREATE UNIQUE INDEX " +
					"type_key_index ON storage (key, version)";

	public DatabaseHelper(Context context, String name) {
		// Passes a null cursor factory and fixed schema version 1. Raising the number would send
		// existing databases through onUpgrade, which changes nothing.
		super(context, name, null, 1);
		Logger.init(DatabaseHelper.class);
	}

	public static DatabaseHelper create(Context context) {
		return new DatabaseHelper(context, "cache_data");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTableSql);
		// Must run after the table exists because the index refers to it. It rejects a second row
		// with the same key and the same non-null version.
		db.execSQL(createIndexSql);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// do nothing
	}
}
