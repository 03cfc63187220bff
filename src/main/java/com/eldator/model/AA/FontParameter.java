/*
 * Describes a font (color, family, face, justification, size) that is stored as one row of the
 * AAFontParameter table, keyed by the object's persisted id in the IID column. Setters change
 * fields and mark the object modified. insert adds a row holding only the IID once the superclass
 * has inserted, and update later writes every column. load reads the row back, turning the stored
 * color id into a Color through the host and the stored justification text back into a k value.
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

public class FontParameter extends ModelObject {
    private Color	m_color;
    private String	m_family;
    private String	m_face;
    private k	m_justification;
    private float	m_size;
    
    public k typeId() { 
        return k.FS_AAFontParameter; 
    }

    public Color getColor() { 
        return m_color; 
    }
    /**
     * Unlike the other setters, this one marks the object modified even when the same color is set
     * again.
     */
    public void setColor(Color newColor) { 
        m_color = newColor; 
        this.markModified();  
    }

    public String getFamily() { 
        return m_family; 
    }
    public void setFamily(String newFamily) { 
        if (m_family != newFamily) { 
            m_family = newFamily; 
            this.markModified();  
        }
    }

    public String getFace() { 
        return m_face; 
    }
    public void setFace(String newFace) { 
        if (m_face != newFace) { 
            m_face = newFace; 
            this.markModified();  
        }
    }
    
    public k getJustification() { 
        return m_justification; 
    }
    public void setJustification(k newJustification) { 
        if (m_justification != newJustification) { 
            m_justification = newJustification; 
            this.markModified();  
        }
    }
    
    public float getSize() { 
        return m_size;
    }
    public void setSize(float newSize) { 
        if (m_size != newSize) { 
            m_size = newSize; 
            this.markModified();  
        }
    }

    /// Constructor.  Create new, unpersisted object
    public FontParameter() {
        super(k.FS_AAFontParameter);
        initDefaults();
    }

    public FontParameter(k objectType) {
        super(objectType);
        initDefaults();
    }

    public FontParameter(k objectType, int pid) {
        super(objectType, pid);
        initDefaults();
    }

    /// Constructor.  Create new object from persisted object whose persistence id (pid) is known
    public FontParameter(int pid) {
        super(k.FS_AAFontParameter, pid);
        initDefaults();
    }

    /**
     * Family and face start null, and justification starts as FS_INVALID, so update writes its
     * text and not null.
     */
    private void initDefaults() {
        m_color = null;
        m_justification = k.FS_INVALID;
        m_size = 24;
    }
    
    /**
     * The five font properties belong to this class; any other property is passed to the
     * superclass to resolve.
     */
    @Override
    public k owningClassOfProperty(k propertyID)
    {
        k owner = k.FS_AAFontParameter;
        switch (propertyID)
        {
            case FS_color:
            case FS_family:
            case FS_face:
            case FS_justification:
            case FS_size:
            {
                owner = k.FS_AAFontParameter;
                break;
            }
            default:
            {
                // Property not defined by this class.  Pass up to our superclass to see if property is defined there
                owner = super.owningClassOfProperty(propertyID);
                break;
            }
        }
        return owner;
    }
    /**
     * Always returns true. IF NOT EXISTS makes repeated calls harmless, and ON CONFLICT IGNORE
     * drops an insert whose IID already exists instead of failing.
     */
    public static boolean makeTable(SQLiteEngine host) throws SQLException {
        boolean created = true;
        SQLiteDatabase db = host.database();
        
        db.execSQL("CREATE TABLE IF NOT EXISTS AAFontParameter (" + 
                  "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , " + 
                  "color INT, " + 
                  "family TEXT, " + 
                  "face TEXT, " + 
                  "justification TEXT, " + 
                  "size REAL)");
        
        return created;
    }    
    @Override
    public boolean load(SQLiteEngine host) throws SQLException {
        boolean success = false;
        
        int pid = getPersistedId();
        // A persisted id of 0 marks an object that was never stored, so there is no row to read
        // and the result stays false.
        if (pid != 0) {
            SQLiteDatabase db = host.database();
            Cursor cur = db.query("AAFontParameter", 
                    new String[] { "color", "family", "face", "justification", "size" },
                    "IID=?", 
                    new String[] { Integer.toString( getPersistedId() ) }, 
                    null, null, null);
            
            if (cur == null)
            {
                success = false;
            }
            else if (cur.getCount() == 1 && cur.moveToFirst()) {
                int x = 0;
                // The color column holds the Color's persisted id, which the host resolves to a
                // live object.
                m_color = (Color)host.objectForId(cur.getInt(x++));
                m_family = cur.getString(x++);
                m_face = cur.getString(x++);
                // Justification is stored as the text of its k value and converted back here.
                m_justification = k.fixedStringForString(cur.getString(x++));
                m_size = cur.getFloat(x++);
                
                cur.close();
                success = true;
            }
            else
            {
                cur.close();
            }
        }
        return success;
    }
    @Override
    public boolean insert(SQLiteEngine host) throws SQLException
    {
        boolean success = false;
        
        // The superclass must insert first, because it supplies the persisted id used as IID. The
        // new row holds only that id until update fills the other columns.
        if (super.insert(host) && getPersistedId() != 0)
        {
            SQLiteDatabase db = host.database();
            ContentValues insertMap = new ContentValues();
            insertMap.put( "IID", getPersistedId() );
            db.insert("AAFontParameter", null, insertMap);
            success = true;
        }
        return success;
    }
    @Override
    public boolean remove(SQLiteEngine host) throws SQLException
    {
        boolean success = false;
        
        // The row is deleted only after the superclass removal succeeds and only if the object has
        // a persisted id.
        if (super.remove(host) && getPersistedId() != 0) {
            SQLiteDatabase db = host.database();
            db.delete("AAFontParameter", "IID="+ getPersistedId() , null);                
            success = true;
        }
        return success;
    }
    @Override
    public boolean update(SQLiteEngine host) throws SQLException
    {
        boolean success = false;
        
        if (getPersistedId() != 0 )
        {
            // A Color that is new or modified is stored first, so that its persisted id is valid
            // before it is written into the color column.
            if (m_color != null && (m_color.getPersistedId() == 0 || m_color.isModified()))
            {
                host.addObject(m_color);
            }
            SQLiteDatabase db = host.database();
            ContentValues updateMap = new ContentValues();
            // No color is written as 0, the same id that marks an unpersisted object.
            updateMap.put( "color", m_color != null ? m_color.getPersistedId() : 0 );
            updateMap.put( "family", m_family );
            updateMap.put( "face", m_face );
            updateMap.put( "justification", m_justification.toString() );
            updateMap.put( "size", m_size );
            db.update("AAFontParameter", updateMap, "IID=" + getPersistedId(), null);
            success = true;
        }
        return success;
    }
    
}
