/*
 * Runs the editing of one annotation on a PDF view through a sliding ribbon of buttons.
 * startEditing stores the editable view, syncs the current color and type icon, attaches and
 * slides in the ribbon, and for notes and bookmarks also opens a popup text editor. The ribbon
 * buttons open that popup again, open a color picker that writes into the annotation model, ask to
 * confirm a delete, or return the control to read mode. finishEditing and the confirmed delete
 * both hide the ribbon and ask the document to update or remove the annotation. getAnnotation
 * casts the editable view to AnnotationView, so startEditing must run before any button or getter
 * that reads the annotation.
 */
package com.eldator.annotating.editing;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.annotating.AnnotationView;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Annotation;
import com.eldator.model.APA.Bookmark;
import com.eldator.model.APA.Color;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.model.APA.TextMarkup;
import com.eldator.ui.animation.AnimationSlidingPanel;
import com.eldator.utils.dialog.android.ChoiceDialog;
import com.eldator.utils.dialog.android.UIColorPicker.ColorPickerDialog;
import com.rendavan.iannotate.R;

public class AnnotationEditor implements Editing
{

	// **************************************** INSTANCE FIELDS
	// ****************************************

	private LinearLayout m_ribbonContent;
	private AnimationSlidingPanel m_ribbonPanel;
	private ViewGroup m_ribbonRoot;
	private EditableView m_editableView;
	private AnnotatingPDFView m_annotatingView;
	private ColorPickerDialog m_colorDialog;
	/**
	 * Color last drawn on the color button; it starts at 0, so a first annotation color of 0
	 * leaves the button background as inflated.
	 */
	private int m_currentColor;

	// ****************** EDITOR RIBBON ********************************

	private Button m_colorButton;
	private Button m_annotationTypeIcon;
	private Button m_editTextButton;
	private Button m_deleteButton;
	private Button m_doneButton;

	// ******************************** Constructors ***********************************************************

	public AnnotationEditor(AnnotatingPDFView annotatingPDFView)
	{
		// Must be set before initializeRibbon, which inflates the ribbon with this view's context.
		setAnnotatingView(annotatingPDFView); 
		this.initializeRibbon(R.layout.editor_ribbon, R.id.editor_ribbon_panel, R.id.editor_ribbon);
	}



	// **************************************** Getters and Setters ******************************************************
	
	public AnnotatingPDFView getAnnotatingView()
	{
		return m_annotatingView;
	}

	public void setAnnotatingView(AnnotatingPDFView annotatingPDFView)
	{
		m_annotatingView = annotatingPDFView;
	}

	@Override
	public void startEditing(EditableView editableView, boolean showKeyboard)
	{
		m_editableView = editableView;
		// Depends on m_editableView being assigned just above, since getAnnotationColor reaches
		// the annotation through it.
		this.setCurrentColor(this.getAnnotationColor());
		this.setAnnotationTypeIcon(((AnnotationView)editableView).getAnnotation());
		this.showRibbonPanel();
		k annotationType=((AnnotationView)editableView).getAnnotationType();
		// Notes and bookmarks open the text popup at once, passing showKeyboard through and true
		// as the second flag only for bookmarks.
		if (annotationType == k.FS_APAText|| annotationType==k.FS_APABookmark)
		{
			PopupEditor popupEditor=new PopupEditor((PopupEditor.Target)editableView,(View)editableView,this.getAnnotatingView());
			popupEditor.show(showKeyboard, annotationType==k.FS_APABookmark);

		}

		// The view is told editing started only after the ribbon and any popup are shown.
		editableView.onEditingStart(true);

	}

	@Override
	public EditableView getEditableView()
	{
		return m_editableView;
	}

	@Override
	public void cancelEditing()
	{
	}

	@Override
	public void finishEditing()
	{
		// The ribbon is hidden before the document is asked to store the edited annotation.
		this.hideRibbonPanel();
		m_annotatingView.getDocument().requestUpdateAnnotation(this.getAnnotation(),m_annotatingView);
		m_editableView.onEditingFinish();
	}

