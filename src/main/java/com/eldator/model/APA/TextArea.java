/*
 * Stores a rectangular area and persists it in the SQLite table APATextArea, one row per object
 * keyed by IID, the persisted id. insert creates a row holding only IID, update writes the four
 * area columns, load reads them back, and remove deletes the row. Each of these returns false when
 * the persisted id is 0. insert and remove first defer to the superclass and act only if it
 * succeeds.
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

public class TextArea extends ModelObject {

	public k typeId()
	{
		return k.FS_APATextArea;
	}

	private Rect m_area;

	public Rect getArea() {
		return this.m_area;
	}

	/**
	 * Compares each coordinate with the current area and calls markModified only on a real change,
	 * so setting an equal rectangle leaves the object unmodified. The passed object itself is
	 * stored, not a copy. A null argument throws NullPointerException.
	 */
	public void setArea(Rect newVal) {
		if (m_area.getX() != newVal.getX() || m_area.getY() != newVal.getY() || 
			m_area.getWidth() != newVal.getWidth() || m_area.getHeight() != newVal.getHeight()) {
			this.m_area = newVal;
			markModified();
		}
	}
  
	public TextArea() {
		super(k.FS_APATextArea);
		initDefaults();
	}

	public TextArea(k inClassId) {
		super(inClassId);
		initDefaults();
	}

	public TextArea(k inClassId, int inPersistedId) {
		super(inClassId, inPersistedId);
		initDefaults();
	}
  
	public TextArea(int inPersistedId) {
		super(k.FS_APATextArea, inPersistedId);
		initDefaults();
	}
  
	/**
	 * Every constructor calls this, so m_area is never null when setArea or load dereferences it.
	 */
	private void initDefaults() {
		m_area = new Rect();
	}

	@Override
	public k owningClassOfProperty(k inProperty) {
		k answer;
		// FS_area belongs to this class, and any other property is resolved by the superclass
		// chain.
		switch (inProperty) {
	
			case FS_area: answer = k.FS_APATextArea; break;

			default: answer = super.owningClassOfProperty(inProperty); break; 
		}
		return answer;
	}

	public static boolean makeTable(SQLiteEngine inHost)
			throws SQLException {
	
		SQLiteDatabase db = inHost.database();
		// IF NOT EXISTS lets this run on every start. ON CONFLICT IGNORE silently drops a second
		// row with the same IID.
		db.execSQL("CREATE TABLE IF NOT EXISTS APATextArea ("
						+ "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
						+ ", area_x REAL" 
						+ ", area_y REAL" 
						+ ", area_w REAL" 
						+ ", area_h REAL)");
	
		return true;
		}

	public boolean load(SQLiteEngine inHost) throws SQLException {
		boolean answer = true;
		int i = 0;
		Cursor cursor;
		if (getPersistedId() == 0) {
			answer = false;
		} else {
			SQLiteDatabase db = inHost.database();
			cursor = db.query("APATextArea", new String[] {
			// == visible properties ===
					"area_x", "area_y", "area_w", "area_h", },
			// == "IID = 12345" ==
					"IID=?",
					new String[] { Integer.toString(getPersistedId()) }, null,
					null, null);
			if (cursor == null) {
				answer = false;
			} else {
				i = cursor.getCount();
				// IID is the primary key, so a count other than 1 means no row exists. load then
				// returns false and leaves m_area unchanged.
				if (i == 1) {
					if (cursor.moveToFirst()) {
						int c = 0;

						// c steps through 0 to 3, which must match the column order in the query
						// projection.
						this.m_area.setX(cursor.getFloat(c++));
						this.m_area.setY(cursor.getFloat(c++));
						this.m_area.setWidth(cursor.getFloat(c++));
						this.m_area.setHeight(cursor.getFloat(c++));
						cursor.close();
						answer = true;
					} else {
						cursor.close();
						answer = false;
					}
				} else {
					cursor.close();
					answer = false;
				}
			}
		}
		return answer;
	}

	public boolean insert(SQLiteEngine inHost) throws SQLException {
		boolean answer = false;
		if (super.insert(inHost)) {
			if (getPersistedId() == 0) {
				answer = false;
			} else {
				SQLiteDatabase db = inHost.database();
				ContentValues cv = new ContentValues();
				cv.put("IID", Integer.valueOf(getPersistedId()));
				// Only IID is written, so the area columns stay NULL until update runs.
				db.insert("APATextArea", null, cv);
				answer = true;
			}
		}
		return answer;
	}

	public boolean remove(SQLiteEngine inHost) throws SQLException {
		boolean answer = false;
		if (super.remove(inHost)) {
			if (getPersistedId() == 0) {
				answer = false;
			} else {
				SQLiteDatabase db = inHost.database();
				db.delete("APATextArea", "IID=" + getPersistedId(), null);
				answer = true;
			}
		}
		return answer;
	}

	public boolean update(SQLiteEngine inHost) throws SQLException {
		boolean answer = false;
		
		if (getPersistedId() == 0) {
			answer = false;
		} else {
			SQLiteDatabase db = inHost.database();
			ContentValues cv = new ContentValues();

			// IID - only set on insert
			cv.put("area_x", Float.valueOf(this.m_area.getX()));
			cv.put("area_y", Float.valueOf(this.m_area.getY()));
			cv.put("area_w", Float.valueOf(this.m_area.getWidth()));
			cv.put("area_h", Float.valueOf(this.m_area.getHeight()));

			// Returns true even if no row matches the IID, for example when insert was never
			// called.
			db.update("APATextArea", cv, "IID=" + getPersistedId(), null);
			answer = true;
		}
		return answer;
	}
}
