/*
 * Controls one edit session on an EditableView: start, finish, cancel or delete.
 */
package com.eldator.annotating.editing;

public interface Editing 
{
	void startEditing(EditableView editableView, boolean selectText);
	void finishEditing();
	void cancelEditing();
	void delete();
	EditableView getEditableView();
}
