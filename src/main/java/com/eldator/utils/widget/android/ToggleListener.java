/*
 * Callbacks that ToggleableToolbarButton calls with itself after it has turned on or off.
 */
package com.eldator.utils.widget.android;

import android.view.View;

public interface ToggleListener {
    public void onToggleOn (View v);

    public void onToggleOff (View v);
}
