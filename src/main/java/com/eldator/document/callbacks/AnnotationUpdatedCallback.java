/*
 * Single-method listener for an attempt to update one annotation; the success flag lets one method
 * report both outcomes.
 */
package com.eldator.document.callbacks;

import com.eldator.document.Annotatable;
import com.eldator.model.APA.Annotation;

/**<p>Callback indicating an annotation was updated.</p>**/
public interface AnnotationUpdatedCallback extends AnnotatableCallback {
    void onUpdateAnnotation(Annotatable annotatableObject, boolean success, Annotation annotation);
}
