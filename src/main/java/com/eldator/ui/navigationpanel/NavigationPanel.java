/*
 * Base for the panel behind one navigation tab. It holds the tab key, the host fragment, the root
 * view the subclass must supply, and a Handler on the main looper for posting UI work. The valid
 * flag starts false; the host clears it when the document changes, and the panel's own code can
 * set it. Switching to the tab and opening the drawer both call refresh().
 */
package com.eldator.ui.navigationpanel;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.eldator.ui.navigationpanel.NavigationPanelFragment.TabKey;

public abstract class NavigationPanel {
	private TabKey m_tabKey; 
	private boolean m_valid;
	
	protected View m_rootView;
	protected NavigationPanelFragment m_hostFragment;
	protected Handler m_uiHandler; 

	public NavigationPanel(TabKey tabKey, NavigationPanelFragment hostFragment) {
		m_tabKey = tabKey;
		m_hostFragment = hostFragment;
		m_valid = false;
		m_uiHandler = new Handler(Looper.getMainLooper());
	}

	protected void validate() { m_valid = true; }
	protected void invalidate() { m_valid = false; }
	protected boolean isValid() { return m_valid; }
		
	protected TabKey getTabKey() { return m_tabKey; }

	protected View getRootView() { return m_rootView; }

	/**
	 * True only while the drawer is open and this panel's key is the host's current tab.
	 */
	protected boolean isVisibleTab() { return m_hostFragment.isOpened() && isCurrentTab(); }
	protected boolean isCurrentTab() { return m_hostFragment.getCurrentTabKey() == m_tabKey; }
	protected abstract void refresh(); 

	/**
	 * The host calls willMoveFromTab on the old panel before the current key changes, and
	 * didMoveToTab on the new panel after, so isCurrentTab() already holds when refresh() runs.
	 */
	protected void willMoveFromTab() {} 	// called on old tab
	protected void didMoveToTab() { refresh(); }	// called on new tab

	protected void onStart() {}
	protected void onStop() {}
	
	protected void onNavigationPanelOpened() { refresh(); }
	protected void onNavigationPanelClosed() {}
}
