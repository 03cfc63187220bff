package com.eldator.model;

import com.eldator.fixedStrings.k;

/**
 * One named, versioned data model: sets up and updates the database schema
 * and creates the model objects of that model.
 */
abstract public class DataModel {
	/**
	 * Schema creation and version updates for one model, run against the given engine.
	 */
	abstract public boolean setupDB(SQLiteEngine host);
	abstract public boolean updateDB(SQLiteEngine host, int from, int to);
	abstract public ModelObject createObject(k type, int iid);
	public k get_kName() {
		return m_name;
	}
	public int getVersion() {
		return m_version;
	}
	private k m_name;
	private int m_version;
	/**
	 * Name and version are fixed at construction; there are no setters.
	 */
	public DataModel(k name, int version) {
		m_name = name; m_version = version;
	}
}
