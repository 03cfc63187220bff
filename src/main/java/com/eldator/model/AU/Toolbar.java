/*
 * Holds a toolbar's model state (an ordered list of ToolbarItem objects, a dock value, a location,
 * an edit-mode flag, a layout object and a name) and maps it to one row of the AUToolbar SQLite
 * table. Setters and list mutators call markModified. insert creates the row with only its IID,
 * update fills the columns and rewrites the items, and load reads them back by persisted id. Items
 * are not stored in the row itself: its items column holds an array id, and AUModel_array holds
 * one row per member. makeTable must have created the table before any of these run.
 */
package com.eldator.model.AU;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.model.SQLiteEngine;

import java.util.LinkedList;

public class Toolbar extends ModelObject {

    //Return Type property
    public k typeId() {  return k.FS_AUToolbar; }

    // "items" property - (array)
    private LinkedList<ToolbarItem> m_items;
    public LinkedList<ToolbarItem> getItems() { return m_items; }
    /**
     * getItems returns null until the first add or insert, and this reports 0 in that state.
     */
    public int itemsCount() { return m_items == null? 0 : m_items.size(); }
    /**
     * Returns null instead of throwing when no list exists or i is past the end.
     */
    public ToolbarItem items(int i) { return (m_items == null || i >= m_items.size())? null : m_items.get(i); }
    /**
     * The list is created lazily, so a toolbar that never had an item keeps m_items null.
     */
    public void addToItems(ToolbarItem obj) { if(m_items == null) m_items = new LinkedList<ToolbarItem>(); m_items.add(obj); markModified(); }
    /**
     * Shifts the item at i and later ones right; i equal to the current size appends.
     */
    public void insertInItems(ToolbarItem obj,int i) { if(m_items == null) m_items = new LinkedList<ToolbarItem>(); m_items.add(i,obj); markModified(); }
    /**
     * Removes the first element equal to obj, and calls markModified even if nothing matched.
     */
    public void removeFromItems(ToolbarItem obj) { if(m_items != null) { m_items.remove(obj); markModified(); } }
    public void removeFromItems(int idx) { if(m_items != null) { m_items.remove(idx); markModified(); } }
    public void resetItems() { if(m_items != null) { m_items.clear(); markModified(); } }
    /**
     * Requires an existing list and idx inside it; only the item at idx changes and the others
     * keep their positions.
     */
    public void replaceInItems(int idx,ToolbarItem obj) { m_items.remove(idx); m_items.add(idx,obj); markModified(); }
    /**
     * Items are matched by persisted id, or by identity for an unsaved item (id 0). A null obj
     * throws.
     */
    public boolean itemsContains(ToolbarItem obj) { if(m_items != null) { for (ToolbarItem item : m_items) { if(obj.equals(item)) return true; } } return false; }

    // "dock" property - (enum)
    private k m_dock;
    public k getDock() { return m_dock; }
    /**
     * Constants compare by identity, so setting the current value again does not mark the object
     * modified.
     */
    public void setDock(k enVal) { if(m_dock != enVal) { m_dock = enVal; markModified(); } }

    // "location" property - (point)
    private Point m_location;
    public Point getLocation() { return m_location; }
    /**
     * Change is judged per coordinate, so an equal point in a new instance is ignored and the old
     * object is kept; ptVal must not be null.
     */
    public void setLocation(Point ptVal) { if(m_location.getX() != ptVal.getX() || m_location.getY() != ptVal.getY()) { m_location = ptVal; markModified(); } }

    // "editMode" property - (bool)
    private boolean m_editMode;
    public boolean getEditMode() { return m_editMode; }
    public void setEditMode(boolean boolVal) { if(m_editMode != boolVal) { m_editMode = boolVal; markModified(); } }

    // "layout" property - (model)
    private ToolbarLayout m_layout;
    public ToolbarLayout getLayout() { return m_layout; }
    /**
     * Unlike the other setters, this marks the object modified even when the same layout is passed
     * again.
     */
    public void setLayout(ToolbarLayout objVal) { m_layout = objVal; markModified(); }

    // "name" property - (string)
    private String m_name;
    public String getName() { return m_name; }
    public void setName(String stringVal) { if(m_name != stringVal) { m_name = stringVal; markModified(); } }

    //Constructors
    public Toolbar() {
        super(k.FS_AUToolbar);
        // Every constructor ends in initDefaults, so dock starts as FS_INVALID and location as a
        // fresh Point, while name stays null.
        initDefaults();
    }
    public Toolbar(k typeId) {
        super(typeId);
        initDefaults();
    }
    public Toolbar(k typeId, int iid) {
        super(typeId, iid);
        initDefaults();
    }
    public Toolbar(int iid) {
        super(k.FS_AUToolbar, iid);
        initDefaults();
    }

