/*
 * Models one node of an outline tree: a title, a root flag, an ordered list of child nodes and an
 * optional Destination, all stored in SQLite. Setters and child-list changes call markModified so
 * that a later save knows to write the node. load reads the node's row from APAOutlineElement and
 * rebuilds its children from the shared AUModel_array table, using the host's objectForId. update
 * saves the destination and any new or modified children, writes the plain columns, then rewrites
 * the child array rows. insert creates only the row keyed by IID, and the other columns are filled
 * by update.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

import java.util.LinkedList;

public class OutlineElement extends PDFObject {
private String m_title;
private boolean m_isRoot;
/**
 * Created on the first add or insert; null means no children, which childrenCount and children
 * treat as an empty list.
 */
private LinkedList<OutlineElement> m_children;
private Destination m_destination;

@Override
public k typeId() {
    return k.FS_APAOutlineElement;
}

public String getTitle() {
    return m_title;
}

public void setTitle(String new_title) {
    if(m_title != new_title) {
        m_title = new_title;
        markModified();
    }
}
public boolean getIsRoot() {
	return m_isRoot;
}

public void setIsRoot(boolean new_isRoot) {
	if(m_isRoot != new_isRoot) {
		m_isRoot = new_isRoot;
		markModified();
	}
}
public LinkedList<OutlineElement> getChildren() {
	return m_children;
}

public int childrenCount() {
	return m_children==null?0:m_children.size();
}

public OutlineElement children(int index) {
	// Returns null instead of throwing when the index is at or past the end, or when no list
	// exists yet.
	return m_children==null||index>=m_children.size()?null:m_children.get(index);
}

public void addToChildren(OutlineElement new_children) {
	if(m_children==null)
		m_children=new LinkedList<OutlineElement>();
	m_children.add(new_children);
	markModified();
}

/**
 * location may range from 0 to the current size; inserting at the size appends.
 */
public void insertInChildren(OutlineElement new_children, int location) {
	if(m_children==null)
		m_children=new LinkedList<OutlineElement>();
	m_children.add(location, new_children);
	markModified();
}

public void removeFromChildren(OutlineElement old_children) {
	if(m_children!=null) {
        m_children.remove(old_children);
        markModified();
    }
}

public void removeFromChildren(int location) {
	if(m_children!=null) {
		m_children.remove(location);
		markModified();
	}
}

/**
 * Empties the list but keeps it allocated; does nothing when no list was ever created.
 */
public void resetChildren() {
	if(m_children!=null) {
		m_children.clear();
		markModified();
	}
}

public void replaceInChildren(int index, OutlineElement new_children) {
	m_children.remove(index);
	m_children.add(index, new_children);
	markModified();
}

public boolean childrenContains(OutlineElement obj) {
	boolean rval=false;
	if(m_children!=null) {
        for(OutlineElement tmp:m_children) {
            // Elements are matched by persisted id, or by identity while not yet persisted (id 0).
            if(obj.equals(tmp)) {
                rval=true;
                break;
            }
        }
    }
	return rval;
}
public Destination getDestination() {
	return m_destination;
}

public void setDestination(Destination new_destination) {
	m_destination = new_destination;
	markModified();
}
public OutlineElement() {
	super(k.FS_APAOutlineElement);
	initDefaults();
}

public OutlineElement(k type) {
	super(type);
	initDefaults();
}

public OutlineElement(k type, int persistedId) {
	super(type, persistedId);
	initDefaults();
}

public OutlineElement(int persistedId) {
	super(k.FS_APAOutlineElement, persistedId);
	initDefaults();
}

/**
 * m_children is left null here, so a fresh node has no list until a child is added.
 */
private void initDefaults() {
        m_isRoot=false;
        m_destination=null;
}

@Override
public k owningClassOfProperty(k property) {
	k tmp;
	// The four properties kept in this class's table are reported as owned here; any other
	// property is resolved by the superclass.
	switch(property) {
	case FS_destination:
	case FS_title:
	case FS_isRoot:
	case FS_children:
		tmp=k.FS_APAOutlineElement;
		break;
	default:
		tmp=super.owningClassOfProperty(property);
		break;
	}
	return tmp;
}

