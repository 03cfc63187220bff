/*
 * Draws a scaled and shifted snapshot of the page tiles while a ScrollView zooms. On the first
 * draw it collects every tile of the owner's page views, or only the single-mode page, each paired
 * with its page frame. Every draw then translates by the negative content offset, scales by the
 * zoom factor and places each tile offset by its page origin. setHoldState freezes the offset and
 * scale, and recycleAllTiles discards the snapshot so the next draw rebuilds it. setScrollView
 * must be called before drawing, and getFrame before measuring.
 */
package com.eldator.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.view.ScrollView;
import com.eldator.view.ScrollZoomingView;

import java.util.Iterator;
import java.util.LinkedList;

public class PDFZoomingView extends View implements ScrollZoomingView {
    private PDFView m_owner;
    /**
     * Parallel to m_zoomedPageFrames: the i-th frame is the page frame of the i-th tile, so a page
     * with three tiles adds three frame copies.
     */
    private LinkedList<PDFPageTile> m_zoomedPageTiles;
    private LinkedList<Rect> m_zoomedPageFrames;
    private Rect m_frame;
    private ScrollView m_scrollView;

    /**
     * When set, onDraw uses m_holdScale and m_holdOffset instead of the scroll view's live values.
     */
    private boolean m_useHoldState;
    private float   m_holdScale;
    private Point   m_holdOffset;

    private android.graphics.Rect m_roundedRect;

    public PDFZoomingView(Context context, PDFView owner) {
        super(context);
        m_owner = owner;
        m_useHoldState = false;
    }

    @Override
    public Rect getFrame() {
        if (m_frame == null) {
            m_frame = new Rect();
        }
        return m_frame;
    }

    @Override
    public void setScrollView(ScrollView scrollView) {
        m_scrollView = scrollView;
    }

    @Override
     public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) m_frame.getWidth(), (int) m_frame.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // take the zoomed page and transform the frames, rects, and point coordinates
        // for the pages visible in the view
        if (m_scrollView == null) {
            assert false;
            // Without a scroll view there is no offset or scale to draw with; the assert only
            // fires when assertions are enabled.
            return;
        }

        // get the current pages/views into a suitable structure. we assume that if this
        // method is being called, the pages aren't changing underneath, otherwise
        // the zooming behavior could be wrong
        if (m_zoomedPageTiles == null || m_zoomedPageFrames == null) {
            // Built once and then reused on every draw until recycleAllTiles sets both lists back
            // to null.
            m_zoomedPageTiles = new LinkedList<>();
            m_zoomedPageFrames = new LinkedList<>();

            for (PDFPageView pageView : m_owner.getPageViews()) {
                // ignore deactivated pages
                if (m_owner.getViewOptions().getSinglePageMode()) {
                    // In single page mode, only the page view whose index matches the layout's
                    // single-mode page is collected.
                    if (m_owner.getLayout().getLayoutData().getSinglePageModePageIndex() != pageView.getPageIndex()) {
                        continue;
                    }
                }
                for (PDFPageTile pageTile : pageView.getPageTiles()) {
                    // New PDFPageTile and Rect objects are built for the snapshot, so it is held
                    // apart from the page views' own lists.
                    m_zoomedPageTiles.add(new PDFPageTile(pageTile));
                    m_zoomedPageFrames.add(new Rect(pageView.getFrame()));
                }
            }
        }

        if (m_zoomedPageTiles.size() == 0) {
            return;
        }

        if (m_roundedRect == null) {
            m_roundedRect = new android.graphics.Rect();
        }

        Point svOffset = (m_useHoldState) ? m_holdOffset : m_scrollView.getContentOffset();
        float scale    = (m_useHoldState) ? m_holdScale : m_scrollView.getScaleFactor();

        canvas.save();
        // The offset is rounded to whole pixels and applied before scaling; with offset (100.4,
        // 50.6) and scale 2, a tile at content x 60 lands at 60*2-100 = 20.
        canvas.translate(Math.round(-svOffset.getX()), Math.round(-svOffset.getY()));
        canvas.scale(scale, scale);

        Iterator<Rect> i = m_zoomedPageFrames.iterator();
        for (PDFPageTile pt : m_zoomedPageTiles) {

            // Advances in step with the tile loop, so each tile is paired with the frame that was
            // added alongside it.
            Rect pframe = i.next();

            Rect tRect = pt.getImageRect();
            RectF rectF = tRect.getRectF();
            // Adding the page frame origin moves the tile rect from page-relative to content
            // coordinates.
            rectF.left += pframe.m_x;
            rectF.right += pframe.m_x;
            rectF.top += pframe.m_y;
            rectF.bottom += pframe.m_y;

            Bitmap bitmap = pt.getBitmap();
            if (bitmap == null) {
                // Unlike PDFPageView, the placeholder is drawn here regardless of the hide-pending
                // flag.
                bitmap = PDFPageView.getPendingImage(getContext());
            }

            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null,rectF, PDFPageView.getPaint());
            }
        }

        // Restoring drops the translate and scale so they do not carry into later drawing on this
        // canvas.
        canvas.restore();
    }

    @Override
    public void recycleAllTiles() {
        // Each tile is offered for recycling; clearing both lists and the hold flag forces a fresh
        // snapshot on the next draw.
        if (m_zoomedPageTiles != null) {
            for (PDFPageTile tile : m_zoomedPageTiles) {
                tile.recycleIfPossible();
            }
            m_zoomedPageTiles = null;
        }

        m_zoomedPageFrames  = null;
        m_useHoldState = false;
    }

    @Override
    public void setHoldState(boolean holdState) {
        if (holdState) {
            // keep the current size and position of where we were, especially
            // where the scrollview content offset is

            m_holdScale = m_scrollView.getScaleFactor();

            if (m_holdOffset == null) {
                m_holdOffset = new Point();
            }
            // The values are copied into a reused Point, so later scrolling does not move the held
            // offset.
            m_holdOffset.update(m_scrollView.getContentOffset().getX(), m_scrollView.getContentOffset().getY());
        }
        else {
            // Only when leaving an active hold are the stored frames and tile rects passed through
            // scale with the held factor, so later draws start from geometry at that zoom.
            if (m_useHoldState == true) {
                if ((m_zoomedPageTiles != null ) && (m_zoomedPageFrames != null)) {
                    for (Rect oldframe : m_zoomedPageFrames) {
                        oldframe.scale(m_holdScale);
                    }
                    for (PDFPageTile oldtile : m_zoomedPageTiles) {
                        oldtile.getImageRect().scale(m_holdScale);
                    }
                }
            }
        }

        // Set last, so the release branch above still sees the previous hold flag.
        m_useHoldState = holdState;
    }
}
