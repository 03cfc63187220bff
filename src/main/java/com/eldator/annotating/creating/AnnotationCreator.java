/*
 * Pairs an AnnotationCreatingView with an inflated ribbon of controls, and holds the colour used
 * for new annotations. Subclass constructors call initializeWithACV and then initializeRibbon, and
 * activate and deactivate depend on both having run. activate attaches the creating view, sizes it
 * to the annotating view's content frame and shows the ribbon. deactivate hides the ribbon and
 * deactivates the view, which finishes any pending annotation. A colour picked in the ribbon's
 * picker is stored in m_annotatingColor, painted on the colour button and pushed to the creating
 * view's paint.
 */
package com.eldator.annotating.creating;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.ui.animation.AnimationSlidingPanel;
import com.eldator.utils.dialog.android.UIColorPicker.ColorPickerDialog;
import com.eldator.view.Frameable;
import com.rendavan.iannotate.R;

public abstract class AnnotationCreator {
    // opaque red
    private static final int DEFAULT_COLOR = 0xFFFF0000;

    private AnnotatingPDFView m_annotatingView;

    private int m_annotatingColor;

    private AnimationSlidingPanel m_ribbonPanel;
    private LinearLayout m_ribbonContent;
    private Button m_doneButton;
    private Button m_colorButton;
    private ViewGroup m_ribbonRoot;

    private AnnotationCreatingView m_annotationCreatingView;

    private ColorPickerDialog m_colorDialog;

    public void activate() {
        // The frame is copied again on every activation, so the creating view matches the
        // content's current size; the content view must implement Frameable or the cast throws.
        m_annotationCreatingView.activate();
        m_annotationCreatingView.getFrame().update(((Frameable)getAnnotatingView().getContentView()).getFrame());
        showRibbonPanel();
    }

    public void deactivate() {
        // The ribbon is hidden before the view is deactivated, and that deactivation hands any
        // pending annotation to the document.
        hideRibbonPanel();
        m_annotationCreatingView.deactivate();
    }

    public AnnotationCreator(AnnotatingPDFView av) {
        setAnnotatingView(av);
        setAnnotatingColor(DEFAULT_COLOR);
    }

    public void initializeWithACV(AnnotationCreatingView acv) {
        // Requires the annotating view's content view to be Frameable; setAnnotationCreatingView
        // applies the stored colour to the paint again before storing the view.
        acv.getFrame().update(((Frameable)getAnnotatingView().getContentView()).getFrame());
        acv.updatePaintColor(getAnnotatingColor());
        setAnnotationCreatingView(acv);
    }

    public AnnotatingPDFView getAnnotatingView() {
        return m_annotatingView;
    }

    public void setAnnotatingView(AnnotatingPDFView annotatingView) {
        m_annotatingView = annotatingView;
    }

    public void finishCurrentAnnotation() {
        m_annotationCreatingView.finishCurrentAnnotation();
    }

    public void onColorPickerOK(int color) {
        m_annotationCreatingView.updatePaintColor(color);
        // Only the paint colour changes, so the view is invalidated to redraw its content with the
        // new colour.
        m_annotationCreatingView.invalidate();
    }

    private void updateColorButton(int color) {
        // RoundRectShape takes eight radii, an x and a y for each of the four corners; all are set
        // to the same dimension, and with no inset the shape is filled solid with the colour.
        float[] radius = new float[8];
        Context ctx = getAnnotatingView().getContext();
        for (int i = 0; i < 8; i++) {
            radius[i] = ctx.getResources().getDimension(R.dimen.radius);
        }
        ShapeDrawable colorButtonBackground = new ShapeDrawable();
        colorButtonBackground.setShape(new RoundRectShape(radius, null, null));
        colorButtonBackground.getPaint().setColor(color);
        // Set this button's background
        m_colorButton.setBackgroundDrawable(colorButtonBackground);
    }

    /**
     * The layout is inflated without a parent. The panel must contain R.id.ribbon_type_button, and
     * the ribbon must contain R.id.color_button and R.id.done_button, or findViewById returns null
     * and the next call on the result throws.
     */
    protected void initializeRibbon(int layoutID, int ribbonPanelID,
            int ribbonID, int cornerIconID) {
        // inflate the ribbon panel
        m_ribbonRoot = (ViewGroup) LayoutInflater.from(
                getAnnotatingView().getContext()).inflate(layoutID, null);
        m_ribbonPanel = (AnimationSlidingPanel) m_ribbonRoot
                .findViewById(ribbonPanelID);
        // inflate the ribbon
        m_ribbonContent = (LinearLayout) m_ribbonPanel.findViewById(ribbonID);
        // set the proper icon in the corner
        setRibbonCornerIcon(cornerIconID);
        // set the color button
        m_colorButton = (Button) m_ribbonContent
                .findViewById(R.id.color_button);
        m_colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentColor = getAnnotatingColor();
                // The picker opens on the creator's current colour.
                m_colorDialog = new ColorPickerDialog(v, currentColor,
                        new ColorPickerDialog.OnColorChangeListener() {

                            @Override
                            public void onOk(ColorPickerDialog dialog, int color) {
                                // Picking the same colour changes nothing; a new colour updates
                                // the stored value and paint, repaints the button and invalidates
                                // the creating view.
                                if (color != getAnnotatingColor()) {
                                    setAnnotatingColor(color);
                                    updateColorButton(color);
                                    onColorPickerOK(color);
                                }
                            }

                            @Override
                            public void onCancel(ColorPickerDialog dialog) {

                            }
                        });
                m_colorDialog.show();
            }
        });

        // Shows the starting colour, the default red, on the button before any pick.
        updateColorButton(getAnnotatingColor());
        // set the done button
        m_doneButton = (Button) m_ribbonContent
                .findViewById(R.id.done_button);
        m_doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving creation is delegated to the annotating control rather than done here.
                m_annotatingView.getAnnotatingControl().returnToReadMode();
            }
        });
    }

    protected void showRibbonPanel() {
        // show adds the root and then toggles the panel, while hide toggles first and then removes
        // the root; each calls toggle once, so the two are expected to alternate.
        m_annotatingView.addView(m_ribbonRoot);
        m_ribbonPanel.toggle();
    }

    protected void hideRibbonPanel() {
        m_ribbonPanel.toggle();
        m_annotatingView.removeView(m_ribbonRoot);
    }

    public AnimationSlidingPanel getRibbonPanel() {
        return m_ribbonPanel;
    }

    public LinearLayout getRibbon() {
        return m_ribbonContent;
    }

    private void setRibbonCornerIcon(int resourceId) {
        Button annotationTypeIcon = (Button) m_ribbonPanel
                .findViewById(R.id.ribbon_type_button);
        annotationTypeIcon.setBackgroundResource(resourceId);
    }

    public int getAnnotatingColor() {
        return m_annotatingColor;
    }

    public void setAnnotatingColor(int annotatingColor) {
        m_annotatingColor = annotatingColor;
        /*
         * if the annotationCreatingView is already set update the paint's color
         * else the new color will be set when the annotationCreatingView is set
         */
        if (m_annotationCreatingView != null) {
            m_annotationCreatingView.updatePaintColor(annotatingColor);
        }
    }

    public AnnotationCreatingView getAnnotationCreatingView() {
        return m_annotationCreatingView;
    }

    public void setAnnotationCreatingView(
            AnnotationCreatingView annotationCreatingView) {
        // The colour is pushed before the view is stored, and a null view throws here.
        annotationCreatingView.updatePaintColor(m_annotatingColor);
        m_annotationCreatingView = annotationCreatingView;
    }
}
