package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.model.SQLiteEngine;

public class Location extends ModelObject {

    /**returns the type identifier of this class */
    public k typeId(){return k.FS_APALocation;}
    
	public Point               getLocation()                              {return m_location;}
	public void                setLocation(Point location)                {
	     // Marks the object modified only when a coordinate actually changes; the given Point
	     // itself is kept.
	     if (m_location.getX() != location.getX() || m_location.getY() != location.getY()){
	        m_location = location;
	        markModified();
	     }
	}

	/**
	 * Default constructor
	 */
	public Location() {
		super(k.FS_APALocation);
		initDefaults();
	}

	public Location(k typeID) {
		super(typeID);
		initDefaults();
	}

	public Location(k typeID, int persistedID) {
		super(typeID, persistedID);
		initDefaults();
	}

	/**
	 * Convenience constructor 
	 * @param persistedID
	 */
	public Location(int persistedID) {
		super(k.FS_APALocation, persistedID);
		initDefaults();
	}

	/**
	 * Assure inits. Used by all constructors.
	 *
	 */
	private void initDefaults() {
		// Every constructor calls this, so m_location is never null for setLocation or load.
		m_location = new Point();
	}

	/* (non-Javadoc)
	 * @see com.eldator.model.ModelObject#owningClassOfProperty(com.eldator.fixedStrings.k)
	 */
	public k owningClassOfProperty(k propId){
		k result;
		switch(propId) {
		case FS_location:
			result = k.FS_APALocation;
			break;
		default:
			result = super.owningClassOfProperty(propId);
			break;
		}
		return result;
	}

/************************ Persistence Support **********************************/
/**
 * Create the database table in the database owned by sqlite, if it doesn't already exist
 * @param sqlite
 * @return true if table is created or if we could determine no error while doing
 * so.
 * @throws SQLException
 */
public static boolean makeTable(SQLiteEngine sqlite) throws SQLException
{
    boolean result;

        // IID is the primary key with ON CONFLICT IGNORE, so inserting an IID that already exists
        // is silently skipped instead of failing.
        sqlite.database().execSQL("CREATE TABLE IF NOT EXISTS APALocation (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , location_x REAL, location_y REAL)");      
        result = true;

    return result;
}

	/***************** Database Persistence Protocol *****************/

	/* (non-Javadoc)
	 * @see com.eldator.model.ModelObject#load(com.eldator.model.SQLiteEngine)
	 */
	public boolean load(SQLiteEngine sqlite) throws SQLException {
		boolean result;
		// An id of 0 means the object was never persisted, so there is no row to read.
		if (getPersistedId() == 0) return false;
		
		// load member vars
	      SQLiteDatabase db = sqlite.database();
	      Cursor c = db.query("APALocation", new String[]{ "location_x" , "location_y" }, 
               "IID=?", 
               new String[]{Integer.toString(getPersistedId())}, null, null, null);
	      if (c != null){
		      // Exactly one row must match; with no row or duplicates the point keeps its old
		      // values and false is returned.
		      if ((c.getCount() == 1) && (c.moveToFirst())) 
		      {
		         // Column indices follow the projection order above: x at 0, then y at 1.
		         int colIdx = 0;
		           m_location.setX(c.getFloat(colIdx++));
		           m_location.setY(c.getFloat(colIdx++));
		                 c.close();
		         result = true;
		      } else {
		         c.close();
		         result = false;
		      }
	      } else {
	         result = false;
	      }
		
		return result;
	}

	/* (non-Javadoc)
	 * @see com.eldator.model.ModelObject#insert(com.eldator.model.SQLiteEngine)
	 */
	public boolean insert(SQLiteEngine sqlite) throws SQLException {
		// The base record is inserted first, and this row reuses its id; a failure or a zero id
		// stops before anything is written here.
		boolean result = super.insert(sqlite);
		if (!result || getPersistedId() == 0) return false;
		
		// Insert into persistence table
		SQLiteDatabase db = sqlite.database();
		ContentValues args = new ContentValues();
		// Only the key is written here, so the coordinates stay NULL until update stores them.
		args.put("IID", getPersistedId());
		db.insert("APALocation", null, args);

		return true;
	}

	/* (non-Javadoc)
	 * @see com.eldator.model.ModelObject#remove(com.eldator.model.SQLiteEngine)
	 */
	public boolean remove(SQLiteEngine sqlite) throws SQLException {
		// The base record goes first; this row is deleted only if that succeeds and the id is
		// nonzero.
		boolean result = super.remove(sqlite);
		if (!result || getPersistedId() == 0) return false;
		
		// remove from persistence table
		SQLiteDatabase db = sqlite.database();
		db.delete("APALocation", "IID=" + getPersistedId(), null);

		return true;
	}

	/* (non-Javadoc)
	 * @see com.eldator.model.ModelObject#update(com.eldator.model.SQLiteEngine)
	 */
	public boolean update(SQLiteEngine sqlite) throws SQLException {
		if (getPersistedId() == 0) return false;
		
		// Write member variables
		SQLiteDatabase db = sqlite.database();
		ContentValues args = new ContentValues();
		args.put("location_x", m_location.getX());
		args.put("location_y", m_location.getY());
		// If no row has this IID, nothing changes, yet true is still returned.
		db.update("APALocation", args, "IID=" + getPersistedId(), null);

		return true;
	}

	/**
	 * The point defining the location of the definition point of this
	 * component.
	 */
		 private Point               m_location;

}
