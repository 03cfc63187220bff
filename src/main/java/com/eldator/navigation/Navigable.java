package com.eldator.navigation;

import com.eldator.model.Point;

/**
 * A navigate call that returns false means no movement happened. The return value does not report
 * an error on its own.
 */
public interface Navigable {
	/**
	 * Returns the current offset for the navigable.
	 * @return
	 * The current offset of it.
	 */
	public Point getCurrentOffset();
	
	/**
	 * Returns whether you can navigate backwards (e.g. have things to "back" into).
	 * @return
	 * True if you can, false otherwise.
	 */
	public boolean canNavigateBackward();
	
	/**
	 * Returns whether you can navigate forwards (e.g. have things to "forward" into).
	 * @return
	 * True if you can, false otherwise.
	 */
	public boolean canNavigateForward();
	
	/**
	 * Returns whether you can navigate to a specific destination.
	 * @param destination
	 * The destination.
	 * @return
	 * True if you can, false otherwise.
	 */
	public boolean canNavigateToDestination( Destination destination );
	
	/**
	 * Requests that the document navigate to a new destination.
	 * @param destination
	 * The destination to navigate to.  The destination will be normalized and
	 * bound to page boundaries.  If you pass null, a scrollToTop will be done
	 * on the current page.  If you pass a destination that navigates to a
	 * different page, that page gets navigated.  If the destination targets
	 * a specific offset on a page, the view will not keep that offset in the
	 * same location on view rotation - it will instead navigate to the top of
	 * the page.  If you pass a destination that does not have a specific offset,
	 * then the stored offset will be used - the current scroll view.
	 * @return
	 * True if the navigation started/was successful.  False if the navigation is
	 * to the same spot (most likely because it's impossible to scroll further).
	 */
	public boolean navigate( Destination destination );
}
