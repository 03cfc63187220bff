/*
 * Hooks a view receives through an edit session, and a query for its editing state.
 */
package com.eldator.annotating.editing;

public interface EditableView 
{
    void onEditingStart(boolean selectText);
    void onEditingFinish();
    void onEditingDelete();
    void onEditingModify();
    void onEditingCancel();
    boolean isBeingEdited();
}
