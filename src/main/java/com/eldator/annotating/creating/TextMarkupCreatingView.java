/*
 * Lets the user drag a finger across the text of one PDF page to build a highlight, underline or
 * strike-out annotation. Each touch is shifted by the content offset into view space and matched
 * to a character index. Dragging rebuilds in-progress rectangles that run from the first touched
 * character to the current one. Lifting the finger commits those rectangles as one undoable
 * stroke, and finishing the annotation turns every committed stroke into a TextMarkup. Page text
 * and character rects are loaded once, on the first touch that finds a page, and are kept until
 * reset, so all strokes belong to that page.
 */
package com.eldator.annotating.creating;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.annotating.TextMarkupView;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.TextArea;
import com.eldator.model.APA.TextMarkup;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.pdfview.PDFPageLayout;
import com.eldator.utils.IntRange;

import java.util.LinkedList;

public class TextMarkupCreatingView extends AnnotationCreatingView {
    //ranges related
    private LinkedList<IntRange> m_ranges;
    /**
     * Range of character indices covered by m_currentRect. It is null whenever m_currentRect is
     * null.
     */
    private IntRange m_currentTextRange;

    //rects related
    private LinkedList<RectF> m_rects;
    /**
     * Rectangle, in view space, that the drag is still growing. It is null after a line break or
     * double space closes it.
     */
    private RectF m_currentRect;

    //redo stack
    private LinkedList<RectF> m_redoStack;
    /**
     * The three redo lists run in parallel with m_redoStack and m_redotextRanges. Their front
     * entries are the next ones that redo restores.
     */
    private LinkedList<TextArea> m_redoTextAreaStack;
    private LinkedList<RectF> m_redoBoundingRectStack;
    private LinkedList<IntRange> m_redotextRanges;

    /**
     * One entry per committed stroke: how many rects it added. undo pops from the end, so the
     * newest stroke is removed first.
     */
    private LinkedList<Integer> m_undoCountStack;
    /**
     * Counts of undone strokes. undo pushes to the front and redo pops from the front, so the
     * stroke undone last is redone first.
     */
    private LinkedList<Integer> m_redoCountStack;

    /**
     * Committed rects in view space, kept in step with m_rects, m_ranges and the markup's areas.
     * getTextMarkup joins them into the annotation bounds.
     */
    private LinkedList<RectF> m_boundingRects;
    private k m_textMarkupType;
    /**
     * Character boxes of the page in scaled PDF space, indexed the same way as m_chunktext.
     */
    private RectF[] m_chunkRects;
    /**
     * Character where the current drag began. It is cleared after each stroke is committed.
     */
    private CharBox m_startCharBox;
    private String m_chunktext;
    private TextMarkup m_textMarkup;
    /**
     * True once a page's text and char rects have loaded. Later touches then reuse that page and
     * skip startAnnoAtPoint.
     */
    private boolean m_pageSet;
    /**
     * Content offset taken from the latest touch event. Adding it to touch coordinates gives view
     * space, and getRectToDraw subtracts it again for drawing.
     */
    private Point m_offset;

    /**
     * Closed rects of the drag in progress, with their text ranges in m_currentTextRanges at the
     * same index.
     */
    private LinkedList<RectF> m_currentRectsList;
    private LinkedList<IntRange> m_currentTextRanges;

    public TextMarkupCreatingView(AnnotatingPDFView annotatingView, k textMarkupType) {
        super(annotatingView);

        m_textMarkupType = textMarkupType;

        m_ranges = new LinkedList<IntRange>();
        m_rects = new LinkedList<RectF>();

        m_redoStack = new LinkedList<RectF>();
        m_redoTextAreaStack = new LinkedList<TextArea>();
        m_redoBoundingRectStack = new LinkedList<RectF>();
        m_redotextRanges = new LinkedList<IntRange>();
        m_undoCountStack = new LinkedList<Integer>();
        m_redoCountStack = new LinkedList<Integer>();

        //Apply the default paint settings for this markup type
        TextMarkupView.setTextMarkupPaintDefaults(getPaint(), textMarkupType);
        m_textMarkup = new TextMarkup();

        m_pageSet = false;

        m_boundingRects = new LinkedList<RectF>();

        m_currentRect = null;
        m_currentTextRange = null;
        m_currentRectsList = new LinkedList<RectF>();
        m_currentTextRanges = new LinkedList<IntRange>();
    }

