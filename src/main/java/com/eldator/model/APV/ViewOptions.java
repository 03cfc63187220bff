/*
 * Holds a set of viewer display and interaction settings as a persistable model object, and
 * mirrors them into one row of the APVViewOptions SQLite table keyed by the object's persisted id.
 * Each setter writes its field and calls markModified only when the value actually changes, so the
 * inherited modified flag tracks real edits. makeTable creates the table. insert adds a row
 * carrying only the id after the superclass insert succeeds, update writes every field into that
 * row, load reads the fields back in a fixed column order, and remove deletes the row after the
 * superclass removal succeeds. All four row operations skip this table and return false while the
 * persisted id is 0.
 */
package com.eldator.model.APV;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

/**
 * Each property below pairs a private field with a getter and a change-checking setter, and each
 * field matches a column of the same name. The values set by initDefaults apply until load copies
 * a stored row over them.
 */
public class ViewOptions extends ModelObject {
    
    private boolean m_showBookmarks;
    
    public boolean getShowBookmarks () {
        return (m_showBookmarks);
    }

    /**
     * Comparing first means that passing the current value leaves the modified flag alone. For
     * example, calling this with true on a fresh object, whose default is already true, never
     * reaches markModified.
     */
    public void setShowBookmarks (boolean showBookmarks) {
        if (m_showBookmarks != showBookmarks) {
            m_showBookmarks = showBookmarks;
            markModified();
        }
    }
    
    private boolean m_showLinks;
    
    public boolean getShowLinks () {
        return (m_showLinks);
    }

    public void setShowLinks (boolean showLinks) {
        if (m_showLinks != showLinks) {
            m_showLinks = showLinks;
            markModified();
        }
    }
    
    private boolean m_showPageLocator;

    public boolean getShowPageLocator () {
        return (m_showPageLocator);
    }

    public void setShowPageLocator (boolean showPageLocator) {
        if (m_showPageLocator != showPageLocator) {
            m_showPageLocator = showPageLocator;
            markModified();
        }
    }
    
    private boolean m_showPageNumber;
    
    public boolean getShowPageNumber () {
        return (m_showPageNumber);
    }

    public void setShowPageNumber (boolean showPageNumber) {
        if (m_showPageNumber != showPageNumber) {
            m_showPageNumber = showPageNumber;
            markModified();
        }
    }
    
    /**
     * horizontalScrollLocked and softScrollLock are stored independently, and nothing in this
     * class ties one to the other.
     */
    private boolean m_horizontalScrollLocked;
    
    public boolean getHorizontalScrollLocked () {
        return (m_horizontalScrollLocked);
    }

    public void setHorizontalScrollLocked (boolean horizontalScrollLocked) {
        if (m_horizontalScrollLocked != horizontalScrollLocked) {
            m_horizontalScrollLocked = horizontalScrollLocked;
            markModified();
        }
    }
    
    private boolean m_softScrollLock;
    
    public boolean getSoftScrollLock () {
        return (m_softScrollLock);
    }

    public void setSoftScrollLock (boolean softScrollLock) {
        if (m_softScrollLock != softScrollLock) {
            m_softScrollLock = softScrollLock;
            markModified();
        }
    }
    
    private boolean m_showAnnotations;
    
    public boolean getShowAnnotations () {
        return (m_showAnnotations);
    }

    public void setShowAnnotations (boolean showAnnotations) {
        if (m_showAnnotations != showAnnotations) {
            m_showAnnotations = showAnnotations;
            markModified();
        }
    }
    
    private boolean m_autoPopup;
    
    public boolean getAutoPopup () {
        return (m_autoPopup);
    }

    public void setAutoPopup (boolean autoPopup) {
        if (m_autoPopup != autoPopup) {
            m_autoPopup = autoPopup;
            markModified();
        }
    }
    
    private boolean m_disableNoncontiguousMarkup;
    
    public boolean getDisableNoncontiguousMarkup () {
        return (m_disableNoncontiguousMarkup);
    }

    public void setDisableNoncontiguousMarkup (boolean disableNoncontiguousMarkup) {
        if (m_disableNoncontiguousMarkup != disableNoncontiguousMarkup) {
            m_disableNoncontiguousMarkup = disableNoncontiguousMarkup;
            markModified();
        }
    }
    
    private boolean m_singlePageMode;
    
