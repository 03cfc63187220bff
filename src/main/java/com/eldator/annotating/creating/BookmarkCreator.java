/*
 * Creates bookmarks: a single tap places one bookmark on the page under the finger. The inner view
 * sends every touch through a GestureDetector and acts only on a single tap up. That tap builds a
 * Bookmark at the tapped page position in the creator's colour, names it from the document and
 * page, and tells the annotating control that creation is finished. The bookmark is held until
 * finishCurrentAnnotation passes it to the document, which deactivating the view triggers.
 */
package com.eldator.annotating.creating;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.model.APA.Bookmark;
import com.eldator.model.APA.Color;
import com.eldator.model.Point;
import com.rendavan.iannotate.R;

public class BookmarkCreator extends AnnotationCreator {

    public BookmarkCreator(AnnotatingPDFView av) {
        super(av);

        initializeWithACV(new BookmarkCreatingView(av));

        // inflate the Ribbon
        initializeRibbon(R.layout.bookmark_tool_ribbon,
                R.id.bookmark_ribbon_panel, R.id.bookmark_tool_ribbon,
                R.drawable.bookmark);
    }

    private class BookmarkCreatingView extends AnnotationCreatingView implements
            GestureDetector.OnGestureListener {
        private Bookmark m_bookmark = null;

        private GestureDetector m_gestureDetector;

        BookmarkCreatingView(AnnotatingPDFView av) {
            super(av);
            m_gestureDetector = new GestureDetector(getContext(), this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event is consumed regardless of what the detector returns, so the view keeps
            // getting the rest of the gesture, including the up event.
            m_gestureDetector.onTouchEvent(event);
            return true;
        }

        @Override
        protected void finishCurrentAnnotation() {
            if (m_bookmark != null) {
                // only request adding an annotation if one was created
                getDocument()
                        .requestAddAnnotation(m_bookmark, getAnnotatingView());
                // Cleared after handing it over, so a later finish does not add the same bookmark
                // again.
                m_bookmark = null;
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false here does not stop the gesture, because onTouchEvent already claims
            // every event.
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            Point offset = getContentOffset();
            // Null means the view is not active, so the tap is ignored.
            if (offset == null) {
                return false;
            }
            // Touch coordinates are relative to this view; adding the content offset gives the
            // view-space point the layouter expects, e.g. a tap at (100, 50) with offset (0, 1200)
            // becomes (100, 1250).
            float x = event.getX() + offset.getX();
            float y = event.getY() + offset.getY();
            m_bookmark = new Bookmark();
            setPageAndRectForAnnotation(m_bookmark, new Point(x, y));
            m_bookmark.setColor(Color.colorWithAndroidColor(BookmarkCreator.this.getAnnotatingColor()));

            String docName = getDocument().getDocumentName();
            // The page number is one-based, so current page index 2 yields "Page 3".
            int index = getAnnotatingView().getCurrentPageIndex() + 1;
            m_bookmark.setName(docName + " Page " + index);
            // The bookmark is complete here but is stored in the document only later, by
            // finishCurrentAnnotation.
            getAnnotatingView().getAnnotatingControl().finishCreating();
            return true;
        }
    }

}
