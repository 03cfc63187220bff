/*
 * Maps API object types to their model classes, creates their two tables on a new database and
 * adds columns when an older schema version is upgraded.
 */
package com.eldator.model.API;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class DataModel extends com.eldator.model.DataModel {
	/// == Constructors

	public DataModel() {
		// 0x080000 matches the highest version step that updateDB handles.
		super(k.FS_API, 0x080000);
	}
	
	/// == Creating other objects
	
	public ModelObject createObject(k type, int persistedId) {
		// Any type other than the two cases falls through the switch and returns null.
		ModelObject result = null;
		switch (type) {
			case FS_APIDocumentInformation:
				result = new DocumentInformation(persistedId);
				break;

			case FS_APIStampImage:
				result = new StampImage(persistedId);
				break;
		}
		return result;
	}
	
	/// == Managing the database
	
	public boolean setupDB(SQLiteEngine engine) throws SQLException {
		// The && short-circuits, so the StampImage table is not made if
		// DocumentInformation.makeTable returns false.
		return DocumentInformation.makeTable(engine) && StampImage.makeTable(engine);
	}
	
	public boolean updateDB(SQLiteEngine engine, int oldVersion, int newVersion) throws SQLException {
		SQLiteDatabase db = engine.database();

		// Each step adds its column only when the upgrade crosses that version; going from
		// 0x060000 to 0x080000 adds both stamp columns and permissionsSet but not
		// documentLanguage.
		if (oldVersion < 0x080000 && 0x080000 <= newVersion) {
			db.execSQL("ALTER TABLE APIDocumentInformation ADD COLUMN importingAnnotationStamp REAL");
		}

		if (oldVersion < 0x080000 && 0x080000 <= newVersion) {
			db.execSQL("ALTER TABLE APIDocumentInformation ADD COLUMN importingOutlineStamp REAL");
		}

		if (oldVersion < 0x070000 && 0x070000 <= newVersion) {
			db.execSQL("ALTER TABLE APIDocumentInformation ADD COLUMN permissionsSet INT");
		}

		if (oldVersion < 0x060000 && 0x060000 <= newVersion) {
			db.execSQL("ALTER TABLE APIDocumentInformation ADD COLUMN documentLanguage TEXT");
		}

 		return true;
	}

}
