/*
 * Stores a sound annotation's icon, sound bytes and description link in an APASound table keyed by
 * IID, on top of the superclass's persistence. Each of load, insert, remove and update first runs
 * the superclass version and returns false if that fails or the persisted id is 0; only then does
 * it touch the APASound row. insert writes a row with only IID, and update fills the other columns
 * later. The setters call markModified so that changes can be noticed.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.Data;
import com.eldator.model.SQLiteEngine;

public class Sound extends MarkupAnnotation {
	
	@Override
	public k typeId() {
		return k.FS_APASound;
	}
	
	public k getIconName() {
		return m_iconName;
	}
	
	public void setIconName(k iconName) {
		// The check compares references, so a different constant counts as a change and an
		// identical one is ignored.
		if (m_iconName != iconName) {
			m_iconName = iconName;
			markModified();
		}
	}
	
	public Data getSoundData() {
		return m_soundData;
	}
	
	public void setSoundData(Data soundData) {
		// Reference comparison: a distinct Data holding equal bytes still counts as a change and
		// marks the object modified.
		if (m_soundData != soundData) {
			m_soundData = soundData;
			markModified();
		}
	}
	
	public SoundDescription getSoundDescription() {
		return m_soundDescription;
	}
	
	public void setSoundDescription(SoundDescription soundDescription) {
		// Unlike the other setters, this marks the object modified even when the same description
		// is set again.
		m_soundDescription = soundDescription;
		markModified();
	}
	
	/**
	 * Every constructor runs initDefaults after super, so the icon starts as FS_Speaker whatever
	 * typeId is passed.
	 */
	public Sound() {	
		super(k.FS_APASound);
		initDefaults();
	}
	
	public Sound(k typeId) {	
		super(typeId);
		initDefaults();
	}
	
	public Sound(k typeId,int anId) {	
		super(typeId,anId);
		initDefaults();
	}
	
	public Sound(int anId) {	
		super(k.FS_APASound,anId);
		initDefaults();
	}
	
	private void initDefaults() {
		m_iconName = k.FS_Speaker;
		m_soundDescription = null;
	}

	@Override
	public k owningClassOfProperty(k propertyId) {
		// The three sound properties answer FS_APASound; any other id is passed up the class
		// chain.
		k typeToReturn = k.FS_APASound;
		switch (propertyId) {
		case FS_iconName:
		case FS_soundData:
		case FS_soundDescription:
				break;
		default:
				typeToReturn = super.owningClassOfProperty(propertyId);
		}
		return typeToReturn;
	}
	
	/**
	 * Create this Table if it does not exist yet
	 * 
	 * @param engine
	 *            -- the SQLite Engine
	 * @return true
	 * @throws SQLException
	 */
	public static boolean makeTable(SQLiteEngine engine) throws SQLException {
		// Create the Table if it is missing
		engine.database().execSQL(
				"CREATE TABLE IF NOT EXISTS APASound ( "
					+ " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE"
					+ " , iconName TEXT"
					+ ", soundData BLOB"
					+ ", soundDescription INT)");
		return true;
	}
	
	@Override
	public boolean load(SQLiteEngine engine) throws SQLException {		// I am loading a new record
		// The superclass row must load first, because the IID used below comes from
		// getPersistedId.
		if (!super.load(engine)) return false;
		// By the time we are here, the query in the super has succeeded
		if (getPersistedId()==0) return false;
	
		SQLiteDatabase database = engine.database();
		Cursor results = database.query("APASound", new String[] { "iconName"
				, "soundData"
				, "soundDescription"
				}, "IID=?", new String[] {Integer.toString(getPersistedId())}, null, null, null);
		if (results == null) {
			return false;
		}
		// Anything but exactly one matching row closes the cursor and fails the load.
		if (!((results.getCount() == 1) && results.moveToFirst())) {
			results.close();
			return false;
		}
		int i = 0;
		// The stored text gets the "FS_" prefix to name a k constant. Enum.valueOf throws
		// IllegalArgumentException when no such constant exists; a NULL column keeps the icon.
		String iconName = results.getString(i++);
		if (iconName != null)
			m_iconName = Enum.valueOf(k.class,"FS_"+iconName); 
		byte[] soundData = results.getBlob(i++);
		// A NULL blob clears the sound data; otherwise the bytes are wrapped in a new Data.
		m_soundData = (soundData == null) ? null : new Data(soundData);
		// Only the description's id is stored, so the object is resolved through the engine.
		m_soundDescription = (SoundDescription) engine.objectForId(results.getInt(i++));
		results.close();
		return true;
	}

	@Override
	public boolean insert(SQLiteEngine engine) throws SQLException {
		if (!super.insert(engine)) return false;
		if (getPersistedId()==0) return false;
		SQLiteDatabase database = engine.database();
		ContentValues values = new ContentValues();
		// The other columns stay NULL until update writes them.
		values.put("IID",getPersistedId());
		database.insert("APASound", null, values);
		return true;
	}

	@Override
	public boolean remove(SQLiteEngine engine) throws SQLException {
		if (!super.remove(engine)) return false;
		if (getPersistedId()==0) return false;
		SQLiteDatabase database = engine.database();
		database.delete("APASound","IID="+getPersistedId(),null);
		return true;
	}

	@Override
	public boolean update(SQLiteEngine engine) throws SQLException {
		if (!super.update(engine)) return false;
		if (getPersistedId()==0) return false;
		
		// update the SoundDescription (if it needs be)
		if (m_soundDescription!=null && (m_soundDescription.getPersistedId()==0 || m_soundDescription.isModified())) engine.addObject(m_soundDescription);
		
		// Update the sound
		SQLiteDatabase database = engine.database();
		ContentValues values = new ContentValues();
		values.put("iconName",m_iconName.toString());
		values.put("soundData",m_soundData==null ? null : m_soundData.getBytes());
		// With no description, 0 is written in place of an id.
		values.put("soundDescription",m_soundDescription==null ? 0 : m_soundDescription.getPersistedId());
		database.update("APASound",values,"IID="+getPersistedId(),null);
		return true;
	}

	// EXECUTION VARIABLES !!

	private SoundDescription m_soundDescription;

	/**
	 * Set to FS_Speaker by initDefaults and replaced only by a non-NULL stored name or the setter.
	 */
	private k m_iconName;

	private Data m_soundData;

}
