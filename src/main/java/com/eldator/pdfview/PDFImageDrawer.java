package com.eldator.pdfview;

import android.util.Log;

import com.eldator.document.Document;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.model.Size;
import com.eldator.service.WorkerThreadService;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A PDFImageDrawer is a work thread-queue for drawing image tiles
 * fit to view touches.  You must instantiate a handler (i.e. one),
 * and then call requestDrawingForPage.  This registers the tiles of a page.
 * Then you call touchLocation( ) and this will build a queue of image
 * jobs around the touched location, which the worker thread then draws.
 */

public class PDFImageDrawer extends WorkerThreadService {
	/** Don't create bitmaps smaller than this */
	private static final float kMinBitmapSize = 2.0f;
	/** The default maximum number of tiles to cache */
	private static final int kDefaultMaxCacheSize = 20;
	/** The default cache size used by passivate */
	private static final int kDefaultPassivateCacheSize = 10;
	
	/** The delegate used to call methods off of */
	private PDFImageDrawerDelegate m_delegate;
	/** The PDF - provides page images */
	private Document m_pdf;
	/** The cached page tiles */
	private LinkedList< PDFCachedTile > m_pageTiles;
	/** The last page touched - prepareToViewPage is only called when the touched page changes */
	private int m_lastTouchedPage;
	/** Cache of raw page-tiles we've drawn that aren't expired yet */
	private LinkedList<PDFCachedTile> m_drawnBitmapsCache;
	/** While true, tiles are drawn without an alpha channel */
	private boolean m_havingMemoryIssues;
	/** The state of a cached tile */
	private enum State {
		PDFCachedTileStateUnitialized,
		PDFCachedTileStateWaiting,		/* The tile is waiting to be scheduled for drawing */
		PDFCachedTileStateNeedsDrawing,
		PDFCachedTileStateDrawing,		/* The tile has been taken off the queue and is being drawn */
		PDFCachedTileStateRawBitmap,	/* The tile has a drawn bitmap */
		PDFCachedTileStateExpired,
		PDFCachedTileStateDrawingFailed /* The drawing failed */
	};
	
	/**
	 * Allows inspecting the delegate for the PDF Image drawer.
	 * @return
	 * The delegate for the pdf image drawer
	 */
	public PDFImageDrawerDelegate getDelegate( ) {
		return m_delegate;
	}
	
	/**
	 * Allows changing the delegate.  If you want to pipe messages to
	 * another class - it must implement the delegate (protocol)
	 * @param delegate
	 * The new delegate
	 */
	public void setDelegate( PDFImageDrawerDelegate delegate ) {
		m_delegate = delegate;
	}
	
	/**
	 * Creates a bitmap of size - DONT use alpha
	 * @param size
	 * The size of the bitmap
	 * @return
	 * The bitmap with no alpha created with that size
	 */
	public static PDFBitmapImage createBitmapOfSize( Size size ) {
		return new PDFBitmapImage( size,  false );
	}
	
	/**
	 * Creates an alpha bitmap of size - alpha!
	 * @param size
	 * The size
	 * @return
	 * The alpha bitmap of size
	 */
	public static PDFBitmapImage createAlphaBitmapOfSize( Size size ) {
		return new PDFBitmapImage( size, true );
	}
	
