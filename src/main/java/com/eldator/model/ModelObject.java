/*
 * Base model object that carries a type, a process-wide internal id and a persisted id, and tracks
 * whether it is new, modified, deleted or clean. A persisted id of 0 means the object has no
 * database row yet. insert and remove maintain its row in the AUModel_object table through the
 * engine's database handle. makeTable, load and update here only report failure.
 */
package com.eldator.model;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.eldator.fixedStrings.k;

import java.util.EnumSet;

public class ModelObject implements Cloneable {

	// Datatypes and States

	private enum MOStates {
		CLEAN, MODIFIED, DELETED, NEW
	}

	// Members
	private static final int kIdStart = 0x1000, kIdMax = 0x70000000;
	/**
	 * Shared by all instances and bumped on every construction, clones included, so internal ids
	 * count up from kIdStart.
	 */
	private static int curIid = kIdStart;

	private k m_type;
	private int m_internalId, m_persistedId;
	private EnumSet<MOStates> m_state;

	// Methods

	public static boolean makeTable(SQLiteEngine host) {
		assert (false);
		return false;
	}

	public boolean load(SQLiteEngine host) {
		assert (false);
		return false;
	}

	public boolean update(SQLiteEngine host) {
		assert (false);
		return false;
	}

	public boolean insert(SQLiteEngine host) {
		assert (getPersistedId() != 0 && getType() != k.FS_INVALID);
		boolean returnVal = false;
		SQLiteDatabase dbH = host.database();

		ContentValues cv = new ContentValues();
		cv.put("IID", getPersistedId());
		cv.put("type", getType().toString());

		try {			
			// Succeeds only when SQLite returns a row id; a negative result or an exception is
			// logged and yields false.
			if(dbH.insert("AUModel_object", null, cv) < 0)
			    Log.e(getClass().getName(), "error inserting to AUModel_object table of database" + host.getDatabasePath());
			else
				returnVal = true;
		} catch(SQLiteException e) {
			Log.e(getClass().getName(), "insert error: " + e);
		}

		return returnVal;

	}

	public boolean remove(SQLiteEngine host) {
		assert (getPersistedId() != 0);
		boolean returnVal = false;
		SQLiteDatabase dbH = host.database();
		
		try {
			// Only exactly one deleted row counts as success. Zero rows (no such IID) or more than
			// one are logged and reported as false.
			int row_count = dbH.delete("AUModel_object", "IID=" + this.getPersistedId(), null);
		    if (1 != row_count) {
			    Log.w(this.getClass().getName(), "error removing from table AUModel_object of database " + 
			    		host.getDatabasePath() + "; row count = " + row_count);
		    } else { returnVal = true; }
		} catch (SQLiteException e) {
			Log.e(this.getClass().getName(), "remove error: " + e);
		}

		return returnVal;

	}

	public k getType() {
		return m_type;
	}

	public int getPersistedId() {
		return m_persistedId;
	}

	public void setPersistedId(int persistedId) {
		m_persistedId = persistedId;
		// Assigning a persisted id resets the state to NEW plus MODIFIED, which drops CLEAN or
		// DELETED.
		m_state = EnumSet.of(MOStates.NEW, MOStates.MODIFIED);
	}

	public ModelObject(k type) {
		this(type, 0);
	}

	public ModelObject(k type, int persistedId) {
		m_internalId = curIid++;
		assert (curIid < kIdMax) : "Unbelievable: reached IdMax in model object creation!";

		m_type = type;
		m_persistedId = persistedId;

		// Id 0 starts as NEW; any other id is treated as already stored and starts as CLEAN.
		m_state = (persistedId == 0) ? EnumSet.of(MOStates.NEW)
				: EnumSet.of(MOStates.CLEAN);
	}

	@Override
	public String toString() {
		return m_type.toString() + "(" + m_persistedId + ")";
	}

	public int getInternalId() {
		return m_internalId;
	}

	/**
	 * Example: the state {CLEAN} shares nothing with the three states, so the result is false;
	 * {NEW} gives true.
	 */
	public boolean isModified() {
		EnumSet<MOStates> modifiedStates = EnumSet.of(MOStates.MODIFIED,
				MOStates.NEW, MOStates.DELETED);
		// removeAll reports whether any of those states is present
		return modifiedStates.removeAll(m_state);
	}

	public boolean isDeleted() {
		return m_state.contains(MOStates.DELETED);
	}

	public boolean isNew() {
		return m_state.contains(MOStates.NEW);
	}

	public void markModified() {
		m_state.add(MOStates.MODIFIED);
	}

	public void markDeleted() {
		m_state.addAll(EnumSet.of(MOStates.DELETED, MOStates.MODIFIED));
	}

	public void markClean() {
		// Replaces the whole set, so this also clears DELETED and NEW.
		m_state = EnumSet.of(MOStates.CLEAN);
	}

	public void markNew() {
		m_state.add(MOStates.NEW);
	}

	public k owningClassOfProperty(k prop) {
		return k.FS_INVALID;
	}

	@Override
	public ModelObject clone() throws CloneNotSupportedException {
		// Builds a fresh object of the same type instead of copying fields, so the clone gets a
		// new internal id, persisted id 0 and NEW state.
		ModelObject clonedMO = new ModelObject(this.getType());
		return clonedMO;
	}

	@Override
	public boolean equals(Object that) {
		// Unpersisted objects compare by identity only. A persisted object equals any ModelObject
		// with the same persisted id, whatever its type.
		if (this == that)
			return true;
		else if (this.getPersistedId() == 0)
			return super.equals(that);
		else if (that instanceof ModelObject)
			return this.getPersistedId() == ((ModelObject) that)
					.getPersistedId();
		else
			return false;
	}
}
