/*
 * Provides the touch layer that an AnnotatingPDFView hosts while an annotation is being created.
 * activate adds it to the annotating view and marks it active, and deactivate clears the flag,
 * removes it and then lets the subclass finish its annotation. While active, getContentOffset
 * gives the host's content offset, so subclasses can turn touch coordinates into view-space
 * points. setPageAndRectForAnnotation then maps such a point to a page index and a small default
 * rect in scaled PDF space. Once the frame exists, it sets the measured size.
 */
package com.eldator.annotating.creating;

import android.graphics.Paint;
import android.view.View;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.document.Document;
import com.eldator.model.APA.Annotation;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.pdfview.PDFPageLayout;
import com.eldator.view.Frameable;

public abstract class AnnotationCreatingView extends View implements Frameable {
    /**
     * Size of a newly placed annotation in scaled page units, used as the rect's width and height
     * by setPageAndRectForAnnotation.
     */
    private static final float DEFAULT_SCALED_ANNO_WIDTH = 0.05f;
    private static final float DEFAULT_SCALED_ANNO_HEIGHT = 0.03f;


    private PDFPageLayout m_layouter;

    private AnnotatingPDFView m_annotatingView;

    private Paint m_paint;

    private boolean m_activated;

    private Rect m_frame;

    @Override
    public Rect getFrame() {
        // Created lazily and returned by reference, so callers such as the creator can update it
        // in place; once it exists, onMeasure sizes the view from it.
        if (m_frame == null) {
            m_frame = new Rect();
        }
        return m_frame;
    }

    public AnnotationCreatingView(AnnotatingPDFView av) {
        super(av.getContext());

        setLayouter(av.getLayout());

        m_annotatingView = av;

        setPaint(new Paint());

        setFocusable(true);
        setFocusableInTouchMode(true);
        
        m_activated = false;
    }

    protected void activate() {
        m_annotatingView.addView(this);
        m_activated = true;
    }

    protected void deactivate() {
        // The flag is cleared first, so any getContentOffset call made while the annotation is
        // being finished returns null.
        m_activated = false;
        m_annotatingView.removeView(this);
        finishCurrentAnnotation();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_frame != null) {
            // Frame sizes are truncated to int, so a 800.7 x 600.2 frame measures as 800 x 600;
            // the normal measure is used only until getFrame has been called.
            setMeasuredDimension((int) m_frame.getWidth(),
                    (int) m_frame.getHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void updatePaintColor(int newColor) {
        getPaint().setColor(newColor);
    }

    protected void setPageAndRectForAnnotation(Annotation anno, Point viewPoint) {
        // Calculate the page and bounds of the annotation based on the current
        // viewPoint
        int pageIndex = getLayouter().pageIndexForViewPoint(viewPoint);
        anno.setPage(pageIndex);
        Point scaledPoint = new Point();
        getLayouter().scaledPDFSpacePointForViewSpacePointOnPage(viewPoint,
                pageIndex, scaledPoint);
        anno.getRect().update(scaledPoint.getX(), scaledPoint.getY(),
                DEFAULT_SCALED_ANNO_WIDTH, DEFAULT_SCALED_ANNO_HEIGHT);
    }

    public AnnotatingPDFView getAnnotatingView() {
        return m_annotatingView;
    }

    protected Point getContentOffset() {
        // Returns null while inactive, and subclasses treat null as a reason to ignore the touch.
        return (m_activated) ? m_annotatingView.getContentOffset() : null;
    }

    public Document getDocument() {
        return (m_annotatingView != null) ? m_annotatingView.getDocument()
                : null;
    }

    public void setAnnotatingView(AnnotatingPDFView annotatingView) {
        m_annotatingView = annotatingView;
    }

    public PDFPageLayout getLayouter() {
        return m_layouter;
    }

    public void setLayouter(PDFPageLayout layouter) {
        m_layouter = layouter;
    }

    public Paint getPaint() {
        return m_paint;
    }

    public void setPaint(Paint paint) {
        m_paint = paint;
    }

    protected abstract void finishCurrentAnnotation();
}
