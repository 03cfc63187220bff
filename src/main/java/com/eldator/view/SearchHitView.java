/*
 * View that outlines one search hit as a yellow rounded rectangle and keeps the hit's page index
 * and rectangle for whoever handles it. A click dispatches a Command with FS_searchHitTapped and
 * this view. Its measured size comes from its frame, and onDraw shifts the frame to the view's own
 * origin before drawing.
 */
package com.eldator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.eldator.fixedStrings.k;
import com.eldator.model.Point;
import com.eldator.model.Rect;
import com.eldator.utils.dispatch.android.Command;

public class SearchHitView extends View implements Frameable {
    /**
     * One Paint shared by every instance, set up once in the static block below.
     */
    private static final Paint s_paint = new Paint();

    protected Rect m_frame = null;
    protected Rect m_hitRect;
    protected int m_searchHitPageIndex;

    static {
        s_paint.setAntiAlias(true);
        s_paint.setStyle(Paint.Style.STROKE);
        s_paint.setStrokeWidth(4.0f);
        s_paint.setColor(Color.YELLOW);
    }

    //==============================================================================

    public SearchHitView(Context context, int searchHitPageIndex, Rect hitRect) {
        super(context);
        m_hitRect = hitRect;
        m_searchHitPageIndex = searchHitPageIndex;
        setWillNotDraw(false);

        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                (new Command(k.FS_searchHitTapped, v)).dispatch();
            }
        });
    }

    //==============================================================================
    //  Frameable methods
    //==============================================================================

    public Rect getFrame() {
        if (null == m_frame)
            m_frame = new Rect();
        return m_frame;
    }

    //==============================================================================
    // methods
    //==============================================================================

    public Rect getSearchHitRect() {
        return m_hitRect;
    }

    public int getSearchHitPageIndex() {
        return m_searchHitPageIndex;
    }

    /**
     * Grows the frame by a fraction about its center: x=100 and width=40 with percentage 0.5 give
     * x=90 and width=60, and height works the same way. It reads m_frame directly, so the frame
     * must already exist through getFrame or a subclass.
     */
    public void expand(float percentage) {
        m_frame.m_x -= 0.5f * percentage * m_frame.m_width;
        m_frame.m_width *= 1.0f + percentage;
        m_frame.m_y -= 0.5f * percentage * m_frame.m_height;
        m_frame.m_height *= 1.0f + percentage;
    }

    //==============================================================================
    // Drawable methods
    //==============================================================================

    protected void onDraw(Canvas canvas) {
        // get the current origin. It will be some (x,y) pair that
        // represents the location of the view relative to this view's parent.
        Point myOrigin = getFrame().getOrigin();
        // Translates by minus the frame origin to turn the frame into view-local coordinates, so a
        // frame at (90, 20) sized 60x30 is drawn at (0, 0) to (60, 30).
        Matrix xfrm = new Matrix();
        xfrm.reset();
        xfrm.preTranslate(0 - myOrigin.getX(), 0 - myOrigin.getY());
        RectF drawRect = getFrame().getRectF();
        xfrm.mapRect(drawRect);
        canvas.drawRoundRect(drawRect, 4.0f, 4.0f, s_paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses m_frame directly, as expand does, so the frame must exist before measuring; the
        // float size is truncated to int.
        setMeasuredDimension((int)m_frame.getWidth(), (int)m_frame.getHeight());
    }
}
