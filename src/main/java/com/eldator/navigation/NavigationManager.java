/*
 * Keeps back and forward history for a Navigable view and turns page, history and bookmark
 * commands into navigation. Commands reach the inner CommandHandler only between engage and
 * disengage. Each command ends in doNavigate, which checks with the navigable, tells observers
 * before and after, and records history. Back and forward moves shift entries between the two
 * stacks instead. Bookmark stepping asks an AnnotatedNavigable for the next annotation, and the
 * reply comes back through onRetrieveObjectOfType, which navigates on the UI handler.
 */
package com.eldator.navigation;

import com.eldator.document.Annotatable;
import com.eldator.document.callbacks.ObjectOfTypeRetrievedCallback;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.utils.dispatch.android.Notification;
import com.eldator.utils.dispatch.android.UiHandler;

import java.util.ArrayList;
import java.util.LinkedList;

public class NavigationManager implements NavigationObservable, ObjectOfTypeRetrievedCallback {
	/**
	 * Upper bound on the back stack; when a push exceeds it, the oldest entry at the tail is
	 * dropped.
	 */
	private static final int MAX_HISTORY_SIZE = 20000;
	/**
	 * Small vertical nudge applied to the search start, so that searching again from the current
	 * annotation moves past it rather than finding it again.
	 */
	private static final float ANNO_SEARCH_Y_INC = 0.001f;
	private final CommandHandler m_commandHandler = new CommandHandler();
	private Navigable m_navigable;
	private ArrayList<NavigationObserver> m_observers;
	private LinkedList<Destination> m_backwardStack;
	private LinkedList<Destination> m_forwardStack;
	private Destination m_currentDestination;
	/**
	 * Last annotation reached by bookmark stepping; any other successful navigation clears it, so
	 * the next search starts from the current page and offset.
	 */
	private Annotation m_currentAnnotation;
	
	class CommandHandler extends com.eldator.utils.dispatch.android.CommandHandler {
		public void nextPage() {
			// No range check is done here; whether an index past the last page, or -1 from page 0,
			// is refused depends on the navigable's canNavigateToDestination.
			gotoPage(((PagedNavigable)m_navigable).getCurrentPageIndex() + 1);
		}
		public void prevPage() {
			gotoPage(((PagedNavigable)m_navigable).getCurrentPageIndex() - 1);
		}
		public void gotoPage(Integer index) {
			Destination destination = new Destination(index);
			navigate(destination);
		}
		public void gotoPage(Destination dest) {
			navigate(dest);
		}
		public void firstPage() {
			gotoPage(0);
		}
		public void lastPage() {
			gotoPage(((PagedNavigable)m_navigable).getTotalPageCount() - 1);
		}
		public void navigateForward() {
			navigateByHistory(m_forwardStack, m_backwardStack);
		}
		public void navigateBack() {
			navigateByHistory(m_backwardStack, m_forwardStack);
		}
		public void nextBookmark() {
			requestNavigationByAnnotation(k.FS_APABookmark, false);
		}
		public void previousBookmark() {
			requestNavigationByAnnotation(k.FS_APABookmark, true);
		}
		/**
		 * Scrolling into a new page only informs observers and broadcasts; it records no history
		 * and sends no willNavigate call.
		 */
		public void scrollChangedPage(Integer newPage) {
			Destination newPageDest = new Destination(newPage);
			for (NavigationObserver observer : m_observers) {
				observer.didNavigateToDestination(newPageDest);
			}
			Notification.broadcastNotification(k.FS_PDFViewControllerPageChangedNotification);
		}
	}
		
	public NavigationManager(Navigable navigable) {
		m_navigable = navigable;
		m_observers = new ArrayList<NavigationObserver>();
		m_backwardStack = new LinkedList<Destination>();
		m_forwardStack = new LinkedList<Destination>();
		m_currentDestination = null;
		m_currentAnnotation = null;
	}
	
	public void reset() {
		m_backwardStack.clear();
		m_forwardStack.clear();
		m_currentDestination = null;
		m_currentAnnotation = null;
	}

	@Override
	public void addObserver(NavigationObserver observer) {
		synchronized (m_observers) {
			if (!m_observers.contains(observer)) m_observers.add(observer);
		}
	}

	@Override
	public void removeObserver(NavigationObserver observer) {
		synchronized (m_observers) {
			if (m_observers.contains(observer)) m_observers.remove(observer);
		}
	}
	