    @Override
    protected void finishCurrentAnnotation() {

        TextMarkup textMarkup = getTextMarkup();
        // The markup must be built before reset, because reset replaces m_textMarkup and clears
        // the lists it is built from.
        reset();

        if (textMarkup != null) {
            getAnnotatingView().getDocument().requestAddAnnotation(textMarkup, getAnnotatingView());
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTextMarkupOfType(m_textMarkupType, canvas);
    }

    private void drawTextMarkupOfType(k textMarkupType, Canvas canvas) {

        switch (textMarkupType) {
            case FS_Highlight: {
                // Color.rgb drops the alpha channel, so the highlight paint is fully opaque. How
                // it blends is left to the highlight transfer mode.
                getPaint().setXfermode(TextMarkupView.HIGHLIGHT_XFERMODE);
                int color = getPaint().getColor();
                int actualColor = Color.rgb(Color.red(color), Color.green(color),
                        Color.blue(color));
                updatePaintColor(actualColor);

                // Committed rects were already shifted by the offset when they were committed, so
                // they are drawn as stored. In-progress rects are still in view space and go
                // through getRectToDraw.
                for (RectF rect : m_rects) {
                    canvas.drawRect(rect, getPaint());
                }

                for (RectF rect : m_currentRectsList) {
                    canvas.drawRect(getRectToDraw(rect), getPaint());
                }

                if (m_currentRect != null) {
                    canvas.drawRect(getRectToDraw(m_currentRect), getPaint());
                }
                break;
            }

            // Underline draws one line along the bottom edge of each rect.
            case FS_Underline: {
                getPaint().setXfermode(null);

                for (RectF rect : m_rects) {
                    canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, getPaint());
                }

                for (RectF rect : m_currentRectsList) {
                    RectF nuRect = getRectToDraw(rect);
                    canvas.drawLine(nuRect.left, nuRect.bottom, nuRect.right, nuRect.bottom,
                            getPaint());
                }

                if (m_currentRect != null) {

                    RectF nuRect = getRectToDraw(m_currentRect);
                    canvas.drawLine(nuRect.left, nuRect.bottom, nuRect.right, nuRect.bottom,
                            getPaint());
                }
                break;
            }

            // Strike-out draws one line through the vertical centre of each rect.
            case FS_StrikeOut: {

                getPaint().setXfermode(null);
                for (RectF rect : m_rects) {
                    canvas.drawLine(rect.left, rect.centerY(), rect.right, rect.centerY(),
                            getPaint());
                }

                for (RectF rect : m_currentRectsList) {
                    RectF nuRect = getRectToDraw(rect);
                    canvas.drawLine(nuRect.left, nuRect.centerY(), nuRect.right, nuRect.centerY(),
                            getPaint());
                }

                if (m_currentRect != null) {

                    RectF nuRect = getRectToDraw(m_currentRect);
                    canvas.drawLine(nuRect.left, nuRect.centerY(), nuRect.right, nuRect.centerY(),
                            getPaint());
                }
                break;
            }
        }
    }

    /**
     * Turns a view-space rect into canvas coordinates. For example, left 100 with an offset x of
     * 30 becomes left 70. The input rect is left unchanged.
     */
    private RectF getRectToDraw(RectF rect) {
        RectF result = new RectF(rect);
        result.offset(-m_offset.m_x, -m_offset.m_y);
        return result;
    }

    /**
     * Copies the characters of the range from the page text, leaving out indices past its end. For
     * start 5 and length 3 on a 6-character text, only the character at index 5 is returned.
     */
    private String getTextForRange(IntRange range) {
        int start = range.getStart();
        int length = range.getLength();
        StringBuilder strText = new StringBuilder();

        for (int i = start; i < start + length; i++) {
            if (i < m_chunktext.length()) {
                strText.append(m_chunktext.charAt(i));
            }
        }
        return strText.toString();
    }

