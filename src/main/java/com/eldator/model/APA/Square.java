package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.SQLiteEngine;

//------------------------------------------------------------------
   public class    Square

      extends MarkupAnnotation

//------------------------------------------------------------------
// implementation SQLiteResidency methods

{
//........................IF_typeId implementation...................

   public k typeId() { return k.FS_APASquare; }

/*----------------------------------------------------------------- <p>Getter
         Returns the pen width of the square. </p><p> &#160; </p>
 * @return the pen width
*/
   public float getPenWidth ()
   {
      return m_penWidth;
   }//end of method getPenWidth

/*----------------------------------------------------------------- <p>Setter
         The new pen width is compared to the current pen width and the
         pen width is updated only when changed. The <em>markModified</em>
         routine of the super is called on a change.
         </p><p> &#160; </p>
 * @param a_penWidth New pen width value.
*/
   public void setPenWidth ( float a_penWidth )
   {
      // Exact float comparison, so only a real change marks the object modified. NaN never equals
      // itself, so setting NaN marks it modified every time.
      if ( m_penWidth != a_penWidth ) {
         
         m_penWidth = a_penWidth;
         super.markModified();
         
      } //end of when the pen width value has changed.

      return;

   }//end of method setPenWidth
   
//--------------------------------------------------------- constructors

   public Square ()
   {
      super( k.FS_APASquare );
      initDefaults();
   }//end of constructor

   /**
    * Lets a subclass pass its own type id while keeping this table's row and defaults.
    */
   public Square ( k a_typeId )
   {
      super( a_typeId );
      initDefaults();
   }//end of constructor

   public Square ( k a_typeId, int a_persistedId )
   {
      super( a_typeId, a_persistedId );
      initDefaults();
   }//end of constructor

   public Square ( int a_persistedId )
   {
      super( k.FS_APASquare, a_persistedId );
      initDefaults();
   }//end of constructor

//-------------------------------------------------- allocation methods

   public  k owningClassOfProperty (k a_propId )
   {
      k property = k.FS_APASquare;
      switch ( a_propId ) {
         // penWidth is the only property stored in the APASquare table; every other property is
         // resolved by the superclass chain.
         case FS_penWidth: {
            property = k.FS_APASquare;
            break;
         }
         default: {
            property = super.owningClassOfProperty( a_propId );
         }
      }//end of cases covering properties
      
      return property;

   }//end of method owningClassOfProperty

//--------------------------------------------- SQLiteResidency methods

//.................................................................. make

 /**<p>This method executes the statements necessary to produce a table.
    * </p><p> &#160; </p>
    * @param a_host The persistent engine that manages access to the 
    *           SQLite database.
    * @return true when the table is created, otherwise false.
    */

   public static
   boolean makeTable (
      SQLiteEngine a_host
   )
   throws SQLException
   {
      // With ON CONFLICT IGNORE, inserting an IID that already exists is dropped without error and
      // the first row is kept. Failures surface as SQLException, never as a false return.
      a_host.database().execSQL(
         "CREATE TABLE IF NOT EXISTS APASquare (" + 
         "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
         ", penWidth REAL" +
         ")"
      );
      return true;

   }//end of method makeTable

//------------------------------------------------------------- initDefaults

   private void initDefaults()
   {
      // Every constructor ends here, so a new square starts with a pen width of 1 until load or
      // the setter replaces it.
      m_penWidth = 1;

      return;

   }//end of method initDefaults

   private float  m_penWidth;

 
//................................................................. load

   @Override
   public boolean load (
      SQLiteEngine a_host
   )
   throws SQLException
   {
      // The superclass loads first and supplies the persisted id. An id of 0 means no row has been
      // assigned yet.
      if ( !super.load( a_host ) ) {
         return false;

      }//end of when super fails to load.
      
      if ( getPersistedId() == 0 ) {
         
         return false;
         
      }//end of when the persistedId has not been assigned.

      SQLiteDatabase db = a_host.database();

      Cursor cursor = db.query(
         "APASquare", 
         new String[] {
            "penWidth"
         },// end of fields returned for new instance.
         "IID=?", 
         new String[] { 
            Integer.toString( getPersistedId() ) 
         },// end of substitutions for question marks in "where" expression.
         null, null, null
      );// end of query for new instance load.

      if ( cursor == null ) return false;

      // Zero rows and duplicate rows both count as a failed load.
      if ( cursor.getCount() != 1 ) {
         cursor.close();
         return false;

      }//end of when the persistedId is not unique

      if ( !cursor.moveToFirst() ) { 
         cursor.close();
         return false;
      }// end of when there is no row #0.

      int index = 0;
      // Column positions follow the projection order above, so index 0 is penWidth.
      m_penWidth = cursor.getFloat( index++ );
      cursor.close();
      return true;

   }//end of method load

//.................................................................. insert

   @Override
   public boolean insert (
      SQLiteEngine a_host
   )
   throws SQLException
   {
      if ( !super.insert( a_host ) ) {
         return false;

      }//end of when super fails to insert.
      if ( getPersistedId() == 0 ) {
         return false;

      }//end of when the IID has not been established.

      SQLiteDatabase db = a_host.database();
      
      ContentValues values = new ContentValues();
      // Only the IID key is written here; penWidth reaches the row through update.
      values.put( "IID", getPersistedId() );
      db.insert( "APASquare", null, values );
      return true;

   }//end of method insert

//................................................................. remove

   @Override
   public boolean remove (
      SQLiteEngine a_host
   )
   throws SQLException
   {
      // The superclass row goes first, and if it refuses, this table's row is kept.
      if ( !super.remove( a_host ) ){
         return false;

      }//end of when "parent" refuses to be deleted.
      if ( getPersistedId() == 0 ) { return false; }

      SQLiteDatabase db = a_host.database();
      db.delete( "APASquare", "IID=" + getPersistedId(), null );
      return true;

   }//end of method remove

//................................................................. update

   @Override
   public boolean update (
      SQLiteEngine a_host
   )
   throws SQLException
   {
      if ( !super.update( a_host ) ) {
         return false;

      }//end of when the "parent" does not update.
      if ( getPersistedId() == 0 ) { return false; }

      SQLiteDatabase db = a_host.database();
      ContentValues args = new ContentValues();
      args.put( "penWidth", m_penWidth );

      // Returns true whatever row count the update reports.
      db.update( "APASquare", args, "IID=" + getPersistedId(), null );

      return true;

   }//end of method update

}//end of class Square.java
