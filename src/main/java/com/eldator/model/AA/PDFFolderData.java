package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

/**
 * tracks a named folders that contains PDF files
 * @summary tracks a named folders that contains PDF files
 */
public class PDFFolderData extends ModelObject
{

	/**
	 * This returns the fixed type even when a constructor was given a different typeId.
	 */
	public k typeId() {
		return k.FS_AAPDFFolderData;
	}


	/**
	 * setFolder and setSourceAccount mark the object modified on every call, even when the same
	 * object is set again.
	 */
	private PDFFolderData m_folder;
	
	/**
	 * get the folder containing this folder, my parent folder.
	 * @return the folder containing this folder, my parent folder.
	 */
	public PDFFolderData getFolder() { return m_folder; }
	/**
	 * set the folder containing this folder, my parent folder.
	 * @param folder, new the folder containing this folder, my parent folder.
	 */
	public void setFolder(PDFFolderData folder) { m_folder = folder; markModified(); }
	
	/**
	 * The string setters compare references, so an equal but distinct string still replaces the
	 * value and marks the object modified.
	 */
	private String m_relativePath;
	
	/**
	 * get the relative path pointing to the folder represented by this object
	 * @return the relative path pointing to the folder represented by this object
	 */
	public String getRelativePath() { return m_relativePath; }
	/**
	 * set the relative path pointing to the folder represented by this object
	 * @param relativePath, new the relative path pointing to the folder represented by this object
	 */
	public void setRelativePath(String relativePath) { if (m_relativePath != relativePath) { m_relativePath = relativePath; markModified(); } }
	
	private int m_numberOfPDFFilesAtThisLevel;
	
	/**
	 * get the number of PDFs store in this directory ( not inlcuding child folders )
	 * @return the number of PDFs store in this directory ( not inlcuding child folders )
	 */
	public int getNumberOfPDFFilesAtThisLevel() { return m_numberOfPDFFilesAtThisLevel; }
	/**
	 * set the number of PDFs store in this directory ( not inlcuding child folders )
	 * @param numberOfPDFFilesAtThisLevel, new the number of PDFs store in this directory ( not inlcuding child folders )
	 */
	public void setNumberOfPDFFilesAtThisLevel(int numberOfPDFFilesAtThisLevel) { if (m_numberOfPDFFilesAtThisLevel != numberOfPDFFilesAtThisLevel) { m_numberOfPDFFilesAtThisLevel = numberOfPDFFilesAtThisLevel; markModified(); } }
	
	private int m_numberOfPDFFilesInChildren;
	
	/**
	 * get the number of PDFs contained in child folders
	 * @return the number of PDFs contained in child folders
	 */
	public int getNumberOfPDFFilesInChildren() { return m_numberOfPDFFilesInChildren; }
	/**
	 * set the number of PDFs contained in child folders
	 * @param numberOfPDFFilesInChildren, new the number of PDFs contained in child folders
	 */
	public void setNumberOfPDFFilesInChildren(int numberOfPDFFilesInChildren) { if (m_numberOfPDFFilesInChildren != numberOfPDFFilesInChildren) { m_numberOfPDFFilesInChildren = numberOfPDFFilesInChildren; markModified(); } }

	private RemoteAccount m_sourceAccount; // this represents the cloud/remote source of the PDFs contained in this collection
	
	/**
	 * get the remote source account for this asset
	 * @return the remote source account for this asset
	 */
	public RemoteAccount getSourceAccount() { return m_sourceAccount; }
	/**
	 * set the remote source account for this asset
	 * @param sourceAccount, new the remote source account for this asset
	 */
	public void setSourceAccount(RemoteAccount sourceAccount) { m_sourceAccount = sourceAccount; markModified(); }
	
	private String m_sourceId;  // the ID used by the source representing the folder itself
	/**
	 * get the ID used by the source representing the folder itself
	 * @return the ID used by the source representing the folder itself
	 */
	public String getSourceId() { return m_sourceId; }
	/**
	 * set the ID used by the source representing the folder itself
	 * @param sourceId, new the ID used by the source representing the folder itself
	 */
	public void setSourceId(String sourceId) { if (m_sourceId != sourceId) { m_sourceId = sourceId; markModified(); } }
	
	private String m_sourceDigest;  // the digest used by the source representing the folder itself
	/**
	 * get the digest used by the source representing the folder itself
	 * @return the digest used by the source representing the folder itself
	 */
	public String getSourceDigest() { return m_sourceDigest; }
	/**
	 * set the digest used by the source representing the folder itself
	 * @param sourceDigest, new the digest used by the source representing the folder itself
	 */
	public void setSourceDigest(String sourceDigest) { if (m_sourceDigest != sourceDigest) { m_sourceDigest = sourceDigest; markModified(); } }
	
	private boolean m_markedForDownload;
	
