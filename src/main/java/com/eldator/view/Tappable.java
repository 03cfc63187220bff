package com.eldator.view;

/**
 * ScrollView calls onTap only for visible children whose bounds strictly contain the tap.
 * Returning true stops the remaining children and the delegate from seeing it.
 */
public interface Tappable {
    /**
     * Handles a tap occurring within the bounds of the view.
     *
     * @param x The x-coord of the tap in content coordinates.
     * @param y The y-coord of the tap in content coordinates.
     *
     * @return Whether the tap was actioned on.
     */
    boolean onTap (float x, float y);

}
