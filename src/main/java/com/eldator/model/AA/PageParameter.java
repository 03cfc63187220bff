package com.eldator.model.AA;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.eldator.fixedStrings.k;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

public class PageParameter extends ModelObject
{

private PDFData m_pdf;

public k typeId()
{
  return k.FS_AAPageParameter;
}

/** Getter de pdf
*/
public PDFData getPdf()
{
  return m_pdf;
}

/** Setter de pdf
*/
public void setPdf(PDFData newVal)
{
  // Marks the object modified on every call, even when the same PDF is set again.
  m_pdf = newVal;
  markModified();
}

private int m_pageIndex;

/** Getter de pageIndex
*/
public int getPageIndex()
{
  return m_pageIndex;
}

/** Setter de pageIndex
*/
public void setPageIndex(int newVal)
{
  // Only a real change marks the object modified.
  if (m_pageIndex != newVal)
  {
    m_pageIndex = newVal;
    markModified();
  }
}

/** Ctor
*/
public PageParameter()
{
  super(k.FS_AAPageParameter);
  initDefaults();
}

/** Ctor
*/
public PageParameter(k ClassId)
{
  super(ClassId);
  initDefaults();
}

/** Ctor
*/
public PageParameter(k ClassId, int pId)
{
  super(ClassId, pId);
  initDefaults();
}

/** Ctor
*/
public PageParameter(int pId)
{
  super(k.FS_AAPageParameter, pId);
  initDefaults();
}

/** Initaliser les attributs aux valeurs par défaut
*/
private void initDefaults()
{
  m_pdf = null;
  m_pageIndex = 0;
}

/** Retourner la classe (niveau dans l'arbre d'héritage) d'une propriété
*/
public k owningClassOfProperty(k propId)
{
  k result;
  switch (propId)
  {
    case FS_pdf:
    case FS_pageIndex:
      result = k.FS_AAPageParameter;
      break;
    default:
     result = super.owningClassOfProperty(propId);
  }
  return result;
}

// ---------------------------------------------------------- création table
public static boolean makeTable(SQLiteEngine engine)
       throws SQLException
{
  SQLiteDatabase dbSql = engine.database();
  dbSql.execSQL(
	"CREATE TABLE IF NOT EXISTS AAPageParameter (" +
    "  IID INTEGER PRIMARY KEY UNIQUE ON CONFLICT IGNORE ," +
	" pdf INT," +
	" pageIndex INT" +
    ")");

  return true;
}

// ---------------------------------------------------------- chargement
/** Charger l'objet depuis la DB ;
  Retourner true si ca chargement a réussi, false sinon
*/
public boolean load(SQLiteEngine engine)
       throws SQLException
{
  boolean result = false;
  // An object never persisted (id 0) has no row to read.
  if (this.getPersistedId() == 0)
  {
    result = false;
  }
  else
  {
    SQLiteDatabase dbSql = engine.database();
    Cursor cursor = dbSql.query("AAPageParameter",
      new String[]{"pdf","pageIndex"},
      "IID=?",
      new String[]{Integer.toString(this.getPersistedId())},
      null, null, null);
    if (cursor == null)
    {
      result = false;
    }
    else
    if (cursor.getCount() != 1)
    {
      // Zero or several matching rows both count as a failed load.
      cursor.close();
      result = false;
    }
    else
    if (cursor.moveToFirst())
    {
	  // Columns are read in the order of the projection: pdf, then pageIndex.
	  int currcol = 0;
      m_pdf =
          (PDFData) engine.objectForId(cursor.getInt(currcol++));
      m_pageIndex =
          cursor.getInt(currcol++);
      cursor.close();
      result = true;
    }
    else
    {
      cursor.close();
      result = false;
    }
  }

  return result;
}

/** Insérer un objet dans la DB
  Retourner true si l'insertion a réussi, false sinon
*/
public boolean insert(SQLiteEngine engine)
       throws SQLException
{
  boolean result = false;
  // The base insert must run first; it is expected to give this object its nonzero persisted id.
  if (!super.insert(engine))
  {
    result = false;
  }
  else
  if (this.getPersistedId() == 0)
  {
    result = false;
  }
  else
  {
    SQLiteDatabase dbSql = engine.database();
    ContentValues valeurs = new ContentValues();
    // Only IID is written here, so pdf and pageIndex stay NULL until update() runs. With ON
    // CONFLICT IGNORE, a second insert with the same IID adds nothing and still returns true.
    valeurs.put("IID", getPersistedId());
    dbSql.insert("AAPageParameter", null, valeurs);
    result = true;
  }
  return result;
}

/** Enlever un objet de la DB;
  Retourner true si l'enlèvement a réussi, false sinon
*/
public boolean remove(SQLiteEngine engine)
       throws SQLException
{
  boolean result = false;
  // This table's row is deleted only after the base removal succeeds.
  if (!super.remove(engine))
  {
    result = false;
  }
  else
  if (this.getPersistedId() == 0)
  {
    result = false;
  }
  else
  {
    SQLiteDatabase dbSql = engine.database();
    dbSql.delete(
      "AAPageParameter",
      "IID=" + this.getPersistedId(),
      null);
    result = true;
  }
  return result;
}

/** Mettre à jour l'enregistrement de l'objet dans la DB
  Retourner true si la mise à jour a réussi, false sinon
*/
public boolean update(SQLiteEngine engine)
       throws SQLException
{
  boolean result = false;
  if (this.getPersistedId() == 0)
  {
    result = false;
  }
  else
  {
    // enregistrer d'abord le PDF référencé s'il est nouveau ou modifié
    if (m_pdf != null)
    {
      if ((m_pdf.getPersistedId() == 0) ||
          m_pdf.isModified())
      {
        // Save the referenced PDF first, so a new one has a nonzero persisted id before it is
        // written here as the foreign key.
        engine.addObject(m_pdf);
      }
    }
    SQLiteDatabase dbSql = engine.database();
    ContentValues valeurs = new ContentValues();
    // A missing PDF is stored as 0, the same value as an unsaved id.
    valeurs.put("pdf",
      (m_pdf == null) ? 0 : m_pdf.getPersistedId());
    valeurs.put("pageIndex",
      m_pageIndex);
    dbSql.update(
      "AAPageParameter",
       valeurs,
      "IID=" + this.getPersistedId(),
      null);
    result = true;
  }
  return result;
}

} // end of class PageParameter
