package com.eldator.document;

import android.os.Handler;
import android.os.HandlerThread;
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
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.model.APA.OutlineElement;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.utils.IntRange;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * this class is responsible for keeping track of the annotations for a given
 * document and providing an asynchronous interface through which to add,
 * modify, and delete them. it also has a caching layer to save annotations per
 * page so that they can be retrieved quickly without having to poll the
 * information object every time
 */
class AnnotationManager {

	/**
	 * Binds the annotation to the task when it is posted, so the worker thread uses the same
	 * reference the caller passed in.
	 */
	private abstract class AnnotationRunnable implements Runnable {

		// -- ctor -- //

		// param: annot the annotation this runnable is for
		AnnotationRunnable(Annotation annot) {
			r_annotation = annot;
		}

		// -- members -- //

		// the annotation this runnable is for
		Annotation r_annotation;

	} /* annotation runnable */

	// -- data members -- //

	// the document whose annotations are being managed
	private Document m_doc;

	// convenience pointer to the document's information
	private Information m_info;

	// cached annotations map page number to vector of annotations for that page
	private TreeMap<Integer, ArrayList<ModelObject>> m_cachedAnnotations;

	// number of add requests queued up
	private AtomicInteger m_queuedAdds;

	// number of add, update or remove requests queued up
	private AtomicInteger m_queuedEdits;

	// worker thread used to process requests asynchronously
	private HandlerThread m_workerThread;

	// the handler we post our tasks to
	private Handler m_annoHandler;

	// -- constructor -- //

	AnnotationManager(Document doc, Information info) {
		m_doc = doc;
		m_info = info;
		// The cache and the counters are created here. After construction, the cache is read and
		// changed only inside tasks on the worker thread, so those tasks need no locking.
		m_cachedAnnotations = new TreeMap<Integer, ArrayList<ModelObject>>();
		m_queuedAdds = new AtomicInteger(0);
		m_queuedEdits = new AtomicInteger(0);
		m_workerThread = new HandlerThread("Annotation Manager Thread for "
				+ info.getPath());
		if(m_workerThread == null) {
			Log.e(getClass().getName(), "failed to create worker thread");
		} else {
			m_workerThread.start();
			m_annoHandler = new Handler(m_workerThread.getLooper());
		}
	} /* ctor */

	// -- methods -- //

	// terminates the worker thread immediately and uninitializes stuff/frees up
	// stuff
	// this may break what's running, but that's ok, because we're quitting
	void abort() {
		// Every field is nulled below, so no other method on this manager may be called after
		// abort.
		m_workerThread.quit();
		m_cachedAnnotations.clear();
		m_annoHandler.removeCallbacksAndMessages(null);

		m_doc = null;
		m_info = null;
		m_cachedAnnotations = null;
		m_queuedAdds = null;
		m_queuedEdits = null;
		m_workerThread = null;
		m_annoHandler = null;
	} /* abort() */

	// writes the annotations back and closes the information and the document.
	// this is posted to the worker thread queue so that it runs after any work
	// already queued instead of terminating the thread
	void close() {
		// Only posts a task. The worker thread keeps running, and requests made after close still
		// queue behind the close task.
		m_annoHandler.post(new Runnable() {
			public void run() {
				int ret = m_doc.writebackAnnotations();
				assert (ret == 0);
				m_info.close();
				m_doc.close();
			}
		});
	} /* close() */

	// sets a new information object in case our document object's information
	// object is ever reassigned
	// to avoid concurrency issues we will post this update to the worker thread
	// to do itself
	void setNewInfo(final Information info) {
		// Jumps ahead of tasks already queued, so every pending task runs against the new
		// information object.
		m_annoHandler.postAtFrontOfQueue(new Runnable() {
			public void run() {
				m_info = info;
			}
		});
	} /* setNewInfo() */

