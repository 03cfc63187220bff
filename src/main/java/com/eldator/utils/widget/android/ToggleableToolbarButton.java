/*
 * Toolbar button whose on/off state is the View's selected flag. toggle reads that flag and calls
 * toggleOn or toggleOff, and each of these sets the flag before telling the optional listener.
 */
package com.eldator.utils.widget.android;

import android.content.Context;
import android.util.AttributeSet;

public class ToggleableToolbarButton extends ToolbarButton {

    /**
     * May be null; then toggling only changes the selected state.
     */
    protected ToggleListener mToggleListener;

    //==============================================================================
    // construction
    //==============================================================================

    public ToggleableToolbarButton(Context context) {
        super(context);
        init();
    }

    public ToggleableToolbarButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleableToolbarButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    //==============================================================================
    // methods
    //==============================================================================

    public void toggle() {
        // isOn reads isSelected, so a button that was selected by other code counts as on here.
        if (isOn())
            toggleOff();
        else
            toggleOn();
    }

    //==============================================================================
    // helper methods
    //==============================================================================

    public void toggleOn() {
        // The flag is set before the callback, so the listener sees isOn() already true. Calling
        // this on a button that is already on still notifies the listener again.
        setSelected(true);
        if (null != mToggleListener)
            mToggleListener.onToggleOn(this);
    }

    public void toggleOff() {
        setSelected(false);
        if (null != mToggleListener)
            mToggleListener.onToggleOff(this);
    }

    public boolean isOn() {
        return isSelected();
    }

    public void setToggleListener (ToggleListener listener) {
        mToggleListener = listener;
    }

    /**
     * Called from each of the three constructors; it has no body.
     */
    private void init() {
    }
}
