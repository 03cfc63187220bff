package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class AnnotateApplication extends ModelObject
{

private AnnotateInterface m_theInterface;
public AnnotateInterface getTheInterface()
{
	return m_theInterface;
}

public void setTheInterface(AnnotateInterface newTheInterface)
{
	m_theInterface = newTheInterface;
	// Flags the object as changed so the next save writes it.
	markModified();
}

private AnnotateSettings m_settings;
public AnnotateSettings getSettings()
{
	return m_settings;
}

public void setSettings(AnnotateSettings newSettings)
{
	m_settings = newSettings;
	markModified();
}

public AnnotateApplication()
{
	super(k.FS_AAAnnotateApplication);
	initDefaults();
}


public AnnotateApplication(k aType)
{
	super(aType);
	initDefaults();
}


public AnnotateApplication(k aType, int aPersistantID)
{
	super(aType, aPersistantID);
	initDefaults();
}

public AnnotateApplication(int aPersistantID)
{
	super(k.FS_AAAnnotateApplication, aPersistantID);
	initDefaults();
}

private void initDefaults()
{
	m_theInterface = null;
	m_settings = null;
}

public k typeId()
{
	///// Method returns the ID of the classes type. ///////////////
	return k.FS_AAAnnotateApplication;
}

@Override
public k owningClassOfProperty(k anID)
{
	k returnValue = null;
	////// Check all the known properties and return its owning class
	if ((anID == k.FS_theInterface)||(anID == k.FS_settings))
	{
		returnValue = k.FS_AAAnnotateApplication;
	}
	else
	{
		// Unknown property IDs are passed to the parent class.
		returnValue = super.owningClassOfProperty(anID);
	}
	return returnValue;
}

public static boolean makeTable(SQLiteEngine anEngine) throws SQLException
{
	///// Method to execute the required CREATE TABLE //////
	///// SQL statement to make the objects table in ///////
	///// the database. ////////////////////////////////////
	SQLiteDatabase aDatabase = anEngine.database();
	// With ON CONFLICT IGNORE, a second row with the same IID is skipped and the existing row is
	// kept.
	aDatabase.execSQL("CREATE TABLE IF NOT EXISTS AAAnnotateApplication" +
						" (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE" +
								" , theInterface INT" +
								", settings INT" +
							")");
	return true;
}

@Override
public boolean load(SQLiteEngine anEngine) throws SQLException
{
	//// Method to load the objects details from the database. //////
	//// This method loads the data for this classes properties //////
	//// from the single row matching this object's IID. ////////////
	boolean methodReturnValue = false;
	// An ID of 0 means the object is not stored yet, so there is no row to read.
	if (getPersistedId() != 0)
	{
		SQLiteDatabase aDatabase = anEngine.database();
		Cursor aCursor = aDatabase.query("AAAnnotateApplication",
				new String[]{ "theInterface"
						, "settings"
						},
				"IID=?", new String[]{ Integer.toString(getPersistedId())}	, 
				null, null, null);
		if (aCursor != null)
		{		
			// Only exactly one row counts as a successful load; zero or several rows leave the
			// fields as they were and return false.
			if (aCursor.getCount() == 1 && aCursor.moveToFirst())
			{
				// The index order must match the column order of the projection above.
				int aColumnIndex = 0;
				m_theInterface = (AnnotateInterface)anEngine.objectForId(aCursor.getInt(aColumnIndex++));
				m_settings = (AnnotateSettings)anEngine.objectForId(aCursor.getInt(aColumnIndex++));

				aCursor.close();
				methodReturnValue = true;
			}
			else
			{
				aCursor.close();
			}
		}
	}
	return methodReturnValue;
}


@Override
public boolean insert(SQLiteEngine anEngine) throws SQLException
{
	///// Method to save a new object to the database. ////////////
	///// This method calls the inherited insert and then ////////
	///// adds this class's row keyed by the object's IID. ///////
	boolean methodReturnValue = false;
	// The parent insert runs first because it sets the persisted ID that keys this row.
	if (super.insert(anEngine))
	{
		if (getPersistedId() != 0)
		{
			SQLiteDatabase aDatabase = anEngine.database();
			ContentValues someContent = new ContentValues();
			someContent.put("IID", getPersistedId());
			// Only the IID is written here; the reference columns stay empty until update runs.
			aDatabase.insert("AAAnnotateApplication", null, someContent);

			methodReturnValue = true;
		}
	}
	return methodReturnValue;
}


@Override
public boolean remove(SQLiteEngine anEngine) throws SQLException
{
	//// Method to delete this object from the database. ///////////
	//// This method deletes the row representing this object ///////
	//// from the tables for this class and all its parent ////////
	//// classes. ////////////////////////////////////////////////
	boolean returnValue = false;
	// This row is deleted only after the parent rows are gone; if that step fails, it stays.
	if (super.remove(anEngine))
	{
		if (getPersistedId() != 0)
		{
			SQLiteDatabase aDatabase = anEngine.database();
			aDatabase.delete("AAAnnotateApplication", "IID="+getPersistedId(), null);

			returnValue = true;
		}
	}
	return returnValue;
}


@Override
public boolean update(SQLiteEngine anEngine) throws SQLException
{
	//// Method to save the details of this object to the database. /////
	//// This method saves all the sub-objects that need to be saved //////
	//// and then writes their ids to the objects 'table'. ////////////////

	
	boolean methodReturnValue = false;
	if (getPersistedId() != 0)
	{
		// A sub-object is saved first when it has no ID yet or has changed, so the ID read below
		// is the one it has after saving.
		if ((m_theInterface != null)&&((m_theInterface.getPersistedId() == 0)||(m_theInterface.isModified())))
		{
			anEngine.addObject(m_theInterface);
		}
		
		if ((m_settings != null)&&((m_settings.getPersistedId() == 0)||(m_settings.isModified())))
		{
			anEngine.addObject(m_settings);
		}
		SQLiteDatabase aDatabase = anEngine.database();
		
		ContentValues someContent = new ContentValues();
		// A missing reference is stored as 0, the same value used for an object that has not been
		// persisted.
		someContent.put("theInterface",  m_theInterface == null ? 0 : m_theInterface.getPersistedId());
		someContent.put("settings",  m_settings == null ? 0 : m_settings.getPersistedId());
		
		aDatabase.update("AAAnnotateApplication", someContent, "IID="+getPersistedId(), null);

		methodReturnValue = true;
	}
	return methodReturnValue;
}



}
