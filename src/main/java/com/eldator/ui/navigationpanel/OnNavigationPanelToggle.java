package com.eldator.ui.navigationpanel;

/*
 * A receiver can be used to listen for navigation panel toggle
*/
public interface OnNavigationPanelToggle {
	/**
	 * Callbacks for the navigation panel opening and closing.
	 */
	void onNavigationPanelOpened();
	void onNavigationPanelClosed();
}
