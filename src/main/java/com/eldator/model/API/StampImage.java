/*
 * Persists a model object holding a name and an identifier in the SQLite table APIStampImage,
 * keyed by IID, the persisted id managed by ModelObject. makeTable creates the table. insert first
 * runs the superclass insert, then adds a row carrying only the IID, so name and identifier reach
 * the table only through a later update. load reads both columns back for the current id. Setters
 * mark the object modified only when the stored reference changes.
 */
package com.eldator.model.API;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class StampImage extends ModelObject {

	// instance fields
	private String m_name;
	private String m_identifier;

	public k typeId() {
		return k.FS_APIStampImage;
	}

	// accessors
	public String getName() {
		return m_name;
	}
	public void setName(String newName) {
		// Compares references, not string contents, so an equal but distinct string still counts
		// as a change and marks the object modified.
		if (m_name != newName) {
			this.m_name = newName;
			this.markModified();
		}
	}
	public String getIdentifier() {
		return m_identifier;
	}
	public void setIdentifier(String newIdentifier) {
		if (m_identifier != newIdentifier) {
			this.m_identifier = newIdentifier;
			this.markModified();
		}
	}

	// constructor
	public StampImage() {
		super(k.FS_APIStampImage);
		// initialize defaultable fields
		initDefaults();
	}
	
	// constructors
	public StampImage(k subclassId) {
		super(subclassId);
		// initialize defaultable fields
		initDefaults();
	}
	
	public StampImage(k subclassId, int iid) {
		super(subclassId, iid);
		// initialize defaultable fields
		initDefaults();
	}
	
	public StampImage(int iid) {
		super(k.FS_APIStampImage, iid);
		// initialize defaultable fields
		initDefaults();
	}
	
	private void initDefaults() {
		// nothing to initialize
	}
	
	@Override
	public k owningClassOfProperty(k attrId) {
		k owningClass;
		// Name and identifier belong to this class; any other attribute id is resolved up the
		// superclass chain.
		switch (attrId) {
			case FS_name:							// direct attribute
			case FS_identifier:						// direct attribute
				owningClass = k.FS_APIStampImage;
				break;
			default:
				owningClass = super.owningClassOfProperty(attrId);
				break;
		}
		return owningClass;
	}

	static public boolean makeTable(SQLiteEngine engine) throws android.database.SQLException {
	    SQLiteDatabase db = engine.database();

	    // ON CONFLICT IGNORE makes a second insert with an existing IID be silently dropped, so
	    // the first row is kept.
	    String sql = "CREATE TABLE IF NOT EXISTS APIStampImage (" +
							" IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
						", name TEXT" +
						", identifier TEXT" +
						")";

	    db.execSQL(sql);
	    return true;
	}

	@Override
	public boolean load(SQLiteEngine engine) throws android.database.SQLException {
	    // An id of zero means the object has no row yet, so there is nothing to load; insert,
	    // remove and update use the same check.
	    if (this.getPersistedId() == 0) return false;
	    
	    SQLiteDatabase db = engine.database();
		String[] cols = new String[] {
				"name",
				"identifier"
		};
		
		String where = "IID=?";
		String[] whereArgs = new String[] {
		        Integer.toString(this.getPersistedId())
		};
		
		Cursor c = db.query("APIStampImage", cols, where, whereArgs, null, null, null);
		if (c == null) return false;
	
		// Exactly one matching row is required; zero or several rows close the cursor and return
		// false, leaving the fields unchanged.
		if (c.getCount() != 1 || !c.moveToFirst()) {
	        c.close();
	        return false;
		}
	
		// fetch values
		int i = 0;
		// name
		m_name = c.getString(i++);
		// identifier
		m_identifier = c.getString(i++);
	
	    // cleanup after fetch
	    c.close();
	    return true;
	}

	@Override
	public boolean insert(SQLiteEngine engine) throws android.database.SQLException {
	    // The superclass insert must succeed and leave a nonzero id before this table's row is
	    // added.
	    if (!super.insert(engine) || this.getPersistedId() == 0) return false;
	
	    SQLiteDatabase db = engine.database();
	    // insert row
	    ContentValues values = new ContentValues();
	    // Only IID is written; name and identifier stay NULL until update runs.
	    values.put("IID", this.getPersistedId());
	    
	    db.insert("APIStampImage", null, values);
	    return true;
	}

	@Override
	public boolean remove(SQLiteEngine engine) throws android.database.SQLException {
	    // The superclass removal runs first; if it fails, this table's row is kept.
	    if (!super.remove(engine) || this.getPersistedId() == 0) return false;

	    SQLiteDatabase db = engine.database();
	    // delete row
	    db.delete("APIStampImage", "IID="+this.getPersistedId(), null);
	    
	    return true;
	}

	@Override
	public boolean update(SQLiteEngine engine) throws android.database.SQLException {
		if (this.getPersistedId() == 0) return false;
		
		SQLiteDatabase db = engine.database();
		ContentValues cvs = new ContentValues();
		
		// update this class from current value
		cvs.put("name", m_name);
		cvs.put("identifier", m_identifier);
	    
	    db.update("APIStampImage", cvs, "IID=" + this.getPersistedId(), null);
		return true;
	}
	
}
