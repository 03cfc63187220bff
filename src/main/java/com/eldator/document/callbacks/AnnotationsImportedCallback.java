/*
 * Listener for an annotation import on an Annotatable; the boolean tells whether the import
 * succeeded.
 */
package com.eldator.document.callbacks;

import com.eldator.document.Annotatable;

/**<p>Callback indicating annotations were imported.</p>**/
public interface AnnotationsImportedCallback extends AnnotatableCallback{
    void onAnnotationsImported(Annotatable annotatableObject, boolean wasSuccess);
}
