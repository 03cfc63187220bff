package com.eldator.annotating.creating;

import android.view.View;
import android.widget.ImageButton;

import com.eldator.annotating.AnnotatingPDFView;
import com.rendavan.iannotate.R;

/**
 * Freehand tool. It adds undo and redo buttons to the common ribbon.
 */
public class InkCreator extends AnnotationCreator {
    private ImageButton m_undoButton;

    private ImageButton m_redoButton;

    public InkCreator(AnnotatingPDFView av) {
        super(av);

        initializeWithACV(new InkCreatingView(av));

        // inflate the Ribbon
        initializeRibbon(R.drawable.pencil_icon);
    }

    /**
     * Uses the freehand layout, whose ribbon must also contain undo_button and redo_button.
     */
    private void initializeRibbon(int cornerIconResourceId) {
        super.initializeRibbon(R.layout.freehand_tool_ribbon,
                R.id.freehand_ribbon_panel, R.id.freehand_tool_ribbon,
                cornerIconResourceId);
        // inflate additional controls
        // set the undo button
        m_undoButton = (ImageButton) getRibbon().findViewById(R.id.undo_button);
        m_undoButton.setOnClickListener(new View.OnClickListener() {
            // The cast holds because the constructor installs an InkCreatingView. Installing
            // another view type would break both buttons.
            @Override
            public void onClick(View v) {
                // force the InkCreatingView to perform the undo action
                ((InkCreatingView) getAnnotationCreatingView()).undo();
            }
        });
        // set the redo button
        m_redoButton = (ImageButton) getRibbon().findViewById(R.id.redo_button);
        m_redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // force the InkCreatingView to perform the redo action
                ((InkCreatingView) getAnnotationCreatingView()).redo();
            }
        });
    }

}
