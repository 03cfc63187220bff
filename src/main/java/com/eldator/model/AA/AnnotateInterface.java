/*
 * Keeps an ordered list of Tab objects, a ToolbarSet and an active Tab, and saves them in SQLite.
 * Every mutator calls markModified so the object is known to need saving. The AAAnnotateInterface
 * row holds the ids of the two referenced objects and, in its tabs column, an array id. The tab
 * entries are rows of AUModel_array, pairing that array id with each tab's object id. insert
 * writes only the IID, so the field columns are filled by update, which first saves any unsaved or
 * modified children; load reads them back through host.objectForId.
 */
package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.AU.ToolbarSet;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

import java.util.LinkedList;

public class AnnotateInterface extends ModelObject {

    /**
     * Stays null until the first add or insert creates it, so every reader checks for null.
     */
    private LinkedList<Tab> m_tabs;
    private ToolbarSet m_toolbarSet;
    private Tab m_activeTab;

    public k typeId() {
        return k.FS_AAAnnotateInterface;
    }

    public LinkedList<Tab> getTabs(){
        return m_tabs;
    }



    public int tabsCount(){
        // Reports 0 when the list was never created.
        return m_tabs == null ? 0 : m_tabs.size();
    }


    public Tab tabs(int index){
        // An index at or past the end gives null, but a negative index reaches LinkedList.get,
        // which throws IndexOutOfBoundsException.
        return (m_tabs == null || index >= m_tabs.size()) ? null : m_tabs.get(index);
    }


    public void addToTabs(Tab tabs){
        if (m_tabs == null)
            m_tabs = new LinkedList<Tab>();


        // Duplicates are not filtered, so the same Tab can appear more than once.
        m_tabs.add( tabs);
        markModified();
    }


    public void insertInTabs(Tab tabs, int index){
        if (m_tabs == null)
            m_tabs = new LinkedList<Tab>();

        // The index may run from 0 to the current size; LinkedList.add throws outside that range.
        m_tabs.add(index, tabs);
        markModified();
    }


    public void removeFromTabs(Tab tabs){
        if (m_tabs != null) {
            // Removes only the first equal element, and the object is marked modified even when
            // nothing matched.
            m_tabs.remove(tabs);
            markModified();
        }
    }


    public void removeFromTabs(int index){
        if (m_tabs != null) {
            m_tabs.remove(index);
            markModified();
        }
    }


    public void resetTabs(){
        if (m_tabs != null) {
            m_tabs.clear();
            markModified();
        }
    }


    public void replaceInTabs(int index, Tab tabs){
        // Removing and then adding at the same index keeps every other tab in its place.
        m_tabs.remove(index);
        m_tabs.add(index, tabs);
        markModified();
    }

	/**
	 * Matches by persisted id, or by identity for an unsaved tab (id 0).
	 */
	public boolean tabsContains(Tab tabs){
		boolean found = false;
		if (m_tabs != null) {
			for(Tab cur : m_tabs)
				if (tabs.equals(cur)){
					found = true;
					break;
				}
		}
		return found;
	}



    public ToolbarSet getToolbarSet(){
        return m_toolbarSet;
    }

    public void setToolbarSet(ToolbarSet toolbarSet){
        m_toolbarSet = toolbarSet;
        markModified();
    }


    public Tab getActiveTab(){
        return m_activeTab;
    }

    public void setActiveTab(Tab activeTab){
        m_activeTab = activeTab;
        markModified();
    }

    public AnnotateInterface() {
        super(k.FS_AAAnnotateInterface);

        initDefaults();
    }

    public AnnotateInterface(k type) {
        super(type);

        initDefaults();
    }

    public AnnotateInterface(k type, int persistedId) {
        super(type, persistedId);

        initDefaults();
    }

    public AnnotateInterface(int persistedId) {
        super(k.FS_AAAnnotateInterface, persistedId);

        initDefaults();
    }

    /**
     * m_tabs is left alone here and stays null until a tab is added.
     */
    private void initDefaults(){
        m_toolbarSet = null;
        m_activeTab = null;

    }


    @Override
    public k owningClassOfProperty(k prop) {
        k theClass;
        // The three properties stored in this class's table resolve to it; anything else is handed
        // to the superclass.
        switch(prop){
            case FS_tabs:
            case FS_toolbarSet:
            case FS_activeTab:
                theClass = k.FS_AAAnnotateInterface;
                break;
            default:
                theClass = super.owningClassOfProperty(prop);
                break;
        }
        return theClass;
    }
    public static boolean makeTable(SQLiteEngine host) throws SQLException{
        // Each INT column holds a persisted id, tabs being an AUModel_array id rather than a tab;
        // 0 means nothing is linked.
        host.database().execSQL("CREATE TABLE IF NOT EXISTS AAAnnotateInterface (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , tabs INT, toolbarSet INT, activeTab INT)");
        return true;
    }

