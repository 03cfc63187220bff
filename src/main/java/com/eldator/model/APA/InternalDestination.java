package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.model.SQLiteEngine;

/**
 * <p>
 * Model object describing an internal destination (target page, fit type and
 * destination area), persisted in a table named <code>APAInternalDestination</code>
 * </p>
 */
public class InternalDestination extends ModelObject
{

    private k         m_fitType;
    private int       m_page;
    private Point     m_topLeftPt;
    private Point     m_bottomRightPt;

    /**
     * Type id of this class.
     * @return <code>k.FS_APAInternalDestination</code>
     */
    public k typeId( )
    {
        return k.FS_APAInternalDestination;
    }

    // property accessors
    // --------------------------------------------

    /**
     * Accessor for <code>fitType</code> property.
     * @return current value of <code>fitType</code> property
     * 
     */
    public k getFitType( )
    {
        return m_fitType;
    }

    /**
     * Mutator for <code>fitType</code> property.
     * @param value  new value for property
     * 
     */
    public void setFitType( k value )
    {
        // Only an actual change marks the object modified. Assigning the current value does
        // nothing.
        if( m_fitType != value )
        {
            m_fitType = value;
            markModified();
        }
    }

    /**
     * Accessor for <code>page</code> property.
     * @return current value of <code>page</code> property
     * 
     */
    public int getPage( )
    {
        return m_page;
    }

    /**
     * Mutator for <code>page</code> property.
     * @param value  new value for property
     * 
     */
    public void setPage( int value )
    {
        // Only a different page number marks the object modified.
        if( m_page != value )
        {
            m_page = value;
            markModified();
        }
    }

    /**
     * Accessor for <code>topLeftPt</code> property.
     * @return current value of <code>topLeftPt</code> property
     * 
     */
    public Point getTopLeftPt( )
    {
        return m_topLeftPt;
    }

    /**
     * Mutator for <code>topLeftPt</code> property.
     * @param value  new value for property
     * 
     */
    public void setTopLeftPt( Point value )
    {
        // Compares coordinates rather than references, so a point equal to the current one leaves
        // the field and the modified state untouched. value must not be null. On a change the
        // caller's Point itself is kept, so later changes made through that reference alter this
        // object without markModified.
        if( m_topLeftPt.getX() != value.getX() ||
            m_topLeftPt.getY() != value.getY() )
        {
            m_topLeftPt = value;
            markModified();
        }
    }

    /**
     * Accessor for <code>bottomRightPt</code> property.
     * @return current value of <code>bottomRightPt</code> property
     * 
     */
    public Point getBottomRightPt( )
    {
        return m_bottomRightPt;
    }

    /**
     * Mutator for <code>bottomRightPt</code> property.
     * @param value  new value for property
     * 
     */
    public void setBottomRightPt( Point value )
    {
        // Same rule as setTopLeftPt: compare by coordinates, value must not be null, and the
        // caller's Point is kept by reference.
        if( m_bottomRightPt.getX() != value.getX() ||
            m_bottomRightPt.getY() != value.getY() )
        {
            m_bottomRightPt = value;
            markModified();
        }
    }


    // Constructors
    // -------------------------------------------------------

    /**
     * Creates a typed object with a type id of 
     * <code>k.FS_APAInternalDestination</code>
     */
    public InternalDestination( )
    {
        // allow base class to do its thing
        super(k.FS_APAInternalDestination);
        // Runs after super() so the fields are set whichever constructor is used.
        initDefaults();
    }

    /**
     * Creates a typed object with a <code>typeId</code> that is
     * derived from the specified <code>typeId</code>
     * <p>
     * Note: this constructor is strategically provided to allow derived
     * classes to declare their own typed objects successfully; client
     * code will find little of no use for this call
     * </p>
     * @param type  <code>typeId</code> of derived class
     * 
     */
    public InternalDestination( k type )
    {
        // allow base class to do its thing
        super( type );

        // initialize properties
        initDefaults();
    }

    /**
     * Creates a typed object with a type id of 
     * <code>k.FS_APAInternalDestination</code> and
     * a specified persisted id
     * @param persistedId  id to associated with persisted version of this object
     */
    public InternalDestination( int persistedId )
    {
        // allow base class to do its thing
        super( k.FS_APAInternalDestination, persistedId );

        // initialize defaults
        initDefaults();
    }

    /**
     * Creates a typed object with a <code>typeId</code> that is
     * derived from the specified <code>typeId</code>
     * <p>
     * Note: this constructor is strategically provided to allow derived
     * classes to declare their own typed objects successfully; client
     * code will find little of no use for this call
     * </p>
     * @param type         <code>typeId</code> of derived class
     * @param persistedId  persisted id. of this object
     * 
     */
    public InternalDestination( k type, int persistedId )
    {
        // allow base class to do its thing
        super( type, persistedId );

        // initialize properties
        initDefaults();
    }

    /**
     * Both points must be non-null from construction on, because the setters and load() call
     * methods on the current points.
     */
    private void initDefaults()
    {
        m_fitType = k.FS_INVALID;
        m_page = 0;
        m_topLeftPt = new Point();
        m_bottomRightPt = new Point();
    }

