/*
 * Holds two ordered lists, custom Color objects and saved Toolbar objects, and stores them in
 * SQLite. The AAAnnotateSettings row keyed by IID keeps one array id per list. Each member of a
 * list is a row (array, object) in AUModel_array. load pages those rows back in and resolves each
 * through the host. update allocates or clears the array id, then saves any unsaved or modified
 * members before writing their rows. Every list mutator except the reset methods calls
 * markModified.
 */
package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.AU.Color;
import com.eldator.model.AU.Toolbar;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

import java.util.LinkedList;

@SuppressWarnings("unused")
public class AnnotateSettings extends ModelObject
{
	/**
	 * Stays null until the first add or insert, so callers must allow a null return from
	 * getCustomColors.
	 */
	private LinkedList<Color> m_customColors;
	public LinkedList<Color> getCustomColors() { return m_customColors; }
	
	/**
	 * Reports 0 for a list that was never created, which lets update loop over it without a null
	 * check.
	 */
	public int customColorsCount() { return m_customColors == null ? 0 : m_customColors.size(); }
	/**
	 * An index at or past the end gives null rather than throwing; for a three-element list, index
	 * 3 returns null.
	 */
	public Color customColors(int index)
	{
		if(m_customColors == null || index >= m_customColors.size()) return null;
		return m_customColors.get(index);
	}
	
	public void addToCustomColors(Color object)
	{
		if(m_customColors == null) m_customColors = new LinkedList<Color>();
		m_customColors.add(object);
		markModified();
	}
	public void insertInCustomColors(Color object, int index)
	{
		if(m_customColors == null) m_customColors = new LinkedList<Color>();
		m_customColors.add(index, object);
		markModified();
	}
	public void removeFromCustomColors(Color object)
	{
		if(m_customColors != null) { m_customColors.remove(object); markModified(); }
	}
	public void removeFromCustomColors(int index)
	{
		if(m_customColors != null) { m_customColors.remove(index); markModified(); }
	}
	public void resetCustomColors()
	{
		if(m_customColors != null) m_customColors.clear();
	}
	/**
	 * Removing and then adding at the same index keeps the element's position: replacing index 2
	 * in [a,b,c,d] gives [a,b,x,d].
	 */
	public void replaceInCustomColors(int index, Color object)
	{
		m_customColors.remove(index);
		m_customColors.add(index, object);
		markModified();
	}
	
	/**
	 * Lazily created in the same way as m_customColors and persisted through its own array id
	 * column.
	 */
	private LinkedList<Toolbar> m_savedToolbars;
	public LinkedList<Toolbar> getSavedToolbars() { return m_savedToolbars; }
	
	public int savedToolbarsCount() { return m_savedToolbars == null ? 0 : m_savedToolbars.size(); }
	public Toolbar savedToolbars(int index)
	{
		if(m_savedToolbars == null || index >= m_savedToolbars.size()) return null;
		return m_savedToolbars.get(index);
	}
	
	public void addToSavedToolbars(Toolbar object)
	{
		if(m_savedToolbars == null) m_savedToolbars = new LinkedList<Toolbar>();
		m_savedToolbars.add(object);
		markModified();
	}
	public void insertInSavedToolbars(Toolbar object, int index)
	{
		if(m_savedToolbars == null) m_savedToolbars = new LinkedList<Toolbar>();
		m_savedToolbars.add(index, object);
		markModified();
	}
	public void removeFromSavedToolbars(Toolbar object)
	{
		if(m_savedToolbars != null) { m_savedToolbars.remove(object); markModified(); }
	}
	public void removeFromSavedToolbars(int index)
	{
		if(m_savedToolbars != null) { m_savedToolbars.remove(index); markModified(); }
	}
	public void resetSavedToolbars()
	{
		if(m_savedToolbars != null) m_savedToolbars.clear();
	}
	public void replaceInSavedToolbars(int index, Toolbar object)
	{
		m_savedToolbars.remove(index);
		m_savedToolbars.add(index, object);
		markModified();
	}
	
	// Constructors
	//_______________________________________________________________________________________________________________
	public k typeId() { return k.FS_AAAnnotateSettings; }
	/**
	 * The persistedId variants tie the object to an existing database row, which load, update and
	 * remove look up by IID.
	 */
	public AnnotateSettings() { super(k.FS_AAAnnotateSettings); initDefaults(); }
	public AnnotateSettings(k typeId) { super(typeId); initDefaults(); }
	public AnnotateSettings(k typeId, int persistedId) { super(typeId, persistedId); initDefaults(); }
	public AnnotateSettings(int persistedId) { super(k.FS_AAAnnotateSettings, persistedId); initDefaults(); }
	
	private void initDefaults()
	{
		
	}
	
