package com.eldator.document.callbacks;

import com.eldator.document.Annotatable;
import com.eldator.model.APA.Annotation;
import com.eldator.utils.IntRange;

/**<p>Callback indicating annotations were retrieved for a page range.</p>**/
public interface AnnotationsRetrievedCallback extends AnnotatableCallback {
    /**
     * wasCancelled is passed separately from wasSuccess, so a cancelled request and a failed one
     * can be told apart.
     */
    void onRetrievedAnnotationsForPageRange(Annotatable annotatableObject, boolean wasSuccess, IntRange pageRange, boolean wasCancelled, Annotation[] annotations);
}
