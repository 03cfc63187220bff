/*
 * Persists a bookmark annotation's name in its own APABookmark table, keyed by IID, on top of
 * Annotation's persistence. Each of load, insert, remove and update first runs the superclass step
 * and stops with false if it fails or the persisted id is zero, then handles this table. The name
 * column is filled by update, not insert.
 */
package com.eldator.model.APA;

import com.eldator.fixedStrings.k;
import com.eldator.model.SQLiteEngine;

public class Bookmark extends Annotation {
   public k typeId() {
      return k.FS_APABookmark;
   }

   //Standard persistency methods
   private String m_name;
   public String getName() { return this.m_name; }
   public void setName(String _value) { if (m_name != _value) { m_name = _value; markModified(); } }

   /**
    * Maps a property id to the class whose table stores it: FS_name belongs here, and every other
    * id is resolved up the superclass chain.
    */
   public k owningClassOfProperty(k propertyId) {
      k ret;
      
      switch(propertyId) {
         case FS_name:
            ret = k.FS_APABookmark;
            break;
         default:
            ret = super.owningClassOfProperty(propertyId);
            break;
      }

      return ret; }

   private void initDefaults() {
   }

   /**
    * The subclass argument lets derived classes pass their own type id; the constructors without
    * it use FS_APABookmark.
    */
   public Bookmark(k subclass, int persistedID) {
      super(subclass, persistedID);
      initDefaults();
   }

   public Bookmark(k subclass) {
      super(subclass);
      initDefaults();
   }

   public Bookmark(int persistedID) {
      super(k.FS_APABookmark, persistedID);
      initDefaults();
   }

   public Bookmark() {
      super(k.FS_APABookmark);
      initDefaults();
   }

   public static boolean makeTable(SQLiteEngine _host)
   throws android.database.SQLException
   {
      // Because the primary key ignores conflicts, a second row with an existing IID is silently
      // dropped rather than raising an error.
      _host.database().execSQL("CREATE TABLE IF NOT EXISTS APABookmark (" + "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , name TEXT" + ")");
      return true;
   }

   public boolean load(SQLiteEngine _host) throws android.database.SQLException
   {
      if (!super.load(_host)) return false;
      int _iid = getPersistedId();  // This is the search key
      if (_iid == 0) return false;
      android.database.sqlite.SQLiteDatabase _db = _host.database();
      String[] _cols = {"name" };
      android.database.Cursor _row = _db.query("APABookmark", _cols, "IID=?", new String[] { Integer.toString(_iid) }, null, null, null);
      if (_row == null) return false;
      // The do-while(false) acts as a breakable block, so any failed check falls through to the
      // single close and false return below.
      do {
         // Exactly one row must match the IID; zero or several matches count as failure.
         if (_row.getCount() != 1 || !_row.moveToFirst()) break;
         int _r = 0;
         m_name = _row.getString(_r++);
         _row.close();
         return true;

      } while (false);
      _row.close();
      return false;   // Should never get here unless no matching row
   }

   public boolean insert(SQLiteEngine _host) throws android.database.SQLException
   {
      if (!super.insert(_host)) return false;
      int _iid = getPersistedId();  // This is the search key
      if (_iid == 0) return false;
      android.database.sqlite.SQLiteDatabase _db = _host.database();
      android.content.ContentValues _x = new android.content.ContentValues();
      _x.put("IID", _iid);
      // Only the IID is written here, so name stays NULL in this table until update runs.
      _db.insert("APABookmark", null, _x);
      return true;
   }

   public boolean remove(SQLiteEngine _host) throws android.database.SQLException
   {
      if (!super.remove(_host)) return false;
      int _iid = getPersistedId();  // This is the search key
      if (_iid == 0) return false;
      android.database.sqlite.SQLiteDatabase _db = _host.database();
      // The subclass row is deleted only after the superclass removal has succeeded.
      _db.delete("APABookmark", "IID=" + getPersistedId(), null);
      return true;
   }

   public boolean update(SQLiteEngine _host) throws android.database.SQLException
   {
      if (!super.update(_host)) return false;
      int _iid = getPersistedId();  // This is the search key
      if (_iid == 0) return false;
      android.database.sqlite.SQLiteDatabase _db = _host.database();
      android.content.ContentValues _x = new android.content.ContentValues();
      // distinct properties of classes start here.
      
      _x.put("name", m_name);
      _db.update("APABookmark", _x, "IID=" + getPersistedId(), null);
      return true;
   }

}
// End Bookmark.java
