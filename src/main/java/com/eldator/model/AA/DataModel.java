/*
 * Creates the AA model's persistent objects and builds or upgrades their SQLite tables.
 * createObject maps a type key from k to a new model object with the given id. setupDB builds
 * every table for a new database. updateDB brings an older database forward by creating tables and
 * adding columns for each schema version it crosses. The constructor passes 9 to the superclass,
 * and 9 is also the highest version that updateDB checks.
 */
package com.eldator.model.AA;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;

public class DataModel extends com.eldator.model.DataModel {

   
    public DataModel() {
        // 9 is the highest version step in updateDB, so a new schema step there would go with a
        // higher number here.
        super(k.FS_AA, 9);
    }
    
    @Override
    public ModelObject createObject(k objectType, int objectID) {
        // Stays null for any key of k not handled below, so callers get null for types outside
        // this model.
        ModelObject retVal = null;
        switch (objectType) {
            case FS_AAAnnotateApplication:
                retVal = new AnnotateApplication(objectID);
                break;
                
            case FS_AAAnnotateInterface:
                retVal = new AnnotateInterface(objectID);
                break;
                
            case FS_AAFileManagerState:
                retVal = new FileManagerState(objectID);
                break;
            
           case FS_AAAnnotateSettings:
                retVal = new AnnotateSettings(objectID);
                break;
                
            case FS_AATab:
                retVal = new Tab(objectID);
                break;
            
            case FS_AARemoteAccount:
                retVal = new RemoteAccount(objectID);
                break;
            case FS_AAPDFData:
                retVal = new PDFData(objectID);
                break;
            case FS_AAPDFFolderData:
                retVal = new PDFFolderData(objectID);
                break;
            case FS_AAInkParameter:
                retVal = new InkParameter(objectID);
                break;
            case FS_AAFontParameter:
                retVal = new FontParameter(objectID);
                break;
            case FS_AAUploadParameter:
                retVal = new UploadParameter(objectID);
                break;
            case FS_AAPageParameter:
                retVal = new PageParameter(objectID);
                break;
        }
        return retVal;
    }
    
    @Override
    public boolean setupDB(com.eldator.model.SQLiteEngine sqliteEngine) throws SQLException {
        // The && chain stops at the first makeTable that returns false, so later tables are not
        // created and setupDB returns false; order decides which tables exist after such a stop.
        return AnnotateApplication.makeTable(sqliteEngine) &&
                AnnotateInterface.makeTable(sqliteEngine) &&
                FileManagerState.makeTable(sqliteEngine) &&
                AnnotateSettings.makeTable(sqliteEngine) &&
                Tab.makeTable(sqliteEngine) &&
                RemoteAccount.makeTable(sqliteEngine) &&
                PDFData.makeTable(sqliteEngine) &&
                PDFFolderData.makeTable(sqliteEngine) &&
                InkParameter.makeTable(sqliteEngine) &&
                FontParameter.makeTable(sqliteEngine) &&
                UploadParameter.makeTable(sqliteEngine) &&
                PageParameter.makeTable(sqliteEngine);
    }
    
    // Applies each schema change whose version lies in (fromVersion, toVersion].
    @Override
    public boolean updateDB(com.eldator.model.SQLiteEngine sqliteEngine,
        int fromVersion, int toVersion) throws SQLException {
        // Taken once so the ALTER TABLE steps below can run SQL directly; the makeTable steps go
        // through the engine instead.
        SQLiteDatabase database = sqliteEngine.database();
        
        // Example: fromVersion 3, toVersion 9 runs this step and every later one, while
        // fromVersion 4 skips it because 4 < 4 is false.
        if (fromVersion < 4 && (4 <= toVersion)) {
            FileManagerState.makeTable(sqliteEngine);
        }
        
        if (fromVersion < 9 && (9 <= toVersion)) {
            // Steps are grouped by table rather than sorted by version, and each condition only
            // compares the two versions, so each step runs or is skipped on its own.
            database.execSQL("ALTER TABLE AATab ADD COLUMN pdfPath TEXT");
        }
        
        if (fromVersion < 5 && (5 <= toVersion)) {
            // Runs before the AARemoteAccount column steps below, so an upgrade from below 5
            // creates the table before any column is added to it.
            RemoteAccount.makeTable(sqliteEngine);
        }
        if (fromVersion < 7 && (7 <= toVersion)) {
            database.execSQL("ALTER TABLE AARemoteAccount ADD COLUMN baseURL TEXT");
        }
        if (fromVersion < 8 && (8 <= toVersion)) {
            database.execSQL("ALTER TABLE AARemoteAccount ADD COLUMN token TEXT");
        }
        // SQLite's ALTER TABLE adds one column per statement, so each new version 8 column gets
        // its own statement.
        if (fromVersion < 8 && (8 <= toVersion)) {
            database.execSQL("ALTER TABLE AARemoteAccount ADD COLUMN tokenSecret TEXT");
        }
        
        if (fromVersion < 6 && (6 <= toVersion)) {
            PDFData.makeTable(sqliteEngine);
        }
        // Example: fromVersion 7, toVersion 8 adds this column and the four AAPDFFolderData
        // columns but creates no tables.
        if (fromVersion < 8 && (8 <= toVersion)) {
            database.execSQL("ALTER TABLE AAPDFData ADD COLUMN markedForDownload INT");
        }
        if (fromVersion < 6 && (6 <= toVersion)) {
            PDFFolderData.makeTable(sqliteEngine);
        }
        if (fromVersion < 8 && (8 <= toVersion)) {
            database.execSQL("ALTER TABLE AAPDFFolderData ADD COLUMN sourceAccount INT");
        }
        if (fromVersion < 8 && (8 <= toVersion)) {
            database.execSQL("ALTER TABLE AAPDFFolderData ADD COLUMN sourceId TEXT");
        }
        if (fromVersion < 8 && (8 <= toVersion)) {
            database.execSQL("ALTER TABLE AAPDFFolderData ADD COLUMN sourceDigest TEXT");
        }
        if (fromVersion < 8 && (8 <= toVersion)) {
            database.execSQL("ALTER TABLE AAPDFFolderData ADD COLUMN markedForDownload INT");
        }
        
        if (fromVersion < 6 && (6 <= toVersion)) {
            // InkParameter and FontParameter are version 6 tables; UploadParameter and
            // PageParameter below are version 7.
            InkParameter.makeTable(sqliteEngine);
        }
        if (fromVersion < 6 && (6 <= toVersion)) {
            FontParameter.makeTable(sqliteEngine);
        }
        if (fromVersion < 7 && (7 <= toVersion)) {
            UploadParameter.makeTable(sqliteEngine);
        }
        if (fromVersion < 7 && (7 <= toVersion)) {
            PageParameter.makeTable(sqliteEngine);
        }
        
        
        // Returns true whenever every step finishes without an exception; the makeTable results
        // are not checked here, and a failing execSQL throws SQLException instead.
        return true;
    }
    

}
