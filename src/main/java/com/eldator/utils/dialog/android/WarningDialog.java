/*
 * Shows a one-button AlertDialog with an icon, a title and a message, and reports the OK click to
 * a listener, passing this wrapper instead of the DialogInterface.
 */
package com.eldator.utils.dialog.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.rendavan.iannotate.R;

public class WarningDialog {

	private OnUserInputListener m_listener;
	private AlertDialog m_warningDialog;	
	
	public WarningDialog(Activity activity, int icon, int title, String message, OnUserInputListener listener){
		m_listener = listener;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
        .setIcon(icon)
        .setTitle(title)
        .setMessage(message);
		
		// With no listener no OK button is added, so the dialog carries only its icon, title and
		// message.
		if (m_listener != null) {			
			builder.setPositiveButton(R.string.dialogOK, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						m_listener.onOk(WarningDialog.this);
					}   								
			});
		}	
		
		m_warningDialog = builder.create();
	}
	
	// Show the dialog (modeless)
	public void show() { m_warningDialog.show(); }
	
	// Listener interface
    public interface OnUserInputListener {
        void onOk(WarningDialog dialog);
    }
}