    public boolean getSinglePageMode () {
        return (m_singlePageMode);
    }

    public void setSinglePageMode (boolean singlePageMode) {
        if (m_singlePageMode != singlePageMode) {
            m_singlePageMode = singlePageMode;
            markModified();
        }
    }
    
    private boolean m_slideToChangePages;
    
    public boolean getSlideToChangePages () {
        return (m_slideToChangePages);
    }

    public void setSlideToChangePages (boolean slideToChangePages) {
        if (m_slideToChangePages != slideToChangePages) {
            m_slideToChangePages = slideToChangePages;
            markModified();
        }
    }
    
    private boolean m_regexpSearch;
    
    public boolean getRegexpSearch () {
        return (m_regexpSearch);
    }

    public void setRegexpSearch (boolean regexpSearch) {
        if (m_regexpSearch != regexpSearch) {
            m_regexpSearch = regexpSearch;
            markModified();
        }
    }
    
    private boolean m_disableSelectionMenuController;
    
    public boolean getDisableSelectionMenuController () {
        return (m_disableSelectionMenuController);
    }

    public void setDisableSelectionMenuController (boolean disableSelectionMenuController) {
        if (m_disableSelectionMenuController != disableSelectionMenuController) {
            m_disableSelectionMenuController = disableSelectionMenuController;
            markModified();
        }
    }
    
    private boolean m_enableSelectionLookup;
    
    public boolean getEnableSelectionLookup () {
        return (m_enableSelectionLookup);
    }

    public void setEnableSelectionLookup (boolean enableSelectionLookup) {
        if (m_enableSelectionLookup != enableSelectionLookup) {
            m_enableSelectionLookup = enableSelectionLookup;
            markModified();
        }
    }
    
    /**
     * Defaults to 0.0f, like maxZoomScale. Neither zoom setter checks the range or keeps the
     * minimum below the maximum, so any float, negatives included, is stored as given.
     */
    private float m_minZoomScale;
    
    public float getMinZoomScale () {
        return (m_minZoomScale);
    }

    /**
     * The float != test treats NaN as a change every time, because NaN never equals itself.
     * Setting NaN therefore calls markModified on each call, even when the field already holds
     * NaN.
     */
    public void setMinZoomScale (float minZoomScale) {
        if (m_minZoomScale != minZoomScale) {
            m_minZoomScale = minZoomScale;
            markModified();
        }
    }
    
    private float m_maxZoomScale;
    
    public float getMaxZoomScale () {
        return (m_maxZoomScale);
    }

    public void setMaxZoomScale (float maxZoomScale) {
        if (m_maxZoomScale != maxZoomScale) {
            m_maxZoomScale = maxZoomScale;
            markModified();
        }
    }
    
    /**
     * initDefaults does not assign this field, so a new object holds null here until the setter or
     * load supplies a value.
     */
    private String m_wristHeuristic;

    public String getWristHeuristic () {
        return (m_wristHeuristic);
    }

    public void setWristHeuristic (String wristHeuristic) {
        if (m_wristHeuristic != wristHeuristic) {
            m_wristHeuristic = wristHeuristic;
            markModified();
        }
    }
    
    private boolean m_toolbarInterface;
    
    public boolean getToolbarInterface () {
        return (m_toolbarInterface);
    }

    public void setToolbarInterface (boolean toolbarInterface) {
        if (m_toolbarInterface != toolbarInterface) {
            m_toolbarInterface = toolbarInterface;
            markModified();
        }
    }
    
    private boolean m_voiceOverAutoAdvancesPages;
    
    public boolean getVoiceOverAutoAdvancesPages () {
        return (m_voiceOverAutoAdvancesPages);
    }

    public void setVoiceOverAutoAdvancesPages (boolean voiceOverAutoAdvancesPages) {
        if (m_voiceOverAutoAdvancesPages != voiceOverAutoAdvancesPages) {
            m_voiceOverAutoAdvancesPages = voiceOverAutoAdvancesPages;
            markModified();
        }
    }
    
    private boolean m_autofadePageLocator;
    
    public boolean getAutofadePageLocator () {
        return (m_autofadePageLocator);
    }

    public void setAutofadePageLocator (boolean autofadePageLocator) {
        if (m_autofadePageLocator != autofadePageLocator) {
            m_autofadePageLocator = autofadePageLocator;
            markModified();
        }
    }
    
