package com.eldator.document.callbacks;

import android.graphics.RectF;

import com.eldator.document.TextChunkContainer;

/**<p>Callback indicating text was retrieved for a chunk of a page.</p>**/
public interface TextChunkCallback {
    /**
     * Reports text for a chunk of pageNumber, together with its rectangles, cancel flag and
     * reason.
     */
    void onTextRetrievedForChunk(TextChunkContainer textChunkContainer, int pageNumber, boolean wasCancelled, String retrievedText, RectF[] rectsOfRetrievedText, int reason);
}
