/*
 * Represents one annotation on a page and stores its properties in the APAAnnotation table, in a
 * row keyed by the same IID as the base PDFObject row. Each setter stores a new value and calls
 * markModified only when the value differs from the current one. Each persistence method first
 * runs the PDFObject version and works on this table only if that succeeds and a persisted id
 * exists. makeTable must run before any other database call, and insert writes only the IID, so an
 * update is needed before the other columns hold values.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.Data;
import com.eldator.model.Rect;
import com.eldator.model.SQLiteEngine;

/**
 * Annotation class, persisted in the APAAnnotation table.
 */
public class Annotation extends PDFObject {
	// Properties
	private int				m_page;
	private Rect	 		m_rect;
	private String			m_creator;	// The annotation's creator.
	private int				m_flags;
	private int				m_lastModified;
	private Data			m_appearanceStreamAsPDF;
	private boolean			m_importedAppearanceStream;
	/**
	 * Saved and loaded like any other property; setting it also goes through markModified, like
	 * every setter here.
	 */
	private boolean			m_dirty;	// is the annotation in the state needing to be saved?
	private boolean			m_deleted;	

	@Override
	public k typeId() {
		return k.FS_APAAnnotation;
	}	
	
	public int getPage() {
		return m_page;
	}
	
	public void setPage(int page_) {
		if (m_page != page_) {
			m_page = page_;
			markModified();
		}
	}
	
	public Rect getRect() {
		return m_rect;
	}
	
	/**
	 * rect_ must be non-null because its four fields are read to decide whether anything changed.
	 * The object itself is kept, not copied, so a later load writes into that same Rect.
	 */
	public void setRect(Rect rect_) {
		if ((m_rect.getX() != rect_.getX()) || (m_rect.getY() != rect_.getY()) ||
			(m_rect.getWidth() != rect_.getWidth()) || (m_rect.getHeight() != rect_.getHeight())) {
			m_rect = rect_;
			markModified();
		}
	}
	
	public String getCreator() {
		return m_creator;
	}
	
	public void setCreator(String creator_) {
		if (m_creator != creator_ ) {
			m_creator = creator_;
			markModified();
		}
	}
	
	public int getFlags() {
		return m_flags;
	}
	
	public void setFlags(int flags_) {
		if (m_flags != flags_) {
			m_flags = flags_;
			markModified();
		}
	}
	
	public int getLastModified() {
		return m_lastModified;
	}
	
	public void setLastModified(int modified_) {
		if (m_lastModified != modified_) {
			m_lastModified = modified_;
			markModified();
		}
	}
	
	public Data getAppearanceStreamAsPDF() {
		return m_appearanceStreamAsPDF;
	}

	public void setAppearanceStreamAsPDF(Data appearanceStream_) {
		if (m_appearanceStreamAsPDF != appearanceStream_) {
			m_appearanceStreamAsPDF = appearanceStream_;
			markModified();
		}
	}
	
	public boolean getImportedAppearanceStream() {
		return m_importedAppearanceStream;
	}

	public void setImportedAppearanceStream(boolean imported_) {
		if (m_importedAppearanceStream != imported_) {
			m_importedAppearanceStream = imported_;
			markModified();
		}
	}

	public boolean getDirty() {
		return m_dirty;
	}
	
	public void setDirty(boolean dirty_) {
		if (m_dirty != dirty_) {
			m_dirty = dirty_;
			markModified();
		}
	}
	
	public boolean getDeleted() {
		return m_deleted;
	}
	
	public void setDeleted(boolean deleted_) {
		if (m_deleted != deleted_) {
			m_deleted = deleted_;
			markModified();
		}
	}
	
	/**
	 * Every constructor calls initDefaults, which leaves m_creator and m_appearanceStreamAsPDF
	 * null.
	 */
	public Annotation() {
		super(k.FS_APAAnnotation);
		initDefaults();
	}
	
	public Annotation(k typeId_) {
		super(typeId_);
		initDefaults();
	}

	public Annotation(k typeId_, int iid_) {
		super(typeId_, iid_);
		initDefaults();
	}

	public Annotation(int iid_) {
		super(k.FS_APAAnnotation, iid_);
		initDefaults();
	}
	
	private void initDefaults() {
		m_page = 0;
		m_rect = new Rect( );
		m_flags = 0;
		m_lastModified = 0;
		m_importedAppearanceStream = false;
		m_dirty = false;
		m_deleted = false;
	}	
	
	/**
	 * The nine properties declared here map to FS_APAAnnotation, and any other id is passed up to
	 * PDFObject. For example, FS_flags gives FS_APAAnnotation.
	 */
	@Override
	public k owningClassOfProperty(k propertyId_) {
		k classId = k.FS_APAAnnotation;
		
		switch (propertyId_) {
			case FS_page:
			case FS_rect:
			case FS_creator:
			case FS_flags:
			case FS_lastModified:			
			case FS_appearanceStreamAsPDF:
			case FS_importedAppearanceStream:
			case FS_dirty:
			case FS_deleted:
				classId = k.FS_APAAnnotation;
				break;
			default:
				classId = super.owningClassOfProperty(propertyId_);
				break;
		}
		
		return classId;
	}	
	
