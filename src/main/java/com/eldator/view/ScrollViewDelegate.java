package com.eldator.view;

import com.eldator.model.Point;

/**
 * Receives scroll, tap, zoom and draw events from a ScrollView. Tap coordinates are in content
 * space.
 */
public interface ScrollViewDelegate {
    void scrollViewDidScroll(ScrollView view, Point deltaOffset);

    void scrollViewWasTapped(ScrollView view, float x, float y);

    void scrollViewDidBeginZooming(ScrollView view);

    /**
     * Returning null reuses the view from the previous zoom, if there is one.
     */
    ScrollZoomingView viewForZoomingInScrollView(ScrollView view);

    void scrollViewDidDraw(ScrollView view);

    /**
     * Informs the delegate that zooming just ended.
     * Returns whether the ScrollView may hide the zooming view;
     * the delegate can return false in order to hold onto the
     * zooming view.
     */
    boolean scrollViewDidEndZooming(ScrollView view);
}
