package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

/**
 * Grayscale color with alpha, persisted in the APABWColor table.
 * 
 */
public class BWColor extends ModelObject {
	
	/** Type code of the object.  @return FS_APABWColor**/
	public k typeId() {
		return k.FS_APABWColor;
	}
	
	/** Property white @return float */
	private float m_white;
	
	/** Property setter @param in_white white */
	public void setWhite(float in_white) {
		// Only a real change marks the object modified; the same value leaves it clean.
		if (in_white != this.m_white) {
			this.m_white = in_white;
			markModified();
		}
	}
	
	/** Property accessor @return float */
	public float getWhite() {
		return this.m_white;
	}
	
	/** Property alpha @return float */
	private float m_alpha;

	/** Property setter @param in_alpha alpha */
	public void setAlpha(float in_alpha) {
		if (in_alpha != this.m_alpha) {
			this.m_alpha = in_alpha;
			markModified();
		}
	}
	
	/** Property accessor @return float */
	public float getAlpha() {
		return this.m_alpha;
	}
	
	/** Default Constructor **/
	public BWColor() {
		super(k.FS_APABWColor);
		initDefaults();
	}
	
	/** Default Constructor with objectId **/
	public BWColor(final k objectId)
	{
		super(objectId);
		initDefaults();
	}
	
	/** Persisted Id Constructor **/
	public BWColor(final k objectId, final int persistedId) {
		super(objectId, persistedId);
		initDefaults();
	}

	/** Persisted Id Constructor **/
	public BWColor(final int persistedId) {
		super(k.FS_APABWColor, persistedId);
		initDefaults();
	}

	/** Initialize default property values */
	private final void initDefaults() {		
		this.m_white = 0.0F;
		this.m_alpha = 0.0F;
	}

	/** Resolves the owning class of a particular property code, may recurse up the inheritance tree if property is not part of this class implementation **/
	@Override
	public k owningClassOfProperty(final k propertyCode)
	{
		k returnValue;
		switch (propertyCode) {
		// Falls through, so both properties resolve to this class; any other code is passed up to
		// the superclass.
		case FS_white:
			
		case FS_alpha:
			
			returnValue = k.FS_APABWColor;
			break;
		
		default:
			
			returnValue = super.owningClassOfProperty(propertyCode);
			break;
		}
		return returnValue;
	}

	/** Table creation method for all persisted properties **/
	public static boolean makeTable(final SQLiteEngine inHost) throws SQLException
	{
		final SQLiteDatabase db = inHost.database();
		// ON CONFLICT IGNORE makes a second insert of an existing IID a silent no-op, leaving the
		// stored values as they were.
		db.execSQL("CREATE TABLE IF NOT EXISTS APABWColor (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +  
			", white REAL" + 
			", alpha REAL" +
		")");
		return true;
	}

	/** Load method for all persisted properties **/
	@Override
	public boolean load(final SQLiteEngine inHost) throws SQLException
	{
		// Persisted id 0 means no stored row, so there is nothing to load.
		if (this.getPersistedId() == 0) return false;
		final SQLiteDatabase db = inHost.database();
		final Cursor c = db.query("APABWColor", new String[] { 
			"white", 
			"alpha"
		}, "IID=?", new String[] {Integer.toString(this.getPersistedId())},null, null, null);
			if (c == null) return false;
			// Exactly one row must match; zero or several rows fail the load without changing the
			// fields.
			if (c.getCount() != 1) {
					c.close();
					return false;
			}
				if (c.moveToFirst() == false) {
					c.close();
					return false;
				}
				// Column indexes follow the projection order above, so white must be read before
				// alpha.
				int cc = 0;
				this.m_white = c.getFloat(cc++);
				this.m_alpha = c.getFloat(cc++);
				c.close();
				return true;
	}

	/** Insert method; only the row id is written here, property values are written by update **/
	@Override
	public boolean insert(final SQLiteEngine inHost) throws SQLException
	{
		if (!super.insert(inHost)) return false;
		if (this.getPersistedId() == 0) return false;
		final SQLiteDatabase db = inHost.database();
		final ContentValues values = new ContentValues();
		values.put("IID", this.getPersistedId());
		// Only IID is written, so white and alpha stay NULL until update runs.
		db.insert("APABWColor", null, values);
		return true;
	}

	/** Delete method for all persisted properties **/
	@Override
	public boolean remove(final SQLiteEngine inHost) throws SQLException
	{
		// If the base remove fails, this table's row is left in place.
		if (!super.remove(inHost)) return false;
		if (this.getPersistedId() == 0) return false;
		final SQLiteDatabase db = inHost.database();
		db.delete("APABWColor", "IID=" + this.getPersistedId(), null);
		return true;
	}

	/** Update method for all persisted properties **/
	@Override
	public boolean update(final SQLiteEngine inHost) throws SQLException
	{
		if (this.getPersistedId() == 0) return false;
		final SQLiteDatabase db = inHost.database();
		final ContentValues values = new ContentValues();
		values.put("white", m_white);
		values.put("alpha", m_alpha);
		// Returns true even when no row matches this id.
		db.update("APABWColor", values, "IID=" + this.getPersistedId(), null);
		return true;
	}
	
	/**
	 * Convenience routine for generating an android color from the stored alpha and white values.
	 */
	public int androidColor() {
		// Expects white and alpha in 0..1, scaled to 0..255 with rounding. For example, white 0.5
		// gives round(127.5) = 128 on each of red, green and blue, and alpha 1.0 gives 255.
		return android.graphics.Color.argb(Math.round(this.getAlpha() * 255), Math.round(this.getWhite() * 255), Math.round(this.getWhite() * 255), Math.round(this.getWhite() * 255));
	}
}
