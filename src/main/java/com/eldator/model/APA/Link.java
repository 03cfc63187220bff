/*
 * A Link annotation holds an optional Destination and saves it to the APALink SQLite table, keyed
 * by the object's persisted id. Each persistence method first calls the Annotation superclass and
 * touches APALink only when that call returns true and the id is nonzero. insert writes a row with
 * just the id. update then fills in the destination column, after passing the Destination to the
 * engine if it is new or modified. load reads that column and turns it back into an object through
 * the engine, and remove deletes the row.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.SQLiteEngine;

public class Link extends Annotation {

    /**
     * Null until set or loaded; in the table it is stored as the Destination's persisted id, and
     * null is written as 0.
     */
    private Destination m_destination;

    // methods
    @Override
    public k typeId() {
        return k.FS_APALink;
    }

    public Destination getDestination() {
        return m_destination;
    }

    public void setDestination(Destination destination) {
        m_destination = destination;
        // Marks the link modified so that the new destination can be picked up by a later update.
        markModified();
    }

    public Link() {
        super(k.FS_APALink);
        initDefaults();
    }

    public Link(k classType) {
        super(classType);
        initDefaults();
    }

    public Link(k classType, int persistedId) {
        super(classType, persistedId);
        initDefaults();
    }

    public Link(int persistedId) {
        super(k.FS_APALink, persistedId);
        initDefaults();
    }

    private void initDefaults() {
        m_destination = null;
    }

    @Override
    public k owningClassOfProperty(k index) {
        k rv = null;
        switch(index){
            // Only FS_destination belongs to APALink; every other property index is resolved by
            // the superclass.
            case FS_destination:
                rv = k.FS_APALink;
                break;
            default:
                rv = super.owningClassOfProperty(index);
                break;
        }
        return rv;
    }

    public static boolean makeTable(SQLiteEngine sqlEngine) throws SQLException {
        // IID reuses the superclass row's id, and ON CONFLICT IGNORE makes a repeated insert of
        // the same id a no-op instead of an error.
        String q =  "CREATE TABLE IF NOT EXISTS APALink "
                + "(  "
                +"IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE"
                +" , destination INT"
                +")";
        SQLiteDatabase dbase = sqlEngine.database();
        dbase.execSQL(q);
        return true;
    }

    @Override
    public boolean load(SQLiteEngine sqlEngine) throws SQLException {
        boolean rv = false;
        if(super.load(sqlEngine)){
            if(getPersistedId() != 0){
                SQLiteDatabase dbase = sqlEngine.database();
                Cursor cursor = dbase.query("APALink",
                        new String[]{"destination"},
                        "IID=?",
                        new String[]{Integer.toString(getPersistedId())},
                        null, null, null);

                if(cursor != null){

                    // Only exactly one matching row counts as a successful load; zero rows leave
                    // rv false, and the cursor is closed on both paths.
                    if(cursor.getCount()== 1 && cursor.moveToFirst()){
                        int c = 0;
                        // The stored int is resolved through the engine and cast, so the row must
                        // reference a Destination.
                        m_destination = (Destination) sqlEngine.objectForId(cursor.getInt(c++));
                        cursor.close();
                        rv = true;
                    }else{
                        cursor.close();
                    }
                }
            }
        }
        return rv;
    }

    @Override
    public boolean insert(SQLiteEngine sqlEngine) throws SQLException{
        boolean rv = false;
        if(super.insert(sqlEngine)){
            if(getPersistedId() != 0){
                SQLiteDatabase dbase = sqlEngine.database();
                ContentValues values = new ContentValues();
                values.put("IID", getPersistedId());
                // Only IID is written here, so the destination column stays empty until update
                // runs.
                dbase.insert("APALink", null, values);
                rv = true;
            }
        }
        return rv;
    }

    @Override
    public boolean remove(SQLiteEngine sqlEngine) throws SQLException {
        boolean rv = false;
        if(super.remove(sqlEngine)){
            if(getPersistedId() != 0){
                SQLiteDatabase dbase = sqlEngine.database();
                dbase.delete("APALink", "IID="+getPersistedId(), null);
                rv = true;
            }
        }
        return rv;
    }

    @Override
    public boolean update(SQLiteEngine sqlEngine) throws SQLException {
        boolean rv = false;
        if(super.update(sqlEngine)){
            if(getPersistedId() != 0){
                // A Destination with id 0 or unsaved changes is passed to the engine before its id
                // is read into the row below.
                if(m_destination != null && (m_destination.getPersistedId() == 0 || m_destination.isModified()))
                    sqlEngine.addObject(m_destination);
                SQLiteDatabase dbase = sqlEngine.database();
                ContentValues values = new ContentValues();
                values.put("destination", m_destination != null ? m_destination.getPersistedId() : 0);
                dbase.update("APALink", values, "IID="+getPersistedId(), null);
                rv = true;
            }
        }
        return rv;
    }

}
