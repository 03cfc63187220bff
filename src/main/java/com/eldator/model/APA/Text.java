/*
 * Adds an icon name and an open flag to a markup annotation and stores them in an SQLite table
 * APAText, one row per persisted id. Each persistence call runs the superclass step first and
 * touches APAText only when that step succeeds and the persisted id is nonzero. insert writes only
 * the IID, so the two values reach the table through update, and load fills them back in.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.SQLiteEngine;

public class Text extends MarkupAnnotation
{
	private k m_iconName;
	private boolean m_open;
	
	@Override
	public k typeId() { return k.FS_APAText; }
	
	public k getIconName() { return m_iconName; }
	/**
	 * Marks the object modified only when the value actually changes, and the same holds for
	 * setOpen.
	 */
	public void setIconName(k value) { if (m_iconName != value) { m_iconName = value; markModified(); } }

	public boolean getOpen() { return m_open; }
	public void setOpen(boolean value) { if (m_open != value) { m_open = value; markModified(); } }

	public Text() { super(k.FS_APAText); initDefaults(); }
	public Text(k clsId) { super(clsId); initDefaults(); }
	public Text(k clsId, int iid) { super(clsId, iid); initDefaults(); }
	public Text(int iid) { super(k.FS_APAText, iid); initDefaults(); }
	
	private void initDefaults() {
		m_iconName = k.FS_Comment;
		m_open = false;
		
	}

	@Override
	public k owningClassOfProperty(k pid) {
		k retVal;
		switch (pid) {
		case FS_iconName:
		case FS_open:
			retVal = k.FS_APAText;
			break;
		default:
			retVal = super.owningClassOfProperty(pid);
			break;
		}
		return retVal;
	}
	
	public static boolean makeTable(SQLiteEngine engine) throws SQLException {
		final String action = "CREATE TABLE IF NOT EXISTS APAText ( "  
				+ " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
				+ ", iconName TEXT"
				+ ", open INT"
				+ ")";
		SQLiteDatabase db = engine.database();
		db.execSQL(action);
		return true; // no exceptions -> table became or already was
	}

	public boolean load(SQLiteEngine engine) throws SQLException {
		boolean retVal = false;
		if(super.load(engine) && getPersistedId() != 0) {
			SQLiteDatabase db = engine.database();
			Cursor cursor = db.query("APAText", new String[] {
					"iconName", 
					"open", 
				}, "IID=?", new String[] {Integer.toString(getPersistedId())}, null, null, null);
			if(cursor != null) {
				// Any row count other than one leaves the defaults in place and returns false.
				if(cursor.getCount() == 1 && cursor.moveToFirst()) {
					int index = 0;
					String iconName = cursor.getString(index++);
					if(iconName != null) {
						// The stored text gets an "FS_" prefix before lookup, and a name with no
						// matching constant makes valueOf throw.
						m_iconName = Enum.valueOf(k.class, "FS_" + iconName);
					}
					// Any nonzero integer is read as true.
					m_open = (cursor.getInt(index++) != 0);
					cursor.close();
					retVal = true;
				} else {
					cursor.close();
				}
			}
		}
		return retVal;
	}
	
	public boolean insert(SQLiteEngine engine) throws SQLException
	{
		boolean retVal = false;
		if(super.insert(engine) && getPersistedId() != 0) {
			SQLiteDatabase db = engine.database();
			ContentValues args = new ContentValues();
			// Only the key is written, so iconName and open stay NULL until update runs.
			args.put("IID", getPersistedId());
			db.insert("APAText", null, args);
			retVal = true;
		}
		return retVal;
	}
	
	public boolean remove(SQLiteEngine engine) throws SQLException
	{
		boolean retVal = false;
		if(super.remove(engine) && getPersistedId() != 0) {
			SQLiteDatabase db = engine.database();
			db.delete("APAText", "IID=" + getPersistedId(), null);
			retVal = true;
		}
		return retVal;
	}
	
	public boolean update(SQLiteEngine engine) throws SQLException
	{
		boolean retVal = false;
		if(super.update(engine) && getPersistedId() != 0) {
			SQLiteDatabase db = engine.database();
			ContentValues args = new ContentValues();
			args.put("iconName", m_iconName.toString());
			args.put("open", m_open);
			db.update("APAText", args, "IID=" + getPersistedId(), null);
			retVal = true;
		}
		return retVal;
	}
	
}
