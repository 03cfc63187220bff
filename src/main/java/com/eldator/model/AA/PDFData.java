/*
 * Maps one PDF library record onto a row of the SQLite table AAPDFData, keyed by the object's
 * persisted id in column IID. Every property is a plain field whose setter calls markModified, and
 * owningClassOfProperty reports which of these belong to this class. The lifecycle runs through
 * makeTable to create the table, insert to add a row holding only the IID, update to write every
 * column, load to read them back, and remove to delete the row. References to a folder, a layout
 * and a remote account are stored as their persisted ids and turned back into objects through
 * host.objectForId.
 */
package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.APV.LayoutData;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

/**
 * A ModelObject whose type tag is k.FS_AAPDFData; the row layout in makeTable, the projection and
 * read order in load, and the values in update must stay in step when a column is added.
 */
public class PDFData extends ModelObject
{
	
	/**
	 * Returns the same tag the no-flavor constructors pass to super, so the default flavor and the
	 * reported type agree.
	 */
	public k typeId() {return k.FS_AAPDFData;}
	/**
	 * Each constructor runs initDefaults after the superclass constructor, so any field values set
	 * during super construction are overwritten with the defaults.
	 */
	public PDFData() {super(k.FS_AAPDFData); initDefaults();}
	public PDFData(k flavor) {super(flavor); initDefaults();}
	public PDFData(k flavor, int persistedId) {super(flavor, persistedId); initDefaults();}
	public PDFData(int persistedId) {super(k.FS_AAPDFData, persistedId); initDefaults();}

	// Properties
	@Override
	public k owningClassOfProperty(k property)
	{
		// Resolves the property along the class chain: each property declared here maps to
		// FS_AAPDFData, and anything else is passed to the superclass.
		k owningClass;
		switch ( property )
		{
		case FS_folder:
		case FS_layout:
		case FS_password:
		case FS_filename:
		case FS_checksum:
		case FS_displayName:
		case FS_notes:
		case FS_encrypted:
		case FS_passwordSaved:
		case FS_corrupt:
		case FS_pageCount:
		case FS_metadataProcessed:
		case FS_metadataWarningLevel:
		case FS_metadataReport:
		case FS_addedToFullLibraryIndex:
		case FS_hasUserAnnotations:
		case FS_hasNewUserAnnotations:
		case FS_uploadDate:
		case FS_lastModified:
		case FS_lastViewed:
		case FS_hasIndexedText:
		case FS_favorite:
		case FS_uploadedToARS:
		case FS_annotationsWrittenToDisk:
		case FS_sourceAccount:
		case FS_sourceId:
		case FS_sourceDigest:
		case FS_uploadedToAccount:
		case FS_thumbnailPage:
		case FS_thumbnailState:
		case FS_permissions:
		case FS_markedForDownload:
			owningClass = k.FS_AAPDFData;
			break;
		default:
			// Unlisted properties, such as those held by ModelObject, are answered by the
			// superclass.
			owningClass = super.owningClassOfProperty(property);
			break;
		}
		return owningClass;
	}

	/**
	 * Unlike the value setters below, the three object-reference setters call markModified even
	 * when the same object is set again.
	 */
	public PDFFolderData getFolder() {return m_folder;}
	public void setFolder( PDFFolderData value ) {m_folder = value; markModified();}
	private PDFFolderData m_folder;

	public String getFilename() {return m_filename;}
	/**
	 * The string setters compare with != on references, so an equal but distinct String instance
	 * still counts as a change and marks the object modified.
	 */
	public void setFilename( String value ) {if ( m_filename != value ) {m_filename = value; markModified();}}
	private String m_filename;

	public String getChecksum() {return m_checksum;}
	public void setChecksum( String value ) {if ( m_checksum != value ) {m_checksum = value; markModified();}}
	private String m_checksum;

	public String getDisplayName() {return m_displayName;}
	public void setDisplayName( String value ) {if ( m_displayName != value ) {m_displayName = value; markModified();}}
	private String m_displayName;

	public String getNotes() {return m_notes;}
	public void setNotes( String value ) {if ( m_notes != value ) {m_notes = value; markModified();}}
	private String m_notes;

	public boolean getEncrypted() {return m_encrypted;}
	public void setEncrypted( boolean value ) {if ( m_encrypted != value ) {m_encrypted = value; markModified();}}
	private boolean m_encrypted;