	/**
	 * Creates a new page image.
	 * @param pdfHandle
	 * The PDF handle
	 * @param pageIndex
	 * The page 
	 * @param pageSize
	 * The page size (or the zoomed page size - the size that the page is in the "view model")
	 * @param pageRect
	 * The page rect (or zoomed page pagePatchRect)
	 * @param patchSize
	 * The patch size
	 * @param rotation
	 * The rotation of the page 
	 * @param useClearBackground
	 * If you would like to use a clear background
	 * @param useAlpha
	 * If you want an alpha channel in your image
	 * @return
	 * The bitmap created, or null if it could not be created
	 */
	public static PDFBitmapImage createNewPageImage( Document pdfHandle, int pageIndex, Size pageSize, Rect pageRect, Size patchSize, int rotation, boolean useClearBackground, boolean useAlpha ) {
		PDFBitmapImage ret = null;
		
		// Only rotation 0 with an opaque background produces an image. Any zero dimension or a
		// null document also returns null.
		if( pageSize.getWidth( ) == 0 ||
			pageSize.getHeight( ) == 0 ||
			pageRect.getHeight( ) == 0 ||
			pageRect.getWidth( ) == 0 ||
			patchSize.getHeight( ) == 0 ||
			patchSize.getWidth( ) == 0 ||
			pdfHandle == null ||
			useClearBackground == true ||
			rotation != 0 ) {

			ret = null;	
			
		} else {
			
			// Dont translate
			Rect drawRect = new Rect( );
			drawRect.setSize( pageSize );
			// The patch is always drawn with alpha and converted afterwards if needed. RGB_565
			// halves the memory: a 256x256 tile takes 256 KB at ARGB_8888 and 128 KB at RGB_565.
			ret = PDFImageDrawer.createAlphaBitmapOfSize( patchSize );
			// The page is laid out at pageSize, truncated to whole pixels. pageRect picks which
			// part of it lands in the bitmap.
			pdfHandle.drawPagePatchIntoBitmapF( pageIndex, ret.getBitmap( ), ( int )pageSize.getWidth( ), ( int )pageSize.getHeight( ), pageRect );
			if( !useAlpha ) {
				ret.setUseAlphaChannel( false );
			}
		}
		
		return ret;
	}
	
	////////////////////////////////////////////////////////////////////////
	// ************************************************************
	// ******************* Class Instance methods *****************
	// ************************************************************
	////////////////////////////////////////////////////////////////////////
	/**
	 * Draws a cached item.  This synchronously calls PDF functions
	 * to draw the page into a bitmap.
	 * @param cacheItem
	 * The item to draw.  On success the bitmap is assigned to its
	 * PDFPageTile and the item is marked as having a raw bitmap.
	 */
	private void drawCachedTile( PDFCachedTile cacheItem ) {
		// We have a cache item to draw
		Size patchSize = cacheItem.m_pageTile.getImageRect( ).getSize( );
		
		// Don't create relatively small bitmaps
		if( patchSize.getWidth( ) > kMinBitmapSize && patchSize.getHeight( ) > kMinBitmapSize ) {
			// We're over the limit on bitmap size - check the PDF
			if( m_pdf == null ) {
				// No PDF
				cacheItem.m_state = State.PDFCachedTileStateDrawingFailed;
				
			} else {
				PDFBitmapImage img = null;
				boolean retry = false;
				// Each retry first expires a drawn tile, so the loop ends once the drawn cache is
				// empty. In that case the error is swallowed and img stays null.
				do {
					retry = false;
					try {
						img = createNewPageImage( m_pdf, cacheItem.m_pageTile.getPageIndex( ), cacheItem.m_pageTile.getPageSize( ), cacheItem.m_pageTile.getImageRect( ), patchSize, 0, false, !m_havingMemoryIssues );
					} catch ( OutOfMemoryError e ) {
						// This flag is only ever set, never cleared, so later tiles are also drawn
						// without alpha.
						m_havingMemoryIssues = true;
						
						// We can always run out of memory.  Expire the most distant drawn tile
						// and retry, as long as there is one left to expire.
						synchronized( m_drawnBitmapsCache ) {
						PDFCachedTile tile = mostDistantRawBitamp( );
						
						if( tile == null ) {
							Log.d( getClass( ).getName( ), "out of memory creating new bitmap.  no tiles to tiles to expire!" );
						} else {
							Log.d( getClass( ).getName( ), "out of memory creating new bitmap.  expiring a tile..." );
							retry = true;
							expireCachedBitmap( tile, true );
							
							// Hints the VM to reclaim the expired bitmap before the allocation is
							// retried.
							System.gc( );		
						}
						}
					}
				} while( retry );
				
				if( img == null ) {
					cacheItem.m_state = State.PDFCachedTileStateDrawingFailed;
				} else {
					cacheItem.m_pageTile.setImage( img );
					// Clears the pending mark that touchLocation set when it scheduled the tile.
					cacheItem.m_pageTile.setPending( false );
					cacheItem.m_state = State.PDFCachedTileStateRawBitmap;
				}

			}
			
		} else {
			// No bitmap to be created because it's too small
			cacheItem.m_state = State.PDFCachedTileStateDrawingFailed;
		}
			
	}
	
