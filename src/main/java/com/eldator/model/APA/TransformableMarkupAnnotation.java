/*
 * Adds an affine transform and an original rectangle to a markup annotation and persists them as
 * ten REAL columns in a table keyed by IID. Each of load, insert, remove and update first runs the
 * superclass version. It then touches this table only if that call succeeded and the persisted id
 * is nonzero. Insert creates a row holding only the IID, and update later fills in the ten values.
 * Load reads them back by column position.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.AffineTransform;
import com.eldator.model.Rect;
import com.eldator.model.SQLiteEngine;

public class TransformableMarkupAnnotation
extends MarkupAnnotation
{
	@Override
	public k typeId()
	{
		return k.FS_APATransformableMarkupAnnotation;
	}
	
	public AffineTransform getTransform()
	{
		return m_transform;
	}

	public void setTransform(AffineTransform transform)
	{
		// Compares all six coefficients, so passing a transform equal to the current one neither
		// replaces the stored object nor calls markModified; otherwise the caller's object itself
		// is stored.
		if (m_transform.getA() == transform.getA() && m_transform.getB() == transform.getB() && m_transform.getC() == transform.getC() && m_transform.getD() == transform.getD() && m_transform.getTx() == transform.getTx() && m_transform.getTy() == transform.getTy())
			return ;
		
		m_transform = transform;
		markModified();
	}
	
	public Rect getOriginalRect()
	{
		return m_originalRect;
	}

	public void setOriginalRect(Rect originalRect)
	{
		// Same rule as setTransform: a rectangle with equal x, y, width and height is ignored and
		// does not mark the annotation modified.
		if (m_originalRect.getX() == originalRect.getX() && m_originalRect.getY() == originalRect.getY() && m_originalRect.getWidth() == originalRect.getWidth() && m_originalRect.getHeight() == originalRect.getHeight())
			return ;
		
		m_originalRect = originalRect;
		markModified();
	}
	
	public TransformableMarkupAnnotation()
	{
		super(k.FS_APATransformableMarkupAnnotation);
		
		// Every constructor ends here, so the fields are non-null before the setters compare
		// against them or load writes into them.
		initDefaults();
	}
	
	public TransformableMarkupAnnotation(k typeId)
	{
		super(typeId);
		
		initDefaults();
	}
	
	public TransformableMarkupAnnotation(k typeId, int iid)
	{
		super(typeId, iid);
		
		initDefaults();
	}
	
	public TransformableMarkupAnnotation(int iid)
	{
		super(k.FS_APATransformableMarkupAnnotation, iid);
		
		initDefaults();
	}
	
	private void initDefaults()
	{
		m_transform = new AffineTransform();
		m_originalRect = new Rect();
	}
	
	@Override
	public k owningClassOfProperty(k key)
	{
		k owner;
		
		// Only the two properties added here map to this class; any other key is answered by the
		// superclass.
		switch (key)
		{
		case FS_transform:
		case FS_originalRect:
			owner = k.FS_APATransformableMarkupAnnotation;
			break;
		default:
			owner = super.owningClassOfProperty(key);
			break;
		}
		
		return owner;
		
	}
	
	public static boolean makeTable(SQLiteEngine host) throws SQLException
	{
		SQLiteDatabase db = host.database();
		
		// ON CONFLICT IGNORE makes a second insert for an existing IID a silent no-op. The column
		// names must stay in step with load and update.
		db.execSQL("CREATE TABLE IF NOT EXISTS APATransformableMarkupAnnotation (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , transform_a REAL, transform_b REAL, transform_c REAL, transform_d REAL, transform_tx REAL, transform_ty REAL, originalRect_x REAL, originalRect_y REAL, originalRect_w REAL, originalRect_h REAL)");
		
		return true;
	}
	
    @Override
    public boolean load(SQLiteEngine host) throws SQLException
    {
    	if (!super.load(host))
    		return false;
    	
    	// A zero id means the object has no stored row, so there is nothing to query.
    	if (getPersistedId() == 0)
    		return false;
    	
    	SQLiteDatabase db = host.database();
    	Cursor cursor = db.query("APATransformableMarkupAnnotation", new String[]{"transform_a", "transform_b", "transform_c", "transform_d", "transform_tx", "transform_ty", "originalRect_x", "originalRect_y", "originalRect_w", "originalRect_h"}, "IID=?", new String[]{Integer.toString(getPersistedId())}, null, null, null);
    	
    	if (cursor == null)
    		return false;
    	
    	// Exactly one row is required; the IID primary key rules out two, so in practice this
    	// rejects a missing row.
    	if (cursor.getCount() != 1)
    	{
    		cursor.close();
    		return false;
    	}
    	
    	if (!cursor.moveToFirst())
    	{
    		cursor.close();
    		return false;
    	}
    	
    	// cpi follows the order of the projection array. For example, index 6 is originalRect_x,
    	// so reordering that array means reordering these reads.
    	int cpi = 0;
    	
		// Values are written into the existing objects directly rather than through the setters,
		// so loading does not call markModified.
		m_transform.setA(cursor.getFloat(cpi++));
		m_transform.setB(cursor.getFloat(cpi++));
		m_transform.setC(cursor.getFloat(cpi++));
		m_transform.setD(cursor.getFloat(cpi++));
		m_transform.setTx(cursor.getFloat(cpi++));
		m_transform.setTy(cursor.getFloat(cpi++));

		m_originalRect.setX(cursor.getFloat(cpi++));
		m_originalRect.setY(cursor.getFloat(cpi++));
		m_originalRect.setWidth(cursor.getFloat(cpi++));
		m_originalRect.setHeight(cursor.getFloat(cpi++));

    	cursor.close();
		return true;
    }
    
    @Override
    public boolean insert(SQLiteEngine host) throws SQLException
    {
    	if (!super.insert(host))
    		return false;
    	
    	if (getPersistedId() == 0)
    		return false;
    	
    	SQLiteDatabase db = host.database();
    	ContentValues cv = new ContentValues();
    	cv.put("IID", getPersistedId());
    	// Only the key is written; the ten value columns stay NULL until update runs.
    	db.insert("APATransformableMarkupAnnotation", null, cv);
    	
    	return true;
    }
    
    @Override
    public boolean remove(SQLiteEngine host) throws SQLException
    {
    	if (!super.remove(host))
    		return false;
    	
    	if (getPersistedId() == 0)
    		return false;
    	
    	SQLiteDatabase db = host.database();
    	// Removes this class's row after the superclass has removed its own data.
    	db.delete("APATransformableMarkupAnnotation", "IID=" + getPersistedId(), null);
    	
    	return true;
    }
    
    @Override
    public boolean update(SQLiteEngine host) throws SQLException
    {
    	if (!super.update(host))
    		return false;
    	
    	if (getPersistedId() == 0)
    		return false;
    	
    	SQLiteDatabase db = host.database();
    	ContentValues cv = new ContentValues();
    	
    	cv.put("transform_a", m_transform.getA());
    	cv.put("transform_b", m_transform.getB());
    	cv.put("transform_c", m_transform.getC());
    	cv.put("transform_d", m_transform.getD());
    	cv.put("transform_tx", m_transform.getTx());
    	cv.put("transform_ty", m_transform.getTy());

    	cv.put("originalRect_x", m_originalRect.getX());
    	cv.put("originalRect_y", m_originalRect.getY());
    	cv.put("originalRect_w", m_originalRect.getWidth());
    	cv.put("originalRect_h", m_originalRect.getHeight());

    	// Assumes insert already created the row; if none exists, nothing changes, yet the method
    	// still returns true.
    	db.update("APATransformableMarkupAnnotation", cv, "IID=" + getPersistedId(), null);
    	
    	return true;
    }
    
    private AffineTransform m_transform;
    private Rect m_originalRect;
}