	// imports the outline and bookmarks for the document. calls the callback
	// with its results
	// this is the synchronous private method that is called by the request
	// method to do the real work
	private void importOutlineAndBookmarks(OutlineImportedCallback callbackObj) {
		int ret = m_doc.importOutlineAndBookmarks();
		if(null != callbackObj) {
			callbackObj.onOutlineImported(m_doc, ret == 0);
		}
	} /* importOutlineAndBookmarks() */

	// this is the asynchronous request method that posts the actual work to the
	// queue and then returns immediately
	void requestImportOutlineAndBookmarks(final OutlineImportedCallback target) {
		m_annoHandler.post(new Runnable() {
			public void run() {
				importOutlineAndBookmarks(target);
			}
		});
	} /* requestImportOutlineAndBookmarks() */

	// imports the document's annotations. this call also clears any caches we
	// were keeping about what got retrieved from the document in order to make
	// sure we get fresh copies of all the annotations
	// this is the synchronous private method that is called by the request
	// method on the worker thread
	private void importAnnotations(AnnotationsImportedCallback callbackObj) {
		int ret = m_doc.importAnnotations();
		// Cleared after the import so that later page requests reload their lists from the freshly
		// imported data.
		m_cachedAnnotations.clear();
		if(null != callbackObj) {
			callbackObj.onAnnotationsImported(m_doc, ret == 0);
		}
	} /* importAnnotations() */

	void requestImportAnnotations(final AnnotationsImportedCallback target) {
		m_annoHandler.post(new Runnable() {
			public void run() {
				importAnnotations(target);
			}
		});
	} /* requestImportAnnotations() */

	// writes the document's annotations back to the document again
	// annotations should be written back after the document has been updated in
	// some way
	// this is the private synchronous method that gets called by the
	// asynchronous request pattern execution
	private void writebackAnnotations(AnnotationsWritebackCallback callbackObj) {
		int ret = m_doc.writebackAnnotations();
		if(null != callbackObj) {
			callbackObj.onAnnotationWriteback(m_doc, ret == 0);
		}
	} /* writebackAnnotations() */

	void requestWritebackAnnotations(
			final AnnotationsWritebackCallback callbackObj) {
		m_annoHandler.post(new Runnable() {
			public void run() {
				// we only write back only if our info is dirty
				if(m_info.hasDirtyAnnotations()) {
					// The cache is dropped before the writeback, so the next page request reads
					// lists from the information object again.
					m_cachedAnnotations.clear();
					writebackAnnotations(callbackObj);
				} else if(null != callbackObj) {
					// Nothing is dirty, so success is reported without writing anything.
					callbackObj.onAnnotationWriteback(m_doc, true);
				}
			} /* run() */
		});
	} /* requestWritebackAnnotations() */

	// if the worker thread has an add queued up then it returns true, false
	// otherwise
	boolean hasQueuedAdd() {
		// The count rises on the calling thread before the post and falls at the end of the task.
		// It therefore covers both the time a task waits in the queue and the time it runs.
		return (m_queuedAdds.get() > 0);
	} /* hasQueuedAdd() */

	// if the worker thread has an edit queued up (add/del/edit) then it returns
	// true, false otherwise
	boolean hasQueuedEdit() {
		return (m_queuedEdits.get() > 0);
	} /* hasQueuedEdit() */