    /**
     * Returns null if nothing is committed or no page is set. Otherwise it fills m_textMarkup with
     * the paint color, the type, the joined range text and the bounds converted to PDF space.
     */
    public TextMarkup getTextMarkup() {
        TextMarkup result = null;
        if (m_rects.size() >= 1) {
            assert (m_pageSet);

            if (m_pageSet) {
                m_textMarkup.setColor(com.eldator.model.APA.Color.colorWithAndroidColor(getPaint().getColor()));
                m_textMarkup.setTextType(m_textMarkupType);
                m_textMarkup.setContents("");

                StringBuilder markupText = new StringBuilder();

                for (IntRange range : m_ranges) {
                    markupText.append(getTextForRange(range));
                }

                m_textMarkup.setMarkupText(markupText.toString());

                RectF bounds = null;

                // The first bounding rect becomes the running union, so union grows that stored
                // RectF itself.
                for (RectF rect : m_boundingRects) {
                    if (bounds == null) {
                        bounds = rect;
                    } else {
                        bounds.union(rect);
                    }
                }

                getLayouter().scaledPDFSpaceRectForViewSpaceRectOnPage(Rect.rectF2Rect(bounds), m_textMarkup.getPage(), m_textMarkup.getRect());
                result = m_textMarkup;
            }
        }
        return result;
    }

    /**
     * Rebuilds every in-progress rect from scratch, from the start character to the given one. The
     * indices are put in order first, so dragging backwards gives the same span as dragging
     * forwards.
     */
    private void unionRectToCurrentRect(CharBox charBox) {

        int minIndex, maxIndex;
        if (m_startCharBox.charIndex <= charBox.charIndex) {
            minIndex = m_startCharBox.charIndex;
            maxIndex = charBox.charIndex;
        } else {
            minIndex = charBox.charIndex;
            maxIndex = m_startCharBox.charIndex;
        }

        assert (m_pageSet);
        PDFPageLayout layouter = getLayouter();

        // All in-progress state is cleared here, so each move event replaces what the last one
        // built instead of adding to it.
        m_currentRect = null;
        m_currentTextRange = null;
        m_currentTextRanges.clear();
        m_currentRectsList.clear();
        for (int i = minIndex; i <= maxIndex; i++) {

            Rect rect = new Rect();
            // Converts each character box from scaled PDF space to view space, so the rects match
            // the touch coordinates.
            layouter.viewSpaceRectForScaledPDFSpaceRectOnPage(Rect.rectF2Rect(m_chunkRects[i]), m_textMarkup.getPage(), rect);

            if (m_currentRect == null) {
                m_currentRect = rect.getRectF();
                m_currentTextRange = new IntRange(i, 1);
            } else {
                // These checks skip an index already covered by the open range or by a closed one,
                // so no character is merged twice.
                if (m_currentTextRange.contains(i)) {
                    continue;
                }

                boolean exists = false;

                for (IntRange range : m_currentTextRanges) {
                    if (range.contains(i)) {
                        exists = true;
                        break;
                    }
                }

                if (exists) {
                    continue;
                }

                m_currentRect.union(rect.getRectF());
                if (m_currentTextRange.getStart() > i) {
                    m_currentTextRange.setStart(i);
                }

                // Stretches the range to reach i. Range start 4 with length 1 becomes length 3
                // when i is 6.
                if (m_currentTextRange.getLength() < (i - m_currentTextRange.getStart() + 1)) {
                    m_currentTextRange.setLength(i - m_currentTextRange.getStart() + 1);
                }
            }

            // A line break or a double space closes the current rect
            if((i + 1) < m_chunktext.length()) {

                // The break check needs a following character, so the last character of the page
                // text never closes a rect. The rect still open at the end of the loop stays in
                // m_currentRect.
                if( (m_chunktext.charAt(i) == '\n') || ((m_chunktext.charAt(i) == ' ') && (m_chunktext.charAt(i+1) == ' '))) {
                    m_currentTextRanges.add(m_currentTextRange);
                    m_currentRectsList.add(m_currentRect);

                    m_currentRect = null;
                    m_currentTextRange = null;
                }
            }
        }

    }