	// Property identifiers
	//_______________________________________________________________________________________________________________
	@Override
	public k owningClassOfProperty(k pid)
	{
		// Claims both list properties for this class and passes every other property id to the
		// superclass.
		switch(pid)
		{
			case FS_customColors:
			case FS_savedToolbars:
				return k.FS_AAAnnotateSettings;
			default:
				return super.owningClassOfProperty(pid);
		}
	}
	
	// Persistence
	//_______________________________________________________________________________________________________________
	static public boolean makeTable(SQLiteEngine host) throws SQLException
	{
		// Because IID is UNIQUE ON CONFLICT IGNORE, inserting an IID that is already present is
		// silently skipped rather than raising an error.
		host.database().execSQL("CREATE TABLE IF NOT EXISTS AAAnnotateSettings ( "+
			" IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "+
			", customColors INT, savedToolbars INT)");
		return true;
	}
	
	@Override
	public boolean load(SQLiteEngine host) throws SQLException
	{
		// An id of 0 means the object has no row yet, so there is nothing to read.
		if(getPersistedId() == 0) return false;
		SQLiteDatabase database = host.database();
		Cursor cursor;
		
		cursor = database.query("AAAnnotateSettings",new String[]
		    { "customColors","savedToolbars" },
		    "IID=?",new String[]
		    { Integer.toString(getPersistedId()) },null,null,null);
		if(cursor == null) return false;
		boolean done = false;
		
		// Column index
		int columnIndex = 0;
		
		// Exactly one matching row is required; no row or several rows both count as a failed
		// load.
		if(cursor.getCount() == 1)
		{
			if(cursor.moveToFirst())
			{
				// customColors
				int arrayId = cursor.getInt(columnIndex++);
				// An array id of 0 or less means no array was ever allocated, so the list keeps
				// its current contents.
				if(arrayId > 0)
				{
					int arrayCount = 0;
					// Rows are fetched in pages of 30 using the limit string "offset, count", for
					// example "0, 30" and then "30, 30".
					int flushCount = 30;
					do
					{
						Cursor arrayCursor = database.query("AUModel_array",new String[]
						    { "object" },
						    "array=?",new String[]
						    { Integer.toString(arrayId) },null,null,null,
						    Integer.toString(arrayCount) + ", " + Integer.toString(flushCount));
						if(arrayCursor != null)
						{
							int count = arrayCursor.getCount();
							if(count > 0 && arrayCursor.moveToFirst())
							{
								// The ids are copied out and the cursor is closed before any
								// objectForId call, so the host lookups run with no page cursor
								// open.
								int[] objects = new int[count];
								for(int i = 0; i < count; ++i)
								{ objects[i] = arrayCursor.getInt(0); arrayCursor.moveToNext(); }
								arrayCursor.close();
								for(int i = 0; i < count; ++i)
								{
									ModelObject object = host.objectForId(objects[i]);
									// Ids that resolve to nothing or to a non-Color object are
									// skipped. Loaded items are appended to whatever the list
									// already holds.
									if(object != null && object instanceof Color)
									{
										addToCustomColors( (Color) object );
									}
								}
							}
							else arrayCursor.close();
							// A short page ends the loop. With 65 rows the pages hold 30, 30 and
							// 5. With exactly 60 rows a third, empty page is needed before count
							// differs from 30.
							done = (count != flushCount);
							arrayCount += flushCount;
						}
						else done = true;
					} while(!done);
				}
				// savedToolbars
				arrayId = cursor.getInt(columnIndex++);
				// Mirrors the customColors loop for the second column, keeping only objects that
				// are Toolbar instances.
				if(arrayId > 0)
				{
					int arrayCount = 0;
					int flushCount = 30;
					do
					{
						Cursor arrayCursor = database.query("AUModel_array",new String[]
						    { "object" },
						    "array=?",new String[]
						    { Integer.toString(arrayId) },null,null,null,
						    Integer.toString(arrayCount) + ", " + Integer.toString(flushCount));
						if(arrayCursor != null)
						{
							int count = arrayCursor.getCount();
							if(count > 0 && arrayCursor.moveToFirst())
							{
								int[] objects = new int[count];
								for(int i = 0; i < count; ++i)
								{ objects[i] = arrayCursor.getInt(0); arrayCursor.moveToNext(); }
								arrayCursor.close();
								for(int i = 0; i < count; ++i)
								{
									ModelObject object = host.objectForId(objects[i]);
									if(object != null && object instanceof Toolbar)
									{
										addToSavedToolbars( (Toolbar) object );
									}
								}
							}
							else arrayCursor.close();
							done = (count != flushCount);
							arrayCount += flushCount;
						}
						else done = true;
					} while(!done);
				}
				cursor.close();
			}
			else { cursor.close(); return false; }
		}
		else { cursor.close(); return false; }
		
		return true;
	}
	
