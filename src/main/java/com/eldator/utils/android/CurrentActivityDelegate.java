/*
 * Lets a caller ask another object for the Activity currently in use.
 */
package com.eldator.utils.android;

import android.app.Activity;

public interface CurrentActivityDelegate {
	Activity getCurrentActivity();
}
