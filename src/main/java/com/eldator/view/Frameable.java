/*
 * View that exposes a frame rectangle and its screen location, so FramingView can position it and
 * ScrollView can work with it.
 */
package com.eldator.view;

import com.eldator.model.Rect;

public interface Frameable {
    Rect getFrame();
    void getLocationOnScreen(int[] location);
}