	public String getPassword() {return m_password;}
	public void setPassword( String value ) {if ( m_password != value ) {m_password = value; markModified();}}
	private String m_password;

	public boolean getPasswordSaved() {return m_passwordSaved;}
	public void setPasswordSaved( boolean value ) {if ( m_passwordSaved != value ) {m_passwordSaved = value; markModified();}}
	private boolean m_passwordSaved;

	public boolean getCorrupt() {return m_corrupt;}
	public void setCorrupt( boolean value ) {if ( m_corrupt != value ) {m_corrupt = value; markModified();}}
	private boolean m_corrupt;

	public int getPageCount() {return m_pageCount;}
	public void setPageCount( int value ) {if ( m_pageCount != value ) {m_pageCount = value; markModified();}}
	private int m_pageCount;

	public boolean getMetadataProcessed() {return m_metadataProcessed;}
	public void setMetadataProcessed( boolean value ) {if ( m_metadataProcessed != value ) {m_metadataProcessed = value; markModified();}}
	private boolean m_metadataProcessed;

	public int getMetadataWarningLevel() {return m_metadataWarningLevel;}
	public void setMetadataWarningLevel( int value ) {if ( m_metadataWarningLevel != value ) {m_metadataWarningLevel = value; markModified();}}
	private int m_metadataWarningLevel;

	public String getMetadataReport() {return m_metadataReport;}
	public void setMetadataReport( String value ) {if ( m_metadataReport != value ) {m_metadataReport = value; markModified();}}
	private String m_metadataReport;

	public boolean getAddedToFullLibraryIndex() {return m_addedToFullLibraryIndex;}
	public void setAddedToFullLibraryIndex( boolean value ) {if ( m_addedToFullLibraryIndex != value ) {m_addedToFullLibraryIndex = value; markModified();}}
	private boolean m_addedToFullLibraryIndex;

	public boolean getHasUserAnnotations() {return m_hasUserAnnotations;}
	public void setHasUserAnnotations( boolean value ) {if ( m_hasUserAnnotations != value ) {m_hasUserAnnotations = value; markModified();}}
	private boolean m_hasUserAnnotations;

	public boolean getHasNewUserAnnotations() {return m_hasNewUserAnnotations;}
	public void setHasNewUserAnnotations( boolean value ) {if ( m_hasNewUserAnnotations != value ) {m_hasNewUserAnnotations = value; markModified();}}
	private boolean m_hasNewUserAnnotations;

	public LayoutData getLayout() {return m_layout;}
	public void setLayout( LayoutData value ) {m_layout = value; markModified();}
	private LayoutData m_layout;

	public double getUploadDate() {return m_uploadDate;}
	public void setUploadDate( double value ) {if ( m_uploadDate != value ) {m_uploadDate = value; markModified();}}
	private double m_uploadDate;

	public double getLastModified() {return m_lastModified;}
	public void setLastModified( double value ) {if ( m_lastModified != value ) {m_lastModified = value; markModified();}}
	private double m_lastModified;

	public double getLastViewed() {return m_lastViewed;}
	public void setLastViewed( double value ) {if ( m_lastViewed != value ) {m_lastViewed = value; markModified();}}
	private double m_lastViewed;

	public boolean getHasIndexedText() {return m_hasIndexedText;}
	public void setHasIndexedText( boolean value ) {if ( m_hasIndexedText != value ) {m_hasIndexedText = value; markModified();}}
	private boolean m_hasIndexedText;

	public boolean getFavorite() {return m_favorite;}
	public void setFavorite( boolean value ) {if ( m_favorite != value ) {m_favorite = value; markModified();}}
	private boolean m_favorite;

	public boolean getUploadedToARS() {return m_uploadedToARS;}
	public void setUploadedToARS( boolean value ) {if ( m_uploadedToARS != value ) {m_uploadedToARS = value; markModified();}}
	private boolean m_uploadedToARS;

	public boolean getAnnotationsWrittenToDisk() {return m_annotationsWrittenToDisk;}
	public void setAnnotationsWrittenToDisk( boolean value ) {if ( m_annotationsWrittenToDisk != value ) {m_annotationsWrittenToDisk = value; markModified();}}
	private boolean m_annotationsWrittenToDisk;

	public RemoteAccount getSourceAccount() {return m_sourceAccount;}
	public void setSourceAccount( RemoteAccount value ) {m_sourceAccount = value; markModified();}
	private RemoteAccount m_sourceAccount;

