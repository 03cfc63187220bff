/*
 * Draws a bookmark annotation as a small marker with the bookmark background drawable and a round
 * colour swatch in its top-right corner. The frame size comes from the collapsed or expanded
 * constants, and updateFrame takes only the origin from the layout. One Paint is shared by every
 * BookmarkView, so onDraw sets its colour and style again before each circle.
 */
package com.eldator.annotating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.Bookmark;
import com.eldator.model.Rect;
import com.eldator.pdfview.PDFPageLayout;
import com.rendavan.iannotate.R;

public class BookmarkView extends AnnotationView {

	private static final float COLLAPSED_WIDTH = 35f;
	private static final float COLLAPSED_HEIGHT = 35f;
	private static final float EXPANDED_WIDTH = 80f;
	private static final float EXPANDED_HEIGHT = 80f;
	/**
	 * With the collapsed 35-wide frame, the swatch centre sits at (35 - 6, 6) = (29, 6) with
	 * radius 9.
	 */
	private static final float SWATCH_RADIUS = 9f;
	private static final float SWATCH_BORDER_WIDTH = 2f;
	private static final float SWATCH_OFFSET = 6f; // from view edges

	enum PresentationState {
		COLLAPSED,
		EXPANDED
	}

	private PresentationState m_presentationState;
	/**
	 * Created by the first BookmarkView built and then shared by every instance.
	 */
	private static Paint s_bookmarkPaint = null;

	/**
	 * Toggles between the 35 x 35 and 80 x 80 frame sizes; the origin is left alone.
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
	public BookmarkView(Context context, Annotation bookmark,
			PDFPageLayout layouter, AnnotatingControl ac) {
		super(context, bookmark, layouter, ac);
		// The frame starts collapsed to match m_presentationState below.
		getFrame().setSize(COLLAPSED_WIDTH, COLLAPSED_HEIGHT);
		if (null == s_bookmarkPaint) {
			s_bookmarkPaint = new Paint();
			s_bookmarkPaint.setAntiAlias(true);
			s_bookmarkPaint.setDither(true);
			s_bookmarkPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		m_presentationState = PresentationState.COLLAPSED;

		setBackgroundResource(R.drawable.bookmark);
	}

	public Bookmark getBookmark() {
		return (Bookmark) m_annotation;
	}

	public void setBookmark(Bookmark bookmark) {
		m_annotation = bookmark;
		invalidate(); // be sure to redraw
	}

	public void updateFrame() {
		Rect r = new Rect();
		m_layouter.viewSpaceRectForAnnotation(m_annotation, r);
		getFrame().setOrigin(r.getX(), r.getY());
		// The origin follows the annotation's view-space rect, while the size stays as set; the
		// rect is inset by 1 on each side, so a 35 x 35 frame gives (1, 1, 33, 33).
		m_rectF = new RectF(1, 1, getFrame().getWidth() - 2, getFrame().getHeight() - 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Bookmark bookmark = getBookmark();

		// With no colour of its own, the bookmark's swatch uses the default colour for its
		// annotation type.
		if (bookmark.getColor() == null) {
			s_bookmarkPaint.setColor(AnnotationView.defaultAndroidColorForAnnotation(bookmark));
		} else {
			s_bookmarkPaint.setColor(bookmark.getColor().androidColor());

		}
		s_bookmarkPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(getFrame().getWidth() - SWATCH_OFFSET, SWATCH_OFFSET, SWATCH_RADIUS, s_bookmarkPaint);
		// A second pass strokes a 2-pixel dark grey ring over the same circle, so the fill is
		// outlined.
		s_bookmarkPaint.setStyle(Paint.Style.STROKE);
		s_bookmarkPaint.setStrokeWidth(SWATCH_BORDER_WIDTH);
		s_bookmarkPaint.setColor(Color.DKGRAY);
		canvas.drawCircle(getFrame().getWidth() - SWATCH_OFFSET, SWATCH_OFFSET, SWATCH_RADIUS, s_bookmarkPaint);

	}

	private void drawCollapsed(Canvas canvas, Bookmark bookmark) {
	}

	private void drawExpanded(Canvas canvas, Bookmark bookmark) {
	}

	public void reset() {
		// Swaps in a new empty Bookmark and redraws through setBookmark.
		setBookmark(new Bookmark());
	}
}
