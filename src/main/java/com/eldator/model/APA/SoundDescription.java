/*
 * Describes an audio format (sampling rate, channel count, bits per sample per channel, encoding
 * and compression) and stores it in the APASoundDescription SQLite table, keyed by the persisted
 * id. Setters store a value and call markModified only when it differs from the current one.
 * insert runs the base insert and then adds a row holding only the IID, so the other columns stay
 * NULL until update writes all six. load reads them back by IID, and remove deletes the row after
 * the base removal. load, insert, remove and update each return false when the persisted id is 0.
 */
package com.eldator.model.APA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class SoundDescription extends ModelObject {

    public k typeId() {
        return k.FS_APASoundDescription;
    }

    private float m_samplingRate;
    public float getSamplingRate() {
        return m_samplingRate;
    }
    public void setSamplingRate(float value) {
        if(m_samplingRate != value) {
            m_samplingRate = value;
            markModified();
        }
    }

    private int m_channels;
    public int getChannels() {
        return m_channels;
    }
    public void setChannels(int value) {
        if(m_channels != value) {
            m_channels = value;
            markModified();
        }
    }

    private int m_bitsPerSamplePerChannel;
    public int getBitsPerSamplePerChannel() {
        return m_bitsPerSamplePerChannel;
    }
    public void setBitsPerSamplePerChannel(int value) {
        if(m_bitsPerSamplePerChannel != value) {
            m_bitsPerSamplePerChannel = value;
            markModified();
        }
    }

    private k m_encodingFormat;
    public k getEncodingFormat() {
        return m_encodingFormat;
    }
    public void setEncodingFormat(k value) {
        if(m_encodingFormat != value) {
            m_encodingFormat = value;
            markModified();
        }
    }

    private String m_compressionFormat;
    public String getCompressionFormat() {
        return m_compressionFormat;
    }
    public void setCompressionFormat(String value) {
        if(m_compressionFormat != value) {
            m_compressionFormat = value;
            markModified();
        }
    }

    private String m_compressionParameters;
    public String getCompressionParameters() {
        return m_compressionParameters;
    }
    public void setCompressionParameters(String value) {
        if(m_compressionParameters != value) {
            m_compressionParameters = value;
            markModified();
        }
    }


    public SoundDescription() {
        super(k.FS_APASoundDescription);

        initDefaults();
    }
    public SoundDescription(k classIdentifier) {
        super(classIdentifier);

        initDefaults();
    }
    public SoundDescription(k classIdentifier, int persistedId) {
        super(classIdentifier, persistedId);

        initDefaults();
    }
    public SoundDescription(int persistedId) {
        super(k.FS_APASoundDescription, persistedId);

        initDefaults();
    }

    /**
     * Every constructor calls this after the superclass constructor, giving a new object a rate of
     * 0, 1 channel, 8 bits and FS_Raw encoding; both compression strings stay null.
     */
    private void initDefaults() {
        m_samplingRate = 0;
        m_channels = 1;
        m_bitsPerSamplePerChannel = 8;
        m_encodingFormat = k.FS_Raw;
    }

    @Override
    public k owningClassOfProperty(k propertyName) {
        // The six properties declared here resolve to FS_APASoundDescription; any other name is
        // delegated to the superclass.
        k result;

        switch(propertyName) {
            case FS_samplingRate:
            case FS_channels:
            case FS_bitsPerSamplePerChannel:
            case FS_encodingFormat:
            case FS_compressionFormat:
            case FS_compressionParameters:
                result = k.FS_APASoundDescription;
                break;
            default:
                result = super.owningClassOfProperty(propertyName);
                break;
        }

        return result;
    }


    public static boolean makeTable(SQLiteEngine host) throws SQLException {
        SQLiteDatabase db = host.database();

        // IF NOT EXISTS lets this run on every start without failing on an existing table; IID
        // holds the persisted id shared with the base record.
        db.execSQL("CREATE TABLE IF NOT EXISTS APASoundDescription (" +
                "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE " +
                ", samplingRate REAL" +
                ", channels INT" +
                ", bitsPerSamplePerChannel INT" +
                ", encodingFormat TEXT" +
                ", compressionFormat TEXT" +
                ", compressionParameters TEXT" +
                ")");

        // Returns true whenever execSQL does not throw, so a false result never signals an SQL
        // failure.
        return true;
    }

    @Override
    public boolean load(SQLiteEngine host) throws SQLException {
        if(getPersistedId() == 0)
            return false;

        SQLiteDatabase db = host.database();

        // The column order here fixes the order of the index++ reads below; adding or reordering a
        // column means changing both.
        Cursor result = db.query("APASoundDescription",
                new String[] {
                        "samplingRate",
                        "channels",
                        "bitsPerSamplePerChannel",
                        "encodingFormat",
                        "compressionFormat",
                        "compressionParameters",
                },
                "IID=?",
                new String[] { Integer.toString(getPersistedId()) },
                null, null, null);

        if(result == null)
            return false;

        boolean success = false;

        // Only exactly one matching row counts as success; zero rows, or duplicates, leave the
        // fields untouched and return false.
        if(result.getCount() == 1 && result.moveToFirst()) {
            int index = 0;
            m_samplingRate = result.getFloat(index++);
            m_channels = result.getInt(index++);
            m_bitsPerSamplePerChannel = result.getInt(index++);
            // The stored text is prefixed with FS_ before the k.valueOf lookup, so a column
            // holding Raw resolves to FS_Raw.
            m_encodingFormat = k.valueOf("FS_" + result.getString(index++));
            m_compressionFormat = result.getString(index++);
            m_compressionParameters = result.getString(index++);

            // The cursor is closed on both branches so neither a hit nor a miss leaves it open.
            result.close();

            success = true;
        }
        else
            result.close();

        return success;
    }

    @Override
    public boolean insert(SQLiteEngine host) throws SQLException {
        boolean success = false;

        // The base insert runs first because the IID written here is the persisted id it leaves on
        // the object; a zero id afterwards means no row is added.
        if(super.insert(host)) {
            if(getPersistedId() != 0) {
                SQLiteDatabase db = host.database();

                ContentValues newClipRecord = new ContentValues();
                newClipRecord.put("IID", getPersistedId());
                // Only IID is written, so the data columns are NULL until update is called;
                // success does not depend on the result of db.insert.
                db.insert("APASoundDescription", null, newClipRecord);

                success = true;
            }
        }

        return success;
    }


    @Override
    public boolean remove(SQLiteEngine host) throws SQLException {
        boolean success = false;

        // This table's row is deleted only after the base removal reports success, so a failed
        // base removal leaves it in place.
        if(super.remove(host)) {
            if(getPersistedId() != 0) {
                SQLiteDatabase db = host.database();

                db.delete("APASoundDescription", "IID="+getPersistedId(), null);

                success = true;
            }
        }

        return success;
    }

    @Override
    public boolean update(SQLiteEngine host) throws SQLException {
        if(getPersistedId() == 0)
            return false;

        SQLiteDatabase db = host.database();

        ContentValues values = new ContentValues();
        values.put("samplingRate", m_samplingRate);
        values.put("channels", m_channels);
        values.put("bitsPerSamplePerChannel", m_bitsPerSamplePerChannel);
        values.put("encodingFormat", m_encodingFormat.toString());
        values.put("compressionFormat", m_compressionFormat);
        values.put("compressionParameters", m_compressionParameters);

        // All six columns are rewritten from the fields, whether or not they were modified; the
        // result is true even if no row matched the IID.
        db.update("APASoundDescription", values, "IID=" + getPersistedId(), null);

        return true;
    }
}
