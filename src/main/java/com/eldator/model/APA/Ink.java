/*
 * Keeps an ink markup annotation's ordered list of Path objects and its pen width, and maps both
 * to SQLite. Each ink has one row in APAInk, keyed by IID. That row's paths column holds an array
 * id, and the paths themselves are listed as (array, object) rows in AUModel_array. load pages
 * through those rows to rebuild the list, and update deletes and rewrites them. Each persistence
 * method runs the superclass step first and stops unless a non-zero persisted id exists. The list
 * mutators and the pen-width setter call markModified.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

import java.util.Iterator;
import java.util.LinkedList;

public class Ink extends MarkupAnnotation {

	public k typeId() {
		return k.FS_APAInk;
	}

	private LinkedList<Path> m_paths;

	public LinkedList<Path> getPaths() {
		return m_paths;
	}

	/**
	 * The list is created lazily, so an ink that has never had a path reports 0 rather than
	 * failing.
	 */
	public int pathsCount() {
		if (m_paths == null) {
			return 0;
		}
		else {
			return m_paths.size();
		}
	}

	/**
	 * An index at or past the end gives null, but a negative index still reaches LinkedList.get,
	 * which throws IndexOutOfBoundsException.
	 */
	public Path paths(int which) {
		if (m_paths != null && which < m_paths.size()) {
			return m_paths.get(which);
		}
		return null;
	}

	/**
	 * The first add creates the list, and every add marks the object modified.
	 */
	public void addToPaths(Path object) {
		if (m_paths == null) {
			m_paths = new LinkedList<Path>();
		}
		m_paths.add(object);
		markModified();
	}

	public void insertInPaths(Path object, int place) {
		if (m_paths == null)
			m_paths = new LinkedList<Path>();
		// place must lie between 0 and the current size, or LinkedList.add throws.
		m_paths.add(place, object);
		markModified();
	}

	public void removeFromPaths(Path object) {
		if (m_paths != null) {
			m_paths.remove(object);
			markModified();
		}
	}

	/**
	 * This overload removes by position, while the Path overload removes the first element equal
	 * to its argument.
	 */
	public void removeFromPaths(int item) {
		if (m_paths != null)
		{
		  m_paths.remove(item);
		  markModified();
		}
	}

	public void resetPaths() {
		if (m_paths != null)
			m_paths.clear();
	}

	/**
	 * Requires an existing list and an index below its size. Removing and then adding at the same
	 * index keeps the new path in the old one's position.
	 */
	public void replaceInPaths(int index, Path object) {
		m_paths.remove(index);
		m_paths.add(index, object);
		markModified();
	}

	public boolean pathsContains(Path object) {
		if (m_paths != null)
		{
		  Iterator<Path> iter = m_paths.iterator();

		  while (iter.hasNext())
		  {
			  Path item = iter.next();
		    // Paths are matched by persisted id, so any two paths with the same id count as equal;
		    // an unsaved path (id 0) matches only itself.
		    if (object.equals(item))
		      return true;
		  }
		}
		return false;
	}

	private float m_penWidth;

	public float getPenWidth() {
		return m_penWidth;
	}

	/**
	 * The object is marked modified only on a real change, so setting 1.0 on a fresh ink leaves it
	 * clean.
	 */
	public void setPenWidth(float value) {
		if (m_penWidth != value) {
			m_penWidth = value;
			markModified();
		}
	}

	public Ink() {
		super(k.FS_APAInk);
		initDefaults();
	}

	public Ink(k typeId) {
		super(typeId);
		initDefaults();
	}

	public Ink(k typeId, int persistedId) {
		super(typeId, persistedId);
		initDefaults();
	}

	public Ink(int persistedId) {
		super(k.FS_APAInk, persistedId);
		initDefaults();
	}

	/**
	 * Every constructor calls this, so each ink starts with a pen width of 1.0.
	 */
	private void initDefaults() {
		m_penWidth = 1.0f;
	}

	/**
	 * penWidth and paths belong to this class, and any other property is resolved up the
	 * superclass chain.
	 */
	public k owningClassOfProperty(k prop) {
		k ret = null;
		switch (prop) {
		case FS_penWidth:
		case FS_paths:
			ret = k.FS_APAInk;
			break;
		default:
			ret = super.owningClassOfProperty(prop);
		}
		return ret;
	}

	public static boolean makeTable(SQLiteEngine host) throws SQLException {
		// The paths column stores an array id, not path data. ON CONFLICT IGNORE keeps the first
		// row when the same IID is inserted twice.
		host.database().execSQL(
				"CREATE TABLE IF NOT EXISTS APAInk "+
						"(  "+
						"IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " + ", "+
						"paths INT" + ", "+
						"penWidth REAL"+
						")");
		return true;
	}

	public boolean load(SQLiteEngine host) throws SQLException {
		if (!super.load(host))
			return false;
		if (getPersistedId() == 0)
			return false;

		SQLiteDatabase database = host.database();
		Cursor set = database.query("APAInk", new String[] { "paths","penWidth",},
				"IID=?", new String[] { Integer.toString(getPersistedId()) },
				null, null, null);

		if (set == null)
			return false;
		if (set.getCount() != 1) {
			set.close();
			return false;
		}
		if (!set.moveToFirst()) {
			set.close();
			return false;
		}

		Cursor set2;
		int i;
		int array, count, offset, callbatchSize;
		boolean moreToLoad;
		int[] ids;
		int pageSize = 30;
		int index = 0;

		// Column positions follow the projection order, with paths at 0 and penWidth at 1.
		array = set.getInt(index);
		index++;

		// An array id of 0 means no path list was ever stored, so no batches are read.
		if (array > 0) {
			offset = 0;
			callbatchSize = pageSize;
			// the path ids are read from the array table in batches
			do {
				// The limit clause is "offset, size". With 65 members the batches return 30, 30
				// and 5, and the short batch ends the loop. With exactly 60, a third batch returns
				// 0 rows and ends it.
				set2 = database.query("AUModel_array",
						new String[] { "object" }, "array=?",
						new String[] { Integer.toString(array) }, null, null,
						null, offset + ", " + callbatchSize);
				if (set2 != null) {
					count = set2.getCount();
					if (count > 0) {
						if (set2.moveToFirst()) {
							ids = new int[count];
							for (i = 0; i < count; i++) {
								ids[i] = set2.getInt(0);
								set2.moveToNext();
							}
							set2.close();
							for (i = 0; i < count; i++) {
								ModelObject obj;
								obj = host.objectForId(ids[i]);
								// Ids that do not resolve to a Path are skipped without error.
								if (obj != null && obj instanceof Path) {
									Path apaPath = (Path) obj;
									addToPaths(apaPath);
								}
							}
						}
						else {
							set2.close();
						}
					}
					else {
						set2.close();
					}
					if (count == callbatchSize)
						moreToLoad = true;
					else
						moreToLoad = false;
					offset += callbatchSize;
				}
				else
					moreToLoad = false;
			}
			while (moreToLoad);
		}
		m_penWidth = set.getFloat(index);

		set.close();
		return true;
	}

	public boolean insert(SQLiteEngine host) throws SQLException {
		boolean res;
		res = super.insert(host);
		if (!res)
			return false;
		if (getPersistedId() == 0)
			return false;

		SQLiteDatabase database = host.database();

		ContentValues values = new ContentValues();
		values.put("IID", getPersistedId());

		// Only IID is written here, and update fills in paths and penWidth later.
		database.insert("APAInk", null, values);

		return true;
	}

	public boolean remove(SQLiteEngine host) throws SQLException {
		if (!super.remove(host))
			return false;

		if (getPersistedId() == 0)
			return false;

		SQLiteDatabase database = host.database();

		// Only the APAInk row is deleted here; this method does not touch the AUModel_array
		// membership rows.
		database.delete("APAInk", "IID=" + getPersistedId(), null);

		return true;
	}

	public boolean update(SQLiteEngine host) throws SQLException {
		int j;
		if (!super.update(host))
			return false;
		if (getPersistedId() == 0)
			return false;

		SQLiteDatabase database = host.database();
		ContentValues values = new ContentValues();
		values.put("penWidth", m_penWidth);

		int result;
		result = database.update("APAInk", values, "IID="+getPersistedId(), null);
		
		int array;
		Cursor set = database.query("APAInk", new String[] { "paths"},
				"IID=?", new String[] { Integer.toString(getPersistedId()) }, null,
				null, null);
		if (set == null)
			return false;
		if (!set.moveToFirst()) {
			set.close();
			return false;
		}
		array = set.getInt(0);
		set.close();

		// With no array yet, a new id is allocated and saved in the paths column, and a zero id
		// aborts.
		if (array == 0) {
			array = host.newArrayId();
			if (array == 0)
				return false;
			ContentValues item = new ContentValues();
			item.put("paths", array);

			result = database.update("APAInk", item, "IID="
					+ getPersistedId(), null);
			if (result != 1)
				return false;
		}
		else {
			// An existing array is emptied and then rewritten in full, so the stored order matches
			// m_paths.
			result = database.delete("AUModel_array", "array=" + array, null);
			if (result < 0)
				return false;
		}
		// Each path that is unsaved or modified is saved through host.addObject, must end with a
		// positive id, and then gets one membership row. Any failure returns false and keeps the
		// rows already written.
		for (j = 0; j < pathsCount(); j++) {
			ModelObject val = m_paths.get(j);
			if (val.getPersistedId() == 0 || val.isModified()) {
				if (!host.addObject(val)) {
					return false;
				}
			}
			if (val.getPersistedId() <= 0) {
				return false;
			}
			ContentValues item = new ContentValues();
			item.put("array", array);
			item.put("object", val.getPersistedId());

			long result3 = database.insert("AUModel_array", null, item);
			if (result3 == -1)
				return false;
		}

		return true;
	}

}