	@Override
	public void delete()
	{
		// Nothing is removed here; the delete only runs from the dialog's OK callback, and cancel
		// does nothing.
		new ChoiceDialog(m_annotatingView.getCurrentActivity(), android.R.drawable.ic_dialog_alert,
				k.getLocalizableResourceID(k.FS_alertDialogEntryText),
				k.getLocalizedString(m_ribbonContent.getContext(), k.FS_deleteAnnoDialogWarningMessage), 
				new ChoiceDialog.OnUserInputListener() 
				{
					@Override
					public void onOk(ChoiceDialog dialog)
					{
						onDeleteAnnotationDialogOk();					
					}
					@Override
					public void onCancel(ChoiceDialog dialog)
					{}
				}).show();

	}

	private void onDeleteAnnotationDialogOk()
	{
		// Order matters: the view is told first, the document drops the annotation read through
		// m_editableView, then the view itself is detached and the control goes back to read mode.
		this.hideRibbonPanel();
		m_editableView.onEditingDelete();
		m_annotatingView.getDocument().requestRemoveAnnotation(this.getAnnotation(),m_annotatingView);
		m_annotatingView.removeAnnotationView((AnnotationView)m_editableView);
		m_annotatingView.getAnnotatingControl().enterReadMode();
		
    
	}


	private void updateColorButton(int color)
	{
		// RoundRectShape takes an x and y radius for each of the four corners, hence eight values,
		// all set to the same dimension.
		float rad[]= new float[8];
		Context ctx=getAnnotatingView().getContext(); 
		for(int i=0;i<8;i++)
			rad[i]= ctx.getResources().getDimension(R.dimen.radius);
		ShapeDrawable sh=new ShapeDrawable();
		// Null inset and inner radii give a solid filled rounded rectangle in the picked color.
		sh.setShape(new RoundRectShape(rad,null,null));
		sh.getPaint().setColor(color);
		m_colorButton.setBackgroundDrawable(sh);  
	} 

	private void setAnnotationTypeIcon(Annotation annot)
	{
		k type=annot.getType();
		switch(type)
		{
		case FS_APAInk:
			m_annotationTypeIcon.setBackgroundResource(R.drawable.ink_icon_grey);
			break;
		case FS_APAText:
			m_annotationTypeIcon.setBackgroundResource(R.drawable.note_icon_grey);
			break;
		case FS_APABookmark:
			m_annotationTypeIcon.setBackgroundResource(R.drawable.bookmark_grey);
			break; 
		// Text markup picks its icon from the markup subtype; a type or subtype not listed leaves
		// the current icon unchanged.
		case FS_APATextMarkup:  
			TextMarkup txt=(TextMarkup)annot;
			k tp=txt.getTextType();
			switch(tp)
			{
			case FS_Highlight:
				m_annotationTypeIcon.setBackgroundResource(R.drawable.highlighter_icon_inactive);
				break;
			case FS_Underline:
				m_annotationTypeIcon.setBackgroundResource(R.drawable.underline_icon_inactive);
				break;
			case FS_StrikeOut:
				m_annotationTypeIcon.setBackgroundResource(R.drawable.strikeout_inactive);
				break;
			}
		}
	} 

