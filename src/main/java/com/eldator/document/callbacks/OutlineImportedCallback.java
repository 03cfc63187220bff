/*
 * Listener for an outline import on a StructuredTextContainer, reporting only whether it
 * succeeded.
 */
package com.eldator.document.callbacks;

import com.eldator.document.StructuredTextContainer;

/**
 * Callback indicating outline was imported
 */
public interface OutlineImportedCallback {
    void onOutlineImported(StructuredTextContainer structuredTextContainer, boolean wasSuccess);
}
