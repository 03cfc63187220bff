/*
 * Holds the saved state of a file-manager view (current folder, search mode, filter settings, sort
 * and folder mode) and keeps it as one row of the AAFileManagerState SQLite table, keyed by the
 * object's persisted id. makeTable creates the table. insert adds a row holding only the IID.
 * update writes every column, and load reads them back. Folder references are stored as
 * PDFFolderData persisted ids and resolved through engine.objectForId on load. Each setter calls
 * markModified when it stores a value.
 */
package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

 public class FileManagerState extends ModelObject
{
	private k m_filterType;
	private PDFFolderData m_folderBaseFolder;
	/**
	 * Not set by initDefaults, so it stays null until a setter or load assigns it.
	 */
	private String m_filterTerm;
	private k m_sort;
	private k m_filterMode;
	private boolean m_usingFilter;
	private k m_searchMode;
	private PDFFolderData m_folder;
	private boolean m_folderMode;

	public k typeId()
	{
		return k.FS_AAFileManagerState;
	}

	public FileManagerState()
	{
		super(k.FS_AAFileManagerState);
		this.initDefaults();
	}

	public FileManagerState(k typeId)
	{
		super(typeId);
		this.initDefaults();
	}

	public FileManagerState(k typeId, int persistedId)
	{
		super(typeId, persistedId);
		this.initDefaults();
	}

	public FileManagerState(int persistedId)
	{
		super(k.FS_AAFileManagerState, persistedId);
		this.initDefaults();
	}

	/**
	 * The four k fields start at FS_INVALID rather than null, because update calls toString on
	 * each of them.
	 */
	private void initDefaults()
	{
		this.m_folder = null;
		this.m_searchMode = k.FS_INVALID;
		this.m_usingFilter = false;
		this.m_filterMode = k.FS_INVALID;
		this.m_sort = k.FS_INVALID;
		this.m_filterType = k.FS_INVALID;
		this.m_folderMode = false;
		this.m_folderBaseFolder = null;
	}

	@Override
	public k owningClassOfProperty(k whichProperty)
	{
		k owningClass = null;
		
		// Properties declared in this class report FS_AAFileManagerState as their owner; every
		// other property is resolved by the superclass.
		switch (whichProperty)
		{
		case FS_folderBaseFolder:
		case FS_folderMode:
		case FS_filterType:
		case FS_filterTerm:
		case FS_sort:
		case FS_filterMode:
		case FS_usingFilter:
		case FS_searchMode:
		case FS_folder:
			owningClass = k.FS_AAFileManagerState;
			break;
		default:
			owningClass = super.owningClassOfProperty(whichProperty);
			break;
		}
		
		return owningClass;
	}

	public static boolean makeTable(SQLiteEngine engine) throws SQLException
	{
		// IF NOT EXISTS makes repeated calls harmless. Folder references are INT ids, k values are
		// TEXT, and booleans are INT.
		engine.database().execSQL(
			"CREATE TABLE IF NOT EXISTS AAFileManagerState (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , folder INT, searchMode TEXT, usingFilter INT, filterMode TEXT, sort TEXT, filterTerm TEXT, filterType TEXT, folderMode INT, folderBaseFolder INT)");
		return true;
	}

	@Override
	public boolean load(SQLiteEngine engine) throws SQLException
	{
		boolean result = false;
		// A persisted id of 0 means the object has no row, so nothing is queried and false is
		// returned.
		if (this.getPersistedId() != 0)
		{
			SQLiteDatabase db = engine.database();
			Cursor cursor = db.query(
				"AAFileManagerState",
				new String[] { "folder", "searchMode", "usingFilter", "filterMode", "sort", "filterTerm", "filterType", "folderMode", "folderBaseFolder" },
				"IID=?",
				new String[] { Integer.toString(this.getPersistedId()) },
				null, null, null);
			if (cursor != null)
			{
				// Fields are only overwritten when exactly one row matches; otherwise they keep
				// their current values and false is returned.
				if (cursor.getCount() == 1 && cursor.moveToFirst())
				{
					// The reads below must follow the order of the projection array above;
					// reordering either one shifts every column.
					int index = 0;
					this.m_folder = (PDFFolderData) engine.objectForId(cursor.getInt(index++));
					this.m_searchMode = k.fixedStringForString(cursor.getString(index++));
					// Booleans are stored as integers, so any nonzero value reads back as true.
					this.m_usingFilter = cursor.getInt(index++) != 0;
					this.m_filterMode = k.fixedStringForString(cursor.getString(index++));
					this.m_sort = k.fixedStringForString(cursor.getString(index++));
					this.m_filterTerm = (cursor.getString(index++));
					this.m_filterType = k.fixedStringForString(cursor.getString(index++));
					this.m_folderMode = cursor.getInt(index++) != 0;
					this.m_folderBaseFolder = (PDFFolderData) engine.objectForId(cursor.getInt(index++));
					result = true;

					cursor.close();
				}
				else
				{
					cursor.close();
				}
			}
		}
		return result;
	}

