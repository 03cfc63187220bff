/*
 * Searches a document's text chunk by chunk for a typed phrase, lists each hit with surrounding
 * context, and navigates to a hit when it is tapped. onEditorAction starts a search on the current
 * page, bumps m_currentSearchID and requests the first chunk; each onTextRetrievedForChunk finds
 * the matches, posts them to the UI handler and requests the next chunk cyclically until it wraps
 * to the start chunk or reaches the hit cap. Search state is shared between the callback and
 * UI-thread jobs under the panel's monitor, and callbacks and posted jobs compare their id with
 * m_currentSearchID so that results of a replaced or invalidated search are dropped. Cancelling
 * only clears m_isSearchActive, which stops further chunk requests.
 */
package com.eldator.ui.navigationpanel;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldator.document.TextChunkContainer;
import com.eldator.document.callbacks.TextChunkCallback;
import com.eldator.fixedStrings.k;
import com.eldator.utils.dispatch.android.Command;
import com.rendavan.iannotate.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchPanel extends NavigationPanel implements
        TextChunkCallback, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {

    /**
     * The cap is checked per match against m_searchHits.size() at callback time plus the matches
     * already found in that chunk.
     */
    public static final int MAX_SEARCH_HITS = 500; // 500 total search hits max
                                                   // for a given document
                                                   // search
    public static final boolean s_regexpSearches = false; // switch to use
                                                          // regexp search
                                                          // functionality or
                                                          // plain String
                                                          // searching
    private static final int RIGHT_CONTEXT_CHARS = 40; // how many chars of
                                                       // context to show past
                                                       // the matched search
                                                       // string in a search
                                                       // hit
    private static final int LEFT_CONTEXT_CHARS = 16; // how many chars of
                                                      // context to show before
                                                      // the matched search
                                                      // string in a search hit

    public static interface Target {
        /**
         * Contract for a host that supplies the text chunk container being searched.
         */
        public TextChunkContainer getTextChunkContainer();
    }

    /**
     * One match: the chunk it is in (shown as chunk + 1), the union of its characters' rectangles,
     * and an HTML context string with the match in bold.
     */
    private class SearchHit {
        int m_chunkIndex;
        RectF m_hitRect;
        String m_hitContext;

        SearchHit(int i, RectF r, String c) {
            m_chunkIndex = i;
            m_hitRect = r;
            m_hitContext = c;
        }
    }

    // inner class to create views for displaying search hit iItems
    private class SearchListAdapter extends BaseAdapter {
        private LayoutInflater m_inflater;
        /**
         * -1 means no highlighted row; the value changes only inside a job posted to m_uiHandler,
         * so getCheckedItemPosition can still return the old value right after a set.
         */
        private int m_checkedItemPosition;

        public SearchListAdapter(Context context) {
            m_inflater = LayoutInflater.from(context);
            m_checkedItemPosition = -1;
        }

        public void setCheckedItemPosition(final int position) {
            m_uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    m_checkedItemPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        public int getCheckedItemPosition() {
            return m_checkedItemPosition;
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public int getCount() {
            // The adapter reads the panel's live hit list, so notifyDataSetChanged after each
            // batch is all that is needed to show new hits.
            return m_searchHits.size();
        }

        @Override
        public Object getItem(int position) {
            return m_searchHits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView pageNumber;
            TextView textContent;
            ImageView icon;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows keep their ViewHolder as the tag, so the lookups and the fixed icon
            // are done once per row view.
            ViewHolder viewHolder = null;
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = m_inflater.inflate(R.layout.rowlayout_outline_list, null);
                viewHolder = new ViewHolder();
                viewHolder.pageNumber = (TextView) convertView.findViewById(R.id.pageNO);
                viewHolder.textContent = (TextView) convertView.findViewById(R.id.textContent);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.icon.setImageResource(R.drawable.pdf_navpanel);
                convertView.setTag(viewHolder);
            }
            viewHolder.pageNumber
                    .setText(String.valueOf(m_searchHits.get(position).m_chunkIndex + 1));
            // The context is parsed as HTML so that the bold tags around the match take effect.
            viewHolder.textContent
                    .setText(Html.fromHtml(m_searchHits.get(position).m_hitContext));
            // The highlighted row is drawn cyan and all others white; recycled views are reset on
            // each call.
            convertView.setBackgroundColor(m_checkedItemPosition == position ? Color.CYAN
                    : Color.WHITE);
            return convertView;
        }

    }

    /**
     * While registered, between onStart and onStop, its searchHitTapped method clears the
     * highlighted row.
     */
    class CommandHandler extends com.eldator.utils.dispatch.android.CommandHandler {
        public void searchHitTapped(View tappedView) {
            m_adapter.setCheckedItemPosition(-1);
        }
    }

    final CommandHandler m_commandHandler = new CommandHandler();

    private SearchListAdapter m_adapter;
    private ListView m_listView;
    private EditText m_searchBox;
    private TextView m_statusText;
    private boolean m_isSearchActive;
    /**
     * Position of the hit last navigated to, set to -1 when a search starts; it also decides
     * whether a cancelled search reports its cancellation.
     */
    private int m_navPosition;

    /**
     * Chunk the current search began on; requests stop once the cyclic index comes back to it.
     */
    private int m_searchStartChunk;
    private int m_currentSearchID = 0; // for determining if a callback is for
                                       // the current search or an older
                                       // cancelled search
    private ArrayList<SearchHit> m_searchHits = new ArrayList<SearchHit>();
    /**
     * Pending page-status job; each newer status removes the older one from the handler queue so
     * only the latest is shown.
     */
    private Runnable m_curStatusJob = null;

    /**
     * Length of the trimmed query, used as the number of character rectangles joined into a hit
     * rectangle.
     */
    private int m_searchLength;
    private Pattern m_searchPattern;
    private TextChunkContainer m_textContainer;
    /**
     * Chunk most recently requested; it also supplies the page number in the status text.
     */
    private int m_curChunkIndex;
    private int m_totalChunks;

    public SearchPanel(NavigationPanelFragment.TabKey key, NavigationPanelFragment navigationPanelFragment) {
        super(key, navigationPanelFragment);
        m_rootView = LayoutInflater.from(
                navigationPanelFragment.getActivity().getApplicationContext())
                .inflate(R.layout.navpanel_search, null);
        // The first adapter uses the application context; refresh later replaces it with one built
        // from the activity.
        m_adapter = new SearchListAdapter(navigationPanelFragment.getActivity()
                .getApplicationContext());

        m_listView = (ListView) m_rootView.findViewById(R.id.searchResultList);
        m_listView.setEmptyView(m_rootView.findViewById(R.id.searchResult_empty_view));
        // Single choice mode is set here, but the visible highlight comes from the adapter's
        // checked position.
        m_listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        m_listView.setAdapter(m_adapter);
        initUi();
        m_listView.setOnItemClickListener(this);
    }

    @Override
    protected void invalidate() {
        super.invalidate();

        // Drops hits and status. Hits posted later by an earlier search are dropped by the search
        // id check.
        ++m_currentSearchID;
        // A new list object replaces the old one; the adapter reads m_searchHits on every call, so
        // it sees the empty list.
        m_searchHits = new ArrayList<SearchHit>();
        m_curStatusJob = null;
        m_statusText.setText(k.getLocalizedString(m_hostFragment.getActivity(),
                k.FS_searchDefaultStatus));
    }

    @Override
    protected void refresh() {
        // Only an invalid panel on the visible tab rebuilds; the new adapter starts with no
        // highlighted row.
        if (isValid() || !isVisibleTab()) {
            return;
        }

        validate();
        m_adapter = new SearchListAdapter(m_hostFragment.getActivity());
        m_listView.setAdapter(m_adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The command handler is registered only while the panel is started; onStop also cancels a
        // running search.
        m_commandHandler.register();
    }

    @Override
    protected void onStop() {
        super.onStop();
        m_commandHandler.unregister();
        cancelActiveSearch();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

        // Any running search is cancelled first, so the scan stops at its next chunk callback.
        if (m_isSearchActive) {
            cancelActiveSearch();
        }

        // First tap on row 2 sets m_navPosition to 2, highlights it and navigates; a second tap
        // while it is highlighted only dispatches FS_searchHitTapped, which clears the highlight,
        // so a third tap navigates again.
        if (pos == m_navPosition && m_adapter.getCheckedItemPosition() == pos) {
            new Command<Object>(k.FS_searchHitTapped, view).dispatch();
        } else {
            m_navPosition = pos;
            SearchHit item = m_searchHits.get(m_navPosition);
            m_adapter.setCheckedItemPosition(m_navPosition);
            new Command<Integer>(k.FS_gotoTextChunk, item.m_chunkIndex).dispatch();
            new Command<RectF>(k.FS_showSearchHit, item.m_hitRect).dispatch();
        }
    }

    /**
     * Callback that executes when the search button of the keyboard is clicked
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean didSearch = false;
        // Only the search IME action starts a search; a blank or whitespace-only query returns
        // false and changes nothing.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String searchString = m_searchBox.getText().toString();
            assert (searchString != null && searchString.length() > 0);
            if (searchString != null) {
                searchString = searchString.trim();
                if (searchString.length() != 0) {

                    // Clears any highlighted hit through the searchHitTapped command before the
                    // new search starts.
                    new Command<Object>(k.FS_searchHitTapped, v).dispatch();

                    // Reset under the monitor so that a callback of the previous search cannot run
                    // halfway through; the new id makes its remaining callbacks return early.
                    synchronized (this) {
                        m_searchHits.clear();
                        m_curChunkIndex = m_hostFragment.getPagedNavigable()
                                .getCurrentPageIndex(); // start the search on
                                                        // the current page
                        m_searchStartChunk = m_curChunkIndex;
                        m_navPosition = -1;
                        m_isSearchActive = true;
                        m_adapter.setCheckedItemPosition(-1);
                        m_searchLength = searchString.length();
                        // The query is quoted so it matches literally, ignoring case: a.b matches
                        // only those three characters, not axb.
                        m_searchPattern = Pattern.compile(Pattern.quote(searchString),
                                Pattern.CASE_INSENSITIVE);
                        m_textContainer = m_hostFragment.getTextChunkContainer();
                        m_totalChunks = m_textContainer.getNumberOfTextChunks();
                        ++m_currentSearchID; // start a new search
                        // The new id travels with the request and comes back as the callback's
                        // context argument.
                        m_textContainer.requestTextInChunk(m_curChunkIndex, true, this,
                                m_currentSearchID);
                    }
                    hideKeyboard();
                    didSearch = true;
                }
            }
        }
        return didSearch;
    }

    @Override
    public void onTextRetrievedForChunk(TextChunkContainer tcc, int chunkIndex, boolean success,
            String text, RectF[] chunkCharRects, final int context) {
        // Get text for chunk and calculate bounds for each character.
        // If it is currently running, add search results to total search
        // results collected so far.
        synchronized (this) {
            if (context != m_currentSearchID)
                return; // abort if we've started another search in the
                        // meantime.

            if (!success) {
                Log.w(getClass().getName(), "Error in search (" + context + ") of page "
                        + m_curChunkIndex);
            }

            // Hits posted by earlier chunks but not yet added on the UI thread are not counted
            // here.
            int curHits = m_searchHits.size();
            // A chunk with no text or no rectangles adds no hits, but the scan still moves on.
            if (text != null && chunkCharRects != null) {
                ArrayList<SearchHit> chunkHits = new ArrayList<SearchHit>();
                int matchStart, matchEnd;
                int plen = text.length();
                int c;
                Matcher searcher = m_searchPattern.matcher(text);
                while (curHits < MAX_SEARCH_HITS && searcher.find()) {
                    curHits++;
                    matchStart = searcher.start();
                    matchEnd = searcher.end();
                    RectF hitRect = new RectF(); // the rectangle displaying the
                                                 // boundaries of the matched
                                                 // string - starts empty
                    for (c = 0; c < m_searchLength; c++) {
                        // Rectangles are indexed in step with the text, one per character from the
                        // match start.
                        hitRect.union(chunkCharRects[(matchStart + c)]);
                    }
                    // get the bounds of the surrounding context text
                    int preStart = Math.max(0, matchStart-LEFT_CONTEXT_CHARS);
                    // For a match at 30 to 35 in 200 characters, preStart is 14 and postStart 75;
                    // both ellipses are added because 14 > 0 and 75 < 200.
                    int postStart = Math.min((matchEnd+RIGHT_CONTEXT_CHARS),plen);
                    // The extra 13 characters cover the two ellipses and the bold tags.
                    StringBuilder hitContext = new StringBuilder(m_searchLength+LEFT_CONTEXT_CHARS+RIGHT_CONTEXT_CHARS+13);
                    if (preStart>0) hitContext.append("...");
                    // Document text is HTML-escaped, so only the bold tags act as markup when
                    // getView parses the string.
                    hitContext.append(TextUtils.htmlEncode(text.substring(preStart, matchStart)));
                    hitContext.append("<b>");
                    hitContext.append(TextUtils.htmlEncode(text.substring(matchStart, matchEnd)));
                    hitContext.append("</b>");
                    hitContext.append(TextUtils.htmlEncode(text.substring(matchEnd, postStart)));
                    
                    if ((matchEnd+RIGHT_CONTEXT_CHARS)<plen) hitContext.append("...");
                    chunkHits.add(new SearchHit(chunkIndex, hitRect, hitContext.toString()));
                }

                // Hits go to the UI thread only while the search is active; the posted job checks
                // the id and the cap again because the search may be replaced or invalidated
                // before it runs.
                if (m_isSearchActive) {
                    final ArrayList<SearchHit> chunkHitsFinal = chunkHits;
                    m_uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (SearchPanel.this) {
                                if (context == m_currentSearchID
                                        && m_searchHits.size() < MAX_SEARCH_HITS) {
                                    m_searchHits.addAll(chunkHitsFinal);
                                }
                            }
                            m_adapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            // With 10 chunks and a start at 7, requests go 8, 9, 0 and on to 6; the callback for 6
            // computes 7 and falls through to the final status, as does reaching the cap.
            if (curHits < MAX_SEARCH_HITS) {
                // we aren't done searching yet. If we haven't reached the
                // starting chunk again, look at the next page

                m_curChunkIndex = (m_curChunkIndex + 1) % m_totalChunks;
                // While chunks remain: an active search requests the next one and queues a page
                // status; a cancelled one returns silently if a hit was opened, otherwise it
                // reports the cancellation.
                if (m_curChunkIndex != m_searchStartChunk) {
                    if (m_isSearchActive) {
                        m_textContainer.requestTextInChunk(m_curChunkIndex, true, this,
                                m_currentSearchID);
                        if (m_curStatusJob != null) {
                            m_uiHandler.removeCallbacks(m_curStatusJob);
                        }
                        m_curStatusJob = new Runnable() {
                            @Override
                            public void run() {
                                // The page number is read when the job runs, not when it is made.
                                m_statusText.setText(k.getLocalizedString(
                                        m_hostFragment.getActivity(), k.FS_searchPageStatus,
                                        m_curChunkIndex + 1));
                            }
                        };
                    } else if (m_navPosition != -1) // search was cancelled but
                                                    // a search hit was clicked
                                                    // on and navigated to
                                                    // already
                        return;
                    else { // search was cancelled and no navigation has
                           // occurred
                        if (m_curStatusJob != null) {
                            m_uiHandler.removeCallbacks(m_curStatusJob);
                        }
                        // No further chunk is requested after this, so this is the last callback
                        // of the cancelled search.
                        m_curStatusJob = new Runnable() {
                            @Override
                            public void run() {
                                m_statusText.setText(k.getLocalizedString(
                                        m_hostFragment.getActivity(), k.FS_pdfSearchCancelled));
                            }
                        };
                    }
                    m_uiHandler.post(m_curStatusJob);
                    return;
                }
            }

            // if here, we are done searching - let user know

            if (m_curStatusJob != null) {
                // A pending page status is dropped so it cannot overwrite the final count.
                m_uiHandler.removeCallbacks(m_curStatusJob);
                m_curStatusJob = null;
            }
            // The final status runs on the UI thread and is skipped if another search began
            // meanwhile.
            m_uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (context != m_currentSearchID)
                        return;
                    int numHits = m_searchHits.size();
                    // Zero hits shows the localized no, more than the cap shows 500+, otherwise
                    // the count, followed by the hits-status string.
                    String matchStr = ((numHits == 0) ? k.getLocalizedString(
                            m_hostFragment.getActivity(), k.FS_no) : ((numHits > MAX_SEARCH_HITS) ? String
                            .valueOf(MAX_SEARCH_HITS) + "+" : String.valueOf(numHits)))
                            + " "
                            + k.getLocalizedString(m_hostFragment.getActivity(),
                                    k.FS_searchHitsStatus);
                    m_statusText.setText(matchStr);
                    // Clearing the flag here marks the search as finished, so a later cancel or
                    // tap has nothing to stop.
                    m_isSearchActive = false;
                }
            });
        }
    }

    @Override
    public void willMoveFromTab() {
        super.willMoveFromTab();
        // Leaving the tab stops the scan; returning to it calls refresh, which rebuilds only if
        // the panel was invalidated.
        cancelActiveSearch();
    }

    @Override
    public void didMoveToTab() {
        super.didMoveToTab();
        refresh();
    }

    @Override
    public void onNavigationPanelClosed() {
        super.onNavigationPanelClosed();
        // Closing the panel stops the scan and hides the keyboard.
        cancelActiveSearch();
        hideKeyboard();
    }

    /**
     * Look up the list, search box and status views and register the editor
     * action listener on the search box
     */

    private void initUi() {
        m_listView = (ListView) m_rootView.findViewById(R.id.searchResultList);
        m_searchBox = (EditText) m_rootView.findViewById(R.id.searchBox);
        m_searchBox.setOnEditorActionListener(this);
        m_statusText = (TextView) m_rootView.findViewById(R.id.text_msg);
    }

    private void cancelActiveSearch() {
        // Only the flag is cleared; the chunk request already out still calls back, sees the flag,
        // and requests nothing more.
        if (m_isSearchActive) {
            m_isSearchActive = false;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) m_hostFragment.getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (m_searchBox != null) {
            // The keyboard is hidden only when the input method is active for the search box,
            // using that box's window token.
            if (imm.isActive(m_searchBox)) {
                imm.hideSoftInputFromWindow(m_searchBox.getWindowToken(), 0);
            }
        }
    }
}
