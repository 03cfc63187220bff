/*
 * Builds a text markup tool. The constructor hands a TextMarkupCreatingView to the base creator,
 * then picks a ribbon layout, panel and icon by markup type and wires the ribbon's undo and redo
 * buttons to that view.
 */
package com.eldator.annotating.creating;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.fixedStrings.k;
import com.rendavan.iannotate.R;

public class TextMarkupCreator extends AnnotationCreator {

    private ImageButton m_undoButton, m_redoButton;
    /**
     * The creating view must be installed before the ribbon, since the button listeners cast
     * getAnnotationCreatingView() to TextMarkupCreatingView.
     */
    public TextMarkupCreator(AnnotatingPDFView pdfView, k textMarkupType) {
        super(pdfView);
        initializeWithACV(new TextMarkupCreatingView(pdfView, textMarkupType));
        initializeRibbon(textMarkupType);
    }

    private void initializeRibbon(k textMarkupType) {
        // Only the highlight case sets an annotating color here; underline and strikeout set none
        // in this method.
        switch(textMarkupType) {
            case FS_Highlight:
                super.setAnnotatingColor(Color.YELLOW);
                super.initializeRibbon(R.layout.highlight_tool_ribbon, R.id.highlight_ribbon_panel, R.id.highlight_tool_ribbon, R.drawable.highlighter_icon);
                break;
            case FS_Underline:
                super.initializeRibbon(R.layout.underline_tool_ribbon, R.id.underline_ribbon_panel, R.id.underline_tool_ribbon, R.drawable.underline_icon);
                break;
            case FS_StrikeOut:
                super.initializeRibbon(R.layout.strikeout_tool_ribbon, R.id.strikeout_ribbon_panel, R.id.strikeout_tool_ribbon, R.drawable.strikeout_active);
                break;
        }
        // This lookup relies on super.initializeRibbon having just built the ribbon from the
        // chosen layout, which must contain undo_button and redo_button.
        m_undoButton = (ImageButton)getRibbon().findViewById(R.id.undo_button);
        m_undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextMarkupCreatingView)getAnnotationCreatingView()).undo();
            }
        });
        m_redoButton = (ImageButton)getRibbon().findViewById(R.id.redo_button);
        m_redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextMarkupCreatingView)getAnnotationCreatingView()).redo();
            }
        });
    }
}