    // create empty object
    private void initDefaults() {

        // "dock" property - (enum)
        m_dock = k.FS_INVALID;

        // "location" property - (point)
        m_location = new Point();

        // "editMode" property - (bool)
        m_editMode = false;

        // "layout" property - (model)
        m_layout = null;

    }

    //Returns the type id of the class that owns (defined) the passed property
    @Override
    public k owningClassOfProperty(k propertyId) {

        k ret = k.FS_INVALID;
        // Properties declared here answer FS_AUToolbar, and any other id is passed up to
        // ModelObject's lookup.
        switch(propertyId) {

            case FS_items:
            case FS_dock:
            case FS_location:
            case FS_editMode:
            case FS_layout:
            case FS_name:
                ret = k.FS_AUToolbar;
                break;
            default:
                ret = super.owningClassOfProperty(propertyId);
                break;

        }

        return ret;
    }
    
    //Make objects table
    public static boolean makeTable(SQLiteEngine engine) throws SQLException {

        // items holds an AUModel_array array id and layout holds a persisted object id, with 0
        // meaning none for both. UNIQUE ON CONFLICT IGNORE makes a second insert of the same IID a
        // silent no-op.
        SQLiteDatabase db = engine.database();

        // AUToolbar
        db.execSQL("CREATE TABLE IF NOT EXISTS AUToolbar ( "
                + " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
                + ", items INT"
                + ", dock TEXT"
                + ", location_x REAL"
                + ", location_y REAL"
                + ", editMode INT"
                + ", layout INT"
                + ", name TEXT"
                + ")");

        // Failures surface as SQLException from execSQL, so reaching this line always reports
        // true.
        return true;
    }

    @Override
    public boolean load(SQLiteEngine engine) throws SQLException {

        boolean ret = false;
        do {

            // An object without a persisted id has no row to read, so load returns false.
            if(getPersistedId() == 0) break;

            SQLiteDatabase db = engine.database();
            Cursor res = db.query("AUToolbar",
                    new String[]
                    {
                        // Columns
                        "items"
                        ,"dock"
                        ,"location_x"
                        ,"location_y"
                        ,"editMode"
                        ,"layout"
                        ,"name"
                    },"IID=?", new String[] { Integer.toString(getPersistedId()) }, null, null, null);
            if(res == null) break;
            // Zero matching rows and several matching rows both count as not found.
            if(res.getCount() != 1 || !res.moveToFirst()) {
                res.close();
                break;
            }

            // i walks the projection in order, so the reads below must follow the column list
            // exactly.
            int i = 0;
            // "items" property - (array)
            int arr = res.getInt(i++);
            // An array id of 0, which a NULL column also reads as, means no items were saved.
            if(arr > 0)
            {
                // Members are read in pages of 30 through SQLite's "offset, count" LIMIT form.
                // With 65 members the pages hold 30, 30 and 5 rows, and the short third page ends
                // the loop. With exactly 60, the third query returns 0 rows and ends it.
                int limit = 30;
                int offset = 0;
                while (true)
                {
                    boolean again = false;
                    Cursor ac = db.query("AUModel_array", new String[] { "object" }
                            , "array=?"
                            , new String[] { Integer.toString(arr) }
                            , null
                            , null
                            , null
                            , new StringBuilder(Integer.toString(offset)).append(", ").append(Integer.toString(limit)).toString());
                    if(ac != null)
                    {
                        int count = ac.getCount();
                        if(count > 0 && ac.moveToFirst())
                        {
                            // Ids are copied out and the cursor is closed before objectForId runs,
                            // so no page cursor stays open while the engine resolves objects.
                            int[] list = new int[count];
                            for(int j = 0; j < count; j++)
                            {
                                list[j] = ac.getInt(0);
                                ac.moveToNext();
                            }
                            ac.close();
                            for(int j = 0; j < count; j++)
                            {
                                ModelObject obj = engine.objectForId(list[j]);
                                // Ids that resolve to nothing or to another type are skipped. Kept
                                // items go through addToItems, which calls markModified for each.
                                if(obj == null || !(obj instanceof ToolbarItem)) continue;
                                addToItems((ToolbarItem)obj);
                            }
                        }
                        else
                            ac.close();

                        if(count == limit) again = true;
                        offset += limit;
                    }
                    if(!again) break;
                }
            }

            // "dock" property - (enum)
            try { m_dock = Enum.valueOf(k.class, "FS_" + res.getString(i++)); } catch (IllegalArgumentException e) { m_dock = k.FS_INVALID; }

            // "location" property - (point)
            m_location.setX(res.getFloat(i++));
            // If "FS_" plus the stored text names no constant of k, dock is set to FS_INVALID.
            m_location.setY(res.getFloat(i++));

            // "editMode" property - (bool)
            m_editMode = (res.getInt(i++) != 0);

            // "layout" property - (model)
            m_layout = (ToolbarLayout)engine.objectForId(res.getInt(i++));

            // "name" property - (string)
            m_name = res.getString(i++);

            res.close();
            // Reached only when exactly one row was found and every column was read.
            ret = true;

        } while (false);
        return ret;
    }

