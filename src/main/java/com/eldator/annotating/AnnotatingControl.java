/*
 * Tracks whether the annotating PDF view is reading, creating an annotation or editing one, and
 * turns dispatched tool and navigation commands into changes between these modes. engage builds
 * the creators and the editor before it registers the inner handler, so the handler methods find
 * them in place once commands can arrive. Each tool command goes through
 * handleAnnotationToolToggle, which picks a creator via switchCreator, activates or deactivates
 * it, and tells observers which creator type was left. Entering or leaving READ dispatches a
 * started or ended command, so other parts can follow the mode.
 */
package com.eldator.annotating;

import com.eldator.annotating.creating.AnnotationCreator;
import com.eldator.annotating.creating.BookmarkCreator;
import com.eldator.annotating.creating.InkCreator;
import com.eldator.annotating.creating.NoteCreator;
import com.eldator.annotating.creating.TextMarkupCreator;
import com.eldator.annotating.editing.AnnotationEditor;
import com.eldator.annotating.editing.EditableView;
import com.eldator.fixedStrings.k;
import com.eldator.utils.dispatch.android.Command;

import java.util.Observable;

import junit.framework.Assert;

/**
 * Switches the annotating view between its modes: reading, creating annotations
 * with one of the creator tools, and editing an existing annotation.
 * Observers are notified with the creator type whenever a creator tool is left.
 */
public class AnnotatingControl extends Observable {
	
	private enum Mode {CREATE, READ, EDIT}
	
	private final CommandHandler m_commandHandler = new CommandHandler();
	private AnnotationCreator m_currentCreator;
	private AnnotationEditor m_currentEditor;
	private AnnotatingPDFView m_annotatingView;
	/**
	 * Starts as READ; after construction only setCurrentMode changes it, which keeps the read-mode
	 * start and end commands paired with each change.
	 */
	private Mode m_currentMode; 
	/**
	 * Holds k.FS_INVALID when no tool is selected; otherwise it holds the last toggled tool value,
	 * which switchCreator maps to a creator.
	 */
	private k m_currentCreatorType;
	
	private InkCreator m_inkCreator;
	private NoteCreator m_noteCreator;
	private BookmarkCreator m_bookmarkCreator;
	private TextMarkupCreator m_highlightCreator;
	private TextMarkupCreator m_underlineCreator;
	private TextMarkupCreator m_strikeoutCreator;
	
	/**
	 * Does nothing when the mode is unchanged, so entering READ twice dispatches
	 * FS_readModeStarted once; the ended command is sent before the field changes and the started
	 * one after.
	 */
	private void setCurrentMode(Mode newMode)
	{
		if( m_currentMode != newMode )
		{
			if( m_currentMode == Mode.READ )
				new Command(k.FS_readModeEnded,null).dispatch();
			m_currentMode = newMode;
			if( m_currentMode == Mode.READ )
				new Command(k.FS_readModeStarted,null).dispatch();
		}
	}
	
	public AnnotatingControl(AnnotatingPDFView annotatingView)
	{
		m_annotatingView = annotatingView;
		m_currentCreatorType = k.FS_INVALID;
		m_currentMode = Mode.READ;
	}
	
	
	/**
	 * Builds one creator per tool plus the single editor reused for every edit; the three
	 * text-markup creators differ only by their markup value.
	 */
	private void initialize()
	{
		m_inkCreator = new InkCreator(m_annotatingView);
		m_noteCreator = new NoteCreator(m_annotatingView);
		m_bookmarkCreator = new BookmarkCreator(m_annotatingView);
		m_highlightCreator = new TextMarkupCreator(m_annotatingView,k.FS_Highlight);
		m_underlineCreator = new TextMarkupCreator(m_annotatingView,k.FS_Underline);
		m_strikeoutCreator = new TextMarkupCreator(m_annotatingView,k.FS_StrikeOut);
		m_currentEditor = new AnnotationEditor(m_annotatingView);
	}

	/**
	 * This method is meant to handle a toggle request for all tools intended for annotation mode. These consist of:
	 *   -Ink Editor
	 *   -Note Editor
	 *   -Text Markup Tools
	 *   -Bookmark tool
	 * @param toggledTool The tool that has been newly requested
	 */
	private synchronized void handleAnnotationToolToggle(k toggledTool)
	{
		// Example: in READ with pencil selected, toggling pencil skips the reselect and
		// reactivates the ink creator; toggling note instead notifies observers with the pencil
		// value, switches to the note creator and enters CREATE.
		switch (m_currentMode) {
			case CREATE:
				Assert.assertTrue(m_currentCreatorType != k.FS_INVALID);
				//We are already in annotation mode, so a tool toggle means a toggling between annotation tools
				if( m_currentCreator != null ) 
					m_currentCreator.deactivate(); 
				// Toggling the active tool a second time turns it off: its creator was just
				// deactivated, so the view falls back to reading.
				if( m_currentCreatorType == toggledTool )
				{
					setCurrentMode(Mode.READ);
					break;
				}
				else
				{
					// Observers get the tool being left before the type is replaced by the new
					// one.
					setChanged();
					notifyObservers(m_currentCreatorType);
					m_currentCreatorType = toggledTool;
					switchCreator();
					if (m_currentCreator != null) 
						m_currentCreator.activate(); 
					else {
						//no creator to activate, so go back to reading
						setCurrentMode(Mode.READ);
					}
				}
			break;
			// An edit in progress is finished first so creating and editing do not overlap, then
			// handling continues as from reading.
			case EDIT:
				m_currentEditor.finishEditing();
				//fall through
			case READ:
				if(m_currentCreatorType != toggledTool)
				{
					if( m_currentCreatorType != k.FS_INVALID )
					{
						setChanged();
						notifyObservers(m_currentCreatorType);
					}
					m_currentCreatorType = toggledTool;
					switchCreator();
				}
				// CREATE is entered only when the toggled value maps to a creator.
				if (m_currentCreator != null) {
					m_currentCreator.activate();
					setCurrentMode(Mode.CREATE);
				}
			break;
			default: //Should never happen
				Assert.assertTrue(false);
		}
	}
	