	public String getSourceId() {return m_sourceId;}
	public void setSourceId( String value ) {if ( m_sourceId != value ) {m_sourceId = value; markModified();}}
	private String m_sourceId;

	public String getSourceDigest() {return m_sourceDigest;}
	public void setSourceDigest( String value ) {if ( m_sourceDigest != value ) {m_sourceDigest = value; markModified();}}
	private String m_sourceDigest;

	public boolean getUploadedToAccount() {return m_uploadedToAccount;}
	public void setUploadedToAccount( boolean value ) {if ( m_uploadedToAccount != value ) {m_uploadedToAccount = value; markModified();}}
	private boolean m_uploadedToAccount;
	
	// Thumbnail state
	public int getThumbnailPage() {return m_thumbnailPage;}
	public void setThumbnailPage( int value ) {if ( m_thumbnailPage != value ) {m_thumbnailPage = value; markModified();}}
	private int m_thumbnailPage;

	/**
	 * Holds a k constant; update writes it with toString, so it must never be null when update
	 * runs.
	 */
	public k getThumbnailState() {return m_thumbnailState;}
	public void setThumbnailState( k value ) {if ( m_thumbnailState != value ) {m_thumbnailState = value; markModified();}}
	private k m_thumbnailState;

	public int getPermissions() {return m_permissions;}
	public void setPermissions( int value ) {if ( m_permissions != value ) {m_permissions = value; markModified();}}
	private int m_permissions;

	public boolean getMarkedForDownload() {return m_markedForDownload;}
	public void setMarkedForDownload( boolean value ) {if ( m_markedForDownload != value ) {m_markedForDownload = value; markModified();}}
	private boolean m_markedForDownload;
	
	/**
	 * Sets numeric, boolean and reference fields to zero, false or null; the String fields are
	 * left out and keep Java's default of null.
	 */
	private void initDefaults()
	{
		m_folder = null;
		m_encrypted = false;
		m_passwordSaved = false;
		m_corrupt = false;
		m_pageCount = 0;
		m_metadataProcessed = false;
		m_metadataWarningLevel = 0;
		m_addedToFullLibraryIndex = false;
		m_hasUserAnnotations = false;
		m_hasNewUserAnnotations = false;
		m_layout = null;
		m_uploadDate = 0.0;
		m_lastModified = 0.0;
		m_lastViewed = 0.0;
		m_hasIndexedText = false;
		m_favorite = false;
		m_uploadedToARS = false;
		m_annotationsWrittenToDisk = false;
		m_sourceAccount = null;
		m_uploadedToAccount = false;
		m_thumbnailPage = 0;
		// Starting at FS_INVALID rather than null keeps update's m_thumbnailState.toString() call
		// from throwing on a fresh object.
		m_thumbnailState = k.FS_INVALID;
		m_permissions = 0;
		m_markedForDownload = false;
	}

	// DB Interface
	public static boolean makeTable(SQLiteEngine host) throws SQLException
	{
		// Booleans live in INT columns as 0 or 1, object references as the referenced object's
		// persisted id in INT columns, and thumbnailState as TEXT.
		host.database().execSQL(
				"CREATE TABLE IF NOT EXISTS AAPDFData ( "
						+ " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
						+ ", folder INT"
						+ ", filename TEXT"
						+ ", checksum TEXT"
						+ ", displayName TEXT"
						+ ", notes TEXT"
						+ ", encrypted INT"
						+ ", password TEXT"
						+ ", passwordSaved INT"
						+ ", corrupt INT"
						+ ", pageCount INT"
						+ ", metadataProcessed INT"
						+ ", metadataWarningLevel INT"
						+ ", metadataReport TEXT"
						+ ", addedToFullLibraryIndex INT"
						+ ", hasUserAnnotations INT"
						+ ", hasNewUserAnnotations INT"
						+ ", layout INT"
						+ ", uploadDate REAL"
						+ ", lastModified REAL"
						+ ", lastViewed REAL"
						+ ", hasIndexedText INT"
						+ ", favorite INT"
						+ ", uploadedToARS INT"
						+ ", annotationsWrittenToDisk INT"
						+ ", sourceAccount INT"
						+ ", sourceId TEXT"
						+ ", sourceDigest TEXT"
						+ ", uploadedToAccount INT"
						+ ", thumbnailPage INT"
						+ ", thumbnailState TEXT"
						+ ", permissions INT"
						+ ", markedForDownload INT"
						+")");
		// Always returns true; a failing statement reports through the SQLException thrown by
		// execSQL rather than through the return value.
		return true;
	}

