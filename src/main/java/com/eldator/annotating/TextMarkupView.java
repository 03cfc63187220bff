package com.eldator.annotating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.eldator.fixedStrings.k;
import com.eldator.model.APA.TextArea;
import com.eldator.model.APA.TextMarkup;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.pdfview.PDFPageLayout;

import java.util.LinkedList;

// Subclass of AnnotationView that is meant to know how to draw a particular annotation.
public class TextMarkupView extends AnnotationView
{
	// Applies the style settings that depend on the text markup type to the given paint.
	public static void setTextMarkupPaintDefaults(Paint textMarkupPaint, k textType)
	{
		textMarkupPaint.setAntiAlias(true);
		textMarkupPaint.setDither(true);

		switch(textType) {
		case FS_Highlight:
			textMarkupPaint.setStyle(Paint.Style.FILL);		// fill area (this fill color should be set in the caller)
			textMarkupPaint.setXfermode(HIGHLIGHT_XFERMODE);	// set transfer mode for fill when text happens to overlap the highlight area
			break;
		case FS_Underline:
		case FS_StrikeOut:
			textMarkupPaint.setStyle(Paint.Style.STROKE);		// outline stroked line
			textMarkupPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
			textMarkupPaint.setXfermode(null);			// no transfer mode for stroke this is just black or could be color
			break;
		}   // end switch

	} // end setTextMarkupPaintDefaults()

	public static final float DEFAULT_STROKE_WIDTH = 2.0f;
	// needed for support for TextMarkupHighlight
	private static Paint s_textMarkupPaint = null; // may need one for each type but not now.
	/**
	 * MULTIPLY can only darken what is already drawn, so text under a highlight stays readable
	 * through the fill.
	 */
	public static final PorterDuffXfermode HIGHLIGHT_XFERMODE = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

	public TextMarkupView(Context context, TextMarkup inTextMarkup, PDFPageLayout inLayouter, AnnotatingControl annotationControler)
	{
		super(context, inTextMarkup, inLayouter, annotationControler);

	    // The paint is shared by all text markup views and created only once.
	    if (s_textMarkupPaint == null)
	    {
	        s_textMarkupPaint = new Paint();
	        setTextMarkupPaintDefaults(s_textMarkupPaint, inTextMarkup.getTextType());
	    }

	} // end constructor

	/**
	 * Reset before each draw, so no transform carries over from an earlier frame.
	 */
	Matrix m_transform = null; // reused as a minor memeory optimization

	public TextMarkup getTextMarkup()
	{
		return (TextMarkup)m_annotation;
	}

	public void setTextMarkup(TextMarkup newTextMarkup)
	{
		m_annotation = newTextMarkup;
		invalidate();
	} //end setTextMarkup()