	// add a new annotation to the document and refresh the cached annotation
	// list
	// this request posts the task to the asynch worker thread and while it is
	// in that queue the add counts (visible through getter methods) will indicate
	// this
	void requestAddAnnotation(final Annotation newAnnot,
			final AnnotationAddedCallback target) {
		// Incremented before posting so that hasQueuedAdd and hasQueuedEdit are already true when
		// this method returns.
		m_queuedAdds.incrementAndGet();
		m_queuedEdits.incrementAndGet();
		m_annoHandler.post(new AnnotationRunnable(newAnnot) {
			public void run() {
				boolean ret = m_info.addAnnotation(r_annotation);
				assert ret;

				// only add to the cache list if we're sure it actually
				// succeeded (strict cache policy, "legal" annots)
				if(ret) {
					// Appends only to pages that are already cached. Starting a list for an
					// uncached page would leave a partial list that later page requests would
					// treat as complete.
					ArrayList<ModelObject> pageList = m_cachedAnnotations
							.get(r_annotation.getPage());
					if(null != pageList) {
						pageList.add(r_annotation);
					}
				}

				if(null != target) {
					target.onAddAnnotation(m_doc, ret, r_annotation);
				}

				// Decremented after the callback, so the callback still sees this add counted.
				m_queuedAdds.decrementAndGet();
				m_queuedEdits.decrementAndGet();
			} /* run() */
		});
	} /* requestAddAnnotation() */

	// this asynchronous request adds an edit count to the queue and then
	// posts the task to the worker thread. the existing annotation should have
	// been edited and is now saved back through the information object
	void requestUpdateAnnotation(final Annotation existingAnnot,
			final AnnotationUpdatedCallback target) {
		m_queuedEdits.incrementAndGet();
		m_annoHandler.post(new AnnotationRunnable(existingAnnot) {
			public void run() {
				boolean ret = m_info.updateAnnotation(r_annotation);
				assert ret;
				if(null != target) {
					target.onUpdateAnnotation(m_doc, ret, r_annotation);
				}
				m_queuedEdits.decrementAndGet();
			} /* run() */
		});
	} /* requestUpdateAnnotation() */

	// removes an existing annotation from the cached annotation list and then
	// from the document
	void requestRemoveAnnotation(final Annotation deadAnnot,
			final AnnotationRemovedCallback target) {
		m_queuedEdits.incrementAndGet();
		m_annoHandler.post(new AnnotationRunnable(deadAnnot) {
			public void run() {
				// dump from cache, regardless of whether it was supposed to be
				// there or not
				// the client thinks it's gone. set policy is remove from cache
				// regardless
				ArrayList<ModelObject> pageList = m_cachedAnnotations
						.get(r_annotation.getPage());
				if(null != pageList) {
					// ArrayList.remove drops only the first element equal to the annotation.
					pageList.remove(r_annotation);
				}

				// and remove it from the info object
				boolean ret = m_info.removeAnnotation(r_annotation);
				assert ret;

				if(null != target) {
					target.onRemoveAnnotation(m_doc, ret, r_annotation);
				}

				m_queuedEdits.decrementAndGet();
			} /* run() */
		});
	} /* requestRemoveAnnotation() */

	// removes all the document's annotations and the cached annotations vector
	// as well
	void requestRemoveAllAnnotations(final AnnotationsRemovedCallback target) {
		m_queuedEdits.incrementAndGet();
		m_annoHandler.post(new Runnable() {
			public void run() {
				// The whole cache is dropped, including pages whose lists were empty.
				m_cachedAnnotations.clear();
				boolean ret = m_info.removeAllAnnotations();
				assert ret;
				if(null != target) {
					target.onRemoveAllAnnotations(m_doc, ret);
				}
				m_queuedEdits.decrementAndGet();
			} /* run() */
		});
	} /* requestRemoveAllAnnotations() */

	// this is the asynch "get" method used by the document. the callback passed
	// by the caller will eventually receive the outline root as returned by the
	// information object
	void requestOutlineRoot(final OutlineRootRetrievedCallback target) {
		m_annoHandler.post(new Runnable() {
			public void run() {
				OutlineElement ret = m_info.outlineRoot();
				if(null != target) {
					target.onRetrievedOutlineRoot(m_doc, true, ret);
				}
			}
		});

	} /* requestOutlineRoot() */

