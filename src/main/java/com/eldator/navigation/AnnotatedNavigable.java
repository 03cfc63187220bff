/*
 * Contract for requesting an annotation of a given type for a Destination, with the result
 * delivered through a callback.
 */
package com.eldator.navigation;

import com.eldator.document.callbacks.ObjectOfTypeRetrievedCallback;
import com.eldator.fixedStrings.k;

public interface AnnotatedNavigable
{
	void requestAnnotationForNavigation( k annotationType, Destination navigateTo, boolean includePrecedingInPage, ObjectOfTypeRetrievedCallback callback );
}