	/**
	 * Expires a bitmap.  This makes the delegate call, if requested, and
	 * clears the cached bitmap.
	 * @param tile
	 * The tile to expire.
	 * @param callback
	 * True to notify the delegate before the bitmap is recycled.
	 */
	private void expireCachedBitmap( PDFCachedTile tile, boolean callback ) {
		// A tile without an image still leaves the drawn cache and goes back to waiting.
		if( tile.m_pageTile.getImage( ) != null ) {
			if( callback && m_delegate != null )
				m_delegate.willExpirePageTile( this, tile.m_pageTile );
			tile.m_pageTile.recycleIfPossible( );
		}
		
		// The tile goes back to waiting and leaves the drawn cache.
		tile.m_state = PDFImageDrawer.State.PDFCachedTileStateWaiting;
		m_drawnBitmapsCache.remove( tile );
	}
	
	/**
	 * Logs the touch distances of the first 5x5 tiles of the grid.
	 */
	private void dumpDistances( ) {
		// Print out the distances
		String ret = "";
		for( int i = 0; i < 5; i++ ) {
			for( int j = 0; j < 5; j++ ) {
				// -1 means no tile exists at this grid cell. Stored distances are never negative.
				float d = -1f;
				boolean hasDrawn = false;
				for( PDFCachedTile tile : m_pageTiles ) {
					// Rows follow the q index and columns the p index. "*" marks a drawn tile and
					// "-" one that is not drawn yet.
					if( tile.m_pageTile.getGridIndexP( ) == j && tile.m_pageTile.getGridIndexQ( ) == i ) {
						d = tile.m_touchDistance;
						if( tile.m_pageTile.getImage( ) != null )
							hasDrawn = true;
						break;
					}
				}
				
				if( d == -1f ) {
					ret += " XXX\t\t";
				} else if( d == 0f ) {
					ret += ( hasDrawn ? "*" : "-" ) + " 0 \t\t";
				} else {
					ret += ( hasDrawn ? "* " : "- " ) + d + "\t";
				}
			}
			
			ret += "\n";
		}
		
		Log.i( getClass( ).getName( ), ret );
	}
	
	/**
	 * Prints the work queue to the log.
	 */
	private void dumpQueue( ) {
		String ret = "Q: ";
		for( Object obj : m_workQueue ) {
			PDFCachedTile item = ( PDFCachedTile )obj;
			ret += item.m_touchDistance + ": " + item.m_pageTile + ",  ";
		}
		
		Log.i( getClass( ).getName( ), ret );
	}
	
	/**
	 * Returns the most distant raw bitmap in the cache.
	 * @return
	 * Returns the most distant raw bitmap in the cache, or null
	 * if no raw bitmap exists.
	 */
	private PDFCachedTile mostDistantRawBitamp( ) {
		PDFCachedTile ret = null;
		for( PDFCachedTile tile : m_drawnBitmapsCache ) {
			assert( ( tile.m_pageTile.getImage( ) != null ) );
			// Strict comparison, so among equal distances the earliest cached tile is returned.
			if( ret == null || ret.m_touchDistance < tile.m_touchDistance )
				ret = tile;
		}	
		
		return ret;
	}
	