	@Override
	public boolean load(SQLiteEngine host) throws SQLException
	{
		boolean result = false;
		
		// An id of 0 means the object was never stored, so there is no row to read and load
		// returns false.
		if (this.getPersistedId() != 0)
		{
			SQLiteDatabase database = host.database();
			// The projection order fixes the column indexes read below; each read advances index
			// by one, so a column added here must be read at the matching position.
			Cursor c = database.query("AAPDFData", new String[]{"folder", "filename", "checksum", "displayName", "notes", "encrypted", "password", "passwordSaved", "corrupt", "pageCount", "metadataProcessed", "metadataWarningLevel", "metadataReport", "addedToFullLibraryIndex", "hasUserAnnotations", "hasNewUserAnnotations", "layout", "uploadDate", "lastModified", "lastViewed", "hasIndexedText", "favorite", "uploadedToARS", "annotationsWrittenToDisk", "sourceAccount", "sourceId", "sourceDigest", "uploadedToAccount", "thumbnailPage", "thumbnailState", "permissions", "markedForDownload"}, "IID=?", new String[]{Integer.toString(this.getPersistedId())}, null, null, null);
			if (c != null)
			{
				// Only exactly one matching row is accepted; zero rows leave every field unchanged
				// and return false.
				if (c.getCount() == 1 && c.moveToFirst())
				{
					int index = 0;
					// Stored references are ids, resolved back to objects through the host and
					// cast to the expected type; an id stored as 0 by update is passed to
					// objectForId like any other.
					m_folder = (PDFFolderData)host.objectForId(c.getInt(index++));
					m_filename = c.getString(index++);
					m_checksum = c.getString(index++);
					m_displayName = c.getString(index++);
					m_notes = c.getString(index++);
					// Boolean columns are read as integers and any non-zero value counts as true.
					m_encrypted = c.getInt(index++) != 0;
					m_password = c.getString(index++);
					m_passwordSaved = c.getInt(index++) != 0;
					m_corrupt = c.getInt(index++) != 0;
					m_pageCount = c.getInt(index++);
					m_metadataProcessed = c.getInt(index++) != 0;
					m_metadataWarningLevel = c.getInt(index++);
					m_metadataReport = c.getString(index++);
					m_addedToFullLibraryIndex = c.getInt(index++) != 0;
					m_hasUserAnnotations = c.getInt(index++) != 0;
					m_hasNewUserAnnotations = c.getInt(index++) != 0;
					m_layout = (LayoutData)host.objectForId(c.getInt(index++));
					m_uploadDate = c.getDouble(index++);
					m_lastModified = c.getDouble(index++);
					m_lastViewed = c.getDouble(index++);
					m_hasIndexedText = c.getInt(index++) != 0;
					m_favorite = c.getInt(index++) != 0;
					m_uploadedToARS = c.getInt(index++) != 0;
					m_annotationsWrittenToDisk = c.getInt(index++) != 0;
					m_sourceAccount = (RemoteAccount)host.objectForId(c.getInt(index++));
					m_sourceId = c.getString(index++);
					m_sourceDigest = c.getString(index++);
					m_uploadedToAccount = c.getInt(index++) != 0;
					m_thumbnailPage = c.getInt(index++);
					// The stored text is prefixed with "FS_" before the lookup in k; Enum.valueOf
					// throws IllegalArgumentException if no constant has the resulting name.
					m_thumbnailState = k.valueOf("FS_"+c.getString(index++));
					m_permissions = c.getInt(index++);
					m_markedForDownload = c.getInt(index++) != 0;

					// The cursor is closed on both branches, so it is released whether or not a
					// row was read.
					c.close();
					result = true;
				}
				else
				{
					c.close();
				}
			}
		}
		
		// False covers an unsaved object, a null cursor and a row count other than one.
		return result;
	}

