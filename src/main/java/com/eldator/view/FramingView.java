/*
 * ViewGroup that places its children by their own frames rather than by layout params, so it
 * accepts only Frameable children. Its own measured size is its frame's width and height, and each
 * child is laid out at its frame's origin with the child's measured size. When the parent is a
 * ScrollView, the screen location it reports is shifted by that ScrollView's content offset.
 */
package com.eldator.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.eldator.model.Point;
import com.eldator.model.Rect;

public class FramingView extends ViewGroup implements  Frameable {

    /**
     * Created on demand by getFrame unless a subclass assigns it first.
     */
    protected Rect m_frame;

    //==============================================================================

    public FramingView(Context context) {
        super(context);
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
    //  ViewGroup methods
    //==============================================================================

    public boolean isChild(View v) {
        return (-1 != indexOfChild(v));
    }

    @Override
    public void addView(View child, int index, LayoutParams params) {

        // A null or non-Frameable child is never passed on to the super addView; the same check
        // repeats in every addView overload below.
        if (null != child && (child instanceof Frameable))
            super.addView(child, index, params);
        else
            assert(false);
    }

    @Override
    public void addView(View child, LayoutParams params) {
        if (null != child && (child instanceof Frameable))
            super.addView(child, params);
        else
            assert(false);
    }

    @Override
    public void addView(View child, int index) {
        if (null != child && (child instanceof Frameable))
            super.addView(child, index);
        else
            assert(false);
    }

    @Override
    public void addView(View child) {
        if (null != child && (child instanceof Frameable))
            super.addView(child);
        else
            assert(false);
    }

    @Override
    public void addView(View child, int width, int height) {
        if (null != child && (child instanceof Frameable))
            super.addView(child, width, height);
        else
            assert(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Children are measured against this view's own specs, and onLayout uses their
            // measured sizes as their extents.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        // The float size is truncated, so for example a frame width of 120.7 measures as 120.
        setMeasuredDimension((int)getFrame().getWidth(), (int)getFrame().getHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        measureChildren(r - l, b - t);

        final int count = getChildCount();

        for (int i = 0; i < count; i ++) {
            View child = getChildAt(i);
            // The cast holds because addView admits only Frameable children. A frame origin of
            // (10.9, 5) and a measured size of 50x20 give layout(10, 5, 60, 25).
            final Rect rect = ((Frameable) child).getFrame();
            // xfrm the child
            child.layout((int)rect.getX(), (int)rect.getY(), (int)rect.getX() + child.getMeasuredWidth(), (int)rect.getY() + child.getMeasuredHeight());
        }
    }

    @Override
    public void getLocationOnScreen(int[] location) {
        super.getLocationOnScreen(location);
        ViewParent parent = getParent();
        // Subtracts the ScrollView's content offset, truncated to int. For example, screen x 300
        // with an offset of 120.5 gives 300 - 120 = 180.
        if (parent instanceof ScrollView) {
            Point offset = ((ScrollView)parent).getContentOffset();
            // Only interested in the ints.
            location[0] -= (int)offset.m_x;
            location[1] -= (int)offset.m_y;
        }
    }
}
