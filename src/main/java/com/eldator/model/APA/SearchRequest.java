/*
 * Keeps a search request (query text, base page, base location point, a regular-expression flag
 * and an annotation-search flag) and stores it in the SQLite table APASearchRequest, one row per
 * persisted id. Each setter calls markModified only when its value changes. insert lets the
 * superclass assign the persisted id, then adds a row holding only IID; update then writes every
 * field into that row, and load reads them back. makeTable must run before these, and load, update
 * and remove do nothing here while the persisted id is 0.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.model.SQLiteEngine;

public class SearchRequest extends ModelObject {

    private String m_query;
    private int m_basePage;
    private Point m_baseLocation;
    private boolean m_queryIsRegularExpression;
    private boolean m_searchAnnotations;


    public k typeId() {
        return k.FS_APASearchRequest;
    }

    public String getQuery() {
        return m_query;
    }

    public void setQuery(String query) {
        // Strings are compared by reference, so an equal query in a different String object still
        // counts as a change and marks the object modified.
        if (m_query != query) {
            m_query = query;
            markModified();
        }
    }

    public int getBasePage() {
        return m_basePage;
    }

    public void setBasePage(int basePage) {
        if (m_basePage != basePage) {
            m_basePage = basePage;
            markModified();
        }
    }

    public Point getBaseLocation() {
        return m_baseLocation;
    }

    public void setBaseLocation(Point baseLocation) {
        // Compares coordinates rather than objects, so an equal point does not mark the object
        // modified; the passed Point itself is stored, so later changes to it also change this
        // request.
        if (m_baseLocation.getX() != baseLocation.getX() || m_baseLocation.getY() != baseLocation.getY()) {
            m_baseLocation = baseLocation;
            markModified();
        }
    }

    public boolean getQueryIsRegularExpression() {
        return m_queryIsRegularExpression;
    }

    public void setQueryIsRegularExpression(boolean queryIsRegularExpression) {
        if (m_queryIsRegularExpression != queryIsRegularExpression) {
            m_queryIsRegularExpression = queryIsRegularExpression;
            markModified();
        }
    }

    public boolean getSearchAnnotations() {
        return m_searchAnnotations;
    }

    public void setSearchAnnotations(boolean searchAnnotations) {
        if (m_searchAnnotations != searchAnnotations) {
            m_searchAnnotations = searchAnnotations;
            markModified();
        }
    }


    public SearchRequest() {
        super(k.FS_APASearchRequest);
        initDefaults();
    }

    public SearchRequest(k type) {
        super(type);
        initDefaults();
    }

    public SearchRequest(k type, int persistedId) {
        super(type, persistedId);
        initDefaults();
    }

    public SearchRequest(int persistedId) {
        super(k.FS_APASearchRequest, persistedId);
        initDefaults();
    }

    /**
     * m_query is left null until set or loaded; every constructor calls this so the other fields
     * always start from these values.
     */
    private void initDefaults() {
        m_basePage = 0;
        m_baseLocation = new Point();
        m_queryIsRegularExpression = false;
        m_searchAnnotations = false;
    }

    /**
     * The five search properties belong to this class; any other property is resolved by the
     * superclass.
     */
    public k owningClassOfProperty(k prop) {
        switch (prop) {
            case FS_query:
            case FS_basePage:
            case FS_baseLocation:
            case FS_queryIsRegularExpression:
            case FS_searchAnnotations:
                return k.FS_APASearchRequest;
            default:
                return super.owningClassOfProperty(prop);
        }
    }

    public static boolean makeTable(SQLiteEngine host) throws SQLException {
        // IF NOT EXISTS lets this run on every start; UNIQUE ON CONFLICT IGNORE makes a second
        // insert with the same IID leave the first row in place.
        host.database().execSQL(
                "CREATE TABLE IF NOT EXISTS APASearchRequest (" +
                        "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE" +
                        " , query TEXT" +
                        ", basePage INT" +
                        ", baseLocation_x REAL" +
                        ", baseLocation_y REAL" +
                        ", queryIsRegularExpression INT" +
                        ", searchAnnotations INT" +
                        ")"
        );
        return true;
    }

    public boolean load(SQLiteEngine host) throws SQLException {
        if (getPersistedId() == 0) return false;
        boolean status = false;
        SQLiteDatabase db = host.database();
        {
            // The projection order must match the colIdx reads below: query, basePage, x, y, then
            // the two flags.
            Cursor cur = db.query("APASearchRequest",
                    new String[]{"query", "basePage", "baseLocation_x", "baseLocation_y", "queryIsRegularExpression", "searchAnnotations"},
                    "IID=?",
                    new String[]{Integer.toString(getPersistedId())},
                    null, null, null);
            if (cur != null) {
                // Exactly one row is required; with no row, or with more than one, the fields stay
                // unchanged and false is returned.
                if (cur.getCount() == 1) {
                    if (cur.moveToFirst()) {
                        int colIdx = 0;
                        m_query = cur.getString(colIdx++);
                        m_basePage = cur.getInt(colIdx++);
                        m_baseLocation.setX(cur.getFloat(colIdx++));
                        m_baseLocation.setY(cur.getFloat(colIdx++));
                        // Flags are stored as integers, so any nonzero value reads as true.
                        m_queryIsRegularExpression = (cur.getInt(colIdx++) != 0);
                        m_searchAnnotations = (cur.getInt(colIdx++) != 0);
                        status = true;
                    }
                }
                // The cursor is closed whether or not a row was read.
                cur.close();
            }
        }
        return status;
    }

    public boolean insert(SQLiteEngine host) throws SQLException {
        boolean status = false;
        // The && stops early, so no row is added here when the superclass insert fails or leaves
        // the id at 0.
        status = super.insert(host) && getPersistedId() != 0;
        if (status) {
            SQLiteDatabase db = host.database();
            ContentValues v;
            {
                v = new ContentValues();
                v.put("IID", getPersistedId());
                // Only IID is written, so the other columns stay null until update runs.
                db.insert("APASearchRequest", null, v);
            }
        }
        return status;
    }

    public boolean remove(SQLiteEngine host) throws SQLException {
        boolean status = false;
        // The superclass row is removed first, and this table's row is deleted only if that
        // succeeds.
        status = super.remove(host) && getPersistedId() != 0;
        if (status) {
            SQLiteDatabase db = host.database();
            db.delete("APASearchRequest", "IID=" + getPersistedId(), null);
        }
        return status;
    }

    public boolean update(SQLiteEngine host) throws SQLException {
        boolean status = false;
        if (getPersistedId() == 0) return false;
        SQLiteDatabase db = host.database();
        ContentValues v;
        {
            v = new ContentValues();
            v.put("query", m_query);
            v.put("basePage", m_basePage);
            v.put("baseLocation_x", m_baseLocation.getX());
            v.put("baseLocation_y", m_baseLocation.getY());
            // Booleans are stored as 1 or 0, which load turns back into flags through its nonzero
            // test.
            v.put("queryIsRegularExpression", m_queryIsRegularExpression);
            v.put("searchAnnotations", m_searchAnnotations);
            // status becomes true even when no row has this IID and nothing is updated.
            db.update("APASearchRequest", v, "IID=" + getPersistedId(), null);
            status = true;
        }
        return status;
    }
}
