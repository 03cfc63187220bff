/*
 * Callbacks for activity lifecycle stages from creation to destruction, each given the activity
 * concerned; creation also receives the saved state bundle.
 */
package com.rendavan.iannotate.application;

import android.app.Activity;
import android.os.Bundle;

public interface ApplicationComponentLifeCycleCallbacks {

	void onComponentCreated(Activity activity, Bundle savedInstanceState);

	void onComponentStarted(Activity activity);

	void onComponentStopped(Activity activity);

	void onComponentResumed(Activity activity);

	void onComponentPaused(Activity activity);

	void onComponentDestroyed(Activity activity);
}
