/*
 * Models a free-text markup annotation (justification, font, border, four rectangle offsets, three
 * callout points and a line ending) and stores it in its own SQLite table APAFreeText, keyed by
 * IID. Each setter calls markModified only when the new value differs from the stored one. Each
 * persistence method runs the superclass step first, returns false if that fails or no persisted
 * id exists, and then handles this table's row. insert writes only the IID, so update must run
 * before load can read the enum columns back.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.Point;
import com.eldator.model.SQLiteEngine;

public class FreeText extends TransformableMarkupAnnotation {
	
	private k m_justification;
	/**
	 * initDefaults does not set this, so it stays null until set or loaded, and update then stores
	 * SQL NULL.
	 */
	private String m_fontName;
	private float m_fontSize;
	private float m_borderWidth;
	private float m_rectDifferenceX1;
	private float m_rectDifferenceY1;
	private float m_rectDifferenceX2;
	private float m_rectDifferenceY2;
	/**
	 * This count is saved and loaded separately from the three point fields; nothing here ties it
	 * to how many points are actually used.
	 */
	private int m_numCalloutPoints;
	private Point m_calloutLinePoint1;
	private Point m_calloutLinePoint2;
	private Point m_calloutLinePoint3;
	private k m_calloutLineEnding;
	
	public k typeId() {
		return k.FS_APAFreeText;
	}
	
	public k getJustification() {
		return m_justification;
	}

	public void setJustification(k v) {
		// Enum constants compare by identity, so passing the current constant leaves the modified
		// flag untouched.
		if (m_justification != v) {
			m_justification = v;
			markModified();
		}
	}
	
	public String getFontName() {
		return m_fontName;
	}

	public void setFontName(String v) {
		// This compares references, so an equal but distinct String instance still counts as a
		// change.
		if (m_fontName != v) {
			m_fontName = v;
			markModified();
		}
	}
	
	public float getFontSize() {
		return m_fontSize;
	}

	public void setFontSize(float v) {
		// Because NaN != NaN, passing NaN marks the object modified on every call.
		if (m_fontSize != v) {
			m_fontSize = v;
			markModified();
		}
	}
	
	public float getBorderWidth() {
		return m_borderWidth;
	}

	public void setBorderWidth(float v) {
		if (m_borderWidth != v) {
			m_borderWidth = v;
			markModified();
		}
	}
	
	public float getRectDifferenceX1() {
		return m_rectDifferenceX1;
	}

	public void setRectDifferenceX1(float v) {
		if (m_rectDifferenceX1 != v) {
			m_rectDifferenceX1 = v;
			markModified();
		}
	}
	
	public float getRectDifferenceY1() {
		return m_rectDifferenceY1;
	}

	public void setRectDifferenceY1(float v) {
		if (m_rectDifferenceY1 != v) {
			m_rectDifferenceY1 = v;
			markModified();
		}
	}
	
	public float getRectDifferenceX2() {
		return m_rectDifferenceX2;
	}

	public void setRectDifferenceX2(float v) {
		if (m_rectDifferenceX2 != v) {
			m_rectDifferenceX2 = v;
			markModified();
		}
	}
	
	public float getRectDifferenceY2() {
		return m_rectDifferenceY2;
	}

	public void setRectDifferenceY2(float v) {
		if (m_rectDifferenceY2 != v) {
			m_rectDifferenceY2 = v;
			markModified();
		}
	}
	
	public int getNumCalloutPoints() {
		return m_numCalloutPoints;
	}

	public void setNumCalloutPoints(int v) {
		if (m_numCalloutPoints != v) {
			m_numCalloutPoints = v;
			markModified();
		}
	}
	
	public Point getCalloutLinePoint1() {
		return m_calloutLinePoint1;
	}

	public void setCalloutLinePoint1(Point v) {
		// Coordinates are compared rather than references, and then the caller's Point object
		// itself is kept; both points must be non-null, and initDefaults guarantees this for the
		// current one.
		if (m_calloutLinePoint1.getX() != v.getX() || m_calloutLinePoint1.getY() != v.getY()) {
			m_calloutLinePoint1 = v;
			markModified();
		}
	}
	
	public Point getCalloutLinePoint2() {
		return m_calloutLinePoint2;
	}

	public void setCalloutLinePoint2(Point v) {
		if (m_calloutLinePoint2.getX() != v.getX() || m_calloutLinePoint2.getY() != v.getY()) {
			m_calloutLinePoint2 = v;
			markModified();
		}
	}
	
	public Point getCalloutLinePoint3() {
		return m_calloutLinePoint3;
	}

	public void setCalloutLinePoint3(Point v) {
		if (m_calloutLinePoint3.getX() != v.getX() || m_calloutLinePoint3.getY() != v.getY()) {
			m_calloutLinePoint3 = v;
			markModified();
		}
	}
	
	public k getCalloutLineEnding() {
		return m_calloutLineEnding;
	}

	public void setCalloutLineEnding(k v) {
		if (m_calloutLineEnding != v) {
			m_calloutLineEnding = v;
			markModified();
		}
	}
	
	public FreeText() {
		super(k.FS_APAFreeText);
		initDefaults();
	}
	
	public FreeText(k typeId) {
		super(typeId);
		initDefaults();
	}
	
	public FreeText(k typeId, int iid) {
		super(typeId, iid);
		initDefaults();
	}
	
	public FreeText(int iid) {
		super(k.FS_APAFreeText, iid);
		initDefaults();
	}
	
	/**
	 * Every constructor calls this after super, so the three Point fields are non-null before any
	 * setter dereferences them.
	 */
	private void initDefaults() {
		m_justification = k.FS_Left;
		m_fontSize = 12;
		m_borderWidth = 0;
		m_rectDifferenceX1 = 0;
		m_rectDifferenceY1 = 0;
		m_rectDifferenceX2 = 0;
		m_rectDifferenceY2 = 0;
		m_numCalloutPoints = 0;
		m_calloutLinePoint1 = new Point();
		m_calloutLinePoint2 = new Point();
		m_calloutLinePoint3 = new Point();
		m_calloutLineEnding = k.FS_None;
	}
	
	/**
	 * The 13 keys declared by this class resolve to FS_APAFreeText; every other key is passed to
	 * the superclass.
	 */
	public k owningClassOfProperty(k prop)  {
		
		k subClass;
		
		switch (prop) {
		case FS_justification:
		case FS_fontName:
		case FS_fontSize:
		case FS_borderWidth:
		case FS_rectDifferenceX1:
		case FS_rectDifferenceY1:
		case FS_rectDifferenceX2:
		case FS_rectDifferenceY2:
		case FS_numCalloutPoints:
		case FS_calloutLinePoint1:
		case FS_calloutLinePoint2:
		case FS_calloutLinePoint3:
		case FS_calloutLineEnding:
			
			subClass = k.FS_APAFreeText;
			break;
		default:
			subClass = super.owningClassOfProperty(prop);
		}
		
		return subClass;
	}
	
	public static boolean makeTable(SQLiteEngine sql) throws SQLException {
		
		SQLiteDatabase db = sql.database();
		
		// IF NOT EXISTS makes repeated calls harmless, and the IGNORE conflict clause turns a
		// second insert of the same IID into a silent no-op; each Point is split into _x and _y
		// REAL columns.
		db.execSQL("CREATE TABLE IF NOT EXISTS " +
			"APAFreeText (" +
			"  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
			", justification TEXT" +
			", fontName TEXT" +
			", fontSize REAL" +
			", borderWidth REAL" +
			", rectDifferenceX1 REAL" +
			", rectDifferenceY1 REAL" +
			", rectDifferenceX2 REAL" +
			", rectDifferenceY2 REAL" +
			", numCalloutPoints INT" +
			", calloutLinePoint1_x REAL" +
			", calloutLinePoint1_y REAL" +
			", calloutLinePoint2_x REAL" +
			", calloutLinePoint2_y REAL" +
			", calloutLinePoint3_x REAL" +
			", calloutLinePoint3_y REAL" +
			", calloutLineEnding TEXT" +
			")"
			);

		return true;
	}
	
	public boolean load(SQLiteEngine sql) throws SQLException {

		if (super.load(sql) == false)
			return false;
		
		// A zero id means no row was assigned, so there is nothing to query.
		if (getPersistedId() == 0)
			return false;
		
		SQLiteDatabase db = sql.database();
		
		Cursor cur = db.query("APAFreeText", new String[]{
						"justification"
						, "fontName"
						, "fontSize"
						, "borderWidth"
						, "rectDifferenceX1"
						, "rectDifferenceY1"
						, "rectDifferenceX2"
						, "rectDifferenceY2"
						, "numCalloutPoints"
						, "calloutLinePoint1_x"
						, "calloutLinePoint1_y"
						, "calloutLinePoint2_x"
						, "calloutLinePoint2_y"
						, "calloutLinePoint3_x"
						, "calloutLinePoint3_y"
						, "calloutLineEnding"
				},
				"IID=?",
				new String[]{Integer.toString(getPersistedId())},
				null,
				null,
				null);
		
		if (cur == null)
			return false;
		
		// Exactly one row is required; zero or several rows close the cursor and report failure.
		if (cur.getCount() != 1 || cur.moveToFirst() == false) {
			cur.close();
			return false;
		}
		
		// Columns are read by position, so this order must match the projection list above.
		int i = 0;
		
		// The stored text gets "FS_" prepended before the constant lookup; a row that was inserted
		// but not yet updated holds NULL here, which gives "FS_null", and valueOf rejects that
		// with IllegalArgumentException.
		m_justification = k.valueOf("FS_"+cur.getString(i++));
		m_fontName = cur.getString(i++);
		m_fontSize = cur.getFloat(i++);
		m_borderWidth = cur.getFloat(i++);
		m_rectDifferenceX1 = cur.getFloat(i++);
		m_rectDifferenceY1 = cur.getFloat(i++);
		m_rectDifferenceX2 = cur.getFloat(i++);
		m_rectDifferenceY2 = cur.getFloat(i++);
		m_numCalloutPoints = cur.getInt(i++);
		
		// The values are written into the existing Point objects instead of replacing them, and
		// markModified is not called because the values come from storage.
		m_calloutLinePoint1.setX(cur.getFloat(i++));
		m_calloutLinePoint1.setY(cur.getFloat(i++));
		m_calloutLinePoint2.setX(cur.getFloat(i++));
		m_calloutLinePoint2.setY(cur.getFloat(i++));
		m_calloutLinePoint3.setX(cur.getFloat(i++));
		m_calloutLinePoint3.setY(cur.getFloat(i++));
		m_calloutLineEnding = k.valueOf("FS_"+cur.getString(i++));
		
		cur.close();
		
		return true;
	}
	
	public boolean insert(SQLiteEngine sql) throws SQLException {

		if (super.insert(sql) == false)
			return false;
		
		if (getPersistedId() == 0)
			return false;
		
		SQLiteDatabase db = sql.database();
		
		ContentValues values = new ContentValues();
		// Only the key is written; every other column stays NULL until update fills it.
		values.put("IID", getPersistedId());

		db.insert("APAFreeText", null, values);
		
		return true;
		
	}

	public boolean remove(SQLiteEngine sql) throws SQLException {

		// The superclass removal runs first; if it fails, this table's row is left in place.
		if (super.remove(sql) == false)
			return false;

		if (getPersistedId() == 0)
			return false;

		SQLiteDatabase db = sql.database();

		db.delete("APAFreeText", "IID=" + getPersistedId(), null);

		return true;

	}

	public boolean update(SQLiteEngine sql) throws SQLException {

		if (super.update(sql) == false)
			return false;

		if (getPersistedId() == 0)
			return false;

		SQLiteDatabase db = sql.database();

		ContentValues values = new ContentValues();
		// The enum text must be what load can look up after adding "FS_"; a null justification or
		// line ending throws NullPointerException here.
		values.put("justification", m_justification.toString());
		values.put("fontName", m_fontName);
		values.put("fontSize", m_fontSize);
		values.put("borderWidth", m_borderWidth);
		values.put("rectDifferenceX1", m_rectDifferenceX1);
		values.put("rectDifferenceY1", m_rectDifferenceY1);
		values.put("rectDifferenceX2", m_rectDifferenceX2);
		values.put("rectDifferenceY2", m_rectDifferenceY2);
		values.put("numCalloutPoints", m_numCalloutPoints);
		values.put("calloutLinePoint1_x", m_calloutLinePoint1.getX());
		values.put("calloutLinePoint1_y", m_calloutLinePoint1.getY());
		values.put("calloutLinePoint2_x", m_calloutLinePoint2.getX());
		values.put("calloutLinePoint2_y", m_calloutLinePoint2.getY());
		values.put("calloutLinePoint3_x", m_calloutLinePoint3.getX());
		values.put("calloutLinePoint3_y", m_calloutLinePoint3.getY());
		values.put("calloutLineEnding", m_calloutLineEnding.toString());

		// If insert never created this table's row, this updates zero rows and still returns true.
		db.update("APAFreeText", values, "IID=" + getPersistedId(), null);

		return true;
	}
}