    @Override
    public boolean load(SQLiteEngine host) throws SQLException{
        // An object with persisted id 0 has no row to read.
        if (getPersistedId() == 0)
            return false;

        //Open the database
        SQLiteDatabase db = host.database();

        //Query the database
        Cursor c = db.query("AAAnnotateInterface",new String []{"tabs", "toolbarSet", "activeTab"}, "IID=?",
                new String[]{Integer.toString(getPersistedId())}, null, null, null);


        //Check the results
        if (c == null){
            return false;
        }else if (c.getCount() != 1 || !c.moveToFirst()){
            c.close();
            return false;
        }


        // cIndex steps through the columns in projection order, tabs, toolbarSet, activeTab, so
        // the reads below must stay in that order.
        int cIndex = 0;
      {

            //Get id of the collection
            int pid = c.getInt(cIndex++);

            Cursor ac;
            boolean moreToLoad;
            final int cEntireBatch = 30;
            int offset = 0;

            //Load the collection in batches
            if (pid > 0) do {
                moreToLoad = true; //Assume at least one more batch

                // The limit "offset, 30" skips offset rows and returns at most 30. With 65 entries
                // the queries at offsets 0, 30 and 60 return 30, 30 and 5, and the short batch
                // ends the loop; with exactly 60 a third query returns 0 and ends it.
                ac = db.query("AUModel_array", new String[]{"object"}, "array=?", new String[]{Integer.toString(pid)}, null, null, null, offset + ", " + cEntireBatch);
                if (ac != null) {
                    int count = ac.getCount();

                    if (count > 0 && ac.moveToFirst()) {
                        int ids[] = new int[count];
                        for (int i = 0; i < count; ++i) {
                            ids[i] = ac.getInt(0);

                            ac.moveToNext();
                        }
                        ac.close(); //Close the batch cursor before resolving the objects

                        for (int i = 0; i < count; ++i) {
                            ModelObject t = host.objectForId(ids[i]);
                            // Ids that resolve to nothing, or to something other than a Tab, are
                            // skipped. Loaded tabs are appended to any list already present, which
                            // is not cleared first.
                            if (t != null && t instanceof Tab) {
                                Tab cur = (Tab) t;

                                addToTabs( cur);
                            }
                        }
                    }else
                        ac.close();

                    if (count != cEntireBatch)
                        moreToLoad = false;

                    offset += cEntireBatch;


                }else {
                    moreToLoad = false;
                }
            }while (moreToLoad);



        }

        // The cast throws ClassCastException if the stored id resolves to an object of another
        // type.
        m_toolbarSet = (ToolbarSet)host.objectForId(c.getInt(cIndex++));

        m_activeTab = (Tab)host.objectForId(c.getInt(cIndex++));

        //Cleanup
        c.close();

        return true;
    }


    @Override
    public boolean insert(SQLiteEngine host) throws SQLException{
        boolean status = true;
        //Do parent stuff first
        status = super.insert(host);
        // IID is the persisted id, so nothing is written when the parent insert failed or left the
        // id at 0.
        if (!status || getPersistedId() == 0)
            return false;

        SQLiteDatabase db = host.database();

        //insert the record
        ContentValues values = new ContentValues();
        values.put("IID", getPersistedId());




        // Only IID is written, so the other columns stay null until update runs; the result of
        // this insert is not checked.
        db.insert("AAAnnotateInterface", null, values);


        return status;
    }

    @Override
    public boolean remove(SQLiteEngine host) throws SQLException{
        boolean status = true;
        //Do parent stuff first
        status = super.remove(host);
        if (!status || getPersistedId() == 0)
            return false;

        SQLiteDatabase db = host.database();

        //delete the record
        db.delete("AAAnnotateInterface", "IID=" + getPersistedId(), null);


        return status;
    }

    @Override
    public boolean update(SQLiteEngine host) throws SQLException{
        if (getPersistedId() == 0)
            return false;

        //Ensure child objects are persisted if needed
	if (m_toolbarSet != null &&
                (m_toolbarSet.getPersistedId() == 0 || m_toolbarSet.isModified())){
            host.addObject(m_toolbarSet);
        }
	
	if (m_activeTab != null &&
                (m_activeTab.getPersistedId() == 0 || m_activeTab.isModified())){
            host.addObject(m_activeTab);
        }
        SQLiteDatabase db = host.database();

        //update my local fields
        ContentValues values = new ContentValues();
        // A missing reference is stored as 0.
        values.put("toolbarSet", m_toolbarSet == null ? 0 : m_toolbarSet.getPersistedId());
	values.put("activeTab", m_activeTab == null ? 0 : m_activeTab.getPersistedId());
        db.update("AAAnnotateInterface", values, "IID=" + getPersistedId(), null);




        //Update "tabs"

        //Get the old id of the linked collection
        Cursor c = db.query("AAAnnotateInterface",new String []{"tabs"}, "IID=?",
                new String[]{Integer.toString(getPersistedId())}, null, null, null);
        if (c == null)
            return false;

        if (c.moveToFirst() == false){
            c.close();
            return false;
        }

        int arrayId = c.getInt(0);
        c.close();

        // On the first save of the collection a new array id is allocated and stored in the tabs
        // column. Otherwise the old entries are deleted, and in both cases every current tab is
        // then reinserted, so the stored array matches the list as it is now.
        if (arrayId == 0){
            //We need to create a new collection id and update my field
            arrayId = host.newArrayId();
            if (arrayId == 0)
                return false;
            values = new ContentValues();
            values.put("tabs", arrayId);
            if (db.update("AAAnnotateInterface", values, "IID=" + getPersistedId(), null) != 1)
                return false;
        }
        else{
            //We need to remove all the old array entries
            int ret = db.delete("AUModel_array", "array=" + arrayId, null);
            if (ret < 0)
                return false;
        }


        //Walk over all the items in the array and add them
        for(int i = 0; i < tabsCount(); ++i){

            ModelObject val = m_tabs.get(i);

            //First ensure the item has been persisted
            if ((val.getPersistedId() == 0 || val.isModified()) && !host.addObject(val) )
                return false;


            // After addObject each tab must have a positive id, or the entry would point at
            // nothing.
            if (val.getPersistedId() <= 0) return false;

            values = new ContentValues();
            values.put("array", arrayId);
            values.put("object", val.getPersistedId());
            // SQLiteDatabase.insert returns -1 on failure, and that stops the save partway through
            // the list.
            if (db.insert("AUModel_array", null, values) == -1)
                return false;


        }

        return true;
    }
}
