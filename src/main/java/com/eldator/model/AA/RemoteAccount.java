/*
 * Persists one remote-account record (type, name, login, password, base URL, token, token secret)
 * in the SQLite table AARemoteAccount, keyed by the persisted id that ModelObject manages. Setters
 * flag the object through markModified. makeTable creates the table, insert reserves a row holding
 * only the id, update writes every column, load reads them back and remove deletes the row. Each
 * database method returns false when the persisted id is 0.
 */
package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class RemoteAccount extends ModelObject {

    public k typeId() {
        return k.FS_AARemoteAccount;
    }

    public k getAccountType() {
        return m_accountType;
    }

    public void setAccountType(k val) {
        // The setters compare references with != and call markModified only when the stored
        // reference changes, so passing the same object again does not flag the record.
        if (m_accountType != val) {
            m_accountType = val;
            this.markModified();
        }
    }

    public String getName() {
        return m_name;
    }

    public void setName(String val) {
        if (m_name != val) {
            m_name = val;
            this.markModified();
        }
    }

    public String getLogin() {
        return m_login;
    }

    public void setLogin(String val) {
        if (m_login != val) {
            m_login = val;
            this.markModified();
        }
    }

    public String getPassword() {
        return m_password;
    }

    public void setPassword(String val) {
        if (m_password != val) {
            m_password = val;
            this.markModified();
        }
    }

    public String getBaseURL() {
        return m_baseURL;
    }

    public void setBaseURL(String val) {
        if (m_baseURL != val) {
            m_baseURL = val;
            this.markModified();
        }
    }

    public String getToken() {
        return m_token;
    }

    public void setToken(String val) {
        if (m_token != val) {
            m_token = val;
            this.markModified();
        }
    }

    public String getTokenSecret() {
        return m_tokenSecret;
    }

    public void setTokenSecret(String val) {
        if (m_tokenSecret != val) {
            m_tokenSecret = val;
            this.markModified();
        }
    }

    /**
     * Every constructor runs initDefaults, so a new record starts with k.FS_INVALID as its account
     * type and null strings. The persistId variants hand the id to ModelObject.
     */
    public RemoteAccount() {
        super(k.FS_AARemoteAccount);
        initDefaults();
    }

    public RemoteAccount(k t) {
        super(t);
        initDefaults();
    }

    public RemoteAccount(k t, int persistId) {
        super(t, persistId);
        initDefaults();
    }

    public RemoteAccount(int persistId) {
        super(k.FS_AARemoteAccount, persistId);
        initDefaults();
    }

    private void initDefaults() {
        m_accountType = k.FS_INVALID;
    }

    /**
     * Claims exactly the seven properties stored in this table and defers every other property to
     * the superclass, so the result is k.FS_AARemoteAccount for those seven only.
     */
    @Override
    public k owningClassOfProperty(k property) {
        k type = k.FS_AARemoteAccount;

        switch (property) {
            case FS_accountType:
            case FS_name:
            case FS_login:
            case FS_password:
            case FS_baseURL:
            case FS_token:
            case FS_tokenSecret:
                break;
            default:
                type = super.owningClassOfProperty(property);
        }

        return type;
    }

    /**
     * IF NOT EXISTS makes repeated calls harmless. The method returns true whenever execSQL does
     * not throw. Because of ON CONFLICT IGNORE on IID, inserting an id that already exists is
     * dropped silently rather than raising an error.
     */
    public static boolean makeTable(SQLiteEngine dbOwner) throws SQLException {
        dbOwner.database().execSQL(
                "CREATE TABLE IF NOT EXISTS AARemoteAccount ("
                        + " IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE "
                        + ", accountType TEXT"
                        + ", name TEXT"
                        + ", login TEXT"
                        + ", password TEXT"
                        + ", baseURL TEXT"
                        + ", token TEXT"
                        + ", tokenSecret TEXT)"
        );

        return true;
    }

    @Override
    public boolean load(SQLiteEngine dbOwner) throws SQLException {
        // Id 0 means the object was never persisted, so no row is queried.
        if (getPersistedId() == 0) {
            return false;
        }
        SQLiteDatabase db = dbOwner.database();
        Cursor cursor = db.query(
                /*   table   */ "AARemoteAccount", new String[]{ // column names
                        "accountType", "name", "login", "password", "baseURL", "token", "tokenSecret"
                }, /* "where" clause  */
                "IID=?",  new String[]{ Integer.toString(getPersistedId()) }, null, // group by
                null, // having
                null); // order by

        if (cursor == null){
            return false;
        }
        // Anything other than exactly one matching row counts as a failed load, and the fields
        // keep their previous values.
        if (cursor.getCount() != 1 || !cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        // The reads advance index in the same order as the projection array, so columns must be
        // added or reordered in both places together.
        int index = 0;
        m_accountType = k.valueOf("FS_" + cursor.getString(index++));
        m_name = cursor.getString(index++);
        m_login = cursor.getString(index++);
        m_password = cursor.getString(index++);
        m_baseURL = cursor.getString(index++);
        m_token = cursor.getString(index++);
        m_tokenSecret = cursor.getString(index++);
        cursor.close();
        return true;
    }

    @Override
    public boolean insert(SQLiteEngine dbOwner) throws SQLException {
        // The superclass insert must succeed and assign a non-zero id first, because that id
        // becomes this row's IID.
        if (super.insert(dbOwner) == false || getPersistedId() == 0) {
            return false;
        }
        SQLiteDatabase db = dbOwner.database();
        ContentValues cv = new ContentValues();

        // Only the row id is written here; the columns are filled by update()
        cv.put("IID", getPersistedId());

        db.insert("AARemoteAccount", null, cv);
        return true;
    }

    @Override
    public boolean remove(SQLiteEngine dbOwner) throws SQLException {
        // The superclass remove runs before this table's row is deleted, and a failure there skips
        // the delete.
        if (super.remove(dbOwner) == false || getPersistedId() == 0) {
            return false;
        }
        SQLiteDatabase db = dbOwner.database();
        db.delete("AARemoteAccount", "IID=" + getPersistedId(), null);
        return true;
    }

    @Override
    public boolean update(SQLiteEngine dbOwner) throws SQLException {
        // Writes all seven columns at once, so update must follow insert for a new record. The
        // method returns true even if no row matches the IID.
        if (getPersistedId() == 0) {
            return false;
        }
        SQLiteDatabase db = dbOwner.database();
        ContentValues cv = new ContentValues();

        cv.put("accountType", m_accountType.toString());
        cv.put("name", m_name);
        cv.put("login", m_login);
        cv.put("password", m_password);
        cv.put("baseURL", m_baseURL);
        cv.put("token", m_token);
        cv.put("tokenSecret", m_tokenSecret);

        db.update("AARemoteAccount", cv, "IID=" + getPersistedId(), null);
        return true;
    }

    /**
     * These fields back the columns of the same names, and they are assigned directly by load
     * without calling markModified.
     */
    private k m_accountType;
    private String m_name;
    private String m_login;
    private String m_password;
    private String m_baseURL;
    private String m_token;
    private String m_tokenSecret;
 
}
