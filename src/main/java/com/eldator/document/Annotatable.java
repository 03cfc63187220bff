/*
 * Declares request methods for reading, importing, writing back, adding, removing and updating
 * annotations; each takes a callback of an operation-specific type rather than returning a value.
 */
package com.eldator.document;

import com.eldator.document.callbacks.AnnotationAddedCallback;
import com.eldator.document.callbacks.AnnotationRemovedCallback;
import com.eldator.document.callbacks.AnnotationUpdatedCallback;
import com.eldator.document.callbacks.AnnotationsImportedCallback;
import com.eldator.document.callbacks.AnnotationsRemovedCallback;
import com.eldator.document.callbacks.AnnotationsRetrievedCallback;
import com.eldator.document.callbacks.AnnotationsWritebackCallback;
import com.eldator.model.APA.Annotation;

public interface Annotatable 
{
	/**
	 * Only the retrieve and import requests take the boolean cache flag; write-back and remove-all
	 * take just a callback.
	 */
	public void requestAnnotations(boolean invalidateLocallyCachedContent, AnnotationsRetrievedCallback callback);
	public void requestImportAnnotations(boolean invalidateLocallyCachedContent, AnnotationsImportedCallback callback);
	public void requestWritebackAnnotations(AnnotationsWritebackCallback callback);
	public void requestRemoveAllAnnotations(AnnotationsRemovedCallback callback);
	/**
	 * The single-annotation requests each pass one Annotation together with a callback typed to
	 * that operation.
	 */
	public void requestAddAnnotation(Annotation faNote, AnnotationAddedCallback callback);
	public void requestRemoveAnnotation(Annotation a, AnnotationRemovedCallback callback);
	public void requestUpdateAnnotation(Annotation a, AnnotationUpdatedCallback callback);
}
