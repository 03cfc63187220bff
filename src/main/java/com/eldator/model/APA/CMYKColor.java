/*
 * Keeps a CMYK color as four float components and persists it in the SQLite table APACMYKColor,
 * keyed by the IID column. The setters raise the base class's modified flag, and the four
 * persistence methods work on the row whose IID is the persisted id. The table must exist, through
 * makeTable, before any of them run. insert lets the superclass record the object first and then
 * adds a row holding only the IID; update writes the four components into it and load reads them
 * back. load, insert, update and remove each return false when the persisted id is 0.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class CMYKColor extends ModelObject {
	private float m_cyan;
	private float m_magenta;
	private float m_yellow;
	private float m_key;

	// setters call markModified only when the value actually changes

// Property Getter & Setter functions for property k.FS_cyan
     // --------------------- <FS_cyan>
    public float getCyan() { return m_cyan;  }
    public void setCyan(float cyan) { 
        if (m_cyan != cyan) {
            m_cyan = cyan;
            markModified();
        }
    }
     // --------------------- </FS_cyan>



// Property Getter & Setter functions for property k.FS_magenta
     // --------------------- <FS_magenta>
    public float getMagenta() { return m_magenta;  }
    public void setMagenta(float magenta) { 
        if (m_magenta != magenta) {
            m_magenta = magenta;
            markModified();
        }
    }
     // --------------------- </FS_magenta>



// Property Getter & Setter functions for property k.FS_yellow
     // --------------------- <FS_yellow>
    public float getYellow() { return m_yellow;  }
    public void setYellow(float yellow) { 
        if (m_yellow != yellow) {
            m_yellow = yellow;
            markModified();
        }
    }
     // --------------------- </FS_yellow>



// Property Getter & Setter functions for property k.FS_key
     // --------------------- <FS_key>
    public float getKey() { return m_key;  }
    public void setKey(float key) { 
        if (m_key != key) {
            m_key = key;
            markModified();
        }
    }
     // --------------------- </FS_key>

	

	public k typeId () { return k.FS_APACMYKColor;  }

    /**
     * Uses the FS_APACMYKColor class tag; the constructors taking a k let another tag be passed
     * instead. Every constructor zeroes all four components.
     */
    public CMYKColor() {
    	super(k.FS_APACMYKColor);
    	initDefaults();
    }
    
	public CMYKColor(k cls) {
        super(cls);
        initDefaults();
    }

    public CMYKColor(k cls, int persistedID) {
        super(cls, persistedID);
        initDefaults();
    }
    
    public CMYKColor(int persistedID) {
        super(k.FS_APACMYKColor, persistedID);
        initDefaults();
    }

    /**
     * Runs after the super constructor, so a color built with a persisted id still starts at zero
     * until load fills it.
     */
    private void initDefaults() {
        m_cyan = 0;
        m_magenta = 0;
        m_yellow = 0;
        m_key = 0;
        
    }

    /**
     * Claims the four color properties for FS_APACMYKColor and passes any other property up to the
     * superclass.
     */
    public k owningClassOfProperty(k property) {
        k result;
        switch (property) {
            case FS_yellow:
            case FS_key:
            case FS_magenta:
            case FS_cyan:
                result = k.FS_APACMYKColor;
                break;
            default:
                result = super.owningClassOfProperty(property);
                break;
        }
        return result;
    }

        public static boolean makeTable(SQLiteEngine dto) throws SQLException {
            // The ON CONFLICT IGNORE clause on the primary key makes SQLite silently skip an
            // insert that repeats an existing IID, so a second insert leaves the first row
            // unchanged.
            dto.database().execSQL("CREATE TABLE IF NOT EXISTS APACMYKColor (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , cyan REAL, magenta REAL, yellow REAL, key REAL)");
            return true;
    }

    // FROM HERE TO THE END OF THE CLASS WE JUST DEAL WITH PERSISTANCE

    //----------------------------------<PERSISTANCE>

    public boolean load(SQLiteEngine dto) throws SQLException {
        boolean result;
        
        if (getPersistedId() == 0) {
            return false;
        }
        
        SQLiteDatabase db = dto.database();
        
        // The projection order fixes the column indexes read below, so cyan is 0, magenta 1,
        // yellow 2 and key 3.
        Cursor c = db.query("APACMYKColor",
                new String[]{
                    "cyan",
                    "magenta",
                    "yellow",
                    "key"
                },
                "IID=?",
                new String[]{Integer.toString(getPersistedId())},
                null,
                null,
                null
                );
        
        if (c == null) {
            result = false;
        } else if (c.getCount() != 1 || !c.moveToFirst()) {
            result = false;
            c.close();
        } else {
            // The colIndex++ reads depend on the projection order above, so adding or reordering a
            // column means changing both places together.
            int colIndex = 0;
            {
                m_cyan  = c.getFloat(colIndex++);
                m_magenta  = c.getFloat(colIndex++);
                m_yellow  = c.getFloat(colIndex++);
                m_key  = c.getFloat(colIndex++);
            }
            c.close();
            result = true;
        }
        return result;
    }

    public boolean insert(SQLiteEngine dto) throws SQLException {
    	boolean result = false;
    	// The base row is created first. The persisted id is checked afterwards because the
    	// superclass insert is what is expected to assign it.
    	if (super.insert(dto)) {
    		if (getPersistedId() != 0) {
	            SQLiteDatabase db = dto.database();
	            ContentValues values = new ContentValues();

	            // Only IID is stored, so the component columns stay NULL until update writes them.
	            values.put("IID", getPersistedId());

	            db.insert("APACMYKColor", null, values);
	            result = true;
    		}
        }
        return result;
    }

    public boolean remove(SQLiteEngine dto) throws SQLException {
    	boolean result = false;
    	// The superclass removal runs first, and this table's row is deleted only if it succeeds.
    	if (super.remove(dto)) {
    		if (getPersistedId() != 0) {
	            SQLiteDatabase db = dto.database();
	            db.delete("APACMYKColor", "IID=" + getPersistedId(), null);
	            result = true;
    		}
        }
        return result;
    }

    public boolean update(SQLiteEngine dto) throws SQLException {
        boolean result;
        if (getPersistedId() == 0) {
            result = false;
        } else {
            SQLiteDatabase db = dto.database();
            ContentValues args = new ContentValues();

            // Writes all four components on every call, whether they changed or not, into the row
            // that insert created.
            args.put("cyan", m_cyan);
            args.put("magenta", m_magenta);
            args.put("yellow", m_yellow);
            args.put("key", m_key);

            db.update("APACMYKColor", args, "IID=" + getPersistedId(), null);
            result = true;
        }
        return result;
    }


    //----------------------------------</PERSISTANCE>

    // conversion to an Android color is not supported for CMYK colors
    public int androidColor() {
        // With assertions disabled this line does nothing, and callers receive -1.
        assert(false); 
        return -1; 
    }

}
