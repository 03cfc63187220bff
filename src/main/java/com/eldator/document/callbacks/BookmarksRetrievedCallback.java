/*
 * Delivers the bookmarks of a StructuredTextContainer as an ArrayList of ModelObject with a
 * success flag; unlike the annotation listeners it does not extend AnnotatableCallback.
 */
package com.eldator.document.callbacks;

import com.eldator.document.StructuredTextContainer;
import com.eldator.model.ModelObject;

import java.util.ArrayList;

/**
 * Callback indicating that bookmarks were retrieved
 */
public interface BookmarksRetrievedCallback{
    void onRetrievedBookmarks(StructuredTextContainer structuredTextContainer, boolean success, ArrayList<ModelObject> bookmarks);
}
