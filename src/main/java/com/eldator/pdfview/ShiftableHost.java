/*
 * Contract for hosts that shift by an offset and later return.
 */
package com.eldator.pdfview;

public interface ShiftableHost {
    public void shiftAway(float offsetX, float offsetY);
    public void shiftBack();
}
