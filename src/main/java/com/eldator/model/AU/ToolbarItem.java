/*
 * Maps a toolbar entry to the AUToolbarItem SQLite table: a command, an optional linked model
 * object as parameter, and a dragging flag. Setters flag the object as modified; load, insert,
 * remove and update move its state to and from the row keyed by its persisted ID. Insert and
 * remove run the base-class step first, and the subclass row follows only if that succeeds. The
 * dragging flag is never written to the table, and the parameter is stored as the other object's
 * persisted ID. makeTable must have run before the other persistence calls.
 */
package com.eldator.model.AU;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class ToolbarItem extends ModelObject {
    public k typeId() { return k.FS_AUToolbarItem; }

    private k m_command = null;
    public k getCommand() { return m_command; }
    public void setCommand(k command) { if (m_command != command) { m_command = command; markModified(); }}

    private ModelObject m_parameter = null;
    public ModelObject getParameter() { return m_parameter; }
    /**
     * Unlike the other setters, this marks the object modified even when the same object is set
     * again.
     */
    public void setParameter(ModelObject parameter) { m_parameter = parameter; markModified(); }

    private boolean m_isDragging = false;
    public boolean getIsDragging() { return m_isDragging; }
    public void setIsDragging(boolean isDragging) { if (m_isDragging != isDragging) { m_isDragging = isDragging; markModified(); }}


    public ToolbarItem() { super(k.FS_AUToolbarItem); initDefaults(); }
    public ToolbarItem(k type) { super(type); initDefaults(); }
    public ToolbarItem(k type, int id) { super(type, id); initDefaults(); }
    public ToolbarItem(int id) { super(k.FS_AUToolbarItem, id); initDefaults(); }

    /**
     * Command starts as FS_INVALID rather than null, so update can call toString on it.
     */
    private void initDefaults() {
        m_command = k.FS_INVALID;
        m_parameter = null;
        m_isDragging = false;
    }

    @Override
    public k owningClassOfProperty(k propertyId) {
        k owningClass;
        switch (propertyId) {
            case FS_command:
            case FS_parameter:
            case FS_isDragging:
                owningClass = k.FS_AUToolbarItem;
                break;
            default:
                owningClass = super.owningClassOfProperty(propertyId);
                break;
        }
        return owningClass;
    }

    public static boolean makeTable(SQLiteEngine host) throws SQLException {
        SQLiteDatabase db = host.database();
        // On a duplicate IID the insert is silently ignored rather than failing; parameter holds
        // another object's persisted ID, with 0 for none.
        db.execSQL(
                "CREATE TABLE IF NOT EXISTS AUToolbarItem (" +
                        "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
                        ", command TEXT" +
                        ", parameter INT" +
                        ")");
        return true;
    }

    @Override
    public boolean load(SQLiteEngine host) throws SQLException {
        boolean result = false;
        if (this.getPersistedId() != 0) { // must have valid ID
            SQLiteDatabase db = host.database();
            Cursor cur = db.query(
                    "AUToolbarItem",
                    new String[] {
                            "command",
                            "parameter"},
                    "IID=?",
                    new String[] {Integer.toString(this.getPersistedId())},
                    null, null, null);
            if (cur != null) {
                // Only exactly one matching row counts; zero rows leave the fields unchanged and
                // the method returns false.
                if (cur.getCount() == 1 && cur.moveToFirst()) {
                    int idx = 0;
                    m_command = k.fixedStringForString(cur.getString(idx++));
                    // The stored ID is turned back into an object through the host.
                    m_parameter = host.objectForId(cur.getInt(idx++));
                    result = true;
                }
                cur.close();
            }
        }
        return result;
    }

    @Override
    public boolean insert(SQLiteEngine host) throws SQLException {
        boolean result = false;
        // The base insert must succeed first so that a nonzero persisted ID exists; only IID is
        // written here, and the command and parameter columns are filled by a later update.
        if (super.insert(host) && getPersistedId() != 0) {
            SQLiteDatabase db = host.database();
            ContentValues values = new ContentValues();
            values.put("IID", getPersistedId());
            db.insert("AUToolbarItem", null, values);
            result = true;
        }
        return result;
    }

    @Override
    public boolean remove(SQLiteEngine host) throws SQLException {
        boolean result = false;
        if (super.remove(host) && getPersistedId() != 0) {
            SQLiteDatabase db = host.database();
            db.delete("AUToolbarItem","IID="+getPersistedId(), null);
            result = true;
        }
        return result;
    }

    @Override
    public boolean update(SQLiteEngine host) throws SQLException {
        boolean result = false;
        if (this.getPersistedId() != 0) { // must have valid ID
            // A parameter with ID 0, or one with unsaved changes, is added through the host first,
            // so a nonzero ID is written below rather than 0.
            if (m_parameter != null && (m_parameter.getPersistedId() == 0 || m_parameter.isModified())) {
                host.addObject(m_parameter);
            }

            SQLiteDatabase db = host.database();
            ContentValues values = new ContentValues();
            values.put("command", m_command.toString());
            // A null parameter is stored as 0, matching the "none" value in the table.
            values.put("parameter",(m_parameter!=null)?m_parameter.getPersistedId():0);
            db.update("AUToolbarItem", values,"IID="+this.getPersistedId(), null);
            result = true;
        }
        return result;
    }
}
