/*
 * Draws a text note annotation as a small view with the note background drawable and a coloured
 * circular swatch in its top-right corner. The frame starts at the collapsed size, and updateFrame
 * moves its origin to where the layout places the note on screen. All NoteViews draw with one
 * static Paint, so onDraw resets colour and style before each of its two circles.
 */
package com.eldator.annotating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.eldator.model.APA.Text;
import com.eldator.model.Rect;
import com.eldator.pdfview.PDFPageLayout;
import com.rendavan.iannotate.R;

public class NoteView extends AnnotationView {

	private static final float COLLAPSED_WIDTH = 35f;
	private static final float COLLAPSED_HEIGHT = 35f;
	private static final float EXPANDED_WIDTH = 80f;
	private static final float EXPANDED_HEIGHT = 80f;
	private static final float SWATCH_RADIUS = 9f;
	private static final float SWATCH_BORDER_WIDTH = 2f;
	private static final float SWATCH_OFFSET = 6f; // from view edges

	enum PresentationState {
		COLLAPSED,
		EXPANDED
	}

	private PresentationState m_presentationState;
	/**
	 * Built lazily by the first NoteView constructed and reused by the rest.
	 */
	private static Paint s_notePaint = null;

	/**
	 * Swaps the frame between 35 x 35 and 80 x 80 and records the matching state.
	 */
	private void flipPresentationState() {
		if (PresentationState.COLLAPSED == m_presentationState) {
			m_presentationState = PresentationState.EXPANDED;
			getFrame().setSize(EXPANDED_WIDTH, EXPANDED_HEIGHT);
		} else {
			m_presentationState = PresentationState.COLLAPSED;
			getFrame().setSize(COLLAPSED_WIDTH, COLLAPSED_HEIGHT);
		}
	}
	public NoteView(Context context, Text note, PDFPageLayout layouter,
			AnnotatingControl ac) {
		super(context, note, layouter, ac);
		getFrame().setSize(COLLAPSED_WIDTH, COLLAPSED_HEIGHT);
		if (null == s_notePaint) {
			s_notePaint = new Paint();
			s_notePaint.setAntiAlias(true);
			s_notePaint.setDither(true);
			s_notePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		m_presentationState = PresentationState.COLLAPSED;

		setBackgroundResource(R.drawable.note_background);
	}

	public Text getNote() {
		return (Text) m_annotation;
	}

	public void setNote(Text note) {
		m_annotation = note;
		invalidate(); // be sure to redraw
	}

	public void updateFrame() {
		Rect r = new Rect();
		m_layouter.viewSpaceRectForAnnotation(m_annotation, r);
		getFrame().setOrigin(r.getX(), r.getY());
		// Keeps the frame size and sets m_rectF one pixel inside each edge, for example (1, 1, 79,
		// 79) for an expanded frame.
		m_rectF = new RectF(1, 1, getFrame().getWidth() - 2, getFrame().getHeight() - 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Text note = getNote();

		// A note without its own colour falls back to the default colour for its annotation type.
		if (note.getColor() == null) {
			s_notePaint.setColor(AnnotationView.defaultAndroidColorForAnnotation(note));
		} else {
			s_notePaint.setColor(note.getColor().androidColor());

		}
		s_notePaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(getFrame().getWidth() - SWATCH_OFFSET, SWATCH_OFFSET, SWATCH_RADIUS, s_notePaint);
		// Outlines the filled swatch with a 2-pixel dark grey ring at the same centre and radius.
		s_notePaint.setStyle(Paint.Style.STROKE);
		s_notePaint.setStrokeWidth(SWATCH_BORDER_WIDTH);
		s_notePaint.setColor(Color.DKGRAY);
		canvas.drawCircle(getFrame().getWidth() - SWATCH_OFFSET, SWATCH_OFFSET, SWATCH_RADIUS, s_notePaint);

	}

	private void drawCollapsed(Canvas canvas, Text note) {
	}

	private void drawExpanded(Canvas canvas, Text note) {
	}

	public void reset() {
		// Replaces the annotation with a fresh Text and invalidates so the swatch is redrawn.
		setNote(new Text());
	}
}