	public boolean navigate(Destination destination) {
		return doNavigate(destination, false, false);
	}
		
	/**
	 * historyBased skips the stack update so navigateByHistory can move entries itself;
	 * annotationBased keeps m_currentAnnotation set for the next bookmark search.
	 */
	private boolean doNavigate(Destination destination, boolean historyBased, boolean annotationBased) {
		boolean success = false;
		// If the navigable refuses the destination, observers hear nothing and false is returned.
		if (m_navigable.canNavigateToDestination(destination)) {
			for (NavigationObserver observer : m_observers) {
				observer.willNavigateToDestination(destination);
			}
			success = m_navigable.navigate(destination);
			if (success) {
				if (!annotationBased) m_currentAnnotation = null;
				if (!historyBased) {
					synchronized (this) {
						// The first navigation after construction or reset has no previous
						// destination to push.
						if (m_currentDestination != null) {
							m_backwardStack.addFirst(m_currentDestination);
							if (m_backwardStack.size() > MAX_HISTORY_SIZE) m_backwardStack.removeLast();
						}
						// A fresh navigation makes the forward history invalid, as in a browser.
						m_forwardStack.clear();
						m_currentDestination = new Destination(destination);
					}
				}
				for (NavigationObserver observer : m_observers) {
					observer.didNavigateToDestination(destination);
				}
				Notification.broadcastNotification(k.FS_PDFViewControllerPageChangedNotification);
			}
			else {
				for (NavigationObserver observer : m_observers) {
					observer.failedToNavigateToDestination(destination);
				}
			}
		}
		
		return success;
	}
	
	public void engage() {
		m_commandHandler.register();
	}
	
	public void disengage() {
		m_commandHandler.unregister();
	}
	
	public boolean canNavigateForward() {
		return !m_forwardStack.isEmpty();
	}
	
	public boolean canNavigateBackward() {
		return !m_backwardStack.isEmpty();
	}
	
	/**
	 * Peeks rather than pops, so a failed navigation leaves both stacks untouched. For example,
	 * with back [B, A], current C: navigateBack goes to B, forward becomes [C], current B, back
	 * [A].
	 */
	private void navigateByHistory(LinkedList<Destination> giverStack, LinkedList<Destination> takerStack) {
		Destination destination = null;
		synchronized (this) {
			if (!giverStack.isEmpty()) destination = giverStack.peekFirst();
		}
		if ((destination != null) && doNavigate(destination, true, false)) {
			synchronized (this) {
				takerStack.addFirst(m_currentDestination);
				m_currentDestination = giverStack.removeFirst();
			}
		}
	}
	
	private void navigateToAnnotation(Annotation annot) {
		if (annot != null) {
			m_currentAnnotation = annot;
			Destination dest = new Destination(annot.getPage(), annot.getRect().getOrigin());
			doNavigate(dest, false, true);
		}
	}
	
	private void requestNavigationByAnnotation(k type, boolean backwards) {
		Destination start;
		// Resumes from the current annotation only when it is of the requested type; otherwise the
		// search starts from the view's current page and offset.
		if ((m_currentAnnotation != null) && (m_currentAnnotation.getType() == type)) {
			// Start slightly past the current annotation in the search direction
			start = new Destination(m_currentAnnotation);
			if (backwards) start.adjustOffset(0.0f, -ANNO_SEARCH_Y_INC);
			else start.adjustOffset(0.0f, ANNO_SEARCH_Y_INC);
		}
		else {
			m_currentAnnotation = null;
			int pageIndex = ((PagedNavigable)m_navigable).getCurrentPageIndex();
			Point offset = m_navigable.getCurrentOffset();
			start = new Destination(pageIndex, offset);
		}
		((AnnotatedNavigable)m_navigable).requestAnnotationForNavigation(type, start, backwards, this);
	}
	
	@Override
	public void onRetrieveObjectOfType(Annotatable ac, boolean success, final ModelObject object) {
		// A null object means no annotation was found in that direction, so nothing moves.
		if (object != null) {
			UiHandler.post(new Runnable() {
				@Override
				public void run() {
					// Outline elements are ignored; any other retrieved Annotation is navigated to
					// with annotationBased set.
					switch (object.getType()) {
					case FS_APAOutlineElement:
						break;
					
					default:
						if (object instanceof Annotation) navigateToAnnotation((Annotation)object);
						break;
					}
				}
			});
		}
	}
}
