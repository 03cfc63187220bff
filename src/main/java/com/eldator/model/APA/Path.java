package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

import java.util.Iterator;
import java.util.LinkedList;

public class Path extends ModelObject {
    
	private LinkedList<Location> m_points;
    
    
    
    public k typeId() {
        return k.FS_APAPath;
    }
    
    
    //Return a pointer to the points linked list (Don't iterate on it please use the methods provided below)
    public LinkedList<Location> getPoints() {
        return m_points;
    }

    //Returns the number of points if any
    public int pointsCount(){
 	   return (m_points == null) ? 0 : m_points.size();
    }

    
    public Location points(int idx ){
 	   // Returns null for an index past the end or when no list exists. A negative index still
 	   // throws.
 	   return ((m_points == null) || (idx >= m_points.size())) ? null : m_points.get(idx);
    }
    
    
    
    //Add a new points to the points list (if necessary)
    public void addToPoints(Location aObject) {
        if(m_points == null) {
            m_points = new LinkedList<Location>();
        }
        m_points.add(aObject);
        markModified();
    }
    
    //Add a new points to the points list inserting at the specified Index (if necessary)
    public void insertInPoints(Location aObject, int idx ) {
        if(m_points == null) {
            m_points = new LinkedList<Location>();
        }
        m_points.add(idx,aObject);
        markModified();
    }
    
    //Removes a specific points from the points list (if it exists)
    public void removeFromPoints(Location aObject) {
        if(m_points != null) {
            // This uses the list's equals-based removal, unlike pointsContains, which matches by
            // id.
            m_points.remove(aObject);
            markModified();
         }
    }
    
    //Removes a points using it index
    public void removeFromPoints(int idx ) {
        if(m_points != null) {
            m_points.remove(idx);
            markModified();
         }
    }


    //Resets the points list
    public void resetPoints() {
        if(m_points != null) {
            m_points.clear();
            markModified();
         }
    }

    //Replaces the points at Index with a new one
    public void replaceInPoints(int idx,Location obj) {
		// Requires an existing list and an index inside it.
		m_points.remove(idx);
		m_points.add(idx,obj);
        markModified();
    }


    //Tells if the given object is already in the points
    public boolean pointsContains(Location aObject) {
        boolean bResult = false;
        if(m_points != null) {
            //No need to call contains method (do it ourselves)
            Iterator<Location> iterPoints = m_points.iterator();
            while(iterPoints.hasNext()) {
                Object currentObject = iterPoints.next();
                // Matches on persisted id, or on identity for an unsaved point (id 0). aObject
                // must not be null.
                if(aObject.equals(currentObject)){
                    bResult = true;
                    break;
                }
            }
        }
        return bResult;
    }

    

    
    public Path() {
        super(k.FS_APAPath);
        initDefaults();
    }
    
    public Path(k aClass) {
        super(aClass);
        initDefaults();
    }
    
    public Path(k aClass,int aID) {
        super(aClass,aID);
        initDefaults();
    }
    
    public Path(int aID) {
        super(k.FS_APAPath,aID);
        initDefaults();
    }
    
    
    private void initDefaults() {

    }
    
    
    
    //Gets the class of an object for its properties (If there are many levels of association it gets the class of the object at the first level)
    @Override
    public k owningClassOfProperty( k aPropertyId) {
        k creatorId;
        switch (aPropertyId) {
            // The points property is owned directly by this class. Every other property is
            // resolved by the superclass.
            case FS_points:
                creatorId = k.FS_APAPath;
                break;
            
            
            default:
                creatorId = super.owningClassOfProperty(aPropertyId);
                break;
        }
        return creatorId;
    }
    
    
    
    
    public static boolean makeTable(SQLiteEngine sqliteEngine) throws SQLException{
        
        //Create table
        SQLiteDatabase db = sqliteEngine.database();
        // The IID conflict rule makes a second insert for the same id a silent no-op.
        String req =  "CREATE TABLE IF NOT EXISTS APAPath (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE ";
		req += ", points INT";
        req += ")";
        db.execSQL(req);
        
		return true;
    }
    

