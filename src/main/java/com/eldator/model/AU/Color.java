/*
 * Holds an RGBA color as four floats and stores them in the SQLite table AUColor, one row per
 * object keyed by IID, the persisted id that ModelObject supplies. Each setter marks the object
 * modified only when the value actually changes. insert lets the superclass insert first and then
 * adds a row holding only the IID, so the channel values reach the table only through a later
 * update. load and update need a non-zero persisted id, and the AUColor table must already exist,
 * which makeTable ensures.
 */
package com.eldator.model.AU;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class Color extends ModelObject {
    // column red memberVar
    private float m_red;
    // column green memberVar
    private float m_green;
    // column blue memberVar
    private float m_blue;
    // column alpha memberVar
    private float m_alpha;
    public k typeId() {
        return k.FS_AUColor;
    }
    public float getRed() {
        return m_red;
    }
    public void setRed(float new_value) {
        // Floats are compared with !=, so NaN never equals itself: setting NaN twice marks the
        // object modified both times.
        if(m_red != new_value) {
            m_red = new_value;
            markModified();
        }
    }
    public float getGreen() {
        return m_green;
    }
    public void setGreen(float new_value) {
        if(m_green != new_value) {
            m_green = new_value;
            markModified();
        }
    }
    public float getBlue() {
        return m_blue;
    }
    public void setBlue(float new_value) {
        if(m_blue != new_value) {
            m_blue = new_value;
            markModified();
        }
    }
    public float getAlpha() {
        return m_alpha;
    }
    public void setAlpha(float new_value) {
        if(m_alpha != new_value) {
            m_alpha = new_value;
            markModified();
        }
    }
    public Color() {
        super(k.FS_AUColor);
        initDefaults();
    }
    public Color(k type) {
        super(type);
        initDefaults();
    }
    public Color(k type, int ident) {
        super(type, ident);
        initDefaults();
    }
    public Color(int ident) {
        super(k.FS_AUColor, ident);
        initDefaults();
    }
    /**
     * Every constructor ends here, so a new color has all four channels, alpha included, at 0
     * until it is set or loaded.
     */
    private void initDefaults() {
        m_red = 0;
        m_green = 0;
        m_blue = 0;
        m_alpha = 0;
    }
    @Override
    public k owningClassOfProperty(k property) {
        k retval;
        // Only the four channel properties belong to AUColor; any other property is passed up the
        // superclass chain.
        switch(property) {
            case FS_red:
            case FS_green:
            case FS_blue:
            case FS_alpha:
                retval = k.FS_AUColor;
                break;
            default:
                retval = super.owningClassOfProperty(property);
        }
        return retval;
    }
    public static boolean makeTable(SQLiteEngine engine) throws SQLException {
        SQLiteDatabase db = engine.database();
        // IF NOT EXISTS lets this run on every start without failing or changing a table that
        // already exists.
        String createSQL = "CREATE TABLE IF NOT EXISTS AUColor (";
        // ON CONFLICT IGNORE makes a second insert with the same IID be silently dropped, so the
        // existing row is kept.
        createSQL += "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE ";
        createSQL += ", red REAL";
        createSQL += ", green REAL";
        createSQL += ", blue REAL";
        createSQL += ", alpha REAL";
        createSQL += ")";
        db.execSQL(createSQL);
        return true;
    }
    @Override
    public boolean load(SQLiteEngine engine) throws SQLException {
        boolean retval;
        int persistedID = getPersistedId();
        if(persistedID == 0) {
            // this object has not been persisted yet, so we can't load it
            retval = false;
        } else {
            // Load our variables
            SQLiteDatabase db = engine.database();
            // The getFloat calls below read by position, so this column order must match their
            // order.
            String[] colsToLoad = new String[] {
                "red",
                "green",
                "blue",
                "alpha",
            };
            Cursor myCursor = db.query("AUColor", colsToLoad, "IID=?", new String[] {
                    Integer.toString(persistedID)
            }, null, null, null);
            if(myCursor == null) {
                // the query gave no cursor
                retval = false;
            } else {
                int numRecords = myCursor.getCount();
                // A count of zero means this id has no row here; the cursor is closed on every
                // path before returning.
                if(numRecords != 1) {
                    // record not found
                    myCursor.close();
                    retval = false;
                } else if(myCursor.moveToFirst()) {
                    int columnIndex = 0;
                    m_red = myCursor.getFloat(columnIndex++);
                    m_green = myCursor.getFloat(columnIndex++);
                    m_blue = myCursor.getFloat(columnIndex++);
                    m_alpha = myCursor.getFloat(columnIndex++);
                    myCursor.close();
                    retval = true;
                } else {
                    myCursor.close();
                    retval = false;
                }
            }
        }
        return retval;
    }
    @Override
    public boolean insert(SQLiteEngine engine) throws SQLException {
        boolean retval = false;
        // The superclass insert has to succeed and assign the persisted id before this table's row
        // can be keyed by it.
        if(super.insert(engine)) {
            if(getPersistedId() != 0) {
                SQLiteDatabase db = engine.database();
                ContentValues initialValues = new ContentValues();
                // Only IID is written, so red, green, blue and alpha stay NULL in the table until
                // update stores them.
                initialValues.put("IID", getPersistedId());
                db.insert("AUColor", null, initialValues);
                retval = true;
            }
        }
        return retval;
    }
    @Override
    public boolean remove(SQLiteEngine engine) throws SQLException {
        boolean retval = false;
        // The superclass removal runs first; this table's row is deleted only when that succeeds
        // and an id exists.
        if(super.remove(engine)) {
            if(getPersistedId() != 0) {
                SQLiteDatabase db = engine.database();
                db.delete("AUColor", "IID=" + getPersistedId(), null);
                retval = true;
            }
        }
        return retval;
    }
    @Override
    public boolean update(SQLiteEngine engine) throws SQLException {
        boolean retval;
        int persistedID = getPersistedId();
        if(persistedID == 0) {
            // this object has not been persisted yet, so we can't update it
            retval = false;
        } else {
            // Save our variables
            SQLiteDatabase db = engine.database();
            ContentValues args = new ContentValues();
            args.put("red", m_red);
            args.put("green", m_green);
            args.put("blue", m_blue);
            args.put("alpha", m_alpha);
            // The rows-affected count from update is not checked, so this returns true even when
            // no AUColor row has this IID.
            db.update("AUColor", args, "IID=" + getPersistedId(), null);
            retval = true;
        }
        return retval;
    }
}
