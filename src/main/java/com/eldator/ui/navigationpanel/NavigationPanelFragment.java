/*
 * Fragment that fills the navigation drawer with four tabs: thumbnails, outline, annotations and
 * search. onCreateView inflates the tab host once and adds one tab per TabKey. onActivityCreated
 * selects the current tab and registers for drawer open and close events. A panel is built only
 * when its tab is first shown and is stored in m_npvs by the key's ordinal. The document and
 * annotating view arrive through onAnnotatingNavigableChanged and are read back by the panels
 * through the Target getters. Start, stop, resume and drawer events are passed on to the panels.
 */
package com.eldator.ui.navigationpanel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockFragment;
import com.eldator.annotating.AnnotatingObservable;
import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.document.Annotatable;
import com.eldator.document.Document;
import com.eldator.document.StructuredTextContainer;
import com.eldator.document.TextChunkContainer;
import com.eldator.document.ThumbnailContainer;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.navigation.NavigationObservable;
import com.eldator.navigation.PagedNavigable;
import com.eldator.utils.widget.android.slidingdrawer.MultiDirectionSlidingDrawer;
import com.rendavan.iannotate.R;

/*
 Navigation panel with one tab per tab key. The panel for a tab is created lazily
 the first time the tab is shown.
*/
public class NavigationPanelFragment 
	extends SherlockFragment
	implements TabHost.OnTabChangeListener, 
        MultiDirectionSlidingDrawer.OnDrawerCloseListener,
        MultiDirectionSlidingDrawer.OnDrawerOpenListener,
        AnnotatingNavigableChangeCallback,
        SearchPanel.Target,
        ThumbnailPanel.Target,
        OutlinePanel.Target,
        AnnotationPanel.Target
{	
	/**
	 * Enum order sets the tab order, because setupTabs adds tabs in this order and indexForTabKey
	 * uses the ordinal as the tab index.
	 */
	private static final NavigationPanelFragment.TabKey[] s_tabKeys = NavigationPanelFragment.TabKey.values();
	
	protected enum TabKey {THUMBNAILS, OUTLINE, ANNOTATIONS, SEARCH};

	private TabKey m_currentTabKey;
	private NavigationPanel m_currentPanel = null;
	/**
	 * One slot per TabKey, indexed by ordinal; a slot stays null until that tab is first shown.
	 */
	private NavigationPanel[] m_npvs = new NavigationPanel[s_tabKeys.length];
	private View m_rootView;
	private TabHost m_tabHost;
	private iAnnotateActivity m_hostActivity;
    private MultiDirectionSlidingDrawer m_navPanelDrawer;

	private AnnotatingPDFView m_annotatingView;
	private Document m_document;
	
	public NavigationPanelFragment() {
		super();
		
		for (int i = 0; i < m_npvs.length; i++) m_npvs[i] = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is kept across configuration changes, so m_rootView, the tab host and the
		// built panels survive and onCreateView reuses them.
		setRetainInstance(true);  // TODO: do  we need to retain again?
	}
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(this.getClass().toString(), "onCreateView");
	    
		// A kept root view is still attached to the previous container, and adding a view that
		// already has a parent throws IllegalStateException, so it is detached first.
		if (m_rootView != null) {
			ViewGroup parent = (ViewGroup) m_rootView.getParent();
			if (parent != null) parent.removeView(m_rootView);
		} else {
			m_rootView = container.findViewById(R.layout.navpanel_content);
			
			if (m_rootView == null) {
				// Views inflated from here on take the application context instead of the
				// activity's.
				layoutInflater = layoutInflater.cloneInContext(getActivity().getApplicationContext());
				m_rootView = layoutInflater.inflate(R.layout.navpanel_content, null);
				
				m_tabHost = (TabHost) m_rootView.findViewById(android.R.id.tabhost);
				// setup() must run before addTab when the TabHost is found by id rather than
				// provided by a TabActivity.
				m_tabHost.setup();
				setupTabs(layoutInflater);
			}
		}

		return m_rootView;
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.d(this.getClass().toString(), "onAttach");
		super.onAttach(activity);
		m_hostActivity = (iAnnotateActivity)activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		Log.d(this.getClass().toString(), "onActivityCreated");
		super.onActivityCreated(savedInstanceState);
		
		// Runs only on first creation; a kept instance holds on to its current tab and panel, and
		// only the listeners and the selection are set again.
		if (m_currentTabKey == null) {
			m_currentTabKey = s_tabKeys[0];
			m_currentPanel = addPanelForTabKey(m_currentTabKey);
		}
		// Selecting the tab may call onTabChanged, but m_currentTabKey already matches, so that
		// call does nothing.
		m_tabHost.setOnTabChangedListener(this);
		m_tabHost.setCurrentTab(indexForTabKey(m_currentTabKey));
		
        // isOpened() reads this drawer, so it can only be used after this point.
        m_navPanelDrawer = m_hostActivity.getNavigationPanelDrawer();
        m_navPanelDrawer.setOnDrawerCloseListener(this);
        m_navPanelDrawer.setOnDrawerOpenListener(this);		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only the current panel refreshes on resume; the others refresh when their tab is
		// selected.
		if (m_currentPanel != null) m_currentPanel.refresh();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (m_npvs != null) {
			for (int i = 0; i < m_npvs.length; i++) {
				if (m_npvs[i] != null) m_npvs[i].onStart();
			}
		}
	}

	@Override
	public void onStop() {
		if (m_npvs != null) {
			for (int i = 0; i < m_npvs.length; i++) {
				if (m_npvs[i] != null) m_npvs[i].onStop(); 
			}
		}
		super.onStop();
	}
	
	private void setupTabs(LayoutInflater layoutInflater) {
		for (NavigationPanelFragment.TabKey tabKey : s_tabKeys) {
			final String tag = tabKey.toString();
			Log.d(this.getClass().toString(), "buildTab(): tag=" + tag);

			// The tabs container is passed only for layout parameters; with attach false the view
			// is added later by addTab.
			final View view = layoutInflater.inflate(R.layout.tab_indicator, (ViewGroup) m_rootView.findViewById(android.R.id.tabs), false);
			((ImageView) view.findViewById(R.id.icon)).setImageResource(drawableIdForTabKey(tabKey));

			TabHost.TabSpec tabSpec = m_tabHost.newTabSpec(tag);
			tabSpec.setIndicator(view);
			// The content is the tab's existing FrameLayout; addPanelForTabKey later puts the
			// panel's root view into it.
			tabSpec.setContent(resourceIdForTabKey(tabKey));
			m_tabHost.addTab(tabSpec);
		}
	}
	
	private int indexForTabKey(NavigationPanelFragment.TabKey tabKey) {
		return tabKey.ordinal();
	}
	
	private int drawableIdForTabKey(NavigationPanelFragment.TabKey tabKey) {
		switch (tabKey) {
		case THUMBNAILS: return R.drawable.tab_thumbnail;
		case OUTLINE: return R.drawable.tab_outline;
		case ANNOTATIONS: return R.drawable.tab_annotation;
		case SEARCH: return R.drawable.tab_search;
		}
		
		throw new RuntimeException("Invalid tab id: " + tabKey);
	}	
	
	private int resourceIdForTabKey(NavigationPanelFragment.TabKey tabKey) {
		switch (tabKey) {
		case THUMBNAILS: return R.id.tab_1;
		case OUTLINE: return R.id.tab_2;
		case ANNOTATIONS: return R.id.tab_3;
		case SEARCH: return R.id.tab_4;
		}
		
		throw new RuntimeException("Invalid tab id: " + tabKey);
	}	
	
	protected NavigationPanelFragment.TabKey getCurrentTabKey() { return m_currentTabKey; }
	
	protected boolean isOpened() { return m_navPanelDrawer.isOpened(); }	
	
	//switching b/w tabs:
	@Override
	public void onTabChanged(String tagString) {
		// The tag is the enum name set in setupTabs, so valueOf maps it back to the key; an
		// unknown tag throws IllegalArgumentException.
		NavigationPanelFragment.TabKey tabKey = NavigationPanelFragment.TabKey.valueOf(tagString);
		if (tabKey != m_currentTabKey) {
			if (m_currentPanel != null) m_currentPanel.willMoveFromTab();
			m_currentTabKey = tabKey;
			// The slot is null if this tab has never been shown, and a new panel is built for it.
			m_currentPanel = m_npvs[tabKey.ordinal()]; //points to a null or filled panel
			if (m_currentPanel == null) m_currentPanel = addPanelForTabKey(tabKey);
			m_currentPanel.didMoveToTab();
		}
	}
	
	//lazy panel creation
	private NavigationPanel addPanelForTabKey(NavigationPanelFragment.TabKey tabKey) {
		NavigationPanel npv = null;
		switch (tabKey) {
		case THUMBNAILS: npv = new ThumbnailPanel(tabKey, this); break;
		case OUTLINE: npv = new OutlinePanel(tabKey, this); break;
		case ANNOTATIONS: npv = new AnnotationPanel(tabKey, this); break;
		case SEARCH: npv = new SearchPanel(tabKey, this); break;
		default: throw new RuntimeException("Invalid tab id: " + tabKey);
		}
		
		// Stored before start and attach so that later loops over m_npvs include it.
		m_npvs[tabKey.ordinal()] = npv;
		// A panel made after the fragment started is started at once, as onStart starts the others.
		if (isResumed()) npv.onStart();
		
		// The panel's constructor must have set its root view, since that view is added to the
		// tab's FrameLayout here.
		final FrameLayout tabContentView = (FrameLayout) m_tabHost.findViewById(resourceIdForTabKey(tabKey));
		tabContentView.addView(npv.getRootView());
		
		return npv;
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onAnnotatingNavigableChanged(Document document, AnnotatingPDFView annotatingView) {
		// Compares by identity, so passing the same pair again does nothing, while a new document
		// with the same view still resets the panels.
		if (m_document != document || m_annotatingView != annotatingView) {
			m_document = document;
			m_annotatingView = annotatingView;
			for (NavigationPanel npv : m_npvs) {
				if (npv != null) {
					// Panels that are built but not current are only marked stale; they refresh
					// later through didMoveToTab when their tab is selected.
					npv.invalidate();
					if (npv == m_currentPanel) npv.refresh();
				}
			}
		}
	}
	
	// Targets implementation
	public PagedNavigable getPagedNavigable() { return m_annotatingView; }

	public NavigationObservable getNavigationObservable() { 
		// Null until an annotating view has been supplied; the other getters likewise return null
		// until then.
		return m_annotatingView != null ? m_annotatingView.getNavigationObservable() : null;
	}

	@Override
	public TextChunkContainer getTextChunkContainer() { return m_document; }
	
	@Override
	public ThumbnailContainer getThumbnailContainer() { return m_document; }
	
	@Override
	public Annotatable getAnnotatableContatiner() { return m_document; }
	
	@Override
	public AnnotatingObservable getAnnotatingObservable() { return m_annotatingView; }
	
	@Override
	public StructuredTextContainer getStructuredTextConatainer(){ return m_document; }
	
    //called by MultiDirectionSlidingDrawer
    @Override
    public void onDrawerOpened() { if (m_currentPanel != null) m_currentPanel.onNavigationPanelOpened(); }

    //called by MultiDirectionSlidingDrawer
    @Override
    public void onDrawerClosed() { if (m_currentPanel != null) m_currentPanel.onNavigationPanelClosed(); }	
}