	@Override
    public boolean load(SQLiteEngine sqliteEngine) throws SQLException{
		boolean bResult = false;
        //No need to load if there is no identifier
        if(getPersistedId() == 0) {
			return false;
		}
        
        //Search for instance attributes
        SQLiteDatabase db = sqliteEngine.database();
        
        //Related objects identifiers
        int arrayIdpoints = 0;

        
        Cursor cursor = db.query("APAPath",new String[] { "points"},"IID=?",new String[] { Integer.toString(getPersistedId())},null,null,null);
        if(cursor == null) return false;
        
        // Only exactly one row for this IID counts as found. The load still succeeds when the row
        // has no array id or the array has no rows.
        if ((cursor.getCount() == 1) && cursor.moveToFirst()) {
			int idx = 0;
            arrayIdpoints = cursor.getInt(idx++);

            
            cursor.close();

				if(arrayIdpoints > 0){
					//Get all the object from the AUModel_array table matching the array id
					int groupOffset = 0;
					int buffSize = 30;
					boolean again = false;
					do{
						Cursor item;
						String limitClause = Integer.toString(groupOffset)+", "+Integer.toString(buffSize);
						// Pages through the array rows 30 at a time using SQLite's "offset, count"
						// LIMIT form. For example, 65 rows take pages of 30, 30 and 5; exactly 60
						// rows need a fourth, empty page before the loop stops.
						item = db.query("AUModel_array",new String[] { "object"},"array=?",new String[] { Integer.toString(arrayIdpoints)},null,null, null,limitClause);
						if(item != null){
							int nbObjects = item.getCount();
							if (nbObjects > 0 && item.moveToFirst()) {
								int[] objectsIds = new int[nbObjects];
								int i=0;
								while(i < nbObjects)
								{
									objectsIds[i] = item.getInt(0);
									item.moveToNext();
									i++;
								}
								item.close();
								//Now lookup the objects
								for(i=0;i < nbObjects; i++){
									ModelObject obj = sqliteEngine.objectForId(objectsIds[i]);
									if(obj != null && obj instanceof Location){
										// Found points are appended to whatever list is already
										// held. Ids that resolve to nothing or to a non-Location
										// are skipped without failing the load.
										addToPoints((Location)obj);
									}
								}
							}
							else{
								item.close();
							}

							//Check if there is other object
							if(nbObjects == buffSize){
								again = true;
							}
							else{
								again = false;
							}
							groupOffset += buffSize;
						}
						else{
							again = false;
						}
					}while(again);
				}
			
			bResult = true; //Everything seems ok

        }
        else cursor.close();
        
        
        return bResult;
    }
    
	@Override
    public boolean insert(SQLiteEngine sqliteEngine) throws SQLException{
		boolean bResult = false;
        if(super.insert(sqliteEngine)){
			
			//No need to insert if there is no identifier
			if(getPersistedId() == 0){
				return false;
            }
            SQLiteDatabase db = sqliteEngine.database();
            ContentValues values;
            
            //Local Values
            values = new ContentValues();
            values.put("IID", getPersistedId());
	        
	        //Insert the new row in the database
            db.insert("APAPath",null,values);
		
			bResult = true;
		}

        return bResult;
    }
    
	@Override
    public boolean remove(SQLiteEngine sqliteEngine) throws SQLException{
		boolean bResult = false;
        if(super.remove(sqliteEngine)){
			
			//No need to remove if there is no identifier
			if(getPersistedId() == 0){
				return false;
            }
            SQLiteDatabase db = sqliteEngine.database();
            db.delete("APAPath","IID="+getPersistedId(),null);
			bResult = true;
		}

        return bResult;
    }
    
	@Override
    public boolean update(SQLiteEngine sqliteEngine) throws SQLException{
		//No need to update if there is no identifier
		if(getPersistedId() == 0){
			return false;
		}
		
		boolean bResult = false;
        
        SQLiteDatabase db = sqliteEngine.database();
        ContentValues values = new ContentValues();
        
        
        //Update or add dependent objects 
        int arrayIdpoints = 0;
        Cursor cursor = db.query("APAPath",new String[] { "points"},"IID=?",new String[] { Integer.toString(getPersistedId())},null,null,null);
        if(cursor == null) return false;
        if (cursor.moveToFirst()) {
            int idx = 0;
            arrayIdpoints = cursor.getInt(idx++);
            cursor.close();
            
            //Update values holders
            if(arrayIdpoints == 0){
                //Create a new array id
                arrayIdpoints = sqliteEngine.newArrayId();
                if(arrayIdpoints != 0){
                    //update the attribute value
                    values = new ContentValues();
                    values.put("points", arrayIdpoints);
                    int dbres = db.update("APAPath",values,"IID="+getPersistedId(),null);
                    if(dbres != 1)
                        return false;
                    
                }
                else
                    return false;
            }
            else {
                //Just delete all old objects from the AUModel_array table matching the array id			
                int dbres = db.delete("AUModel_array","array="+arrayIdpoints,null);
                if(dbres < 0) return false;
            }
            
            //Insert new list items
            int i =0;
            while( i < pointsCount()){
                ModelObject obj = m_points.get(i);
                //If the object has no ID (i.e not instance from the host) or its modified, add it (Assuming that unique constraint has been set)
                if(((obj.getPersistedId() == 0)||(obj.isModified())) && (!sqliteEngine.addObject(obj)))
                    return false;
                //Insert into the array
                if(obj.getPersistedId() > 0){
                    values = new ContentValues();
                    values.put("array", arrayIdpoints);
                    values.put("object", obj.getPersistedId());
                    if(db.insert("AUModel_array",null, values) == -1) return false;
                }
                else return false;
                i++;
            }//End of while
            
            bResult = true;
        }
        else cursor.close();
        
        return bResult;
    }
    
}
