/*
 * Wraps an AlertDialog with an icon, a title and a message, and forwards OK and Cancel clicks to a
 * listener. The dialog is built once in the constructor, and show displays it.
 */
package com.eldator.utils.dialog.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rendavan.iannotate.R;

public class ChoiceDialog {

	private OnUserInputListener m_listener;
	private AlertDialog m_dialog;
	
	public ChoiceDialog(Activity activity, int icon, int title, String message, OnUserInputListener listener){
		m_listener = listener;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setIcon(icon)
        .setTitle(title)
        .setMessage(message);
		
		// Without a listener no OK or Cancel button is added, so the dialog shows only its icon,
		// title and message.
		if (m_listener != null) {			
			builder.setPositiveButton(R.string.dialogOK, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// ChoiceDialog.this is passed instead of the DialogInterface, so the
						// listener receives the same wrapper it was registered with.
						m_listener.onOk(ChoiceDialog.this);
					}   								
			})
			.setNegativeButton(R.string.dialogCancel, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						m_listener.onCancel(ChoiceDialog.this);
					}   								
			});
		}	
		
		m_dialog = builder.create();
	}
	
	// Show the dialog (modeless)
	public void show() { m_dialog.show(); }
	
	// Listener interface
    public interface OnUserInputListener {
        void onOk(ChoiceDialog dialog);
        
        // If dialog was canceled
        void onCancel(ChoiceDialog dialog);
    }
    

}