	/** Called by the system when the content of the layout must be drawn to the screen (or a Bitmap representation).
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

	    TextMarkup textMarkup = getTextMarkup();
	    LinkedList<TextArea> quadrilaterals = textMarkup != null ? textMarkup.getAreas() : null;

	    // The mark rect defines the PDF-to-view mapping, so nothing is drawn without it or without
	    // at least one area.
	    if (textMarkup != null && textMarkup.getRect() != null && quadrilaterals != null && quadrilaterals.size() >= 1)
	    {
	        int markupColor;
	        if (textMarkup.getColor() == null)
	        {
	            // Get the default color for this annotation.
	            markupColor = defaultAndroidColorForAnnotation(textMarkup);
	        }
	        else
	        {
	        	markupColor = textMarkup.getColor().androidColor();
	        }

	        // The shared paint may have last been set up by a view of another type, so fill style
	        // and transfer mode are set again here.
	        if ( textMarkup.getTextType() == k.FS_Highlight )
	        {
	        	// HIGHLIGHT TEXT MARKUP
	        	// drop the alpha component so the highlight color is fully opaque
				int rgbColor = Color.rgb(Color.red(markupColor), Color.green(markupColor), Color.blue(markupColor));
	            s_textMarkupPaint.setColor(rgbColor);
	            // setTextMarkupPaint without text type-specific style settings
	            s_textMarkupPaint.setStyle(Paint.Style.FILL);		// fill area (this fill color should be set in the caller)
	            s_textMarkupPaint.setXfermode(HIGHLIGHT_XFERMODE);	// set transfer mode for fill when text happens to overlap the highlight area

	        }
	        else
	        {
	            // NON-HIGHLIGHT INLINE TEXT MARKUP
	            s_textMarkupPaint.setColor(markupColor);
	            // need to set this always since we are reusing a shared Pen
	            s_textMarkupPaint.setXfermode(null);
	            // In case the paint is controlled by another view with a different saved stroke width.
	            s_textMarkupPaint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
	        }

	        if (m_frame == null)
	        {
	            assert(false);
	        }
	        else
	        {
				float contentWidth = m_frame.m_width;
				float contentHeight = m_frame.m_height;
	            // Get the Rect in PDF space for the entire mark.
				Rect markRect = textMarkup.getRect();
				if (m_transform == null) m_transform = new Matrix();
				m_transform.reset();	// clear it for reuse
				// Now add transforms such that fill pdf space the the displayed impage size (saved in m_frame)
				m_transform.preTranslate(0- markRect.m_x, 0- markRect.m_y);
				m_transform.postScale(contentWidth/ markRect.m_width, contentHeight/ markRect.m_height);

	            // Iterate through all quadrilaterals in the markup and draw them.
	            for(TextArea quad : quadrilaterals)
	            {
	                // Get the bounding rectangle of the area.
	            	RectF rectF = new RectF(quad.getArea().getRectF());
	            	// Convert the PDF coordinates in pdf space to view coordinates
	            	m_transform.mapRect(rectF);

	                switch (textMarkup.getTextType())
	                {
	                    case FS_Highlight:
	                    	// draw highlight quadrilateral
	                    	canvas.drawRect(rectF, s_textMarkupPaint);
	                        break;

	                    case FS_StrikeOut:
	                        // draw strikeout quadrilateral across the center
	                    	canvas.drawLine(rectF.left, rectF.centerY(), rectF.right, rectF.centerY(), s_textMarkupPaint);
	                    	break;

	                    case FS_Underline:
	                        // draw underlined quadrilateral at the bottom
	                     	canvas.drawLine(rectF.left, rectF.bottom, rectF.right, rectF.bottom, s_textMarkupPaint);
	                        break;

	                    // Types other than the three handled above draw nothing.
	                    default:
	                        // unsupported text markup type
	                        break;
	                }
	            }
	        } // end else if (frame)
	    } // end if (textMarkup)

	} // end onDraw()

	@Override
	public boolean onTap(final float pX, final float pY)
	{
		boolean hit = false;
		TextMarkup textMarkup = getTextMarkup();
	    LinkedList<TextArea> textAreas = textMarkup != null ? textMarkup.getAreas() : null;
	    if (textMarkup != null && textMarkup.getRect() != null && textAreas != null)
	    {
	      Point point = new Point();
	      // The tap is converted into the page's PDF space, so it can be compared with the area
	      // rects directly without m_transform.
	      m_layouter.scaledPDFSpacePointForViewSpacePointOnPage(new Point(pX,pY), textMarkup.getPage(), point);
	      for (TextArea textArea : textAreas)
	      {
	    	    RectF rectF = new RectF(textArea.getArea().getRectF());
	            // if the point is inside any rectangle, we have a hit
	    	    // and hit is never reset while looping.
	            hit = hit || rectF.contains(point.getX(), point.getY());
	      }
	      // Only a hit inside an area reaches the base class, and its answer becomes the result.
	      if (hit)
	      {
	    	  // Now call the super version (display the popup note)
	    	  hit = super.onTap(pX, pY);
	      }
	    }
	    return hit;
	}
}
