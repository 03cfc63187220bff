/*
 * Holds one square tile of a page: the page index, its grid column and row, the page size and
 * scale, and the rectangle of the page it covers. The constructor places the tile at grid index
 * times the tile size and lets the tile nearest the right or bottom edge stretch or shrink to
 * reach that edge. The bitmap image is reference counted: copies share it and add a reference, and
 * recycleIfPossible gives one back. Only the image accessors are synchronized.
 */
package com.eldator.pdfview;

import android.graphics.Bitmap;

import com.eldator.model.Rect;
import com.eldator.model.Size;

/**
 * PDF Page Tile
 */
public class PDFPageTile {
	private int m_pageIndex;
	private int m_gridIndexP;
	private int m_gridIndexQ;
	private PDFBitmapImage m_image;
	private Size m_pageSize;
	private float m_scale;
	private Rect m_imageRect;
	private boolean m_pending;
	private boolean m_isLastWide;
	private boolean m_isLastHigh;

	/**
	 * Grid step and normal width and height of a tile, in the units of the page size.
	 */
	public static final float kTileSize = 400.0f;

	@Override
	public String toString() {

		return "PDFPageTile p" + m_pageIndex + "(" + m_gridIndexP + ", " + m_gridIndexQ + ")";
	}

	public int getPageIndex() {
		return m_pageIndex;
	}

	public int getGridIndexP() {
		return m_gridIndexP;
	}

	public int getGridIndexQ() {
		return m_gridIndexQ;
	}

	public Size getPageSize() {
		return m_pageSize;
	}

	public float getScale() {
		return m_scale;
	}

	public Rect getImageRect() {
		return m_imageRect;
	}

	public synchronized PDFBitmapImage getImage() {
		return m_image;
	}

	public synchronized Bitmap getBitmap() {
		return m_image != null ? m_image.getBitmap() : null;
	}

	public synchronized void setImage(PDFBitmapImage image) {
		m_image = image;
	}

	public boolean isPending() {
		return m_pending;
	}

	public void setPending(boolean pending) {
		m_pending = pending;
	}

	public boolean isLastWide() {
		return m_isLastWide;
	}

	public boolean isLastHigh() {
		return m_isLastHigh;
	}

	/**
	 * Constructor
	 */
	public PDFPageTile(int pageIndex, int gridP, int gridQ, Size pageSize, float pageScale) {

		m_pageIndex = pageIndex;
		m_gridIndexP = gridP;
		m_gridIndexQ = gridQ;
		m_pageSize = pageSize;
		m_scale = pageScale;
		m_imageRect = new Rect();
		m_imageRect.setX(m_gridIndexP * kTileSize);
		m_imageRect.setY(m_gridIndexQ * kTileSize);
		m_imageRect.setWidth(kTileSize);
		m_imageRect.setHeight(kTileSize);
		// If less than half a tile would be left after this one, this tile runs to the page edge.
		// For example, with a page width of 900, tile 1 starts at 400, and 400 + 600 > 900, so its
		// width becomes 500.
		if (m_imageRect.getX() + m_imageRect.getWidth() * 1.5 > pageSize.getWidth()) {
			m_imageRect.setWidth(pageSize.getWidth() - m_imageRect.getX());
			m_isLastWide = true;
		}
		// Same rule for the bottom row.
		if (m_imageRect.getY() + m_imageRect.getHeight() * 1.5 > pageSize.getHeight()) {
			m_imageRect.setHeight(pageSize.getHeight() - m_imageRect.getY());
			m_isLastHigh = true;
		}
	}

	/**
	 * Copy constructor
	 */
	PDFPageTile(PDFPageTile rval) {
		m_pageIndex = rval.m_pageIndex;
		m_gridIndexP = rval.m_gridIndexP;
		m_gridIndexQ = rval.m_gridIndexQ;
		if (rval.m_pageSize != null) {
			m_pageSize = new Size(rval.m_pageSize);
		}
		m_scale = rval.m_scale;
		if (rval.m_imageRect != null) {
			m_imageRect = new Rect(rval.m_imageRect);
		}
		m_image = rval.m_image;
		// The copy shares the image, so each copy must call recycleIfPossible to balance this
		// reference.
		if (rval.m_image != null) {
			m_image.addReference();
		}
		m_pending = rval.m_pending;
		m_isLastWide = rval.m_isLastWide;
		m_isLastHigh = rval.m_isLastHigh;
	}

	/**
	 * Release the image reference if there is one
	 */
	synchronized void recycleIfPossible() {
		if (m_image != null) {
			m_image.releaseReference();
			// Clearing the field makes a second call release nothing.
			m_image = null;
		}
	}
}
