package com.eldator.document;

import com.eldator.document.callbacks.BookmarksRetrievedCallback;
import com.eldator.document.callbacks.OutlineImportedCallback;
import com.eldator.document.callbacks.OutlineRootRetrievedCallback;
import com.eldator.model.APA.OutlineElement;

/**
 * interface implemented by text chunk containers whose text is structured by
 * an outline and bookmarks
 */
public interface StructuredTextContainer extends TextChunkContainer {

	// -- methods -- //

	// the asynch "get" method for the outline root. the callback passed by the
	// caller will eventually receive the outline root
	void requestOutlineRoot(OutlineRootRetrievedCallback callbackObj);

	// asynchronously imports the outline and bookmarks and reports the result
	// through the callback
	void requestImportOutlineAndBookmarks(boolean force, OutlineImportedCallback callbackObj);

	// gets the document's bookmarks list and returns it through the callback
	// passed by the client
	void requestBookmarks(BookmarksRetrievedCallback callbackObj);

	// tries to find the parent of this element
	OutlineElement parentElementOf(OutlineElement elem);

} /* StructuredTextContainer */