	@Override
	public boolean insert(SQLiteEngine host) throws SQLException
	{
		boolean result = false;
		
		// The superclass insert runs first and is expected to give the object its persisted id;
		// only if it succeeds and that id is non-zero is the row added here.
		if (super.insert(host))
		{
			if (this.getPersistedId() != 0)
			{
				SQLiteDatabase database = host.database();
				ContentValues values = new ContentValues();
				// Only the key is written; all other columns stay NULL until update fills them, so
				// callers need update after insert for the data to be stored.
				values.put("IID", this.getPersistedId());
				database.insert("AAPDFData", null, values);
				// Returns true without checking the row id returned by database.insert, which is
				// -1 both on failure and on an IID ignored as a duplicate.
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean remove(SQLiteEngine host) throws SQLException
	{
		boolean result = false;

		// The superclass removal runs before the table row is deleted; if it reports failure, the
		// AAPDFData row is kept.
		if (super.remove(host))
		{
			if (this.getPersistedId() != 0)
			{
				SQLiteDatabase database = host.database();
				// The id is an int concatenated into the where clause, so the clause is always a
				// plain numeric comparison.
				database.delete("AAPDFData", "IID=" + this.getPersistedId(), null);
				result = true;
			}
		}

		return result;
	}

	@Override
	public boolean update(SQLiteEngine host) throws SQLException
	{
		boolean result;
		// Without a persisted id there is no row to match, so nothing is written and update
		// returns false.
		if (this.getPersistedId() != 0)
		{
			// A referenced object that is new (id 0) or modified is handed to host.addObject
			// first, so its id is read below only after the host has dealt with it.
			if (m_folder != null)
			{
				if (m_folder.getPersistedId() == 0 || m_folder.isModified())
					host.addObject(m_folder);
			}
			if (m_layout != null)
			{
				if (m_layout.getPersistedId() == 0 || m_layout.isModified())
					host.addObject(m_layout);
			}
			if (m_sourceAccount != null)
			{
				if (m_sourceAccount.getPersistedId() == 0 || m_sourceAccount.isModified())
					host.addObject(m_sourceAccount);
			}
			SQLiteDatabase database = host.database();
			ContentValues values = new ContentValues();
			// A null reference is stored as 0, which keeps the column an integer; load passes that
			// 0 to objectForId.
			values.put("folder", m_folder == null ? 0 : m_folder.getPersistedId());
			values.put("filename", m_filename);
			values.put("checksum", m_checksum);
			values.put("displayName", m_displayName);
			values.put("notes", m_notes);
			// ContentValues stores a Boolean in SQLite as 1 or 0, matching the non-zero test used
			// in load.
			values.put("encrypted", m_encrypted);
			values.put("password", m_password);
			values.put("passwordSaved", m_passwordSaved);
			values.put("corrupt", m_corrupt);
			values.put("pageCount", m_pageCount);
			values.put("metadataProcessed", m_metadataProcessed);
			values.put("metadataWarningLevel", m_metadataWarningLevel);
			values.put("metadataReport", m_metadataReport);
			values.put("addedToFullLibraryIndex", m_addedToFullLibraryIndex);
			values.put("hasUserAnnotations", m_hasUserAnnotations);
			values.put("hasNewUserAnnotations", m_hasNewUserAnnotations);
			values.put("layout", m_layout == null ? 0 : m_layout.getPersistedId());
			values.put("uploadDate", m_uploadDate);
			values.put("lastModified", m_lastModified);
			values.put("lastViewed", m_lastViewed);
			values.put("hasIndexedText", m_hasIndexedText);
			values.put("favorite", m_favorite);
			values.put("uploadedToARS", m_uploadedToARS);
			values.put("annotationsWrittenToDisk", m_annotationsWrittenToDisk);
			values.put("sourceAccount", m_sourceAccount != null ? m_sourceAccount.getPersistedId() : 0);
			values.put("sourceId", m_sourceId);
			values.put("sourceDigest", m_sourceDigest);
			values.put("uploadedToAccount", m_uploadedToAccount);
			values.put("thumbnailPage", m_thumbnailPage);
			// Stored as the constant's string form; load rebuilds the constant by prefixing "FS_"
			// before valueOf, so the two forms must agree for a value to survive a round trip.
			values.put("thumbnailState", m_thumbnailState.toString());
			values.put("permissions", m_permissions);
			values.put("markedForDownload", m_markedForDownload);
			// Every column is overwritten, including those that did not change, and the number of
			// rows affected is not checked, so a missing row still returns true.
			database.update("AAPDFData", values, "IID=" + this.getPersistedId(), null);
			result = true;
		}
		else
		{
			// Returned for an object whose persisted id is still 0.
			result = false;
		}
		return result;
	}
}
