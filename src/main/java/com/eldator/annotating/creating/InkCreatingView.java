package com.eldator.annotating.creating;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.annotating.InkView;
import com.eldator.model.APA.Color;
import com.eldator.model.APA.Ink;
import com.eldator.model.APA.Location;
import com.eldator.model.Point;
import com.eldator.model.Rect;

import java.util.LinkedList;

/**
 * Freehand ink tool. Each finished stroke is kept in three lists that must stay in step: a screen
 * Path in m_paths, a model path in m_ink, and a bounding rect in m_boundingRects. Undo and redo
 * move all three together.
 */
public class InkCreatingView extends AnnotationCreatingView {
    public static final float STROKE_WIDTH = 2f;
    /**
     * -65536 is 0xFFFF0000, opaque red.
     */
    public static final int DEFAULT_COLOR = -65536;
    private static final float TOUCH_TOLERANCE = 3;
    /**
     * Below API 14 every move redraws the whole view instead of the stroke's bounds.
     */
    private static final boolean INVALIDATE_WHOLE_VIEW = (Build.VERSION.SDK_INT < 14);

    private static final boolean USE_QUAD_DRAWING_IN_CREATING = true;

    private Path m_currentPath = new Path();
    // holds all open paths
    private LinkedList<Path> m_paths = new LinkedList<Path>();
    // redo stack for paths
    private LinkedList<Path> m_redoStack = new LinkedList<Path>();
    // redo stack for ink paths
    private LinkedList<com.eldator.model.APA.Path> m_redoInkStack = new LinkedList<com.eldator.model.APA.Path>();
    // holds the bounding rects for all open paths
    private LinkedList<RectF> m_boundingRects = new LinkedList<RectF>();
    // temp object for Path#computeBounds
    private RectF m_boundingRect = new RectF();

    private float m_previousX;
    private float m_previousY;
    private boolean m_hasPoints;

    /*
     * The model objects needed for Ink
     */
    private com.eldator.model.APA.Path m_currentInkPath;
    private Ink m_ink;

    /**
     * state information for annotation construction. all of these have
     * non-default values when this annotation is being constructed.
     */

    private boolean m_isCreating;
    private Point m_offset = null;
    private LinkedList<RectF> m_redoBoundingRectStack = new LinkedList<RectF>();

    /**
     * Returns null when no stroke is finished or nothing is being created. The pen width turns the
     * 2 px screen stroke into page units, so a scale of 2 gives 1. The union is built inside the
     * first stored rect, so that entry is widened to the total.
     */
    public Ink getInk() {
        if (m_paths.size() < 1 || !m_isCreating) {
            return null;
        }
        m_ink.setColor(Color.colorWithAndroidColor(getPaint().getColor()));
        m_ink.setPenWidth(STROKE_WIDTH
                / getLayouter().getLayoutData().getPageToViewScale());
        RectF union = null;
        for (RectF rect : m_boundingRects) {
            if (union == null) {
                union = rect;
                continue;
            }
            union.union(rect);
        }
        // The bounding rects are in layout view space because the offset was added when each
        // stroke finished. They are converted using the page chosen at the first touch.
        getLayouter().scaledPDFSpaceRectForViewSpaceRectOnPage(
                Rect.rectF2Rect(union), m_ink.getPage(), m_ink.getRect());
        return m_ink;
    }
    