    /**
     * For typed objects, this function will identify which class a property
     * was defined in. A property that gets defined in a inherited class
     * is called a <b>derived property</b>
     * @param property  property id
     * @return          k typeId for class that 
     *                  property was defined in
     */
    @Override
    public k owningClassOfProperty( k property )
    {
        // A new property of this class must be added to these cases. Otherwise it falls to the
        // default branch and is reported as owned by the base class.
        k owner;

        // check derived properties
        // ----------------------------------------------------
        switch( property )
        {
            // properties for derived class
            // ----------------------------------------------------
            case FS_page:
            case FS_fitType:
            case FS_topLeftPt:
            case FS_bottomRightPt:
                owner = k.FS_APAInternalDestination;
                break;

            // inherit rest of properties
            // ----------------------------------------------------
            default:
                owner = super.owningClassOfProperty( property );
                break;
        }

        return owner;
    }

    /**
     * Creates a table capable of persisting a <code>InternalDestination</code>
     * @param host    <code>SQLiteEngine</code> that will house persisted version of 
     *                object
     * @return        <code>true</code> if successful, <code>false</code> otherwise
     * @throws        SQLException    if an SQL error occurs, exception describing that error
     *                                is thrown
     * 
     */
    public static boolean makeTable(SQLiteEngine host) 
                                                       throws SQLException
    {
        // IF NOT EXISTS makes repeated calls harmless. Errors surface as SQLException, so the
        // return value is always true.
        host.database().execSQL( SQLCreate );
        return true;
    }

    /**
     * Loads a persisted <code>InternalDestination</code> with a specified persisted id. 
     * @param host                  core data engine that owns this storage conduit
     * @return                      <code>true</code> if successful, <code>false</code> otherwise
     * @throws SQLException         if an SQL error occurs
     */
    @Override
    public boolean load( SQLiteEngine host ) 
                                                   throws SQLException
    {
        // Returns false and leaves the fields as they were when the id is 0, the query gives no
        // cursor, or the row count is not exactly 1. Loaded values go into the existing Point
        // objects in place, and markModified is not called.
        boolean success;

        // assume failure
        success = false;

        // we must make sure that we have a persisted id in order
        // to know which record to read
        if( getPersistedId() != 0 )
        {
            // setup for retrieve
            SQLiteDatabase     db;
            Cursor             cursor;
            String[]           where;
            String[]           cols;

            // get database interface
            db = host.database();

            // set criteria params
            where = new String[]
            {
                Integer.toString( getPersistedId() )
            };

            // set list of columns to retrieve
            cols = new String[]
            {
                f_fitType,
                f_page,
                f_topLeftPt_x,
                f_topLeftPt_y,
                f_bottomRightPt_x,
                f_bottomRightPt_y
            };

            // form query for persisted row
            cursor = db.query( 
                               // table to retrieve from
                               t_tablename,    
                
                               // list of columns to retrieve
                               cols,  

                               // criteria
                               f_IID + "=?",   

                               // parameters (to avoid malicious injections)
                               where,

                               // don't care about grouping
                               null,

                               // don't care about filtering
                               null,

                               // don't care about order
                               null
                             );

            // The cursor is closed in the finally block, after the row count and read have been
            // handled or when reading the row throws.
            if( cursor != null )
            {
                try
                {
                // if we don't load exactly one row
                // then something is wrong with the 
                // database; we can treat anything other
                // than one row as an non-existent row
                if( cursor.getCount() == 1 )
                {
                    // just in case....
                    if( cursor.moveToFirst() )
                    {
                        // Each read advances j, so these reads must follow the order of the cols
                        // array above: fitType 0, page 1, topLeftPt x 2 and y 3, bottomRightPt x 4
                        // and y 5. Adding a column in one place but not the other shifts every
                        // later value.
                        int j;     // column index

                        // read columns in query order
                        j = 0;           
                        // The stored text gets "FS_" put in front before lookup, so the column
                        // must hold a constant name of k without that prefix. Enum.valueOf throws
                        // IllegalArgumentException when no constant of k has the resulting name.
                        m_fitType = Enum.valueOf( k.class, "FS_" + cursor.getString(0+j++) );
                        m_page = cursor.getInt(0+j++);
                        m_topLeftPt.setX( cursor.getFloat(0+j++) );
                        m_topLeftPt.setY( cursor.getFloat(0+j++) );
                        m_bottomRightPt.setX( cursor.getFloat(0+j++) );
                        m_bottomRightPt.setY( cursor.getFloat(0+j++) );

                        // done
                        success = true;
                    }
                }
                
                }
                finally
                {
                    cursor.close();
                }
            }
        }

        return success;
    }

