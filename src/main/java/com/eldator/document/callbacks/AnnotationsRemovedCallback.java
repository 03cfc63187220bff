package com.eldator.document.callbacks;

import com.eldator.document.Annotatable;

/**<p>Callback indicating all annotations were removed.</p>**/
public interface AnnotationsRemovedCallback extends AnnotatableCallback {
    /**
     * Reports whether removing every annotation from annotatableObject succeeded.
     */
    void onRemoveAllAnnotations(Annotatable annotatableObject, boolean wasSuccess);
}
