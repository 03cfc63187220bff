/*
 * Frameable view that ScrollView brings to the front while zooming. ScrollView calls setScrollView
 * and setHoldState(false) when zooming starts, and recycleAllTiles when it hides or removes the
 * view.
 */
package com.eldator.view;

public interface ScrollZoomingView extends Frameable {

    void recycleAllTiles();

    void setScrollView(ScrollView scrollView);

    void setHoldState(boolean holdState);
}
