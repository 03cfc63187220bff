/*
 * Callbacks a ToolboxPopupController makes when shown, touched and dismissed.
 */
package com.eldator.ui.toolbar;

public interface ToolboxCallbacks
{
	public void onToolboxShown(ToolboxPopupController tpc);
	public void onToolboxTouched(ToolboxPopupController tpc);
	public void onToolboxDismissed(ToolboxPopupController tpc);
}
