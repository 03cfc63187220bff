/*
 * Holds how a document view is laid out (page spacing, page-to-view scale, scroll offset, fit
 * modes, page counts and the visible page range) and stores part of that state in the SQLite table
 * APVLayoutData, keyed by the object's persisted id. Each setter writes only when the new value
 * differs and then calls markModified, so the inherited modified state follows real changes.
 * Persistence follows the base-class lifecycle: makeTable creates the table, insert adds a row
 * after super.insert succeeds, update writes the stored columns, load reads them back, and remove
 * deletes the row after super.remove succeeds.
 */
package com.eldator.model.APV;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.model.SQLiteEngine;
import com.eldator.model.Size;

/*
    stores information about how the view is currently displaying the document content
*/
public class LayoutData extends ModelObject {

    /// PROPERTY UTILITIES
    public k owningClassOfProperty(k eProperty) {
       // Every property listed here is reported as belonging to FS_APVLayoutData, and any other
       // value falls through to the base class, so a property added to this class must be listed
       // here or it is attributed to the parent.
       switch (eProperty) {
          case FS_pageSpacing:
          case FS_pageToViewScale:
          case FS_singlePageModePageIndex:
          case FS_viewOffset:
          case FS_horizontalNavigationLocked:
          case FS_lockOffset:
          case FS_isFitToWidth:
          case FS_isFitToHeight:
          case FS_initialized:
          case FS_numPages:
          case FS_unscaledContentSize:
          case FS_unscaledUnionOfPageSizes:
          case FS_unscaledRectIndex:
          case FS_visiblePageStart:
          case FS_visiblePageCount:
              return k.FS_APVLayoutData;
          default:
              return super.owningClassOfProperty(eProperty);
          }
    } // end -- owningClassOfProperty

    /// PROPERTIES
    public float m_pageSpacing;
    public float getPageSpacing() {
        return m_pageSpacing;
    }
    public void setPageSpacing(float fValue) {
        // Exact float comparison: only a changed value calls markModified, so setting the same
        // spacing again leaves the object unmodified.
        if(m_pageSpacing != fValue) {
            m_pageSpacing = fValue;
            markModified();
        }
    }

    public float m_pageToViewScale;
    public float getPageToViewScale() {
        return m_pageToViewScale;
    }
    public void setPageToViewScale(float fValue) {
        if(m_pageToViewScale != fValue) {
            m_pageToViewScale = fValue;
            markModified();
        }
    }

    public int m_singlePageModePageIndex;
    public int getSinglePageModePageIndex() {
        return m_singlePageModePageIndex;
    }
    public void setSinglePageModePageIndex(int iValue) {
        if(m_singlePageModePageIndex != iValue) {
            m_singlePageModePageIndex = iValue;
            markModified();
        }
    }

    public Point m_viewOffset;
    public Point getViewOffset() {
        return m_viewOffset;
    }
    public void setViewOffset(Point cValue) {
        // Compares coordinates rather than references, so a different Point with the same x and y
        // does not mark the object modified. When they differ, the caller's Point itself is
        // stored, not a copy, so later changes to that Point alter this offset without calling
        // markModified. Both m_viewOffset and cValue must be non-null.
        if(m_viewOffset.getX() != cValue.getX() || m_viewOffset.getY() != cValue.getY()) {
            m_viewOffset = cValue;
            markModified();
        }
    }

    public boolean m_horizontalNavigationLocked;
    public boolean getHorizontalNavigationLocked() {
        return m_horizontalNavigationLocked;
    }
    public void setHorizontalNavigationLocked(boolean bValue) {
        if(m_horizontalNavigationLocked != bValue) {
            m_horizontalNavigationLocked = bValue;
            markModified();
        }
    }

    public float m_lockOffset;
    public float getLockOffset() {
        return m_lockOffset;
    }
    public void setLockOffset(float fValue) {
        if(m_lockOffset != fValue) {
            m_lockOffset = fValue;
            markModified();
        }
    }

    public boolean m_isFitToWidth;
    public boolean getIsFitToWidth() {
        return m_isFitToWidth;
    }
    public void setIsFitToWidth(boolean bValue) {
        if(m_isFitToWidth != bValue) {
            m_isFitToWidth = bValue;
            markModified();
        }
    }

    public boolean m_isFitToHeight;
    public boolean getIsFitToHeight() {
        return m_isFitToHeight;
    }
    public void setIsFitToHeight(boolean bValue) {
        if(m_isFitToHeight != bValue) {
            m_isFitToHeight = bValue;
            markModified();
        }
    }

    public boolean m_initialized;
    public boolean getInitialized() {
        return m_initialized;
    }
    public void setInitialized(boolean bValue) {
        if(m_initialized != bValue) {
            m_initialized = bValue;
            markModified();
        }
    }

