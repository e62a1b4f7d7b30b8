package ee.syrenor.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.logging.Logger;
import ee.syrenor.logging.AndroidUtils;

public class DatabaseWrapper {

	private final DatabaseLender lender;

	private final Logger log = Logger.getLogger("DatabaseWrapper");

	public DatabaseWrapper(Context context) {
		lender = DatabaseLender.getInstance(context);
	}

	/**
	 * @param db        database handle
	 * @param table     table name
	 * @param selection selection parameter
	 * @param params    selection parameters
	 * @return true if cursor has rows, false if not
	 */
	private boolean hasRows(SQLiteDatabase db, String table, String selection, String[] params) {
		// A null handle is treated as "no rows".
		if (db == null) return  false;

		Cursor cursor = db.query(table, null, selection, params, null, null, null);

		boolean hasRows = false;
		if (cursor != null){
			hasRows = cursor.moveToFirst();
			cursor.close();
		}

		return hasRows;
	}

	/**
	 * Remove object that has expired
	 */
	public void removeExpiredObjects(){
		AndroidUtils.instance.checkMethodName("removeExpiredObjects");

		SQLiteDatabase database = lender.openDatabase();
		if (database == null) {
			lender.closeDatabase();
			log.error("removeExpiredObjects: SQLiteDatabase == null!");
			return;
		}

		try {
			// Only rows with a positive expiry earlier than now are deleted; rows with 0 never
			// expire.
			int rowsDeleted = database.delete("storage",
					"expires_at > 0 AND expires_at < ?",
					new String[]{String.valueOf(System.currentTimeMillis())});
			log.debug("removeExpiredObjects: " + rowsDeleted + " objects deleted");
		} catch (Exception e) {
			log.logException(e, "removeExpiredObjects");
		} finally {
			lender.closeDatabase();
		}
	}

	/**
	 * Save byte array as object into storage
	 *
	 * @param key key of the object we are saving
	 * @param version version of this object
	 * @param expiresAt unix timestamp in milliseconds when this object expires or 0 for no expiration
	 *
	 * @param objectBytes bytes of the object that has to be stored
	 */
	public void saveObject(String key, String version, long expiresAt, byte[] objectBytes){
		AndroidUtils.instance.checkMethodName("saveObject");

		// An empty key or version, or null data, is rejected without touching the database.
		if (TextUtils.isEmpty(key) || objectBytes == null || TextUtils.isEmpty(version)){
			log.error("saveObject: not enough params");
			return;
		}

		SQLiteDatabase database = lender.openDatabase();
		if (database == null) {
			lender.closeDatabase();
			log.error("saveObject: SQLiteDatabase == null!");
			return;
		}

		try {
			ContentValues values = new ContentValues();
			values.put("key", key);
			values.put("version", version);
			values.put("expires_at", expiresAt);
			values.put("data", objectBytes);

			String[] params = new String[] {key, version};
			// Check and then update or insert is not atomic; another writer may slip in between
			// and make the insert hit the unique index and throw, which is logged.
			if (hasRows(database, "storage", "key= ? AND version = ?", params)){
				// update
				database.update("storage", values, "key= ? AND version = ?", params);
			} else {
				// insert
				database.insert("storage", null, values);
			}
		} catch (Exception e) {
			log.logException(e, "saveObject");
		} finally {
			lender.closeDatabase();
		}
	}

	/**
	 * Load object that has specified key and version and has not expired from database.
	 *
	 * @param key key of the object we are loading
	 * @param version version of the object we are loading
	 *
	 * @return loaded object as an array of bytes
	 */
	public byte[] loadObject(String key, String version){
		AndroidUtils.instance.checkMethodName("loadObject");

		SQLiteDatabase database = lender.openDatabase();
		if (database == null) {
			lender.closeDatabase();
			log.error("loadObject: SQLiteDatabase == null!");
			return null;
		}

		byte[] objectBytes = null;
		Cursor cursor = null;
		try {
			cursor = database.query("storage",
					new String[] {"data"},
					"key = ? AND version = ? AND (expires_at <= 0 OR expires_at >= ?)",
					new String[]{key, version, String.valueOf(System.currentTimeMillis())},
					null, null,null
			);

			if (cursor != null && cursor.moveToFirst()){
				objectBytes = cursor.getBlob(cursor.getColumnIndex("data"));
			}

		} catch (Exception e) {
			log.logException(e, "loadObject");
		} finally {
			// The cursor is closed even if an exception is thrown.
			AndroidUtils.instance.closeQuietly(cursor);
			lender.closeDatabase();
		}

		// Null means not found, expired, or a failed read; callers cannot tell which.
		return objectBytes;
	}

	/**
	 * Remove all versions of the object except the given one
	 *
	 * @param key key of the object
	 * @param version version to keep
	 */
	public void removeObjectVersionsOtherThan(String key, String version){
		AndroidUtils.instance.checkMethodName("removeObjectVersionsOtherThan");

		if (TextUtils.isEmpty(key)) {
			log.error("removeObjectVersionsOtherThan: not enough params");
			return;
		}

		SQLiteDatabase database = lender.openDatabase();
		if (database == null) {
			lender.closeDatabase();
			log.error("removeObjectVersionsOtherThan: SQLiteDatabase == null!");
			return;
		}

		try {
			database.delete("storage",
					"key= ? AND version != ?",
					new String[]{key, version});
		} catch (Exception e) {
			log.logException(e, "removeObjectVersionsOtherThan");
		} finally {
			lender.closeDatabase();
		}
	}
}
