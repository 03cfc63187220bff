package com.eldator.document;

import com.eldator.document.callbacks.ThumbnailCallback;

/**
 * interface implemented by documents and files which are formatted into
 * numbered pages and can provide thumbnails of them
 */
public interface ThumbnailContainer {

	// -- methods -- //

	// the asynch "get" method for a thumbnail of a page at the given scale; the
	// result is delivered through the callback
	void requestThumbnailForPage(int page, float scale,
			ThumbnailCallback callbackObj, Object tag);

	// returns the number of pages in this document
	int getNumberOfPages();

} /* ThumbnailContainer */