    /**
     * Commits the drag. The rect still open is closed first, then every non-empty rect is copied
     * into the parallel committed lists and the markup areas.
     */
    private void finishCurrentRect() {
        if (m_currentRect != null) {
            m_currentRectsList.add(m_currentRect);
            m_currentTextRanges.add(m_currentTextRange);

            m_currentRect = null;
            m_currentTextRange = null;
        }

        assert (m_pageSet);
        int pageIndex = m_textMarkup.getPage();
        PDFPageLayout layouter = getLayouter();

        int rectsAdded = 0;
        // An empty rect is dropped together with its range, which keeps the parallel lists
        // aligned. A stroke that adds no rect pushes no undo count.
        if (m_currentRectsList.size() > 0) {

            for (int j = 0; j < m_currentRectsList.size(); j++) {

                RectF rect = m_currentRectsList.get(j);
                if (!rect.isEmpty()) {
                    rectsAdded++;
                    m_ranges.add(m_currentTextRanges.get(j));
                    // A new commit empties the redo counts, so redo cannot bring back strokes that
                    // were undone before it.
                    m_redoStack.clear();
                    m_redoCountStack.clear();
                    // m_rects gets canvas coordinates using the current offset. The area and
                    // bounding rect get the view-space rect.
                    m_rects.add(getRectToDraw(rect));

                    Rect userRect = new Rect();

                    // The area stored in the annotation is in scaled PDF space on the markup's
                    // page.
                    layouter.scaledPDFSpaceRectForViewSpaceRectOnPage(Rect.rectF2Rect(rect), pageIndex, userRect);
                    TextArea textArea = new TextArea();
                    textArea.setArea(userRect);
                    m_textMarkup.addToAreas(textArea);
                    m_boundingRects.addLast(new RectF(rect));
                }
            }

            if (rectsAdded > 0) {
                m_undoCountStack.addLast(new Integer(rectsAdded));
            }
        }

        m_currentRectsList.clear();
        m_currentTextRanges.clear();
        // Clearing the start character makes the next drag begin at its own first touched
        // character.
        m_startCharBox = null;
    }

    /**
     * Drops every stroke, the page choice and the undo counts, and starts a new empty TextMarkup
     * for the next annotation.
     */
    private void reset() {
        m_currentRect = null;
        m_currentTextRange = null;
        m_currentRectsList.clear();
        m_currentTextRanges.clear();
        m_ranges.clear();
        m_textMarkup = new TextMarkup();
        // With no page set, the next touch reloads text and char rects for whichever page is under
        // it.
        m_pageSet = false;
        m_rects.clear();
        m_redoStack.clear();
        m_boundingRects.clear();
        m_undoCountStack.clear();
        m_redoCountStack.clear();
    }

    /**
     * Moves the newest stroke's items from the ends of the four committed lists onto the fronts of
     * the redo lists. For a stroke A,B, B moves first and A is then put in front of it, so the
     * redo list reads A,B.
     */
    public void undo() {

        int countToRemove;

        if (m_undoCountStack.size() <= 0) {
            return;
        }

        countToRemove = m_undoCountStack.removeLast().intValue();
        assert (countToRemove > 0);

        if (countToRemove <= 0) {
            return;
        }

        for (int i = 0; i < countToRemove; i++) {
            // The markup's area list is changed directly, so the removed TextArea leaves the
            // annotation as well as the view.
            m_redoTextAreaStack.addFirst(m_textMarkup.getAreas().removeLast());
            m_redoStack.addFirst(m_rects.removeLast());
            m_redoBoundingRectStack.addFirst(m_boundingRects.removeLast());
            m_redotextRanges.addFirst(m_ranges.removeLast());
        }

        m_redoCountStack.addFirst(new Integer(countToRemove));
        invalidate();
    }

