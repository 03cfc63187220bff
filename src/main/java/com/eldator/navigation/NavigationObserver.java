package com.eldator.navigation;

/**
 * Each notification gets the same Destination that navigation used, so observers should not mutate
 * it.
 */
public interface NavigationObserver {
	/**
	 * Notifies the observer that navigation is about to occur.
	 * @param destination
	 * The destination to navigate to.
	 */
	public void willNavigateToDestination( Destination destination );
	
	/**
	 * Notifies that navigation occurred to a given destination.
	 * @param destination
	 * The destination that was navigated to.
	 */
	public void didNavigateToDestination( Destination destination );
	
	/**
	 * Notifies that navigation failed to a given destination
	 * @param destination
	 * The destination that the navigation failed to.
	 */
	public void failedToNavigateToDestination( Destination destination );
}
