/*
 * Paints one PDF page as a list of tiles, each drawn at its own image rect, with a shared
 * placeholder bitmap used for tiles that have no bitmap yet. The owning PDFView decides which
 * tiles are visible, and the frame handed out by getFrame sets the measured size. setPageTiles
 * swaps in a new list and then calls the updateForExpiredTiles hook.
 */
package com.eldator.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.eldator.view.Frameable;
import com.rendavan.iannotate.R;

import java.util.LinkedList;

public class PDFPageView extends View implements Frameable {

    private PDFView m_owner;
    private com.eldator.model.Rect m_frame;
    /**
     * Drawn in list order by onDraw; setPageTiles assigns the caller's list itself, so later
     * changes to that list show up in the next draw.
     */
    private LinkedList<PDFPageTile> m_pageTiles;
    private int m_pageIndex;
    /**
     * When true, tiles without a bitmap are skipped instead of showing the placeholder.
     */
    private boolean m_hidePending;

    /**
     * Scratch rect reused for every tile in onDraw, so drawing allocates nothing per tile.
     */
    private Rect m_roundedRect;

    /**
     * Decoded on first use and then shared by every page view and by PDFZoomingView.
     */
    private static Bitmap s_pendingImage = null;

    // Image view constants
    private static final Paint s_paint;
    static {
        // Bitmap filtering smooths scaled draws, which matters when the placeholder is stretched
        // to a tile's size.
        s_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    }

    public PDFPageView(int pageIndex, PDFView owner) {
        super(owner.getContext());

        m_roundedRect = new Rect();
        m_owner = owner;
        m_pageIndex = pageIndex;
        m_pageTiles = new LinkedList<>();
    }

    public PDFPageView(PDFView owner) {
        // Starts at -1, which is not a page index, until setPageIndex or resetForPage supplies
        // one.
        this(-1, owner);
    }

    LinkedList<PDFPageTile> getPageTiles() { return m_pageTiles; }

    static Paint getPaint() { return s_paint; }

    static Bitmap getPendingImage(Context context) {
        if (s_pendingImage == null) {
            // Decoded with the resources of whichever context asks first; later callers get the
            // same bitmap.
            s_pendingImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.drawing_pending);
        }
        return s_pendingImage;
    }

    @Override
    public com.eldator.model.Rect getFrame() {
        // Once getFrame has been called, onMeasure uses the frame size instead of the parent's
        // measure specs.
        if (m_frame == null) {
            m_frame = new com.eldator.model.Rect();
        }
        return m_frame;
    }

    public int getPageIndex() {
        return m_pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        m_pageIndex = pageIndex;
    }

    public boolean getHidePending() {
        return m_hidePending;
    }

    public void setHidePending(boolean hidePending) {
        m_hidePending = hidePending;
    }

    public void removeAllPageTilesAndViews() {
        m_pageTiles.clear();
    }

    public void resetForPage(int pageIndex) {
        // The tiles are cleared before the index changes, so tiles of the previous page are never
        // drawn under the new index.
        removeAllPageTilesAndViews();
        m_pageIndex = pageIndex;
    }

    public void setPageTiles(LinkedList<PDFPageTile> pageTiles) {
        m_pageTiles = pageTiles;

        updateForExpiredTiles();
    }

    public void updateForExpiredTiles() {
        // nothing by default
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_frame != null) {
            // The float frame size is truncated, so a width of 612.9 measures as 612.
            setMeasuredDimension((int)m_frame.getWidth(), (int)m_frame.getHeight());
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Tiles outside the area being redrawn are skipped; only the clip region costs drawing
        // work.
        Rect clipRect = canvas.getClipBounds();
        for (PDFPageTile pageTile : m_pageTiles) {
            if (m_owner.isPageTileVisible(pageTile)) {
                com.eldator.model.Rect frame = pageTile.getImageRect();
                // The float rect is rounded to whole pixels, so a left edge of 10.4 becomes 10 and
                // 10.5 becomes 11.
                frame.getRectF().round(m_roundedRect);
                if (Rect.intersects(m_roundedRect, clipRect)) {
                    // draw full pending (with no inset)
                    boolean isPending = false;
                    Bitmap image = pageTile.getBitmap();
                    if (image == null && !m_hidePending) {
                        image = PDFPageView.getPendingImage(getContext());
                        isPending = true;
                    }
                    if (image != null) {
                        if (isPending) {
                            // A null source rect stretches the whole placeholder to fill the tile
                            // rect.
                            canvas.drawBitmap(image, null, m_roundedRect, s_paint);
                        }
                        else {
                            // A real bitmap is drawn unscaled from the rect's top-left corner, so
                            // its pixel size must already match the tile.
                            canvas.drawBitmap(image, m_roundedRect.left, m_roundedRect.top, s_paint);
                        }
                    }
                }
            }
        }
    }
}