    @Override
    public boolean insert(SQLiteEngine engine)  throws SQLException {

        boolean ret = false;
        do {
            // The superclass insert runs first and must leave a nonzero persisted id, which
            // becomes this row's IID.
            if(!super.insert(engine)) break;
            if(getPersistedId() == 0) break;

            SQLiteDatabase db = engine.database();

            ContentValues values = new ContentValues();
            // Only IID is written. The property columns stay NULL until update fills them, so
            // items reads back as 0 until then.
            values.put("IID", getPersistedId());

            db.insert("AUToolbar", null, values);
            ret = true;

        } while (false);
        return ret;
    }

    @Override
    public boolean remove(SQLiteEngine engine)  throws SQLException {

        boolean ret = false;
        do {
            // The AUToolbar row is deleted only if the superclass removal succeeded.
            if(!super.remove(engine)) break;
            if(getPersistedId() == 0) break;

            SQLiteDatabase db = engine.database();
            db.delete("AUToolbar", "IID=" + getPersistedId(), null);
            ret = true;

        } while (false);
        return ret;
    }

    @Override
    public boolean update(SQLiteEngine engine)  throws SQLException {

        boolean ret = false;
        do {

            // Without a persisted id there is no row to update, so insert must have run first.
            if(getPersistedId() == 0) break;

            // Flush child objects
            // "layout" property - (model)
            if(m_layout != null && (m_layout.getPersistedId() == 0 || m_layout.isModified())) {
                // The layout is flushed before its id is read for the layout column, so a new or
                // changed layout is saved first.
                engine.addObject(m_layout);
            }

            SQLiteDatabase db = engine.database();
            ContentValues values = new ContentValues();
            // "dock" property - (enum)
            values.put("dock", m_dock.toString());
            // "location" property - (point)
            values.put("location_x", m_location.getX());
            values.put("location_y", m_location.getY());
            // "editMode" property - (bool)
            values.put("editMode", m_editMode);
            // "layout" property - (model)
            values.put("layout", m_layout == null? 0 : m_layout.getPersistedId());
            // "name" property - (string)
            values.put("name", m_name);
            // Execute
            db.update("AUToolbar", values, "IID=" + getPersistedId(), null);
            // "items" property - (array)
            Cursor res = db.query("AUToolbar", new String[] { "items" }, "IID=?", new String[] { Integer.toString(getPersistedId()) }, null, null, null);
            if(res == null) break;
            if(!res.moveToFirst()) {
                res.close();
                break;
            }
            {
                // The array id is read back from the row rather than cached, because insert leaves
                // it 0 and only this method assigns one.
                int arr = res.getInt(0);
                res.close();
                if(arr == 0)
                {
                    // On the first save an array id is allocated and stored in the row. A zero id,
                    // or an update that touches anything but one row, ends update with false.
                    arr = engine.newArrayId();
                    if(arr == 0) break;
                    ContentValues sub = new ContentValues();
                    sub.put("items", arr);
                    if(db.update("AUToolbar", sub, "IID=" + getPersistedId(), null) != 1)break;
                }
                else
                {
                    // Existing membership rows are dropped so the whole list can be rewritten
                    // below in its current order.
                    int deleted = db.delete("AUModel_array", "array=" + arr, null);
                    if(deleted < 0) break;
                }

                int i;
                // Each item is flushed through the engine if it is new or modified, then linked by
                // one AUModel_array row. A failed flush, a nonpositive id or a failed insert stops
                // the loop early.
                for(i = 0; i < itemsCount(); i++) {
                    // Flush array object
                    ModelObject obj = m_items.get(i);if(obj.getPersistedId() == 0 || obj.isModified()) { if(!engine.addObject(obj)) break; }
                    if(obj.getPersistedId() <= 0) break;

                    ContentValues sub = new ContentValues();
                    sub.put("array", arr);
                    sub.put("object", obj.getPersistedId());
                    if(db.insert("AUModel_array", null, sub) == -1)break;
                }
                // Stopping before the end means some item was not linked, so update returns false.
                if(i != itemsCount()) break;
            }

            ret = true;

        } while (false);
        return ret;
    }

}