    /**
     * Inserts this object + data to a persisted table. The <code>getPersistedId()</code> will
     * be non-zero on success
     * @param host                  core data engine that owns this storage conduit
     * @return                      <code>true</code> if successful, <code>false</code> otherwise
     * @throws SQLException         if an SQL error occurs
     * 
     */
    @Override
    public boolean insert( SQLiteEngine host ) 
                                                     throws SQLException
    {
        // The base insert runs first because it supplies the persisted id this row is keyed on. If
        // it returns false, this table is not touched.
        boolean success;

        // assume failure
        success = false;

        // let base do it's thang
        if( super.insert( host ) )
        {
            // make sure we have a non-zero persisted id.
            if( getPersistedId() != 0 )
            {
                // setup for insert
                SQLiteDatabase     db;
                // Only the IID column is written here. fitType, page and the coordinates stay NULL
                // until update() runs. IID is declared UNIQUE ON CONFLICT IGNORE, so inserting an
                // id that already has a row leaves that row as it was, and this method still
                // returns true.
                ContentValues      cvs;

                // get database interface
                db = host.database();

                // get empty set of content values
                cvs = new ContentValues();

                // form content values to write out
                cvs.put( f_IID, getPersistedId() );

                // write out contents + data to database
                db.insert( 
                            // name of table to perform insert on
                            t_tablename, 

                            // no null column hack
                            null, 

                            // values to insert
                            cvs 
                         );

                // done
                success = true;
            }
        }

        return success;
    }

    /**
     * Removes contents of persisted table. 
     *  
     * It is assumed that this object is already in the table if a
     * persisted id is already in place.
     * @param host                  core data engine that owns this storage conduit
     * @return                      <code>true</code> if successful, <code>false</code> otherwise
     * @throws SQLException         if an SQL error occurs
     * 
     */
    @Override
    public boolean remove( SQLiteEngine host ) 
                                                     throws SQLException
    {
        // The base remove runs first. This table's row is deleted only when that succeeds and the
        // id is still non-zero. A delete that matches no row still returns true.
        boolean success;

        // assume failure
        success = false;

        // let base do it's thang
        if( super.remove( host ) )
        {
            // make sure we have a non-zero persisted id.
            if( getPersistedId() != 0 )
            {
                // setup for remove
                SQLiteDatabase     db;

                // get database interface
                db = host.database();
      
                // remove row
                db.delete( 
                              // name of table to remove from
                              t_tablename,  

                              // WHERE clause  
                              f_IID + "=" + getPersistedId(), 

                              // no where args
                              null
                         );

                // done
                success = true;
            }
        }

        return success;
    }


    /**
     * Updates the contents of the persisted table associated with this object. It is 
     * assumed that this object is already in the table.
     * @param host            core data engine that owns this storage conduit
     * @return                <code>true</code> if successful, <code>false</code> otherwise
     * @throws SQLException   if an SQL error occurs
     * 
     */
    @Override
    public boolean update( SQLiteEngine host ) throws SQLException
    {
        // Writes only this class's columns and does not call the base update. The row must already
        // exist: an update on an IID with no row changes nothing and still returns true. m_fitType
        // must be non-null here because toString() is called on it. It starts as k.FS_INVALID, but
        // setFitType does not reject null.
        boolean success;

        // assume failure
        success = false;

        // must have a persisted id. in order to know
        // which record to write to
        if( getPersistedId() != 0 )
        {
            // setup for update
            SQLiteDatabase        db;
            ContentValues         cvs;

            // get database interface
            db = host.database();

            // get empty set of content values
            cvs = new ContentValues();

            // form content values to write out
            cvs.put( f_fitType, m_fitType.toString() );
            cvs.put( f_page, m_page );
            cvs.put( f_topLeftPt_x, m_topLeftPt.getX() );
            cvs.put( f_topLeftPt_y, m_topLeftPt.getY() );
            cvs.put( f_bottomRightPt_x, m_bottomRightPt.getX() );
            cvs.put( f_bottomRightPt_y, m_bottomRightPt.getY() );

            // update table
            db.update( 
                             t_tablename,     // name of table to perform update on
                             cvs,             // new values
                             f_IID + "=" +     // WHERE
                              getPersistedId(), 
                             null             // no where args
                     );

            // done
            success = true;
        }

        return success;
    }

    // table fields
    static final String t_tablename = "APAInternalDestination";

    /**
     * These names are shared by SQLCreate and every query below. Renaming one affects only newly
     * created tables, because CREATE TABLE IF NOT EXISTS never alters a table that already exists.
     */
    static final String f_IID             = "IID";
    static final String f_fitType         = "fitType" ;
    static final String f_topLeftPt_x     = "topLeftPt_x";
    static final String f_topLeftPt_y     = "topLeftPt_y";
    static final String f_bottomRightPt_x = "bottomRightPt_x";
    static final String f_bottomRightPt_y = "bottomRightPt_y";
    static final String f_page            = "page";

    // SQL statements
    static private final String SQLCreate = "CREATE TABLE IF NOT EXISTS " + t_tablename + " (" + 
      "  " + f_IID      + " INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , " +
      f_fitType         + " TEXT, " +
      f_page            + " INT, " +
      f_topLeftPt_x     + " REAL, " +
      f_topLeftPt_y     + " REAL, " +
      f_bottomRightPt_x + " REAL, " +
      f_bottomRightPt_y + " REAL" +
      
      // end query
    ")" ;
}