public static boolean makeTable(SQLiteEngine host) throws SQLException {
    boolean rval=true;
    SQLiteDatabase db=host.database();
    // children holds an array id that groups rows in AUModel_array, and destination holds the
    // Destination's persisted id, or 0 when there is none; an insert with a duplicate IID is
    // ignored because of the conflict clause.
    db.execSQL("CREATE TABLE IF NOT EXISTS APAOutlineElement (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , title TEXT, isRoot INT, children INT, destination INT)");
    return rval;
}
@Override
public boolean load(SQLiteEngine host) throws SQLException {
        int fieldIndex=0;
        boolean rval=super.load(host);
        if(!rval)
            return false;
        // An unpersisted node has no row to read, so loading stops after the superclass part.
        if(getPersistedId()==0)
            return false;
        SQLiteDatabase db=host.database();
        Cursor cursor=db.query("APAOutlineElement", new String[] {"title","isRoot","children","destination"}, "IID=?", new String[] {Integer.toString(getPersistedId())}, null, null, null);
        if(cursor==null)
            return false;
        if(cursor.getCount()!=1||!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        // Columns are read by position, so fieldIndex must advance in the same order as the names
        // in the projection array: title, isRoot, children, destination.
        m_title = cursor.getString(fieldIndex++);
        // update stores the boolean through ContentValues, which SQLite keeps as 0 or 1; any
        // nonzero value reads as true.
        m_isRoot = (cursor.getInt(fieldIndex++)==0)?false:true;
        int childrenId=cursor.getInt(fieldIndex++);
        if(childrenId>0) {
            // Children are stored in AUModel_array and read in pages of loadNumber rows
            int loadedObjects=0;
            int loadNumber=30;
            boolean loadMore;
            do {
                loadMore=false;
                // The limit string means offset then count. With 65 children the queries fetch
                // rows 0-29, 30-59 and 60-64; the last page returns 5 rows, fewer than 30, so the
                // loop stops. With exactly 60, a third query returns 0 rows and ends the loop.
                Cursor arrayCursor=db.query("AUModel_array", new String[]{"object"}, "array=?", new String[] {Integer.toString(childrenId)}, null, null, null, new StringBuilder().append(loadedObjects).append(", ").append(loadNumber).toString());
                if(arrayCursor!=null) {
                    int numberOfObjects=arrayCursor.getCount();
                    if(numberOfObjects>0&&arrayCursor.moveToFirst()) {
                        int [] ids = new int[numberOfObjects];
                        for(int i=0;i<numberOfObjects;++i,arrayCursor.moveToNext()) {
                            ids[i]=arrayCursor.getInt(0);
                        }
                        // The ids are copied out and the page cursor is closed before objectForId
                        // resolves any child.
                        arrayCursor.close();
                        ModelObject tmp;
                        for(int i=0;i<numberOfObjects;++i) {
                            tmp=host.objectForId(ids[i]);
                            // Ids that resolve to nothing, or to an object of another type, are
                            // skipped without error.
                            if(tmp!=null&&tmp instanceof OutlineElement)
                                addToChildren((OutlineElement)tmp);
                        }
                    } else
                        arrayCursor.close();
                    loadMore=(numberOfObjects==loadNumber);
                    loadedObjects+=loadNumber;
                }
            } while(loadMore);
        }
        // The destination id is the fourth column, read after the children block has consumed only
        // its own array id.
        int oid=cursor.getInt(fieldIndex++);
        m_destination=(Destination)host.objectForId(oid);
        cursor.close();
        return true;
}

@Override
public boolean insert(SQLiteEngine host) throws SQLException {
    boolean rval=super.insert(host);
    if(!rval)
        return false;
    if(getPersistedId()==0)
        return false;
    SQLiteDatabase db=host.database();
    ContentValues values;
    values=new ContentValues();
    values.put("IID", getPersistedId());
    // Only IID is written here; title, isRoot, children and destination stay empty until update
    // runs.
    db.insert("APAOutlineElement", null, values);
    return true;
}

@Override
public boolean remove(SQLiteEngine host) throws SQLException {
    boolean rval=super.remove(host);
    if(!rval)
        return false;
    if(getPersistedId()==0)
        return false;
    SQLiteDatabase db=host.database();
    db.delete("APAOutlineElement", "IID="+getPersistedId(), null);
    return true;
}

@Override
public boolean update(SQLiteEngine host) throws SQLException {
        boolean rval=super.update(host);
        if(!rval)
            return false;
        if(getPersistedId()==0)
            return false;
        // The destination is saved first so that a new Destination has a nonzero persisted id by
        // the time it is written into the destination column below.
        if(m_destination!=null&&(m_destination.getPersistedId()==0||m_destination.isModified())) {
            host.addObject(m_destination);
        }
        SQLiteDatabase db=host.database();
        ContentValues values;
        values=new ContentValues();
        values.put("title", m_title);
        values.put("isRoot", m_isRoot);
        values.put("destination", (m_destination==null)?0:m_destination.getPersistedId());
        db.update("APAOutlineElement", values, "IID="+getPersistedId(), null);

    // The children array id is not kept in memory, so it is read back from the row.
    Cursor cursor = db.query("APAOutlineElement", new String[] {"children"}, "IID=?", new String[] {Integer.toString(getPersistedId())}, null, null, null);
    if(cursor==null)
        return false;
    int arrayId;
    if(cursor.moveToFirst()) {
        arrayId=cursor.getInt(0);
    } else {
        cursor.close();
        return false;
    }
    cursor.close();
    // On a node's first save, a fresh array id is stored in its row. Exactly one row must change,
    // or the save fails.
    if(arrayId==0) {
        arrayId=host.newArrayId();
        if(arrayId==0)
            return false;
            ContentValues value=new ContentValues();
            value.put("children", arrayId);
            if(db.update("APAOutlineElement", value, "IID="+getPersistedId(), null)!=1)
                return false;
        } else {
            // An existing array is emptied first so that the rows inserted below match the current
            // list, including any children that were removed.
            int deleted=db.delete("AUModel_array", "array="+arrayId, null);
            if(deleted<0)
                return false;
        }
    //Add all of the children to the database
        for(int i=0;i<childrenCount();++i) {
            ModelObject tmp=m_children.get(i);
            // A child is saved through the host when it is new or modified, so that it has a
            // persisted id to reference. A child still at id 0 afterwards makes the whole update
            // return false.
            if((tmp.getPersistedId()==0||tmp.isModified())&&!host.addObject(tmp))
                return false;
            if(tmp.getPersistedId()>0) {
                values=new ContentValues();
                values.put("array", arrayId);
                values.put("object", tmp.getPersistedId());
                long rowId=db.insert("AUModel_array", null, values);
                if(rowId==-1)
                    return false;
            } else
                return false;
        }
    return true;
}
}
