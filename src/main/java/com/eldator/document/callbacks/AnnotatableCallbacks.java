package com.eldator.document.callbacks;

/**
 * All callbacks associated with annotations
 *
 * <p>They all share the AnnotatableCallback marker interface.
 *
 * @see AnnotatableCallback
 * @see AnnotationsImportedCallback
 * @see AnnotationsWritebackCallback
 * @see AnnotationsRetrievedCallback
 * @see AnnotationAddedCallback
 * @see AnnotationUpdatedCallback
 * @see AnnotationRemovedCallback
 * @see AnnotationsRemovedCallback
 */
public interface AnnotatableCallbacks extends AnnotationsImportedCallback, AnnotationsWritebackCallback, AnnotationsRetrievedCallback, AnnotationAddedCallback, AnnotationUpdatedCallback, AnnotationRemovedCallback, AnnotationsRemovedCallback {}
