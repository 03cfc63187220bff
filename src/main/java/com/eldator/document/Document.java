package com.eldator.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.eldator.document.callbacks.AnnotationAddedCallback;
import com.eldator.document.callbacks.AnnotationRemovedCallback;
import com.eldator.document.callbacks.AnnotationUpdatedCallback;
import com.eldator.document.callbacks.AnnotationsImportedCallback;
import com.eldator.document.callbacks.AnnotationsRemovedCallback;
import com.eldator.document.callbacks.AnnotationsRetrievedCallback;
import com.eldator.document.callbacks.AnnotationsWritebackCallback;
import com.eldator.document.callbacks.BookmarksRetrievedCallback;
import com.eldator.document.callbacks.ObjectOfTypeRetrievedCallback;
import com.eldator.document.callbacks.OutlineImportedCallback;
import com.eldator.document.callbacks.OutlineRootRetrievedCallback;
import com.eldator.document.callbacks.TextChunkCallback;
import com.eldator.document.callbacks.ThumbnailCallback;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.OutlineElement;
import com.eldator.model.Point;
import com.eldator.model.Size;
import com.eldator.utils.IntRange;
import com.eldator.utils.ReferenceCountedObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * The Document class is the main class used to access all of the ajiAnnotate PRO API capabilities.  Control over how
 * a Document instance operates can be adjusted by gaining access to a Document through one of several access methods.
 * The preferred access method is the {@link #getDocument(Context, String)} or {@link #getDocument(Context, String, String)} methods:
 * <pre> Document doc = Document.{@link #getDocument(Context, String)};</pre>
 * Multiple calls (from any number of instances of any Activity) to {@link #getDocument(Context, String)} 
 * are safe, since the Document implementation checks for duplicate instances and returns the same instance every time it
 * is asked for the same PDF file path.  Callers MUST call {@link #closeInstance()} to release the returned instance once it
 * is no longer needed, so that resources used by Document can be freed.  To that end, programmers
 * will generally want to ensure that calls to {@link #closeInstance()} are made before an Activity executes its
 * <code>onDestroy()</code> method in order to prevent having duplicate Document instances of open PDF files, which
 * can cause unintended faulty behavior.
 */
@SuppressWarnings("javadoc")
public class Document extends ReferenceCountedObject implements AnnotatableStructuredTextContainer, ThumbnailContainer
{
  static
  { 
    // Runs once when the class loads, before any native method below can be called.
    System.loadLibrary("PDFProcessing");
  }
  
  /**
   * These are bit flags that can be combined. s_kPermissionsAll sets the four low bits (0x0F =
   * 15), and read-only is 0 with no bit set.
   */
  public final static int
    s_kPermissionsReadOnly = 0,
    s_kPermissionsAllowsTextSelection = (0x01 << 0),
    s_kPermissionsAllowsAnnotation = (0x01 << 1),
    s_kPermissionsAllowsAssembly = (0x01 << 2),
    s_kPermissionsAllowsPrinting = (0x01 << 3),
    s_kPermissionsAll = (s_kPermissionsAllowsTextSelection | s_kPermissionsAllowsAnnotation | s_kPermissionsAllowsAssembly | s_kPermissionsAllowsPrinting);

 /**
  * Retrieves a Document instance for the PDF file specified by <code>pdfPath</code>, using the specified <code>password</code>.
  * @param context The Android context to use for loading the Document.
  * @param pdfPath The absolute path to the PDF file that is to be loaded.
  * @param password The password to use when accessing a password-protected Document.
  * @return The Document instance for the PDF file.
  * @throws IllegalAccessException if the required password is missing or incorrect
  * @throws FileNotFoundException if the supplied <code>pdfPath</code> does not exist
  * @throws FileInvalidException if the supplied <code>pdfPath</code> exists but is not a valid PDF file
  * @throws AssertionError if there is an unexpected problem in the native library or in the database setup
  */
  static public Document getDocument(Context context, String pdfPath, String password) throws IllegalAccessException, FileNotFoundException, FileInvalidException, AssertionError
  {
    return internalGetDocument(context, pdfPath, password, true, true);
  }
  
 /**
  * Retrieves a Document instance for the PDF file specified by <code>pdfPath</code>.  A call to this method is equivalent
  * to calling {@link #getDocument(Context, String, String)} with <code>password</code> set to an empty string.
  * <pre>
  *   Document doc = Document.getDocument(context, documentPath);
  * </pre>
  * @param context The Android context to use for loading the Document.
  * @param pdfPath The absolute path to the PDF file that is to be loaded.
  * @return The Document instance for the PDF file.
  * @throws IllegalAccessException if the PDF file requires a password
  * @throws FileNotFoundException if the supplied <code>pdfPath</code> does not exist
  * @throws FileInvalidException if the supplied <code>pdfPath</code> exists but is not a valid PDF file
  * @throws AssertionError if there is an unexpected problem in the native library or in the database setup
  */
  static public Document getDocument(Context context, String pdfPath) throws IllegalAccessException, FileNotFoundException, FileInvalidException, AssertionError
  {
    return getDocument(context, pdfPath, "");
  }
  
 /**
  * Closes the current instance of a PDF document.  The operation decrements the number of references to the underlying
  * Document instance, as retrieved via {@link #getDocument(Context, String)} or {@link #getDocument(Context, String, String)}.
  * When the number of references decreases to 0, the Document instance is closed and its resources are released.
  */
  public void closeInstance()
  {
    releaseReference();
  }

  @Override
  public String toString()
  {
    return "PDF Document @ " + getPdfFilePath();
  }

  public Context getContext()
  {
    return m_context;
  }
  
 /**
  * Retrieves a string which specifies the name of the current document.  The document name excludes the PDF file
  * extension of <code>.pdf</code>, and is the same as the file name of the source PDF file without the extension.
  * @return The document name of the current document.
  */
  public String getDocumentName()
  {
    return FileUtils.fileNameWithoutExtension(m_pdfFile.getName());
  }
  
  public String getPdfFileName()
  {
    return m_pdfFile.getName();
  }
  
  public String getPdfFilePath()
  {
    return m_pdfFile.getAbsolutePath();
  }
  
  public String getPassword()
  {
    return m_password;
  }
  
  public void setPassword( String newPassword )
  {
    m_password = ( newPassword == null ) ? "" : newPassword;
  }
  
  public boolean isPasswordProtected()
  {
    // Only the stored password is checked, not the file. setPassword and the constructor store
    // null as "", so a null password reads as not protected.
    return ( m_password.length() > 0 );
  }
  
  public int getPermissions()
  {
    // Starts as the all-permissions default from the constructor. It is replaced from the database
    // when caches are set up and updated by each successful import.
    assert m_canUseCaches;
    return m_permissions;
  }

 /**
  * Returns the total number of pages in the current document.
  * @return The total number of pages in the current document.
  */
  @Override
  public int getNumberOfPages()
  {
    int result;
    
    // -1 means the pages have not been counted yet. A negative native result is an error: it is
    // logged, 0 is returned and nothing is cached, so the next call asks again.
    if (m_numPages != -1)
      result = m_numPages;
    else
    {
      assert m_canUseCaches;
      Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
      try {
        // The file read lock keeps moveTo, delete and writeback out. m_jniSync lets only one
        // thread at a time call into the shared native handle. The same order, file lock then
        // m_jniSync, is used for every native page call.
        synchronized (m_jniSync) {
          result = jniGetNumPages( m_jniFileHandle );
        }
      }
      finally {
        lockToUse.unlock();
      }
      if (result >= 0)
        m_numPages = result;
      else
      {
        Log.w(getClass().getName(), "jniGetNumPages() returned error code of:  " + result);
        result = 0;
      }
    }
    return result;
  }
  
  @Override
  public int getNumberOfTextChunks()
  {
    assert m_canUseCaches;
    int result = getNumberOfPages();
    // A document with no pages reports -1 chunks, not 0.
    if (result <= 0)
      result = -1;
    return result;
  }
  
  public float getPDFPageWidth(int pageIndex)
  {
    assert m_canUseJNI;
    
    final Size pageSize = getPDFPageSize(pageIndex);
    return (pageSize != null) ? pageSize.getWidth() : -1.0f;
  }
    
  public float getPDFPageHeight(int pageIndex)
  {
    assert m_canUseJNI;
    
    final Size pageSize = getPDFPageSize(pageIndex);
    return (pageSize != null) ? pageSize.getHeight() : -1.0f;
  }

  public Size getPDFPageSize(int pageIndex) throws AssertionError
  {
    assert m_canUseJNI;
    
    Integer pageInt = Integer.valueOf(pageIndex);
    // Sizes are cached per page once read. A native failure throws AssertionError and caches
    // nothing.
    Size resultSize;
    synchronized (m_pageSizes) {
      resultSize = m_pageSizes.get(pageInt);
    }
    if (resultSize == null)
    {
      float[] sizeArr = new float[2];
      
      Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
      try {
        synchronized (m_jniSync) {
          int result = jniGetPageSize(m_jniFileHandle, pageIndex, sizeArr);
          if (result != 0)
            throw new AssertionError( ("failed to get page size for page "+pageIndex) );
        }
      }
      finally {
        lockToUse.unlock();
      }
      resultSize = new Size(sizeArr[0], sizeArr[1]);
      synchronized (m_pageSizes) {
        m_pageSizes.put(pageInt, resultSize);
      }
    }
    return resultSize;
  }
  
  public boolean hasUserAnnotations()
  {
    assert m_canUseCaches;
    Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
    boolean ret;
    try {
      ret = m_infoCache.hasUserAnnotations();
    }
    finally {
      lockToUse.unlock();
    }
    // Additions still queued in the annotation manager count as user annotations too.
    return ( ret ) ? true : m_annotationManager.hasQueuedAdd();
  }

  public boolean hasDirtyAnnotations()
  {
    assert m_canUseCaches;
    Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
    boolean ret;
    try {
      ret = m_infoCache.hasDirtyAnnotations();
    }
    finally {
      lockToUse.unlock();
    }
    // Edits still queued in the annotation manager count as dirty too.
    return ( ret ) ? true : m_annotationManager.hasQueuedEdit();
  }

  /**
   * Deletes current document file and all associated resources from the system.  Note that after
   * successful deletion, all corresponding Document objects referring to the deleted file become
   * invalid to use.
   * @return true if the document file was deleted from the system; false if the document is
   * referenced more than once or the file does not exist. 
   */
  public boolean delete()
  {
    boolean deleted = false;
    
    // Deletion is refused while other holders still reference this instance. assert(false) flags
    // the attempt when assertions are enabled.
    if ( getReferenceCount() > 1 )  // need the file to be closed before deleted
    {
      Log.w( getClass().getName(), "cannot delete multiply-referenced (count="+getReferenceCount()+") document at: "
                                        + m_pdfFile.getAbsolutePath() );
      assert( false );
    }
    else if ( ! m_pdfFile.exists() )
    {
      Log.d( getClass().getName(), "file to delete does not exist: "
                                        + m_pdfFile.getAbsolutePath() );
    }
    else
    {
      // Under the write lock, background work is stopped first, then thumbnails, the native
      // handle, the database and finally the PDF are removed. Afterwards m_pdfFile, m_infoCache
      // and m_annotationManager are null, so this instance can no longer be used.
      Lock lockToUse = m_pdfFileLock.writeLock();  lockToUse.lock();
      try {
        if ( m_canUseJNI )
          m_thumbnailTask.abort();
        removeAllExistingThumbs();
        m_thumbsFolder = null;
        if ( m_canUseCaches )
        {
          m_annotationManager.abort();
          cancelPageTasksOutOfRange( new IntRange( 0,0 ) );
        }
        m_annotationManager = null;
        if ( m_canUseJNI )
          releaseJNIHandle();
        m_infoCache.close();
        m_infoCache.delete();
        m_infoCache = null;
        if ( ! m_pdfFile.delete() )
          Log.d( getClass().getName(), "failure in deleting PDF file at " + m_pdfFile.getAbsolutePath() );
        m_pdfFile = null;
      }
      finally {
        lockToUse.unlock();
      }
      deleted = true;
    }
    return deleted;
  }

  /**
   * Renames current document along with all its associated resources in the system.  The new
   * path cannot refer to a file that already exists in the system.
   * 
   * @param newPath the absolute path of the new name for the file.
   * @return true if the document was renamed in the system; false otherwise.
   */
  public boolean moveTo( String newPath )
  {
    boolean moved = true;
    File newPdfFile = new File( newPath );
    
    if ( newPdfFile.exists() )
    {
      Log.d( getClass().getName(), "a file of the same name already exists: " + newPdfFile.getAbsolutePath() );
      moved = false;
    }
    else
    {
      final String newKeyStr = FileUtils.keyStringForFile( newPdfFile );
      
  	  Lock lockToUse = m_pdfFileLock.writeLock();  lockToUse.lock();
  	  try {
    	  // The native handle is closed before the rename and reopened on the new path afterwards.
    	  // All of this happens under the write lock, so no reader uses a stale path in between.
    	  if ( m_canUseJNI )
        	  releaseJNIHandle();
    	  if ( m_pdfFile.renameTo( newPdfFile ) )
          {
            m_pdfFile = newPdfFile;
            if ( m_canUseJNI )
            {
              m_jniFileHandle = getJNIHandle();
              assert( m_jniFileHandle >= 0 );
            }
            // rename Information database if it is not out-dated; a document without caches has
            // no database open, and its next open compares the stamps
            if ( ! m_canUseCaches
                   ||
                 m_pdfFile.lastModified() < m_infoCache.getImportingAnnotationStamp()
                                            &&
                 m_pdfFile.lastModified() < m_infoCache.getImportingOutlineStamp() )
              m_infoCache.rename( newKeyStr );
            else
            {
              // need to re-import everything for renamed (but "changed") pdf file
              m_infoCache.delete();
              // The database is recreated under the new key. The annotation manager is pointed at
              // the new object before a forced import refills it.
              m_infoCache = new Information( this, newKeyStr );
              if ( m_canUseCaches )
              {
                m_annotationManager.setNewInfo( m_infoCache );
                requestImportAnnotationsAndOutline( true, null, null );
              }
            }
            // The map entry moves to the new key under the map monitor. getDocument for the new
            // path then returns this instance, and the old path no longer does.
            if ( ! newKeyStr.equals( m_keyStr ) )
            {
              synchronized( s_pathDocumentMap )
              {
                s_pathDocumentMap.put(newKeyStr, this);
                s_pathDocumentMap.remove(m_keyStr);
                m_keyStr = newKeyStr;
              }
            }
          }
          else
          {
            Log.d( getClass().getName(), "failed to move PDF file from: " + m_pdfFile.getAbsolutePath()
                                              + " to: " + newPdfFile.getAbsolutePath() );
            moved = false;
            if ( m_canUseJNI )
              m_jniFileHandle = getJNIHandle();
          }
  	  }
      finally {
        lockToUse.unlock();
      }
      // change location of thumbs folder
      if ( moved )
      {
        // The thumbnail thread is stopped before its folder moves, and a new one is started
        // afterwards. Requests still queued on the old thread are dropped.
        if ( m_canUseJNI )
          m_thumbnailTask.abort();
        File newThumbsFolder = keyStringToThumbsFolder(m_context, newKeyStr);
        // m_thumbsFolder is switched to the new location even when the folder move fails. A folder
        // that does not exist yet is not moved, and nothing is logged.
        if ( newThumbsFolder == null
                ||
             m_thumbsFolder.exists() && ! m_thumbsFolder.renameTo( newThumbsFolder ) )
        {
          Log.d( getClass().getName(), "failed to move Thumbs folder from: "
                      + m_thumbsFolder.getAbsolutePath() + " to: "
                      + newThumbsFolder.getAbsolutePath() );
        }
        m_thumbsFolder = newThumbsFolder;
        if ( m_canUseJNI )
          m_thumbnailTask = new ThumbnailTask();
      }
    }
  	return moved;
  }
  
  /**
   * Copies current document along with all its associated resources in the system.  The new
   * file's full path must be specified by newPath.  The new location cannot hold another
   * document that already exists in the system.
   * 
   * @param newPath the absolute path of the new name for the file.
   * @return true if the document file was copied in the system; false otherwise.
   */
  public boolean copyTo( String newPath ) throws IOException
  {
    File newPdfFile = new File( newPath );
    boolean copied = true;
    
    if ( newPdfFile.exists() )
    {
      Log.d( getClass().getName(), "a file of the same name already exists: " + newPdfFile.getAbsolutePath() );
      copied = false;
    }
    else
    {
      final String keyString = FileUtils.keyStringForFile( newPdfFile );
    
      // The read lock is enough because the source PDF and database are only read. The database is
      // copied only when both import stamps are newer than the PDF, or the document has no caches,
      // as in moveTo; otherwise no database is copied.
      Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
      try {
        // copy pdf file
        if ( ! FileUtils.copyFile( m_pdfFile, newPdfFile ) )
        {
          Log.d( getClass().getName(), "failed to copy PDF file from: " + m_pdfFile.getAbsolutePath()
                                            + " to: " + newPdfFile.getAbsolutePath() );
          copied = false;
        }
        // copy annotations and outlines if not out-dated
        else if ( ! m_canUseCaches
                                                                        ||
                  m_pdfFile.lastModified() < m_infoCache.getImportingAnnotationStamp()
                                                                        &&
                  m_pdfFile.lastModified() < m_infoCache.getImportingOutlineStamp() )
        	m_infoCache.copyTo( keyString );
      }
      finally {
        lockToUse.unlock();
      }
      // copy thumbs folder
      if ( m_thumbsFolder.exists() )
    	{
        // The thumbnail copy is flat: each file directly inside the folder is copied, and a failed
        // file is logged while the rest continue. It runs after the read lock is released, and its
        // failures do not change the return value.
        File newThumbsFolder = keyStringToThumbsFolder(m_context, keyString);
        if ( newThumbsFolder == null || ! newThumbsFolder.mkdir() )
    	  {
            Log.d( getClass().getName(), "failed to copy Thumbs folder from: "
                				+ m_thumbsFolder.getAbsolutePath() + " to: "
                				+ newThumbsFolder.getAbsolutePath() );
    	  }
    	  else
    	  {
      	  File[] thumbs = m_thumbsFolder.listFiles();
      	  String newThumbsPath = newThumbsFolder.getAbsolutePath();
      	  for( File thumb : thumbs )
      	  {
      	    String newThumbPath = newThumbsPath + File.separator + thumb.getName();
      	    File newThumb = new File( newThumbPath );
      	    if ( ! FileUtils.copyFile( thumb, newThumb ) )
      	    {
                        Log.d( getClass().getName(), "failure in copying thumbnail at " 
      	    						+ thumb.getAbsolutePath() + " to " + newThumb.getAbsolutePath() );
      	    }
      	  }
    	  }
    	}
    }
    return copied;
  }
  
 /**
  * Copies current document file to <code>outputStream</code>.
  * 
  * @param outputStream the OutputStream to which document contents should be copied.
  * @return true if the document was copied into <code>outputStream</code>; false otherwise.
  * @throws IOException if there's a problem in moving the file into <code>outputStream</code>.
  */
  public boolean copyToStream( OutputStream outputStream ) throws IOException
  {
    boolean ret;
	Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
	try {
		ret = FileUtils.chunkedFileCopy( new FileInputStream( m_pdfFile ), outputStream, m_pdfFile.length() );
	}
	finally {
		lockToUse.unlock();
	}
	return ret;
  }
  
  /**
   * Prepares the specified page for viewing in the surface.
   * @param pageIndex The index of the page to prepare.
   * @param viewContext The view context in which the page will be viewed.
   */
  public void prepareToViewPage(int pageIndex, int viewContext)
  {
    assert m_canUseCaches;
    
    // work on this page
    
    Integer pageKey = Integer.valueOf(pageIndex);
    m_pageTasksLock.lock();
    try {
      LoadPageTask task = m_pageTasks.get(pageKey);
      // LoadPageTask starts its thread in its own constructor, so putting a new one in the map
      // also starts loading. An existing prefetch task is promoted rather than replaced, keeping
      // one task per page.
      if (task == null)
        m_pageTasks.put(pageKey, new LoadPageTask(pageIndex, viewContext, true));
      else
      {
        // A demanded task already exists, so an earlier call has done the window work below for
        // this page. Returning inside the try still releases m_pageTasksLock in the finally block.
        if ( task.isDemanded() )
          return;  // another thread has dealt with everything below
        task.setDemanded( true, viewContext );
      }
      
      // work on a window of pages around this one
      
      final int windowStart = (pageIndex > 0) ? pageIndex-1 : pageIndex;
      // IntRange is (start, length), matching how dumpPagesOutOfRange passes getStart() and
      // getLength() as first page and page count. The window starts one page before the requested
      // page and spans at most PAGE_CACHE_MAX pages, clipped at the end of the document. With 20
      // pages and pageIndex 5 it is pages 4-6; with 10 pages and pageIndex 9 it is start 8, length
      // 2.
      final IntRange workingRange = new IntRange( windowStart,
                                                  Math.min( getNumberOfPages() - windowStart,
                                                            Document.PAGE_CACHE_MAX ) );
      cancelPageTasksOutOfRange( workingRange );
      
      // load annotations for working range
      m_annotationManager.requestAnnotationsForPageRange( workingRange, false, null );
      
      // dump unused pages in this document
      
      final int reserveStart = ( windowStart > 0
                                  &&
                                 workingRange.getLength() < Document.PAGE_CACHE_MAX )
                              ? Math.max( 0, windowStart - Document.PAGE_CACHE_MAX
                                                              + workingRange.getLength() )
                              : windowStart;
      // The page text kept in memory always spans PAGE_CACHE_MAX pages. When the window was
      // clipped at the end of the document, its start is pulled back by the shortfall. With 10
      // pages and pageIndex 9, windowStart is 8 and length 2, so reserveStart = max(0, 8 - 3 + 2)
      // = 7 and pages 7-9 are kept. At windowStart 0 nothing is shifted.
      dumpPagesOutOfRange( new IntRange( reserveStart, Document.PAGE_CACHE_MAX ) );
      
      // ensure later GUI interactions can be immediately handled
      
      if ( pageIndex < getNumberOfPages()-1 )
        if ( ! m_pageTasks.containsKey(Integer.valueOf(pageIndex + 1)) )
          m_pageTasks.put(Integer.valueOf(pageIndex + 1),
                                          new LoadPageTask(pageIndex + 1, viewContext, false));
      // Both neighbours of the requested page get prefetch tasks at lower thread priority, unless
      // a task for that page already exists. Paging one step either way then finds its text
      // already loading or cached.
      if ( pageIndex > 0 )
        if ( ! m_pageTasks.containsKey(Integer.valueOf(pageIndex - 1)) )
          m_pageTasks.put(Integer.valueOf(pageIndex - 1),
                                          new LoadPageTask(pageIndex - 1, viewContext, false));
    }
    finally {
      m_pageTasksLock.unlock();
    }
  }

 /**
  * Draws a subpatch of the specified page into <code>bitmap</code>.
  * @param pageIndex The index of the page in the PDF document to render.
  * @param bitmap The target rendering Bitmap.
  * @param pageW The width which the page will have when drawn in the surface.
  * @param pageH The height which the page will have when drawn in the surface.
  * @param patchRectI The Rect within <code>bitmap</code> to which the page will be drawn.  This value must consist of
  * integral, rather than floating-point measurements.
  * @return Zero if successful, or an integer error code.
  */
  public int drawPagePatchIntoBitmap(int pageIndex, Bitmap bitmap, int pageW, int pageH, Rect patchRectI)
  {
    assert m_canUseJNI;
    int result;
    {
      Lock fileLockToUse = m_pdfFileLock.readLock();  fileLockToUse.lock();
      try {
      	  synchronized (m_jniSync) {
      	          // The native call takes the patch as two corners. x0/y0 come from the Rect's
      	          // left/bottom and x1/y1 from its right/top. drawPagePatchIntoBitmapF stores the
      	          // smaller y in bottom and the larger in top, so y0 ends up as the view rect's y
      	          // and y1 as y plus height.
      	          result = jniDrawPagePatch(m_jniFileHandle, pageIndex, bitmap, pageW, pageH,
      			                                     patchRectI.left /*x0*/, patchRectI.bottom /*y0*/, patchRectI.right /*x1*/, patchRectI.top /*y1*/);
      	  }
      } finally {
        fileLockToUse.unlock();
      }
      if (result < 0)
        Log.d(getClass().getName(), "jniDrawPagePatch() returned:  " + result);
    }
    return result;
  }
  
 /**
  * Draws a subpatch of the specified page into <code>bitmap</code>.
  * @param pageIndex The index of the page in the PDF document to render.
  * @param bitmap The target rendering Bitmap.
  * @param pageW The width which the page will have when drawn in the surface.
  * @param pageH The height which the page will have when drawn in the surface.
  * @param viewRectF The Rect within <code>bitmap</code> to which the page will be drawn.  This value consists of
  * floating-point, rather than integral measurements.
  * @return Zero if successful, or an integer error code.
  */
  public int drawPagePatchIntoBitmapF(int pageIndex, Bitmap bitmap, int pageW, int pageH, com.eldator.model.Rect viewRectF)
  {
    // Example: x=10, y=20, width=100, height=50 gives Rect(left=10, top=70, right=110, bottom=20).
    // That reaches the native call as x0=10, y0=20, x1=110, y1=70. The int casts truncate
    // fractional edges toward zero.
    Rect patchRectI = new Rect( (int) viewRectF.getX(), (int) (viewRectF.getY()+viewRectF.getHeight()), 
                                (int) (viewRectF.getX()+viewRectF.getWidth()), (int) viewRectF.getY() );
    return drawPagePatchIntoBitmap( pageIndex, bitmap, pageW, pageH, patchRectI );
  }
  
  @Override
  public OutlineElement parentElementOf(OutlineElement element) {
    assert m_canUseCaches;
    return m_infoCache.parentElementOf(element);
  }
  
  /**
   * Starts text extraction on the specified document page in a separate thread.  If the text has previously been
   * cached, the cached result is sent to the callback; otherwise a new text extraction operation is performed.
   * @param chunkIndex The page index for which text should be extracted.
   * @param doNotCache When true, the page text will remain un-cached upon completion; thereby preventing the text from being retrieved at a later, quicker time.
   * @param callbackObj The callback object to which text extraction messages are sent.
   * @param context The view context.
   */
  @Override
  public void requestTextInChunk(int chunkIndex, boolean doNotCache, TextChunkCallback callbackObj, int context)
  {
    assert m_canUseCaches;
    new TextExtractionThread(this, chunkIndex, doNotCache, callbackObj, context).start();
  }
  
 /**
  * Retrieves a thumbnail of the specified page at <code>pageIndex</code>.
  * @param pageIndex The page whose thumbnail to retrieve.
  * @param scale The scale at which to render the page thumbnail.
  * @param callbackObj The {@link ThumbnailCallback} to which thumbnail messages are sent.
  * @param context The context object, as passed to <code>callbackObj</code>'s 
  * {@link ThumbnailCallback#onRetrievedPageThumbnail} method upon completion of the request.
  */
  @Override
  public void requestThumbnailForPage(int pageIndex, float scale, ThumbnailCallback callbackObj, Object context)
  {
    assert m_canUseJNI;
    m_thumbnailTask.needCurrentPageIndex(pageIndex, scale, false, callbackObj, context);
  }

 /**
  * Retrieves a preview thumbnail for this Document.
  * @param pageIndex The page whose thumbnail to retrieve.
  * @param scale The scale at which to render the page thumbnail.
  * @param callbackObj The {@link ThumbnailCallback} to which thumbnail messages are sent.
  * @param callbackContext The context object, as passed to <code>callbackObj</code>'s 
  * {@link ThumbnailCallback#onRetrievedPageThumbnail} method upon completion of the request.
  */
  public void requestDocumentPreview(int pageIndex, float scale, ThumbnailCallback callbackObj, Object callbackContext)
  {
    assert m_canUseJNI;
    m_thumbnailTask.needCurrentPageIndex(pageIndex, scale, false, callbackObj, callbackContext);
  }
  
  public static void requestDocumentPreview(Context context, String filePath, int pageIndex, float scale, ThumbnailCallback callbackObj, Object callbackContext)
  {
    Document document = null;
    try
    {
      // The thin document is opened with JNI and without caches. On success, the thumbnail thread
      // releases its reference after the callback.
      document = getThinDocument(context, filePath, true);
      document.requestPreviewAndReleaseDocument(pageIndex, scale, callbackObj, callbackContext);
    }
    catch (Exception e) {
      Log.w(Document.class.getName(), "caught exception requesting document preview thumbnail:  " + e);
      // On failure the callback still gets one answer, with a null bitmap. document is null here
      // if opening failed.
      if (callbackObj != null)
        callbackObj.onRetrievedPageThumbnail(document, pageIndex, scale, null, callbackContext);
      if (document != null)
        document.closeInstance();
    }
  }
  
 /**
  * Requests that the current Document instance import any book markings and outline contained within the PDF and associated database, respectively.
  * @param forceReload When true, the import is performed even if the cached data is up to date.
  * @param callbackObj The {@link OutlineImportedCallback} to which outline import messages are sent.
  */
  @Override
  public void requestImportOutlineAndBookmarks(boolean forceReload, OutlineImportedCallback callbackObj)
  {
    assert m_canUseCaches;
    
    // The import is skipped when the cached data is newer than the PDF's last modification, and
    // the callback is then told of success at once on the calling thread. A new database, or a PDF
    // modified at or after the stamp, forces the import.
    if (forceReload || m_infoCache.isNewFile()
                            ||
                    m_pdfFile.lastModified() >= m_infoCache.getImportingOutlineStamp() )
      m_annotationManager.requestImportOutlineAndBookmarks(callbackObj);
    else if (callbackObj != null)
      callbackObj.onOutlineImported(this, true);  
  }

 /**
  * Requests that the current Document instance import any annotations contained within the PDF and associated database, respectively.
  * @param forceReload When true, the import is performed even if the cached data is up to date.
  * @param callbackObj The {@link AnnotationsImportedCallback} to which annotations import messages are sent.
  */
  @Override
  public void requestImportAnnotations(boolean forceReload, AnnotationsImportedCallback callbackObj)
  {
    assert m_canUseCaches;
    
    if (forceReload || m_infoCache.isNewFile()
                            ||
                    m_pdfFile.lastModified() >= m_infoCache.getImportingAnnotationStamp() )
      m_annotationManager.requestImportAnnotations(callbackObj);
    else if (callbackObj != null)
      callbackObj.onAnnotationsImported(this, true);  
  }

 /**
  * Requests that the current Document instance import both all annotations and any outline contained within the PDF and associated database, respectively.
  * @param forceReload When true, the imports are performed even if the cached data is up to date.
  * @param annoCallbackObj The {@link AnnotationsImportedCallback} to which annotation import messages are sent.
  * @param outlineCallbackObj The {@link OutlineImportedCallback} to which outline import messages are sent.
  */
  @Override
  public void requestImportAnnotationsAndOutline(boolean forceReload, AnnotationsImportedCallback annoCallbackObj, OutlineImportedCallback outlineCallbackObj)
  {
    assert m_canUseCaches;
    requestImportAnnotations(forceReload, annoCallbackObj);
    requestImportOutlineAndBookmarks(forceReload, outlineCallbackObj);
  }

 /**
  * Requests that the current Document instance write all changes made to its encapsulated annotations to the PDF file.
  * @param callbackObj The {@link AnnotationsWritebackCallback} for the Document.
  */
  @Override
  public void requestWritebackAnnotations(AnnotationsWritebackCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestWritebackAnnotations(callbackObj);
  }

 /**
  * Requests that a new <code>annotation</code> be added to the receiving Document.
  * @param newAnnot A newly-formed {@link Annotation} instance which represents an newly-appended annotation.
  * @param callbackObj The callback which will be notified of the result of the add request.
  */
  @Override
  public void requestAddAnnotation(Annotation newAnnot, AnnotationAddedCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestAddAnnotation(newAnnot, callbackObj);
  }

 /**
  * Requests that an <code>annotation</code> and its associated data be updated in the
  * receiving Document.
  * @param existingAnnot An {@link Annotation} instance whose Id identifies the existing annotation to be updated.
  * @param callbackObj The callback which will be notified of the result of the update request.
  */
  @Override
  public void requestUpdateAnnotation(Annotation existingAnnot, AnnotationUpdatedCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestUpdateAnnotation(existingAnnot, callbackObj);
  }

 /**
  * Requests that an <code>annotation</code> be removed from a Document.
  * @param deadAnnot The {@link Annotation} instance which specifies the Id of the annotation to be removed.
  * @param callbackObj The callback which will be notified of the result of the removal request.
  */
  @Override
  public void requestRemoveAnnotation(Annotation deadAnnot, AnnotationRemovedCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestRemoveAnnotation(deadAnnot, callbackObj);
  }

 /**
  * Requests that all annotations be removed from the receiving Document.  When the removal
  * request is complete, <code>callbackObj</code> is notified of the success, or failure of the removal.
  * @param callbackObj The callback object that will receive a 'removal complete' message upon completion.
  */
  @Override
  public void requestRemoveAllAnnotations(AnnotationsRemovedCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestRemoveAllAnnotations(callbackObj);
  }

 /**
  * Retrieves currently existing annotations for the specified chunkRange in the current Document.
  * @param markupOnly A flag which restricts the retrieval to markup annotations.
  * @param callbackObj The annotations callback object to which annotations retrieved in <code>chunkRange</code> messages are sent.
  */
  @Override
  public void requestAnnotationsForChunkRange(IntRange chunkRange, boolean markupOnly, AnnotationsRetrievedCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestAnnotationsForPageRange(chunkRange, markupOnly, callbackObj);
  }

 /**
  * Retrieves currently existing annotations for the receiving Document.
  * @param markupOnly A flag which restricts the retrieval to markup annotations.
  * @param callbackObj The annotations callback object to which annotations retrieved messages are sent.
  */
  @Override
  public void requestAnnotations(boolean markupOnly, AnnotationsRetrievedCallback callbackObj)
  {
    assert m_canUseCaches;
    // Covers every page: start 0, length equal to the page count.
    requestAnnotationsForChunkRange( new IntRange(0, getNumberOfPages()), markupOnly, callbackObj);
  }

 /**
  * Requests the {@link OutlineElement} which represents the root of the receiving Document's outline hierarchy.
  * @param callbackObj The callback object that will receive the root outline element.
  */
  @Override
  public void requestOutlineRoot(OutlineRootRetrievedCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestOutlineRoot(callbackObj);
  }

 /**
  * Requests the bookmarks associated with the receiving Document.
  * @param callbackObj The callback object that will receive the bookmarks.
  */
  @Override
  public void requestBookmarks(BookmarksRetrievedCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestBookmarks(callbackObj);
  }
  
  public void requestObjectOfType(k type, Point loc, int pageIndex, boolean backwards, ObjectOfTypeRetrievedCallback callbackObj)
  {
    assert m_canUseCaches;
    m_annotationManager.requestObjectOfType(callbackObj, type, loc, pageIndex, backwards);
  }
  
  int importOutlineAndBookmarks()
  {
    assert m_canUseCaches;
    int result = -1;
    int[] permissions = new int[1];
    
    Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
    // Lock order here and in writeback is PDF file lock first, then database lock. The import only
    // reads the PDF and writes the database, so it takes the read lock and the write lock
    // respectively.
    m_infoCache.m_databaseLock.writeLock().lock();
    try {
      result = jniImportOutlineAndBookmarks( m_pdfFile.getAbsolutePath(), m_infoCache.getPath(), m_password, (isMainUIThread()) ? 1 : 0, permissions );    
    }
    catch (Exception e) {
      Log.e(getClass().getName(), "error reading outline/bookmarks: " + e);
    }
    finally {
      m_infoCache.m_databaseLock.writeLock().unlock();
      lockToUse.unlock();
    }
    // result stays -1 if the native call threw. Only a result of exactly 0 updates permissions,
    // stamps and the new-file flag; positive results are returned unchanged.
    if (result < 0)
      Log.d(getClass().getName(), "importOutlineAndBookmarks() returned:  " + result);
    else if (result == 0)
    {
      if (m_permissions != permissions[0]) // update permissions in the Document object & persist in cache
      {
        m_permissions = permissions[0]; // update permissions of pdf
        m_infoCache.setDocumentPermissions( m_permissions );
      }
      // Stamping after a successful import lets later import requests be skipped until the PDF
      // changes again.
      m_infoCache.updateImportingOutlineStamp();
      m_infoCache.reloadDocumentInformation();
      m_infoCache.setIsNewFile(false);
    }
    return result;
  }
    
  int importAnnotations()
  {
    assert m_canUseCaches;
    int result = -1;
    int[] permissions = new int[1];
    
    Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
    m_infoCache.m_databaseLock.writeLock().lock();
    try {
      result = jniImportAnnotations( m_pdfFile.getAbsolutePath(), m_infoCache.getPath(), m_password, (isMainUIThread()) ? 1 : 0, permissions );
    }
    catch (Exception e) {
      Log.e( getClass().getName(), "error reading annotations: " + e );
    }
    finally {
      m_infoCache.m_databaseLock.writeLock().unlock();
      lockToUse.unlock();
    }
    if (result < 0)
    {
      Log.d(getClass().getName(), "importAnnotations() returned:  " + result);
    }
    else if (result == 0)
    {
      if (m_permissions != permissions[0]) // update permissions in the Document object & persist in cache
      {
        m_permissions = permissions[0]; // update permissions of pdf
        m_infoCache.setDocumentPermissions( m_permissions );
      }
      m_infoCache.updateImportingAnnotationStamp();
      m_infoCache.reloadDocumentInformation();
      m_infoCache.setIsNewFile(false);
    }
    return result;
  }
    
  int writebackAnnotations()
  {
    assert m_canUseCaches;
    int result;
    
    // Without the annotation permission bit nothing is written, and the NotAllowed code is
    // returned.
    if ( ( m_permissions & s_kPermissionsAllowsAnnotation ) == 0 )
    {
      assert( false );
      Log.d( getClass().getName(), "writebackAnnotations() - Not allowed." );
      result = s_PDFProcessingErrorCode_NotAllowed;
    }
    else
    {
      // The reverse of import: the PDF is written under the write lock, which waits out all
      // readers and renderers, and the database is only read.
      Lock lockToUse = m_pdfFileLock.writeLock();  lockToUse.lock();
      m_infoCache.m_databaseLock.readLock().lock();
      try {
        result = jniWritebackAnnotations( m_infoCache.getPath(), m_pdfFile.getAbsolutePath(), m_password, (isMainUIThread()) ? 1 : 0 );
      }
      finally {
        m_infoCache.m_databaseLock.readLock().unlock();
        lockToUse.unlock();
      }
      if (result < 0)
        Log.w(getClass().getName(), "writebackAnnotations() returned:  " + result);
    }
    return result;
  }
    
  int createThumbnailForPage(int pageIndex, float scale)
  {
    assert m_canUseJNI;
    int result;
    
    Lock fileLockToUse = m_pdfFileLock.readLock();  fileLockToUse.lock();
    try {
      synchronized (m_jniSync) {
        result = jniGeneratePNG(m_jniFileHandle, pageIndex, scale, thumbPathForPage(pageIndex, scale));
      }
    }
    finally {
      fileLockToUse.unlock();
    }
    if (result < 0)
      Log.d(getClass().getName(), "createThumbnailForPage() returned:  " + result);
    return result;
  }
  
  Bitmap getThumbnailForPage(int pageIndex, float scale)
  {
    assert m_canUseJNI;
    return BitmapFactory.decodeFile( thumbPathForPage(pageIndex, scale) );
  }
    
  boolean hasThumbnailForPage(int pageIndex, float scale)
  {
    assert m_canUseJNI;
    File thumbFile = new File( thumbPathForPage(pageIndex, scale) );
    return thumbFile.exists();
  }
    
  String getThumbsFolderName()
  {
    return m_thumbsFolder.getName();
  }
  
  String getThumbsFolderPath()
  {
    return m_thumbsFolder.getAbsolutePath();
  }
  
  void requestPreviewAndReleaseDocument(int pageIndex, float scale, ThumbnailCallback callbackObj, Object context)
  {
    assert m_canUseJNI;
    m_thumbnailTask.needCurrentPageIndex(pageIndex, scale, true, callbackObj, context);
  }

  /**
   * Releases everything this instance holds. When called from onZeroReferenceCount the map monitor
   * is already held, and the synchronized block below re-enters it.
   */
  void close()
  {
    // The thumbnail thread and pending prefetch tasks are stopped before the native handle is
    // released, so queued work is halted first.
    if (m_canUseJNI)
    {
      m_thumbnailTask.abort();
      m_thumbnailTask = null;
    }
    if ( m_canUseCaches )
    {
      cancelPageTasksOutOfRange( new IntRange( 0,0 ) );
      if ( m_annotationManager != null )
        m_annotationManager.abort();
      m_annotationManager = null;
    }
    if (m_canUseJNI)
      releaseJNIHandle();
    m_pdfFile = null;
    if ( m_canUseCaches )
    {
      // The text maps are nulled under the write lock so no extraction is in the middle of
      // updating them.
      m_pageTextLock.writeLock().lock();
      try {
        m_pageCharRects = null;
        m_pageStrings = null;
      }
      finally {
        m_pageTextLock.writeLock().unlock();
      }
    }
    synchronized( s_pathDocumentMap )
    {
      // onZeroReferenceCount removes the map entry beforehand, so an empty map here means no
      // document remains and the shared native library is released.
      if ( s_pathDocumentMap.size() == 0 )
        releaseNativeLibrary();
      // Clearing the flag and notifying wakes any onZeroReferenceCount waiting in its loop.
      s_someDocIsClosing = false; // release lock
      s_pathDocumentMap.notifyAll();
    }
  }

 /**
  * The FileInvalidException is thrown when the PDFProcessing library determines that it cannot parse a PDF
  * file pointed to by a Document instance.
  */
  public class FileInvalidException extends RuntimeException {
    public FileInvalidException (String msg) {
      super(msg);
    }
  }
  
  private static final String THUMBS_SUB = "thumbs";
  
  /**
   * Holds one Document per key string. Its monitor guards the map and also serves the closing
   * handshake in onZeroReferenceCount and close().
   */
  private static HashMap<String, Document> s_pathDocumentMap = new HashMap<>();
  private static boolean s_nativeLibraryInitialized = false;
  /**
   * Set while one document is closing. Other closing documents wait until close() clears it.
   */
  private static boolean s_someDocIsClosing = false;
  private static final Object s_initLock = new Object();
  
  private static final int s_PDFProcessing_CppIntSize = 4;
  /**
   * The base error value is the sign bit of a 4-byte C++ int, 1 << 31 = Integer.MIN_VALUE. All
   * codes below are negative, which is why callers treat any negative result as an error.
   */
  private static final int
    s_PDFProcessingErrorCode_Error = (0x1 << ((s_PDFProcessing_CppIntSize * 8) - 1)),
    s_PDFProcessingErrorCode_LibNotInitialized = -2147483647,  
    s_PDFProcessingErrorCode_NotAllowed = -2147483136,  
    s_PDFProcessingErrorCode_BadHandle = -2147483644, 
    s_PDFProcessingErrorCode_BadPageIndex = -2147483640, 
    s_PDFProcessingErrorCode_FileNotFound = -2147483646,
    s_PDFProcessingErrorCode_InvalidPDF = -2147450880,
    s_PDFProcessingErrorCode_PasswordFailed = -2147483520,
    s_PDFProcessingErrorCode_DocumentCreationFailed = -2147483584,
    s_PDFProcessingErrorCode_OutlineImportFailed = -2147467264,
    s_PDFProcessingErrorCode_ImportAnnosFailed = -2147483392,
    s_PDFProcessingErrorCode_WritebackFailed = -2147482624,
    s_PDFProcessingErrorCode_MuPDFError = -2147483632,
    s_PDFProcessingErrorCode_DBInitFailed = -2147483616,
    s_PDFProcessingErrorCode_DBCleanupFailed = -2147475456,
    s_PDFProcessingErrorCode_ModelQueryFailed = -2147481600,
    s_PDFProcessingErrorCode_ModelUpdateFailed = -2147479552;  
  
 /**
  * Retrieves a Document instance for the PDF file specified by <code>pdfPath</code>, without caching support and
  * with an empty password.
  * @param context The Android context to use for loading the Document.
  * @param pdfPath The absolute path to the PDF file that is to be loaded.
  * @param canUseJNI A flag indicating whether the returned Document can access JNI methods.
  * @return The Document instance for the PDF file.
  * @throws IllegalAccessException if the PDF file requires a password
  * @throws FileNotFoundException if the supplied <code>pdfPath</code> does not exist
  * @throws FileInvalidException if the supplied <code>pdfPath</code> exists but is not a valid PDF file
  * @throws AssertionError if there is an unexpected problem in the native library
  */
  static Document getThinDocument(Context context, String pdfPath, boolean canUseJNI) throws IllegalAccessException, FileNotFoundException, FileInvalidException, AssertionError
  {
    return internalGetDocument(context, pdfPath, "", canUseJNI, false);
  }
  
  /**
   * Maximum number of pages in the window kept loaded around the viewed page.
   */
  private final static int
    PAGE_CACHE_MAX = 3;
  
  @Override
  protected void onZeroReferenceCount()
  {
    synchronized( s_pathDocumentMap )
    {
      // Only one document at a time may be between setting s_someDocIsClosing and finishing
      // close(). Others wait on the map's monitor, which close() notifies. wait() releases the
      // monitor, so internalGetDocument can still run meanwhile. An interrupt is logged and the
      // loop waits again.
      while ( s_someDocIsClosing ) 
      {
        try {
          s_pathDocumentMap.wait();
        }
        catch ( InterruptedException ex ) {
          Log.d(getClass().getName(), "onZeroReferenceCount() - exception caught waiting for lock for document map:  " + ex);
          assert( false );
        }
      }
      
      Document doc = s_pathDocumentMap.get( m_keyStr );
      // The count is checked again under the map monitor because internalGetDocument may have
      // handed this instance out again after its count reached zero. In that case nothing is
      // closed.
      if (doc == null || doc.getReferenceCount() != 0)
        ; // document turned out to be already referenced
      else
      {
        // s_someDocIsClosing is cleared only in close(), so it stays set until close() has run.
        s_someDocIsClosing = true; // take lock so no other document can modify s_pathDocumentMap
        s_pathDocumentMap.remove( m_keyStr );
        // When an annotation manager exists, close() is not called here. The flag stays set, and
        // other closing documents keep waiting until close() runs.
        if ( m_annotationManager != null )
          m_annotationManager.close(); // we'll handle everything shutting down as a follow-up
        else
        {
          if ( m_canUseCaches && m_pdfFile != null && m_pdfFile.exists() && m_infoCache != null )
          { // just save annotation modifications and clean up (no previous annotation manager to work with)
            assert( false );
            Log.w( getClass().getName(), "annotation manager disappeared for document being closed at: "
                                            + m_pdfFile.getAbsolutePath() );
            // Without a manager, pending annotation changes are written straight into the PDF
            // before close().
            if ( writebackAnnotations() != 0 )
                Log.e( getClass().getName(), "unable to writeback annotations for document being closed at: "
                                                + m_pdfFile.getAbsolutePath() );
          }
          close();
        }
      }
    }
  }
  
  private Context m_context;
  private File m_pdfFile;
  private ReentrantReadWriteLock m_pdfFileLock;
  private String m_password;
  private int m_numPages,
              m_permissions;
  private int m_jniFileHandle;
  private TreeMap<Integer, RectF[]> m_pageCharRects;
  private TreeMap<Integer, LoadPageTask> m_pageTasks;
  private TreeMap<Integer, Size> m_pageSizes;
  private TreeMap<Integer, String> m_pageStrings;
  private ReentrantReadWriteLock m_pageTextLock;
  private ReentrantLock m_pageTasksLock;
  private boolean m_canUseJNI,
                  m_canUseCaches;
  private File m_thumbsFolder;
  private ThumbnailTask m_thumbnailTask;
  private Object m_jniSync;
  private String m_keyStr;
  private AnnotationManager m_annotationManager;
  private Information m_infoCache;
  
  private Document(Context context, String keyStr, String pdfPath, String password, boolean canUseJNI, boolean canUseCaches) throws IllegalAccessException, FileNotFoundException, AssertionError
  {
    super();
    
    // Caches depend on the native handle, so asking for caches without JNI is rejected.
    if ( ! canUseJNI && canUseCaches )
      throw new AssertionError( "illegal combination." );
    
    // Only the application context is kept, so a cached Document does not hold on to an Activity.
    m_context = context.getApplicationContext();
    m_keyStr = keyStr;
    m_password = ( password == null ) ? "" : password;
    m_permissions = Document.s_kPermissionsAll;
    m_numPages = -1;
    m_pdfFile = new File(pdfPath);
    m_pdfFileLock = new ReentrantReadWriteLock();
    m_jniFileHandle = -1;
    m_thumbsFolder = keyStringToThumbsFolder(m_context, m_keyStr);
    m_jniSync = new Object();
    // setupJNI runs before m_infoCache exists. setupJNIandCaches runs after, because it sets up
    // the database through m_infoCache.
    if ( canUseJNI )
      setupJNI(context);
    m_infoCache = new Information(this, m_keyStr);
    if ( canUseCaches )
      setupJNIandCaches(context);
  }
  
  private void setupJNI(Context context) throws IllegalAccessException, FileNotFoundException, FileInvalidException, AssertionError
  {
    // validate and access the PDF document
    
    m_jniFileHandle = getJNIHandle();
    // Native error codes for a wrong password, a missing file and an unparsable PDF become the
    // checked exceptions declared by getDocument. Anything else becomes AssertionError.
    if (m_jniFileHandle < 0) {
      if (m_jniFileHandle == s_PDFProcessingErrorCode_PasswordFailed)
        throw new IllegalAccessException( "Required password was missing or incorrect." );
      else if (m_jniFileHandle == s_PDFProcessingErrorCode_FileNotFound)
        throw new FileNotFoundException( "No PDF found at " + m_pdfFile.getPath() );
      else if (m_jniFileHandle == s_PDFProcessingErrorCode_InvalidPDF)
        throw new FileInvalidException( k.getLocalizedString( context, k.FS_fileInvalidMessage, m_pdfFile.getName() ) );
      else
        throw new AssertionError( "Unknown/unexpected problem with JNI.  getJNIHandle() returned " + m_jniFileHandle + " indicating an error condition." );
    }
    
    // set up page size cache
    
    m_pageSizes = new TreeMap<>();
    
    // ensure thumbnail location exists
    
    m_thumbsFolder.mkdir();

    // set up provisional tasks to be scheduled as necessary

    m_thumbnailTask = new ThumbnailTask();
    // Set only after the handle opened and the thumbnail thread started. setupJNIandCaches asserts
    // it, as do the methods that use the handle.
    m_canUseJNI = true;
  }
  
  private void setupJNIandCaches(Context context) throws AssertionError
  {
    assert( m_canUseJNI );
    if ( ! m_infoCache.setupDB( context ) )
      throw new AssertionError( "Unknown/unexpected problem with database setup." );
    // The annotation manager works on the database set up above. Permissions stored there then
    // replace the all-permissions default set in the constructor.
    m_annotationManager = new AnnotationManager( this, m_infoCache );
    
    // retrieve permission information
    
    m_permissions = m_infoCache.getDocumentPermissions();

    // set up page text cache

    m_pageTasks = new TreeMap<>();
    m_pageTasksLock = new ReentrantLock();
    m_pageStrings = new TreeMap<>();
    m_pageCharRects = new TreeMap<>();
    m_pageTextLock = new ReentrantReadWriteLock();
    
    m_canUseCaches = true;
  }
  
  private int getJNIHandle()
  {
    assert( m_canUseJNI );
    int handle;
    Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
    try {
      handle = jniOpenFile(m_pdfFile.getAbsolutePath(), m_password);
    }
    finally {
      lockToUse.unlock();
    }
    if (handle < 0)
      Log.d(getClass().getName(), "getJNIHandle() returned:  " + handle);
    return handle;
  }

  private void releaseJNIHandle()
  {
    assert( m_canUseJNI );
    // -1 marks that no handle is open, so a second release does nothing.
    if (m_jniFileHandle != -1)
    {
      jniCloseFile(m_jniFileHandle);
      m_jniFileHandle = -1;
    }
  }
  
  private int loadPage(int pageIndex)
  {
    assert( m_canUseJNI );
    int result;
    Lock lockToUse = m_pdfFileLock.readLock();  lockToUse.lock();
    try {
      synchronized (m_jniSync) {
        result = jniLoadPage(m_jniFileHandle, pageIndex);
      }
    }
    finally {
      lockToUse.unlock();
    }
    if (result < 0)
      Log.d(getClass().getName(), "loadPage() returned:  " + result);
    return result;
  }
  
  /**
   * Every task whose page lies outside range and is not demanded is interrupted and removed;
   * demanded tasks are always kept. Passing IntRange(0,0) therefore cancels all non-demanded
   * tasks. The map is walked under m_pageTasksLock, which prepareToViewPage already holds.
   */
  private void cancelPageTasksOutOfRange(IntRange range)
  {
    assert m_canUseCaches;
    
    m_pageTasksLock.lock();
    try {
      for (Iterator<Map.Entry<Integer, LoadPageTask>> e = m_pageTasks.entrySet().iterator(); e.hasNext();)
      {
        Map.Entry<Integer, LoadPageTask> pageTaskEntry = e.next();
        if (! range.contains(pageTaskEntry.getKey()))
        {
          LoadPageTask task = pageTaskEntry.getValue();
          if (task != null && ! task.isDemanded() )
          {
            try {
              task.interrupt();
            }
            catch (Exception ex)
            {
              Log.d(getClass().getName(), "exception caught interreupting PageTask for page "
                                              + String.valueOf(pageTaskEntry.getKey())
                                              + ":  " + ex);
            }
            e.remove();
          }
        }
      }
    }
    finally {
      m_pageTasksLock.unlock();
    }
  }
  
  private void dumpPagesOutOfRange(IntRange range)
  {
    assert( m_canUseCaches );
    m_pageTextLock.writeLock().lock();
    try {
      // The size check stops removal once one cached page is left, so at least one page's text
      // remains even if it lies outside range. Character rects are removed along with their string
      // so both maps keep the same keys.
      for (Iterator<Integer> keyIterator = m_pageStrings.keySet().iterator(); m_pageStrings.size() >= 2 && keyIterator.hasNext();)
      {
        Integer pageKey = keyIterator.next();
        if (!range.contains(pageKey))
        {
          keyIterator.remove();
          m_pageCharRects.remove(pageKey);
        }
      }
    }
    finally {
      m_pageTextLock.writeLock().unlock();
    }
    // The native page cache is trimmed after the Java maps and outside m_pageTextLock, with
    // maxCached fixed at 2.
    Lock fileLockToUse = m_pdfFileLock.readLock();  fileLockToUse.lock();
    try {
      synchronized (m_jniSync) {
        jniDumpPagesOutOfRange(m_jniFileHandle, range.getStart(), range.getLength(), 2 /* maxCached */);
      }
    }
    finally {
      fileLockToUse.unlock();
    }
  }
  
  private boolean getTextOnPage(int pageIndex, TextChunkCallback pageTextCallbackObj, int context, boolean cacheText)
  {
    assert( m_canUseCaches );
    
    boolean hasText;
    RectF[] rectsArr = null;
    String stringResult;
    Integer pageInt = Integer.valueOf(pageIndex);
    
    // Caching callers insert into m_pageStrings and m_pageCharRects, so they hold the write lock
    // for the whole extraction. This also serializes all caching extractions. Non-caching callers
    // need only the read lock, for the cache lookup.
    Lock textLockToUse = (cacheText) ? m_pageTextLock.writeLock() : m_pageTextLock.readLock();
    textLockToUse.lock();
    boolean unlockedAlready = false;
    try {
      stringResult = m_pageStrings.get(pageInt);
      if (stringResult != null)
      {
        // A page counts as cached only when both its string and its rects are present. The early
        // return below still releases the lock in finally.
        rectsArr = m_pageCharRects.get(pageInt);
        if (rectsArr != null)
        {
          if (pageTextCallbackObj != null)
            pageTextCallbackObj.onTextRetrievedForChunk( this, pageIndex, true, stringResult, rectsArr, context );
          return true;
        }
      }
      if ( ! cacheText )
      {
        // Non-caching callers release the read lock before the native call, since they never touch
        // the maps. unlockedAlready stops the finally block from releasing it a second time.
        unlockedAlready = true;
        textLockToUse.unlock();
      }
      int[] unpackedChars;
      Lock fileLockToUse = m_pdfFileLock.readLock();  fileLockToUse.lock();
      try {
        synchronized (m_jniSync) {
          unpackedChars = jniGetTextOnPage(m_jniFileHandle, pageIndex);
        }
      }
      finally {
        fileLockToUse.unlock();
      }
      // The native array holds five ints per character: code, x0, y0, x1, y1. For example, 15 ints
      // give 3 characters. A null array, or one shorter than 5, gives size 0 and no text.
      int size = (unpackedChars == null) ? 0 : unpackedChars.length / 5;
      if (size > 0)
      {
        Size pgSize = getPDFPageSize(pageIndex);
        
        int c = 0;
        rectsArr = new RectF[size];
        char[] charsArr = new char[size];
        for (int i = 0; i < unpackedChars.length; i += 5)
        {
          charsArr[c] = (char) unpackedChars[i];
          rectsArr[c] = normalizeRect( pgSize,
                                       unpackedChars[i + 1],
                                       unpackedChars[i + 2],
                                       unpackedChars[i + 3],
                                       unpackedChars[i + 4] );
          ++c;
        }
        stringResult = new String(charsArr);
      }
      if (cacheText)
      {
        // When caching, a page without text is stored as an empty string with an empty rect array.
        // Later lookups then hit the cache and report hasText true with "". Only a non-caching
        // call on such a page reports false, with null string and rects.
        if (stringResult == null)
        {
          stringResult = "";
          rectsArr = new RectF[0];
        } 
        m_pageStrings.put(pageInt, stringResult);
        m_pageCharRects.put(pageInt, rectsArr);
      }
    }
    finally {
      if ( ! unlockedAlready )
        textLockToUse.unlock();
    }
    hasText = stringResult != null;
    if (pageTextCallbackObj != null)
      pageTextCallbackObj.onTextRetrievedForChunk( this, pageIndex, hasText, stringResult, rectsArr, context);
    return hasText;
  }
  
  private RectF normalizeRect(Size pageSize, int x0, int y0, int x1, int y1)
  {
    // Each coordinate becomes a fraction of the page. On a 612 by 792 page, x0=306 becomes 0.5 and
    // y0=396 becomes 0.5.
    return new RectF( x0 / pageSize.getWidth(),
                      y0 / pageSize.getHeight(),
                      x1 / pageSize.getWidth(),
                      y1 / pageSize.getHeight() );
  }
  
  private void removeAllExistingThumbs()
  {
    if ( m_thumbsFolder.exists() )
    {
      File[] thumbs = m_thumbsFolder.listFiles();
      for( File thumb : thumbs )
      {
        if ( ! thumb.delete() )
          Log.d( getClass().getName(), "failure in deleting thumbnail at " + thumb.getAbsolutePath() );
      }
      if ( ! m_thumbsFolder.delete() )
        Log.d( getClass().getName(), "failure in deleting thumbnail folder at " + m_thumbsFolder.getAbsolutePath() );
    }
  }
  
  private String thumbPathForPage(int pageIndex, float scale)
  {
    assert( m_canUseJNI );
    // Thumbnails are cached per page and scale. Page 3 at scale 0.5 is p3_s0.5.png in the thumbs
    // folder, and scale 1 gives p3_s1.0.png because String.valueOf prints a float with a decimal.
    return m_thumbsFolder+File.separator+"p"+String.valueOf(pageIndex)+"_s"+String.valueOf(scale)+".png";
  }
  
  private static void initializeNativeLibrary()
  {
    synchronized( s_initLock )
    {
      // The flag, guarded by s_initLock, keeps the library from being initialized twice or
      // released when it was never initialized.
      if ( ! s_nativeLibraryInitialized )
      {
        jniInitializeLibrary( FileUtils.getTmpPath() );
        s_nativeLibraryInitialized = true;
      }
    }
  }
  
  private static void releaseNativeLibrary()
  {
    synchronized( s_initLock )
    {
      if ( s_nativeLibraryInitialized )
      {
        jniReleaseLibrary();
        s_nativeLibraryInitialized = false;
      }
    }
  }
  
  private static Document internalGetDocument(Context context, String pdfPath, String password, boolean canUseJNI, boolean canUseCaches) throws IllegalAccessException, FileNotFoundException, FileInvalidException, AssertionError
  {
    Document result;
    File pdfFile = new File(pdfPath);

    String keyStr = FileUtils.keyStringForFile( pdfFile );
    synchronized( s_pathDocumentMap )
    {
      result = s_pathDocumentMap.get(keyStr);
      if (result != null) {
        // An existing instance is upgraded in place when a caller needs more than it was opened
        // with. The password passed here is not used in that case. Every hit adds one reference,
        // which the caller must release with closeInstance().
        if ( ! result.m_canUseJNI && canUseJNI )
          result.setupJNI( context );
        if ( ! result.m_canUseCaches && canUseCaches )
          result.setupJNIandCaches( context );
        result.addReference();
      }
      else {
        // The shared native library is initialized only when a JNI-capable document is created.
        if ( canUseJNI )
          initializeNativeLibrary();
        // If the constructor throws, nothing is put in the map.
        result = new Document( context, keyStr, pdfPath, password, canUseJNI, canUseCaches );
        s_pathDocumentMap.put( keyStr, result );
      }
    }
    return result;
  }
  
  private class LoadPageTask extends Thread
  {
    LoadPageTask(int pageIndex, int viewContext, boolean demanded) {
      super("LoadPageTask for pg. "+String.valueOf(pageIndex));
      m_pageIndex = pageIndex;
      m_viewContext = viewContext;
      m_demanded = Boolean.valueOf( demanded );
      // Demanded tasks run at normal priority and prefetch tasks one step lower. The thread starts
      // as soon as it is constructed.
      setPriority( Thread.NORM_PRIORITY - (( demanded ) ? 0 : 1 ));
      start();
    }
    
    int pageIndex() {
      return m_pageIndex;
    }
    
    boolean isDemanded()
    {
      synchronized( m_demanded )
      {
        return m_demanded.booleanValue();
      }
    }
    
    void setDemanded(boolean demanded, int viewContext)
    {
      synchronized( m_demanded )
      {
        m_demanded = Boolean.valueOf(demanded);
        m_viewContext = viewContext;
        setPriority( Thread.NORM_PRIORITY - (( demanded ) ? 0 : 1 ));
      }
    }
    
    @Override
    public void run()
    {
      // A task interrupted before it runs does nothing; only non-demanded tasks are interrupted,
      // which the else branch asserts. After an uninterrupted run the task removes itself from
      // m_pageTasks. An interrupted task was already removed by cancelPageTasksOutOfRange.
      if ( ! isInterrupted() )
      {
        loadPage(m_pageIndex);
        if ( ! isInterrupted() )
        {
          getTextOnPage(m_pageIndex, null, -1, true);
    
          // forget this task once finished.

          if ( ! isInterrupted() )
          {
            m_pageTasksLock.lock();
            try {
              m_pageTasks.remove(Integer.valueOf(m_pageIndex));
            }
            finally {
              m_pageTasksLock.unlock();
            }
          }
        }
      }
      else
        assert( ! m_demanded.booleanValue() );
    }
    
    private int m_pageIndex,
                m_viewContext;
    private Boolean m_demanded;
  }

 /**
  * The ThumbnailTask is a non-static inner class tied to a Document instance.  Each ThumbnailTask can be used individually for a single Document instance.
  * The responsibility of the ThumbnailTask is to create individual page thumbnails associated with the parent Document instance.
  */
  private class ThumbnailTask
  {
    private HandlerThread m_workerThread;
    private Handler m_thumbHandler;

    ThumbnailTask()
    {
      super();

      m_workerThread = new HandlerThread("Page Thumbnail Generation Thread for " + getPdfFilePath());
      m_workerThread.start();
      m_thumbHandler = new Handler( m_workerThread.getLooper() );
    }
    
    void needCurrentPageIndex( final int pageIndex, final float scale, final boolean releaseDocWhenDone, final ThumbnailCallback callbackObj, final Object context )
    {
      // All thumbnail work runs on this task's single HandlerThread, one request at a time in
      // posting order.
      m_thumbHandler.post( new Runnable() {
                              @Override public void run() { getThumbnail(pageIndex, scale, releaseDocWhenDone, callbackObj, context); }
                          });
    }
    
    void getThumbnail(int pageIndex, float scale, boolean releaseDocWhenDone, ThumbnailCallback callbackObj, Object context)
    {
      // An existing PNG is reused. If creation failed, decodeFile finds no image and the callback
      // receives null.
      if ( ! hasThumbnailForPage( pageIndex, scale ) )
        createThumbnailForPage( pageIndex, scale );
      if ( callbackObj != null )
        callbackObj.onRetrievedPageThumbnail( Document.this, pageIndex, scale, getThumbnailForPage(pageIndex, scale), context );
      // Preview requests made through the static requestDocumentPreview hold a reference, which is
      // released here after the callback.
      if ( releaseDocWhenDone )
        closeInstance(); // release the reference taken for the preview request
    }
    
    void abort()
    {
      // quit() stops the looper. Requests not yet run are dropped, and later posts to the handler
      // are not delivered.
      m_workerThread.quit();
    }
  }

  private static class TextExtractionThread extends Thread
  {
    private Document m_doc;
    private int m_chunkIndex;
    private boolean m_doNotCache;
    private TextChunkCallback m_callbackObj;
    private int m_context;

    public TextExtractionThread(Document doc, int chunkIndex, boolean doNotCache, TextChunkCallback callbackObj, int context)
    {
      super();
      m_doc = doc;
      m_chunkIndex = chunkIndex;
      m_doNotCache = doNotCache;
      m_callbackObj = callbackObj;
      m_context = context;
    }

    @Override
    public void run()
    {
      m_doc.getTextOnPage(m_chunkIndex, m_callbackObj, m_context, ( ! m_doNotCache ));
      // References are cleared when done, so a Thread object held elsewhere does not keep the
      // Document or callback reachable.
      m_callbackObj = null;
      m_doc = null;
    }
  }
  
  private static boolean isMainUIThread()
  {
    // The result is passed to the native import and writeback calls as 1 or 0.
    return Thread.currentThread() == Looper.getMainLooper().getThread();
  }
  
  private static File keyStringToThumbsFolder( Context context, String keyString )
  {
    // Each document gets its own thumbnail folder, named by its key string, inside the folder
    // FileUtils.iAASubFolder returns for THUMBS_SUB.
    final File appTmpSubDir = FileUtils.iAASubFolder( context, THUMBS_SUB );
    final String thumbsPath = appTmpSubDir.getAbsolutePath() + File.separator + keyString;
    return new File(thumbsPath);
  }
  
 /**
  * Closes a previously opened PDF Document.
  * @param fileHandle A file handle to the PDF Document.
  */
  private static native void jniCloseFile(int fileHandle);
  
 /**
  * Renders a patch of a specified page into a Bitmap.
  * @param fileHandle A file handle to the PDF Document.
  * @param pageIndex The index of the page to render in the Document.
  * @param bitmap The Bitmap into which the page is to be rendered.
  * @param pageW The width which the page will have for surface rendering.
  * @param pageH The height which the page will have for surface rendering.
  * @param x0 The first x-coordinate of the patch to render.
  * @param y0 The first y-coordinate of the patch to render.
  * @param x1 The second x-coordinate of the patch to render.
  * @param y1 The second y-coordinate of the patch to render.
  * @return An integer value representing success (0), or an integer error code.
  */
  private static native int jniDrawPagePatch(int fileHandle, int pageIndex, Bitmap bitmap, int pageW, int pageH, int x0, int y0, int x1, int y1);
  
 /**
  * Signals that the resources associated with pages outside a specified page range can be cleared.
  * @param fileHandle A file handle to the PDF Document.
  * @param pageIndexFirst The index of the first page in the page range
  * @param pageCount The number of pages in the page range
  * @param maxCached The maximum number of pages to keep cached.
  */
  private static native void jniDumpPagesOutOfRange(int fileHandle, int pageIndexFirst, int pageCount, int maxCached);
  
 /**
  * Creates a PNG representation of a particular page in a Document.
  * @param fileHandle A file handle to the PDF Document.
  * @param pageIndex The index of the page to be presented.
  * @param scale The scale at which the page is rendered.
  * @param pathForPNG The path at which the PNG file is written.
  * @return An integer value representing success (0), or an integer error code.
  */
  private static native int jniGeneratePNG(int fileHandle, int pageIndex, float scale, String pathForPNG);
  
 /**
  * Queries for the number of pages in the specified Document.
  * @param fileHandle A file handle to the PDF Document.
  * @return An integer value indicating the number of pages in the PDF Document, or an integer error code (see {@link #s_PDFProcessingErrorCode_BadHandle}).
  */
  private static native int jniGetNumPages(int fileHandle);
  
 /**
  * Queries for the intrinsic size of a specified page.
  * This value is normalized (i.e. does not take into account current window zoom).
  * @param fileHandle A file handle to the PDF Document.
  * @param pageIndex The index of the specified page in the Document.
  * @param sizeOut A floating point array where the size of the specified page is surfaced.  A valid size always consists of an array with exactly 2 values, where the first index is the page width, and the second index is the page height.
  * @return An integer value representing success (0), or an integer error code (see {@link #s_PDFProcessingErrorCode_BadHandle}).
  */
  private static native int jniGetPageSize(int fileHandle, int pageIndex, float[] sizeOut);
  
 /**
  * Extracts text and associated character geometry from a specified page in a PDF Document.
  * @param fileHandle A file handle to the PDF Document.
  * @param pageIndex The index of the specified page in the Document.
  * @return An array of integers, where the first value in every set of five is a Unicode interpretation of the character, followed by the x0, y0, x1 and y1 coordinates of the bounding rectangle of the glyph.
  */
  private static native int[] jniGetTextOnPage(int fileHandle, int pageIndex);
  
 /**
  * Imports the outline structure and bookmark information for the specified PDF Document, writing the data into a SQLite database.
  * @param pdfPath The absolute path to the source PDF Document.
  * @param dbPath The absolute path to the SQLite database that will keep the outline and bookmark data.
  * @param password The password for access a password-protected Document.
  * @param mainThreadFlag A flag indicating whether the caller runs on the main GUI thread (1) or not (0).
  * @param permissionsOut An integer array used to retrieve permissions for the Document as one or a combination of the <code>Document.s_kPermissionsXxx constants</code>.
  * @return Zero if successful, or an integer error code.
  */
  private static native int jniImportOutlineAndBookmarks(String pdfPath, String dbPath, String password, int mainThreadFlag, int[] permissionsOut);
  
 /**
  * Imports the annotation data for the specified PDF Document, writing the data into a SQLite database.
  * @param pdfPath The absolute path to the source PDF Document.
  * @param dbPath The absolute path to the SQLite database that will keep the annotation data.
  * @param password The password for access a password-protected Document.
  * @param mainThreadFlag A flag indicating whether the caller runs on the main GUI thread (1) or not (0).
  * @param permissionsOut An integer array used to retrieve permissions for the Document as one or a combination of the <code>Document.s_kPermissionsXxx constants</code>.
  * @return Zero if successful, or an integer error code.
  */
  private static native int jniImportAnnotations(String pdfPath, String dbPath, String password, int mainThreadFlag, int[] permissionsOut);
  
 /**
  * Initializes the library and state information shared by all document instances of PDFProcessing.
  * @param tmpPath The path of the temporary folder used by the library.
  */
  private static native void jniInitializeLibrary(String tmpPath);
  
 /**
  * Loads a specified page into memory.
  * @param fileHandle A file handle to the PDF Document.
  * @param pageIndex The index of the page to render in the Document.
  * @return An integer value representing success (0), or an integer error code.
  */
  private static native int jniLoadPage(int fileHandle, int pageIndex);
  
 /**
  * Opens a PDF Document and retrieves its file handle, for later reference.
  * @param pdfPath The absolute path to the source PDF Document.
  * @param password The password for access a password-protected Document.
  * @return The file handle to the specified PDF Document, or an integer error code.
  */
  private static native int jniOpenFile(String pdfPath, String password);
  
 /**
  * Releases the library's internal data and state.
  */
  private static native void jniReleaseLibrary();

 /**
  * Writes all modified annotation data for the specified PDF Document, from a SQLite database so that they are persisted in the Document.
  * @param dbPath The absolute path to the SQLite database that keeps the annotation data.
  * @param pdfPath The absolute path to the destination PDF Document.
  * @param password The password for access a password-protected Document.
  * @param mainThreadFlag A flag indicating whether the caller runs on the main GUI thread (1) or not (0).
  * @return Zero if successful, or an integer error code.
  */
  private static native int jniWritebackAnnotations(String dbPath, String pdfPath, String password, int mainThreadFlag);

}
