/*
 * Stores a model object that holds an ordered list of toolbars, a corner-spacing size and an
 * active toolbar, using an SQLite table keyed by IID. The list is not stored inline: the toolbars
 * column holds an array id, and each row of the shared AUModel_array table links that array id to
 * one member's persisted id. Every mutator calls markModified. load reads the row and turns stored
 * ids into objects through the engine. update writes the scalar columns, saves any unsaved or
 * modified toolbars first, and then rewrites the array rows.
 */
package com.eldator.model.AU;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;
import com.eldator.model.Size;

import java.util.LinkedList;

public class ToolbarSet extends ModelObject
{
public k typeId()
{
	return k.FS_AUToolbarSet;
}



// list of properties
/// toolbars property
private LinkedList<Toolbar> m_toolbars;

public LinkedList<Toolbar> getToolbars()
{
	return m_toolbars;
}

public int toolbarsCount()
{
	// The count is zero while the list has never been created.
	return m_toolbars==null? 0 : m_toolbars.size();
}

public Toolbar toolbars(int nIndex)
{
	// Returns null when there is no list or the index is past the end; a negative index still
	// reaches LinkedList.get, which throws.
	return m_toolbars==null || nIndex>=m_toolbars.size()? null : m_toolbars.get(nIndex);
}

public void addToToolbars(Toolbar obj)
{
	// The list is created lazily on the first add.
	if (m_toolbars==null)
		m_toolbars = new LinkedList<Toolbar>();
	
	m_toolbars.add(obj);
	markModified();
}

public void insertInToolbars(Toolbar obj, int nIndex)
{
	if (m_toolbars==null)
		m_toolbars = new LinkedList<Toolbar>();
		
	// The index must be between 0 and the current size, or LinkedList throws.
	m_toolbars.add(nIndex,obj);
	markModified();
}

public void removeFromToolbars(Toolbar obj)
{
	if (m_toolbars!=null)
	{
		// Only the first equal element is removed, and the object is marked modified even if
		// nothing matched.
		m_toolbars.remove(obj);
		markModified();
	}
}

public void removeFromToolbars(int nIndex)
{
	if (m_toolbars!=null)
	{
		m_toolbars.remove(nIndex);
		markModified();
	}
}

public void resetToolbars()
{
	if (m_toolbars!=null)
	{
		m_toolbars.clear();
		markModified();
	}
}

public void replaceInToolbars(int nIndex, Toolbar el)
{
	// There is no null check here, so the list must exist and the index must already be valid.
	m_toolbars.remove(nIndex);
	m_toolbars.add(nIndex, el);
	markModified();
}

public boolean toolbarsContains(Toolbar obj)
{
	boolean rfc = false;
	if (m_toolbars!=null)
	{
		// Matching uses obj.equals, so obj must not be null when the list exists.
		for (Toolbar cur:m_toolbars)
			if (obj.equals(cur))
			{
				rfc = true;
				break;
			}
	}
	
	return rfc;
}
/// layoutCornerSpacing property
private Size m_layoutCornerSpacing;

public Size getLayoutCornerSpacing()
{
	return m_layoutCornerSpacing;
}

public void setLayoutCornerSpacing(Size newVal)
{
	// The value is replaced and marked modified only when the width or height differs. newVal must
	// not be null.
	if (m_layoutCornerSpacing.getWidth()!=newVal.getWidth()  ||  m_layoutCornerSpacing.getHeight()!=newVal.getHeight())
	{
		m_layoutCornerSpacing = newVal;
		markModified();
	}
}
/// activeToolbar property
private Toolbar m_activeToolbar;

public Toolbar getActiveToolbar()
{
	return m_activeToolbar;
}

public void setActiveToolbar(Toolbar newVal)
{
	// The object is marked modified even when the same toolbar is set again.
	m_activeToolbar = newVal;
	markModified();
}


// construction
public ToolbarSet()
{
	super(k.FS_AUToolbarSet);
	initDefaults();
}

public ToolbarSet(k classId)
{
	super(classId);
	initDefaults();
}

public ToolbarSet(k classId, int iid)
{
	super(classId, iid);
	initDefaults();
}

public ToolbarSet(int iid)
{
	super(k.FS_AUToolbarSet, iid);
	initDefaults();
}

private void initDefaults()
{
	// attribute initialisation
	m_layoutCornerSpacing = new Size();
	m_activeToolbar = null;
}

@Override
public k owningClassOfProperty(k propertyId)
{
	k rfc;
	
	// The three properties declared here belong to this class; all others are resolved by the
	// superclass.
	switch(propertyId)
	{
		// properties that stay with this class
		case FS_toolbars:
		case FS_layoutCornerSpacing:
		case FS_activeToolbar:
			rfc = k.FS_AUToolbarSet;
			break;

		default:
			rfc = super.owningClassOfProperty(propertyId);
			break;
	}

	return rfc;
}

public static boolean makeTable(SQLiteEngine engine)
	throws SQLException
{
	// The toolbars column holds an array id, not a count. Because of ON CONFLICT IGNORE, a second
	// insert with the same IID is dropped without an error.
	engine.database().execSQL("CREATE TABLE IF NOT EXISTS AUToolbarSet (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , toolbars INT, layoutCornerSpacing_w REAL, layoutCornerSpacing_h REAL, activeToolbar INT)");

	return true;
}

@Override
public boolean load(SQLiteEngine engine) throws SQLException {
	boolean rfc;
	
	// An unsaved object has persisted id 0 and no row to read.
	if (getPersistedId()==0)
		rfc = false;
	else
	{
		SQLiteDatabase db = engine.database();
		Cursor cur = db.query("AUToolbarSet", new String[] {"toolbars", "layoutCornerSpacing_w", "layoutCornerSpacing_h", "activeToolbar"}, "IID=?",new String[] {Integer.toString(this.getPersistedId())}, null, null, null);
		if (cur==null)
			rfc  = false;
		else
		{
			if (cur.getCount()!=1  ||  !cur.moveToFirst()) {
				cur.close();
				rfc  = false;
			}
			else
			{
					int pos=0;
					// Columns are read in projection order, and pos moves forward by one per
					// column.
					int nArrayIid = cur.getInt(pos++);
					if (nArrayIid>0)
					{
						int offset = 0;
						// Array rows are read in pages of 30 until a page comes back short. With
						// 65 members the pages hold 30, 30 and 5; with exactly 60, a third, empty
						// page ends the loop.
						int items = 30;
						boolean more;
						do {
							String cond = "array=?";
							Cursor arrayCursor = db.query("AUModel_array", new String[]{"object"}, cond, new String[]{Integer.toString(nArrayIid)}, null, null, null, offset+", "+items);
							if (arrayCursor!=null) {
								int nReturnedItems = arrayCursor.getCount();
								
								if (nReturnedItems>0 && arrayCursor.moveToFirst()) {
									int nTool;
									int[] objIds;
									objIds = new int[nReturnedItems];
									for (nTool=0; nTool<nReturnedItems; ++nTool) {
										objIds[nTool] = arrayCursor.getInt(0);
										arrayCursor.moveToNext();
									}
									// All ids on the page are copied and the cursor is closed
									// before any object is resolved.
									arrayCursor.close();
									
									// now load them
									for (nTool=0; nTool<nReturnedItems; ++nTool) {
										ModelObject obj = engine.objectForId(objIds[nTool]);
										// Ids that resolve to nothing or to a non-Toolbar are
										// skipped. addToToolbars appends to any entries already
										// present and marks the object modified.
										if (obj!=null && obj instanceof Toolbar)
											addToToolbars((Toolbar)obj);
									}
								}
								else
									arrayCursor.close();
								
								more = nReturnedItems==items;
								offset += items;
							}
							else
								more = false;
						}
						while (more);
						
					}
					m_layoutCornerSpacing.setWidth(cur.getFloat(pos++));
					m_layoutCornerSpacing.setHeight(cur.getFloat(pos++));
					// A stored 0 means there is no active toolbar; any other id is resolved and
					// cast to Toolbar.
					m_activeToolbar = (Toolbar) engine.objectForId(cur.getInt(pos++));
					cur.close();
					rfc = true;
				}
		}
	}
	
	return rfc;
}

@Override
public boolean insert(SQLiteEngine engine) throws SQLException {
	boolean rfc;
	
	// The base insert must succeed and assign a persisted id first. Only IID is written here;
	// update fills the other columns.
	rfc = super.insert(engine);
	if (!rfc || this.getPersistedId()==0)
		rfc = false;
	else
	{
		SQLiteDatabase database = engine.database();
		ContentValues values = new ContentValues();
		values.put("IID", this.getPersistedId());
		database.insert("AUToolbarSet", null, values);
	}
	
	return rfc;
}

@Override
public boolean remove(SQLiteEngine engine) throws SQLException {
	boolean rfc;
	
	rfc = super.remove(engine);
	if (!rfc || this.getPersistedId()==0)
		rfc = false;
	else
	{
		SQLiteDatabase database = engine.database();
		database.delete("AUToolbarSet", "IID="+this.getPersistedId(), null);
	}
	
	return rfc;
}

@Override
public boolean update(SQLiteEngine engine) throws SQLException {
	boolean rfc;

	if (getPersistedId()==0)
		rfc = false;
	else
	{
		// The active toolbar is saved first so that its persisted id can be written into the
		// activeToolbar column.
		if (m_activeToolbar!=null)
			if (m_activeToolbar.getPersistedId()==0  ||  m_activeToolbar.isModified())
				engine.addObject(this.m_activeToolbar);
		
		SQLiteDatabase db = engine.database();
		ContentValues cv = new ContentValues();
		cv.put("layoutCornerSpacing_w", this.m_layoutCornerSpacing.getWidth());
		cv.put("layoutCornerSpacing_h", this.m_layoutCornerSpacing.getHeight());
		cv.put("activeToolbar", m_activeToolbar==null? 0 : m_activeToolbar.getPersistedId());
		db.update("AUToolbarSet", cv, "IID="+getPersistedId(), null);
		
		// The array id is not kept in memory, so it is read back from the row.
		Cursor cur = db.query("AUToolbarSet", new String[] {"toolbars"}, "IID=?",new String[] {Integer.toString(this.getPersistedId())}, null, null, null);
		if (cur==null)
			rfc  = false;
		else if (!cur.moveToFirst()) {
			cur.close();
			rfc  = false;
		}
		else
		{
				int pos=0;
				int nArrayIid = cur.getInt(pos++);
				cur.close();
				
				if (nArrayIid==0)
				{
					// On the first save of the list, an array id is allocated and written back;
					// that update must change exactly one row.
					nArrayIid = engine.newArrayId();
					if (nArrayIid==0) {
						rfc = false;
						return rfc;
					}
						
					ContentValues values = new ContentValues();
					values.put("toolbars", nArrayIid);
					if (db.update("AUToolbarSet", values, "IID="+getPersistedId(), null)!=1)
					{
						rfc = false;
						return rfc;
					}
				}
				else
				{
					// Existing link rows are deleted and then rewritten from the list, so the
					// stored order follows the current list order.
					int ret = db.delete("AUModel_array", "array="+nArrayIid, null);
					if (ret<0) {
						rfc = false;
						return rfc;
					}
				}
					
				ModelObject val; 
				for (int i=0; i<this.toolbarsCount(); ++i)
				{
					val = m_toolbars.get(i);
					// first, add in case not added
					if (val.getPersistedId()==0  ||  val.isModified())
					{
						if (!engine.addObject(val)) {
							rfc = false;
							return rfc;
						}
					}
					// A member that still has no persisted id after saving makes the update fail.
					if (val.getPersistedId()>0) {
						ContentValues values = new ContentValues();
						values.put("array", nArrayIid);
						values.put("object", val.getPersistedId());
						if (db.insert("AUModel_array", null, values)==-1) {
							rfc = false;
							return rfc;
						}
					}
					else {
						rfc = false;
						return rfc;
					}
				}
				rfc = true;
		}
	}
	
	return rfc;
}

}
