/*
 * Creates, sizes and draws the on-page view for one PDF annotation, and lets it be edited. The
 * static factory picks a subclass from the annotation's type and attaches the host view. Each
 * instance sizes itself from the rectangle the page layouter computes for its annotation. A tap
 * asks the annotating control to start editing, and the editing callbacks then set or clear the
 * being-edited flag and redraw through the host. While that flag is set, onDraw strokes a
 * translucent blue outline with the shared Paint, which only viewForAnnotation creates.
 */
package com.eldator.annotating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.eldator.annotating.editing.EditableView;
import com.eldator.annotating.editing.PopupEditor;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.Bookmark;
import com.eldator.model.APA.Ink;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.model.APA.Text;
import com.eldator.model.APA.TextMarkup;
import com.eldator.model.Rect;
import com.eldator.pdfview.PDFPageLayout;
import com.eldator.view.Frameable;
import com.eldator.view.FramingView;
import com.eldator.view.Tappable;

public abstract class AnnotationView extends FramingView implements Frameable, Tappable, EditableView, PopupEditor.Target{
	
	/**
	 * Shared by every view; built on the first factory call and used only to draw the edit
	 * outline.
	 */
	private static Paint s_annoPaint = null;
	/**
	 * Half-opaque blue for the selection outline.
	 */
	final private static int ANNO_RECT_SELECT_COLOR = Color.argb(0x7F, 0x00, 0x33, 0xFF);
	final private static float ANNO_RECT_STROKE_WIDTH = 3F; 
	
	/**
	 * Returns null for any annotation type without a case here, and only views it creates get a
	 * host, which doInvalidate relies on to redraw.
	 */
	public static AnnotationView viewForAnnotation(Context context, Annotation annot, PDFPageLayout layouter, AnnotatingControl ac, View host)
	{
		if(s_annoPaint == null)
		{
			s_annoPaint = createAnnoPaint();
		}
		AnnotationView av = null;
		switch(annot.getType())
		{
		case FS_APABookmark:
			av = new BookmarkView(context, (Bookmark)annot, layouter, ac);
			break;
		case FS_APAText:
			av = new NoteView(context, (Text)annot, layouter, ac);
			break;
		
		case FS_APATextMarkup:
			av = new TextMarkupView(context, (TextMarkup)annot, layouter, ac);
			break;
		case FS_APAInk:
			av = new InkView(context, (Ink)annot, layouter, ac);
			break;
		default:
		}
		if (av != null)
			av.m_host = host;

		
		return av;
		
		
	}
	
	/**
	 * Yellow for highlights; red for underline, strike-out, bookmarks, notes and ink; black for
	 * any other type or markup kind.
	 */
	public static int defaultAndroidColorForAnnotation(Annotation annot)
	{
		switch(annot.getType())
		{
		case FS_APABookmark:
		case FS_APAText:
		case FS_APAInk:
			return Color.RED;
		case FS_APATextMarkup:
			switch(((TextMarkup)annot).getTextType())
			{
			case FS_Highlight:
				return Color.YELLOW;
			case FS_Underline:
			case FS_StrikeOut:
				return Color.RED;
			default:
				return Color.BLACK;
				
			}
		default:
			return Color.BLACK;
		}
	}
	
	protected Rect m_frame = null;
	protected Annotation m_annotation;
	protected PDFPageLayout m_layouter;
	private AnnotatingControl m_annotatingControl;
	protected RectF m_rectF;
    private boolean m_isBeingEdited;

    public AnnotationView(Context context, Annotation annot, PDFPageLayout layouter, AnnotatingControl ac) {
		super(context);
		m_annotation = annot;
		m_layouter = layouter;
		m_annotatingControl = ac;
		// Sizing the frame here means m_rectF is already set before onDraw can first run.
		updateFrame();
		// Clears the skip-drawing flag so onDraw is called and the edit outline can appear.
		setWillNotDraw(false);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {	
        if(isBeingEdited()) {
            canvas.drawRect(m_rectF, s_annoPaint);   
        }
	}
	
	/**
	 * Always consumes the tap; a tap on a view already being edited does nothing more.
	 */
	public boolean onTap(float x, float y) {
		if(!isBeingEdited()) {    
            m_annotatingControl.startEditing(this, false);
        }
        return true;
	}
	
	protected void updateFrame()
	{
		// The layouter writes the annotation's view-space rectangle into the frame in place.
		m_layouter.viewSpaceRectForAnnotation(m_annotation, getFrame());
	    // The outline is inset from the frame edges: a 100 by 40 frame gives RectF(1, 1, 98, 38).
	    m_rectF = new RectF(1F, 1F, getFrame().getWidth() - 2F, getFrame().getHeight() - 2F);
	}
		
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Recomputes the frame on every measure so the view tracks the layouter's current
		// rectangle, and the measure specs are ignored.
		updateFrame();
		setMeasuredDimension((int) m_frame.getWidth(), (int) m_frame.getHeight());
	}
	public void setLayouter(PDFPageLayout layouter)
	{
		m_layouter = layouter;
	}
	
	@Override
	public Rect getFrame() {
		// Created lazily so the constructor's updateFrame call has a rectangle to fill.
		if (m_frame == null)
			m_frame = new Rect();
		return m_frame;
	}
	public k getAnnotationType() {
		return m_annotation.getType();
	}
	
	public Annotation getAnnotation()
	{
		return m_annotation;
	}
	
	
	public void doInvalidate() {
        m_host.invalidate();
    }
	
	private View m_host;
	
	@Override
    public void onEditingStart(boolean started) {
        // A false start leaves the flag and the drawing unchanged.
        if(started) {        
            m_isBeingEdited = true;
            doInvalidate();
        }
    }

    @Override
    public boolean isBeingEdited() {
        return m_isBeingEdited;
    }

    @Override
    public void onEditingDelete() {
    }

    @Override
    public void onEditingModify() {
        doInvalidate();
    }

    @Override
    public void onEditingCancel() {
        // Clearing the flag before redrawing removes the outline on the next draw.
        m_isBeingEdited = false;
        doInvalidate();
    }

    @Override
    public void onEditingFinish() {
        m_isBeingEdited = false;
        doInvalidate();
    }

    @Override
    public String getText() {
        // Markup annotations expose their contents and bookmarks their name; other types return
        // null here and updateText ignores them.
        if(m_annotation instanceof MarkupAnnotation) {
            return ((MarkupAnnotation)m_annotation).getContents();
        }
        else if(m_annotation instanceof Bookmark) {
            return ((Bookmark)m_annotation).getName();
        }
        return null;
    }

    @Override
    public void updateText(String text) {
        if(m_annotation instanceof MarkupAnnotation) {
            ((MarkupAnnotation)m_annotation).setContents(text);
        }
        else  if(m_annotation instanceof Bookmark) {
            ((Bookmark)m_annotation).setName(text);
        }
    }
    
    private static Paint createAnnoPaint() {
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setDither(true);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeWidth(ANNO_RECT_STROKE_WIDTH);
        p.setColor(ANNO_RECT_SELECT_COLOR);
        return p;
    }
}
