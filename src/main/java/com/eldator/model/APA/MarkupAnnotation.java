/*
 * Adds title, subject, creation stamp, contents and popup-visibility properties to an annotation
 * and stores them in a SQLite table, APAMarkupAnnotation, keyed by the persisted IID. Each
 * persistence method first calls the superclass version. It touches this table only when that call
 * succeeds and getPersistedId() is nonzero. insert writes just the IID, so a new object needs
 * insert followed by update to save its property values. Setters call markModified() only when the
 * != check sees a change.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.SQLiteEngine;

/**
 *	Annotation that marks up the content, with title, subject, creation stamp, contents and popup visibility
 **/

public class MarkupAnnotation extends Annotation {
	private String		m_title;
	private String		m_subject;
	private int			m_creationStamp;
	private	String		m_contents;
	private boolean		m_popupVisible;

	public k typeId() { return k.FS_APAMarkupAnnotation; }

	public String getTitle() { return m_title; }
	public void setTitle(String value) {
		if (m_title != value) {
			m_title = value;
			markModified();
		}
	}

	public String getSubject() { return m_subject; }
	public void setSubject(String value) {
		if (m_subject != value) {
			m_subject = value;
			markModified();
		}
	}

	public int getCreationStamp() { return m_creationStamp; }
	public void setCreationStamp(int value) {
		if (m_creationStamp != value) {
			m_creationStamp = value;
			markModified();
		}
	}

	public String getContents() { return m_contents; }
	public void setContents(String value) {
		if (m_contents != value) {
			m_contents = value;
			markModified();
		}
	}

	public boolean getPopupVisible() { return m_popupVisible; }
	public void setPopupVisible(boolean value) {
		if (m_popupVisible != value) {
			m_popupVisible = value;
			markModified();
		}
	}

	public MarkupAnnotation() {
		super(k.FS_APAMarkupAnnotation);
		initDefaults();
	}

	public MarkupAnnotation(k classId) {
		super(classId);
		initDefaults();
	}

	public MarkupAnnotation(k classId, int iid) {
		super(classId, iid);
		initDefaults();
	}

	public MarkupAnnotation(int iid) {
		super(k.FS_APAMarkupAnnotation, iid);
		initDefaults();
	}

	/**
	 * Strings are left null; every constructor runs this after its super call.
	 */
	private void initDefaults() {
		m_creationStamp = 0;
		m_popupVisible = false;
	}

	/**
	 * The five markup properties resolve to this class, and any other id is passed up to the
	 * superclass.
	 */
	public k owningClassOfProperty(k propertyId) {
		k	owningClass;
		switch (propertyId) {
			case FS_title:
			case FS_subject:
			case FS_creationStamp:
			case FS_contents:
			case FS_popupVisible:
				owningClass = k.FS_APAMarkupAnnotation;
				break;
			default:
				owningClass = super.owningClassOfProperty(propertyId);
				break;
		}
		return owningClass;
	}

	public static boolean makeTable(SQLiteEngine host) throws SQLException {
		// create  table		title		subject		creationStamp	contents	popupVisible
		SQLiteDatabase	db = host.database();

		// IF NOT EXISTS makes repeated calls harmless, and ON CONFLICT IGNORE keeps the existing
		// row when an insert reuses an IID.
		db.execSQL("CREATE TABLE IF NOT EXISTS APAMarkupAnnotation (" +
				"  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
				", title TEXT, subject TEXT, creationStamp INT, contents TEXT, popupVisible INT)");

		return true;
	}

	public boolean load(SQLiteEngine host) throws SQLException {
		boolean	result = false;

		int loadColIdx = 0;
		if (super.load(host) && getPersistedId() != 0) {
			Cursor c = null;
			SQLiteDatabase db = host.database();

			// The column order here must match the loadColIdx reads below: title 0, subject 1,
			// creationStamp 2, contents 3, popupVisible 4.
			c = db.query("APAMarkupAnnotation", new String[] { "title", "subject", "creationStamp", "contents", "popupVisible" }, "IID=?", new String[] { Integer.toString(getPersistedId()) }, null, null, null);
			if (c != null) {
				// Only exactly one matching row loads. Zero or several rows leave the fields
				// unchanged and return false, and the cursor is closed either way.
				if ((c.getCount() == 1) && c.moveToFirst()) {
					loadColIdx = 0;

					m_title = c.getString(loadColIdx++);
					m_subject = c.getString(loadColIdx++);
					m_creationStamp = c.getInt(loadColIdx++);
					m_contents = c.getString(loadColIdx++);
					// The INT column is read back as a boolean, so any nonzero value, such as 1,
					// gives true.
					m_popupVisible = c.getInt(loadColIdx++) != 0;
					c.close();
					result = true;
				} else c.close();
			}
		}
		return result;
	}

	public boolean insert(SQLiteEngine host) throws SQLException {
		boolean	result = false;

		if (super.insert(host) && getPersistedId() != 0) {
			SQLiteDatabase db = host.database();
			ContentValues initialValues = new ContentValues();

			// Only the key is stored here; title, subject and the other columns stay null until
			// update runs.
			initialValues.put("IID", getPersistedId());

			db.insert("APAMarkupAnnotation", null, initialValues);

			result = true;
		}

		return result;
	}

	public boolean remove(SQLiteEngine host) throws SQLException {
		boolean	result = false;

		if (super.remove(host) && getPersistedId() != 0) {
			SQLiteDatabase db = host.database();

			db.delete("APAMarkupAnnotation", "IID=" + getPersistedId(), null);

			result = true;
		}

		return result;
	}

	public boolean update(SQLiteEngine host) throws SQLException {
		boolean	result = false;

		if (super.update(host) && getPersistedId() != 0) {
			SQLiteDatabase	db = host.database();
			ContentValues args = new ContentValues();

			args.put("title", m_title);
			args.put("subject", m_subject);
			args.put("creationStamp", m_creationStamp);
			args.put("contents", m_contents);
			// The boolean goes through ContentValues into the INT column that load tests against
			// zero.
			args.put("popupVisible", m_popupVisible);

			db.update("APAMarkupAnnotation", args, "IID=" + getPersistedId(), null);

			result = true;
		}

		return result;
	}
}