    public int m_numPages;
    public int getNumPages() {
        return m_numPages;
    }
    public void setNumPages(int iValue) {
        if(m_numPages != iValue) {
            m_numPages = iValue;
            markModified();
        }
    }

    public Size m_unscaledContentSize;
    public Size getUnscaledContentSize() {
        return m_unscaledContentSize;
    }
    public void setUnscaledContentSize(Size cValue) {
        // Uses the same width-and-height comparison as setViewOffset, and the given Size object is
        // kept by reference.
        if(m_unscaledContentSize.getWidth() != cValue.getWidth() || m_unscaledContentSize.getHeight() != cValue.getHeight()) {
            m_unscaledContentSize = cValue;
            markModified();
        }
    }

    public Size m_unscaledUnionOfPageSizes;
    public Size getUnscaledUnionOfPageSizes() {
        return m_unscaledUnionOfPageSizes;
    }
    public void setUnscaledUnionOfPageSizes(Size cValue) {
        if(m_unscaledUnionOfPageSizes.getWidth() != cValue.getWidth() || m_unscaledUnionOfPageSizes.getHeight() != cValue.getHeight()) {
            m_unscaledUnionOfPageSizes = cValue;
            markModified();
        }
    }

    public int m_unscaledRectIndex;
    public int getUnscaledRectIndex() {
        return m_unscaledRectIndex;
    }
    public void setUnscaledRectIndex(int iValue) {
        if(m_unscaledRectIndex != iValue) {
            m_unscaledRectIndex = iValue;
            markModified();
        }
    }

    public int m_visiblePageStart;
    public int getVisiblePageStart() {
        return m_visiblePageStart;
    }
    public void setVisiblePageStart(int iValue) {
        if(m_visiblePageStart != iValue) {
            m_visiblePageStart = iValue;
            markModified();
       }
    }

    public int m_visiblePageCount;
    public int getVisiblePageCount() {
        return m_visiblePageCount;
    }
    public void setVisiblePageCount(int iValue) {
        if(m_visiblePageCount != iValue) {
            m_visiblePageCount = iValue;
            markModified();
        }
    }

    
    /// INIT and DESTROY

    private void initDefaults() {
        // Defaults are 10 units between pages and a 1:1 page-to-view scale, and every other field
        // starts at zero or false.
        m_pageSpacing = 10f;
        m_pageToViewScale = 1f;
        m_singlePageModePageIndex = 0;
        // Point and Size objects are allocated here because the setters and load dereference them
        // and would throw on null.
        m_viewOffset = new Point();
        m_horizontalNavigationLocked = false;
        m_lockOffset = 0;
        m_isFitToWidth = false;
        m_isFitToHeight = false;
        m_initialized = false;
        m_numPages = 0;
        m_unscaledContentSize = new Size();
        m_unscaledUnionOfPageSizes = new Size();
        m_unscaledRectIndex = 0;
        m_visiblePageStart = 0;
        m_visiblePageCount = 0;
    } // end -- initDefaults

    /**
     * Each constructor runs the superclass constructor first and then initDefaults, so every field
     * is set whichever type id or persisted id is given.
     */
    public LayoutData() {
        super(k.FS_APVLayoutData);
        initDefaults();
    } // end -- init

    public LayoutData(k eTypeId) {
        super(eTypeId);
        initDefaults();
    } // end -- init

    /**
     * Passing a persisted id lets load find the existing row without inserting first.
     */
    public LayoutData(int iPersistedId) {
        super(k.FS_APVLayoutData, iPersistedId);
        initDefaults();
    } // end -- init

    public LayoutData(k eTypeId, int iPersistedId) {
        super(eTypeId, iPersistedId);
        initDefaults();
    } // end -- init

    public k typeId() {
        // Returns FS_APVLayoutData even when the object was built with a different eTypeId through
        // the constructors that take one.
        return k.FS_APVLayoutData;
    } // end -- typeId

    /// DATABASE OPERATIONS
    public static boolean makeTable(SQLiteEngine cDataObject) throws SQLException {
        SQLiteDatabase cDBObject = cDataObject.database();
        // IF NOT EXISTS lets this run every time without error, and ON CONFLICT IGNORE makes a
        // second insert with the same IID do nothing. Booleans are kept in INT columns as 0 or 1.
        cDBObject.execSQL("CREATE TABLE IF NOT EXISTS APVLayoutData (" +
                "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE ," +
                " pageSpacing REAL, pageToViewScale REAL, singlePageModePageIndex INT," +
                " viewOffset_x REAL, viewOffset_y REAL, horizontalNavigationLocked INT," +
                " lockOffset REAL, isFitToWidth INT, isFitToHeight INT)");
        return true;
    } // end -- makeTable

