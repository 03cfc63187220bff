/*
 * Tab is a model object that stores a PDF path plus references to a layout and a document in the
 * SQLite table AATab, keyed by the IID persisted id from the base class. makeTable creates the
 * table. insert runs the base insert and then adds a row holding only IID. update fills the
 * columns, first handing unsaved or modified referenced objects to the host. load reads the row
 * back and turns the stored ids into objects through host.objectForId. Columns stay null until
 * update runs after insert.
 */
package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.APV.LayoutData;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class Tab extends ModelObject {
	
	//{{BEGIN Generated BasicMetaObject Interface
	private String m_pdfPath;
	public String getPdfPath(){ return m_pdfPath; }
	public void setPdfPath(String __pdfPath){ 
		// This compares references, not contents, so an equal string held in a different object
		// still marks the tab modified.
		if(m_pdfPath != __pdfPath){ 
			m_pdfPath = __pdfPath;
			markModified(); 
		}
	}
	private LayoutData m_layout; 
	public LayoutData getLayout(){ return m_layout; }
	public void setLayout(LayoutData __layout){ 
		// Unlike setPdfPath, this marks the tab modified even when the same object is set again.
		m_layout = __layout; 
		markModified();
	}
	private PDFData m_document;
	public PDFData getDocument(){ return m_document; }
	public void setDocument(PDFData __document){
		m_document = __document; 
		markModified();
	}
	//}}END Generated BasicMetaObject Interface

	public k typeId() { return k.FS_AATab; }
	
	//{{BEGIN Generated Constructor Interface
	public Tab () { 
		super(k.FS_AATab); 
		initDefaults();
	}
	public Tab(k type) { 
		super(type); 
		initDefaults();
	}
	public Tab(k type, int persistedId) {
		super(type, persistedId); 
		initDefaults();
	}
	public Tab(int persistedId) {
		super(k.FS_AATab, persistedId); 
		initDefaults();
	}
	private void initDefaults(){
	
		//{{BEGIN Generated Property Default Values		
		this.m_layout = null;
		// m_pdfPath is not reset here and stays null by Java's field default.
		this.m_document = null;
		//}}END Generated Property Default Values
		
	}
	//}}END Generated Constructor Interface
	

	@Override
	public k owningClassOfProperty(k property){
		k owning;
		// The three listed properties belong to AATab, and any other property is resolved by the
		// superclass.
		switch (property) {
		//{{BEGIN Generated Property Owning Class Interface
		case FS_pdfPath:
		case FS_layout:
		case FS_document:
			owning = k.FS_AATab;
			break;
		//}}END Generated Property Owning Class Interface
		default:
			owning = super.owningClassOfProperty(property);
		}
		return owning;
	}
	

	public static boolean makeTable(SQLiteEngine host) throws SQLException {
        // Repeat calls are harmless because of IF NOT EXISTS. A second row with an existing IID is
        // silently ignored. The layout and document columns hold persisted ids, with 0 meaning no
        // object.
        host.database().execSQL("CREATE TABLE IF NOT EXISTS AATab"
                + " (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE"
                //{{BEGIN Generated Table Properties Interface        
                + " , pdfPath TEXT" + 
                ", layout INT" + 
                ", document INT" +
                //}}END Generated Table Properties Interface        
                ")");
        return true;
    }
	
	@Override
	public boolean load(SQLiteEngine host) throws SQLException {
		// An id of 0 means the object was never saved, so there is no row to read.
		if(getPersistedId() == 0)
			return false;
        SQLiteDatabase db = host.database();
        Cursor recordset = db.query("AATab", new String[]{
                //{{BEGIN Generated Load Properties Interface                        
                "pdfPath", "layout", "document"//column list
                //}}END Generated Load Properties Interface                        
        }, "IID"+"=?", new String[] { Integer.toString(getPersistedId()) }, null, null, null);
        if (recordset == null)
            return false;
        // Exactly one row is required; otherwise the cursor is closed and the fields are left
        // unchanged.
        if (recordset.getCount() != 1 || !recordset.moveToFirst()) {
            recordset.close();
            return false;
        }

        //{{BEGIN Generated Load Interface
        /// Set object fields from the data set
        int i = 0;
        // The read order must match the column list passed to query: pdfPath, layout, document.
        m_pdfPath = recordset.getString(i++);
        m_layout = (LayoutData) host.objectForId(recordset.getInt(i++));
        m_document = (PDFData) host.objectForId(recordset.getInt(i++));
        //}}END Generated Load Interface

        recordset.close();
        return true;
	}

	@Override
	public boolean insert(SQLiteEngine host) throws SQLException {
        // The AATab row needs the id that the base insert produced, so the base insert must
        // succeed first.
        if (super.insert( host) 
        		&& getPersistedId() != 0 //super inserted ok
        		){
            SQLiteDatabase db = host.database();
            //This table keys on the persisted id of the base class	
            ContentValues cv = new ContentValues();
            // Only IID is written, and the other columns remain null until update.
            cv.put("IID", this.getPersistedId());
            db.insert("AATab", null, cv);
            
            return true;
        }
        return false;
	}

    @Override
	public boolean remove(SQLiteEngine host) throws SQLException {
        // Only the AATab row is deleted, and the referenced layout and document objects are left
        // alone.
        if (super.remove(host) 
        		&& getPersistedId() != 0
        		){
            SQLiteDatabase db = host.database();
            db.delete("AATab", "IID" + "=" + getPersistedId(), null);
            return true;
        }
        return false;
	}

	@Override
	public boolean update(SQLiteEngine host) throws SQLException {
        boolean fRet = false;
        if (getPersistedId() != 0) {
			// Referenced objects are passed to the host before their persisted ids are read into
			// the record below.
			if(m_layout != null && 
					( m_layout.getPersistedId() == 0 || m_layout.isModified() )) 
				host.addObject(m_layout);
			if(m_document != null && 
					( m_document.getPersistedId() == 0 || m_document.isModified() ))
				host.addObject(m_document);

			
            SQLiteDatabase db = host.database();
            ContentValues recordset = new ContentValues();

            //{{BEGIN Generated Update Interface
            recordset.put("pdfPath", m_pdfPath);
            // A null reference is stored as 0, the same value that load reads back.
            recordset.put("layout", m_layout == null? 0 : m_layout.getPersistedId());
            recordset.put("document", m_document == null ? 0 : m_document.getPersistedId());
            //}}END Generated Update Interface

            db.update("AATab", recordset, "IID" + "=" + getPersistedId(), null);
            fRet = true;
        }
    
        return fRet;
	}
}
