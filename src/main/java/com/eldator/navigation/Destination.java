package com.eldator.navigation;

import com.eldator.model.APA.Annotation;
import com.eldator.model.Point;

public class Destination {
	private int		m_pageIndex;
	private Point	m_offset;			// will be null if no offset hint is provided - the view that is implementing the
										// navigable protocol should put the destination page in view somehow
	
	/**
	 * Initializes a new page destination.
	 * @param pageIndex
	 * The page index to navigate to.
	 */
	public Destination( int pageIndex ) {
		m_pageIndex = pageIndex;
		m_offset = null;
	}
	
	/**
	 * Initializes a new page/offset destination.
	 * @param pageIndex
	 * The page to navigate to.
	 * @param offset
	 * The offset on the page to navigate to.  You can specify this as null to indicate that
	 * no offset should be used - only the page will be navigated to.
	 */
	public Destination( int pageIndex, Point offset ) {
		m_pageIndex = pageIndex;
		// The point is copied, so later changes to the caller's point do not move this
		// destination.
		m_offset = offset == null ? null : new Point( offset );
	}
	
	/**
	 * Initializes the navigation destination with an annotation.
	 * @param annot
	 * the annotation to duplicate a destination from.
	 */
	public Destination( Annotation annot ) {
		// The annotation rectangle's origin becomes the offset, so the target is the annotation's
		// corner.
		this( annot.getPage(), annot.getRect().getOrigin() );
	}
	
	/**
	 * Copy constructor.
	 */
	public Destination( Destination dest ) {
		// This goes through the two-argument constructor, so the copy gets its own offset point
		// rather than sharing one.
		this( dest.m_pageIndex, dest.m_offset );
	}
	
	/**
	 * Returns the page index that is the destination's target.
	 */
	public int getPageIndex() {
		return m_pageIndex;
	}

	/**
	 * Returns the offset, or null if no offset is set.
	 */
	public Point getOffset() {
		return m_offset;
	}
	
	/**
	 * Setter - for the page index of the destination.
	 * @param pageIndex
	 * The page index
	 */
	public void setPage( int pageIndex ) {
		m_pageIndex = pageIndex;
	}

    /**
     * Setter - the destination offset
     * @param offset
	 * The destination offset, which is the top left corner (origin) of the
	 * page to navigateTo to.  A null value indicates you only want to navigate
	 * to the page with pageIndex, and not any particular offset on the page.
     */
	public void setOffset( Point offset ) {
		// Unlike the constructor, this stores the caller's point as is, without copying it.
		m_offset = offset;
	}
	
	/**
	 * Allows updating just the offset of the navigation.
	 */
	public void adjustOffset( float dx, float dy ) {
		// This needs a non-null offset. Page-only destinations throw here.
		m_offset.translate(dx, dy);
	}
}
