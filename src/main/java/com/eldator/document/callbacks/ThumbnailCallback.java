package com.eldator.document.callbacks;

import android.graphics.Bitmap;

import com.eldator.document.ThumbnailContainer;

/**
 * Callback indicating that a thumbnail for a page was rendered.
 */
public interface ThumbnailCallback {
    /**
     * requestData arrives as a plain Object, so implementers must cast it themselves.
     */
    void onRetrievedPageThumbnail(ThumbnailContainer thumbnailContainer, int pageNumber, float scale, Bitmap thumbnail, Object requestData);
}
