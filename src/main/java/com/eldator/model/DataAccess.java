package com.eldator.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//A base class for access to SQLite database files.
abstract public class DataAccess {
	
	/**
	 * onCreate and onUpgrade do nothing. The schema version is tracked in the Version table
	 * instead, so the helper version is always DEFAULT_VERSION.
	 */
	public static class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper(Context context, String filepath) {
			super(context, filepath, null, DEFAULT_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {	}		
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {	}
	}
	private DatabaseHelper m_dbHelper;
	private SQLiteDatabase m_db;
	private String m_databasePath;
	private final static int DEFAULT_VERSION = 1;	//maintain or increment allowed
	private int m_version;

	// Quick query to get back a single int returned from a SQLite query.
	// For example: "SELECT version FROM Version". Throws SQLiteException on error.
	public static int queryForInt(SQLiteDatabase db, String query) throws SQLiteException {
		// -1 means no row came back. A failing query throws instead.
		int result = -1;
		Cursor c = null;

		try {
			c = db.rawQuery(query, null);
			if (null == c) return result;
			if (c.moveToFirst()) result = c.getInt(0);
		} finally {
			if (null != c) c.close();
		}
		return result;
	}

	// Report the version of the database at filepath.  If the file does not exist, a new one
	// will be created.  If the Version table cannot be queried, this routine will return 0.
	// If filepath specifies a file or folder that does not exist or cannot be created, or
	// it is not writable, a SQLiteException will be thrown.
	public static int versionOfDatabaseAtPath(Context context, String filepath) {
		// Opening the database creates the file if it is missing. A missing Version table only
		// yields 0.
		DatabaseHelper helper = new DatabaseHelper(context,filepath);
		int returnVal = 0;
		SQLiteDatabase db = helper.getReadableDatabase();
		
		try {
			returnVal = queryForInt(db, "SELECT version FROM Version");
		} catch (SQLiteException e) {
			returnVal = 0;
		} finally {
			helper.close();
		}
		return returnVal;
	}
	
	// Opens a writable connection to the database at filepath.
	// To check for errors, attempt to get a valid SQLiteDatabase handle.
	DataAccess(Context context, String filepath) {
		// If no writable handle is obtained, m_db stays null and setup() returns false.
		m_dbHelper = new DatabaseHelper(context, filepath);
		if (null == m_dbHelper)
			Log.e(this.getClass().getName(),"failed to create DatabaseHelper");
		
		m_db = m_dbHelper.getWritableDatabase();
		if (null == m_db) {  // problems
			Log.e(this.getClass().getName(),"failed to get database handle");
			m_dbHelper.close();
		}
		m_databasePath = filepath;
	}
	
	public int getVersion() { return m_version; }
	public SQLiteDatabase database() { return m_db; }
	
	// will return an additional database handle. Must close separately!
	public SQLiteDatabase getNewHandle() { return m_dbHelper.getWritableDatabase(); }
	
	public String getDatabasePath() { return m_databasePath; }
	
	// Throws SQLiteException on query failure
	boolean setupAndGetCurrentVersion() throws SQLiteException {
		// make sure the database encoding is utf-8
		m_db.execSQL("PRAGMA encoding='UTF-8'");
		
		// The Version table holds exactly one row, which updateVersion relies on.
		m_db.execSQL("CREATE TABLE IF NOT EXISTS Version (version INTEGER)");
		m_version = queryForInt(m_db, "SELECT version FROM Version LIMIT 1");
		// On an empty table, m_version stays -1, so setup() then updates from -1 to the current
		// version.
		if (-1 == m_version) {
			// no version attached yet
			m_db.execSQL("DELETE FROM Version");
			// The DELETE before this insert guarantees a single row.
			m_db.execSQL("INSERT INTO Version (version) VALUES (0)");
		}
		return true;
	}

	abstract protected int currentVersion();
	
	abstract protected boolean startVersionUpdate(int from, int to);
	
	abstract protected boolean finishVersionUpdate(int from, int to);

	boolean updateVersion(int newVersion) throws SQLiteException {
		boolean returnVal = true;
		
		ContentValues cv = new ContentValues();
		cv.put("version", newVersion);
		
		// A null where-clause updates every row, so any count other than 1 means the single-row
		// rule was broken.
		int row_count = m_db.update("Version", cv, null, null);
		if (1 != row_count) {
			Log.w(getClass().getName(), "Problem with version update for database " +
					getDatabasePath() + "; row count = " + row_count);
			returnVal = false;
		} else {	//success
			m_version = newVersion;
		}
		return returnVal;
	}

	// Create all tables and prepare the database for use. Check if the version is out of date
	// and run version update as needed. It's up to the caller to decide when/if to run this and
	// whether or not to wipe and start over on update.
	//
	// Queries the database for the current version and runs startVersionUpdate(old,new), 
	// finishVersionUpdate(old,new) as necessary sending the old and new version to the caller.
	// Then update the versioning. Success of this routine depends on success of the update
	// routines plus the updateVersion call at the end.
	public boolean setup() {
		// False after close() or wipeAndReset(), since both leave m_db null.
		if (null == m_db)	return false;
		int newVersion = currentVersion();
		boolean returnVal = false;

		// make non-existent table, or do nothing
		try {
			returnVal = setupAndGetCurrentVersion();
		} catch (SQLiteException e) {
			// well don't set the return value
		}
		// Nothing runs when the stored version already equals currentVersion().
		if (returnVal && m_version != newVersion) {
			try {
				m_db.beginTransaction();
				// Short-circuits: a step returning false skips the later ones. Those changes still
				// commit, since only an SQLiteException ends the transaction without
				// setTransactionSuccessful.
				returnVal = startVersionUpdate(m_version, newVersion)
						&& finishVersionUpdate(m_version, newVersion)
						&& updateVersion(newVersion);
				m_db.setTransactionSuccessful();
			} catch (SQLiteException e) { returnVal = false;
			    Log.w(this.getClass().getName(), "setup() failed"); }
			finally { m_db.endTransaction(); }
		}
		return returnVal;
	}

	/**
	 * Fields are nulled, so calling close() twice is harmless.
	 */
	public void close() {
		if (null != m_db) {
			m_db.close();
			m_db = null;
		}
		if (null != m_dbHelper) {
			m_dbHelper.close();
			m_dbHelper = null;
		}
	}
	
	/**
	 * Only the helper is recreated. m_db stays null, so database() returns null and setup()
	 * returns false afterwards.
	 */
	public boolean wipeAndReset(Context ctx) {
		boolean returnVal = true;
		
		// close the database, wipe it and create a new database helper
		close();
		if (ctx.deleteDatabase(m_databasePath)) {
			Log.d(getClass().getName(),"deleted database " + m_databasePath);
			m_dbHelper = new DatabaseHelper(ctx, m_databasePath);
			returnVal = (null != m_dbHelper);
		} else {
			Log.e(getClass().getName(),"failed to delete database " + m_databasePath);
			returnVal = false;
		}
		return returnVal;
	}
}
