/*
 * Holds a straight-line markup annotation and stores it in the APALine table of an SQLite
 * database. The annotation has two end points, an ending style for each end and a pen width. load,
 * insert, remove and update each run the inherited version first, then return false if that fails
 * or the persisted id is 0, so the base record is handled before this table's row. insert adds a
 * row holding only the id, and update writes the values, so a new line needs update after insert
 * to store them. Setters call markModified only when the value actually changes.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.Point;
import com.eldator.model.SQLiteEngine;

public class Line extends MarkupAnnotation {
	public k typeId() {
	    return k.FS_APALine;
	}

	public Line(k typeId_) {
	    super(typeId_);
	    initDefaults();
	}

	public Line(int persistedId) {
	    super(k.FS_APALine, persistedId);
	    initDefaults();
	}

	public Line() {
	    super(k.FS_APALine);
	    initDefaults();
	}

	public Line(k typeId_, int persistedId) {
	    super(typeId_, persistedId);
	    initDefaults();
	}

	/**
	 * Every constructor calls this, so a new line starts with two new Points, FS_None at both ends
	 * and a pen width of 1.
	 */
	private void initDefaults() {
	    m_linePoint1 = new Point();
	    m_lineEnding1 = k.FS_None;
	    m_linePoint2 = new Point();
	    m_lineEnding2 = k.FS_None;
	    m_penWidth = 1;
	}

	/**
	 * Claims the five line properties for FS_APALine and passes any other id to the base class, so
	 * a new line property needs its own case here.
	 */
	@Override
	public k owningClassOfProperty(k pPropId) {
	    k ownerCls;
	    switch (pPropId) {
	        case FS_linePoint1:
	        case FS_lineEnding1:
	        case FS_linePoint2:
	        case FS_lineEnding2:
	        case FS_penWidth:
	            ownerCls = k.FS_APALine;
	            break;
	        default:
	            ownerCls = super.owningClassOfProperty(pPropId);
	            break;
	    }
	    return ownerCls;
	}

	static public boolean makeTable(SQLiteEngine pSQLiteEngine) throws SQLException {
	    // IID is the value from getPersistedId; ON CONFLICT IGNORE makes a second insert of the
	    // same IID a silent no-op instead of an error.
	    pSQLiteEngine.database().execSQL("CREATE TABLE IF NOT EXISTS APALine "
	            + "(  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
	            + ", linePoint1_x REAL"
	            + ", linePoint1_y REAL"
	            + ", lineEnding1 TEXT"
	            + ", linePoint2_x REAL"
	            + ", linePoint2_y REAL"
	            + ", lineEnding2 TEXT"
	            + ", penWidth REAL"
	            + ")");
	    // Always returns true; a failed statement surfaces as SQLException instead.
	    return true;
	}

	@Override
	public boolean load(SQLiteEngine pSQLiteEngine) throws SQLException {
	    if (!super.load(pSQLiteEngine))
	        return false;
	    if (getPersistedId() == 0)
	        return false;
	    SQLiteDatabase db = pSQLiteEngine.database();
	    // The index reads below depend on this column order, so the two must change together.
	    String[] projection = {
	        "linePoint1_x"
	        , "linePoint1_y"
	        , "lineEnding1"
	        , "linePoint2_x"
	        , "linePoint2_y"
	        , "lineEnding2"
	        , "penWidth"
	    };
	    String[] selectionArgs = { Integer.toString(getPersistedId()) };
	    Cursor cursor = db.query("APALine"
	            , projection
	            , "IID=?"
	            , selectionArgs
	            , null
	            , null
	            , null
	    );
	    if (cursor == null)
	        return false;
	    // Zero rows or more than one count as failure, and the cursor is closed before returning.
	    if (cursor.getCount() != 1 || !cursor.moveToFirst()) {
	        cursor.close();
	        return false;
	    }
	    int i = 0;
	    m_linePoint1.setX(cursor.getFloat(i++));
	    m_linePoint1.setY(cursor.getFloat(i++));
	    // The FS_ prefix is added to the stored text to form the constant name; text with no
	    // matching constant makes valueOf throw.
	    m_lineEnding1 = k.valueOf("FS_" + cursor.getString(i++));
	    m_linePoint2.setX(cursor.getFloat(i++));
	    m_linePoint2.setY(cursor.getFloat(i++));
	    m_lineEnding2 = k.valueOf("FS_" + cursor.getString(i++));
	    m_penWidth = cursor.getFloat(i++);
	    cursor.close();
	    return true;
	}

	@Override
	public boolean insert(SQLiteEngine pSQLiteEngine) throws SQLException {
	    if (!super.insert(pSQLiteEngine))
	        return false;
	    if (getPersistedId() == 0)
	        return false;
	    SQLiteDatabase db = pSQLiteEngine.database();
	    ContentValues values = new ContentValues();
	    // Only the key is written here; the other columns stay NULL until update fills them.
	    values.put("IID", getPersistedId());
	    db.insert("APALine", null, values);
	    return true;
	}

	@Override
	public boolean remove(SQLiteEngine pSQLiteEngine) throws SQLException {
	    if (!super.remove(pSQLiteEngine))
	        return false;
	    if (getPersistedId() == 0)
	        return false;
	    SQLiteDatabase db = pSQLiteEngine.database();
	    // Deletes this line's row only after the base class has handled its own removal.
	    db.delete("APALine", "IID=" + getPersistedId(), null);
	    return true;
	}

	@Override
	public boolean update(SQLiteEngine pSQLiteEngine) throws SQLException {
	    if (!super.update(pSQLiteEngine))
	        return false;
	    if (getPersistedId() == 0)
	        return false;
	    SQLiteDatabase db = pSQLiteEngine.database();
	    ContentValues values = new ContentValues();
	    values.put("linePoint1_x", m_linePoint1.getX());
	    values.put("linePoint1_y", m_linePoint1.getY());
	    values.put("lineEnding1", m_lineEnding1.toString());
	    values.put("linePoint2_x", m_linePoint2.getX());
	    values.put("linePoint2_y", m_linePoint2.getY());
	    values.put("lineEnding2", m_lineEnding2.toString());
	    values.put("penWidth", m_penWidth);
	    // Every column is rewritten on each call, including unchanged ones.
	    db.update("APALine", values, "IID=" + getPersistedId(), null);
	    return true;
	}

	/**
	 * Returns the stored Point itself, so calling setX or setY on it changes this line without
	 * markModified.
	 */
	public Point getLinePoint1() {
	    return m_linePoint1;
	}

	public void setLinePoint1(Point p) {
	    // Compares coordinates, not identity: with current (2,3) and p at (2,3), the old object is
	    // kept and nothing is marked; otherwise p itself is stored.
	    if (m_linePoint1.getX() != p.getX() || m_linePoint1.getY() != p.getY()) {
	        m_linePoint1 = p;
	        markModified();
	    }
	}

	public k getLineEnding1() {
	    return m_lineEnding1;
	}

	public void setLineEnding1(k p) {
	    if (m_lineEnding1 != p) {
	        m_lineEnding1 = p;
	        markModified();
	    }
	}

	public Point getLinePoint2() {
	    return m_linePoint2;
	}

	public void setLinePoint2(Point p) {
	    if (m_linePoint2.getX() != p.getX() || m_linePoint2.getY() != p.getY()) {
	        m_linePoint2 = p;
	        markModified();
	    }
	}

	public k getLineEnding2() {
	    return m_lineEnding2;
	}

	public void setLineEnding2(k p) {
	    if (m_lineEnding2 != p) {
	        m_lineEnding2 = p;
	        markModified();
	    }
	}

	public float getPenWidth() {
	    return m_penWidth;
	}

	public void setPenWidth(float p) {
	    // Exact float comparison, so any difference, however small, marks the line modified.
	    if (m_penWidth != p) {
	        m_penWidth = p;
	        markModified();
	    }
	}

	private Point m_linePoint1;
	private k m_lineEnding1;
	private Point m_linePoint2;
	private k m_lineEnding2;
	private float m_penWidth;}