    public InkCreatingView(AnnotatingPDFView av) {
        super(av);

        InkView.setInkPaintDefaults(getPaint());
        getPaint().setStrokeWidth(STROKE_WIDTH);

        m_ink = new Ink();
        m_isCreating = false;
        // A path is started here so the first touch already has a model path to add to.
        startPath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Path path : m_paths) {
            canvas.drawPath(path, getPaint());
        }
        canvas.drawPath(m_currentPath, getPaint());
    }

    private void startPath() {
        // Reset the temp object
        m_currentPath.reset();
        // start the current InkPath
        m_currentInkPath = new com.eldator.model.APA.Path();
    }

    /**
     * Each new point becomes the end of a curve. The previous point is the control point and the
     * curve ends at the midpoint. For example, previous (0,0) and new (10,4) curve to (5,2). The
     * first point gets a zero-length quad so the path is no longer empty.
     */
    private void addPointToCurrentPath(float x, float y) {
        if (USE_QUAD_DRAWING_IN_CREATING) {
            if (m_currentPath.isEmpty()) {
                m_currentPath.moveTo(x, y);
                m_currentPath.quadTo(x, y, x, y);
            } else {
                m_currentPath.quadTo(m_previousX, m_previousY,
                        (m_previousX + x) / 2, (m_previousY + y) / 2);
            }
        } else {
            m_currentPath.lineTo(x, y);
        }
        // Update the bounds after adding this point
        m_currentPath.computeBounds(m_boundingRect, false);

        m_previousX = x;
        m_previousY = y;

        // m_offset must already be set, which only ACTION_DOWN does. Points are stored in the
        // scaled space of the ink's page, even if the stroke crosses onto another page.
        Point viewPoint = new Point(m_offset.m_x + x, m_offset.m_y + y);
        Point pagePoint = new Point();
        getLayouter().scaledPDFSpacePointForViewSpacePointOnPage(viewPoint,
                m_ink.getPage(), pagePoint);
        Location loc = new Location();
        loc.setLocation(pagePoint);
        m_currentInkPath.addToPoints(loc);
    }

    /**
     * The curves stop at the midpoint before the last point, so a final line reaches the real end.
     */
    private void finishCurrentPath() {
        // Add the last turn:
        m_currentPath.lineTo(m_previousX, m_previousY);
        // The bounds take in the last turn and the pen's width, so a straight stroke has an area.
        m_currentPath.computeBounds(m_boundingRect, false);
        m_boundingRect.inset(-STROKE_WIDTH, -STROKE_WIDTH);
        // clear the redo stack
        m_redoStack.clear();
        // add the current path to the paths stack
        Path pathCopy = new Path();
        // A copy is stored because m_currentPath is reset and reused for the next stroke.
        pathCopy.addPath(m_currentPath);
        m_paths.add(pathCopy);
        // reset the current path
        m_currentPath.reset();
        // add the current Ink path to the Ink object
        m_ink.addToPaths(m_currentInkPath);
        // release the current Ink path
        m_currentInkPath = null;
        // Add the bounds to the bounding rects
        m_boundingRect.offset(m_offset.m_x, m_offset.m_y);
        // A copy is stored because m_boundingRect is overwritten by the next computeBounds.
        m_boundingRects.addLast(new RectF(m_boundingRect));
        // start a new path
        startPath();
    }

    /**
     * Afterwards no page or offset is set, so the next ACTION_DOWN starts a new ink.
     */
    private void reset() {
        // reset the ink object and creation state
        m_ink = new Ink();
        m_isCreating = false;
        m_offset = null;

        // clear the path stacks
        m_paths.clear();
        m_redoInkStack.clear();
        m_redoStack.clear();

        // clear the current path and its bounds
        m_currentPath.reset();
        m_boundingRects.clear();
    }

    /**
     * Each of the three lists loses its last entry in turn, so the same stroke leaves all of them.
     */
    public void undo() {
        if (m_paths.size() > 0) {
            // move the path into the redo stack
            m_redoInkStack.addFirst(m_ink.getPaths().removeLast());
            m_redoStack.addFirst(m_paths.removeLast());
            m_redoBoundingRectStack.addFirst(m_boundingRects.removeLast());
            // invalidate to redraw paths
            invalidate();
        }
    }

    public void redo() {
        if (m_redoStack.size() > 0) {
            // move the path back into the regular stack
            m_ink.getPaths().addLast(m_redoInkStack.removeFirst());
            m_paths.addLast(m_redoStack.removeFirst());
            m_boundingRects.addLast(m_redoBoundingRectStack.removeFirst());
            invalidate();
        }
    }

    @Override
    protected void finishCurrentAnnotation() {
        // getInk must run before reset, which replaces m_ink and clears the paths and bounds
        // getInk reads.
        Ink ink = getInk();
        reset();
        if (ink != null) {
            // only request adding an annotation if it has any points in it
            getDocument().requestAddAnnotation(ink, getAnnotatingView());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // The action is not masked. Secondary pointer events fall to default and are still
        // consumed.
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Page and offset are fixed by the first stroke. Later strokes of the same ink reuse
            // them even if the content has scrolled.
            if (!m_isCreating) {
                m_offset = getContentOffset();
                if (m_offset == null) {
                    return false;
                }
                m_ink.setPage(getLayouter().pageIndexForViewPoint(
                        new Point(m_offset.m_x + x, m_offset.m_y + y)));
                m_isCreating = true;
            }
            addPointToCurrentPath(x, y);
            // Cleared for each stroke so that a tap without movement can be detected at ACTION_UP.
            m_hasPoints = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (!m_isCreating) {
                return false;
            }
            // Moves of less than 3 px on both axes are dropped and reported as unhandled.
            if (Math.abs(x - m_previousX) >= TOUCH_TOLERANCE
                    || Math.abs(y - m_previousY) >= TOUCH_TOLERANCE) {
                addPointToCurrentPath(x, y);
                m_hasPoints = true;
                if (INVALIDATE_WHOLE_VIEW) {
                    invalidate();
                } else {
                    // Invalidate a slightly bigger area so the anti aliasing
                    // works
                    invalidate((int) m_boundingRect.left - 1,
                            (int) m_boundingRect.top - 1,
                            (int) m_boundingRect.right + 1,
                            (int) m_boundingRect.bottom + 1);
                }
            } else {
                return false;
            }
            break;
        case MotionEvent.ACTION_UP:
            if (m_isCreating) {
                // A tap without movement traces a 1 px square back to the start, so a visible dot
                // is drawn and stored.
                if (!m_hasPoints) {
                    addPointToCurrentPath(x + 1, y);
                    addPointToCurrentPath(x + 1, y + 1);
                    addPointToCurrentPath(x, y + 1);
                    addPointToCurrentPath(x, y);
                }
                finishCurrentPath();
                invalidate();
            } else {
                return false;
            }
            break;
        default:
        }
        return true;
    }
}
