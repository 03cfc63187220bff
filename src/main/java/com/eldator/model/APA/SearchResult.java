/*
 * Represents one text match: the matched text, its page index, surrounding context with the
 * match's offset in it, a list of TextArea objects, a bounds rectangle and an optional Annotation,
 * persisted to the APASearchResult table through a SQLiteEngine. Setters call markModified only
 * when the new value differs. The areas list is not stored in a column; the row holds an array id
 * whose members live in the shared AUModel_array table, one row per element. insert only creates
 * the row with its IID and update fills the columns and rewrites the list, so insert must run
 * before update, and load reverses both.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.Rect;
import com.eldator.model.SQLiteEngine;

import java.util.LinkedList;

public class SearchResult extends ModelObject {

	private String m_matchedText;
	private int m_pageIndex;
	private String m_context;
	private int m_indexOfMatchInContext;
	/**
	 * Stays null until the first add, insert or load; areasCount and areas(int) treat null as an
	 * empty list.
	 */
	private LinkedList<TextArea> m_areas;
	/**
	 * Created in initDefaults, so it is non-null after construction; load writes into this same
	 * instance field by field.
	 */
	private Rect m_bounds;
	/**
	 * Persisted as the annotation's persisted id, with 0 meaning none.
	 */
	private Annotation m_annotation;


	////////////////////////////////////////////////////////
	// properties
	////////////////////////////////////////////////////////
	public k typeId() {
		return k.FS_APASearchResult;
	}
	public String getMatchedText() {
		return m_matchedText;
	}
	public void setMatchedText(String value) {
		// Strings are compared by reference, so an equal but distinct String still replaces the
		// field and marks the object modified.
		if (m_matchedText != value) {
			m_matchedText = value;
			markModified();
		}
	}
	public int getPageIndex() {
		return m_pageIndex;
	}
	public void setPageIndex(int value) {
		if (m_pageIndex != value) {
			m_pageIndex = value;
			markModified();
		}
	}
	public String getContext() {
		return m_context;
	}
	public void setContext(String value) {
		if (m_context != value) {
			m_context = value;
			markModified();
		}
	}
	public int getIndexOfMatchInContext() {
		return m_indexOfMatchInContext;
	}
	public void setIndexOfMatchInContext(int value) {
		if (m_indexOfMatchInContext != value) {
			m_indexOfMatchInContext = value;
			markModified();
		}
	}
	public LinkedList<TextArea> getAreas() {
		return m_areas;
	}
	public int areasCount() {
		return m_areas == null ? 0 : m_areas.size();
	}
	public TextArea areas(int index) {
		// An index at or past the end yields null instead of throwing.
		if (m_areas != null && index < m_areas.size()) {
			return m_areas.get(index);
		}
		return null;
	}
	public void addToAreas(TextArea item) {
		if (m_areas == null) {
			m_areas = new LinkedList<TextArea>();
		}
		m_areas.add(item);
		markModified();
	}
	public void insertInAreas(TextArea item, int index) {
		if (m_areas == null) {
			m_areas = new LinkedList<TextArea>();
		}
		m_areas.add(index, item);
		markModified();
	}
	public void removeFromAreas(TextArea item) {
		if (m_areas != null) {
			m_areas.remove(item);
			markModified();
		}
	}
	public void removeFromAreas(int index) {
		if (m_areas != null) {
			m_areas.remove(index);
			markModified();
		}
	}
	public void resetAreas() {
		if (m_areas != null) {
			m_areas.clear();
		}
	}
	public void replaceInAreas(int index, TextArea item) {
		m_areas.remove(index);
		m_areas.add(index, item);
		markModified();
	}
	public boolean areasContains(TextArea item) {
		if (m_areas == null) {
			return false;
		}
		for (TextArea obj : m_areas) {
			// Matching is by persisted id, or by identity for an unsaved area (id 0).
			if (item.equals(obj)) {
				return true;
			}
		}
		return false;
	}
	public Rect getBounds() {
		return m_bounds;
	}
	public void setBounds(Rect value) {
		// Compares the four components, so passing a different Rect with the same values keeps the
		// old instance and does not mark a change; otherwise the caller's object itself is stored.
		if (m_bounds.getX() != value.getX() ||
				m_bounds.getY() != value.getY() ||
				m_bounds.getWidth() != value.getWidth() ||
				m_bounds.getHeight() != value.getHeight()) {
			m_bounds = value;
			markModified();
		}
	}
	public Annotation getAnnotation() {
		return m_annotation;
	}
	public void setAnnotation(Annotation value) {
		m_annotation = value;
		markModified();
	}


	////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////
	public SearchResult() {
		super(k.FS_APASearchResult);
		initDefaults();
	}
	public SearchResult(k type) {
		super(type);
		initDefaults();
	}
	public SearchResult(k type, int pid) {
		super(type, pid);
		initDefaults();
	}
	public SearchResult(int pid) {
		super(k.FS_APASearchResult, pid);
		initDefaults();
	}
	private void initDefaults() {
		m_pageIndex = 0;
		m_indexOfMatchInContext = 0;
		m_bounds = new Rect();
		m_annotation = null;
	}

	
	////////////////////////////////////////////////////////
	// class helpers
	////////////////////////////////////////////////////////
	public k owningClassOfProperty(k cprop) {
		// These cases list the properties this class declares; any other property is resolved by
		// the superclass.
		switch (cprop) {
		case FS_pageIndex:
		case FS_areas:
		case FS_matchedText:
		case FS_context:
		case FS_indexOfMatchInContext:
		case FS_bounds:
		case FS_annotation:
			return k.FS_APASearchResult;
		}
		return super.owningClassOfProperty(cprop);
	}

	
	////////////////////////////////////////////////////////
	// SQLite engine methods
	////////////////////////////////////////////////////////
	public static boolean makeTable(SQLiteEngine stor) throws SQLException {
		// ON CONFLICT IGNORE makes a second insert with an existing IID do nothing rather than
		// fail.
		stor.database().execSQL("CREATE TABLE IF NOT EXISTS APASearchResult (" +
				"  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
				", matchedText TEXT, pageIndex INT, context TEXT, indexOfMatchInContext INT, areas INT, bounds_x REAL, bounds_y REAL, bounds_w REAL, bounds_h REAL, annotation INT" +
				")");
		return true;
	}
	public boolean load(SQLiteEngine stor) throws SQLException {
		// Id 0 means the object was never saved, so there is no row to read.
		if (getPersistedId() == 0) {
			return false;
		}

		SQLiteDatabase db = stor.database();
		Cursor c = db.query("APASearchResult", new String[] { "matchedText", "pageIndex", "context", "indexOfMatchInContext", "areas", "bounds_x", "bounds_y", "bounds_w", "bounds_h", "annotation" },
				"IID=?", new String[] { Integer.toString(getPersistedId()) }, null, null, null);
		if (c == null) {
			return false;
		}
		// Exactly one matching row is required; anything else closes the cursor and reports
		// failure.
		if (c.getCount() != 1 || c.moveToFirst() == false) {
			c.close();
			return false;
		}

		// idx walks the columns in projection order, so the reads below must stay in the same
		// order as the column list above.
		int idx = 0;
		boolean hasMore;
		m_matchedText = c.getString(idx++);
		m_pageIndex = c.getInt(idx++);
		m_context = c.getString(idx++);
		m_indexOfMatchInContext = c.getInt(idx++);
		int aAreas = c.getInt(idx++);
		// An areas value of 0 means no list was ever written, so no AUModel_array query is made.
		if (aAreas > 0) {
			int offset = 0;
			// Members are read in pages of 30: with 65 entries the queries return 30, 30 and 5
			// rows, and 5 != 30 ends the loop; with exactly 60, a third query returns 0 rows and
			// ends it.
			int step = 30;
			do {
				hasMore = false;
				Cursor list = db.query("AUModel_array", new String[] { "object" }, "array=?", new String[] { Integer.toString(aAreas) }, null, null, null, 
						Integer.toString(offset) + ", " + Integer.toString(step));
				if (list != null) {
					int mark = 0;
					int maxA = list.getCount();
					if (maxA > 0 && list.moveToFirst()) {
						// Ids are copied out and the page cursor closed before objectForId is
						// called for each one.
						int[] ids = new int[maxA];
						for ( ; mark < maxA; ++mark) {
							ids[mark] = list.getInt(0);
							list.moveToNext();
						}
						list.close();
						ModelObject obj;
						for (mark = 0; mark < maxA; ++mark) {
							obj = stor.objectForId(ids[mark]);
							// Ids that resolve to nothing or to a non-TextArea object are skipped.
							if (obj != null && obj instanceof TextArea) {
								addToAreas((TextArea)obj);
							}
						}
					}
					else {
						list.close();
					}
					hasMore = (maxA == step);
				}
				offset += step;
			} while (hasMore);
		}
		// The bounds columns follow areas in the projection, so idx continues from where the list
		// read left it.
		m_bounds.setX(c.getFloat(idx++));
		m_bounds.setY(c.getFloat(idx++));
		m_bounds.setWidth(c.getFloat(idx++));
		m_bounds.setHeight(c.getFloat(idx++));
		m_annotation = (Annotation)stor.objectForId(c.getInt(idx++));
		c.close();
		return true;
	}
	public boolean insert(SQLiteEngine stor) throws SQLException {
		// The superclass insert must succeed and leave a non-zero persisted id, because that id
		// becomes this row's IID.
		if (super.insert(stor) == false || getPersistedId() == 0) {
			return false;
		}

		SQLiteDatabase db = stor.database();
		ContentValues values = new ContentValues();
		values.put("IID", getPersistedId());
		// Only IID is written here; the other columns stay empty until update runs.
		db.insert("APASearchResult", null, values);
		return true;
	}
	public boolean remove(SQLiteEngine stor) throws SQLException {
		if (super.remove(stor) == false || getPersistedId() == 0) {
			return false;
		}

		SQLiteDatabase db = stor.database();
		db.delete("APASearchResult", "IID=" + getPersistedId(), null);
		return true;
	}
	public boolean update(SQLiteEngine stor) throws SQLException {
		if (getPersistedId() == 0) {
			return false;
		}
		// An annotation that is already saved and unmodified is not saved again.
		if (m_annotation != null && (m_annotation.getPersistedId() == 0 || m_annotation.isModified() == true)) {
			// add first so we have the ID!
			stor.addObject(m_annotation);
		}
		SQLiteDatabase db = stor.database();
		ContentValues values;

		int idx;
		values = new ContentValues();
		values.put("matchedText", m_matchedText);
		values.put("pageIndex", m_pageIndex);
		values.put("context", m_context);
		values.put("indexOfMatchInContext", m_indexOfMatchInContext);
		values.put("bounds_x", m_bounds.getX());
		values.put("bounds_y", m_bounds.getY());
		values.put("bounds_w", m_bounds.getWidth());
		values.put("bounds_h", m_bounds.getHeight());
		values.put("annotation", m_annotation == null ? 0/* nil */ : m_annotation.getPersistedId());
		db.update("APASearchResult", values, "IID=" + getPersistedId(), null);

		// The areas column is read back to find this object's array id, which is 0 until the first
		// update allocates one.
		Cursor c = db.query("APASearchResult", new String[] { "areas" }, "IID=?", new String[] { Integer.toString(getPersistedId()) }, null, null, null);
		if (c == null) {
			return false;
		}
		if (c.moveToFirst() ) {
			idx = c.getInt(0);
		}
		else {
			c.close();
			return false;
		}
		c.close();
		if (idx == 0) {
			// A zero from newArrayId is treated as failure before any list rows are written.
			idx = stor.newArrayId();
			if (idx == 0) {
				return false;
			}
			values = new ContentValues();
			values.put("areas", idx);
			if (db.update("APASearchResult", values, "IID=" + getPersistedId(), null) != 1) {
				return false;
			}
		}
		else {
			// Existing members are deleted so that the whole list is written again below in its
			// current order, which makes removals and reorders take effect.
			if (db.delete("AUModel_array", "array=" + idx, null) < 0) {
				return false;
			}
		}

		ModelObject obj;
		for (int i = 0; i < areasCount(); ++i) {
			obj = m_areas.get(i);
			// Each area is saved first if it is new or modified, so that its persisted id exists
			// before it is linked.
			if ((obj.getPersistedId() == 0 || obj.isModified() == true) && stor.addObject(obj) == false) {
				return false;
			}
			// An area that still has no positive id after saving stops the update with false.
			if (obj.getPersistedId() <= 0) {
				return false;
			}
			values = new ContentValues();
			// Each element becomes one AUModel_array row pairing the array id with the area's
			// persisted id.
			values.put("array", idx);
			values.put("object", obj.getPersistedId());
			if (db.insert("AUModel_array", null, values) == -1) {
				return false;
			}
		}
		return true;
	}
}
