package com.eldator.navigation;

/**
 * Registering the same observer twice leaves a single entry in the set.
 */
public interface NavigationObservable {
	/**
	 * Registers an observer for the document. This adds to the end of the observer set if
	 * not already there.
	 * @param observer
	 * The observer to add
	 */
	public void addObserver( NavigationObserver observer );
	
	/**
	 * Removes an observer from the document.
	 * @param observer
	 * The observer to be removed.
	 */
	public void removeObserver( NavigationObserver observer );
}
