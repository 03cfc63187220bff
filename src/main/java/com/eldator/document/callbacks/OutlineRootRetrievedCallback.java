/*
 * Delivers the root OutlineElement of a StructuredTextContainer with a success flag; as an
 * AnnotatableCallback it can be held with the annotation listeners, though its source parameter is
 * not an Annotatable.
 */
package com.eldator.document.callbacks;

import com.eldator.document.StructuredTextContainer;
import com.eldator.model.APA.OutlineElement;

/**<p>Callback indicating the outline root was retrieved.</p>**/
public interface OutlineRootRetrievedCallback extends AnnotatableCallback{
    void onRetrievedOutlineRoot(StructuredTextContainer structuredTextContainer, boolean success, OutlineElement rootOutlineElement);
}
