package com.eldator.navigation;

/**
 * Adds the concept of a "page" to the Navigable protocol.
 */
public interface PagedNavigable extends Navigable {
	/**
	 * @return
	 * True if you have another page, false otherwise.
	 */
	public boolean hasNextPage();
	
	/**
	 * @return
	 * Returns true if you have a previous page, false otherwise.
	 */
	public boolean hasPreviousPage();
	
	/**
	 * Returns the index of the currently visible page.
	 * @return
	 * The currently visible page index, or -1 if nothing has been loaded
	 * yet or the view is not on a page location.
	 */
	public int getCurrentPageIndex();
	
	/**
	 * Returns the total page count in the document loaded.
	 * @return
	 * The total page count.  If no document is loaded, this
	 * function returns -1.
	 */
	public int getTotalPageCount();
}
