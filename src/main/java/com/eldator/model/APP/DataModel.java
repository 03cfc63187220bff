/*
 * Defines an app data model that passes k.FS_APP and version 1 to its parent, creates no tables,
 * runs no migrations and builds no objects.
 */
package com.eldator.model.APP;

import android.database.SQLException;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class DataModel extends com.eldator.model.DataModel {

    public DataModel() {
        super(k.FS_APP, 1);
    }

        @Override
    public boolean setupDB(SQLiteEngine db) throws SQLException {
        return true;
    }

    @Override
    public boolean updateDB(SQLiteEngine database, int oldVersion, int newVersion) throws SQLException {
        return true;
    }

    @Override
    public ModelObject createObject(k classType, int persistID) {
        switch (classType){
        }
        // The switch has no cases, so every class type reaches this line and gets null.
        return null;
    }
}