    public boolean load(SQLiteEngine cDataObject) throws SQLException {
        // An id of zero means the object was never inserted, so nothing is read and false is
        // returned.
        if (getPersistedId() != 0) {
            SQLiteDatabase cDBObject = cDataObject.database();
            Cursor cQuery = cDBObject.query("APVLayoutData",
                    new String[]{"pageSpacing", "pageToViewScale", "singlePageModePageIndex", "viewOffset_x",
                            "viewOffset_y", "horizontalNavigationLocked", "lockOffset", "isFitToWidth", "isFitToHeight"},
                    "IID=?", new String[]{Integer.toString(getPersistedId())}, null, null, null);
            if (cQuery != null) {
                // Anything other than exactly one matching row counts as failure, and the cursor
                // is still closed before false is returned.
                if (cQuery.getCount() == 1) {
                    if (cQuery.moveToFirst()) {
                        // Columns are read by position, so the projection order above and these
                        // reads must stay in step; for example, index 3 is viewOffset_x and index
                        // 5 is horizontalNavigationLocked.
                        int iColIndex = 0;
                        // Fields are assigned directly rather than through the setters, so loading
                        // does not call markModified.
                        m_pageSpacing = cQuery.getFloat(iColIndex++);
                        m_pageToViewScale = cQuery.getFloat(iColIndex++);
                        m_singlePageModePageIndex = cQuery.getInt(iColIndex++);
                        // The offset is updated in place on the existing Point, so any caller
                        // holding that Point sees the loaded values.
                        m_viewOffset.setX(cQuery.getFloat(iColIndex++));
                        m_viewOffset.setY(cQuery.getFloat(iColIndex++));
                        // The stored integer converts to a boolean: 0 is false and any other value
                        // is true.
                        m_horizontalNavigationLocked = cQuery.getInt(iColIndex++) != 0;
                        m_lockOffset = cQuery.getFloat(iColIndex++);
                        m_isFitToWidth = cQuery.getInt(iColIndex++) != 0;
                        m_isFitToHeight = cQuery.getInt(iColIndex++) != 0;
                        cQuery.close();
                        return true;
                    }
                }
                cQuery.close();
            }
        } // end -- if the object has been saved
        return false;
    } // end -- load

    public boolean insert(SQLiteEngine cDataObject) throws SQLException {
        // The id is checked only after super.insert returns true, and if it is still zero, false
        // is returned without touching this table.
        if(super.insert(cDataObject)) {
            if (getPersistedId() != 0) {
                SQLiteDatabase cDBObject = cDataObject.database();
                ContentValues cValues = new ContentValues();
                // Only the IID is written, so the layout columns stay NULL until update is called.
                cValues.put("IID", getPersistedId());
                // The result of this insert is not checked, so true is returned even when SQLite
                // ignores the row because the IID already exists.
                cDBObject.insert("APVLayoutData", null, cValues);
                return true;
            }
        } // end -- if we could insert into the super class
        return false;
    } // end -- insert

    public boolean remove(SQLiteEngine cDataObject) throws SQLException {
        // Base-class removal comes first, and the row here is deleted only when that succeeds and
        // the id is nonzero.
        if(super.remove(cDataObject)) {
            if (getPersistedId() != 0) {
                SQLiteDatabase cDBObject = cDataObject.database();
                // The id is an int concatenated into the where clause, so no quoting is needed.
                cDBObject.delete("APVLayoutData", "IID=" + getPersistedId(), null);
                return true;
            }
        }
        return false;
    } // end -- remove

    public boolean update(SQLiteEngine cDataObject) throws SQLException {
        // An unsaved object (id 0) is not written.
        if (getPersistedId() == 0)
            return false;
        // do the update here
        SQLiteDatabase cDBObject = cDataObject.database();
        // super.update is not called, so only this table's nine layout columns are written;
        // numPages, initialized, the unscaled sizes, the rect index and the visible page range
        // exist only in memory.
        ContentValues cValues = new ContentValues();
        cValues.put("pageSpacing", m_pageSpacing);
        cValues.put("pageToViewScale", m_pageToViewScale);
        cValues.put("singlePageModePageIndex", m_singlePageModePageIndex);
        cValues.put("viewOffset_x", m_viewOffset.getX());
        cValues.put("viewOffset_y", m_viewOffset.getY());
        // Boolean values are put as Boolean, which is stored as 1 or 0 in the INT columns that
        // load reads back.
        cValues.put("horizontalNavigationLocked", m_horizontalNavigationLocked);
        cValues.put("lockOffset", m_lockOffset);
        cValues.put("isFitToWidth", m_isFitToWidth);
        cValues.put("isFitToHeight", m_isFitToHeight);
        // Returns true whatever number of rows the update touched, including when no row with this
        // IID exists.
        cDBObject.update("APVLayoutData", cValues, "IID=" + getPersistedId(), null);
        return true;
    } // end -- update
}
