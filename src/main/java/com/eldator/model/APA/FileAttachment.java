/*
 * Keeps a file attachment annotation, a markup annotation that carries an icon, a file name, a
 * description, a file type and the file's bytes, and persists these fields in an APAFileAttachment
 * table keyed by the persisted IID of the object. Each setter calls markModified only on change.
 * Each persistence method runs the superclass step first and touches this table only when that
 * step succeeds and getPersistedId() is nonzero. insert writes just the IID, so the other columns
 * stay NULL until update fills them, and load reads them back.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.Data;
import com.eldator.model.SQLiteEngine;

public class FileAttachment extends MarkupAnnotation {
    @Override
    public k typeId() { return k.FS_APAFileAttachment; };
    
    /**
     * Set to FS_PushPin by initDefaults in every constructor, so it is non-null unless setIconName
     * is given null; update calls toString on it.
     */
    private k m_iconName;
    public k getIconName ()
    {
        return m_iconName;
    }
    public void setIconName(k value)
    {
        // The test is a reference comparison, so markModified runs only when a different reference
        // is stored; setting the same value again leaves the modified state alone.
        if(m_iconName != value)
        {
            m_iconName = value;
            markModified();
        }
    }
    
    private String m_fileName;
    public String getFileName ()
    {
        return m_fileName;
    }
    public void setFileName(String value)
    {
        if(m_fileName != value)
        {
            m_fileName = value;
            markModified();
        }
    }
    
    private String m_description;
    public String getDescription ()
    {
        return m_description;
    }
    public void setDescription(String value)
    {
        if(m_description != value)
        {
            m_description = value;
            markModified();
        }
    }
    
    private String m_fileType;
    public String getFileType ()
    {
        return m_fileType;
    }
    public void setFileType(String value)
    {
        if(m_fileType != value)
        {
            m_fileType = value;
            markModified();
        }
    }

    /**
     * A null value is stored as a NULL blob by update and read back as null by load.
     */
    private Data m_fileData;
    public Data getFileData()
    {
        return m_fileData;
    }
    public void setFileData(Data value)
    {
        if(m_fileData != value)
        {
            m_fileData = value;
            markModified();
        }
    }
    
    
    // Ctor
    public FileAttachment()
    {
        this(k.FS_APAFileAttachment);
    }
    
    /**
     * Every other constructor chains here or to the token variant, so initDefaults always runs
     * after the superclass constructor.
     */
    public FileAttachment(k aType)
    {
        super(aType);
        initDefaults();
    }
    
    public FileAttachment(k aType, int token) 
    {
        super(aType, token);
        initDefaults();
    }
    
    public FileAttachment(int token)
    {
        this(k.FS_APAFileAttachment, token);
    }
    
    private void initDefaults() 
    {
        m_iconName = k.FS_PushPin;
    }

    
    
    // Properties
    @Override
    public k owningClassOfProperty(k aProperty) 
    {
        k returnValue;
        
        // The five attachment fields report FS_APAFileAttachment as their owner; any other
        // property is answered by the superclass chain.
        switch (aProperty) 
        {
            case FS_iconName:
            case FS_fileName:
            case FS_description:
            case FS_fileType:
            case FS_fileData:
                returnValue = k.FS_APAFileAttachment;
                break;         
            default:
                returnValue = super.owningClassOfProperty(aProperty);
        }
        return returnValue;
    }
    
    
    // Persistence
    public static boolean makeTable(SQLiteEngine sqlEngine) throws SQLException
    {
        // With UNIQUE ON CONFLICT IGNORE, a second insert with an IID already present is dropped
        // by SQLite without an error, so repeated inserts keep the first row.
        sqlEngine.database().execSQL(
            "CREATE TABLE IF NOT EXISTS APAFileAttachment (" +
                    "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE ," +
                    " iconName TEXT, fileName TEXT, description TEXT, fileType TEXT, fileData BLOB)"
        );
        return true;
    }

    @Override
    public boolean load(SQLiteEngine sqlEngine) throws SQLException
    {
        boolean returnVal = false;
        
        // A failed superclass load returns false here without reading this table, leaving the
        // fields unchanged.
        if(  super.load(sqlEngine) )  
        {
            if( getPersistedId() != 0 ) // If no persisted object, just bail
            {
                SQLiteDatabase db = sqlEngine.database();
                // Read the row for this object.
                Cursor cur = db.query("APAFileAttachment", 
                    new String[] {"iconName", "fileName", "description","fileType","fileData"}, 
                    "IID=?", 
                    new String[] {Integer.toString(getPersistedId())},
                    null,
                    null,
                    null);
                // Only a result with exactly one row sets the fields; zero rows, for example when
                // the IID was never inserted here, leave the defaults and return false.
                if( cur != null )
                {
                    if( cur.getCount() == 1 )
                    {
                        if( cur.moveToFirst() )
                        {
                            // The column index walks the projection in order, so the reads must
                            // stay in the same order as the column names in the query.
                            int col = 0;
                            // Enum.valueOf throws IllegalArgumentException if "FS_" plus the
                            // stored text names no constant of k; a NULL column keeps the current
                            // icon.
                            String iconName         = cur.getString(col++);
                            if( iconName != null )
                                m_iconName          = Enum.valueOf(k.class, "FS_"+iconName);
                            m_fileName              = cur.getString(col++);
                            m_description           = cur.getString(col++);
                            m_fileType              = cur.getString(col++);
                            byte[] fileData         = cur.getBlob(col++);
                            // The blob is wrapped in a new Data only when the column is not NULL;
                            // a row created by insert alone gives null here.
                            m_fileData              = (fileData == null) ? null : new Data(fileData);
                            
                            cur.close();
                            returnVal = true;
                        }
                        else
                        {
                            cur.close();
                        }
                    }
                    else
                    {
                        cur.close();
                    }
                }
            }
        }
        return returnVal;
    }

    @Override
    public boolean insert(SQLiteEngine sqlEngine) throws SQLException
    {
        boolean returnVal = false;
        
        // Call super first
        if( super.insert(sqlEngine) )
        {
            // Only the IID is inserted; the attachment fields become NULL columns until update
            // writes them.
            if( getPersistedId() != 0 )
            {
                SQLiteDatabase db = sqlEngine.database();
                ContentValues values = new ContentValues();        
                // Submit to the database
                values.put("IID", getPersistedId());
                db.insert("APAFileAttachment", null, values);
                returnVal = true;
            }
        }
        return returnVal;
    }

    @Override
    public boolean remove(SQLiteEngine sqlEngine) throws SQLException
    {
        boolean returnVal = false;
        
        // Call super first
        if( super.remove(sqlEngine) )
        {
            if( getPersistedId() != 0 )
            {
                SQLiteDatabase db = sqlEngine.database();
                // The row is deleted only after super.remove succeeds; if it fails, this row stays
                // in place and false is returned.
                db.delete("APAFileAttachment", "IID=" + getPersistedId(), null);
                returnVal = true;
            }
        }
        return returnVal;
    }
    
    @Override
    public boolean update(SQLiteEngine sqlEngine) throws SQLException
    {
        boolean returnVal = false;
        
        // Call super first
        if( super.update(sqlEngine) )
        {
            if( getPersistedId() != 0 )
            {
                SQLiteDatabase db = sqlEngine.database();
                ContentValues values = new ContentValues();
                // All five columns are rewritten on each update, whether or not the field changed.
                values.put("iconName", m_iconName.toString());
                values.put("fileName", m_fileName);
                values.put("description", m_description);
                values.put("fileType", m_fileType);
                values.put("fileData", (m_fileData == null) ? null : m_fileData.getBytes());
                db.update("APAFileAttachment", values, "IID=" + getPersistedId(), null);
                returnVal = true;
            }
        }
        return returnVal;
    }


}
