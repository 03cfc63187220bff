/*
 * Stores a circle markup annotation's pen width in its own SQLite table, APACircle, on top of
 * whatever the parent annotation class stores. Each of load, insert, remove and update first calls
 * the superclass version. It goes on only if that call succeeds and the object has a nonzero
 * persisted id, then works on the APACircle row keyed by that id. makeTable must have created the
 * table before any of them run.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.SQLiteEngine;

public class Circle extends MarkupAnnotation
{
    private float m_penWidth;

    @Override
    public k typeId() { return k.FS_APACircle; }

    public float getPenWidth() { return m_penWidth; }
    /**
     * The object is marked modified only on a real change, so setting the same width again leaves
     * its modified state alone.
     */
    public void setPenWidth(float f) { if (m_penWidth != f) { m_penWidth = f; markModified(); } }

    public Circle() { super(k.FS_APACircle); initDefaults(); }
    public Circle(k type) { super(type); initDefaults(); }
    public Circle(k type, int nPersistedId) { super(type, nPersistedId); initDefaults(); }
    public Circle(int nPersistedId) { super(k.FS_APACircle, nPersistedId); initDefaults(); }

    private void initDefaults()
    {
        // Every constructor calls this after the superclass constructor, so a new circle starts
        // with a pen width of 1.
        m_penWidth = 1;
    }

    @Override
    public k owningClassOfProperty(k prop)
    {
        k ret;
        // penWidth is the only property this class claims; any other property is resolved by the
        // parent classes.
        switch (prop) {
            case FS_penWidth:
                ret = k.FS_APACircle;
                break;
            default:
                ret = super.owningClassOfProperty(prop);
        }
        return ret;
    }

    public static boolean makeTable(SQLiteEngine dataSource)
            throws SQLException
    {
        SQLiteDatabase db = dataSource.database();
        // IF NOT EXISTS lets this run on every start-up. ON CONFLICT IGNORE makes a second insert
        // with the same IID get dropped instead of raising an error.
        db.execSQL("CREATE TABLE IF NOT EXISTS APACircle (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , penWidth REAL)");
        return true;
    }

    @Override
    public boolean load(SQLiteEngine dataSource)
            throws SQLException
    {
        // A persisted id of 0 means the object has no stored row, so there is nothing to read.
        if (!super.load(dataSource))
            return false;
        else if (getPersistedId()==0)
            return false;

        boolean bSuccess = false;
        SQLiteDatabase db = dataSource.database();
        Cursor c = db.query("APACircle", new String[] { "penWidth" },
                "IID=?", new String[] {Integer.toString(getPersistedId())}, null, null, null);
        if (c == null) {	// no cursor means "db failure"
            return false;
        } else if (c.getCount() != 1) { // need one record, only
            c.close();
        } else if (!c.moveToFirst()) {
            c.close();
        } else {	// normal behavior
            int nCol = 0;
            m_penWidth = c.getFloat(nCol++);
            c.close();
            bSuccess = true;
        }

        return bSuccess;
    }

    @Override
    public boolean insert(SQLiteEngine dataSource)
            throws SQLException
    {
        if (!super.insert(dataSource))
            return false;
        else if (getPersistedId()==0)
            return false;

        boolean bSuccess = false;
        SQLiteDatabase db = dataSource.database();
        ContentValues values = new ContentValues();
        values.put("IID", getPersistedId());
        // Only the id is written here, so penWidth stays empty until update stores it.
        db.insert("APACircle", null, values);
        bSuccess = true;

        return bSuccess;
    }

    @Override
    public boolean remove(SQLiteEngine dataSource)
            throws SQLException
    {
        if (!super.remove(dataSource))
            return false;
        else if (getPersistedId()==0)
            return false;

        boolean bSuccess = false;
        SQLiteDatabase db = dataSource.database();
        // This runs only after super.remove has succeeded.
        db.delete("APACircle", "IID=" + getPersistedId(), null);
        bSuccess = true;

        return bSuccess;
    }

    @Override
    public boolean update(SQLiteEngine dataSource)
            throws SQLException
    {
        if (!super.update(dataSource))
            return false;
        else if (getPersistedId()==0)
            return false;

        boolean bSuccess = false;
        SQLiteDatabase db = dataSource.database();
        ContentValues values = new ContentValues();
        // The row is matched by IID, the same key that insert wrote.
        values.put("penWidth", m_penWidth);
        db.update("APACircle", values, "IID=" + getPersistedId(), null);
        bSuccess = true;

        return bSuccess;
    }

}
