/*
 * Keeps per-document metadata (annotations, bookmarks, the outline and one DocumentInformation
 * record) in an SQLite database stored as "<key>.info" in an "infos" subfolder. The constructor
 * only works out the file path and whether the file already exists; setupDB must then run once
 * before any other database method, since those methods assert m_databaseSetup. All engine work is
 * guarded by one ReentrantReadWriteLock. Edits mark each annotation dirty and raise the document's
 * annotations-dirty flag. updateWrittenAnnotations later saves, or hard-deletes, those
 * annotations, and updateAnnotationsClean recomputes the flag from the rows that are still dirty.
 */
package com.eldator.document;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.model.APA.OutlineElement;
import com.eldator.model.API.DocumentInformation;
import com.eldator.model.DataAccess;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.model.SQLiteEngine;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class Information
{
   // MARK: Instance Variables
   private Document m_document;
   /**
    * Created by setupDB and set to null by delete; close() does nothing while it is null.
    */
   private SQLiteEngine m_engine;
   /**
    * In-memory copy of the single DocumentInformation row; setters change this copy, and the
    * change only reaches the database through saveDocumentInformation.
    */
   private DocumentInformation m_documentInformation;
   /**
    * Replaced by rename and set to null after a successful delete, so methods that read its path
    * cannot be used on this object after that.
    */
   private File m_infoFile;
   private boolean m_isNewFile;
   /**
    * Writers, and readers that flush the engine's object cache, take the write lock; plain queries
    * take the read lock.
    */
   ReentrantReadWriteLock m_databaseLock;
   /**
    * Becomes true only at the end of a fully successful setupDB; the asserts in the other methods
    * test it.
    */
   private boolean m_databaseSetup;
   private boolean m_documentIsMarked;
   
   // MARK: Consts
   static final int kPDFInformationVersion5 = 327680;
   static final int kPDFInformationCurrentVersion = 393216;

   /**
    * An alias of the current version, so it changes whenever kPDFInformationCurrentVersion
    * changes.
    */
   static final int kPDFInformationVersion6 = kPDFInformationCurrentVersion;
   /**
    * An unknown version is treated as version 5.
    */
   static final int kPDFInformationVersionUnknown = kPDFInformationVersion5;

   private static final String INFOS_SUB = "infos";
   private static final String DOT_INFO_EXTENSION = ".info";
   
   // MARK: Constructors
   Information(Document document, String keyString)
   {
      m_document = document;
      
      // Only builds the path; the database file is created later by setupDB.
      m_infoFile = keyStringToInfoFile(document.getContext(), keyString);
      m_databaseLock = new ReentrantReadWriteLock();
      
      // Checked before the database is set up, to tell new files from opened ones.
      m_isNewFile = !m_infoFile.exists();
      m_databaseSetup = false;
   }
   
   /**
    * Opens or creates the database, registers the two data models, then loads the stored
    * DocumentInformation or creates and saves a new one. Returns false if engine setup or that
    * first save fails, and m_databaseSetup then stays false. No lock is taken, so it should run
    * before the object is shared between threads.
    */
   boolean setupDB(Context context)
   {
      assert !m_databaseSetup; // should setup only once
      
      m_engine = new SQLiteEngine(context, m_infoFile.getAbsolutePath());
      
      m_engine.addModel(new com.eldator.model.APA.DataModel());
      m_engine.addModel(new com.eldator.model.API.DataModel());
      
      if (!m_engine.setup())
      {
         assert false;
         return false;
      }
      
      // Returns null for a newly created database, which has no record yet.
      m_documentInformation = (DocumentInformation) m_engine.singleObjectOfType(k.FS_APIDocumentInformation);
      if (m_documentInformation == null)
      {
         m_documentInformation = new DocumentInformation();
         if (!m_engine.saveObject(m_documentInformation))
         {
            assert false;
            return false;
         }
      }
      
      // Set last, so a failed setup leaves the database-dependent methods unusable.
      m_databaseSetup = true;
      return true;
   }
   
   boolean isNewFile()
   {
      return m_isNewFile;
   }
   
   void setIsNewFile(boolean isNewFile)
   {
      m_isNewFile = isNewFile;
   }

   /**
    * Deletes the info file under the write lock. The engine is set to null whether or not the
    * delete succeeds; a missing file is logged as a failure.
    */
   void delete()
   {
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
   	  try
   	  {
         // close() takes the same write lock again; this works because the lock is reentrant.
         close();
         if (m_infoFile.exists() && m_infoFile.delete()) {
           m_infoFile = null;
         } else {
           Log.d(getClass().getName(), "failure in deleting info file at " + m_infoFile.getAbsolutePath());
         }
         m_engine = null;
   	  }
   	  finally 
   	  {
         lockToUse.unlock();
   	  }
   }

   /**
    * Moves the info file to the path for the new key, closing the engine first so the file is not
    * open while it moves. The engine is not reopened here.
    */
   void rename(String keyString)
   {
     Context context = m_document.getContext();
     File newInfoFile = keyStringToInfoFile(context, keyString);

     if (newInfoFile == null) {
       Log.d(getClass().getName(), "failed to move Info file from: " + m_infoFile.getAbsolutePath() + ".  Could not generate newInfoFile with key=" + keyString);
     } else {
       Lock lockToUse = m_databaseLock.writeLock();
       lockToUse.lock();
       try
       {
         close();
         // A file that does not exist yet counts as success, because there is nothing to move.
         if (!m_infoFile.exists() || m_infoFile.renameTo(newInfoFile)) {
           // Success!
         } else {
           Log.d(getClass().getName(), "failed to move Info file from: " + m_infoFile.getAbsolutePath() + " to: " + newInfoFile.getAbsolutePath());
         }
         // Points at the new path even when the move failed, so later work uses the new key's
         // file.
         m_infoFile = newInfoFile;
       }
       finally
       {
         lockToUse.unlock();
       }
     }
   }

   /**
    * Copies the file under the write lock but leaves the engine open, so this object keeps using
    * the original file. An IOException propagates after the finally block releases the lock.
    */
   void copyTo(String keyString) throws IOException
   {
     Context context = m_document.getContext();
     File newInfoFile = keyStringToInfoFile(context, keyString);

     if (newInfoFile == null) {
       Log.d(getClass().getName(), "failed to copy Info file from: " + m_infoFile.getAbsolutePath() + ".  Could not generate newInfoFile with key=" + keyString);
     } else {
       Lock lockToUse = m_databaseLock.writeLock();
       lockToUse.lock();
       try
       {
         if (!m_infoFile.exists() || FileUtils.copyFile(m_infoFile, newInfoFile)) {
           // Success!
         } else {
           Log.d(getClass().getName(), "failed to copy Info file from: " + m_infoFile.getAbsolutePath() + " to: " + newInfoFile.getAbsolutePath());
         }
       }
       finally
       {
         lockToUse.unlock();
       }
     }
   }


   /**
    * Returns 0 when DataAccess reports version 0 for the path. Otherwise it opens the database,
    * reads the version stored for the model with prefix 'API', and closes the helper. A result of
    * 0 from that query is logged as a read failure.
    */
   static int versionOfInformationAtPath(Context context, String path) {
     int sqlVer = DataAccess.versionOfDatabaseAtPath(context, path);
     if (sqlVer == 0) {
       return 0;
     } else {
       DataAccess.DatabaseHelper dbHelper = new DataAccess.DatabaseHelper(context, path);

       // here we need the modelName i.e. the prefix
       int ret =  DataAccess.queryForInt(dbHelper.getReadableDatabase(), "SELECT version FROM AUModel_model WHERE prefix='API'");
       dbHelper.close();
       if (ret == 0)
         Log.e("PDFInformation: ", "failure to read version of info db: " + path);

       return ret;
     }
   }

   /**
    * Always returns the constant this code writes, not the version stored in the file;
    * versionOfInformationAtPath reads that.
    */
   int getVersion()
   {
      return kPDFInformationCurrentVersion;
   }
   
   String getPath()
   {
      assert(m_databaseSetup);
      
      // Comes from the engine, not from m_infoFile.
      return m_engine.getDatabasePath();
   }
   
   /**
    * Closes the engine but does not null it or reset m_databaseSetup. Does nothing if the engine
    * was never created or was removed by delete.
    */
   void close()
   {
      if (m_engine != null)
      {
    	 Lock lockToUse = m_databaseLock.writeLock();
    	 lockToUse.lock();
    	 
         try
         {
            m_engine.close();
         }
         finally
         {
            lockToUse.unlock();
         }
      }
   }
   
   /**
    * Deletion is a soft flag (see removeAnnotation), so rows with deleted=1 are left out. On an
    * SQLiteException it logs and returns false, so an error looks the same as having no
    * annotations.
    */
   boolean hasAnnotations()
   {
      assert(m_databaseSetup);
     
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
      try
      {
         int count = m_engine.countOfObjectsOfType(k.FS_APAAnnotation, "WHERE deleted=0");
         return count > 0;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return false;
   }
   
   /**
    * Takes the write lock even though it only reads, because flushObjectCache changes the engine's
    * shared cache. Results are ordered by page, then vertical position. Returns null on a database
    * error and an empty list when nothing matches.
    */
   ArrayList<ModelObject> allAnnotations()
   {
      assert(m_databaseSetup);
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      try
      {
         ArrayList<ModelObject> ret = m_engine.objectsOfType(k.FS_APAAnnotation, "WHERE deleted=0 ORDER BY page, rect_y");
         m_engine.flushObjectCache();
         return ret;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return null;
   }
   
   /**
    * Same as allAnnotations but limited to one page and without an ORDER BY, so the order of
    * results is left to SQLite.
    */
   ArrayList<ModelObject> annotationsOnPage(int pageNumber)
   {
      assert(m_databaseSetup);
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      try
      {
         ArrayList<ModelObject> ret = m_engine.objectsOfType(k.FS_APAAnnotation, "WHERE deleted=0 AND page = " + pageNumber);
         m_engine.flushObjectCache();
         return ret;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return null;
   }
   
   /**
    * Markup annotations keep their deleted flag in the APAAnnotation table, so the count joins on
    * IID to filter by it.
    */
   boolean hasUserAnnotations()
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
      try
      {
         int count = m_engine.countOfObjectsOfType(k.FS_APAMarkupAnnotation, "JOIN APAAnnotation ON APAAnnotation.IID=APAMarkupAnnotation.IID WHERE APAAnnotation.deleted=0");
         return count > 0;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return false;
   }
   
   ArrayList<ModelObject> allUserAnnotations()
   {
      assert(m_databaseSetup);
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         ArrayList<ModelObject> ret = m_engine.objectsOfType(k.FS_APAMarkupAnnotation, "JOIN APAAnnotation ON APAAnnotation.IID=APAMarkupAnnotation.IID WHERE APAAnnotation.deleted=0 ORDER BY APAAnnotation.page, APAAnnotation.rect_y");
         m_engine.flushObjectCache();
         return ret;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return null;
   }
   
   /**
    * Results are ordered only by rect_y, since they all share one page.
    */
   ArrayList<ModelObject> userAnnotationsOnPage(int pageNumber)
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         ArrayList<ModelObject> ret = m_engine.objectsOfType(k.FS_APAMarkupAnnotation, "JOIN APAAnnotation ON APAAnnotation.IID=APAMarkupAnnotation.IID WHERE APAAnnotation.deleted=0 AND APAAnnotation.page="+pageNumber+" ORDER BY APAAnnotation.rect_y");
         m_engine.flushObjectCache();
         return ret;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return null;
   }
   
   /**
    * Bookmarks are filtered through the join on APAAnnotation, like markup annotations.
    */
   boolean hasBookmarks()
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
      try
      {
         int count = m_engine.countOfObjectsOfType(k.FS_APABookmark, "JOIN APAAnnotation ON APAAnnotation.IID=APABookmark.IID WHERE APAAnnotation.deleted=0");
         return count > 0;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return false;
   }
   
   ArrayList<ModelObject> getBookmarks()
   {
      assert(m_databaseSetup);
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         ArrayList<ModelObject> ret = m_engine.objectsOfType(k.FS_APABookmark, "JOIN APAAnnotation ON APAAnnotation.IID=APABookmark.IID WHERE APAAnnotation.deleted=0 ORDER BY APAAnnotation.page, APAAnnotation.rect_y");
         m_engine.flushObjectCache();
         return ret;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return null;
   }
   
   /**
    * The outline exists when at least one element has isRoot=1.
    */
   boolean hasPDFOutline()
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
      try
      {
         int count = m_engine.countOfObjectsOfType(k.FS_APAOutlineElement, "WHERE isRoot=1");
         return count > 0;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      return false;
   }

   OutlineElement outlineRoot()
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         OutlineElement ret = (OutlineElement)m_engine.singleObjectOfType(k.FS_APAOutlineElement, "WHERE isRoot=1");
         m_engine.flushObjectCache();
         return ret;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      
      return null;
   }
   
   /**
    * Finds the outline element whose children array, stored in AUModel_array, holds this element's
    * persisted id. A root element therefore yields null.
    */
   OutlineElement parentElementOf(OutlineElement element)
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         OutlineElement ret = (OutlineElement)m_engine.singleObjectOfType(k.FS_APAOutlineElement, "JOIN AUModel_array a ON a.array=APAOutlineElement.children WHERE a.object=" + element.getPersistedId());
         m_engine.flushObjectCache();
         return ret;
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      
      return null;
   }
   
   /**
    * Returns the nearest object of the given type strictly after (or, when backwards, strictly
    * before) the position, comparing page, then y, then x. For example, going forward from page 3
    * at (10,50) it matches page>3, or page 3 with rect_y>50, or page 3 with rect_y=50 and
    * rect_x>10; ascending order makes the first row the nearest match. Backwards uses "<" with
    * DESC ordering.
    */
   ModelObject findObjectOfType(k type, Point loc, int page, boolean backwards)
   {
      assert(m_databaseSetup);
      
      ArrayList<ModelObject> ret = null;
      String comp = (backwards ? "<" : ">");
      String asc = (backwards ? " DESC" : "");
      String where = null;
      switch (type)
      {
         default:
            where  = "JOIN APAAnnotation ON APAAnnotation.IID='"+type.toString()+"'.IID "+
                     "WHERE APAAnnotation.deleted=0 AND (APAAnnotation.page"+comp+page+" OR"+
                     " (APAAnnotation.page="+page+" AND (APAAnnotation.rect_y"+comp+loc.m_y+
                     " OR (APAAnnotation.rect_y="+loc.m_y+" AND APAAnnotation.rect_x"+comp+loc.m_x+")))) "+
                     "ORDER BY APAAnnotation.page"+asc+", APAAnnotation.rect_y"+asc+", APAAnnotation.rect_x"+asc;
            break;
         
         // Outline elements have no annotation row, so their position comes from the page and
         // top-left point of their internal destination.
         case FS_APAOutlineElement:
            where = "JOIN APADestination ON APAOutlineElement.destination=APADestination.IID "+
                    "JOIN APAInternalDestination ON APAInternalDestination.IID=APADestination.internalSpot "+
                    "WHERE APAInternalDestination.page"+comp+page+" OR (APAInternalDestination.page="+page+" AND (APAInternalDestination.topLeftPt_y"+comp+loc.m_y+" OR (APAInternalDestination.topLeftPt_y="+loc.m_y+" AND APAInternalDestination.topLeftPt_x"+comp+loc.m_x+"))) "+
                    "ORDER BY APAInternalDestination.page"+asc+", APAInternalDestination.topLeftPt_y"+asc+", APAInternalDestination.topLeftPt_x"+asc;
            break;
      }
      
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
      try
      {
         // Only the read lock is held, and the object cache is not flushed here.
         ret = m_engine.objectsOfType(type, where);
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      
      // A database error returns null without attempting the wrap-around.
      if (ret == null)
         return null;
      
      // Nothing found from here on: wrap around to the start (or end) of the document once
      return (ret.size() > 0 ? ret.get(0) : ((page != 0 && page != m_document.getNumberOfPages()) || loc.m_y > 0 ? findObjectOfType(type, new Point(0,0), (backwards ? m_document.getNumberOfPages() : 0), backwards) : null));
   }
   
   /**
    * Only for annotations already stored (persisted id not 0). With id 0 the assert fires, or,
    * when asserts are off, it returns false.
    */
   boolean updateAnnotation(Annotation annot)
   {
      assert(m_databaseSetup);
      
      if (annot.getPersistedId() == 0)
         assert(false);
      else
         return updateAnnotationObject(annot);
      
      return false;
   }
   
   /**
    * Shared write path for add, update and remove. It marks the annotation dirty, stamps
    * lastModified in epoch seconds, stores it, raises the document's annotations-dirty flag the
    * first time, then commits with saveModel. Each engine call comes before "&& ret", so every
    * step runs even after an earlier one failed, and any failure makes the result false.
    */
   boolean updateAnnotationObject(Annotation annot)
   {
      assert(m_databaseSetup);
      
      annot.setDirty(true);
      annot.setLastModified((int) (System.currentTimeMillis() / 1000));
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
   	  try
   	  {
   		 boolean ret = m_engine.addObject(annot);
         if (!m_documentInformation.getAnnotationsDirty())
         {
            m_documentInformation.setAnnotationsDirty(true);
            ret = m_engine.saveObject(m_documentInformation) && ret;
         }
         ret = m_engine.saveModel() && ret;
         m_engine.flushObjectCache();
         return ret;
   	  }
   	  finally 
      {
         lockToUse.unlock();
      }
   }
   
   /**
    * Stores the annotation, such as a newly created appearance stream, without marking it dirty,
    * touching lastModified or raising the document's dirty flag.
    */
   boolean updateAnnotationAPStream(Annotation annot)
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
    	 boolean ret = m_engine.addObject(annot);
         ret = m_engine.saveModel() && ret;
         m_engine.flushObjectCache();
         return ret;
      }
      finally
      {
         lockToUse.unlock();
      }
   }
   
   /**
    * Only accepts annotations that have no PDF object yet: 0 and -1 both mean none, while an id
    * such as 42 is logged and rejected with false. Markup annotations get a creation stamp in
    * epoch seconds before the shared write path runs.
    */
   boolean addAnnotation(Annotation annot)
   {
      assert(m_databaseSetup);
      
      int pdfObjectID = annot.getPdfObjectID();
      if (pdfObjectID != 0 && pdfObjectID != -1)
      {
         Log.w(getClass().getName(), "attempt to add an annot with an existing PDF Object ID (" + annot + ", " + pdfObjectID + ")");
         return false;
      }
      
      assert(annot.getPersistedId() == 0);
      
      if (annot instanceof MarkupAnnotation)
         ((MarkupAnnotation)annot).setCreationStamp((int) (System.currentTimeMillis() / 1000));
      
      return updateAnnotationObject(annot);
   }
   
   /**
    * Batch insert under one write lock with a single saveModel commit at the end. Unlike
    * addAnnotation it sets no creation stamp and does not reject annotations that have PDF object
    * ids; that is only asserted.
    */
   boolean addAnnotations(ArrayList<Annotation> annotations)
   {
      assert(m_databaseSetup);
      boolean ret = true;
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         for (Annotation annot : annotations)
         {
             assert((annot.getPersistedId() == 0) && (annot.getPdfObjectID() == 0 || annot.getPdfObjectID() == -1));
             annot.setDirty(true);
             annot.setLastModified((int) (System.currentTimeMillis() / 1000));
             
             // Clears any appearance stream that was not imported. Ink, stamp and free-text
             // annotations then show up in annotationsRequiringAPStreamCreation, which selects
             // rows where appearanceStreamAsPDF is null.
             if (!annot.getImportedAppearanceStream())
            	annot.setAppearanceStreamAsPDF(null);
            
             
             if (!m_documentInformation.getAnnotationsDirty())
             {
                m_documentInformation.setAnnotationsDirty(true);
                // The result of this save does not affect the return value.
                m_engine.saveObject(m_documentInformation);
             }
                
             ret = m_engine.addObject(annot) && ret;
         }
         ret = m_engine.saveModel() && ret;
         m_engine.flushObjectCache();
         return ret;
   	  }
   	  finally 
   	  {
         lockToUse.unlock();
   	  }
   }
   
   boolean reloadAnnotation(Annotation annot)
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
   	  try
      {
         return m_engine.reloadObject(annot);
      }
      finally 
   	  {
         m_databaseLock.readLock().unlock();
   	  }
   }

   /**
    * Soft delete: the row stays with deleted=1 and is marked dirty. It is removed for good only
    * when updateWrittenAnnotations sees isDeleted().
    */
   boolean removeAnnotation(Annotation annot)
   {
      assert(m_databaseSetup);

      annot.setDeleted(true);
      return updateAnnotationObject(annot);
   }
   
   /**
    * Fetches every markup annotation and bookmark under the write lock, then releases it; each
    * removal takes the write lock again and commits on its own. On a query error it returns false
    * before removing anything. Otherwise it goes on past individual failures and returns false if
    * any removal failed.
    */
   boolean removeAllAnnotations()
   {
      assert(m_databaseSetup);
      ArrayList<ModelObject> annos, bookmarks;
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         annos = m_engine.allObjectsOfType(k.FS_APAMarkupAnnotation);
         bookmarks = m_engine.allObjectsOfType(k.FS_APABookmark);
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
         return false;
      }
      finally
      {
         lockToUse.unlock();
      }
      
      boolean result = true;
      Iterator<ModelObject> annoIterator = annos.iterator();
      while (annoIterator.hasNext())
        result = removeAnnotation((Annotation) annoIterator.next()) && result;
      

      Iterator<ModelObject> bookmarkIterator = bookmarks.iterator();
      while (bookmarkIterator.hasNext()) {
        result = removeAnnotation((Annotation) bookmarkIterator.next()) && result;
      }
      
      return result;
   }

   /**
    * The element must not be stored yet. Any existing root is left as it is.
    */
   boolean setOutlineRoot(OutlineElement element)
   {
      assert(m_databaseSetup);
      
      assert(element.getPersistedId() == 0);
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
   	  try
   	  {
   		 boolean ret = m_engine.addObject(element);
         ret = m_engine.saveModel() && ret;
         m_engine.flushObjectCache();
         return ret;
   	  }
   	  finally 
   	  {
         lockToUse.unlock();
   	  }
   }

   /**
    * Has no deleted=0 filter, so soft-deleted annotations are returned too and can be handed back
    * to updateWrittenAnnotations for deletion. Returns null on a database error.
    */
   ArrayList<ModelObject> allDirtyAnnotations()
   {
      assert(m_databaseSetup);
     
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
   	  try
      {
   		 ArrayList<ModelObject> ret = null;
         try
         {
        	ret = m_engine.objectsOfType(k.FS_APAAnnotation, "WHERE dirty=1");
         }
         catch (SQLiteException e)
         {
            Log.e(getClass().getName(), "db error: " + e);
         }
         return ret;
      }
      finally 
   	  {
         lockToUse.unlock();
   	  }
   }
   
   /**
    * Expects annotations that have already been written out. Deleted ones are removed from the
    * database; the rest must no longer be dirty and must carry a PDF object id, and are saved. The
    * document's dirty flag is not changed here; updateAnnotationsClean recomputes it.
    */
   boolean updateWrittenAnnotations(ArrayList<Annotation> annots)
   {
      assert(m_databaseSetup);

      boolean success = true;
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         Iterator<Annotation> annotIterator = annots.iterator();
         while (annotIterator.hasNext())
         {
            Annotation annot = annotIterator.next();
            
            if (annot.isDeleted())
            {
               success = m_engine.deleteObject(annot) && success;
               continue;
            }
            
            assert(!annot.getDirty());
            // Bookmarks are exempt, as the inline note says.
            assert(annot.isModified() || annot.getType() == k.FS_APABookmark); // bookmarks don't get marked as modified
               
            success = m_engine.saveObject(annot) && success;

            assert(annot.getPdfObjectID() > 0); // At this point, it better have a PDF Obj ID!
         }
         m_engine.flushObjectCache();
      }
      finally 
      {
 		  lockToUse.unlock();
	  }
      return success;
   }
   
   /**
    * Reads the cached flag without a query or the lock.
    */
   boolean hasDirtyAnnotations()
   {
      assert(m_databaseSetup);
      return m_documentInformation.getAnnotationsDirty();
   }
   
   /**
    * Sets the flag from the count of rows still marked dirty, so it stays raised while any remain.
    * On a query error the flag is left as it was, and the record is saved either way.
    */
   void updateAnnotationsClean()
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
    	 try
         {
            m_documentInformation.setAnnotationsDirty(m_engine.countOfObjectsOfType(k.FS_APAAnnotation, "WHERE dirty=1") > 0);
         }
         catch (SQLiteException e)
         {
            Log.e(getClass().getName(), "db error: " + e);
         }
      }
      finally 
   	  {
         lockToUse.unlock();
   	  }
      
      // Runs after the lock is released; saveDocumentInformation takes the write lock itself.
      saveDocumentInformation();
   }
   
   boolean saveDocumentInformation()
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.writeLock();
      lockToUse.lock();
      
      try
      {
         return m_engine.saveObject(m_documentInformation);
      }
      finally 
   	  {
         lockToUse.unlock();
   	  }
   }
   
   /**
    * The language, permissions and stamp setters change the cached record and save it at once,
    * ignoring the result of the save.
    */
   void setDocumentLanguage(String documentLanguage)
   {
      assert(m_databaseSetup);
      
      m_documentInformation.setDocumentLanguage(documentLanguage);
      saveDocumentInformation();
   }

   int getDocumentPermissions()
   {
      assert(m_databaseSetup);
     
      return m_documentInformation.getPermissions();
   }
   
   void setDocumentPermissions(int permissions)
   {
      assert(m_databaseSetup);
      
      m_documentInformation.setPermissions(permissions);
      saveDocumentInformation();
   }
   
   void updateImportingAnnotationStamp()
   {
      assert(m_databaseSetup);
      // Date.getTime() gives epoch milliseconds, unlike the annotation timestamps, which are in
      // seconds.
      m_documentInformation.setImportingAnnotationStamp((new Date()).getTime());
      saveDocumentInformation();
   }
   
   long getImportingAnnotationStamp()
   {
      assert(m_databaseSetup);
     
      return (long) m_documentInformation.getImportingAnnotationStamp();
   }
   
   void updateImportingOutlineStamp()
   {
      assert(m_databaseSetup);
      
      m_documentInformation.setImportingOutlineStamp((new Date()).getTime());
      saveDocumentInformation();
   }
   
   long getImportingOutlineStamp()
   {
      assert(m_databaseSetup);
      
      return (long) m_documentInformation.getImportingOutlineStamp();
   }
   
   /**
    * Re-reads the cached record from the database under the read lock.
    */
   boolean reloadDocumentInformation()
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
      try
      {
         return m_engine.reloadObject(m_documentInformation);
      }
      finally 
   	  {
         lockToUse.unlock();
   	  }
   }
   
   /**
    * Case-insensitive prefix test: "JA-JP" becomes "ja-jp" and matches, while a bare "ja" does
    * not, because the hyphen is required.
    */
   boolean documentLanguageIsCharacterBased()
   {
      assert(m_databaseSetup);
      
      String docLang = m_documentInformation.getDocumentLanguage().toLowerCase();
      
      return (docLang.length() > 0 && (docLang.startsWith("ja-") || docLang.startsWith("zh-")));
   }
   
   /**
    * Selects non-deleted ink, stamp and free-text annotations with no stored appearance stream,
    * reading each object's type from AUModel_object. Returns null on a database error.
    */
   ArrayList<ModelObject> annotationsRequiringAPStreamCreation()
   {
      assert(m_databaseSetup);
      
      Lock lockToUse = m_databaseLock.readLock();
      lockToUse.lock();
      
      try
      {
         return m_engine.objectsOfType(k.FS_APAAnnotation, "JOIN AUModel_object ON AUModel_object.iid=APAAnnotation.iid WHERE APAAnnotation.appearanceStreamAsPDF ISNULL AND APAAnnotation.deleted=0 AND (AUModel_object.type='APAInk' OR AUModel_object.type='APAStamp' OR AUModel_object.type='APAFreeText')");
      }
      catch (SQLiteException e)
      {
         Log.e(getClass().getName(), "db error: " + e);
      }
      finally
      {
         lockToUse.unlock();
      }
      
      return null;
   }

   /**
    * Builds the path <infos folder>/<key>.info; for example, key "abc" gives ".../infos/abc.info".
    * The file itself is not created here.
    */
   private static File keyStringToInfoFile(Context context, String keyString) {
     File outputDir = FileUtils.iAASubFolder(context, INFOS_SUB);
     String infoFilePath = new StringBuilder(outputDir.getAbsolutePath()).append(File.separator).append(keyString).append(DOT_INFO_EXTENSION).toString();
     return new File(infoFilePath);
   }
}