    /**
     * lockdownMode and sharingDisabled are plain stored flags. This class persists them but acts
     * on neither one itself.
     */
    private boolean m_lockdownMode;
    
    public boolean getLockdownMode () {
        return (m_lockdownMode);
    }

    public void setLockdownMode (boolean lockdownMode) {
        if (m_lockdownMode != lockdownMode) {
            m_lockdownMode = lockdownMode;
            markModified();
        }
    }
    
    private boolean m_sharingDisabled;
    
    public boolean getSharingDisabled () {
        return (m_sharingDisabled);
    }

    public void setSharingDisabled (boolean sharingDisabled) {
        if (m_sharingDisabled != sharingDisabled) {
            m_sharingDisabled = sharingDisabled;
            markModified();
        }
    }

    /**
     * Reports the fixed type id of this class, the same value the constructors without a type
     * argument pass to the superclass.
     */
    public k typeId () {
        return (k.FS_APVViewOptions);
    }

    /**
     * Each constructor calls initDefaults after the superclass constructor, so these defaults
     * replace Java's zero values. The variants taking a type let another type id reach the
     * superclass, and those taking iid hand that identifier on to it.
     */
    public ViewOptions () {
        super(k.FS_APVViewOptions);
        initDefaults();
    }

    public ViewOptions (k type) {
        super(type);
        initDefaults();
    }
    
    public ViewOptions (k type, int iid) {
        super(type, iid);
        initDefaults();
    }

    public ViewOptions (int iid) {
        super(k.FS_APVViewOptions, iid);
        initDefaults();
    }
    
    /**
     * Sets every property except wristHeuristic. Bookmarks, page locator, page number,
     * annotations, auto popup and slide-to-change-pages start on, and both zoom scales start at
     * 0.0f. Assigning the fields directly rather than through the setters keeps construction from
     * calling markModified.
     */
    private void initDefaults () {
        m_showBookmarks = true;
        m_showLinks = false;
        m_showPageLocator = true;
        m_showPageNumber = true;
        m_horizontalScrollLocked = false;
        m_softScrollLock = false;
        m_showAnnotations = true;
        m_autoPopup = true;
        m_disableNoncontiguousMarkup = false;
        m_singlePageMode = false;
        m_slideToChangePages = true;
        m_regexpSearch = false;
        m_disableSelectionMenuController = false;
        m_enableSelectionLookup = false;
        m_minZoomScale = 0.0f;
        m_maxZoomScale = 0.0f;
        m_toolbarInterface = false;
        m_voiceOverAutoAdvancesPages = false;
        m_autofadePageLocator = false;
        m_lockdownMode = false;
        m_sharingDisabled = false;
    }

    /**
     * Answers which type declares a given property key. The 22 keys listed here, one per field,
     * map to this class's type id, and any other key goes to the superclass. A property added to
     * this class therefore needs a case here as well as a column in makeTable, load and update.
     */
    @Override
    public k owningClassOfProperty(k prop) {
        
        k result;

        switch (prop) {
            case FS_showBookmarks:
            case FS_showLinks:
            case FS_showPageLocator:
            case FS_showPageNumber:
            case FS_horizontalScrollLocked:
            case FS_softScrollLock:
            case FS_showAnnotations:
            case FS_autoPopup:
            case FS_disableNoncontiguousMarkup:
            case FS_singlePageMode:
            case FS_slideToChangePages:
            case FS_regexpSearch:
            case FS_disableSelectionMenuController:
            case FS_enableSelectionLookup:
            case FS_minZoomScale:
            case FS_maxZoomScale:
            case FS_wristHeuristic:
            case FS_toolbarInterface:
            case FS_voiceOverAutoAdvancesPages:
            case FS_autofadePageLocator:
            case FS_lockdownMode:
            case FS_sharingDisabled:
                result = k.FS_APVViewOptions;
                break;

            default:
                result = super.owningClassOfProperty(prop);
                break;
        }

        return(result);
    }
    