	/**
	 * if true, this folder and its contents have been marked for download.
	 * @return true if marked for download
	 */
	public boolean getMarkedForDownload() { return m_markedForDownload; }
	/**
	 * set the "mark for download " flag for the folder and its contents
	 * @param markedForDownload, new true if marked for download
	 * @see #getMarkedForDownload()
	 */
	public void setMarkedForDownload(boolean markedForDownload) { if (m_markedForDownload != markedForDownload) { m_markedForDownload = markedForDownload; markModified(); } }

	/**
	 * PDFFolderData constructor, initialize all members to default values
	 */
	public PDFFolderData()
	{
		super(k.FS_AAPDFFolderData);
		initDefaults();
	}
	
	/**
	 * PDFFolderData constructor, initialize all members to default values and set my type identifier
	 */
	public PDFFolderData(k typeId)
	{
		// This lets a subclass pass its own type identifier while still sharing these defaults.
		super(typeId);
		initDefaults();
	}
	
	/**
	 * PDFFolderData constructor, initialize all members to default values and set my persisted Id
	 * @param newId, the ID that I am known by in the persisted model store
	 */
	public PDFFolderData(k typeId, int newId)
	{
		super(typeId, newId);
		initDefaults();
	}
	
	/**
	 * PDFFolderData constructor, initialize all members to default values and set my persisted Id
	 * @param newId, the ID that I am known by in the persisted model store
	 */
	public PDFFolderData(int newId)
	{
		super(k.FS_AAPDFFolderData, newId);
		initDefaults();
	}
	
	/**
	 * initialize my state to default values
	 */
	private void initDefaults()
	{
		// relativePath, sourceId and sourceDigest are not set here and stay null from the Java
		// field defaults.
		m_folder = null;
		m_numberOfPDFFilesAtThisLevel = 0;
		m_numberOfPDFFilesInChildren = 0;
		m_sourceAccount = null;
		m_markedForDownload = false;
	}
	
	/**
	 * return the type of the class containing the given property.  This is a support method for
	 * persisting the model object.  It allows us to find where in the model class hierarchy a property is defined.
	 * @override
	 * @param propertyName, the property we're looking for
	 * @return the class of the property
	 */
	@Override
	public k owningClassOfProperty(k propertyName)
	{
		k result = k.FS_AAPDFFolderData;
		
		// Every column in makeTable must be listed here; any property not listed is looked up in
		// the superclass.
		switch (propertyName)
		{
			case FS_folder:
			case FS_sourceAccount:
			case FS_sourceId:
			case FS_sourceDigest:
			case FS_markedForDownload:
			case FS_relativePath:
			case FS_numberOfPDFFilesAtThisLevel:
			case FS_numberOfPDFFilesInChildren:
			{
				result = k.FS_AAPDFFolderData;
				break;
			}
			
			default:
				result = super.owningClassOfProperty(propertyName);
		}
		
		return result;
	}
	
	/**
	 * create a database table to represent this object in the data store
	 * @param host, the SQL engine that will do the object's persisting
	 * @return true, if the table was created
	 * @throws SQLException, if the engine or database is not in a state to handle the request
	 */
	static public boolean makeTable(SQLiteEngine host) throws SQLException
	{
		SQLiteDatabase db = host.database();
		
		// UNIQUE ON CONFLICT IGNORE makes a second insert with an existing IID a silent no-op
		// rather than an SQLException, so insert() reports true even when no new row was added.
		final String sql = "CREATE TABLE IF NOT EXISTS AAPDFFolderData (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
												+ ", folder INT"
												+ ", relativePath TEXT"
												+ ", numberOfPDFFilesAtThisLevel INT"
												+ ", numberOfPDFFilesInChildren INT"
												+ ", sourceAccount INT"
												+ ", sourceId TEXT"
												+ ", sourceDigest TEXT"
												+ ", markedForDownload INT"
												+ ")";
		
		db.execSQL(sql);
		
		return true;
	}

	// ********************************************************
	// persistence through the SQLiteEngine
	// ********************************************************
	
	////////////////////////////////////////////////////////////
	// load
	////////////////////////////////////////////////////////////
	/**
	 * load my state from the database identified by host
	 * @param host the SQL person that will perform the load
	 * @return true if the load succeeded
	 * @exception SQLException on any low level database error
	 * @see com.eldator.model.ModelObject#load(com.eldator.model.SQLiteEngine)
	 */
	@Override
	public boolean load(SQLiteEngine host) throws SQLException
	{
		boolean result = false;
		
		// An ID of 0 means the object was never persisted, so there is no row to read.
		if (getPersistedId() != 0)
		{
			SQLiteDatabase db = host.database();
			
			Cursor c = db.query("AAPDFFolderData",
								new String[] {
										"folder",
										"relativePath",
										"numberOfPDFFilesAtThisLevel", "numberOfPDFFilesInChildren",
										"sourceAccount", "sourceId", "sourceDigest", "markedForDownload" }, 
								"IID=?",
								new String[] { Integer.toString(getPersistedId()) }, 
								null, 
								null, 
								null);

			if (c != null)
			{
				// Anything other than exactly one row leaves the fields unchanged and returns
				// false.
				if ((c.getCount() == 1) && c.moveToFirst())
				{
					// Each getter reads the next index, so reordering or adding a column in the
					// query above means changing this sequence the same way.
					int curCol = 0;
					
					// the column order here must match the column order in the query above
					
					this.m_folder = (PDFFolderData)host.objectForId(c.getInt(curCol++));
					this.m_relativePath = c.getString(curCol++);
					this.m_numberOfPDFFilesAtThisLevel = c.getInt(curCol++);
					this.m_numberOfPDFFilesInChildren = c.getInt(curCol++);
					this.m_sourceAccount = (RemoteAccount)host.objectForId(c.getInt(curCol++));
					this.m_sourceId = c.getString(curCol++);
					this.m_sourceDigest = c.getString(curCol++);
					this.m_markedForDownload = (c.getInt(curCol++) != 0);

					c.close();
					
					result = true;
				}
				else
				{
					c.close();
				}
			}
		}
		
		return result;
	}
	
