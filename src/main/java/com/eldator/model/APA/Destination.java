/*
 * Persists a model object holding a URL and an optional InternalDestination reference in the
 * SQLite table APADestination, keyed by IID. The setters flag the object as modified. insert lets
 * the base class create its record first, then adds a row containing only the IID; update later
 * writes url and the referenced object's persisted ID. load reads that row back and resolves the
 * stored ID through the engine's object lookup. makeTable creates the table these row operations
 * use.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class Destination extends ModelObject {
	private String m_url;
	public String getUrl() {
		return this.m_url;
	} 
	public void setUrl(String value) {
		// This is a reference comparison, so only the very same String instance skips
		// markModified; an equal string held in a different instance still marks the object
		// modified.
		if ( this.m_url == value ) return;
		this.m_url = value;
		markModified();
	}
	
	private InternalDestination m_internalSpot;
	public InternalDestination getInternalSpot() {
		return this.m_internalSpot;
	}
	public void setInternalSpot(InternalDestination value) {
		// Unlike setUrl, this marks the object modified even when the same reference is assigned
		// again.
		this.m_internalSpot = value;
		markModified();
	}
	
	public k typeId() {
		return k.FS_APADestination;
	}
	
	public Destination() {
		super(k.FS_APADestination);
		initDefaults();
	}
	
	public Destination(k typeId) {
		super(typeId);
		initDefaults();
	}
	
	public Destination(k typeId, int pid) {
		super(typeId, pid);
		initDefaults();
	}
	
	public Destination(int pid) {
		super(k.FS_APADestination, pid);
		initDefaults();
	}
	
	private void initDefaults() {
		this.m_internalSpot = null;
	}
	
	/***
	 * Returns the class that declares the given property; properties not
	 * declared here are resolved by the base class
	 */
	public k owningClassOfProperty(k propertyId) {
		k retVal;
		
		switch (propertyId) {
		case FS_url:
		case FS_internalSpot:
			retVal = k.FS_APADestination;
			break;
			
		default:
			retVal = super.owningClassOfProperty(propertyId);
			break;			
		}
		return retVal;
	}
	
	/****
	 * makeTable creates the APADestination table if it does not exist yet
	 */
	static public boolean makeTable(final SQLiteEngine eng) throws SQLException {
		final SQLiteDatabase db = eng.database();

		// ON CONFLICT IGNORE makes a second insert with an existing IID do nothing instead of
		// raising an error.
		final String sql = "CREATE TABLE IF NOT EXISTS APADestination (" 
				+ "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
				+ ", url TEXT"
				+ ", internalSpot INT"
				+ ")";
		db.execSQL(sql);
		return true;
	}
	
	public boolean load(final SQLiteEngine eng) throws SQLException { 
		boolean retVal = false;
		// A persisted ID of 0 means there is no row to read, so the fields are left untouched.
		if ( this.getPersistedId() == 0 ) return false; 
		final SQLiteDatabase db = eng.database();
		
		Cursor apadestinationCursor = db.query("APADestination",
											new String[] { "url", "internalSpot" }, 
											"IID=?",
											new String[] { Integer.toString( getPersistedId() ) }, 
											null, null, null);
		if ( apadestinationCursor == null )
			return false;
		else {
			// Succeeds only when exactly one row matches; otherwise the fields keep their current
			// values.
			retVal = ( apadestinationCursor.getCount() == 1 ) && apadestinationCursor.moveToFirst();
			if ( retVal ) {
				int i_url = apadestinationCursor.getColumnIndex("url");
				m_url = apadestinationCursor.getString(i_url);
				// update stores 0 when there is no spot, and that 0 is passed to objectForId
				// unchanged.
				int i_internalSpot_ID = apadestinationCursor.getColumnIndex("internalSpot");
				m_internalSpot =
					(InternalDestination) eng.objectForId( apadestinationCursor.getInt(i_internalSpot_ID) );
			}
			apadestinationCursor.close();
		}
		return retVal;
	}

	public boolean insert(final SQLiteEngine eng) throws SQLException {
		boolean retVal = false;
		if ( super.insert(eng) ) {
			// Only IID is written here, so url and internalSpot stay NULL until update runs; if
			// the ID is still 0, no row is added and false is returned.
			if ( this.getPersistedId() != 0 ) {
				final SQLiteDatabase db = eng.database();
				ContentValues cv = new ContentValues();
				cv.put("IID", getPersistedId());
				db.insert("APADestination", null, cv);
				retVal = true;
			}
		}
		return retVal;
	}
	
	public boolean remove(final SQLiteEngine eng) throws SQLException {
		boolean retVal = false;
		// The base record is removed first, and this row is deleted only if the base call succeeds
		// and the ID is nonzero.
		if ( super.remove(eng) ) {
			if ( this.getPersistedId() != 0 ) {
				final SQLiteDatabase db = eng.database();
				
				db.delete("APADestination", "IID=" + this.getPersistedId(), null);
				retVal = true;
			}
		}
		return retVal;
	}

	 
	public boolean update(final SQLiteEngine eng) throws SQLException {
		boolean retVal = false;
		if ( this.getPersistedId() != 0 ) {
			// persist these objects to get their persisted IDs
			if ( (this.m_internalSpot != null ) && ( (this.m_internalSpot.getPersistedId() == 0) || this.m_internalSpot.isModified() ) ) eng.addObject(this.m_internalSpot);
		
			final SQLiteDatabase db = eng.database();
			ContentValues cv = new ContentValues();
			cv.put("url", this.m_url);
			// A null spot is stored as 0.
			cv.put("internalSpot", (this.m_internalSpot != null) ? this.m_internalSpot.getPersistedId() : 0);
			String updateWhere = "IID=" + this.getPersistedId();
			// The count returned by db.update is not checked, so true is returned even if no row
			// matched.
			db.update("APADestination", cv, updateWhere, null);
			retVal = true;
		}
		return retVal;
	}

	 
}