	/**
	 * Lets page changes and fitting complete the annotation in progress; outside CREATE it does
	 * nothing.
	 */
	void endAnnotation()
	{
		if( m_currentMode == Mode.CREATE )
			m_currentCreator.finishCurrentAnnotation();
	}

	private void switchCreator()
	{
		// An unmatched value, such as FS_INVALID, leaves m_currentCreator as it was.
		switch (m_currentCreatorType) {
			case FS_pencil:
				m_currentCreator = m_inkCreator;
				break;
			case FS_note:
				m_currentCreator = m_noteCreator;
				break;
			case FS_bookmark:
				m_currentCreator = m_bookmarkCreator;
				break;
			case FS_underline:
				m_currentCreator = m_underlineCreator;
				break;
			case FS_highlight:
				m_currentCreator = m_highlightCreator;
				break;
			case FS_strikeout:
				m_currentCreator = m_strikeoutCreator;
				break;
			default:
				break;
		}
	}
	
	/**
	 * Finishes whichever activity is running and then switches to READ; when already reading,
	 * nothing happens, which lets disengage call it without checking the mode.
	 */
	public void returnToReadMode()
	{
		if( m_currentCreator != null && m_currentMode == Mode.CREATE )
		{
			finishCreating();
			setCurrentMode(Mode.READ);
		}
		else if (m_currentEditor != null && m_currentMode == Mode.EDIT)
		{
			m_currentEditor.finishEditing();
			setCurrentMode(Mode.READ);
		}
	}
	
	public void enterReadMode()
	{
		setCurrentMode(Mode.READ);
	}
	
	public synchronized void startEditing(EditableView editableView, boolean showKeyboard)
	{
		switch (m_currentMode) {
			case EDIT:
				// Asking to edit a different view finishes the current edit first; asking for the
				// same view again is ignored.
				if( editableView != m_currentEditor.getEditableView() )
				{
					m_currentEditor.finishEditing();
					m_currentEditor.startEditing(editableView, showKeyboard);
				}
				break;
			case CREATE:
				//currently no support for simultaneous creating and editing
				Assert.assertTrue(k.FS_INVALID == m_currentCreatorType);
				//fall through
			case READ:
				m_currentEditor.startEditing(editableView, showKeyboard);
				setCurrentMode(Mode.EDIT);
				break;
			default: //Should never happen
				Assert.assertTrue(false);
		}
	}

	public boolean isEditing()
	{
		return ( m_currentMode == Mode.EDIT );
	}
	
	public boolean isCreating()
	{
		return ( m_currentMode == Mode.CREATE );
	}
	
	/**
	 * Requires CREATE with a selected tool and clears both creator and type, notifying observers
	 * with the type before it is reset; the mode itself stays CREATE, so returnToReadMode sets
	 * READ right after calling this.
	 */
	public void finishCreating()
	{
		Assert.assertTrue( m_currentMode == Mode.CREATE && m_currentCreatorType != k.FS_INVALID );
		m_currentCreator.deactivate(); 
		m_currentCreator = null;
		setChanged();
		notifyObservers(m_currentCreatorType);
		m_currentCreatorType = k.FS_INVALID;
	}
	
	public void engage()
	{
		initialize();
		m_commandHandler.register();
	}
	
	public void disengage()
	{
		// Unregisters first so no tool command reaches the control while it returns to reading.
		m_commandHandler.unregister();
		returnToReadMode();
	}
	
	// Handlers
	class CommandHandler extends com.eldator.utils.dispatch.android.CommandHandler {
		/**
		 * Navigation commands complete any annotation in progress; fitToWidth does so before
		 * resizing the view.
		 */
		public void nextPage() {
			AnnotatingControl.this.endAnnotation();
		}

		public void prevPage() {
			AnnotatingControl.this.endAnnotation();
		}

		public void gotoPage(Integer parameter) {
			AnnotatingControl.this.endAnnotation();
		}
		
		public void fitToWidth()
		{
			AnnotatingControl.this.endAnnotation();
			m_annotatingView.fitToWidth();
		}
		
		/**
		 * Every tool command shares the same toggle logic, so pressing a tool twice turns it off.
		 */
		public void pencil() {
			handleAnnotationToolToggle(k.FS_pencil);
		}
		
		public void note()
		{
			handleAnnotationToolToggle(k.FS_note);
		}
		
		public void highlight()
		{
			handleAnnotationToolToggle(k.FS_highlight);
		}
		
		public void underline()
		{
			handleAnnotationToolToggle(k.FS_underline);
		}
		
		public void strikeout()
		{
			handleAnnotationToolToggle(k.FS_strikeout);
		}
		
		public void bookmark()
		{
			handleAnnotationToolToggle(k.FS_bookmark);
		}
		
		/**
		 * The parameter is ignored; this command ends creating or editing and returns to reading.
		 */
		public void mega(Object param) {
			AnnotatingControl.this.returnToReadMode();
		}
	}
}