	// gets the document's bookmarks list and returns it through the callback
	// passed by the client
	void requestBookmarks(final BookmarksRetrievedCallback target) {
		m_annoHandler.post(new Runnable() {
			public void run() {
				ArrayList<ModelObject> ret = m_info.getBookmarks();
				if(null != target) {
					target.onRetrievedBookmarks(m_doc, true, ret);
				}
			}
		});

	} /* requestBookmarks() */

	// this is the asynch "get" method that will cache annotations from the doc
	// if the caller wants to make sure a set of them is present for a range of
	// pages then it can call this method
	// each range of pages will be cached as its individual pages but the
	// callback function returns a vector of all of the page's annotations
	void requestAnnotationsForPageRange(final IntRange pageRange,
			final boolean markupOnly,
			final AnnotationsRetrievedCallback target) {
		m_annoHandler.post(new Runnable() {
			public void run() {
				// create a vector to be filled with all the requested
				// annotations
				ArrayList<ModelObject> annotationsInRange = new ArrayList<ModelObject>();

				// remove any cached annotations that occur outside of the
				// request range
				dumpCachedAnnosOutsideOfRange(pageRange);

				// for each page in the page range, get it from the cache if
				// possible or from the document if not. add annotations to the
				// list in the order they appear in the page range
				for(int p = pageRange.getStart(); p < pageRange.getStart()
						+ pageRange.getLength(); ++p) {
					// The range covers start through start plus length minus one. For example,
					// start 3 and length 2 load pages 3 and 4, in that order.
					Integer pageInt = new Integer(p);

					// first, if the page isn't cached, load it. only full lists are
					// cached; a markup-only list is used for this request alone
					ArrayList<ModelObject> pageList;
					if(!m_cachedAnnotations.containsKey(pageInt)) {
						if(markupOnly) {
							pageList = m_info.userAnnotationsOnPage(p);
						} else {
							pageList = m_info.annotationsOnPage(p);
						}
						// A null list is stored like any other list and marks the page as cached,
						// which is why the read below checks for null.
						if(!markupOnly) {
							m_cachedAnnotations.put(pageInt, pageList);
						}
					} else {
						pageList = m_cachedAnnotations.get(pageInt);
					}

					// then just add its array of annotations to the return array
					if(pageList != null) {
						for(ModelObject anno : pageList) {
							if(!markupOnly || anno instanceof MarkupAnnotation)
								annotationsInRange.add(anno);
						}
					}
				} /* for each page in the range */

				// pass the vector of all annotations in the range back to the
				// callback
				if(null != target) {
					// The array is typed Annotation, so every cached object must be an Annotation,
					// or toArray throws ArrayStoreException.
					target.onRetrievedAnnotationsForPageRange(m_doc, true,
							pageRange, markupOnly, annotationsInRange
									.toArray(new Annotation[annotationsInRange
											.size()]));
				}
			} /* run() */
		});
	} /* requestAnnotationsForPageRange() */

	void requestObjectOfType(final ObjectOfTypeRetrievedCallback target,
			final k type, final Point loc, final int pageIndex,
			final boolean backwards) {
		m_annoHandler.post(new Runnable() {
			public void run() {
				ModelObject obj = m_info.findObjectOfType(type, loc,
						pageIndex, backwards);
				if(null != target) {
					target.onRetrieveObjectOfType(m_doc, true, obj);
				}
			} /* run() */
		});
	} /* requestObjectOfType() */

	// -- internal methods -- //

	// sweeps the internal annotation cache and removes any pages no longer
	// desired
	private void dumpCachedAnnosOutsideOfRange(IntRange pageRange) {

		// Removing through the iterator keeps the key-set walk valid and also drops the page's
		// list from the map.
		Iterator<Integer> keyIterator = m_cachedAnnotations.keySet().iterator();
		while(keyIterator.hasNext()) {
			Integer pageKey = keyIterator.next();
			if(!pageRange.contains(pageKey)) {
				keyIterator.remove();
			}
		} /* for each cache key */
	} /* dumpCachedAnnosOutsideOfRange() */
} /* AnnotationManager */
