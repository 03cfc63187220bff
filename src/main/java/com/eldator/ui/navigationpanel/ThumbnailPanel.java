/*
 * Shows a scrolling list of page thumbnails inside a navigation panel and keeps bitmaps loaded
 * only for a window of pages around the visible rows. refresh builds one placeholder row per page,
 * registers as a navigation observer and requests thumbnails for a starting window. Results come
 * back through onRetrievedPageThumbnail and are stored in the adapter on the UI handler. onScroll
 * recycles bitmaps that leave the window and requests those that enter it.
 * m_previousFirstVisibleItem and m_previousVisibleCount hold the last window and are shared by
 * both paths. invalidate unregisters and recycles everything, and refresh rebuilds only after
 * that.
 */
package com.eldator.ui.navigationpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eldator.document.ThumbnailContainer;
import com.eldator.document.callbacks.ThumbnailCallback;
import com.eldator.fixedStrings.k;
import com.eldator.navigation.Destination;
import com.eldator.navigation.NavigationObservable;
import com.eldator.navigation.NavigationObserver;
import com.eldator.utils.dispatch.android.Command;
import com.rendavan.iannotate.R;

import java.util.ArrayList;

public class ThumbnailPanel extends NavigationPanel implements ThumbnailCallback, NavigationObserver, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
	
	/**
	 * Contract for a provider of the ThumbnailContainer whose pages are listed here.
	 */
	public interface Target {
		public ThumbnailContainer getThumbnailContainer();
	}
	
	/**
	 * One list row: m_thumbIndex is the 0-based page, and a null m_thumbBitmap means not loaded,
	 * so the row shows the generic icon.
	 */
	private static class Thumbnail {
		
		int			m_thumbIndex;
		Bitmap		m_thumbBitmap;
		
		Thumbnail(int index, Bitmap thumbBitmap) {
			m_thumbIndex = index;
			m_thumbBitmap = thumbBitmap;
		}
	}
	
	/**
	 * Owns every row bitmap and recycles it when it is replaced, released or cleared.
	 */
	private static class ThumbnailListAdapter extends BaseAdapter {
		
		private ArrayList<Thumbnail>	m_thumbList;
		private LayoutInflater			m_inflater;
		private Drawable				m_genericPdfIcon;
		/**
		 * Row drawn with the highlighted label and border in getView.
		 */
		private int						m_checkedItemPosition;
		
		public ThumbnailListAdapter(Context context) {
			m_inflater = LayoutInflater.from(context);
			m_genericPdfIcon = context.getResources().getDrawable(R.drawable.genericpdfitem);
			m_checkedItemPosition = 0;
			m_thumbList = new ArrayList<Thumbnail>();
		}
		
		/**
		 * Recycles each bitmap before dropping the rows; the caller must still call
		 * notifyDataSetChanged.
		 */
		public void clear() {
			for(Thumbnail tn : m_thumbList) {
				if (tn.m_thumbBitmap != null) {
					tn.m_thumbBitmap.recycle();
					tn.m_thumbBitmap = null;
				}
			}
			m_thumbList.clear();
		}
		
		/**
		 * Appends rows without clearing first, so the list must already be empty, as invalidate
		 * leaves it; 3 pages give rows 0, 1 and 2, all with null bitmaps.
		 */
		public void reinitialize(int numOfPages, int checkedPosition) {
			for(int i = 0; i < numOfPages; i++)
				m_thumbList.add(new Thumbnail(i, null));
			setCheckedItemPosition(checkedPosition);
		}
		
		/**
		 * Recycles any bitmap already held for the page so a repeated request does not keep two;
		 * pageIndex must be below getCount or the list lookup throws.
		 */
		public void updateBitmap(int pageIndex, Bitmap bitmap) {
			Thumbnail tn = m_thumbList.get(pageIndex);
			if (tn.m_thumbBitmap != null)
				tn.m_thumbBitmap.recycle();
			tn.m_thumbBitmap = bitmap;
		}
		
		/**
		 * Returns true only when a bitmap was actually released, which tells onScroll whether the
		 * list needs redrawing.
		 */
		public boolean nullifyItem(int index) {
			Thumbnail tn = m_thumbList.get(index);
			if (tn.m_thumbBitmap != null) {
				tn.m_thumbBitmap.recycle();
				tn.m_thumbBitmap = null;
				return true;
			}
			return false;
		}
		
		public void setCheckedItemPosition(int position) {
			m_checkedItemPosition = position;
		}
		
		@Override
		public boolean isEmpty() {
			return (getCount() == 0);
		}
		
		@Override
		public int getCount() {
			return m_thumbList.size();
		}

		@Override
		public Object getItem(int position) {
			return m_thumbList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses convertView when given, reading its ViewHolder from the tag instead of searching
		 * the views again.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			
		    if (convertView != null) {
		    	holder = (ViewHolder) convertView.getTag();
		    } else {
		    	convertView = m_inflater.inflate(R.layout.thumbnailcontent, null);
		    	holder = new ViewHolder();
		    	holder.text = (TextView) convertView.findViewById(R.id.thumbnail_textview);
		        holder.icon = (ImageView) convertView.findViewById(R.id.thumbnail_imageview);
		        holder.icon.setAdjustViewBounds(true);
		        convertView.setTag(holder);
		    }
		      
		    // Label is 1-based, so row 0 reads "1".
		    holder.text.setText(String.valueOf(m_thumbList.get(position).m_thumbIndex + 1));
		    Bitmap bitmap = m_thumbList.get(position).m_thumbBitmap;
		    if (bitmap != null) {
		    	holder.icon.setImageBitmap(bitmap);
		    } else {
	        	holder.icon.setImageDrawable(m_genericPdfIcon);
		    }
		    
		    // Only the checked row gets the pressed label background and the border; resource 0
		    // clears the icon background on recycled views.
		    holder.text.setBackgroundResource(
		    		(m_checkedItemPosition == position) ? R.drawable.pageno_rounded_back_pressed : R.drawable.pageno_rounded_back_default);
		    holder.icon.setBackgroundResource(
					(m_checkedItemPosition == position) ? R.drawable.thumbnail_row_border : 0);
			
		    return convertView;
		}
	}
	
    private static class ViewHolder {
    	TextView text;
    	ImageView icon;
    }
	
	private ListView					m_listView;
	private ThumbnailListAdapter		m_adapter;
	private ThumbnailContainer			m_thumbContainer;
	private NavigationObservable		m_navigationObservable;
	private int							m_previousFirstVisibleItem;
	private int							m_previousVisibleCount;
	
	private int							m_totalNumPages;
	
	/**
	 * Rows requested when the panel is first filled, counted from two pages before the current
	 * one.
	 */
	private final int					INITIAL_LOAD_SIZE = 10;
	private final int					FORWARD_PREFETCH_SIZE = 5;
	private final int					BACKWARD_PREFETCH_SIZE = 2;
	
	private final static int			DEFAULT_SCROLL_RANGE = 7; // forward + backward prefetch size
	
	/**
	 * Scale passed with every thumbnail request.
	 */
	private final float DEFAULT_THUMB_SCALE = 0.23f;
	
	public ThumbnailPanel(NavigationPanelFragment.TabKey tabKey, NavigationPanelFragment hostFragment) {
		super(tabKey, hostFragment);
		m_rootView = LayoutInflater.from(hostFragment.getActivity().getApplicationContext()).inflate(R.layout.navpanel_thumbnail, null);
		
		m_listView = (ListView)m_rootView.findViewById(R.id.thumbnail_listview);
		m_listView.setOnItemClickListener(this);
		m_listView.setOnScrollListener(this);
		
		m_adapter = new ThumbnailListAdapter(hostFragment.getActivity().getApplicationContext());
		m_listView.setAdapter(m_adapter);
	}

	@Override
	protected void invalidate() {
		super.invalidate();
		if (m_navigationObservable != null) {
			m_navigationObservable.removeObserver(this);
			m_navigationObservable = null;
		}
		m_thumbContainer = null;
		m_adapter.clear();
		m_adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void refresh() {
		// An already valid panel or a hidden tab is left alone, so the rows are rebuilt only after
		// invalidate.
		if (isValid() || !isVisibleTab()) {
			return;
		}
		m_navigationObservable = m_hostFragment.getNavigationObservable();
		if (m_navigationObservable == null) {
			return;
		}
		validate();
		
		m_thumbContainer = m_hostFragment.getThumbnailContainer();
		
		m_totalNumPages = m_thumbContainer.getNumberOfPages();
		
		int currentPage = m_hostFragment.getPagedNavigable().getCurrentPageIndex();
		
		m_adapter.reinitialize(m_totalNumPages, currentPage);
		m_adapter.notifyDataSetChanged();
		
		m_navigationObservable.addObserver(this);
		
		// Starting window: current page 5 of 20 gives pages 3 to 12; current page 1 of 6 gives
		// first 0 and count cut to 6.
		m_previousFirstVisibleItem = currentPage - BACKWARD_PREFETCH_SIZE;
		if (m_previousFirstVisibleItem < 0) m_previousFirstVisibleItem = 0;
		m_previousVisibleCount = INITIAL_LOAD_SIZE;
		if (m_previousVisibleCount + m_previousFirstVisibleItem >= m_totalNumPages)
			m_previousVisibleCount = m_totalNumPages - m_previousFirstVisibleItem;
		
		for(int pageIndex = m_previousFirstVisibleItem; pageIndex < m_previousFirstVisibleItem + m_previousVisibleCount; pageIndex++) {
			m_thumbContainer.requestThumbnailForPage(pageIndex, DEFAULT_THUMB_SCALE, this, null);
		}
		
		// select and focus the current page once the list has been updated
		m_uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Posted so the selection runs after the adapter change above has been handled.
				m_listView.setSelection(currentPage);
				m_listView.requestFocusFromTouch();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	/*=== START: ThumbnailCallback ===*/
	
	@Override
	public void onRetrievedPageThumbnail(final ThumbnailContainer thumbContainer, final int pageIndex, float scale, final Bitmap thumbnailBitmap, Object callbackContext) {
		if (m_thumbContainer != thumbContainer) { // ignore results from a container that is no longer shown
			return;
		}
		// The adapter is changed only on the UI handler; the container is checked again inside
		// because invalidate can run between posting and running.
		m_uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Rows outside the window are recycled at once; with first 10 and count 5, pages 8
				// to 20 are kept.
				if (m_thumbContainer == thumbContainer && pageIndex < m_totalNumPages) {
					// Pages outside the current window are never reached by the release loop.
					if (pageIndex < m_previousFirstVisibleItem - BACKWARD_PREFETCH_SIZE
							|| pageIndex > m_previousFirstVisibleItem + m_previousVisibleCount + FORWARD_PREFETCH_SIZE) {
						if (thumbnailBitmap != null)
							thumbnailBitmap.recycle();
						return;
					}
					m_adapter.updateBitmap(pageIndex, thumbnailBitmap);
					m_adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	/*=== END: ThumbnailCallback ===*/
	/*=== START: NavigationObserver ===*/
	
	@Override
	public void willNavigateToDestination(Destination destination) {
	}
	
	@Override
	public void didNavigateToDestination(Destination destination) {
		// Taken before posting so the runnables use a fixed page index.
		final int destPageIndex = destination.getPageIndex();
		
		m_uiHandler.post(new Runnable() {
			
			@Override
			public void run() {
				m_adapter.setCheckedItemPosition(destPageIndex);
				m_adapter.notifyDataSetChanged();
				
				// Positions are read after the checked row is updated; with rows 0 to 6 visible
				// and destination 10, selection is 0 + 4 + 1 = 5.
				int firstVisible = m_listView.getFirstVisiblePosition();
				int lastVisible = m_listView.getLastVisiblePosition();
				boolean scroll = firstVisible <= destPageIndex && destPageIndex <= lastVisible;
				final int selection = (destPageIndex > lastVisible) ? firstVisible + (destPageIndex - lastVisible) + 1 : destPageIndex;
				// Second post pushes the scroll to a later handler turn than the adapter change.
				m_uiHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (scroll) {
							m_listView.smoothScrollToPosition(destPageIndex);
						} else {
							m_listView.setSelection(selection);
						}
						m_listView.requestFocusFromTouch();
					}
				});
			}
		});
	}
	
	@Override
	public void failedToNavigateToDestination(Destination destination) {		
	}

	/*=== END: NavigationObserver ===*/
	/*=== START: OnItemClickListener ===*/
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dispatches a Command carrying the tapped row position, which equals the 0-based page
		// index.
		new Command(k.FS_gotoPage, Integer.valueOf(position)).dispatch();
	}

	/*=== END: OnItemClickListener ===*/
	
	/*=== START: OnScrollListener ===*/
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Unused
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A call with no visible rows returns early and keeps the saved window.
		if (visibleItemCount == 0) {
			return;
		}
		
		// release or prefetch only those that are outside the range
		
		boolean modified = false;
		
		// Both windows are clamped to 0 and the last page; previous first 10 with count 5 gives 8
		// to 20, and current first 14 with count 5 gives 12 to 24.
		int previousLower = m_previousFirstVisibleItem - BACKWARD_PREFETCH_SIZE;
		int previousUpper = m_previousFirstVisibleItem + m_previousVisibleCount + FORWARD_PREFETCH_SIZE;
		int currentLower = firstVisibleItem - BACKWARD_PREFETCH_SIZE;
		int currentUpper = firstVisibleItem + visibleItemCount + FORWARD_PREFETCH_SIZE;
		
		if (previousLower < 0) previousLower = 0;
		if (previousUpper >= m_totalNumPages) previousUpper = m_totalNumPages - 1;		
		if (currentLower < 0) currentLower = 0;
		if (currentUpper >= m_totalNumPages) currentUpper = m_totalNumPages - 1;
		
		// if in previous range, but not in current range, then release thumbnail
		for(int i = previousLower; i <= previousUpper; i++) {
			if (i < currentLower || i > currentUpper) {
				if (m_adapter.nullifyItem(i)) {
					modified = true;
				}
			}
		}
		
		// Redraws only when a bitmap was actually released, so released rows fall back to the
		// generic icon.
		if (modified) {
			m_adapter.notifyDataSetChanged();
		}
		
		// request thumbnails that are missing in the current range
		for(int i = currentLower; i <= currentUpper; i++) {
			if (((Thumbnail) m_adapter.getItem(i)).m_thumbBitmap == null) {
				m_thumbContainer.requestThumbnailForPage(i, DEFAULT_THUMB_SCALE, this, null);
			}
		}
		
		// Saved for the next scroll and for the window check in onRetrievedPageThumbnail.
		m_previousFirstVisibleItem = firstVisibleItem;
		m_previousVisibleCount = visibleItemCount;
	}
	
	/*=== END: OnScrollListener ===*/
}