	////////////////////////////////////////////////////////////
	// insert
	////////////////////////////////////////////////////////////
	/**
	 * insert my state to the database identified by host
	 * @param host the SQL person that will perform the insert
	 * @return true if the insert succeeded
	 * @exception SQLException on any low level database error
	 * @see com.eldator.model.ModelObject#insert(com.eldator.model.SQLiteEngine)
	 */
	@Override
	public boolean insert(SQLiteEngine host) throws SQLException 
	{
		boolean result = false;
		
		// do our base class insert first
		if (super.insert(host))
		{
			// if our base class insert was successful then I should have a persisted Id
			if (getPersistedId() != 0)
			{
				SQLiteDatabase db = host.database();
				ContentValues values = new ContentValues();
				values.put("IID", getPersistedId());
				// Only the IID is written here, so every other column stays NULL until update()
				// runs; an insert is expected to be followed by an update to fill the row.
				db.insert("AAPDFFolderData", null, values);
				
				result = true;
			}
		}
		
		return result;
	}
	
	////////////////////////////////////////////////////////////
	// remove
	////////////////////////////////////////////////////////////
	/**
	 * remove my state  from the database identified by host
	 * @param host the SQL person that will perform the remove
	 * @return true if the remove succeeded
	 * @exception SQLException on any low level database error
	 * @see com.eldator.model.ModelObject#remove(com.eldator.model.SQLiteEngine)
	 */
	@Override
	public boolean remove(SQLiteEngine host) throws SQLException 
	{
		boolean result = false;
		
		// do our base class remove first
		if (super.remove(host))
		{
			// if our base class remove was successful then I should have a persisted Id
			if (getPersistedId() != 0)
			{
				SQLiteDatabase db = host.database();
				db.delete("AAPDFFolderData", "IID=" + getPersistedId(), null);
				
				result = true;
			}
		}
		
		return result;
	}
	
	////////////////////////////////////////////////////////////
	// update
	////////////////////////////////////////////////////////////
	/**
	 * update my state in the database identified by host
	 * @param host the SQL person that will perform the update
	 * @return true if the update succeeded
	 * @exception SQLException on any low level database error
	 * @see com.eldator.model.ModelObject#update(com.eldator.model.SQLiteEngine)
	 */
	@Override
	public boolean update(SQLiteEngine host) throws SQLException
	{
		boolean result = false;
		
		if (getPersistedId() != 0)
		{
			// since we are reference model objects make sure they are at least persisted first
			// if they are not yet persisted our code will fail (persisted Id == 0 )
			
			if ((m_folder != null) && ((m_folder.getPersistedId() == 0) || (m_folder.isModified())))
			{
				host.addObject(m_folder);
			}
			
			if ((m_sourceAccount != null) && ((m_sourceAccount.getPersistedId() == 0) || (m_sourceAccount.isModified())))
			{
				host.addObject(m_sourceAccount);
			}
			
			SQLiteDatabase db = host.database();
			ContentValues values = new ContentValues();
			
			// A null parent is stored as 0, and load() passes that 0 straight to objectForId, so 0
			// is the "no folder" value in this column.
			if (m_folder == null)
				values.put("folder", 0);
			else
				values.put("folder", m_folder.getPersistedId());

			values.put("relativePath", m_relativePath);
			values.put("numberOfPDFFilesAtThisLevel", m_numberOfPDFFilesAtThisLevel);
			values.put("numberOfPDFFilesInChildren", m_numberOfPDFFilesInChildren);
			
			int accountId = 0;
			if (m_sourceAccount != null)
				accountId = m_sourceAccount.getPersistedId();
			
			values.put("sourceAccount", accountId);
			values.put("sourceId", m_sourceId);
			values.put("sourceDigest", m_sourceDigest);
			// ContentValues binds a Boolean as 1 or 0, which load() turns back into a boolean by
			// testing for nonzero.
			values.put("markedForDownload", m_markedForDownload);
			
			// The result is true whenever the ID is nonzero, even if no row matched and nothing
			// was changed.
			db.update("AAPDFFolderData", values, "IID=" + getPersistedId(), null);
			
			result = true;
		}
		
		return result;
	}
}