	/**
	 * Returns the next work item this queue should be dealing with - the
	 * queued item closest to the last touch.  This caps the number of bitmaps
	 * we keep cached: if the cache is full, either the most distant drawn tile
	 * is expired, or, if the candidate is farther away than it, the candidate
	 * is dropped from the queue and null is returned.
	 */
	private PDFCachedTile nextDrawableItem( ) {
		PDFCachedTile ret = null;
		for( Object obj : m_workQueue ) {
			PDFCachedTile item = ( PDFCachedTile )obj;
			// Strict comparison, so ties go to the earlier queue position. Visible tiles queued at
			// the front win ties.
			if( ret == null || item.m_touchDistance < ret.m_touchDistance ) {
				ret = item;
			}
		}
		
		// default return (nothing to nextDrawableItem) is null
		if( ret == null ) {
			ret = null;
		} else {
			synchronized( m_drawnBitmapsCache ) {	
				// At most 20 drawn bitmaps are kept. For example, with 20 drawn and the farthest
				// at 300, a candidate at 120 expires that tile. A candidate at 400 is dequeued
				// instead and null is returned.
				if( m_drawnBitmapsCache.size( ) >= kDefaultMaxCacheSize  ) {
					PDFCachedTile tile = mostDistantRawBitamp( );
					
					if( tile != null ) {			
						if( ret.m_touchDistance < tile.m_touchDistance ) {
							// The candidate is closer than the furthest drawn tile - make room for it
							expireCachedBitmap( tile, true );
						} else {
							// The candidate is farther away than everything drawn - drop it
							assert( ret != tile );
							// The dropped tile stays waiting, so a later touch can queue it again.
							m_workQueue.remove( ret );
							ret = null;
						}
					}
				}	
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the next work item to be processed, or null if there
	 * is nothing to process.  The item closest to the last touch is picked
	 * and marked as drawing.
	 */
	@Override
	protected Object nextWorkItem( ) {
		PDFCachedTile tile = nextDrawableItem( );
		assert( tile == null || tile.m_state == PDFImageDrawer.State.PDFCachedTileStateWaiting );
		if( tile != null ) {
			// Drawing tiles are skipped by touchLocation, so a tile is never queued twice while it
			// is drawn.
			tile.m_state = PDFImageDrawer.State.PDFCachedTileStateDrawing;
		}
		return tile;
	}
	
	/**
	 * Returns the current count of work items
	 * @return
	 * The count of items still to be processed.  This is a straight accessor
	 * to the super class.
	 */
	@Override
	protected int workItemsCount( ) {
		return super.workItemsCount( );
	}
	
	/**
	 * Removes a work item from the work queue.
	 */
	@Override
	protected void removeWorkItem( Object workItem ) {
		if( workItem != null ) {
			m_workQueue.remove( workItem );
		}
	}
	
	/**
	 * Processes a work item from the working queue by drawing its tile.
	 */
	@Override
	protected boolean processWorkItem( Object workItem ) {
		PDFCachedTile item = ( PDFCachedTile )workItem;
		assert( item.m_state == PDFImageDrawer.State.PDFCachedTileStateDrawing );
		drawCachedTile( item );
		
		// This always returns true. Success or failure is carried in the tile's state and reported
		// by finishedWorkItem.
		return true;
	}
	
	/**
	 * Called when a work item is finished, in order to tell the delegate
	 * what happened.
	 */
	@Override
	protected void finishedWorkItem( Object workItem ) {
		PDFCachedTile cachedItem = ( PDFCachedTile )workItem;
		// Only drawn tiles enter the drawn cache. Failed tiles keep DrawingFailed, which
		// touchLocation never requeues, so they are not retried until the caches are reset.
		if( cachedItem.m_state == PDFImageDrawer.State.PDFCachedTileStateRawBitmap ) {
			synchronized( m_drawnBitmapsCache ) {
				m_drawnBitmapsCache.add( cachedItem );
			}
			
			if( m_delegate != null ) {
				m_delegate.didDrawPageTile( this, cachedItem.m_pageTile );
			}	
		} else {		
			if( m_delegate != null ) {
				m_delegate.couldNotDrawPageTile( this, cachedItem.m_pageTile );
			}
		}		
	}
	
	/**
	 * Initializes the instance variables etc of the PDFImageDrawer.
	 * You should normally pass a non-null PDF; with a null PDF every
	 * tile fails to draw.
	 * @param pdf
	 * The pdf (handle) or null not to use.
	 */
	public PDFImageDrawer( Document pdf ) {
		m_pdf = pdf;
		m_drawnBitmapsCache = new LinkedList< PDFCachedTile >( );
		m_pageTiles = new LinkedList< PDFCachedTile >( );
		m_delegate = null;
		m_lastTouchedPage = -1;
		
		// Start out assuming memory is tight, so tiles are drawn without alpha.
		m_havingMemoryIssues = true;
		
		// For the lifespan of the drawer, the worker thread keeps running.
		startWorkerThread( );
	}
	
	/**
	 * Destroy method.  Stops the worker thread and drops all cached tiles.
	 */
	public void destroy( ) {
		stopWorkerThread( );
		// Teardown expires the bitmaps without delegate callbacks.
		resetCaches( false );
		m_drawnBitmapsCache.clear( );
		m_pageTiles.clear( );
		// With the lists nulled, any later call on this instance throws NullPointerException.
		m_drawnBitmapsCache = null;
		m_pageTiles = null;
		m_delegate = null;
	}
	
	/**
	 * Resets the caches - drops all page tiles, expires all drawn bitmaps
	 * and clears the work queue.
	 */
	public void resetCaches( boolean delegateCallback ) {
		Log.i( getClass( ).getName( ), "*** reset caches" );
		
		// The tile list lock is released before m_workQueue is taken. Elsewhere m_pageTiles is
		// always taken before m_workQueue, never after it.
		synchronized( m_pageTiles ) {
			m_pageTiles.clear( );
		}
		
		// Same lock order as passivate: m_workQueue, then m_drawnBitmapsCache. Keep both methods
		// in this order.
		synchronized( m_workQueue ) {
			synchronized( m_drawnBitmapsCache ) {
				// Pass through the normal expire code-path
				while( m_drawnBitmapsCache.size( ) > 0 ) {
					PDFCachedTile tile = mostDistantRawBitamp( );
					if( tile == null )
						break;
					expireCachedBitmap( tile, delegateCallback );
				}
				
				m_workQueue.clear( );		
			}
		}	
	}
	
	/**
	 * Passivates the PDFImageDrawer.  This is used to lighten-up memory load, by
	 * shrinking the drawn bitmap cache to kDefaultPassivateCacheSize items, expiring
	 * the most distant ones.  Unlike destroy, the object can still be used afterwards.
	 */
	public void passivate( boolean delegateCallbacks ) {
		Log.i( getClass( ).getName( ), "*** passivate" );
		
		synchronized( m_workQueue ) {
			synchronized( m_drawnBitmapsCache ) {
				// Expires the farthest tiles first. For example, 20 drawn tiles shrink to the 10
				// closest.
				int numToShrinkTo = kDefaultPassivateCacheSize;
				
				while( m_drawnBitmapsCache.size( ) > numToShrinkTo ) {
					PDFCachedTile tile = mostDistantRawBitamp( );
					if( tile == null )
						break;
					expireCachedBitmap( tile, delegateCallbacks );
				}
			}
		}
	}
	
	/**
	 * Requests the drawing of a page at a given size.  This registers the
	 * grid of tiles for the page, unless tiles for that page at (about) the
	 * same scale already exist.  It immediately returns; the tiles are queued
	 * for drawing by touchLocation.
	 * @param pageIndex
	 * The index to draw.
	 * @param pageSize
	 * The size of the page in pdf units.
	 * @param pageScale
	 * The zoom scale of the page
	 */
	public void requestDrawingForPage( int pageIndex, Size pageSize, float pageScale ) {
		// Check if we have at least one cached item for the scale of this page
		// if we do, we don't want to add it again.  If we don't, go ahead and
		// register the entire grid.
		boolean alreadyExists = false;
		synchronized( m_pageTiles ) {				
			for( PDFCachedTile tile : m_pageTiles ) {
				float fabs = Math.abs( tile.m_pageTile.getScale( ) - pageScale );
				// Scales within .05 count as the same grid. 1.00 against 1.04 reuses the existing
				// tiles, while 1.00 against 1.06 registers a second grid for the page.
				if( tile.m_pageTile.getPageIndex( ) == pageIndex && fabs < .05 ) {
					alreadyExists = true;
					break;
				}	
			}		
		}
		
		if( !alreadyExists ) {
			// Register the whole tile grid, row by row, until the last row has been added.
			synchronized( m_pageTiles ) {
				boolean wasLastHigh = false;
				int count = 0;
				// Tiles are added row by row. A row ends at its isLastWide tile, and the grid ends
				// after the row whose tiles report isLastHigh.
				for( int qIndex = 0; !wasLastHigh; qIndex++ ) {
					boolean wasLastWide = false;
					for( int pIndex = 0; !wasLastWide; pIndex++ ) {
						PDFCachedTile cachedItem = new PDFCachedTile( );						
						cachedItem.m_pageTile = new PDFPageTile( pageIndex, pIndex, qIndex, pageSize, pageScale );					
						cachedItem.m_state = PDFImageDrawer.State.PDFCachedTileStateWaiting;
						m_pageTiles.add( cachedItem );		
						wasLastWide = cachedItem.m_pageTile.isLastWide( );
						wasLastHigh = cachedItem.m_pageTile.isLastHigh( );
						
						count++;
					}
				}				
			}
		}
	}

	/**
	 * Returns all registered page tiles for a page, whether or not they
	 * have images yet.
	 * @param pageIndex
	 * The page to get the page tiles for.
	 * @return
	 * The page tiles
	 */
	public LinkedList< PDFPageTile > pageTilesForPage( int pageIndex ) {
		// A new list is returned so callers can iterate without the lock, but the tiles in it are
		// shared with the drawer.
		LinkedList< PDFPageTile > result = new LinkedList< PDFPageTile >( );
		synchronized( m_pageTiles ) {
			for( PDFCachedTile image : m_pageTiles ) {
				if( image.m_pageTile.getPageIndex( ) == pageIndex )
					result.add( image.m_pageTile );
			}
		}
		
		return result;
	}
	
	/**
	 * Cleans up all pages far from the page
	 */
	private void cleanPagesFarFromPage( int page ) {
		// The tile list is shared by pageTilesForPage as well as touchLocation( ).  Thus it needs
		// to be synchronized.
		synchronized( m_pageTiles ) {
			// Now make sure we have ONLY the pages near us around - IF we have a crazy amount
			if( m_pageTiles.size( ) > 5 * 8 ) {
				for( Iterator< PDFCachedTile > ii = m_pageTiles.iterator( ); ii.hasNext( ); ) {
					PDFCachedTile image = ii.next( );
					// Keeps pages within two of the touched page. For example, page 10 keeps pages
					// 8 to 12, and this runs only when more than 40 tiles are registered.
					if( image.m_pageTile.getPageIndex( ) + 2 < page || image.m_pageTile.getPageIndex( ) > page + 2 )
						ii.remove( );
				}				
			}
		}		
	}
	
	/**
	 * Computes the distance of every registered tile to the touched location and
	 * queues the closest waiting tiles for drawing.  Tiles the delegate reports
	 * as visible are queued at the front.
	 * @param location
	 * The location touched, in page coordinates multiplied by the scale.
	 * @param pageIndex
	 * The page index that the touch occurred on.
	 * @param pageSize
	 * The page rect; its height is used for distances to tiles on other pages.
	 * @return
	 * The number of visible tiles queued at the front of the work queue.
	 */
	public int touchLocation( Point location, int pageIndex, Rect pageSize ) {
		// Whenever the page changes, both m_pdf and the delegate must be set.
		int result = 0;

		// Only prepare the page when the touched page changes.
		if( pageIndex != m_lastTouchedPage )
			m_pdf.prepareToViewPage( pageIndex, m_delegate.getViewContextId( ) );
		m_lastTouchedPage = pageIndex;

		float locX = location.getX( );
		float locY = location.getY( );

		// Read-off distances
		synchronized( m_pageTiles ) {
			// Step 1:  calculate and cache 'em all
			LinkedList<PDFCachedTile> minItems = new LinkedList< PDFCachedTile >( );
			for( PDFCachedTile image : m_pageTiles ) {
				Rect pir = image.m_pageTile.getImageRect( );

				float d = 0f;

				// Distance is based on the X coordinates
				if( locX < pir.getX( ) ) {
					// The distance is the gap to the tile's horizontal span. A tile at x 100 to
					// 356 touched at x 50 gets 50, and a touch inside the span adds 0.
					d += pir.getX( ) - locX;
				} else if( pir.getX( ) + pir.getWidth( ) < locX ) {
					d += locX - pir.getX( ) - pir.getWidth( );
				} else {
					// The distance between the X bounds is 0 - don't do anything
				}

				// Distance is based on the Y coordinates
				if( image.m_pageTile.getPageIndex( ) == pageIndex ) {
					// Real y touches - same math as the X
					if( locY < pir.getY( ) ) {
						d += pir.getY( ) - locY;
					} else if( pir.getY( ) + pir.getHeight( ) < locY ) {
						d += locY - pir.getY( ) - pir.getHeight( );
					} else {
						// The distance between the bounds is 0
					}
				} else if( image.m_pageTile.getPageIndex( ) > pageIndex ) {
					// The tile is on a later page
					d += pageSize.getHeight( ) - locY + ( image.m_pageTile.getPageIndex( ) - pageIndex - 1 ) * pageSize.getHeight( ) + pir.getY( );
				} else {
					// image.m_pageTile.getPageIndex() < pageIndex
					d += ( pageIndex - image.m_pageTile.getPageIndex( ) - 1 ) * pageSize.getHeight( ) + locY + ( pageSize.getHeight( ) - ( pir.getY( ) + pir.getHeight( ) ) );
				}

				// Keep distances positive
				if( d < 0f )
					d = .01f;

				// Both the worker's pick and expiry read this stored distance.
				image.m_touchDistance = d;

				// Keep the closest items, sorted by descending distance, so the farthest is first
				if( minItems.size() < kDefaultMaxCacheSize || ( minItems.size() > 1 && image.m_touchDistance < minItems.getFirst().m_touchDistance ) ) {
					// Insert prior to first item below
					boolean inserted = false;
					// minItems stays sorted farthest-first. Each tile goes before the first closer
					// one, ties go after existing equals, and the head is trimmed back to 20.
					int i = 0;
					for( PDFCachedTile mini : minItems ) {
						if( image.m_touchDistance > mini.m_touchDistance ) {
							minItems.add( i, image );
							inserted = true;
							break;
						} else {
							i++;
						}
					}
					
					if( !inserted )	{
						minItems.add( image );
					}	
					
					while( minItems.size() > kDefaultMaxCacheSize ) {
						minItems.removeFirst();		
					}
				}
			}

			// Now that we have the listed items that are closest to the touch,
			// walk em and add em to the work queue.
			synchronized( m_workQueue ) {
				for( PDFCachedTile image : minItems ) {
					// Tiles already queued keep their place and are not rescheduled.
					if( !m_workQueue.contains( image ) ) {
						// Only deal with waiting tiles - tiles that are drawing or drawn are left alone.
						if( image.m_state == PDFImageDrawer.State.PDFCachedTileStateWaiting ) {
							// The tile is about to be scheduled
							image.m_pageTile.setPending( true );
							if( m_delegate != null )
								m_delegate.willSchedulePageTile( this, image.m_pageTile );
							
							if( m_delegate != null && m_delegate.isPageTileVisible( this, image.m_pageTile ) ) {
								// Visible tiles are drawn first
								enqueueWorkItemAtFront( image );
								result++;
							} else {
								enqueueWorkItem( image );
							}
						}
					}
				}
				
				// The queue can never hold more tiles than are registered.
				assert( m_workQueue.size( ) <= m_pageTiles.size( ) );
				
				// Wake the worker thread.
				m_workQueue.notify( );
			}
		}
		// The tile lock is released first. This method takes it again on its own.
		cleanPagesFarFromPage( pageIndex );

		return result;
	}


	/**
	 * Fundamental unit of cache for the PDFImageDrawer - wraps a page tile
	 * with its drawing state and its distance to the last touch.
	 */
	private class PDFCachedTile {
		public PDFPageTile m_pageTile;
		/**
		 * A tile moves from Waiting to Drawing to RawBitmap or DrawingFailed. Expiry returns a
		 * drawn tile to Waiting.
		 */
		public State m_state;
		public float m_touchDistance;
	}
}
