/*
 * Creates text notes: a single tap places an empty note on the page under the finger. The inner
 * view sends every touch through a GestureDetector and acts only on a single tap up. That tap
 * builds a Text annotation at the tapped page position in the creator's colour and tells the
 * annotating control that creation is finished. The note is held until finishCurrentAnnotation
 * passes it to the document, which deactivating the view triggers.
 */
package com.eldator.annotating.creating;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.model.APA.Color;
import com.eldator.model.APA.Text;
import com.eldator.model.Point;
import com.rendavan.iannotate.R;

public class NoteCreator extends AnnotationCreator {

    public NoteCreator(AnnotatingPDFView av) {
        super(av);

        initializeWithACV(new NoteCreatingView(av));

        // inflate the Ribbon
        initializeRibbon(R.layout.note_tool_ribbon, R.id.note_ribbon_panel,
                R.id.note_tool_ribbon, R.drawable.note_icon);
    }

    private class NoteCreatingView extends AnnotationCreatingView implements
            GestureDetector.OnGestureListener {
        private Text m_note = null;

        private GestureDetector m_gestureDetector;

        NoteCreatingView(AnnotatingPDFView av) {
            super(av);
            m_gestureDetector = new GestureDetector(getContext(), this);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Every event is consumed, so the detector also receives the up event that fires
            // onSingleTapUp.
            m_gestureDetector.onTouchEvent(event);
            return true;
        }

        @Override
        protected void finishCurrentAnnotation() {
            if (m_note != null) {
                // only request adding an annotation if one was created
                getDocument().requestAddAnnotation(m_note, getAnnotatingView());
                // Cleared after handing it over, so a later finish does not add the same note
                // twice.
                m_note = null;
            }
        }

        @Override
        public boolean onDown(MotionEvent e) {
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
            // The content offset turns view-relative touch coordinates into the view-space point
            // used to find the page.
            float x = event.getX() + offset.getX();
            float y = event.getY() + offset.getY();
            m_note = new Text();
            setPageAndRectForAnnotation(m_note, new Point(x, y));
            m_note.setColor(Color.colorWithAndroidColor(NoteCreator.this.getAnnotatingColor()));
            // The note starts with empty contents rather than none.
            m_note.setContents("");
            getAnnotatingView().getAnnotatingControl().finishCreating();
            return true;
        }
    }
}