	@Override
	public boolean insert(SQLiteEngine engine) throws SQLException
	{
		boolean result = false;
		// The row is only added once the superclass insert succeeds and the object has a nonzero
		// persisted id. Columns other than IID stay empty until update runs.
		if (super.insert(engine))
		{
			if (this.getPersistedId() != 0)
			{
				SQLiteDatabase db = engine.database();
				ContentValues cols = new ContentValues();
				cols.put("IID", this.getPersistedId());
				db.insert("AAFileManagerState", null, cols);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean remove(SQLiteEngine engine) throws SQLException
	{
		boolean result = false;
		// The superclass removal must succeed before this table's row is deleted.
		if (super.remove(engine))
		{
			if (this.getPersistedId() != 0)
			{
				SQLiteDatabase db = engine.database();
				db.delete("AAFileManagerState", "IID=" + this.getPersistedId(), null);
				result = true;
			}
		}
		return result;
	}

	@Override
	public boolean update(SQLiteEngine engine) throws SQLException
	{
		boolean result = false;
		if (this.getPersistedId() != 0)
		{
			// An unsaved (id 0) or modified folder is passed to engine.addObject first. The ids
			// are read only after this step, so the stored id is whatever the folder holds after
			// the call.
			if (this.m_folder != null && (this.m_folder.getPersistedId() == 0 || this.m_folder.isModified()))
			{
				engine.addObject(this.m_folder);
			}
			if (this.m_folderBaseFolder != null && (this.m_folderBaseFolder.getPersistedId() == 0 || this.m_folderBaseFolder.isModified()))
			{
				engine.addObject(this.m_folderBaseFolder);
			}
			SQLiteDatabase db = engine.database();
			ContentValues cols = new ContentValues();
			// A null folder is written as id 0.
			cols.put("folder", this.m_folder == null ? 0 : this.m_folder.getPersistedId());
			// Each k value is saved as its toString text, which load converts back with
			// k.fixedStringForString. For this reason these fields must be non-null here.
			cols.put("searchMode", this.m_searchMode.toString());
			cols.put("usingFilter", this.m_usingFilter);
			cols.put("filterMode", this.m_filterMode.toString());
			cols.put("sort", this.m_sort.toString());
			cols.put("filterTerm", this.m_filterTerm);
			cols.put("filterType", this.m_filterType.toString());
			cols.put("folderMode", this.m_folderMode);
			cols.put("folderBaseFolder", this.m_folderBaseFolder == null ? 0 : this.m_folderBaseFolder.getPersistedId());
			// The WHERE clause is built from the integer persisted id.
			db.update("AAFileManagerState", cols, "IID=" + this.getPersistedId(), null);
			result = true;
		}
		return result;
	}
	public PDFFolderData getFolder()
	{
		return this.m_folder;
	}

	public void setFolder(PDFFolderData newValue)
	{
		// Unlike the other setters, this marks the object modified even when the same folder is
		// set again.
		this.m_folder = newValue;
		this.markModified();
	}

	public k getSearchMode()
	{
		return this.m_searchMode;
	}

	public void setSearchMode(k newValue)
	{
		if (this.m_searchMode != newValue)
		{
			this.m_searchMode = newValue;
			this.markModified();
		}
	}

	public boolean getUsingFilter()
	{
		return this.m_usingFilter;
	}

	public void setUsingFilter(boolean newValue)
	{
		if (this.m_usingFilter != newValue)
		{
			this.m_usingFilter = newValue;
			this.markModified();
		}
	}

	public k getFilterMode()
	{
		return this.m_filterMode;
	}

	public void setFilterMode(k newValue)
	{
		if (this.m_filterMode != newValue)
		{
			this.m_filterMode = newValue;
			this.markModified();
		}
	}

	public k getSort()
	{
		return this.m_sort;
	}

	public void setSort(k newValue)
	{
		if (this.m_sort != newValue)
		{
			this.m_sort = newValue;
			this.markModified();
		}
	}

	public String getFilterTerm()
	{
		return this.m_filterTerm;
	}

	public void setFilterTerm(String newValue)
	{
		// This compares references, so an equal string held in a different object still counts as
		// a change and marks the object modified.
		if (this.m_filterTerm != newValue)
		{
			this.m_filterTerm = newValue;
			this.markModified();
		}
	}

	public k getFilterType()
	{
		return this.m_filterType;
	}

	public void setFilterType(k newValue)
	{
		if (this.m_filterType != newValue)
		{
			this.m_filterType = newValue;
			this.markModified();
		}
	}

	public boolean getFolderMode()
	{
		return this.m_folderMode;
	}

	public void setFolderMode(boolean newValue)
	{
		if (this.m_folderMode != newValue)
		{
			this.m_folderMode = newValue;
			this.markModified();
		}
	}

	public PDFFolderData getFolderBaseFolder()
	{
		return this.m_folderBaseFolder;
	}

	public void setFolderBaseFolder(PDFFolderData newValue)
	{
		// Like setFolder, this marks the object modified without comparing against the old value.
		this.m_folderBaseFolder = newValue;
		this.markModified();
	}
}
