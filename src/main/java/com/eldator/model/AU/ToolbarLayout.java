package com.eldator.model.AU;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;
import com.eldator.model.Size;

public class ToolbarLayout extends ModelObject {


    public k typeId() {
        return k.FS_AUToolbarLayout;
    }

    
    /** alpha for the toolbar itself 	
	*/
    private float m_alpha;
      
    public float getAlpha() { return m_alpha; }
  
    
    public void setAlpha(float newAlpha){
        // A NaN alpha never compares equal, so setting it marks the object modified every time.
        if (m_alpha!=newAlpha) {
            m_alpha =  newAlpha;
            markModified();
        }
    }
    
    /**The size of the buttons in the toolbar.
	*/
    private Size m_buttonSize;
      
    public Size getButtonSize() { return m_buttonSize; }
  
    
    public void setButtonSize(Size newButtonSize){
        // Compares by value, so an equal Size keeps the old object and marks nothing. The new
        // object is stored as is, not copied, and null throws.
        if (m_buttonSize.getWidth()!=newButtonSize.getWidth() || m_buttonSize.getHeight()!=newButtonSize.getHeight()) {
            m_buttonSize =  newButtonSize;
            markModified();
        }
    }
    
    /**The margins around the buttons.
	*/
    private Size m_buttonMargins;
      
    public Size getButtonMargins() { return m_buttonMargins; }
  
    
    public void setButtonMargins(Size newButtonMargins){
        if (m_buttonMargins.getWidth()!=newButtonMargins.getWidth() || m_buttonMargins.getHeight()!=newButtonMargins.getHeight()) {
            m_buttonMargins =  newButtonMargins;
            markModified();
        }
    }
    




    /**
     * Constructor
     */
    public ToolbarLayout( ) {
        super(k.FS_AUToolbarLayout);
        initDefaults();
    }


    /**
     * Constructor
     * @param  someTypeId class id
     */
    public ToolbarLayout(k someTypeId) {
        super(someTypeId);
        initDefaults();
    }

    /**
     * Constructor
     * @param  someTypeId class id
     * @param  somePersistedId persisted id
     */
    public ToolbarLayout(k someTypeId, int somePersistedId) {
        super(someTypeId, somePersistedId);
        initDefaults();
    }
    
    /**
     * Constructor
     * @param  somePersistedId persisted id
     */
     public ToolbarLayout(int somePersistedId) {
         super(k.FS_AUToolbarLayout, somePersistedId);
         initDefaults();
     }
    
     /**
      * Every constructor calls this, so load() always has Size objects to fill.
      */
     private void initDefaults() {
    	m_alpha = 1.0f;
        
        
        m_buttonSize = new Size();
        m_buttonMargins = new Size();
        
    }
    
    
    /**
     * What was the originating class of the given property 
     * @param someKey property
     * @return class
     */
    @Override
    public k owningClassOfProperty(k someKey) {
    	switch(someKey) {
        case FS_alpha:
        case FS_buttonSize:
        case FS_buttonMargins:
    		// All three properties are declared by this class; any other key goes to the
    		// superclass.
    		return k.FS_AUToolbarLayout;
    	}
    	return super.owningClassOfProperty(someKey);
    }


    /**
     * Make database table
     * @param  db model data
     * @return boolean true if successful
     * @throws SQLException if anything goes wrong
     */
    static public boolean makeTable(final SQLiteEngine db) throws SQLException {
        // The column names here must match those used in load() and update(). A second insert with
        // the same IID is ignored rather than failing.
        db.database().execSQL("CREATE TABLE IF NOT EXISTS AUToolbarLayout ( " +
                " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE" +
                " , alpha REAL" +
                ", buttonSize_w REAL, buttonSize_h REAL" +
                ", buttonMargins_w REAL, buttonMargins_h REAL" +
                ")");
        return true;
    }
    
    
    /**
     * load model data
     * @param db model data 
     * @return boolean true if successful
     * @throws SQLException if anything goes wrong
     */
    @Override
    public boolean load(final SQLiteEngine db) throws  SQLException {
        // A persisted id of 0 means the object has no row yet, so there is nothing to load.
        if (getPersistedId() == 0) return false;
        final SQLiteDatabase sd = db.database();
        // Exactly one row is required; with none, or more than one, the fields keep their current
        // values and false is returned.
        final Cursor c = sd.query("AUToolbarLayout",
                                new String[] {"alpha", "buttonSize_w", "buttonSize_h", "buttonMargins_w", "buttonMargins_h"},
                                "IID=?", new String[] { Integer.toString(getPersistedId())}, null, null, null);
        boolean success = false;
        if (c != null) {
            if (c.getCount() == 1 && c.moveToFirst()) {
                int asi = 0;
                // Columns are read by position, so this order must match the column list in the
                // query above.
                m_alpha = c.getFloat(asi++);
                // Loading writes into the existing Size objects, so a Size obtained earlier from a
                // getter sees the new values.
                m_buttonSize.setWidth(c.getFloat(asi++));
                m_buttonSize.setHeight(c.getFloat(asi++));
                m_buttonMargins.setWidth(c.getFloat(asi++));
                m_buttonMargins.setHeight(c.getFloat(asi++));
                success = true;
            }

            c.close();
        }
        return success;
    }
    
    /**
     * add model data
     * @param db model data
     * @return boolean true if successful
     * @throws SQLException if anything goes wrong
     */
    @Override
    public boolean insert(final SQLiteEngine db) throws SQLException {
        // The base insert runs first and has to leave a non-zero persisted id, because that id
        // keys this table's row.
        if (!super.insert(db) || getPersistedId() == 0)
            return false;
        final SQLiteDatabase sd = db.database();
        final ContentValues cv = new ContentValues();
        // Only the key is written, so the other columns stay NULL until update() runs.
        cv.put("IID", getPersistedId());
        sd.insert("AUToolbarLayout", null, cv);
        return true;
    }

    /**
     * remove model data
     * @param db model data
     * @return boolean true if successful
     * @throws SQLException if anything goes wrong
     */
    @Override
    public boolean remove(final SQLiteEngine db) throws SQLException {
        if (!super.remove(db) || getPersistedId() == 0)
            return false;
        final SQLiteDatabase sd = db.database();
        sd.delete("AUToolbarLayout", "IID=" + getPersistedId(), null);
        return true;
    }
    
    
    /**
     * Update the object in the database
     * @param db database to use
     * @return true if all went well
     * @throws SQLException if anything goes wrong
     */
    @Override
    public boolean update(final SQLiteEngine db) throws SQLException {
        if (getPersistedId() == 0) return false;
        final SQLiteDatabase sd = db.database();
        final ContentValues cv = new ContentValues();
        cv.put("alpha", m_alpha);
        cv.put("buttonSize_w", m_buttonSize.getWidth());
    	cv.put("buttonSize_h", m_buttonSize.getHeight());
    	cv.put("buttonMargins_w", m_buttonMargins.getWidth());
    	cv.put("buttonMargins_h", m_buttonMargins.getHeight());
        sd.update("AUToolbarLayout", cv, "IID=" + getPersistedId(), null);
        return true;
    }
}
