/*
 * Builds an AlertDialog that holds one EditText and reports either the entered text or a
 * cancellation to an OnTextEditListener. A single DialogEventsListener handles the OK and Cancel
 * buttons, the dialog's cancel event and key presses in the text field. show opens the dialog and
 * then shows or hides the soft keyboard. It records that choice in m_isKeyboardVisible, so the
 * cancel path knows whether to toggle the keyboard away.
 */
package com.eldator.utils.dialog.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.rendavan.iannotate.R;

public class TextEditDialog {

	private OnTextEditListener m_listener;
	private EditText m_editText;
	private AlertDialog m_textEntryDialog;
	private Activity m_activity;
	/**
	 * show sets this flag, and it is cleared when the back key reaches the text field; only
	 * onCancel reads it.
	 */
	private boolean m_isKeyboardVisible;
	
	private static final int MAX_NUMERIC_INPUT_LENGTH = 6;
	
	public TextEditDialog(Activity activity, int icon, int title, String initialText, OnTextEditListener listener){
		m_activity = activity;
		m_listener = listener;
		
		// Set up the input
		m_editText = new EditText(activity);
		m_editText.setText(initialText);
		
		DialogEventsListener eventsListener = new DialogEventsListener();
		
		// Set up the dialog
		m_textEntryDialog  = new AlertDialog.Builder(activity)
			.setIcon(icon)
			.setTitle(title)
			.setInverseBackgroundForced(true)
			.setView(m_editText)
			.setPositiveButton(R.string.dialogOK, eventsListener)
			.setNegativeButton(R.string.dialogCancel, eventsListener)
			.create();
		// A cancel by the back key or by an outside touch does not go through onClick, so this
		// listener is what reports those cancels to the caller.
		m_textEntryDialog.setOnCancelListener(eventsListener);
		m_editText.setOnKeyListener(eventsListener);
	}
	
	public void setEditTextProperties(int gravity, int minHeightInPixel, int maxLines){
		m_editText.setGravity(gravity);
		m_editText.setMinHeight(minHeightInPixel);
		m_editText.setMaxLines(maxLines);
	}
	
	public void setEditTextDefaultProperties(){
		setEditTextProperties(Gravity.CENTER_HORIZONTAL, 180, 6);
	}
	
	public void setText(String text){
		m_editText.setText(text);
	}
	
	public void setTextSelected(){
		m_editText.selectAll();
	}
	
	public void show(){
		show(true);
	}
	
	public void setSingleLine(){
		m_editText.setSingleLine();
	}
	
	public void setPasswordOnly(){
		m_editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	public void setCanceledOnTouchOutside(boolean setCancel){
		m_textEntryDialog.setCanceledOnTouchOutside(setCancel);
	}
	
	public void setTitle(String title){
		m_textEntryDialog.setTitle(title);
	}
	
	public void setIcon(int rId){
		m_textEntryDialog.setIcon(rId);
	}
	
	public void setInputTypeToNumbersOnly(){
		m_editText.setInputType(android.text.InputType.TYPE_CLASS_NUMBER);
		InputFilter maxLengthFilter = new InputFilter.LengthFilter(MAX_NUMERIC_INPUT_LENGTH);
		// setFilters replaces any filters already on the field, so the six-character length cap
		// becomes the only one.
		m_editText.setFilters(new InputFilter[]{maxLengthFilter});
	}
	
	public void show(boolean showKeyboardImmediately){
		// The dialog is shown first so that the EditText has a window token for the keyboard calls
		// below.
		m_textEntryDialog.show();
		
		// Set the input method mode
		InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(m_activity.INPUT_METHOD_SERVICE);
		if(showKeyboardImmediately){
			// The keyboard is marked visible so that a later cancel knows to toggle it back.
			imm.toggleSoftInput(2, 0);
			m_isKeyboardVisible = true;
		}
		else{
			imm.hideSoftInputFromWindow(m_editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			m_isKeyboardVisible = false;
		}
	}
	
    public interface OnTextEditListener {
        void onOk(TextEditDialog dialog, String text);
        
        // If dialog was canceled
        void onCancel(TextEditDialog dialog);
    }
    
    /***************************************************************************
	 * @class DialogEventsListener - listens for ok and cancel button clicks in the Alert Dialog, and also listens for the back button event and sends
	 * 			a cancel event if applicable.
	 * 
	 */
	private class DialogEventsListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener, View.OnKeyListener{
		@Override
		public void onClick(DialogInterface dialog, int which){
			switch(which){
				case DialogInterface.BUTTON_POSITIVE:
					// With no listener the click does nothing beyond the dialog's own dismissal,
					// and the keyboard is not hidden.
					if(m_listener != null){
						InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(m_activity.INPUT_METHOD_SERVICE);
						// The keyboard is hidden before the callback, so the caller gets control
						// with it already closed.
						imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
						m_listener.onOk(TextEditDialog.this, m_editText.getText().toString());
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					if(m_listener != null){
						InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(m_activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(m_editText.getWindowToken(), 0);
						m_listener.onCancel(TextEditDialog.this);
					}
					break;
			}
		}
		
		@Override
		public void onCancel(DialogInterface dialog) {
			if(m_listener != null){
				// A back press has already made onKey clear this flag, so the keyboard is toggled
				// only when the cancel came some other way, such as an outside touch.
				if(m_isKeyboardVisible){
					InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(m_activity.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, 0);
				}
				m_listener.onCancel(TextEditDialog.this);
			}
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(keyCode == KeyEvent.KEYCODE_BACK){
				// Keep track if the soft keyboard is up so we can hide it just before the dialog is dismissed
				m_isKeyboardVisible = false;
			}
			// Returning false leaves the key unconsumed, so back still reaches the dialog and
			// cancels it through onCancel.
			return false;
		}
	}
}
