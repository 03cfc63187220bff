/*
 * Shows a PDF page view with annotation views layered on it and keeps them in step with the
 * visible pages. Each time the layout's visible page range changes, views for pages that scrolled
 * away are dropped, annotations and text are requested from the document for the missing pages,
 * and the document's callbacks then add views and fill the text cache. Results can arrive off the
 * UI thread, so view changes are posted back to the view's thread and checked against isResumed()
 * and the current range again. Observers hear of each add, update and remove, and the attached
 * AnnotatingControl can block navigation and taps while editing or creating.
 */
package com.eldator.annotating;

import android.app.Activity;
import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;

import com.eldator.document.Annotatable;
import com.eldator.document.TextChunkContainer;
import com.eldator.document.callbacks.ObjectOfTypeRetrievedCallback;
import com.eldator.document.callbacks.TextChunkCallback;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.Rect;
import com.eldator.navigation.AnnotatedNavigable;
import com.eldator.navigation.Destination;
import com.eldator.pdfview.PDFView;
import com.eldator.utils.IntRange;
import com.eldator.utils.android.CurrentActivityDelegate;
import com.eldator.view.ScrollView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

public class AnnotatingPDFView extends PDFView
		implements AnnotatorCallbacks, TextChunkCallback, AnnotatedNavigable, AnnotatingObservable, CurrentActivityDelegate {

	/**
	 * Views now attached to the content view, one per annotation on a visible page; only the
	 * posted runnables and the UI-thread callers of updateAnnotations change it.
	 */
	private ArrayList<AnnotationView> m_annotationViews;
	private AnnotatingControl m_annotatingControl;
	private CurrentActivityDelegate m_currentActivityDelegate;
	private ArrayList<AnnotatingObserver> m_observers;
	/**
	 * Per-page text and character rectangles, keyed by page index; the m_textCache monitor guards
	 * both maps, so every read and write of either one locks m_textCache.
	 */
	private TreeMap<Integer, String> m_textCache;
	private TreeMap<Integer, RectF[]> m_charRectsCache;
	/**
	 * Last range handled by updateForNewPageRange; null forces the first call to load annotations
	 * and text.
	 */
	private IntRange m_previousRange;

	public AnnotatingPDFView(Context context, CurrentActivityDelegate cad) {
		super(context);
		m_annotationViews = new ArrayList<AnnotationView>();
		m_observers = new ArrayList<AnnotatingObserver>();
		m_textCache = new TreeMap<Integer, String>();
		m_charRectsCache = new TreeMap<Integer, RectF[]>();
		m_previousRange = null;
		m_currentActivityDelegate = cad;
	}

	/* Overridden from PDFView */
	@Override
	protected void viewSizeChanged() {
		// Leaves edit or create mode before the superclass lays out again, so the control does not
		// keep working against frames from the old size.
		if (null != m_annotatingControl) m_annotatingControl.returnToReadMode();
		super.viewSizeChanged();
	}

	/* CurrentActivityDelegate */
	public Activity getCurrentActivity() {
		return m_currentActivityDelegate.getCurrentActivity();
	}

	/* Overridden from PDFView */
	@Override
	public boolean navigate(Destination destination) {
		if (null != m_annotatingControl && m_annotatingControl.isCreating()) return false; // no navigation while an annotation is being created
		return super.navigate(destination);
	}

	/**
	 * Reloads annotation views for the current range even when it has not changed, and unlike
	 * updateForNewPageRange it does not request text or update m_previousRange.
	 */
	protected void updateAnnotationsInCurrentRange() {
		IntRange currentPageRange = new IntRange();
		getLayout().currentPageRange(currentPageRange);
		updateAnnotations(currentPageRange);
	}


	/* Overridden from PDFView */
	@Override
	protected void updateForNewPageRange() {
		IntRange currentPageRange = new IntRange();
		getLayout().currentPageRange(currentPageRange);

		// Scrolling within the same pages produces an equal range, so annotations and text are
		// requested only when the set of visible pages really changes.
		if (null == m_previousRange || !m_previousRange.equals(currentPageRange)) {
			updateAnnotations(currentPageRange);
			requestText(currentPageRange);
			m_previousRange = currentPageRange;
		}
	}

	/**
	 * Drops views whose page left the range, then trims the range so it does not ask again for
	 * pages that still have views, and requests annotations only for what is left.
	 */
	private void updateAnnotations(IntRange currentPageRange) {
		// Remove out-of-range views
		TreeSet<Integer> stillHaveSet = new TreeSet<Integer>();
		boolean removedOne = false;
		{
			Iterator<AnnotationView> avi = m_annotationViews.iterator();
			while (avi.hasNext()) {
				AnnotationView av = avi.next();
				int annoPage = av.getAnnotation().getPage();
				if (currentPageRange.contains(annoPage)) {
					stillHaveSet.add(annoPage);
				} else {
					removeViewFromContentView(av);
					avi.remove();
					removedOne = true;
				}
			}
		}

		// Request needed annotations
		IntRange requestRange = new IntRange(currentPageRange);
		// stillHaveSet is a TreeSet, so pages come in ascending order and trimming the start can
		// cascade: with a range starting at 3 of length 4 and views kept on pages 3 and 5, page 3
		// moves the start to 4 and the length to 3, then page 5 cuts the length to 5 - 4 = 1, so
		// only page 4 is requested.
		for (Integer page : stillHaveSet) {
			if (page == requestRange.getStart()) {
				requestRange.setStart(page+1);
				requestRange.addToLength(-1);
			} else if (requestRange.contains(page)) {
				requestRange.setLength(page - requestRange.getStart());
			}
		}

		// Repaints when something was removed or new views are about to arrive.
		if (removedOne || requestRange.getLength() > 0) {
			getContentView().invalidate();
		}
		if (requestRange.getLength() > 0) {
			getDocument().requestAnnotationsForChunkRange(requestRange, false, this);
		}
	}

	private void requestText(IntRange currentPageRange) {
		// Get rid of cached pages outside the current range.
		// Keys are collected first and removed afterwards so the
		// key set isn't modified while it is being iterated.
		TreeSet<Integer> outOfRangeSet = new TreeSet<Integer>();
		// The doomed keys are gathered in a separate set because removing from a TreeMap while
		// walking its key set would break the iteration.
		synchronized (m_textCache) {
			for (Integer pageNum : m_textCache.keySet()) {
				if (!currentPageRange.contains(pageNum)) {
					outOfRangeSet.add(pageNum);
				}
			}
			for (Integer pageNum : outOfRangeSet) {
				m_textCache.remove(pageNum);
				m_charRectsCache.remove(pageNum);
			}
		}

		// Now request text for what we're missing
		for (int pg = currentPageRange.getStart(); pg <= currentPageRange.getEnd(); pg++) {
			boolean cached;
			synchronized (m_textCache) {
				cached = m_textCache.containsKey(pg);
			}
			// The lock covers only the lookup; the request runs outside it, so a page whose text
			// arrives in between may be requested again, which only overwrites the same entry.
			if (!cached) {
				getDocument().requestTextInChunk(pg, false, this, 0);
			}
		}
	}


	/* Part of AnnotatedNavigable */
	@Override
	public void requestAnnotationForNavigation(k annotationType, Destination start, boolean backwards, ObjectOfTypeRetrievedCallback callbackObj) {
		getDocument().requestObjectOfType(annotationType, start.getOffset(), start.getPageIndex(), backwards, m_navigationManager);
	}


	/**
	 * The superclass rescales the page first; then each annotation view recomputes its frame from
	 * the layout at the new scale.
	 */
	@Override
	public void updateForNewScale(float newScale, boolean postLayout) {
		super.updateForNewScale(newScale, postLayout);
		for (AnnotationView av : m_annotationViews) {
			av.updateFrame();
		}
	}

	public void removeAnnotationView(AnnotationView av) {
		m_annotationViews.remove(av);
		((ViewGroup) getContentView()).removeView(av);
	}

	// Overridden from PDFView
	@Override
	public void scrollViewWasTapped(ScrollView scrollView, float x, float y) {
		// While editing, a tap on the page only ends editing and is not passed on to the
		// superclass tap handling.
		if (null != m_annotatingControl && m_annotatingControl.isEditing()) {
			m_annotatingControl.returnToReadMode();
		} else {
			super.scrollViewWasTapped(scrollView, x, y);
		}
	}

	public AnnotatingControl getAnnotatingControl() {
		return m_annotatingControl;
	}
	public void setAnnotatingControl(AnnotatingControl m_annotatingControl) {
		this.m_annotatingControl = m_annotatingControl;
	}

	/**
	 * Returns null for a page whose text has not arrived yet or was evicted when it left the
	 * visible range.
	 */
	public String getPageText(Integer page) {
		synchronized (m_textCache) {
			return m_textCache.get(page);
		}
	}

	/**
	 * Locks m_textCache rather than m_charRectsCache, since that one monitor guards both caches.
	 */
	public RectF[] getPageCharRects(Integer page) {
		synchronized (m_textCache) {
			return m_charRectsCache.get(page);
		}
	}

	/* Methods for AnnotatingObservable -- tell the implementor of an Annotation Operation */
	@Override
	public void addObserver(AnnotatingObserver observer) {
		// The same observer is never added twice, so each one is told of each change once.
		synchronized (m_observers) {
			if (!m_observers.contains(observer)) {
				m_observers.add(observer);
			}
		}
	}

	@Override
	public void removeObserver(AnnotatingObserver observer) {
		synchronized (m_observers) {
			if (m_observers.contains(observer)) {
				m_observers.remove(observer);
			}
		}
	}


	/* AnnotatingPDFView implements AnnotatorCallbacks */
	@Override
	public void onRetrievedAnnotationsForPageRange(
			Annotatable ac, boolean success, IntRange pageRange, boolean markupOnly,
			Annotation[] annotationsInRange) {
		// The retrieval may finish on another thread, so building views is posted to this view's
		// thread.
		if (success && isResumed()) {
			post(new Runnable() {
				@Override
				public void run() {
					// The view may have paused, or the pages may have scrolled, between the post
					// and this run, so both are checked again here.
					if (!isResumed()) return;
					boolean viewAdded = false; // have any views been added
					IntRange currentPageRange = new IntRange();
					getLayout().currentPageRange(currentPageRange);
					for (Annotation annot : annotationsInRange) {
						// Annotations on pages that are no longer visible are skipped;
						// viewForAnnotation may also return null, and then no view is added.
						if (currentPageRange.contains(annot.getPage())) {
							AnnotationView av = AnnotationView.viewForAnnotation(getContext(), annot, getLayout(), getAnnotatingControl(), getContentView());
							if (null != av) {
								m_annotationViews.add(av);
								addViewToContentView(av);
								viewAdded = true;
							}
						}
					}
					if (viewAdded) {
						getContentView().invalidate();
					}
				}
			});
		}
	}

	@Override
	public void onAddAnnotation(
			Annotatable ac, boolean success, final Annotation newAnnot) {
		// Observers are told right away on the calling thread, even when the view is not resumed,
		// while the view itself is built later in the posted runnable.
		if (success) {
			post(new Runnable() {
				@Override
				public void run() {
					if (!isResumed()) return;
					// Add into the view if it's within the visible page range
					IntRange currentPageRange = new IntRange();
					getLayout().currentPageRange(currentPageRange);
					if (currentPageRange.contains(newAnnot.getPage())) {
						AnnotationView av = AnnotationView.viewForAnnotation(getContext(), newAnnot, getLayout(), getAnnotatingControl(), getContentView());
						if (null != av) {
							m_annotationViews.add(av);
							addViewToContentView(av);
							Rect r = av.getFrame();
							// Invalidates only the new view's frame, from (x, y) to (x + width, y
							// + height), rather than the whole content view.
							getContentView().invalidate((int) r.getX(), (int) r.getY(), (int) (r.getX() + r.getWidth()), (int) (r.getY() + r.getHeight())); // repaint just what we need to
							final k annotationType = av.getAnnotationType();

							// Start editing notes and bookmarks in a later pass of the
							// message queue, after the new view has been added.
							if (k.FS_APAText == annotationType || k.FS_APABookmark == annotationType) {
								post(new Runnable() {
									@Override
									public void run() {
										if (!isResumed()) return;
										getAnnotatingControl().startEditing(av, k.FS_APAText == annotationType);
									}
								});
							}
						}
					}
				}
			});
			synchronized (m_observers) {
				for (AnnotatingObserver observer : m_observers) {
					observer.onAnnotationAdded(newAnnot);
				}
			}
		}

	}

	@Override
	public void onUpdateAnnotation(
			Annotatable ac, boolean success, Annotation existingAnnot) {
		if (success && isResumed()) {
			// postInvalidate is used because it can be called from a non-UI thread.
			getContentView().postInvalidate();
			synchronized (m_observers) {
				for (AnnotatingObserver observer : m_observers) {
					observer.onAnnotationUpdated(existingAnnot);
				}
			}
		}
	}

	@Override
	public void onRemoveAnnotation(
			Annotatable ac, boolean success, final Annotation deadAnnot) {
		if (success && isResumed()) {
			Rect r = deadAnnot.getRect();
			// Repaints only the removed annotation's own rectangle, given in the same coordinates
			// as the invalidate on add.
			getContentView().postInvalidate((int) r.getX(), (int) r.getY(), (int) (r.getX() + r.getWidth()), (int) (r.getY() + r.getHeight()));
			synchronized (m_observers) {
				for (AnnotatingObserver observer : m_observers) {
					observer.onAnnotationRemoved(deadAnnot);
				}
			}
		}
	}

	@Override
	public void onTextRetrievedForChunk(TextChunkContainer tcc, int chunkIndex,
			boolean success, String chunkText, RectF[] chunkCharRects, int context) {
		// A chunk is cached when either the text or the rectangles came back; a missing half is
		// stored as null, so getPageText or getPageCharRects can still return null for a cached
		// page.
		if (null != chunkText || null != chunkCharRects) {
			assert(success);
			Integer page = new Integer(chunkIndex);
			synchronized (m_textCache) {
				m_textCache.put(page, chunkText);
				m_charRectsCache.put(page, chunkCharRects);
			}
		}
	}
}
