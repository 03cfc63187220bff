/*
 * Joins the four document callbacks for retrieved, added, updated and removed annotations into one
 * interface, so a single object receives each result.
 */
package com.eldator.annotating;

import com.eldator.document.callbacks.AnnotationAddedCallback;
import com.eldator.document.callbacks.AnnotationRemovedCallback;
import com.eldator.document.callbacks.AnnotationUpdatedCallback;
import com.eldator.document.callbacks.AnnotationsRetrievedCallback;

public interface AnnotatorCallbacks
extends AnnotationsRetrievedCallback, AnnotationAddedCallback, AnnotationUpdatedCallback, AnnotationRemovedCallback {

}
