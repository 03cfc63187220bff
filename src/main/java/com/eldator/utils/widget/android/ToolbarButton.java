package com.eldator.utils.widget.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image button of a toolbar. Its image is usually a state list, so the View's enabled, pressed
 * and selected states change how it looks; the selected flag is the on (lit) state of
 * ToggleableToolbarButton.
 */
public class ToolbarButton extends ImageView {

    //==============================================================================
    // construction
    //==============================================================================

    public ToolbarButton(Context context) {
        super(context);
    }

    public ToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
