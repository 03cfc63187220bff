package com.eldator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.eldator.model.Point;
import com.eldator.model.Size;
import com.eldator.zoom.AspectQuotient;
import com.eldator.zoom.DynamicZoomControl;
import com.eldator.zoom.PinchZoomListener;
import com.eldator.zoom.ZoomState;

import java.util.Observable;
import java.util.Observer;

/**
 * Pans and zooms its children by observing a ZoomState fed by a PinchZoomListener. The content
 * offset follows offset = (pan * zoom - 0.5) * frame size, so pan 0.5 at zoom 1 gives offset 0.
 */
public class ScrollView extends FramingView
        implements Observer {
    /**
     * Used by centerUndersizedContent: content counts as undersized unless it is at least 0.2
     * larger than the frame, since newx = 0.5 * difference.
     */
    private static final float TOLERANCE = 0.1f;
    private DynamicZoomControl m_zoomControl;
    private boolean m_isZooming;
    private boolean m_zoomingViewOnTop;
    private View m_zoomingView;
    private float m_scaleFactor;
    private Point m_contentOffset;
    private boolean m_zoomEnabled;
    private ScrollViewDelegate m_delegate;
    private PinchZoomListener m_zoomListener;
    private Size m_contentSize;
    android.graphics.Rect m_clipRect = new android.graphics.Rect();
    android.graphics.Rect m_drawingRect = new android.graphics.Rect();

    //==============================================================================

    public ScrollView(Context context,
                      float minZoomScale,
                      float maxZoomScale) {
        super(context);
        // Set here so the frame exists before FramingView's onMeasure reads it.
        m_frame = new com.eldator.model.Rect();
        m_contentOffset = new Point(); // everything can be 0.
        m_zoomControl = new DynamicZoomControl(minZoomScale, maxZoomScale);
        m_scaleFactor = 1.0f;
        m_zoomingViewOnTop = false;

        m_zoomControl.setAspectQuotient(new AspectQuotient());
        m_zoomListener = new PinchZoomListener(context);
        m_zoomListener.setZoomControl(m_zoomControl);
        // Pan (0.5, 0.5) at zoom 1 maps to content offset 0.
        resetZoomState();

        // The pinch listener receives all touches; taps come back through update() as ZoomState
        // taps.
        setOnTouchListener(m_zoomListener);

        // Children are drawn shifted by the content offset, so they may draw outside their own
        // bounds.
        setClipChildren(false);
    }

    public ScrollView(Context context) {
        // setting the min and max zoom scale to 1.0 initially.
        this(context, 1.0f, 1.0f);
    }

    //==============================================================================

    public void setDelegate(ScrollViewDelegate delegate) {
        m_delegate = delegate;
    }

    public ScrollViewDelegate getDelegate() {
        return m_delegate;
    }

    public void setMinMaxZoomScale(float min, float max) {
        m_zoomControl.setMinMaxZoom(min, max);
    }

    public boolean getZoomEnabled() {
        return m_zoomEnabled;
    }

    public void setZoomEnabled(boolean enabled) {
        m_zoomEnabled = enabled;
    }

    //==============================================================================
    // View methods.
    //==============================================================================

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Zoom changes are observed only while attached; a detached view ignores them.
        m_zoomControl.getZoomState().addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        m_zoomControl.getZoomState().deleteObserver(this);
    }

    private void resetZoomState() {
        m_zoomControl.getZoomState().setPanX(0.5f);
        m_zoomControl.getZoomState().setPanY(0.5f);
        m_zoomControl.getZoomState().setZoom(1);
        m_zoomControl.getZoomState().notifyObservers();
    }

    private void handleTap(float x, float y) {
        // Converts a view-relative tap into content coordinates. For example, a tap at (10, 20)
        // with offset (100, 0) becomes (110, 20).
        float tx = x + m_contentOffset.m_x;
        float ty = y + m_contentOffset.m_y;
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);

            // Edges are exclusive and GONE children are skipped, while INVISIBLE ones still take
            // taps. Children are tried in index order and the first to consume the tap wins.
            if ((child instanceof Tappable) &&
                    View.GONE != child.getVisibility() &&
                    tx > child.getLeft() &&
                    tx < child.getRight() &&
                    ty > child.getTop() &&
                    ty < child.getBottom()) {
                Tappable t = (Tappable) child;

                if (t.onTap(tx, ty)) {
                    // We are done here.
                    return;
                }
            }
        }
        // If we got here then either there were no tappables under x,y
        // or none of them consumed the event
        if (null != m_delegate) {
            // Inform the delegate, passing absolute location, if it's interested in knowing
            // about taps that weren't consumed by the scrollView's child tappables.
            m_delegate.scrollViewWasTapped(this, tx, ty);
        }
    }

    //==============================================================================
    // Observer pattern implementation
    //==============================================================================

    @Override
    public void update(Observable o, Object arg) {
        ZoomState zs = m_zoomControl.getZoomState();

        if (o != zs) {
            assert(false);
            // Not my business.
            return;
        }

        // A tap returns before any pan or zoom handling. Resetting it keeps the same tap from
        // being handled again on the next notification.
        if (zs.isTapped()) {
            handleTap(zs.getTapX(), zs.getTapY());
            zs.resetTap();
            return;
        }

        if (m_zoomingViewOnTop && !m_isZooming) {
            // A view is already on top and I'm not zooming. I can
            // just ignore state changes until I am zooming again.
            return;
        }

        boolean scrolled = false;
        boolean zoomed = false;
        float zoomScale = zs.getZoom();
        float panX = zs.getPanX();
        float panY = zs.getPanY();
        // For example, pan 0.75, zoom 2 and frame width 400 give (1.5 - 0.5) * 400 = 400.
        float zoomOffsetX = ((panX * zoomScale) - 0.5f) * m_frame.getWidth();
        float zoomOffsetY = ((panY * zoomScale) - 0.5f) * m_frame.getHeight();
        Point deltaOffset = new Point();
        Point contentOffset = m_contentOffset;

        if (zoomOffsetX != contentOffset.m_x) {
            scrolled = true;
            // This delta is what the delegate receives in scrollViewDidScroll.
            deltaOffset.m_x = (zoomOffsetX - contentOffset.m_x);
            contentOffset.m_x = zoomOffsetX;
        }

        if (zoomOffsetY != contentOffset.m_y) {
            scrolled = true;
            deltaOffset.m_y = (zoomOffsetY - contentOffset.m_y);
            contentOffset.m_y = zoomOffsetY;
        }

        if (zoomScale != m_scaleFactor) {
            zoomed = true;
            m_scaleFactor = zoomScale;
        }

        if (zoomed && false == m_isZooming) {
            // Start zooming.
            m_isZooming = true;   // prevent invalidate() calls.

            if (null != m_delegate) {
                View zoomView = (View)m_delegate.viewForZoomingInScrollView(this);

                if (null != zoomView) {
                    // If the delegate returned a view, always use it.
                    m_zoomingView = zoomView;
                }

                // When the delegate returns null, the previous zooming view is reused. The view
                // must implement ScrollZoomingView for the cast, and be a Frameable View to pass
                // addView.
                if (null != m_zoomingView) {
                    ScrollZoomingView szv = (ScrollZoomingView)m_zoomingView;
                    // set its frame to the scroll view's current frame
                    szv.getFrame().update(getFrame());
                    // Reset the origin so that zoomed view is relative to scrollview's corner.
                    szv.getFrame().setOrigin(0.0f, 0.0f);
                    szv.setScrollView(this);

                    szv.setHoldState(false);
                    if (!m_zoomingViewOnTop) {
                        // Add the zooming view.
                        if (m_zoomingView.getParent() != this) {
                            addView(m_zoomingView);
                        }
                        // Lifts the zooming view above the content children, which drawChild then
                        // skips.
                        bringChildToFront(m_zoomingView);
                    }
                    // Disable panning while the zooming view is on top.
                    m_zoomListener.setPanEnable(false);
                    m_zoomingViewOnTop = true;
                }
                // Called even when no zooming view was available.
                m_delegate.scrollViewDidBeginZooming(this);
            }
        } else if (m_isZooming && zs.isZoomFinished()) {
            // Done zooming.
            if (null == m_delegate ||
                    m_delegate.scrollViewDidEndZooming(this)
                    ) {
                // If no delegate or if the delegate doesn't care to hold onto
                // the zooming view, then hide it when zoom ends.
                hideZoomingView();
            }

            if (m_isZooming) {
                // Must call this before doing the following because
                // the reset sets m_isZooming to false!
                resetZoomScale();
            }

            if (null == m_delegate) {
                // No delegate to refresh the content, so do it here.
                requestLayout();
                invalidate();
            }
        } else if (m_isZooming) {
            // Currently zooming.
            if (null != m_zoomingView) {
                // During a pinch only the zooming view is redrawn; drawChild skips the other
                // children.
                m_zoomingView.invalidate();
            }
        } else if (scrolled) {
            // When a delegate is set, redrawing after a scroll is left to it.
            if (null != m_delegate) {
                m_delegate.scrollViewDidScroll(this, deltaOffset);
            } else {
                invalidate();
            }
        }
    }

    /**
     * For example, content 300 wide in a 400 frame gives newx = -50 and pan 0.5 - 50/400 = 0.375.
     * The pan limits are then pinned to that value.
     */
    public void centerUndersizedContent() {
        Size cs = getContentSize();
        com.eldator.model.Rect frame = getFrame();
        // center horizontally
        float newx = 0.5f * (cs.getWidth() - frame.getWidth());

        if (newx < TOLERANCE) {
            m_contentOffset.m_x = newx;
            newx = 0.5f + newx / frame.getWidth();
            m_zoomControl.getZoomState().setPanX(newx);
            m_zoomControl.setPanXLimit(newx, newx);
        }
        // center vertically
        float newy = 0.5f * (cs.getHeight() - frame.getHeight());

        if (newy < TOLERANCE) {
            m_contentOffset.m_y = newy;
            newy = 0.5f + newy / frame.getHeight();
            m_zoomControl.getZoomState().setPanY(newy);
            m_zoomControl.setPanYLimit(newy, newy);
        }
    }

    public void setContentOffset(float x, float y) {
        // Only valid while no zoom is in progress.
        assert(!m_isZooming);

        m_contentOffset.m_x = x;
        m_contentOffset.m_y = y;
        // Inverse of the update() mapping at zoom 1. For example, offset 200 in a 400 frame gives
        // pan 1.0.
        m_zoomControl.getZoomState().setPanX((x / getFrame().getWidth()) + 0.5f);
        m_zoomControl.getZoomState().setPanY((y / getFrame().getHeight()) + 0.5f);
        requestLayout();
        invalidate();
    }

    public Point getContentOffset() {
        return m_contentOffset;
    }

    /**
     * Ends a zoom at scale 1. Reads m_contentSize directly, so a content size must already have
     * been set.
     */
    private void resetZoomScale() {
        m_scaleFactor = 1.0f;
        m_isZooming = false;

        /* Reset the zoom state with a pan that matches the current content offset,
        * so that the content position relative to the scroll view matches the
        * state of the pinch-zoom listener.
        */
        Point contentOffset = m_contentOffset;
        // Content narrower than the frame gets pan 0.5, which is offset 0; otherwise pan = offset
        // / frame width + 0.5.
        m_zoomControl.getZoomState().
                resetZoomWithPan(((m_contentSize.m_width < m_frame.m_width) ? 0.0f : contentOffset.m_x / m_frame.m_width) + 0.5f,
                        ((m_contentSize.m_height < m_frame.m_height) ? 0.0f : contentOffset.m_y / m_frame.m_height) + 0.5f);
        ZoomState zs = m_zoomControl.getZoomState();
        // Update the local pan (content offset) to match
        // whatever the zoom control thinks is the 'next' location.
        contentOffset.m_x = (zs.getPanX() - 0.5f) * m_frame.m_width;
        contentOffset.m_y = (zs.getPanY() - 0.5f) * m_frame.m_height;
    }

    public void setContentSize(float w, float h) {
        getContentSize().update(w, h);

        // The zoom is ended first, so the new limits apply from scale 1.
        if (m_isZooming) {
            resetZoomScale();
        }
        // Ensure this won't prevent horizontal scroll.
        m_zoomControl.setContentSize(Math.max(1.0f, w / getFrame().getWidth())
                , Math.max(1.0f, h / getFrame().getHeight()));

        requestLayout();
    }

    public Size getContentSize() {
        if (null == m_contentSize) {
            m_contentSize = new Size();
        }

        return m_contentSize;
    }

    public void setHorizontalScrollLock(boolean locked) {
        m_zoomControl.setHorizontalPanLock(locked);
    }

    public float getScaleFactor() {
        return m_scaleFactor;
    }

    public void hideZoomingView() {
        // Move the zooming view back to the bottom of the children instead of removing it.
        if (null != m_zoomingView && m_zoomingViewOnTop) {
            // Removed before being re-added, since a View cannot be added while it still has a
            // parent. Kept as child 0 so the next zoom can reuse it; its tiles are released.
            removeView(m_zoomingView);
            addView(m_zoomingView, 0);
            ((ScrollZoomingView)m_zoomingView).recycleAllTiles();
            m_zoomListener.setPanEnable(true);
            m_zoomingViewOnTop = false;
        }
    }

    public void removeZoomingView() {
        // Unlike hideZoomingView, this drops the reference, so the delegate must supply a view for
        // the next zoom.
        if (null != m_zoomingView && m_zoomingViewOnTop) {
            removeView(m_zoomingView);
            ((ScrollZoomingView)m_zoomingView).recycleAllTiles();
            m_zoomingView = null;
            m_zoomListener.setPanEnable(true);
            m_zoomingViewOnTop = false;
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // Don't draw a child outside the clip rect as derived by the canvas.
        m_drawingRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
        if (!m_isZooming && !m_zoomingViewOnTop) {
            m_drawingRect.offset(Math.round(-m_contentOffset.m_x), Math.round(-m_contentOffset.m_y));
        }
        // A child is skipped only when the clip is non-empty and does not meet the child's drawing
        // rect.
        if (canvas.getClipBounds(m_clipRect) && !android.graphics.Rect.intersects(m_clipRect, m_drawingRect)) {
            // No need to draw the view.
            return false;
        }

        // While zooming, or while the zooming view is on top, only that view is drawn, and without
        // the content offset.
        if (m_isZooming || m_zoomingViewOnTop ) {
            if (child == m_zoomingView)
                return super.drawChild(canvas, child, drawingTime);
            return false;
        }
        Point coffset = m_contentOffset;

        canvas.save();
        // Other children are drawn shifted by the content offset and rounded to whole pixels. For
        // example, left 500 with offset 120.6 gives 379.
        canvas.translate(Math.round(child.getLeft() - coffset.m_x), Math.round(child.getTop() - coffset.m_y));
        child.draw(canvas);
        canvas.restore();
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The delegate is told only after all children have drawn.
        super.dispatchDraw(canvas);
        if (null != m_delegate) {
            m_delegate.scrollViewDidDraw(this);
        }
    }
}