	@Override
	public boolean insert(SQLiteEngine host) throws SQLException
	{
		// The superclass insert runs first, and this row is written only if it succeeds and a
		// nonzero persisted id results.
		if(!super.insert(host)) return false;
		if(getPersistedId() == 0) return false;
		SQLiteDatabase database = host.database();
		ContentValues values = new ContentValues();
		values.put("IID", getPersistedId());
		// Only IID is written, so both array columns start empty until update allocates them.
		database.insert("AAAnnotateSettings",null,values);
		return true;
	}
	@Override
	public boolean remove(SQLiteEngine host) throws SQLException
	{
		// The superclass removal must succeed before this class's row is deleted.
		if(!super.remove(host)) return false;
		if(getPersistedId() == 0) return false;
		SQLiteDatabase database = host.database();
		database.delete("AAAnnotateSettings","IID=" + getPersistedId(),null);
		return true;
	}
	
	@Override
	public boolean update(SQLiteEngine host) throws SQLException
	{
		if(getPersistedId() == 0) return false;
		SQLiteDatabase database = host.database();
		Cursor cursor;
		int arrayId;
		cursor = database.query("AAAnnotateSettings",new String[]
		    { "customColors" },
		    "IID=?",new String[]
		    { Integer.toString(getPersistedId()) },null,null,null);
		if(cursor == null) return false;
		if(cursor.moveToFirst())
		{
			 arrayId = cursor.getInt(0);
			 cursor.close();
			 // A zero array id means no array exists yet. A fresh id is stored in the row, and
			 // exactly one row must change.
			 if(arrayId == 0)
			 {
			 	arrayId = host.newArrayId();
			 	if(arrayId == 0) return false;
			 	ContentValues values = new ContentValues();
			 	values.put("customColors",arrayId);
			 	int affected = database.update("AAAnnotateSettings",values,"IID=" + getPersistedId(),null);
			 	if(affected != 1) return false;
			 }
			 else
			 {
			 	// With an existing array, all of its member rows are deleted so the loop below can
			 	// rewrite the list in full.
			 	int affected = database.delete("AUModel_array","array=" + arrayId,null);
			 	if(affected < 0) return false;
			 }
			 for(int i = 0; i < customColorsCount(); ++i)
			 {
			 	ModelObject object = m_customColors.get(i);
			 	// Members that have no id yet, or have changed, are saved through the host first.
			 	// Each must end with a positive id, or the update stops partway with false.
			 	if(object.getPersistedId() == 0 || object.isModified()) if(!host.addObject(object)) return false;
			 	if(object.getPersistedId() <= 0) return false;
			 	ContentValues arrayValues = new ContentValues();
			 	// For array 7 holding colors with ids 12 and 15, this writes the rows (7,12) and
			 	// (7,15).
			 	arrayValues.put("array",arrayId);
			 	arrayValues.put("object",object.getPersistedId());
			 	if(database.insert("AUModel_array",null,arrayValues) == -1) return false;
			}
		}
		else { cursor.close(); return false; }
		// The savedToolbars column is read with a second query and goes through the same
		// allocate-or-clear and rewrite steps.
		cursor = database.query("AAAnnotateSettings",new String[]
		    { "savedToolbars" },
		    "IID=?",new String[]
		    { Integer.toString(getPersistedId()) },null,null,null);
		if(cursor == null) return false;
		if(cursor.moveToFirst())
		{
			 arrayId = cursor.getInt(0);
			 cursor.close();
			 if(arrayId == 0)
			 {
			 	arrayId = host.newArrayId();
			 	if(arrayId == 0) return false;
			 	ContentValues values = new ContentValues();
			 	values.put("savedToolbars",arrayId);
			 	int affected = database.update("AAAnnotateSettings",values,"IID=" + getPersistedId(),null);
			 	if(affected != 1) return false;
			 }
			 else
			 {
			 	int affected = database.delete("AUModel_array","array=" + arrayId,null);
			 	if(affected < 0) return false;
			 }
			 for(int i = 0; i < savedToolbarsCount(); ++i)
			 {
			 	ModelObject object = m_savedToolbars.get(i);
			 	if(object.getPersistedId() == 0 || object.isModified()) if(!host.addObject(object)) return false;
			 	if(object.getPersistedId() <= 0) return false;
			 	ContentValues arrayValues = new ContentValues();
			 	arrayValues.put("array",arrayId);
			 	arrayValues.put("object",object.getPersistedId());
			 	if(database.insert("AUModel_array",null,arrayValues) == -1) return false;
			}
		}
		else { cursor.close(); return false; }
		// Returns true only when both lists were rewritten without any step failing.
		return true;
	}
}
