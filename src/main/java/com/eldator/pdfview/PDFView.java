/*
 * Shows a document as page views inside a scroll view, keeping a page layout, a tile drawer and a
 * navigation manager in step. initialize must run once before the view is laid out. onLayout then
 * records the size and rebuilds the layout through initializeLayout. Scroll, tap, zoom and
 * navigation callbacks all funnel into layoutPages, which picks the pages around mid-screen,
 * creates or drops page views and asks the drawer for tiles. Drawn tiles come back through post
 * and count down the expected on-screen callbacks, whose reaching zero ends a held zoom.
 * Single-page mode is a static flag shared by all instances, broadcast as a command and applied
 * per instance by changePageMode.
 */
package com.eldator.pdfview;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.eldator.document.Document;
import com.eldator.fixedStrings.k;
import com.eldator.model.APV.LayoutData;
import com.eldator.model.APV.ViewOptions;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.model.Size;
import com.eldator.navigation.Destination;
import com.eldator.navigation.NavigationManager;
import com.eldator.navigation.NavigationObservable;
import com.eldator.navigation.PagedNavigable;
import com.eldator.utils.IntRange;
import com.eldator.utils.dispatch.android.Command;
import com.eldator.view.ScrollView;
import com.eldator.view.ScrollViewDelegate;
import com.eldator.view.ScrollZoomingView;
import com.eldator.view.SearchHitView;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The primary view class used to present a PDF document.
 *
 */
public class PDFView extends FrameLayout implements PDFImageDrawerDelegate, ScrollViewDelegate, PagedNavigable, ShiftableHost {

	/**
	 * Registered in resume and unregistered in pause, so these handlers act on the enclosing view
	 * only while it is resumed.
	 */
	class CommandHandler extends com.eldator.utils.dispatch.android.CommandHandler {

		public void showSearchHit(RectF range) {
			// Only one search hit view exists at a time, so the previous one is taken out of the
			// scroll view before it is replaced.
			if(m_searchHitView != null) {
				removeViewFromContentView(m_searchHitView);
			}
			
			// The hit is tied to the page at mid-screen, so the range is taken to lie on that
			// page.
			m_searchHitView = new SearchHitView(getContext(), getCurrentPageIndex(), Rect.rectF2Rect(range));
			// Converts the hit from scaled PDF space to view space by writing into the hit view's
			// frame; updateForNewScale repeats this conversion whenever the scale changes.
			m_layout.viewSpaceRectForScaledPDFSpaceRectOnPage(m_searchHitView.getSearchHitRect(), m_searchHitView.getSearchHitPageIndex(), m_searchHitView.getFrame());
			m_searchHitView.expand(SEARCH_HIT_EXPANSION_FACTOR);
				
			addViewToContentView(m_searchHitView);
			getContentView().invalidate();
		}
		
		public void searchHitTapped(View searchHitView) {
			removeSearchHitView();
		}
		
		/**
		 * The value comes from the command sent by togglePageMode; changePageMode returns at once
		 * if this view is already in that mode.
		 */
		public void setPageMode(Boolean singlePageMode) {
			PDFView.this.changePageMode(singlePageMode.booleanValue());			
		}
		
		public void toggleHorizontalScrollLock() {
			// The lock lives in the layout data and is mirrored onto the scroll view; when
			// unlocking, content narrower than the view is re-centered.
			boolean shoudlLock = !m_layout.getLayoutData().getHorizontalNavigationLocked();
			m_layout.getLayoutData().setHorizontalNavigationLocked(shoudlLock);
			m_scrollView.setHorizontalScrollLock(shoudlLock);
			if(!shoudlLock) {
				m_scrollView.centerUndersizedContent();
			}
		}
		
	};


	private static final float SEARCH_HIT_EXPANSION_FACTOR = 0.10f;
	public static final float kMinZoomScale = 0.50f;
	public static final float kMaxZoomScale = 12.0f;
	/**
	 * Fraction of the view width at each side where a tap pages back or forward: with a width of
	 * 1000, taps beyond 850 go forward and taps below 150 go back.
	 */
	private static final float TAP_TO_ADVANCE_MARGIN = 0.15f;
	/**
	 * In continuous mode a tap scrolls by (1 - 0.10) of the view height, for example 900 pixels
	 * for a view 1000 pixels tall.
	 */
	private static final float FULL_SCREEN_ADVANCE_OVERLAP = 0.10f; // fraction of screen
	/**
	 * View-space margin kept above and beside a navigated point when navigate applies an offset.
	 */
	private static final float DESTINATION_MARGIN = 60.0f;

	/**
	 * Manhattan distance between the view center and the last touch location at or below which
	 * layoutPages only redraws instead of asking the drawer for tiles.
	 */
	private static final float kMinDistanceBetweenTouches = 80.0f;

	/**
	 * Vertical scroll delta above which a scroll counts as quick, which skips
	 * updateForNewPageRange and tile touch requests in layoutPages.
	 */
	private static final float kFastScrollingDelta = 40.0f;
	/**
	 * Smallest change of page-to-view scale against m_startScale that resets the drawer caches and
	 * drops all page views.
	 */
	private static final float kMinZoomRedrawDelta = 0.001f;

