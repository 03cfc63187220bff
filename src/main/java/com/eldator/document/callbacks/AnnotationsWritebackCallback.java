package com.eldator.document.callbacks;

import com.eldator.document.Annotatable;

/**<p>Callback indicating annotations were written back.</p>**/
public interface AnnotationsWritebackCallback extends AnnotatableCallback{
    /**
     * Reports whether writing annotations back from annotatableObject succeeded.
     */
    void onAnnotationWriteback(Annotatable annotatableObject, boolean wasSuccess);
}
