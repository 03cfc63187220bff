/*
 * Builds the objects and database tables for the AU model types. createObject turns an enum
 * constant and persist id into a new object of the matching class. setupDB creates each type's
 * table in a fixed order, and updateDB alters existing tables when the schema version rises.
 */
package com.eldator.model.AU;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class DataModel extends com.eldator.model.DataModel {

	public DataModel() {
		super(k.FS_AU, 1);
	}

	@Override
	public ModelObject createObject(k type, int persistID) {
		// Constants not listed in the switch fall to default, so the method returns null for them.
		ModelObject retVal = null;
		switch(type) {
		case FS_AUColor:
			retVal = new Color(persistID);
			break;
		case FS_AUToolbarSet:
			retVal = new ToolbarSet(persistID);
			break;
		case FS_AUToolbar:
			retVal = new Toolbar(persistID);
			break;
		case FS_AUToolbarLayout:
			retVal = new ToolbarLayout(persistID);
			break;
		case FS_AUToolbarItem:
			retVal = new ToolbarItem(persistID);
			break;
		default:
			break;
		}
		return retVal;
	}
	
	@Override
	public boolean setupDB(SQLiteEngine parent) throws SQLException {
		// The && chain stops at the first makeTable that returns false, so the later tables are
		// not created and setupDB returns false.
		return  Color.makeTable(parent) &&
				ToolbarSet.makeTable(parent) &&
				Toolbar.makeTable(parent) &&
				ToolbarLayout.makeTable(parent) &&
				ToolbarItem.makeTable(parent);
	}

	@Override
	public boolean updateDB(SQLiteEngine parent, int oldVersion,
			int newVersion) throws SQLException {
		SQLiteDatabase db = parent.database();
		// version 8 added the active toolbar column
		if (oldVersion < 8 && 8 <= newVersion) {
			db.execSQL("ALTER TABLE AUToolbarSet ADD COLUMN activeToolbar INT");
		}
		return true;
	}
}
