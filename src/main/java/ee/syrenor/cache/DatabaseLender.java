package ee.syrenor.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.logging.Logger;

/**
 * this class helps to open database only once and release it only if all the databases are released
 * To get database call openDatabase. Close with closeDatabase
 */

public class DatabaseLender {
	/**
	 * A single instance per process, so every wrapper shares one helper and one open counter.
	 */
	private static DatabaseLender instance;
	private DatabaseHelper dbHelper;

	/**
	 * Counts borrowers of the open database; it is only changed while holding the dbHelper lock.
	 */
	private volatile int openCount;

	private final Logger log = Logger.getLogger("DatabaseLender");

	private DatabaseLender(Context context) {
		dbHelper = DatabaseHelper.create(context);
		openCount = 0;
	}

	public static synchronized DatabaseLender getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseLender(context);
		}
		return instance;
	}

	/**
	 * Every openDatabase call, even one that returned null, must be matched by exactly one call
	 * here, because openDatabase may already have undone its own increment.
	 */
	public void closeDatabase() {
		if (dbHelper == null) {
			log.warn("dbHelper = null @ closeDatabase(), nothing to close");
		} else {
			synchronized (dbHelper) {
				openCount--;

				// The helper closes only when the last borrower leaves; an extra release pushes
				// the count below zero, and the database then never closes.
				if (openCount == 0) {
					dbHelper.close();
				}
			}
		}
	}

	public SQLiteDatabase openDatabase() {

		SQLiteDatabase database = null;

		if (dbHelper == null) {
			database = null;
		} else {

			synchronized (dbHelper) {

				try {
					// The count is raised before opening; if opening throws it is put back, so a
					// null result leaves no borrow held.
					openCount++;
					database = dbHelper.getWritableDatabase();

				} catch (Exception ex) {
					openCount--;
					database = null;
				}

			}
		}

		return database;
	}

}