    /**
     * Creates the table only if it is absent, so calling this against an existing database leaves
     * its rows and columns untouched. Booleans become INT, the zoom scales REAL and wristHeuristic
     * TEXT. Errors reach the caller as SQLException, and the method returns true whenever execSQL
     * returns.
     */
    public static boolean makeTable (SQLiteEngine engine) throws SQLException {
        SQLiteDatabase db = engine.database();
        
        String sqlCreate = "CREATE TABLE IF NOT EXISTS APVViewOptions ( "
            + " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
            + ", showBookmarks INT"
            + ", showLinks INT"
            + ", showPageLocator INT"
            + ", showPageNumber INT"
            + ", horizontalScrollLocked INT"
            + ", softScrollLock INT"
            + ", showAnnotations INT"
            + ", autoPopup INT"
            + ", disableNoncontiguousMarkup INT"
            + ", singlePageMode INT"
            + ", slideToChangePages INT"
            + ", regexpSearch INT"
            + ", disableSelectionMenuController INT"
            + ", enableSelectionLookup INT"
            + ", minZoomScale REAL"
            + ", maxZoomScale REAL"
            + ", wristHeuristic TEXT"
            + ", toolbarInterface INT"
            + ", voiceOverAutoAdvancesPages INT"
            + ", autofadePageLocator INT"
            + ", lockdownMode INT"
            + ", sharingDisabled INT"
            + ")";
        
        db.execSQL(sqlCreate);
        
        return(true);
    }

    /**
     * Copies one stored row into the fields and returns true only when the query yields exactly
     * one row. With id 0, a null cursor, zero rows or several rows, the fields keep their current
     * values and the result is false.
     */
    @Override
    public boolean load(SQLiteEngine engine) throws SQLException {
        boolean result;
        
        result = false;
        
        if (0 != getPersistedId()) {
            SQLiteDatabase db = engine.database();
            
            String[] columns = {
                "showBookmarks",
                "showLinks",
                "showPageLocator",
                "showPageNumber",
                "horizontalScrollLocked",
                "softScrollLock",
                "showAnnotations",
                "autoPopup",
                "disableNoncontiguousMarkup",
                "singlePageMode",
                "slideToChangePages",
                "regexpSearch",
                "disableSelectionMenuController",
                "enableSelectionLookup",
                "minZoomScale",
                "maxZoomScale",
                "wristHeuristic",
                "toolbarInterface",
                "voiceOverAutoAdvancesPages",
                "autofadePageLocator",
                "lockdownMode",
                "sharingDisabled"
            };
            String selection = "IID=?";
            // The id is bound as a selection argument in decimal string form; for example, id 42
            // becomes "42" for the IID=? placeholder.
            String[] parms = new String[]{Integer.toString(getPersistedId())};
            String groupBy = null;
            String orderBy = null;
            String having = null;
            
            // The cursor returns the columns in the order of the columns array, and the index++
            // reads below depend on that order. Adding or moving a column means changing both
            // lists together; otherwise each later field reads its neighbour's value.
            Cursor dbData = db.query("APVViewOptions", columns, selection, parms, groupBy, having, orderBy);
            
            if (null != dbData) {
                // Requiring exactly one row means that a missing row, like a duplicated one,
                // leaves the current values in place.
                if ((1 == dbData.getCount()) && (dbData.moveToFirst())) {
                    int index = 0;
                    
                    // Fields are assigned directly so loading does not mark the object modified.
                    m_showBookmarks = dbData.getInt(index++) != 0;
                    m_showLinks = dbData.getInt(index++) != 0;
                    m_showPageLocator = dbData.getInt(index++) != 0;
                    m_showPageNumber = dbData.getInt(index++) != 0;
                    m_horizontalScrollLocked = dbData.getInt(index++) != 0;
                    m_softScrollLock = dbData.getInt(index++) != 0;
                    m_showAnnotations = dbData.getInt(index++) != 0;
                    m_autoPopup = dbData.getInt(index++) != 0;
                    m_disableNoncontiguousMarkup = dbData.getInt(index++) != 0;
                    m_singlePageMode = dbData.getInt(index++) != 0;
                    m_slideToChangePages = dbData.getInt(index++) != 0;
                    m_regexpSearch = dbData.getInt(index++) != 0;
                    m_disableSelectionMenuController = dbData.getInt(index++) != 0;
                    m_enableSelectionLookup = dbData.getInt(index++) != 0;
                    // The zoom scales sit at indexes 14 and 15 of the columns array and are read
                    // with getFloat from their REAL columns.
                    m_minZoomScale = dbData.getFloat(index++);
                    m_maxZoomScale = dbData.getFloat(index++);
                    // wristHeuristic is the only text column, at index 16, between the zoom scales
                    // and toolbarInterface.
                    m_wristHeuristic = dbData.getString(index++);
                    m_toolbarInterface = dbData.getInt(index++) != 0;
                    m_voiceOverAutoAdvancesPages = dbData.getInt(index++) != 0;
                    m_autofadePageLocator = dbData.getInt(index++) != 0;
                    m_lockdownMode = dbData.getInt(index++) != 0;
                    m_sharingDisabled = dbData.getInt(index++) != 0;
                    
                    result = true;
                }
                
                // Closing comes after the row check, so the cursor is released both when the row
                // was read and when the row count did not match.
                dbData.close();
            }
        }
        
        return(result);
    }

