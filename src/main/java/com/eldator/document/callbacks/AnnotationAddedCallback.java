/*
 * Single-method listener for an attempt to add one annotation; the success flag lets one method
 * report both outcomes.
 */
package com.eldator.document.callbacks;

import com.eldator.document.Annotatable;
import com.eldator.model.APA.Annotation;

/**
 * Callback indicating an annotation was added
 */
public interface AnnotationAddedCallback extends AnnotatableCallback{
    void onAddAnnotation(Annotatable annotatableObject, boolean success, Annotation annotation);
}
