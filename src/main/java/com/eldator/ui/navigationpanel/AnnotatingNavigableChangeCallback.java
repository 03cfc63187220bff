/*
 * Hands a listener a document together with the annotating PDF view that shows it.
 */
package com.eldator.ui.navigationpanel;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.document.Document;

public interface AnnotatingNavigableChangeCallback {
	void onAnnotatingNavigableChanged(Document document, AnnotatingPDFView view);
}