	// Persistent methods
	public static boolean makeTable(SQLiteEngine engine_) throws SQLException {
		// The IID primary key uses ON CONFLICT IGNORE, so inserting an IID that already exists
		// leaves the old row and raises no error. Booleans are kept as INT columns, and the rect
		// as four REAL columns.
		engine_.database().execSQL("CREATE TABLE IF NOT EXISTS APAAnnotation (" +
				"  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
				", page INT" +
				", rect_x REAL" +
				", rect_y REAL" +
				", rect_w REAL" +
				", rect_h REAL" +
				", creator TEXT" +
				", flags INT" +
				", lastModified INT" +
				", appearanceStreamAsPDF BLOB" +
				", importedAppearanceStream INT" +
				", dirty INT" +
				", deleted INT)");
		return true;	
	}

	@Override
	public boolean load(SQLiteEngine engine_) throws SQLException {
		boolean retVal = false; 	// fail by default
		
		if (super.load(engine_)) {
			if (getPersistedId() != 0) {
				SQLiteDatabase db = engine_.database();
				// The cursor reads columns in the order of this projection. nIdx below walks that
				// same order, so a column added or moved must change both places together.
				Cursor cursor = db.query("APAAnnotation",
										new String[]{"page", "rect_x", "rect_y", "rect_w", "rect_h", "creator", "flags", "lastModified", "appearanceStreamAsPDF", "importedAppearanceStream", "dirty", "deleted"},
										"IID=?",
										new String[]{Integer.toString(getPersistedId())},
										null, null, null);
				if (cursor != null) {
					// The row is read only when exactly one row matches this IID. With no row, the
					// cursor is closed and the method returns false with the fields unchanged.
					if ((cursor.getCount() == 1) && (cursor.moveToFirst())) {
						int nIdx = 0;
						
						// Fields are assigned directly rather than through the setters, so loading
						// does not call markModified.
						m_page = cursor.getInt(nIdx++);
						m_rect.setX(cursor.getFloat(nIdx++));
						m_rect.setY(cursor.getFloat(nIdx++));
						m_rect.setWidth(cursor.getFloat(nIdx++));
						m_rect.setHeight(cursor.getFloat(nIdx++));
						m_creator = cursor.getString(nIdx++);
						m_flags = cursor.getInt(nIdx++);
						m_lastModified = cursor.getInt(nIdx++);
						byte[] appearanceStream = cursor.getBlob(nIdx++);
						// A NULL BLOB stays null instead of becoming an empty Data.
						m_appearanceStreamAsPDF = (appearanceStream == null) ? null : new Data(appearanceStream);
						// Any nonzero value reads as true. For example, 1 gives true and 0 gives
						// false, which matches how update stores booleans.
						m_importedAppearanceStream = (cursor.getInt(nIdx++) == 0) ? false : true;
						m_dirty = (cursor.getInt(nIdx++) == 0) ? false : true;
						m_deleted = (cursor.getInt(nIdx++) == 0) ? false : true;
						
						cursor.close();
						retVal = true;
					} else {
						// Cursor issue
						cursor.close();
					}
				}
			}
		}
		
		return retVal;
	}
	
	@Override
	public boolean insert(SQLiteEngine engine_) throws SQLException {
		boolean retVal = false; 	// fail by default
		
		if (super.insert(engine_)) {
			if (getPersistedId() != 0) {
				// The base (PDFObject) row exists; add this class's row
				SQLiteDatabase db = engine_.database();
				// Only the key is written, so every other column stays NULL until update writes
				// it.
				ContentValues values = new ContentValues();	     
			    values.put("IID", getPersistedId());     
			    db.insert("APAAnnotation", null, values);
			    retVal = true;
			} else {
				// Need a persisted Id...
			}
		}
		
		return retVal;
	}	

	
	@Override
	public boolean remove(SQLiteEngine engine_) throws SQLException {
		boolean retVal = false; 	// fail by default
		
		if (super.remove(engine_)) {
			if (getPersistedId() != 0) {
				// The base (PDFObject) row is removed; remove this class's row
				SQLiteDatabase db = engine_.database();
				// The id is appended straight into the WHERE clause. This only works because it is
				// an int.
				db.delete("APAAnnotation", "IID="+getPersistedId(), null);
				retVal = true;
			} else {
				// Need a persisted Id...
			}
		}
		
		return retVal;
	}
	
	@Override
	public boolean update(SQLiteEngine engine_) throws SQLException {
		boolean retVal = false; 	// fail by default
		
		if (super.update(engine_)) {
			if (getPersistedId() != 0) {
				SQLiteDatabase db = engine_.database();

				ContentValues values = new ContentValues();	     
			    values.put("page", m_page);     
			    values.put("rect_x", m_rect.getX());
			    values.put("rect_y", m_rect.getY());
			    values.put("rect_w", m_rect.getWidth());
			    values.put("rect_h", m_rect.getHeight());
			    values.put("creator", m_creator);
			    values.put("flags", m_flags);
			    values.put("lastModified", m_lastModified);
			    // A null appearance stream is written as SQL NULL, which load turns back into
			    // null.
			    values.put("appearanceStreamAsPDF", (m_appearanceStreamAsPDF == null) ? null : m_appearanceStreamAsPDF.getBytes());
			    values.put("importedAppearanceStream", m_importedAppearanceStream);
			    values.put("dirty", m_dirty);
			    values.put("deleted", m_deleted);
			    // All twelve columns are rewritten on every call, whether or not each one changed.
			    db.update("APAAnnotation", values, "IID=" + getPersistedId(), null);
				retVal = true;
			} else {
				// Need a persisted Id...
			}
		}
		
		return retVal;		
	}
}
