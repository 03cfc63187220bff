/*
 * Single-method listener for an attempt to remove one annotation; the success flag lets one method
 * report both outcomes.
 */
package com.eldator.document.callbacks;

import com.eldator.document.Annotatable;
import com.eldator.model.APA.Annotation;

/**<p>Callback indicating an annotation was removed.</p>**/
public interface AnnotationRemovedCallback extends AnnotatableCallback {
    void onRemoveAnnotation(Annotatable annotatableObject, boolean success, Annotation annotation);
}
