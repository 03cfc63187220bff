/*
 * Listener for fetching one ModelObject from an Annotatable, paired with a success flag.
 */
package com.eldator.document.callbacks;

import com.eldator.document.Annotatable;
import com.eldator.model.ModelObject;

public interface ObjectOfTypeRetrievedCallback{
    void onRetrieveObjectOfType(Annotatable annotatableObject, boolean wasSuccess, ModelObject serializedObject);
}