	protected void initializeRibbon(int layoutID, int ribbonPanelID, int ribbonID)
	{
		// Inflated without a parent; it joins the PDF view only while the ribbon is shown.
		m_ribbonRoot = (ViewGroup) LayoutInflater.from(this.getAnnotatingView().getContext()).inflate(layoutID, null);
		m_ribbonPanel = (AnimationSlidingPanel) m_ribbonRoot.findViewById(ribbonPanelID);

		m_annotationTypeIcon= (Button) m_ribbonPanel.findViewById(R.id.ribbon_type_button);
		m_ribbonContent = (LinearLayout) m_ribbonPanel.findViewById(ribbonID);

		m_editTextButton = (Button) m_ribbonContent.findViewById(R.id.edit_text_button);
		m_editTextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override      
			public void onClick(View v)
			{
				// Notes and other markup supply their contents, bookmarks their name; a null or
				// empty text opens the popup with the keyboard, so an empty note shows it and one
				// holding "abc" does not.
				String text="";
				if(getAnnotation() instanceof MarkupAnnotation)
					text=((MarkupAnnotation)getAnnotation()).getContents();
				if(getAnnotation() instanceof Bookmark)
					text=((Bookmark)getAnnotation()).getName();
				PopupEditor popup=new PopupEditor((PopupEditor.Target)m_editableView,(View)m_editableView,getAnnotatingView());
				popup.show(text==null||text.isEmpty()?true:false,false);
			}
		}); 

		m_colorButton = (Button) m_ribbonContent.findViewById(R.id.color_button);
		m_colorButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final int color = getCurrentColor();
				m_colorDialog = new ColorPickerDialog(v, color, new ColorPickerDialog.OnColorChangeListener()
				{

					@Override
					public void onOk(ColorPickerDialog dialog, int newColor)
					{
						// Acts only on a real change: an annotation without a Color gets a new
						// one, otherwise its Color is updated in place, then the view is
						// invalidated to redraw.
						if (newColor != getCurrentColor())
						{
							setCurrentColor(newColor);
							Annotation anno=getAnnotation();
							if (anno.getColor() == null){
								anno.setColor(Color.colorWithAndroidColor(newColor));
							} else{
								anno.getColor().updateWithAndroidColor(newColor);}
							((AnnotationView)m_editableView).doInvalidate();
						}
					}

					@Override
					public void onCancel(ColorPickerDialog dialog)
					{
					}

				});
				m_colorDialog.show();
			}
		});

		m_deleteButton = (Button) m_ribbonContent.findViewById(R.id.delete_button);
		m_deleteButton.setOnClickListener(new View.OnClickListener()
		{
			@Override      
			public void onClick(View v)
			{
				delete();
			}
		});


		m_doneButton = (Button) m_ribbonContent.findViewById(R.id.done_button);
		m_doneButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Editing ends through the annotating control rather than by calling finishEditing
				// directly.
				m_annotatingView.getAnnotatingControl().returnToReadMode();
			}

		});
	}

	protected void showRibbonPanel()
	{
		// Each show must be paired with hideRibbonPanel, since adding m_ribbonRoot while it
		// already has a parent throws an IllegalStateException.
		m_annotatingView.addView(m_ribbonRoot);
		m_ribbonPanel.toggle();
	}

	protected void hideRibbonPanel()
	{
		m_ribbonPanel.toggle();
		m_annotatingView.removeView(m_ribbonRoot);
	}

	public AnimationSlidingPanel getRibbonPanel()
	{
		return m_ribbonPanel;
	}

	public LinearLayout getRibbon()
	{
		return m_ribbonContent;
	}

	public int getAnnotationColor()
	{
		// An annotation with no stored Color reports the default color for its kind.
		return this.getAnnotation().getColor() == null ? AnnotationView.defaultAndroidColorForAnnotation(this.getAnnotation())
				: this.getAnnotation().getColor().androidColor();
	}	

	public Annotation getAnnotation()
	{
		return ((AnnotationView)this.m_editableView).getAnnotation();
	}

	/**
	 * Expects the annotation to already hold a Color; unlike the picker callback it does not
	 * create one.
	 */
	public void setAnnotationColor(int color)
	{
		((AnnotationView)this.m_editableView).getAnnotation().getColor().updateWithAndroidColor(color);
	}

	public int getCurrentColor()
	{
		return m_currentColor;
	}

	public void setCurrentColor(int currentColor)
	{
		// Skipping an unchanged color avoids rebuilding the button drawable; e.g. reopening a red
		// annotation after a red one leaves the button as it is.
		if (currentColor != m_currentColor)
		{
			this.m_currentColor = currentColor;
			updateColorButton(m_currentColor);
		}
	}

}
