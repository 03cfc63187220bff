/*
 * Holds one document's metadata as a model object and stores it in the SQLite table
 * APIDocumentInformation, keyed by the object's persisted id. The metadata is page count,
 * identifiers, processing flags and stamps, permissions and language. Setters change a field and
 * call markModified only when the new value differs from the stored one. insert first lets the
 * parent class insert the object, then adds a row holding only the IID; the data columns stay
 * empty until update writes every field by IID. load reads the row back, and remove deletes it
 * after the parent removal succeeds. While the persisted id is 0, these methods touch no row of
 * this table and return false.
 */
package com.eldator.model.API;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class DocumentInformation extends ModelObject
{
  public k typeId()
  {
    return k.FS_APIDocumentInformation;
  }

  public int getPageCount()
  {
    return this.m_pageCount;
  }

  public void setPageCount(int pageCount)
  {
    // Only a real change sets the modified mark, so assigning the current value again leaves the
    // object unmodified.
    if (this.m_pageCount != pageCount)
    {
      this.m_pageCount = pageCount;
      markModified();
    }
  }

  public String getDocumentIdentifier()
  {
    return this.m_documentIdentifier;
  }

  public void setDocumentIdentifier(String documentIdentifier)
  {
    if (this.m_documentIdentifier != documentIdentifier)
    {
      this.m_documentIdentifier = documentIdentifier;
      markModified();
    }
  }

  public String getChangeIdentifier()
  {
    return this.m_changeIdentifier;
  }

  public void setChangeIdentifier(String changeIdentifier)
  {
    if (this.m_changeIdentifier != changeIdentifier)
    {
      this.m_changeIdentifier = changeIdentifier;
      markModified();
    }
  }

  public boolean getIsProcessed()
  {
    return this.m_isProcessed;
  }

  public void setIsProcessed(boolean isProcessed)
  {
    if (this.m_isProcessed != isProcessed)
    {
      this.m_isProcessed = isProcessed;
      markModified();
    }
  }

  public boolean getHasText()
  {
    return this.m_hasText;
  }

  public void setHasText(boolean hasText)
  {
    if (this.m_hasText != hasText)
    {
      this.m_hasText = hasText;
      markModified();
    }
  }

  public String getProcessingSource()
  {
    return this.m_processingSource;
  }

  public void setProcessingSource(String processingSource)
  {
    if (this.m_processingSource != processingSource)
    {
      this.m_processingSource = processingSource;
      markModified();
    }
  }

  public double getProcessingStamp()
  {
    return this.m_processingStamp;
  }

  public void setProcessingStamp(double processingStamp)
  {
    if (this.m_processingStamp != processingStamp)
    {
      this.m_processingStamp = processingStamp;
      markModified();
    }
  }

  public double getImportingAnnotationStamp()
  {
    return this.m_importingAnnotationStamp;
  }

  public void setImportingAnnotationStamp(double importingAnnotationStamp)
  {
    if (this.m_importingAnnotationStamp != importingAnnotationStamp)
    {
      this.m_importingAnnotationStamp = importingAnnotationStamp;
      markModified();
    }
  }

  public double getImportingOutlineStamp()
  {
    return this.m_importingOutlineStamp;
  }

  public void setImportingOutlineStamp(double importingOutlineStamp)
  {
    if (this.m_importingOutlineStamp != importingOutlineStamp)
    {
      this.m_importingOutlineStamp = importingOutlineStamp;
      markModified();
    }
  }

  public int getPermissions()
  {
    return this.m_permissions;
  }

  public void setPermissions(int permissions)
  {
    if (this.m_permissions != permissions)
    {
      this.m_permissions = permissions;
      markModified();
    }
  }

  public boolean getPermissionsSet()
  {
    return this.m_permissionsSet;
  }

  public void setPermissionsSet(boolean permissionsSet)
  {
    if (this.m_permissionsSet != permissionsSet)
    {
      this.m_permissionsSet = permissionsSet;
      markModified();
    }
  }

  public boolean getAnnotationsDirty()
  {
    return this.m_annotationsDirty;
  }

  public void setAnnotationsDirty(boolean annotationsDirty)
  {
    if (this.m_annotationsDirty != annotationsDirty)
    {
      this.m_annotationsDirty = annotationsDirty;
      markModified();
    }
  }

  public String getDocumentLanguage()
  {
    return this.m_documentLanguage;
  }

  public void setDocumentLanguage(String documentLanguage)
  {
    if (this.m_documentLanguage != documentLanguage)
    {
      this.m_documentLanguage = documentLanguage;
      markModified();
    }
  }

  /**
   * Every constructor calls initDefaults after the parent constructor, so a new object starts with
   * the same field values whichever type or id it was given.
   */
  public DocumentInformation()
  {
    super(k.FS_APIDocumentInformation);
    initDefaults();
  }

  public DocumentInformation(k type)
  {
    super(type);
    initDefaults();
  }

  /**
   * Taking a persisted id ties the object to an existing IID, which load, update and remove need;
   * the fields still hold defaults until load succeeds.
   */
  public DocumentInformation(k type, int persistedId)
  {
    super(type, persistedId);
    initDefaults();
  }

  public DocumentInformation(int persistedId)
  {
    super(k.FS_APIDocumentInformation, persistedId);
    initDefaults();
  }

  /**
   * The three identifier strings, processingSource and documentLanguage are not set here and start
   * as null; permissions starts at 15 while permissionsSet stays false.
   */
  private void initDefaults()
  {
    this.m_pageCount = 0;
    this.m_isProcessed = false;
    this.m_hasText = false;
    this.m_processingStamp = 0.0D;
    this.m_importingAnnotationStamp = 0.0D;
    this.m_importingOutlineStamp = 0.0D;
    this.m_permissions = 15;
    this.m_permissionsSet = false;
    this.m_annotationsDirty = false;
  }

  /**
   * Each of the thirteen properties stored in this class's table maps to APIDocumentInformation;
   * any other property is resolved by the parent class.
   */
  public k owningClassOfProperty(k property)
  {
    k owner;
    switch (property)
    {
    case FS_pageCount:
    case FS_permissions:
    case FS_documentIdentifier:
    case FS_changeIdentifier:
    case FS_isProcessed:
    case FS_hasText:
    case FS_processingSource:
    case FS_processingStamp:
    case FS_importingAnnotationStamp:
    case FS_importingOutlineStamp:
    case FS_permissionsSet:
    case FS_annotationsDirty:
    case FS_documentLanguage:
      owner = k.FS_APIDocumentInformation;
      break;
    default:
      owner = super.owningClassOfProperty(property);
      break;
    }
    return owner;
  }

  public static boolean makeTable(SQLiteEngine host)
    throws SQLException
  {
    SQLiteDatabase db = host.database();
    // IF NOT EXISTS lets this run more than once without error, and ON CONFLICT IGNORE makes a
    // second insert with an IID already present be dropped silently.
    db.execSQL("CREATE TABLE IF NOT EXISTS APIDocumentInformation (  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE , pageCount INT, documentIdentifier TEXT, changeIdentifier TEXT, isProcessed INT, hasText INT, processingSource TEXT, processingStamp REAL, importingAnnotationStamp REAL, importingOutlineStamp REAL, permissions INT, permissionsSet INT, annotationsDirty INT, documentLanguage TEXT)");
    return true;
  }

  public boolean load(SQLiteEngine host)
    throws SQLException
  {
    boolean flag = false;

    // An id of 0 means the object has no row yet, so nothing is queried and false is returned.
    if (getPersistedId() != 0)
    {
      SQLiteDatabase db = host.database();

      Cursor cursor = db.query("APIDocumentInformation", new String[] { "pageCount", "documentIdentifier", "changeIdentifier", "isProcessed", "hasText", "processingSource", "processingStamp", "importingAnnotationStamp", "importingOutlineStamp", "permissions", "permissionsSet", "annotationsDirty", "documentLanguage" }, "IID=?", new String[] { Integer.toString(getPersistedId()) }, null, null, null);
      // Exactly one matching row is required; with zero rows the fields keep their current values,
      // the cursor is closed and false is returned.
      if (cursor != null)
        if ((cursor.getCount() == 1) && (cursor.moveToFirst()))
        {
          // columns are read in the order of the projection above
          int col = 0;

          // Fields are assigned directly rather than through the setters, so loading does not mark
          // the object modified.
          this.m_pageCount = cursor.getInt(col++);
          this.m_documentIdentifier = cursor.getString(col++);
          this.m_changeIdentifier = cursor.getString(col++);
          // Boolean columns are stored as integers, and any nonzero value reads back as true.
          this.m_isProcessed = (cursor.getInt(col++) != 0);
          this.m_hasText = (cursor.getInt(col++) != 0);
          this.m_processingSource = cursor.getString(col++);
          this.m_processingStamp = cursor.getDouble(col++);
          this.m_importingAnnotationStamp = cursor.getDouble(col++);
          this.m_importingOutlineStamp = cursor.getDouble(col++);
          this.m_permissions = cursor.getInt(col++);
          this.m_permissionsSet = (cursor.getInt(col++) != 0);
          this.m_annotationsDirty = (cursor.getInt(col++) != 0);
          this.m_documentLanguage = cursor.getString(col++);
          cursor.close();

          flag = true;
        }
        else
        {
          // The cursor is closed on both branches so a failed lookup does not leave it open.
          cursor.close();
        }
    }
    return flag;
  }

  public boolean insert(SQLiteEngine host)
    throws SQLException
  {
    boolean flag = false;
    // The parent insert must succeed and give the object a persisted id before this table gets a
    // row with the same IID.
    if (super.insert(host))
    {
      if (getPersistedId() != 0)
      {
        SQLiteDatabase db = host.database();

        ContentValues values = new ContentValues();
        // Only the IID is written, so the other columns stay null until update fills them; a load
        // in between would read empty values.
        values.put("IID", Integer.valueOf(getPersistedId()));
        db.insert("APIDocumentInformation", null, values);

        flag = true;
      }
    }
    return flag;
  }

  public boolean remove(SQLiteEngine host)
    throws SQLException
  {
    boolean flag = false;

    // The row here is deleted only after the parent removal succeeds; if that fails, this table is
    // left untouched.
    if (super.remove(host))
    {
      if (getPersistedId() != 0)
      {
        SQLiteDatabase db = host.database();

        // The id is joined into the where clause as an integer rather than passed as an argument,
        // which matches the single IID column.
        db.delete("APIDocumentInformation", "IID=" + getPersistedId(), null);

        flag = true;
      }
    }
    return flag;
  }

  public boolean update(SQLiteEngine host)
    throws SQLException
  {
    boolean flag = false;
    // update writes all thirteen columns whether or not each one changed, and returns true even if
    // no row with this IID exists.
    if (getPersistedId() != 0)
    {
      SQLiteDatabase db = host.database();

      ContentValues values = new ContentValues();
      values.put("pageCount", Integer.valueOf(this.m_pageCount));
      values.put("documentIdentifier", this.m_documentIdentifier);
      values.put("changeIdentifier", this.m_changeIdentifier);
      // Boolean values go into the integer columns that load later compares against zero.
      values.put("isProcessed", Boolean.valueOf(this.m_isProcessed));
      values.put("hasText", Boolean.valueOf(this.m_hasText));
      values.put("processingSource", this.m_processingSource);
      values.put("processingStamp", Double.valueOf(this.m_processingStamp));
      values.put("importingAnnotationStamp", Double.valueOf(this.m_importingAnnotationStamp));
      values.put("importingOutlineStamp", Double.valueOf(this.m_importingOutlineStamp));
      values.put("permissions", Integer.valueOf(this.m_permissions));
      values.put("permissionsSet", Boolean.valueOf(this.m_permissionsSet));
      values.put("annotationsDirty", Boolean.valueOf(this.m_annotationsDirty));
      values.put("documentLanguage", this.m_documentLanguage);
      // The row is matched by IID, the same key insert created and remove deletes.
      db.update("APIDocumentInformation", values, "IID=" + getPersistedId(), null);

      flag = true;
    }

    return flag;
  }

  /**
   * Each field below maps one-to-one to a column of APIDocumentInformation. The column order in
   * load must match the projection, and update must name the same columns.
   */
  private int m_pageCount;
  private String m_documentIdentifier;
  private String m_changeIdentifier;
  private boolean m_isProcessed;
  private boolean m_hasText;
  private String m_processingSource;
  private double m_processingStamp;
  private double m_importingAnnotationStamp;
  private double m_importingOutlineStamp;
  private int m_permissions;
  private boolean m_permissionsSet;
  private boolean m_annotationsDirty;
  private String m_documentLanguage;
}
