/*
 * Holds an RGBA color as four float components and stores it in the APARGBColor SQLite table, one
 * row per persisted id. Each setter marks the object modified only when the value actually
 * changes. insert runs the base insert first and then adds a row holding just the IID; update
 * writes the four components into that row, and load reads them back. Every persistence method
 * returns false without touching the table while the persisted id is 0. Static and instance
 * helpers convert to and from packed Android ARGB ints, scaling each 0–255 channel to 0–1.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class RGBColor extends ModelObject {

	/* private storage */
	private float m_red;
	/**
	 * Components are plain floats with no range check; values coming from the Android conversions
	 * fall between 0 and 1.
	 */
	private float m_green;
	private float m_blue;
	private float m_alpha;
	/* end private storage */

	/* property accessor methods */
	public k typeId() {
		return k.FS_APARGBColor;
	}

	public float getRed() {
		return m_red;
	}

	public void setRed(float r) {
		// Writing the same value again skips markModified, so a repeated assignment does not flag
		// the object as dirty.
		if (m_red != r) {
			m_red = r;
			markModified();
		}
	}

	public float getGreen() {
		return m_green;
	}

	public void setGreen(float g) {
		if (m_green != g) {
			m_green = g;
			markModified();
		}
	}

	public float getBlue() {
		return m_blue;
	}

	public void setBlue(float b) {
		if (m_blue != b) {
			m_blue = b;
			markModified();
		}
	}

	public float getAlpha() {
		return m_alpha;
	}

	public void setAlpha(float a) {
		if (m_alpha != a) {
			m_alpha = a;
			markModified();
		}
	}

	/* end property accessor methods */

	/* instance initializers */
	public RGBColor() {
		super(k.FS_APARGBColor);
		initDefaults();
	}

	public RGBColor(k typeId) {
		super(typeId);
		initDefaults();
	}

	public RGBColor(k typeId, int persistedId) {
		super(typeId, persistedId);
		initDefaults();
	}

	public RGBColor(int persistedId) {
		super(k.FS_APARGBColor, persistedId);
		initDefaults();
	}

	/**
	 * All four components start at 0, which is fully transparent black.
	 */
	private void initDefaults() {
		m_red = 0.0f;
		m_green = 0.0f;
		m_blue = 0.0f;
		m_alpha = 0.0f;
	}

	/* end instance initializers */

	/* methods */

	@Override
	public k owningClassOfProperty(k propertyId) {
		k wclass;
		// The four color properties belong to this class, and any other id goes to the superclass.
		switch (propertyId) {
		case FS_red:
		case FS_green:
		case FS_blue:
		case FS_alpha:
			wclass = k.FS_APARGBColor;
			break;
		default:
			wclass = super.owningClassOfProperty(propertyId);
			break;
		}
		return wclass;
	}

	public static boolean makeTable(SQLiteEngine engine) throws SQLException {
		SQLiteDatabase db = engine.database();
		// Because of ON CONFLICT IGNORE, inserting an IID that already exists is silently dropped
		// instead of raising an error.
		db.execSQL("CREATE TABLE IF NOT EXISTS APARGBColor ( "
				+ " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE ,"
				+ " red REAL, green REAL, blue REAL, alpha REAL)");
		return true;
	}

	@Override
	public boolean load(SQLiteEngine engine) throws SQLException {
		boolean success = false;
		do {
			// A zero id means the object has no row yet, so load returns false.
			if (getPersistedId() == 0) {
				break;
			}
			SQLiteDatabase db = engine.database();
			Cursor rs = db.query("APARGBColor", new String[] { "red", "green",
					"blue", "alpha" }, "IID=?", new String[] { Integer
					.toString(getPersistedId()) }, null, null, null);
			if (rs == null)
				break;
			// Exactly one matching row is required. The cursor is closed on this exit and after
			// reading.
			if (rs.getCount() != 1 || !rs.moveToFirst()) {
				rs.close();
				break;
			}
			{
				int idx = 0;
				// Column indexes follow the projection order red, green, blue, alpha. Fields are
				// assigned directly, so loading does not mark the object modified.
				m_red = rs.getFloat(idx++);
				m_green = rs.getFloat(idx++);
				m_blue = rs.getFloat(idx++);
				m_alpha = rs.getFloat(idx++);
			}
			rs.close();
			success = true;
		} while (false);
		return success;
	}

	@Override
	public boolean insert(SQLiteEngine engine) throws SQLException {
		boolean success = false;
		do {
			// A failed base insert ends with false. The zero-id check only runs after it.
			if (!super.insert(engine))
				break;
			if (getPersistedId() == 0) {
				break;
			}
			SQLiteDatabase db = engine.database();
			ContentValues args = new ContentValues();
			args.put("IID", getPersistedId());
			// Only IID is written here, so the color columns stay NULL until update runs.
			db.insert("APARGBColor", null, args);
			success = true;
		} while (false);
		return success;
	}

	@Override
	public boolean remove(SQLiteEngine engine) throws SQLException {
		boolean success = false;
		do {
			// The base removal has to succeed before this class's row is deleted.
			if (!super.remove(engine))
				break;
			if (getPersistedId() == 0) {
				break;
			}
			SQLiteDatabase db = engine.database();
			db.delete("APARGBColor", "IID=" + getPersistedId(), null);
			success = true;
		} while (false);
		return success;
	}

	@Override
	public boolean update(SQLiteEngine engine) throws SQLException {
		boolean success = false;
		do {
			if (getPersistedId() == 0) {
				break;
			}
			SQLiteDatabase db = engine.database();
			ContentValues args = new ContentValues();
			args.put("red", m_red);
			args.put("green", m_green);
			args.put("blue", m_blue);
			args.put("alpha", m_alpha);
			db.update("APARGBColor", args, "IID=" + getPersistedId(), null);
			success = true;
		} while (false);
		return success;
	}

	/* end methods */

	/* utility methods */

	public static RGBColor colorWithAndroidColor(int androidColor) {
		RGBColor result = new RGBColor();
		// Each channel is divided by 255. For example, 0x80FF0000 gives alpha 128/255 ≈ 0.502, red
		// 1.0, and green and blue 0.
		result.setAlpha(Color.alpha(androidColor) / 255.0f);
		result.setRed(Color.red(androidColor) / 255.0f);
		result.setGreen(Color.green(androidColor) / 255.0f);
		result.setBlue(Color.blue(androidColor) / 255.0f);
		return result;
	}

	public void updateWithAndroidColor(int androidColor) {
		// The conversion matches colorWithAndroidColor, but each setter marks the object modified
		// only for channels that changed.
		setAlpha(Color.alpha(androidColor) / 255.0f);
		setRed(Color.red(androidColor) / 255.0f);
		setGreen(Color.green(androidColor) / 255.0f);
		setBlue(Color.blue(androidColor) / 255.0f);
	}

	public int androidColor() {
		// Each component is scaled by 255 and rounded. For example, alpha 0.502 gives
		// round(128.01) = 128, which reverses the conversion above.
		return Color.argb((int) Math.round(getAlpha() * 255),
				(int) Math.round(getRed() * 255),
				(int) Math.round(getGreen() * 255),
				(int) Math.round(getBlue() * 255));
	}

	/* end utility methods */

}
