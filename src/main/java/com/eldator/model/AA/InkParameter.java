/*
 * Holds a stroke color and thickness for a persisted model object and maps them to the
 * AAInkParameter SQLite table. Every constructor resets color to null and thickness to 1.0. insert
 * adds an id-only row after the base insert, update writes both values, and load reads them back,
 * turning the stored color id into an object through engine.objectForId.
 */
package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.AU.Color;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class InkParameter extends ModelObject {
	
	public k typeId()
	{
		return k.FS_AAInkParameter;
	}
	
	private  Color m_color;
public Color getColor() {
		return m_color;
	}
/**
 * Marks the object modified even when the same color is passed again, unlike setThickness.
 */
public void setColor(Color color) {
		m_color = color;
		markModified();
	}
private  float m_thickness;
public float getThickness() {
		return m_thickness;
	}
public void setThickness(float thickness) {
		// Only a changed value marks the object modified, so setting 1.0 on a fresh object leaves
		// it unmodified.
		if (m_thickness != thickness)
		{
			m_thickness = thickness;
			markModified();
		}
	}
public InkParameter()
{	
	super(k.FS_AAInkParameter);
	initDefaults();
	return;
	
}
public InkParameter(k derivedClassIndicator) 
{
	super(derivedClassIndicator);
	initDefaults();
}
public InkParameter(k derivedClassIndicator, int persistedId)
{
	super(derivedClassIndicator, persistedId);
	initDefaults();
}
public InkParameter(int persistedId)
{
	super(k.FS_AAInkParameter, persistedId);
	initDefaults();
}
private void initDefaults()
{
	m_color = null;
	m_thickness = 1.0f;
}
/**
 * Claims color and thickness for this class and passes every other slot to the base class.
 */
@Override
public k owningClassOfProperty(k slot) {
	switch (slot)
	{
		case FS_color: 
		case FS_thickness:
			return k.FS_AAInkParameter;
		default:return super.owningClassOfProperty(slot);
	}
}

public static boolean makeTable(SQLiteEngine engine) throws android.database.SQLException{
// ON CONFLICT IGNORE turns a second insert with the same IID into a no-op rather than an error.
String createTable = "CREATE TABLE IF NOT EXISTS AAInkParameter ( " +
		" IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE" +
		" , color INT" +
		", thickness REAL" +
		")";
 SQLiteDatabase db = engine.database();
 db.execSQL(createTable);
	return true;
}

	
@Override
public boolean load(SQLiteEngine engine) throws SQLException{
	if (getPersistedId() == 0)
		return false;
	SQLiteDatabase db = engine.database();
	Cursor cursor = db.query("AAInkParameter", new String[]{"color","thickness"}, "IID=?", new String[]{Integer.toString(getPersistedId())},null,null,null);
	if (cursor == null)
		return false;
	// Exactly one row must match, otherwise both fields stay as they were and false is returned.
	if (cursor.getCount() != 1)
	{
		cursor.close();
		return false;
	}	
	if (!cursor.moveToFirst())
	{
		cursor.close();
		return false;
	}
	int slot = 0;
	// slot follows the query column order, so 0 is color and 1 is thickness.
	m_color = (Color)engine.objectForId(cursor.getInt(slot++));
	m_thickness = cursor.getFloat(slot++);
	cursor.close();
	return true;

}

@Override 
public boolean insert(SQLiteEngine engine) throws SQLException{
	if (!super.insert(engine))
		return false;
	if (getPersistedId() == 0)
		return false;
	SQLiteDatabase db = engine.database();
	ContentValues cv = new ContentValues();
	cv.put("IID", getPersistedId());
	// Only the id is written here, so color and thickness stay NULL until update runs.
	db.insert("AAInkParameter", null, cv);
	return true;
}

@Override
public boolean remove(SQLiteEngine engine) throws SQLException{
	if (!super.remove(engine))
		return false;
	if (getPersistedId() == 0)
		return false;
	SQLiteDatabase db = engine.database();
	db.delete("AAInkParameter", "IID=" + getPersistedId(), null);
	return true;

}

@Override
public boolean update(SQLiteEngine engine) throws SQLException{
	if (getPersistedId() == 0)
		return false;
	// A color with no id or with unsaved changes is saved through the engine first, so its id is
	// valid in the column.
	if (m_color != null && (m_color.getPersistedId() == 0 || m_color.isModified()))
		engine.addObject(m_color);
	
	SQLiteDatabase db = engine.database();
	ContentValues cv = new ContentValues();
	
	// A null color is stored as 0.
	cv.put("color", (m_color!= null? m_color.getPersistedId():0));
	cv.put("thickness", m_thickness);
	db.update("AAInkParameter", cv, "IID=" + getPersistedId(), null);
	return true;

}
	
};