	/**
	 * Shared by all instances and pre-incremented in initialize, so ids start at 1 and 0 means not
	 * yet initialized.
	 */
	private static int s_viewContextIdCounter = 0;

	/// Private Properties
	private boolean m_tempShifted = false;
	/**
	 * Offset applied by shiftAway and undone by shiftBack; only one shift is held at a time.
	 */
	private float m_tempXShift = 0.f;
	private float m_tempYShift = 0.f;

	@Override
	public int getTotalPageCount() {
		return m_pdf.getNumberOfPages();
    }


	///
	private final CommandHandler m_commandHandler = new CommandHandler();
	private boolean m_resumed = false;
	/**
	 * Set by scrollViewDidScroll for fast scrolls; cleared by scrollViewDidDraw and
	 * layoutAllPages.
	 */
	private boolean m_quick;
	/**
	 * True from the start of a zoom until the expected tile callbacks reach zero or navigation
	 * leaves the page.
	 */
	private boolean m_isZooming;
	/**
	 * Together with m_pendingScroll this coalesces scroll notifications: while a layout waits for
	 * a draw, further scrolls only mark a pending scroll, which scrollViewDidDraw replays.
	 */
	private boolean m_isScrolling;
	private int m_viewContextId;
	/**
	 * Scale at the start of a zoom or fit; the end of a zoom multiplies it by the scroll view's
	 * scale factor.
	 */
	private float m_startScale;
	/**
	 * Last size seen in onLayout; a change in either dimension rebuilds the layout.
	 */
	private int m_lastHeight;
	private int m_lastWidth;
	private Document m_pdf;
	private PDFImageDrawer m_drawer;
	private ScrollView m_scrollView;
	private ScrollZoomingView m_zoomView;
	private PDFPageLayout m_layout;
	private LinkedList<PDFPageView> m_pageViews;
	/**
	 * Reused scratch rect for the frame of the mid-screen page; isPageTileVisible also writes into
	 * it.
	 */
	private Rect m_curPageViewRect;
	private Point m_lastTouchLocation;
	/**
	 * Page at mid-screen at the last full layout; a difference sends layoutPages down the
	 * page-change path.
	 */
	private int m_lastMidPage;
	private boolean m_forceFullLayout;
	/**
	 * Reused page range written by layoutPages and isPageTileVisible and read by navigate for the
	 * search hit.
	 */
	private IntRange m_pageRangeBuffer;
	/**
	 * Count of on-screen tile callbacks announced by the drawer; each delivered tile decrements
	 * it, and zero ends a held zoom.
	 */
	private int m_expectedOnScreenTileCallbacks;
	private boolean m_pendingScroll;
	private SearchHitView m_searchHitView;
	/**
	 * Shared by all instances; each instance copies it into its view options and catches up in
	 * resume if it differs.
	 */
	private static boolean s_singlePageMode = true;
	private ViewOptions m_viewOptions;

	protected NavigationManager m_navigationManager =  new NavigationManager(this);

	/// Constructors