    /**
     * Moves a stroke back from the fronts of the redo lists to the ends of the committed lists,
     * which restores its original order, and pushes its count so undo can remove it again.
     */
    public void redo() {

        int countToRemove;

        if (m_redoCountStack.size() <= 0) {
            return;
        }

        countToRemove = m_redoCountStack.removeFirst().intValue();
        assert (countToRemove > 0);

        if (countToRemove <= 0) {
            return;
        }

        for (int i = 0; i < countToRemove; i++) {
            m_textMarkup.getAreas().addLast(m_redoTextAreaStack.removeFirst());
            m_rects.addLast(m_redoStack.removeFirst());
            m_boundingRects.addLast(m_redoBoundingRectStack.removeFirst());
            m_ranges.addLast(m_redotextRanges.removeFirst());
        }

        m_undoCountStack.addLast(new Integer(countToRemove));
        invalidate();

    }

    /**
     * Finds the page under the point and loads its text and char rects. It returns false, leaving
     * the page unset, if either one is null.
     */
    private boolean startAnnoAtPoint(Point viewPoint) {
        boolean result = true;
        int page = getLayouter().pageIndexForViewPoint(viewPoint);
        Integer pageIndex = new Integer(page);
        m_chunktext = getAnnotatingView().getPageText(pageIndex);
        m_chunkRects = getAnnotatingView().getPageCharRects(pageIndex);

        if ((m_chunktext == null) || (m_chunkRects == null)) {
            result = false;
        } else {
            m_textMarkup.setPage(page);
            m_pageSet = true;
        }

        return result;
    }

    /**
     * Returns false and handles nothing when there is no content offset. Otherwise it returns true
     * for every action, including ones it ignores.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        boolean result = true;

        m_offset = getContentOffset();

        if (m_offset == null) {
            result = false;
        } else {
            // Adding the offset moves touch coordinates into the same view space that the layouter
            // uses for pages.
            float viewX = motionEvent.getX() + m_offset.m_x;
            float viewY = motionEvent.getY() + m_offset.m_y;
            Point viewPoint = new Point(viewX, viewY);

            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // A press on a point with no character leaves m_startCharBox null. The first
                    // move that hits a character then becomes the start.
                    if ((m_pageSet) || (startAnnoAtPoint(viewPoint))) {
                        CharBox box = findInPage(viewPoint);
                        if (box != null) {
                            m_startCharBox = new CharBox(box);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if ((m_pageSet) || (startAnnoAtPoint(viewPoint))) {
                        CharBox box = findInPage(viewPoint);

                        if (box != null) {
                            if (m_startCharBox == null) {
                                m_startCharBox = new CharBox(box);
                            }
                            unionRectToCurrentRect(box);
                        }

                        invalidate();
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    if ((m_pageSet) || (startAnnoAtPoint(viewPoint))) {
                        CharBox box = findInPage(viewPoint);
                        if (box != null) {
                            if (m_startCharBox == null) {
                                m_startCharBox = new CharBox(box);
                            }

                            unionRectToCurrentRect(box);
                        }

                        // The stroke is committed even when the lift point hits no character,
                        // using whatever the last move built.
                        finishCurrentRect();
                        invalidate();
                    }
                    break;
                }
            }

        }
        return result;
    }

    /**
     * Maps the point into the scaled PDF space of the markup's page and returns the first
     * character box that contains it. It returns null when nothing is hit or no char rects are
     * loaded.
     */
    private CharBox findInPage(Point viewPoint) {
        CharBox result = null;
        if (m_chunkRects != null) {
            Point pointInPDFSpace = new Point();

            assert (m_pageSet);

            getLayouter().scaledPDFSpacePointForViewSpacePointOnPage(viewPoint, m_textMarkup.getPage(), pointInPDFSpace);
            for (int i = 0; i < m_chunkRects.length; i++) {
                RectF touchArea = m_chunkRects[i];
                if (touchArea.contains(pointInPDFSpace.m_x, pointInPDFSpace.m_y)) {
                    result = new CharBox(m_chunkRects[i], i);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Pairs a character's rect with its index in the page text and char-rect array.
     */
    private class CharBox {
        RectF charRectF;
        int charIndex;

        /**
         * The copy shares the same RectF object. It does not duplicate it.
         */
        public CharBox(CharBox charBox) {
            this.charRectF = charBox.charRectF;
            this.charIndex = charBox.charIndex;
        }

        public CharBox(RectF charRectF, int charIndex) {
            this.charRectF = charRectF;
            this.charIndex = charIndex;
        }
    }
}
