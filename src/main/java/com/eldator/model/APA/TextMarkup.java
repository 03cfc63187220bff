/*
 * Persists a text markup annotation in the APATextMarkup SQLite table, on top of the storage its
 * superclass keeps. The annotation holds a text type, an ordered list of TextArea objects and a
 * markup string. load, insert, remove and update each call the superclass version first, and stop
 * with false if that fails or the persisted id is 0. The areas column holds an array id rather
 * than the areas themselves: each row of AUModel_array links that id to one area's persisted id.
 * Setters and list mutators call markModified to flag the object as needing a save.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

import java.util.LinkedList;

public class TextMarkup extends MarkupAnnotation
{
    public TextMarkup()
    {
        super(k.FS_APATextMarkup);
        // Starts the text type at FS_INVALID, so a new object reports that value rather than null
        // until a type is set or loaded.
        initDefaults();
    }

    public TextMarkup(k i_type)
    {
        super(i_type);
        initDefaults();
    }

    public TextMarkup(k i_type, int i_persistedId)
    {
        super(i_type, i_persistedId);
        initDefaults();
    }

    public TextMarkup(int i_persistedId)
    {
        super(k.FS_APATextMarkup, i_persistedId);
        initDefaults();
    }

    private void initDefaults()
    {
        m_textType = k.FS_INVALID;
    }

    /**
     * Returns FS_APATextMarkup whatever type was passed to the constructor.
     */
    public k typeId()
    {
        return k.FS_APATextMarkup;
    }

    public k owningClassOfProperty(k i_property)
    {
        k ownerType;
        // Maps the three properties stored in this class's table to FS_APATextMarkup and defers
        // every other property to the superclass chain.
        switch (i_property)
        {
            case FS_textType:
            case FS_areas:
            case FS_markupText:
                ownerType = k.FS_APATextMarkup;
                break;
            default:
                ownerType = super.owningClassOfProperty(i_property);
                break;
        }
        return ownerType;
    }

    static public boolean makeTable(SQLiteEngine i_host) throws android.database.SQLException
    {
        SQLiteDatabase db = i_host.database();
        // IID is shared with the superclass rows, and ON CONFLICT IGNORE makes a second insert for
        // the same IID a silent no-op. The areas column stores an AUModel_array id, not a count.
        db.execSQL("CREATE TABLE IF NOT EXISTS APATextMarkup (" +
                    "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
                    ", textType TEXT" +
                    ", areas INT" +
                    ", markupText TEXT" +
                    ")" );
        return true;
    }


    private k    m_textType;
    public k getTextType()
    {
        return m_textType;
    }
    public void setTextType(k i_textType)
    {
        // Compares enum constants, so calling again with the current value does not mark the
        // object modified.
        if (m_textType != i_textType)
        {
            m_textType = i_textType;
            markModified();
        }
    }

    private LinkedList<TextArea> m_areas;
    public LinkedList<TextArea> getAreas()
    {
        return m_areas;
    }
    public int areasCount()
    {
        // A list that was never created counts as empty rather than throwing.
        return m_areas == null ? 0 : m_areas.size();
    }
    public TextArea areas(int i_index)
    {
        // Returns null both when no list exists and when the index is at or past the end.
        return (m_areas == null || i_index >= m_areas.size()) ? null : m_areas.get(i_index);
    }
    public void addToAreas(TextArea i_obj)
    {
        if (m_areas == null)
        {
            // The list is created lazily on first add, so it stays null for markups that never had
            // areas.
            m_areas = new LinkedList<TextArea>();
        }
        m_areas.add(i_obj);
        markModified();
    }
    public void insertInAreas(TextArea i_obj, int i_index)
    {
        if (m_areas == null)
        {
            m_areas = new LinkedList<TextArea>();
        }
        m_areas.add(i_index, i_obj);
        markModified();
    }
    public void removeFromAreas(TextArea i_obj)
    {
        if (m_areas != null)
        {
            // Removal uses equals, and markModified runs even when nothing matched.
            m_areas.remove(i_obj);
            markModified();
        }
    }
    public void removeFromAreas(int i_index)
    {
        if (m_areas != null)
        {
            m_areas.remove(i_index);
            markModified();
        }
    }
    public void resetAreas()
    {
        if (m_areas != null)
        {
            m_areas.clear();
            markModified();
        }
    }
    public void replaceInAreas(int i_index, TextArea i_obj)
    {
        m_areas.remove(i_index);
        m_areas.add(i_index, i_obj);
        markModified();
    }
    public boolean areasContains(TextArea i_obj)
    {
        // Matches by persisted id, or by identity for an unsaved area (id 0).
        if (m_areas != null)
        {
            for (TextArea obj : m_areas)
            {
                if (i_obj.equals(obj))
                {
                    return true;
                }
            }
        }
        return false;
    }



    private String m_markupText;
    public String getMarkupText()
    {
        return m_markupText;
    }
    public void setMarkupText(String i_markupText)
    {
        // Strings are compared by reference, so an equal string held in a different instance still
        // marks the object modified.
        if (m_markupText != i_markupText)
        {
            m_markupText = i_markupText;
            markModified();
        }
    }



    public boolean load(SQLiteEngine i_host)  throws android.database.SQLException
    {
        if (!super.load(i_host))
            return false;

        if (getPersistedId() == 0)
            return false;

        SQLiteDatabase db = i_host.database();
        Cursor cursor =
                db.query("APATextMarkup",
                        new String[] {  "textType", "areas", "markupText"
                        },
                        "IID=?",
                        new String[] { Integer.toString(getPersistedId()) },
                        null, null, null);

        if (cursor == null)
            return false;

        // Exactly one matching row is required, since IID is the primary key.
        if (cursor.getCount() != 1 || !cursor.moveToFirst())
        {
            cursor.close();
            return false;
        }


        // Column indexes follow the projection order: textType 0, areas 1, markupText 2.
        int dbIndex = 0;
        // The stored text is read as an enum name with the "FS_" prefix left off; a name that
        // matches no constant of k makes valueOf throw IllegalArgumentException. A NULL column
        // keeps the current type.
        String textType = cursor.getString(dbIndex++);
        if (textType != null)
            m_textType = Enum.valueOf(k.class, ("FS_" + textType));

        // An array id of 0 means the area list was never saved, so no member rows are read.
        int arrayId = cursor.getInt(dbIndex++);
        if (arrayId > 0)
        {
            boolean moreToLoad;

            int offset = 0;
            // Members are read in pages of 30. For 65 rows the queries return 30, 30 and 5, and
            // the short page stops the loop. For exactly 60 rows a third query returns 0 rows,
            // which also stops it.
            int limit = 30;
            do
            {
                moreToLoad = false;
                Cursor c = db.query("AUModel_array", new String[]{"object"}, "array=?", new String[]{Integer.toString(arrayId)}, null, null, null, "" + offset + ", " + limit);
                if (c != null)
                {
                    int arrayItems = c.getCount();
                    if (arrayItems > 0 && c.moveToFirst())
                    {
                        // Ids are copied out and the cursor closed before objectForId runs, so
                        // lookups don't happen while this page's cursor is open.
                        int[] values = new int[arrayItems];
                        for (int i = 0; i < arrayItems; i++)
                        {
                            values[i] = c.getInt(0);
                            c.moveToNext();
                        }
                        c.close();

                        for (int i = 0; i < arrayItems; i++)
                        {
                            // Ids that resolve to nothing, or to a non-TextArea object, are
                            // skipped. Found areas are appended to any areas already in memory,
                            // and each append marks the object modified.
                            ModelObject obj = i_host.objectForId(values[i]);
                            if (obj != null && obj instanceof TextArea)
                            {
                                obj = (TextArea) obj;
                                addToAreas((TextArea) obj);
                            }
                        }
                    } else
                        c.close();

                    if (arrayItems == limit)
                    {
                        moreToLoad = true;
                    }
                    offset += limit;
                }
            } while (moreToLoad);
        }

        // dbIndex is now 2, so this reads markupText from the outer cursor, which stays open
        // across the member queries.
        m_markupText = cursor.getString(dbIndex++);

        cursor.close();

        return true;
    }

    public boolean insert(SQLiteEngine i_host)  throws android.database.SQLException
    {
        if (!super.insert(i_host))
            return false;

        if (getPersistedId() == 0)
            return false;

        SQLiteDatabase db = i_host.database();
        ContentValues values = new ContentValues();
        // Only the id row is created here; textType, areas and markupText stay NULL until update
        // writes them.
        values.put("IID", getPersistedId());
            db.insert("APATextMarkup", null, values);
            return true;
    }

    public boolean remove(SQLiteEngine i_host)  throws android.database.SQLException
    {
        if (!super.remove(i_host))
            return false;

        if (getPersistedId() == 0)
            return false;

        SQLiteDatabase db = i_host.database();
        // Deletes only this class's row; the superclass already removed its own data.
        db.delete("APATextMarkup", "IID=" + getPersistedId(), null);
        return true;
    }

    public boolean update(SQLiteEngine i_host)  throws android.database.SQLException
    {
        if (!super.update(i_host))
            return false;

        if (getPersistedId() == 0)
            return false;

        SQLiteDatabase db = i_host.database();
        {
            ContentValues values = new ContentValues();
            // textType is written as the enum constant's full name.
            values.put("textType", m_textType.toString());

            values.put("markupText", m_markupText);

            db.update("APATextMarkup", values, "IID=" + getPersistedId(), null);
        }

        {
            Cursor cursor =
                db.query
                    (
                        "APATextMarkup",
                        new String[] {  "areas" },
                        "IID=?",
                        new String[] { Integer.toString(getPersistedId()) },
                        null, null, null
                    );
            if (cursor == null)
                return false;

            if (!cursor.moveToFirst())
            {
                cursor.close();
                return false;
            }
            int arrayId = cursor.getInt(0);
            cursor.close();

            // The first save of the list allocates a new array id and records it in this row; if
            // no row changes, update reports failure.
            if (arrayId == 0)
            {
                arrayId = i_host.newArrayId();
                if (arrayId == 0)
                    return false;

                ContentValues values = new ContentValues();
                values.put("areas", arrayId);

                int affectedRows = db.update("APATextMarkup", values, "IID=" + getPersistedId(), null);
                if (affectedRows != 1)
                    return false;
            }
            else
            {
                // Existing member rows are deleted so the loop below rewrites the whole list in
                // its current order. Zero deleted rows is accepted, since an empty list leaves no
                // members.
                int affectedRows = db.delete("AUModel_array", "array=" + arrayId, null);
                if (affectedRows < 0)
                    return false;
            }

            for (int i = 0; i < areasCount(); i++)
            {
                ModelObject obj = m_areas.get(i);
                // An area that is unsaved or modified is saved first, so its persisted id exists
                // before it is linked. An area that still has no positive id aborts the update.
                if (obj.getPersistedId() == 0 || obj.isModified())
                {
                    if (!i_host.addObject(obj))
                        return false;
                }
                if (obj.getPersistedId() <= 0)
                    return false;

                ContentValues values = new ContentValues();
                values.put("array", arrayId);
                values.put("object", obj.getPersistedId());
                // Each member row links the array id to one area id; a failed insert stops the
                // update and leaves the list partly written.
                long item = db.insert("AUModel_array", null, values);
                if (item == -1)
                    return false;
            }
        }

        return true;
    }

}
