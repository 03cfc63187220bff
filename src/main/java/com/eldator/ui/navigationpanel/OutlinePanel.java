/*
 * Shows a document's outline as a drill-down list in a navigation tab and navigates to an entry
 * when it is tapped. refresh takes the container from the host fragment and asks it for the
 * outline root; onRetrievedOutlineRoot stores the root as m_baseElement and rebuilds the list
 * through m_uiHandler. listBuilder calls getItems, which puts wrapper rows (back,
 * direct-navigation or bookmarks) first and the children of m_baseElement after them, keeps that
 * list in m_currentList and turns each item into a row binder for OutlineListAdapter. onItemClick
 * looks rows up in m_currentList by position, so the list and the adapter must come from the same
 * listBuilder call.
 */
package com.eldator.ui.navigationpanel;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.eldator.document.StructuredTextContainer;
import com.eldator.document.callbacks.OutlineRootRetrievedCallback;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Destination;
import com.eldator.model.APA.InternalDestination;
import com.eldator.model.APA.OutlineElement;
import com.eldator.model.ModelObject;
import com.eldator.model.Point;
import com.eldator.utils.dispatch.android.Command;
import com.rendavan.iannotate.R;

import java.util.ArrayList;

public class OutlinePanel extends NavigationPanel implements
        OutlineRootRetrievedCallback, AdapterView.OnItemClickListener {

    /**
     * Element whose children are listed; null until the root arrives and again after invalidate.
     */
    private OutlineElement m_baseElement;
    /**
     * When true, getItems yields only a back row and onItemClick ignores taps below row 0.
     */
    private boolean m_isBookmarks;
    private StructuredTextContainer m_structuredTextContainer;
    private ListView m_listView;
    /**
     * Items in the same order as the adapter rows; onItemClick maps a tapped position to an item
     * here.
     */
    private ArrayList<Object> m_currentList;

    /**
     * Contract for a host that supplies the structured text container the outline is read from.
     */
    public static interface Target {
        public StructuredTextContainer getStructuredTextConatainer();
    }

    /**
     * Inflates the outline layout with the application context, attaches the empty view shown
     * while no adapter is set, and makes this panel the row-click listener.
     */
    public OutlinePanel(NavigationPanelFragment.TabKey key, NavigationPanelFragment navigationPanelFragment) {
        super(key, navigationPanelFragment);
        m_isBookmarks = false;

        m_rootView = LayoutInflater.from(
                navigationPanelFragment.getActivity().getApplicationContext())
                .inflate(R.layout.navpanel_outline, null);
        m_listView = (ListView) m_rootView.findViewById(R.id.OutlineList);
        m_listView.setEmptyView(m_rootView.findViewById(R.id.outline_empty_view));
        m_listView.setOnItemClickListener(this);
    }

    @Override
    protected void invalidate() {
        // Clearing the base, the item list and the adapter makes the next refresh start from an
        // empty list.
        super.invalidate();
        m_baseElement = null;
        m_currentList = null;
        m_listView.setAdapter(null);
    }

    @Override
    protected void refresh() {
        // Only an invalid panel on the visible tab reloads, so repeated refresh calls do nothing
        // once a request is under way.
        if (isValid() || !isVisibleTab()) {
            return;
        }

        m_structuredTextContainer = m_hostFragment.getStructuredTextConatainer();
        if (m_structuredTextContainer != null) {
            // validate comes before the request so that a refresh arriving while the root is still
            // awaited does not request it twice; with no container yet the panel stays invalid and
            // a later refresh retries.
            validate();
            m_structuredTextContainer.requestOutlineRoot(this);
        }
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void onStop() {

    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // Row 0 is always a wrapper row (bookmarks at the root, back elsewhere); tapping it makes
        // its target the new base, so a back row climbs to the parent.
        if (position == 0) {
            OutlineWrapperItem tempItem = (OutlineWrapperItem) m_currentList
                    .get(position);
            if (tempItem.isBookmark) {
                m_isBookmarks = false;
            }
            if (!m_isBookmarks) {
                m_baseElement = ((OutlineWrapperItem) m_currentList.get(position)).target;
                setOutlineListAdapter(listBuilder());
            }
        } else if (position > 0 && !m_isBookmarks) {
            m_isBookmarks = false;
            // Below row 0, a direct-navigation row jumps to the base element itself, an element
            // with children is drilled into, and a leaf jumps to its own destination.
            if (m_currentList.get(position) instanceof OutlineWrapperItem) {
                if (((OutlineWrapperItem) m_currentList.get(position)).isDirectNav) {
                    navigateToDestination(((OutlineWrapperItem) m_currentList.get(position)).target
                            .getDestination());
                }
            } else if (m_currentList.get(position) instanceof OutlineElement) {
                // the children follow the wrapper items at the top of the list
                int count = m_currentList.size() - m_baseElement.childrenCount();
                if (((OutlineElement) m_currentList.get(position)).childrenCount() > 0) {
                    // position - count turns a list position into a child index: with a back and a
                    // direct row above three children the list holds 5 items, count is 2, and
                    // position 3 selects child 1.
                    m_baseElement = m_baseElement.children(position - count);
                    setOutlineListAdapter(listBuilder());
                } else {
                    navigateToDestination(((OutlineElement) m_currentList.get(position))
                            .getDestination());
                }
            }
        }

    }

    private void setOutlineListAdapter(ArrayList<NavigationListBuilder.ListItemBinder> res) {
        // A new adapter is built on each rebuild, from the application context.
        m_listView.setAdapter(new OutlineListAdapter(res, m_hostFragment.getActivity()
                .getApplicationContext()));
    }

    private ArrayList<NavigationListBuilder.ListItemBinder> listBuilder() {
        ArrayList<NavigationListBuilder.ListItemBinder> results = new ArrayList<NavigationListBuilder.ListItemBinder>();
        ArrayList<Object> items = getItems();
        // m_currentList is replaced before the binders are made, so click positions always refer
        // to the rows being built here.
        m_currentList = new ArrayList<Object>(items);
        for (Object item : m_currentList) {
            if (item instanceof OutlineWrapperItem) {
                OutlineWrapperItem curItem = (OutlineWrapperItem) item;
                if (curItem.isBookmark) {
                    // Bookmark rows use their own binder and ignore the wrapper's target.
                    results.add(NavigationListBuilder.setupToListBookmarks(m_hostFragment
                            .getActivity()));
                } else {
                    OutlineElement element = curItem.target;
                    results.add(NavigationListBuilder.setupToListOutlineElements(
                            m_hostFragment.getActivity(), element, curItem.isBackItem,
                            curItem.isDirectNav));
                }
            } else {
                // Anything that is not a wrapper is an outline child and gets the generic
                // model-object row.
                results.add(NavigationListBuilder.setupToList(m_hostFragment.getActivity(),
                        (ModelObject) item));
            }
        }
        return results;
    }

    private ArrayList<Object> getItems() {
        ArrayList<Object> items = new ArrayList<Object>();
        if (m_isBookmarks) {
            items.add(OutlineWrapperItem.backItemWithTarget(m_baseElement));
        } else {
            // Below a non-root base, the first rows are a back row targeting the parent (found
            // through the container) and a direct-navigation row for the base itself.
            if (m_baseElement != null && !m_baseElement.getIsRoot()) {
                OutlineElement parent = m_structuredTextContainer.parentElementOf(m_baseElement);
                items.add(OutlineWrapperItem.backItemWithTarget(parent));
                items.add(OutlineWrapperItem.dirNavItemWithTarget(m_baseElement));
            } else {
                // At the root, or before any root is set, a single bookmarks row comes first; its
                // target is then the root or null.
                items.add(OutlineWrapperItem.bookmarksItemWithRoot(m_baseElement));
            }
            if (m_baseElement != null) {
                Log.d(getClass().getName(),
                        "m_baseElement children count " + m_baseElement.childrenCount());
                // Children follow in index order, which the position arithmetic in onItemClick
                // depends on.
                for (int i = 0; i < m_baseElement.childrenCount(); i++) {
                    items.add(m_baseElement.children(i));
                }
            }
        }
        return items;
    }

    private void navigateToDestination(Destination destination) {
        // An internal spot wins over a URL; a null destination, or one with neither, does nothing.
        if (destination != null) {
            if (destination.getInternalSpot() != null) {
                navigateToInternalDestination(destination.getInternalSpot());
            } else if (destination.getUrl() != null) {
                String url = destination.getUrl();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                m_hostFragment.getActivity().startActivity(browserIntent);
            }
        }
    }

    private void navigateToInternalDestination(InternalDestination internalDestination) {
        if (internalDestination != null) {
            // Jumps to the top-left point of the internal destination on its page.
            navigateToOffset(internalDestination.getTopLeftPt(), internalDestination.getPage());
        }

    }

    // dispatch a command to scroll to the given page at the given offset
    private void navigateToOffset(Point point, int onPage) {
        // The navigation-package Destination is a different type from the outline model's
        // Destination imported above, hence the full names.
        Command<com.eldator.navigation.Destination> command = new Command<com.eldator.navigation.Destination>(
                k.FS_gotoPage, new com.eldator.navigation.Destination(onPage, point));
        command.dispatch();
    }

    @Override
    public void onRetrievedOutlineRoot(StructuredTextContainer structuredTextContainer,
            boolean success, OutlineElement outlineRoot) {
        // Results for any container other than the one last requested are ignored, as are null or
        // childless roots, so the empty view stays; the success flag is not read.
        if (structuredTextContainer == m_structuredTextContainer && outlineRoot != null
                && outlineRoot.childrenCount() > 0) {
            m_baseElement = outlineRoot;
            // The rebuild is posted to m_uiHandler so the adapter is set from that handler's
            // thread.
            m_uiHandler.post(new Runnable() {

                @Override
                public void run() {
                    setOutlineListAdapter(listBuilder());
                }
            });
        }
    }

}
