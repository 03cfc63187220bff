/*
 * Draws an ink annotation by turning each stored stroke into one Android Path and stroking it with
 * a shared round-capped Paint. Points are smoothed with quadratic segments through midpoints while
 * in ink coordinates, and then one Matrix maps the ink rect onto the view frame. The Matrix and
 * Path are made once per view and reset on each draw, and the stroke width scales with the
 * page-to-view zoom down to a floor of 1.
 */
package com.eldator.annotating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.eldator.model.APA.Ink;
import com.eldator.model.APA.Location;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.pdfview.PDFPageLayout;

import java.util.LinkedList;

public class InkView extends AnnotationView {
	// Shared paint and constants
	private static Paint s_inkPaint = null;
	private static final float MIN_STROKE_WIDTH = 1f;
	public static final boolean USE_QUAD_DRAWING = true;

	// Variables (instance-specific)
	Matrix m_transform;
	Path m_androidPath;

	/**
	 * Round joins and caps keep stroke ends and corners smooth; the method is public static so
	 * other paints can share the same stroke setup.
	 */
	public static void setInkPaintDefaults(Paint paint) {
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public InkView(Context context, Ink ink, PDFPageLayout layouter,
			AnnotatingControl ac) {
		super(context, ink, layouter, ac);
		if (null == s_inkPaint) {
			s_inkPaint = new Paint();
			setInkPaintDefaults(s_inkPaint);
		}
		m_transform = null;
		m_androidPath = null;
	}

	public Ink getInk() {
		return (Ink) m_annotation;
	}

	public void setInk(Ink ink) {
		m_annotation = ink;
		invalidate(); // be sure to redraw, we aren't moving
	}


	/**
	 * Converts pen width in page units to view pixels; for example 0.5 at a scale of 1.5 gives
	 * 0.75, which is raised to 1.
	 */
	private float strokeWidthFromInkWidth(float inkWidth) {
		float result = inkWidth * m_layouter.getLayoutData().getPageToViewScale();
		if (result < MIN_STROKE_WIDTH) {
			result = MIN_STROKE_WIDTH;
		}
		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Ink ink = getInk();
		LinkedList<com.eldator.model.APA.Path> paths = ink.getPaths();
		// With no paths or no bounding rect there is nothing to place, so nothing is drawn.
		if (null == paths || null == ink.getRect()) return;
		s_inkPaint.setStrokeWidth(strokeWidthFromInkWidth(ink.getPenWidth()));
		if (ink.getColor() == null) {
			s_inkPaint.setColor(AnnotationView.defaultAndroidColorForAnnotation(ink));
		} else {
			s_inkPaint.setColor(ink.getColor().androidColor());
		}

		// Set up path
		if (null == m_frame) {
			assert(false);
			return;
		}
		float viewW = m_frame.m_width;
		float viewH = m_frame.m_height;
		Rect ir = ink.getRect();
		float inkW = ir.m_width;
		float inkH = ir.m_height;
		float inkX = ir.m_x;
		float inkY = ir.m_y;

		// Set up android paths
		float prevX = 0;
		float prevY = 0;
		float curX = 0;
		float curY = 0;

		if (null == m_transform) {
			m_transform = new Matrix();
		}
		// Moves the ink rect's origin to (0, 0), then stretches it to the view size: an ink rect
		// at (100, 200) sized 50 x 25 in a 100 x 50 view maps point (125, 210) to (25, 10) and
		// then (50, 20).
		m_transform.reset();
		m_transform.preTranslate(0-inkX,  0-inkY);
		m_transform.postScale(viewW / inkW, viewH / inkH);

		if (null == m_androidPath) {
			m_androidPath = new Path();
		}
		m_androidPath.reset();

		for (com.eldator.model.APA.Path pdfPath : paths) {
			LinkedList<Location> points = pdfPath.getPoints();
			if (null == points) {
				assert(false);
				continue;
			}
			boolean first = true;
			for (Location inkLoc : points) {
				Point curPoint = inkLoc.getLocation();
				curX = curPoint.m_x;
				curY = curPoint.m_y;
				// The first point of each stroke starts a new contour and adds a zero-length quad
				// at that point.
				if (first) {
					prevX = curX;
					prevY = curY;
					m_androidPath.moveTo(prevX, prevY);
					m_androidPath.quadTo(prevX, prevY, prevX , prevY);
					first = false;
				} else {
					// Each earlier point becomes the control point and the curve ends halfway to
					// the current point, so the line bends through the points instead of cornering
					// at them.
					m_androidPath.quadTo(prevX, prevY,  0.5f * (prevX + curX), 0.5f * (prevY + curY)); // last param arg could be cur[XY] to avoid mid-point calculation
					prevX = curX;
					prevY = curY;
				}
			}
			// The midpoint curves stop short of the last point, so a straight segment finishes the
			// stroke there; strokes with no points are skipped.
			if (!first) {
				m_androidPath.lineTo(curX, curY);
			}
		}

		// The whole path is built in ink coordinates and mapped to view coordinates in one step
		// before drawing.
		m_androidPath.transform(m_transform);
		canvas.drawPath(m_androidPath, s_inkPaint);

	}
}
