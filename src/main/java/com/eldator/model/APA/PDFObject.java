/*
 * Stores a PDF object reference (ID type, object number, generation and an optional Color) in the
 * SQLite table APAPDFObject, keyed by IID, on top of ModelObject persistence. Setters flag changes
 * with markModified. insert writes only a bare row holding the persisted id, and update then fills
 * in the field values, so a new object needs insert before update. load reads the row back,
 * turning the stored type text into a k constant and the color id into a Color through the host.
 * While the persisted id is 0, load, insert, remove and update return false.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class PDFObject extends ModelObject {
    private k m_objectIDType;
    private int m_pdfObjectID;
    private int m_pdfObjectGeneration;
    private Color m_color;

    public k typeId() {
        return k.FS_APAPDFObject;
    }

    public k getObjectIDType() {
        return m_objectIDType;
    }
    public void setObjectIDType( k objectIDType ){
        if( m_objectIDType != objectIDType ){
            m_objectIDType = objectIDType;
            markModified();
        }
    }

    public int getPdfObjectID() {
        return m_pdfObjectID;
    }
    public void setPdfObjectID( int pdfObjectID ){
        if( m_pdfObjectID != pdfObjectID ){
            m_pdfObjectID = pdfObjectID;
            markModified();
        }
    }

    public int getPdfObjectGeneration() {
        return m_pdfObjectGeneration;
    }
    public void setPdfObjectGeneration( int pdfObjectGeneration ){
        if( m_pdfObjectGeneration != pdfObjectGeneration ){
            m_pdfObjectGeneration = pdfObjectGeneration;
            markModified();
        }
    }

    public Color getColor() {
        return m_color;
    }
    /**
     * Unlike the other setters, this marks the object modified without comparing, even when the
     * same Color is passed again.
     */
    public void setColor( Color color ){
        m_color = color;
        markModified();
    }

    public PDFObject( ){
        super( k.FS_APAPDFObject );
        initDefaults();
    }
    public PDFObject( k type ){
        super( type );
        initDefaults();
    }
    public PDFObject( k type, int persistedId ){
        super( type, persistedId );
        initDefaults();
    }
    public PDFObject( int persistedId ){
        super( k.FS_APAPDFObject, persistedId );
        initDefaults();
    }


    /**
     * All four constructors call this, so every new object starts as indirect, with object number
     * -1, generation 0 and no color.
     */
    private void initDefaults(){
        m_objectIDType = k.FS_Indirect;
        m_pdfObjectID = -1;
        m_pdfObjectGeneration = 0;
        m_color = null;
    }

    @Override
    public k owningClassOfProperty(k property) {
        k propertyOwner;
        // The four columns of APAPDFObject belong to this class; any other property is resolved by
        // the superclass.
        switch (property){
            case FS_objectIDType:
            case FS_pdfObjectID:
            case FS_pdfObjectGeneration:
            case FS_color:
                propertyOwner = k.FS_APAPDFObject;
                break;
            default:
                propertyOwner = super.owningClassOfProperty(property);
                break;
        }
        return propertyOwner;
    }

    /** Static Methods **/
    public static boolean makeTable(SQLiteEngine host) throws SQLException {
        SQLiteDatabase db = host.database();
        // Because of UNIQUE ON CONFLICT IGNORE, inserting an IID that already exists is silently
        // ignored. The color column holds the Color's persisted id.
        db.execSQL("CREATE TABLE IF NOT EXISTS APAPDFObject (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , objectIDType TEXT, pdfObjectID INT, pdfObjectGeneration INT, color INT)");
        return true;
    }

    @Override
    public boolean load(SQLiteEngine host) throws SQLException {
        boolean result = false;
        if (getPersistedId() != 0) {
            SQLiteDatabase db = host.database();
            Cursor c = db.query("APAPDFObject", new String[]{"objectIDType", "pdfObjectID", "pdfObjectGeneration", "color"}, "IID=?", new String[]{Integer.toString(getPersistedId())}, null, null, null);
            if (c != null) {
                try {
                // Fields are read only when the IID matches exactly one row. index walks the
                // columns in the order of the projection above, so the two must stay in step.
                if( c.getCount() == 1 && c.moveToFirst() ){
                    int index = 0;
                    // The FS_ prefix is added to the stored text, e.g. "Indirect" becomes
                    // k.FS_Indirect; text with no matching constant makes valueOf throw
                    // IllegalArgumentException.
                    m_objectIDType = k.valueOf("FS_" + c.getString(index++));
                    m_pdfObjectID = c.getInt(index++);
                    m_pdfObjectGeneration = c.getInt(index++);
                    m_color = (Color)host.objectForId(c.getInt(index++));
                    result = true;
                    c.close();
                } else {
                    c.close();
                }
                } finally {
                    c.close();
                }
            }
        }
        return result;
    }

    @Override
    public boolean insert(SQLiteEngine host) throws SQLException {
        boolean result = false;
        // The base record goes first because it assigns getPersistedId; only IID is written here,
        // and the other columns wait for update.
        if( super.insert(host) ){
            if (getPersistedId() != 0) {
                // Insert into my table
                SQLiteDatabase db = host.database();
                ContentValues values = new ContentValues();
                values.put("IID", getPersistedId());
                db.insert("APAPDFObject", null, values);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean remove(SQLiteEngine host) throws SQLException {
        boolean result = false;
        // This table's row is deleted only after the base record has been removed.
        if( super.remove(host) ){
            if (getPersistedId() != 0) {
                SQLiteDatabase db = host.database();
                db.delete("APAPDFObject", "IID=" + getPersistedId(), null);
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean update(SQLiteEngine host) throws SQLException {
        boolean result = false;
        if (getPersistedId() != 0) {

            if (m_color != null) {
                // Only save the color when it is new or has changed
                if (m_color.getPersistedId() == 0 || m_color.isModified()) {
                    host.addObject(m_color);
                    if (m_color.getPersistedId() == 0) {
                        return result;
                    }
                }
            }
            SQLiteDatabase db = host.database();
            ContentValues args = new ContentValues();
            args.put("objectIDType", m_objectIDType.toString() );
            args.put("pdfObjectID", m_pdfObjectID);
            args.put("pdfObjectGeneration", m_pdfObjectGeneration);
            // With no color set, 0 is written, e.g. a PDFObject without a Color stores color=0.
            args.put("color", m_color == null ? 0 : m_color.getPersistedId());
            db.update("APAPDFObject", args, "IID=" + getPersistedId(), null);
            result = true;
        }
        return result;
    }

}
