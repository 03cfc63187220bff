package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.SQLiteEngine;

public class Stamp
	extends TransformableMarkupAnnotation
{
	@Override
	public k typeId() { return k.FS_APAStamp; }

	private String m_identifier;
	
	public String getIdentifier()
	{
		return this.m_identifier;
	}
	public void setIdentifier(String value)
	{
		// Strings are compared by reference, so an equal but distinct string still replaces the
		// field and marks the object modified.
		if (this.m_identifier != value) {
			this.m_identifier = value;
			markModified();
		}
	}	
	
	public Stamp() { super(k.FS_APAStamp); initDefaults(); }
	public Stamp(k typeId) { super(typeId); initDefaults(); }
	public Stamp(k typeId, int persistedId) { super(typeId, persistedId); initDefaults(); }
	public Stamp(int persistedId) { super(k.FS_APAStamp, persistedId); initDefaults(); }
		
	private void initDefaults()
	{
		
	}
	
	@Override
	public k owningClassOfProperty(k propertyId)
	{
		k result;
		// The identifier column lives in the APAStamp table; any other property id is resolved by
		// the superclass chain.
		switch (propertyId)
		{
			case FS_identifier: result = k.FS_APAStamp; break;
			default: result = super.owningClassOfProperty(propertyId);
		}
		return result;
	}
	
	public static boolean makeTable(SQLiteEngine db)
		throws SQLException
	{
		// The ON CONFLICT IGNORE clause makes a second insert with an existing IID silently keep
		// the old row instead of throwing.
		String sql = "CREATE TABLE IF NOT EXISTS APAStamp ( "
		 + " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
		 + ", identifier TEXT)"
		 ;
		db.database().execSQL(sql);
		return true;
	}

	@Override
	public boolean load(SQLiteEngine db)
		throws SQLException
	{
		boolean result;
		// The superclass loads its own columns first, and a persisted id of 0 is treated as never
		// stored, so no query runs for it.
		if (!super.load(db))
			result = false;
		else if (getPersistedId() == 0)
			result = false;
		else {
			SQLiteDatabase database = db.database();
			Cursor c = database.query("APAStamp",
					new String[] { "identifier"},
					"IID=?",
					new String[] { Integer.toString(getPersistedId()) },
					null,
					null,
					null
				);
			if (c == null)
				result = false;
			else if (c.getCount() != 1)
			{
				c.close();			
				result = false;
			}
			else if (c.moveToFirst() == false) 
			{
				c.close();			
				result = false;
			}
			else
			{
				int cColumn = 0;
				// Columns are read in the order given in the projection above, starting at index
				// 0.
				this.m_identifier = c.getString(cColumn++);
				c.close();
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean insert(SQLiteEngine db)
		throws SQLException
	{
		boolean result;
		if (!super.insert(db))
			result = false;
		else if (getPersistedId() == 0)
			result = false;
		else {
			SQLiteDatabase database = db.database();
			ContentValues insertContent = new ContentValues();
			// Only the key is written here, so the identifier column stays empty until update
			// stores it.
			insertContent.put("IID", getPersistedId());
			database.insert("APAStamp", null, insertContent);
			result = true;
		}
		return result;
	}
		
	@Override
	public boolean remove(SQLiteEngine db)
		throws SQLException
	{
		boolean result;
		if (!super.remove(db))
			result = false;
		else if (getPersistedId() == 0)
			result = false;
		else {
			SQLiteDatabase database = db.database();
			// This runs only after the superclass removal succeeds and the id is non-zero.
			database.delete("APAStamp", 
					"IID="+getPersistedId(), 
					null
				);
			result = true;
		}
		return result;
	}
		
	@Override
	public boolean update(SQLiteEngine db)
		throws SQLException
	{
		boolean result;
		if (!super.update(db))
			result = false;
		else if (getPersistedId() == 0)
			result = false;
		else {
			SQLiteDatabase database = db.database();
			ContentValues updateContent = new ContentValues();
			// The current identifier, possibly null, overwrites the column, and the method returns
			// true whether or not any row matched the IID.
			updateContent.put("identifier", this.m_identifier);
			database.update("APAStamp", 
					updateContent,
					"IID="+getPersistedId(), 
					null
				);
			result = true;
		}
		return result;
	}
		
	
}