    /**
     * Runs the superclass insert first and then checks the persisted id, so this table gets a row
     * only when the superclass insert returns true and the id is non-zero. The row holds nothing
     * but the IID; every settings column stays empty until update writes the values, so storing
     * the current settings takes insert followed by update.
     */
    @Override
    public boolean insert(SQLiteEngine engine) throws SQLException {
        boolean result = false;
        
        if (super.insert(engine)) {
            
            if (0 != getPersistedId()) {
                SQLiteDatabase db = engine.database();
                
                ContentValues values =  new ContentValues();
                values.put("IID", getPersistedId());
                
                db.insert("APVViewOptions", null, values);
                
                result = true;
            }
        }
        
        return(result);
    }
    
    /**
     * Deletes this table's row only after the superclass removal succeeds and the id is non-zero.
     * If the superclass removal returns false, the settings row is kept and the result is false.
     * The result is true once the delete is issued, even when no row matched.
     */
    @Override
    public boolean remove(SQLiteEngine engine) throws SQLException {
        boolean result = false;
        
        if (super.remove(engine)) {
            
            if (0 != getPersistedId()) {
                SQLiteDatabase db = engine.database();
                
                String whereClause = "IID=" + getPersistedId();
                
                db.delete("APVViewOptions", whereClause, null);
                
                result = true;
            }
        }
        
        return(result);
    }
    
    /**
     * Writes every field into the existing row for this id but never creates that row. For an id
     * whose row was never inserted, the update matches nothing and still returns true. Unlike
     * insert and remove, this method does not call the superclass method.
     */
    @Override
    public boolean update(SQLiteEngine engine) throws SQLException {
        boolean result = false;

        if (0 != getPersistedId()) {
            SQLiteDatabase db = engine.database();
            
            ContentValues values = new ContentValues();
            // ContentValues stores each Boolean so that SQLite receives 1 or 0 in the INT column,
            // which load turns back into a boolean by testing for non-zero.
            values.put("showBookmarks", m_showBookmarks);
            values.put("showLinks", m_showLinks);
            values.put("showPageLocator", m_showPageLocator);
            values.put("showPageNumber", m_showPageNumber);
            values.put("horizontalScrollLocked", m_horizontalScrollLocked);
            values.put("softScrollLock", m_softScrollLock);
            values.put("showAnnotations", m_showAnnotations);
            values.put("autoPopup", m_autoPopup);
            values.put("disableNoncontiguousMarkup", m_disableNoncontiguousMarkup);
            values.put("singlePageMode", m_singlePageMode);
            values.put("slideToChangePages", m_slideToChangePages);
            values.put("regexpSearch", m_regexpSearch);
            values.put("disableSelectionMenuController", m_disableSelectionMenuController);
            values.put("enableSelectionLookup", m_enableSelectionLookup);
            values.put("minZoomScale", m_minZoomScale);
            values.put("maxZoomScale", m_maxZoomScale);
            // A null wristHeuristic is put as a null value, which writes NULL into the TEXT
            // column.
            values.put("wristHeuristic", m_wristHeuristic);
            values.put("toolbarInterface", m_toolbarInterface);
            values.put("voiceOverAutoAdvancesPages", m_voiceOverAutoAdvancesPages);
            values.put("autofadePageLocator", m_autofadePageLocator);
            values.put("lockdownMode", m_lockdownMode);
            values.put("sharingDisabled", m_sharingDisabled);

            // The id is an int concatenated into the clause rather than bound, so the clause
            // always has the form IID=42.
            String whereClause = "IID=" + getPersistedId();
            
            db.update("APVViewOptions", values, whereClause, null);

            result = true;
        }
        
        return(result);
    }

}
