package com.eldator.document;

import com.eldator.document.callbacks.TextChunkCallback;

/**
 * interface implemented by documents and files which are text containers. such
 * containers provide text numbered in chunks
 */
public interface TextChunkContainer {

	// -- methods -- //

	// the asynch "get" method for fetching the text of a chunk; the result is
	// delivered through the callback
	void requestTextInChunk(int chunkNumber, boolean pageSizeOnly,
			TextChunkCallback callbackObj, int tag);

	// returns the number of text chunks in this container
	int getNumberOfTextChunks();

} /* TextChunkContainer */