	public PDFView(Context context) {
		super(context);
		
		// The view stays unusable until initialize supplies the document, layout and drawer.
		m_expectedOnScreenTileCallbacks = 0;
	}
	
	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		m_expectedOnScreenTileCallbacks = 0;
	}
	
	public PDFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		m_expectedOnScreenTileCallbacks = 0;
	}
	
	/// Public Properties
    public int getViewContextId() {
		// Only checked when assertions are enabled; otherwise 0 is returned before initialize.
		assert m_viewContextId != 0 : "View context id not yet set";
		return m_viewContextId;
    }
	
	LinkedList<PDFPageView> getPageViews() { return m_pageViews; }
	
	ViewOptions getViewOptions() { return m_viewOptions; }

	public static boolean isSinglePageMode() { return s_singlePageMode; }
	/**
	 * Flips the mode for every instance and dispatches a command so registered handlers call
	 * changePageMode; paused instances catch up in resume.
	 */
	public static void togglePageMode() { 
		s_singlePageMode = !s_singlePageMode;
		Command cmd = new Command(k.FS_setPageMode, new Boolean(s_singlePageMode));
		cmd.dispatch();
	}

	
	public void initialize(Document pdf, LayoutData layoutData, ViewOptions viewOptions) {
		if(m_viewContextId != 0) {
			/* Under no circumstances can you initialize twice. To get new view context id's you have to create a new
			 * instance of PDFView. 
			 */
			throw new AssertionError("attempting to initialize PDFView with an invalid view context id");
		}
		// Pre-increment so the first id is 1, keeping 0 as the not-initialized marker checked
		// above.
		m_viewContextId = ++s_viewContextIdCounter;	/* count from 1 */

		m_pdf = pdf;
		// Null options are replaced by defaults, and the shared page mode always overrides
		// whatever mode the options carried.
		m_viewOptions = (viewOptions != null? viewOptions : new ViewOptions());
		m_viewOptions.setSinglePageMode(s_singlePageMode);
		
		// The size may still be zero here; onLayout later passes the real size to the layout
		// through initializeLayout.
		m_layout = new PDFPageLayout(pdf, layoutData, m_viewOptions, new Size(getWidth(), getHeight()));
		m_layout.initialize();
		
		m_drawer = new PDFImageDrawer(pdf);
		m_drawer.setDelegate(this);
		
		// Scroll view zoom limits are relative to the current page scale: with a scale of 2, the
		// range is 0.25 to 6.
		m_scrollView = new ScrollView(getContext(), kMinZoomScale / m_layout.getLayoutData().getPageToViewScale(), kMaxZoomScale /  m_layout.getLayoutData().getPageToViewScale());
 		m_scrollView.setDelegate(null);  // delegate notifications are enabled once attached to the window
		addView(m_scrollView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		m_lastTouchLocation = new Point();
		m_pageViews = new LinkedList<PDFPageView>();
		
		// Subclass hook, empty here.
		updateForNewPageRange();
	}
	
	public Document getPdf() {
		return m_pdf;
	}
	
	public Document getDocument() {
		return m_pdf;
	}
	
	public NavigationObservable getNavigationObservable() {
		return m_navigationManager;
	}
	
	public View getContentView() {
		return m_scrollView;
	}
	
	public void addViewToContentView(View v) {
		m_scrollView.addView(v);
	}
	
	public void removeViewFromContentView(View v) {
		m_scrollView.removeView(v);
	}
	
	public PDFPageLayout getLayout() {
		return m_layout;
    }


	public int getCurrentPageIndex() {
		return m_layout.currentPageAtMidscreen();
	}
	
	
	/**
	 * False before the layout data is initialized; the last valid index is the page count minus
	 * one.
	 */
	public boolean hasNextPage() {
        return m_layout != null && m_layout.getLayoutData().getInitialized()
                && getCurrentPageIndex() < m_pdf.getNumberOfPages() - 1;
    }
	
	public boolean hasPreviousPage() {
        return m_layout != null && m_layout.getLayoutData().getInitialized()
                && getCurrentPageIndex() > 0;
	}
	
	/**
	 * Records the page and the scaled-PDF position of the top-left corner, refits, then returns to
	 * the same page at its left edge.
	 */
	public void fitToWidth() {
		m_startScale = m_layout.getLayoutData().getPageToViewScale();
		boolean lockNav = m_layout.getLayoutData().getHorizontalNavigationLocked();
		// The horizontal lock is lifted for the move so navigation may change x, and restored at
		// the end.
		if(lockNav) { m_scrollView.setHorizontalScrollLock(false); }
		Point viewOffset = new Point(m_scrollView.getContentOffset());
		int lastPageIndex = m_layout.pageIndexForViewPoint(viewOffset);
		// lastPagePos aliases viewOffset, and the conversion below overwrites it with the
		// page-relative point.
		Point lastPagePos = viewOffset;
		m_layout.scaledPDFSpacePointForViewSpacePointOnPage(m_scrollView.getContentOffset(), lastPageIndex, lastPagePos);
		m_layout.fitToWidth();
		// postLayout is false because the navigate call below performs the full layout.
		updateForNewScale(m_layout.getLayoutData().getPageToViewScale(), false);
        // Zero x places the left edge of the page at the view's left edge.
        lastPagePos.setX(0);
		PDFView.this.navigate(new Destination(lastPageIndex, lastPagePos), false);
		if(lockNav) { m_scrollView.setHorizontalScrollLock(true); }
	}
	
	/// Page Mode
	private void changePageMode(boolean singlePageMode) {
		if(singlePageMode == m_viewOptions.getSinglePageMode()) return;
		
		Destination dest;
		// Tests the old mode, before setSinglePageMode changes it below.
		if(m_viewOptions.getSinglePageMode()) {
			Point viewOffset = m_layout.getLayoutData().getViewOffset();
			int pageIndex = m_layout.pageIndexForViewPoint(viewOffset);
			Point sps = new Point();
			m_layout.scaledPDFSpacePointForViewSpacePointOnPage(viewOffset, pageIndex, sps);
			dest = new Destination(pageIndex, sps);
		}
		else {
			dest = new Destination(m_layout.currentPageAtMidscreen());
		}
		
		m_viewOptions.setSinglePageMode(singlePageMode);
		// Order matters: the layout is recalculated for the new mode, then resized, then the
		// scroll view receives the new content size.
		m_layout.recalculate();
		m_layout.updateViewSize(m_lastWidth, m_lastHeight);
		Size sz = new Size();
		m_layout.viewSpaceContentSize(sz);
		m_scrollView.setContentSize(sz.getWidth(), sz.getHeight());
		// The manager is reset and then sent to the captured destination, which the layout
		// resolves in the new mode.
		m_navigationManager.reset();
		m_navigationManager.navigate(dest);
	}

	/// Public Methods
	public void destroy() {
	    // The drawer is destroyed once and nulled, so repeated calls, as from finalize, do nothing
	    // more.
	    if(m_drawer != null) {
			m_drawer.destroy();
			m_drawer = null;
		}
		// A null scroll view makes tile runnables already posted by updateTileOnUIThread skip
		// their work.
		m_scrollView = null;
	}
	
	/**
	 * Synchronized with resume and isResumed so the resumed flag and the worker state change
	 * together.
	 */
	public synchronized void pause() {
		m_resumed = false;
		m_navigationManager.disengage();
		m_commandHandler.unregister();
		m_drawer.pauseWorkerThread();
	}
	
	public synchronized void resume() {
		// Applies a page mode toggled while this view was paused.
		if(s_singlePageMode != m_viewOptions.getSinglePageMode()) {
			changePageMode(s_singlePageMode);
		}
		
		m_commandHandler.register();
		m_navigationManager.engage();
		m_drawer.resumeWorkerThread();

		m_resumed = true;
	}
	
	public synchronized boolean isResumed() {
		return m_resumed;
	}

	/// View Delegate Functions

	@Override
	protected void finalize() throws Throwable {
		destroy();
		super.finalize();
    }

	/**
	 * The destination is captured from the layout data before updateViewSize changes the mapping,
	 * so the same content stays in view after a resize.
	 */
	private void initializeLayout() {
		Destination dest;
		if(m_viewOptions.getSinglePageMode()) {
			dest = new Destination(m_layout.getLayoutData().getSinglePageModePageIndex());
		}
		else {
			Point viewOffset = m_layout.getLayoutData().getViewOffset();
			int pageIndex = m_layout.pageIndexForViewPoint(viewOffset);
			Point sps = new Point();
			m_layout.scaledPDFSpacePointForViewSpacePointOnPage(viewOffset, pageIndex, sps);
			dest = new Destination(pageIndex, sps);
		}
		
		m_layout.updateViewSize(m_lastWidth, m_lastHeight);
		Size sz = new Size();
		m_layout.viewSpaceContentSize(sz);
		m_scrollView.setContentSize(sz.getWidth(), sz.getHeight());
		
		// postLayout true lays out all pages at the validated scale before navigating.
		updateForNewScale(m_layout.getLayoutData().getPageToViewScale(), true);
		// applyVoffset false places the stored point exactly, without the destination margin.
		navigate(dest, false);
		m_scrollView.setHorizontalScrollLock(m_layout.getLayoutData().getHorizontalNavigationLocked());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// An uninitialized view has no drawer or scroll view, so nothing is touched until
		// initialize has run.
		if(getDocument() != null) {
			m_drawer.resumeWorkerThread();
			// Scroll delegate callbacks start only once attached, matching the null delegate set
			// in initialize.
			m_scrollView.setDelegate(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if(getDocument() != null) {
			super.onDetachedFromWindow();
			
			m_scrollView.setDelegate(null);
			m_drawer.pauseWorkerThread();
		}
	}

	protected void viewSizeChanged() {
		initializeLayout();
	}

	@Override   
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if(getDocument() != null) {
			// The scroll view's frame always matches this view's current size.
			m_scrollView.getFrame().update(0, 0, right-left, bottom-top);

			// The first layout with a non-zero size always takes this path, since the stored size
			// starts at zero.
			if(right-left != m_lastWidth || bottom-top != m_lastHeight) { 
				m_lastHeight = bottom-top;
				m_lastWidth  = right-left;
				viewSizeChanged();
			}

			super.onLayout(changed, left, top, right, bottom);
			m_scrollView.layout(0, 0, right-left, bottom-top);
			
			if(changed) {
				m_scrollView.invalidate();
			}
		}
	}

	// pageRangeBuffer can be null, in which case all page views are removed
	private void removePageViewsOutOfRange(IntRange pageRangeBuffer) {
		// Iterator removal allows dropping page views while walking the list.
		Iterator<PDFPageView> i;
		for(i = m_pageViews.iterator(); i.hasNext();) {
			PDFPageView pdfPageView = i.next();
			if (pageRangeBuffer == null || !pageRangeBuffer.contains(pdfPageView.getPageIndex())) {
				if(m_scrollView.isChild(pdfPageView)) {
					m_scrollView.removeView(pdfPageView);
				}
				pdfPageView.removeAllPageTilesAndViews();
				i.remove();
			}
		}
	}

	private void layoutPages() {
		// Does nothing before the layout data is initialized or before initialize creates the
		// list.
		if(!m_layout.getLayoutData().getInitialized() || m_pageViews == null) {
			return;
		}
		
		// Only do updateForNewPageRange when not in quick (fast scrolling) mode

		if (!m_quick) {
			updateForNewPageRange();
		}

		int curPageIndex = m_layout.currentPageAtMidscreen();

		if (m_curPageViewRect == null) {
			m_curPageViewRect = new Rect();
		}
		m_layout.viewSpaceFrameForPage(curPageIndex, m_curPageViewRect);
		Point coffset = m_scrollView.getContentOffset();
		Size viewSize = m_layout.getViewSize();
		
		// View center in the coordinates of the mid-screen page: offset y 1200, view height 800
		// and page top 1000 give 600.
		float viewCenter_x = coffset.m_x + viewSize.m_width*0.5f - m_curPageViewRect.m_x;
		float viewCenter_y = coffset.m_y + viewSize.m_height*0.5f - m_curPageViewRect.m_y;
		// A forced layout or a new mid-screen page rebuilds the page views; otherwise only redraws
		// or tile requests happen.
		if (m_forceFullLayout || curPageIndex != m_lastMidPage) {

			// page change

			// side effect -- saves the last mid-page
			if (m_lastMidPage != curPageIndex) {
				// The mid-screen page is also stored as the single-page index, so a later switch
				// to single-page mode opens it.
				m_layout.getLayoutData().setSinglePageModePageIndex(curPageIndex);
				// Post a command for external observers
				if (m_lastMidPage - curPageIndex != 0)  {
					Command cmd = new Command(k.FS_scrollChangedPage, Integer.valueOf(curPageIndex));
					cmd.dispatch();
				}
			}
			m_forceFullLayout = false;
			m_lastMidPage = curPageIndex;

			// create a range of pages that are considered to be on screen based on the current view rects
			Rect layout = new Rect();	     
			m_layout.currentViewSpaceRect(layout);
			// Widens the visible rect by one page height above, clamped at 0, and below: y 500,
			// height 800 and page height 1000 give y 0 and height 2800.
			layout.m_y = Math.max(0, layout.m_y-m_curPageViewRect.m_height);	
			layout.m_height += 2*m_curPageViewRect.m_height;

			if(m_pageRangeBuffer == null) {
				m_pageRangeBuffer = new IntRange();
			}
			m_layout.pageRangeForViewSpaceRect(layout, m_pageRangeBuffer);		
		
			// expand by one page if not last page
			if(m_viewOptions.getSinglePageMode() && m_pageRangeBuffer.getEnd()+1 < m_layout.getLayoutData().getNumPages()) {
				assert (1 == m_pageRangeBuffer.getLength());
				m_pageRangeBuffer.setLength(2);
			}

			// Views outside the range are dropped before new ones are created.
			removePageViewsOutOfRange(m_pageRangeBuffer);
		
			// add the PDFPageViews to the ScrollView
		
			for (int pg = m_pageRangeBuffer.getStart(); pg <= m_pageRangeBuffer.getEnd(); pg++) {
			
				// An existing view for the page is reused, with its frame refreshed for the
				// current layout.
				PDFPageView curPage = null;
				Iterator<PDFPageView> i;
				for(i = m_pageViews.iterator(); i.hasNext();) {
					PDFPageView pdfPageView = i.next();
					if(pdfPageView.getPageIndex() == pg) {
						curPage = pdfPageView;
						m_layout.viewSpaceFrameForPage(pg, curPage.getFrame());
						break;
					}
				}
			
			
				// A new view requests drawing at the current scale and takes the drawer's tiles
				// for its page.
				if (curPage == null) { 
					curPage = new PDFPageView(pg, this);

					m_pageViews.add(curPage);
					
					m_layout.viewSpaceFrameForPage(pg, curPage.getFrame());
					
					Size pageSize = new Size(curPage.getFrame().m_width, curPage.getFrame().m_height);
					m_drawer.requestDrawingForPage(pg, pageSize, m_layout.getLayoutData().getPageToViewScale());
					
					curPage.setPageTiles(m_drawer.pageTilesForPage(pg));
					
				}

				// Remove and re-add at index 0 so page views precede any other children of the
				// scroll view, such as the search hit view.
				if(m_scrollView.isChild(curPage)){
					m_scrollView.removeView(curPage);
				}
				// in single page mode only the current page is shown
				if (!m_viewOptions.getSinglePageMode() || pg == curPageIndex) {
					m_scrollView.addView(curPage, 0);
				}
			}

			m_scrollView.centerUndersizedContent();

			if (!m_quick) {
				m_lastTouchLocation.update(viewCenter_x, viewCenter_y);
				// The drawer returns how many on-screen tile callbacks to expect; zero means the
				// tiles are already available, so any zoom view is removed at once.
				m_expectedOnScreenTileCallbacks = m_drawer.touchLocation(m_lastTouchLocation, curPageIndex, m_curPageViewRect);
				if (m_expectedOnScreenTileCallbacks == 0) {  // immediate drawing
					m_scrollView.removeZoomingView();
					m_isZooming = false;
				}
			} else {
				Log.i("layoutPages", "skipping touchLocation 2 in layoutPages");
			}
		} else {
			// zoom/page redraws handled here

			if(Math.abs(m_lastTouchLocation.m_x - viewCenter_x)+Math.abs(m_lastTouchLocation.m_y - viewCenter_y) <= kMinDistanceBetweenTouches) {
				m_scrollView.invalidate(); // re-draw within min touch distance
			}
			else {
				if (!m_quick) {
					m_lastTouchLocation.update(viewCenter_x, viewCenter_y);
					m_expectedOnScreenTileCallbacks = m_drawer.touchLocation(m_lastTouchLocation, curPageIndex, m_curPageViewRect);
					if (m_expectedOnScreenTileCallbacks == 0) {  // immediate drawing
						m_scrollView.removeZoomingView();
						m_isZooming = false;
						m_scrollView.invalidate();
					}
				} else {
					Log.i("layoutPages", "skipping touchLocation 1 in layoutPages");
					m_scrollView.invalidate();
				}
			}
		}
 	}

	private void layoutAllPages() {
		// call layoutPages with fast scroll off and full layout
		m_quick = false;
		m_forceFullLayout = true;
		layoutPages();
	}
	
	/// m_drawer Interface
	private void doUpdateForPageTile(PDFPageTile pageTile) {
		// A tile whose page has no view any more is ignored.
		int pageIndex = pageTile.getPageIndex();

		Iterator<PDFPageView> i;
		for(i = m_pageViews.iterator(); i.hasNext();) {
			PDFPageView pv = i.next();
			if(pv.getPageIndex() == pageIndex) {
				pv.setHidePending(false);
				pv.updateForExpiredTiles();
				
				// Redraws are withheld while zooming; the zoom end path redraws once the tiles
				// arrive.
				if (!m_isZooming) {
					m_scrollView.invalidate();
				}			
				break;
			}
		}
	}
	
	public void updateTileOnUIThread(final PDFPageTile tile) {
		// post runs the update on the UI thread, where the callback counter is also changed.
		post(new Runnable() {
            public void run() {
            	if(m_scrollView != null) {
					doUpdateForPageTile(tile);
					
					// The last expected tile ends a held zoom: the zoom view is removed and a new
					// layout is requested.
					if (--m_expectedOnScreenTileCallbacks == 0) {
						if (m_isZooming) {
							m_scrollView.removeZoomingView();
							m_isZooming = false;
							m_scrollView.requestLayout();
						}
						m_scrollView.invalidate();
					}
            	}
			}
		});
		
	}
	
	public void willSchedulePageTile(PDFImageDrawer drawer, PDFPageTile pageTile) {
	}
	
	public void didDrawPageTile(PDFImageDrawer drawer, final PDFPageTile pageTile) {
		updateTileOnUIThread(pageTile);
	}
	
	public void willExpirePageTile(PDFImageDrawer drawer, PDFPageTile pageTile) {
	}
	
	public void couldNotDrawPageTile(PDFImageDrawer drawer, PDFPageTile pageTile) {
		Log.w(getClass().getName(), "could not draw tile (" + pageTile.getGridIndexP() + ", " + pageTile.getGridIndexQ() + ") for page " + pageTile.getPageIndex());
	}
	
	public boolean isPageTileVisible(PDFPageTile pageTile) {
		// Overwrites the shared scratch rect with the tile's page frame.
		m_layout.viewSpaceFrameForPage(pageTile.getPageIndex(), m_curPageViewRect);
		
		Size vsz = m_layout.getViewSize();
		Point coffset = m_scrollView.getContentOffset();
		
		// The visible rect is shifted into page-local coordinates to compare it with the tile's
		// image rect; a hit also requires the page to be in the visible range.
		if(pageTile.getImageRect().intersects(coffset.getX()-m_curPageViewRect.getX(), coffset.getY()-m_curPageViewRect.getY(), vsz.getWidth(), vsz.getHeight())) {
			if(m_pageRangeBuffer == null) {
				m_pageRangeBuffer = new IntRange();
			}
			// Overwrites the shared page range with the pages in the visible rect only.
			m_layout.pageRangeForViewSpaceRect(new Rect(coffset.getX(), coffset.getY(), vsz.getWidth(), vsz.getHeight()), m_pageRangeBuffer);
			return m_pageRangeBuffer.contains(pageTile.getPageIndex());
		}
		else {
			return false;
		}
	}
	
	public boolean isPageTileVisible(PDFImageDrawer drawer, PDFPageTile pageTile) {
		return isPageTileVisible(pageTile);
	}
	
	// Scroll View Delegate Functions
	public void scrollViewWasTapped(ScrollView scrollView, float x, float y) {
		removeSearchHitView(); // in either case, tapping removes the search hit view

		// Subtracting the horizontal content offset gives the tap's position within the visible
		// width, which the margins are compared against.
		float pdfviewX = x - m_scrollView.getContentOffset().m_x;

		boolean forward = (pdfviewX > getWidth() * (1.f - TAP_TO_ADVANCE_MARGIN));
		boolean backward = (pdfviewX < getWidth() * TAP_TO_ADVANCE_MARGIN);
		if(!forward && !backward) {
			// taps outside the advance margins are reported to observers
			Point cmdData = new Point(x, y);
			Command cmd = new Command(k.FS_scrollViewTapped, cmdData);
			cmd.dispatch();
		}
		else {
			int dir = backward ? -1 : 1;
			
			if(m_viewOptions.getSinglePageMode()) {
				// Moves by one page from the stored single-page index, only when such a page
				// exists.
				if(forward && hasNextPage() || backward && hasPreviousPage()) {
					m_navigationManager.navigate(new Destination(m_layout.getLayoutData().getSinglePageModePageIndex()+dir));
				}
			}
			else {
				// scroll by a fraction of the screen
				Point curOffset = m_scrollView.getContentOffset();
				float viewHeight = getHeight();
				// Forward from offset 2000 in a 1000-pixel view gives 2900; backward gives 1100.
				curOffset.m_y += dir*viewHeight*(1-FULL_SCREEN_ADVANCE_OVERLAP); // overlap by a fraction of a screen
				
				// detect boundary conditions and fix the target offset
				if(curOffset.m_y < 0) {
					curOffset.m_y = 0;
				}

				// Clamps to the content height minus the view height so the last screen stays
				// full.
				float yLimit = m_layout.viewSpaceContentHeight() - viewHeight;
				
				if(curOffset.m_y > yLimit) {
					curOffset.m_y = yLimit;
				}
				
				// The offset is recorded in the layout data before layoutPages reads it.
				m_layout.getLayoutData().setViewOffset(curOffset);
				m_scrollView.setContentOffset(curOffset.getX(), curOffset.getY());
				layoutPages();
			}
		}
	}
	
	public void scrollViewDidDraw(ScrollView scrollView) {
		// Quick mode ends with each draw, and a pending scroll is replayed with a zero delta, so
		// the replay is never quick.
		m_quick = false;
		if(m_isScrolling) {
			m_isScrolling = false;
			if(m_pendingScroll) {
				Point deltaOffset = new Point();
				scrollViewDidScroll(m_scrollView,deltaOffset);
			}
		}
	}
	
	public void scrollViewDidScroll(ScrollView scrollView, Point delta) {
		if(m_isScrolling){
			m_pendingScroll = true;
		}
		else {
			m_isScrolling = true;
			m_pendingScroll = false;

			Point curOffset = m_scrollView.getContentOffset();
			// E.g. a delta y of 50 exceeds 40, so this layout skips tile requests.
			m_quick = Math.abs(delta.m_y) > kFastScrollingDelta;
			// Recorded even while zooming or skipping layout, since later layout and mode changes
			// read it.
			m_layout.getLayoutData().setViewOffset(curOffset); // always need this record of offset for param changes
			
			// While zooming, page layout waits; scrollViewDidEndZooming lays out all pages.
			if(!m_isZooming) {
				layoutPages();		
			}
		}
	}
	
	
	/**
	 * Changes only the offset recorded in the layout data, not the scroll view's real offset.
	 */
	private void tempScroll(float x, float y) {
		Point curOffset = m_scrollView.getContentOffset();
		curOffset.m_x += x;
		curOffset.m_y += y;
		m_layout.getLayoutData().setViewOffset(curOffset);
	}
	
	public void shiftAway(float xShift, float yShift) {
		// A second shift is ignored until shiftBack undoes the first one.
		if(!m_tempShifted) {
			tempScroll(xShift, yShift);
			m_tempXShift = xShift;
			m_tempYShift = yShift;
			m_tempShifted = true;
		}
	}
	
	public void shiftBack() {
		if(m_tempShifted) {
			tempScroll(-m_tempXShift, -m_tempYShift);
			m_tempXShift = 0.f;
			m_tempYShift = 0.f;
			m_tempShifted = false;
		}
	}
	
	public ScrollZoomingView viewForZoomingInScrollView(ScrollView scrollView) {
		// Created lazily once and reused for every zoom.
		if(m_zoomView == null) {
			m_zoomView = new PDFZoomingView(getContext(), this);
		}
		return m_zoomView;
	}

	public void scrollViewDidBeginZooming(ScrollView scrollView) {
		
		// A zoom restarted before the previous one's tiles arrived resets the caches and forgets
		// the pending callbacks.
		if(m_isZooming) {
			m_drawer.resetCaches(false);  // skip setting delegate to null
			m_expectedOnScreenTileCallbacks = 0;
		}
		m_isZooming = true;
		
		m_startScale = m_layout.getLayoutData().getPageToViewScale();
	}

	private boolean shouldRedrawCurrentPageTiles() {
		return Math.abs(m_startScale - m_layout.getLayoutData().getPageToViewScale()) > kMinZoomRedrawDelta;        
	}


	private float minimumScale() {
		// The smaller of the two fit scales lets the whole page fit both ways.
		return Math.min(m_layout.scaleToFitWidth(), m_layout.scaleToFitHeight());
	}

	public float validatedScale(float scale) {
		// Clamps to [minimumScale, 12]: with a minimum of 0.8, 0.5 becomes 0.8 and 20 becomes 12.
		return Math.min(Math.max(minimumScale(), scale), kMaxZoomScale);
	}
	
	public void updateForNewScale(float newScale, boolean postLayout) {

		float scale = validatedScale(newScale);

		m_layout.setPageToViewScale(scale);
		Size sz = new Size();
		m_layout.viewSpaceContentSize(sz);
		m_scrollView.setContentSize(sz.getWidth(), sz.getHeight());
		
		// Scroll view limits are again relative to the new scale.
		m_scrollView.setMinMaxZoomScale(minimumScale() / scale, kMaxZoomScale / scale);
		
		// Compares against m_startScale; a real change drops cached tiles and all page views so
		// they are redrawn at the new scale.
		if(shouldRedrawCurrentPageTiles()) {
			m_drawer.resetCaches(true);
			removePageViewsOutOfRange(null);
		}
		
		// The search hit frame is recomputed for the new scale.
		if(m_searchHitView != null) {
			m_layout.viewSpaceRectForScaledPDFSpaceRectOnPage(m_searchHitView.getSearchHitRect(), m_searchHitView.getSearchHitPageIndex(), m_searchHitView.getFrame());
			m_searchHitView.expand(SEARCH_HIT_EXPANSION_FACTOR);
		}
		
		if(postLayout) {
			layoutAllPages();
		}
	}
	
	public boolean scrollViewDidEndZooming(ScrollView scrollView) {
		// keep the zoomView on the screen in its hold state
		if(m_zoomView != null) {
			// The zoom view stays in its hold state until updateTileOnUIThread removes it when the
			// new tiles arrive.
			m_zoomView.setHoldState(true);
		}
		
		// post the new layout
		
		float expectedScale = m_startScale*scrollView.getScaleFactor();
		// E.g. a start scale of 2 and a scale factor of 1.5 ask for 3, which validatedScale then
		// clamps.
		updateForNewScale(expectedScale, true);
		return false;
	}
	
	/// Interface

	public void onNavPanelTabChanged() {
		removeSearchHitView();
	}
	

	private void removeSearchHitView() {
		if(m_searchHitView != null) {
			removeViewFromContentView(m_searchHitView);
			m_searchHitView = null;
		}
	}
		
	public boolean isHorizontalScrollLocked() {
		return m_layout.getLayoutData().getHorizontalNavigationLocked();
	}
	
	public Point getContentOffset() {
        return m_scrollView.getContentOffset();
    }
    
	public Point getCurrentOffset() {
		Point offset = new Point();
		// Converts the content offset into page space.
		m_layout.pageSpacePointForViewSpacePoint(m_scrollView.getContentOffset(), offset);
		return offset;
	}
	
	public boolean canNavigateToDestination(Destination location) {
		int pageIndex = location.getPageIndex();
		// Only checks that the page index lies within the document.
		return (pageIndex >= 0 && pageIndex < getTotalPageCount());
	}
	public boolean canNavigateForward() {
		return m_navigationManager.canNavigateForward();
	}
	public boolean canNavigateBackward() {
		return m_navigationManager.canNavigateBackward();
	}
	public boolean navigate(Destination location) {
		return navigate(location, true);
	}

	private boolean navigate(Destination location, boolean applyVoffset) {
		// it is much simpler to evict any zooming view before the possible page change
		if(m_isZooming && location.getPageIndex() != getCurrentPageIndex()) {
			m_drawer.resetCaches(false);  // skip setting delegate to null
			m_expectedOnScreenTileCallbacks = 0;
			m_scrollView.removeZoomingView();
			m_isZooming = false;
		}
		
		boolean changed = true;  // no way to tell yet
	
		// Stored first so single-page mode shows the target page in layoutAllPages.
		m_layout.getLayoutData().setSinglePageModePageIndex(location.getPageIndex());
	
		if(location.getOffset() != null) {
			Point dest = new Point();
			m_layout.viewSpacePointForScaledPDFSpacePointOnPage(location.getOffset(), location.getPageIndex(), dest);
			
			// With an applied offset, the point sits DESTINATION_MARGIN below the top, and x
			// changes only when the point leaves the margin window.
			if(applyVoffset) {
				dest.setY(dest.getY() - DESTINATION_MARGIN);
				
				float contentOffsetX = m_scrollView.getContentOffset().getX();
				float destinationOffsetX = dest.getX();
				
				// keep the destination within the margin of the visible area, otherwise keep the current x offset
				if (destinationOffsetX - DESTINATION_MARGIN < contentOffsetX) {
					dest.setX(destinationOffsetX - DESTINATION_MARGIN);
				}
				else if (destinationOffsetX - getWidth() + DESTINATION_MARGIN > contentOffsetX) {
					dest.setX(destinationOffsetX - getWidth() + DESTINATION_MARGIN);					
				}
				else {
					dest.setX(contentOffsetX);
				}
			}
			
			// The layout checks the point before it becomes the scroll offset.
			m_layout.validatedViewSpacePoint(dest);
			m_scrollView.setContentOffset(dest.getX(), dest.getY());
			
			// Reads the offset back from the scroll view so the layout data holds what was
			// actually applied.
			m_layout.getLayoutData().setViewOffset(m_scrollView.getContentOffset());
		}
		else if(!m_viewOptions.getSinglePageMode()) {
			Rect vframe = new Rect();
			m_layout.viewSpaceFrameForPage(location.getPageIndex(), vframe);
			m_scrollView.setContentOffset(vframe.getX(), vframe.getY());
			m_layout.getLayoutData().setViewOffset(m_scrollView.getContentOffset());
		}
		
		layoutAllPages();
		if(m_searchHitView != null) {
			// The range comes from the full layout above and decides whether the search hit page
			// is on screen.
			if(m_pageRangeBuffer.contains(m_searchHitView.getSearchHitPageIndex())) {
				m_searchHitView.setVisibility(View.VISIBLE);
			} else {
				m_searchHitView.setVisibility(View.GONE);
			}
		}
		getContentView().invalidate();
		return changed;
	}
	
	/// Private Methods
	protected void updateForNewPageRange() { } // subclass override

	
	
}
