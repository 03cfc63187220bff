/*
 * Joins structured text access with annotation requests, adding a combined annotation-and-outline
 * import and a retrieval limited to an IntRange of chunks.
 */
package com.eldator.document;

import com.eldator.document.callbacks.AnnotationsImportedCallback;
import com.eldator.document.callbacks.AnnotationsRetrievedCallback;
import com.eldator.document.callbacks.OutlineImportedCallback;
import com.eldator.utils.IntRange;

public interface AnnotatableStructuredTextContainer extends StructuredTextContainer, Annotatable {
	/**
	 * Takes two callbacks, one for annotations and one for the outline.
	 */
	public void requestImportAnnotationsAndOutline(boolean invalidateLocallyCachedContent, AnnotationsImportedCallback annotationsCallback, OutlineImportedCallback outlineCallback);
	public void requestAnnotationsForChunkRange(IntRange range, boolean invalidateLocallyCachedAnnotations, AnnotationsRetrievedCallback callback);
}
