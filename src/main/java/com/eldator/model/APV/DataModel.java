package com.eldator.model.APV;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class DataModel extends com.eldator.model.DataModel
{
    // if model supports multiple data model versions in database, indicate version here
    protected final static int ModelVersion = 2;
    
    
    public DataModel()
    {
        super(k.FS_APV, ModelVersion);
    }
    
    // called in model to create object of type from data model
    @Override
    public ModelObject createObject(k type, int persistedId) {
        ModelObject obj = null;
        switch (type) {
            case FS_APVLayoutData:
                obj = new LayoutData(persistedId); break;
            case FS_APVViewOptions:
                obj = new ViewOptions(persistedId); break;
            default:
                break;
        }
        // Types other than the two APV ones yield null.
        return obj;
    }        
    
    // sqlite passthru for DataModel
    @Override
    public boolean setupDB(SQLiteEngine dbhost) throws SQLException {
        // The && short-circuits, so the ViewOptions table is not made when LayoutData.makeTable
        // returns false.
        boolean ok = LayoutData.makeTable(dbhost) && ViewOptions.makeTable(dbhost);
        return ok;
    }

    // this is called when database is upgraded from old version to new version
    // this allows us to use the correct sql command appropriate to the version in the db
    @Override
    public boolean updateDB(SQLiteEngine dbhost, int oldvers, int newvers) throws SQLException {
        SQLiteDatabase db = dbhost.database();
        final int v2 = 2;
        // Each column is added only when moving from below version 2 to 2 or later, so a database
        // already at version 2 skips them. Adding an existing column again would throw
        // SQLException.
        if (oldvers < v2 &&  v2 <= newvers) {
            db.execSQL("ALTER TABLE APVViewOptions ADD COLUMN toolbarInterface INT");
        }
        if (oldvers < v2 &&  v2 <= newvers) {
            db.execSQL("ALTER TABLE APVViewOptions ADD COLUMN voiceOverAutoAdvancesPages INT");
        }
        if (oldvers < v2 &&  v2 <= newvers) {
            db.execSQL("ALTER TABLE APVViewOptions ADD COLUMN autofadePageLocator INT");
        }
        if (oldvers < v2 &&  v2 <= newvers) {
            db.execSQL("ALTER TABLE APVViewOptions ADD COLUMN lockdownMode INT");
        }
        if (oldvers < v2 &&  v2 <= newvers) {
            db.execSQL("ALTER TABLE APVViewOptions ADD COLUMN sharingDisabled INT");
        }

        // This always returns true; a failed ALTER surfaces only as SQLException.
        return true;
    }    
    
}
