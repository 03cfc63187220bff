/*
 * Lazily opens one SQLite-backed engine holding three data models, then loads the single
 * AnnotateApplication object from it or creates and stores a new one. The engine, the model and
 * the registered annotator and library activities live in static fields, shared across instances
 * for the life of the process. Activities register and unregister themselves so finish() can close
 * whichever are open. onCreate installs a crash handler on the main thread that wraps the one
 * already there.
 */
package com.rendavan.iannotate.application;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.eldator.fixedStrings.k;
import com.eldator.iannotate.filemanager.LibraryActivity;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.model.AA.AnnotateApplication;
import com.eldator.model.AA.AnnotateInterface;
import com.eldator.model.AA.AnnotateSettings;
import com.eldator.model.AA.DataModel;
import com.eldator.model.ModelBasedApplication;
import com.eldator.model.ModelObject;
import com.eldator.model.SQLiteEngine;

import java.io.File;

public class iAnnotateApplication extends Application implements ModelBasedApplication {
	/**
	 * Set by the register calls and cleared only when that same instance unregisters.
	 */
	static private iAnnotateActivity s_iaa;
	static private LibraryActivity s_lib;
	static private SQLiteEngine s_appEngine;
	static private AnnotateApplication s_appModel;

	/*
	 * (non-Javadoc)
	 * @see com.eldator.model.ModelBasedApplication#getApplicationEngine()
	 */
	@Override
	public SQLiteEngine getApplicationEngine() {
		// Initialize the engine if it is not already
		if (s_appEngine == null) {
			Context context = this.getApplicationContext();
			try {
				// Database file app.db inside the app's private "Models" directory, mode 0 being
				// private access.
				String path = context.getDir("Models", 0) + File.separator + "app.db";
				s_appEngine = new SQLiteEngine(context, path);
				s_appEngine.addModel(new DataModel());
				s_appEngine.addModel(new com.eldator.model.APV.DataModel());
				s_appEngine.addModel(new com.eldator.model.AU.DataModel());
				if (!s_appEngine.setup()) {
					assert (false);
				}
			} catch (Exception e) {
				// If any step throws, s_appEngine is reset to null and the next call tries again.
				s_appEngine = null;
				Log.e(getClass().toString(), "Could not load models.  Caught exception: " + e);
			}
		}
		return s_appEngine;
	}

	/*
	 * (non-Javadoc)
	 * @see com.eldator.model.ModelBasedApplication#getApplicationModel()
	 */
	@Override
	public ModelObject getApplicationModel() {
		// Create the model if it is not already
		if (s_appModel == null) {
			try {
				// Looks up the one stored object of this type; a failure is logged and falls
				// through to creating a fresh object.
				s_appModel = (AnnotateApplication) getApplicationEngine().singleObjectOfType(k.FS_AAAnnotateApplication);
			} catch (Exception e) {
				Log.e(getClass().toString(), "Could not init models.  Will not be able to persist state.  Caught exception: " + e);
			}
			// Covers both a missing stored object and a failed lookup; the new object gets fresh
			// interface and settings parts and is persisted only if the engine opened.
			if (s_appModel == null) {
				s_appModel = new AnnotateApplication();
				s_appModel.setTheInterface(new AnnotateInterface());
				s_appModel.setSettings(new AnnotateSettings());
				if (s_appEngine != null) {
					try {
						s_appEngine.addObject(s_appModel);
						s_appEngine.saveModel();
					} catch (Exception e) {
						Log.e(getClass().toString(), "Could not add AnnotateApplication object to model.  Caught exception: " + e);
					}
				}
			}
		}
		return s_appModel;
	}

	/*
	 * (non-Javadoc)
	 * @see com.eldator.model.ModelBasedApplication#saveApplicationModel()
	 */
	@Override
	public void saveApplicationModel() {
		assert (s_appModel != null);

		try {
			// Errors are only logged, so callers get no signal that saving failed.
			this.getApplicationEngine().saveModel();
		} catch (Exception e) {
			Log.e(getClass().toString(), "Could not save application model.  Caught exception: " + e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Application#onCreate()
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Thread main = Thread.currentThread();
		// Passing the previous handler lets it still run after the crash report is offered.
		main.setUncaughtExceptionHandler(new iAnnotateUncaughtExceptionHandler(this, main.getUncaughtExceptionHandler()));
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.i(this.getClass().getName(), "on Low Memory");
	}

	public void registerAnnotatorActivity(iAnnotateActivity iaa) {
		s_iaa = iaa;
	}

	public void unregisterAnnotatorActivity(iAnnotateActivity iaa) {
		// Identity check, so a stale activity unregistering late leaves a newer registration in
		// place.
		if (s_iaa == iaa)
			s_iaa = null;
	}

	public void registerLibraryActivity(LibraryActivity lib) {
		s_lib = lib;
	}

	public void unregisterLibraryActivity(LibraryActivity lib) {
		if (s_lib == lib)
			s_lib = null;
	}

	public void finish() {
		// Annotator first, then library; each step is skipped if nothing is registered.
		finishAnnotator();
		finishLibrary();
	}

	public void finishAnnotator() {
		if (s_iaa != null)
			s_iaa.finish();
	}

	public void finishLibrary() {
		if (s_lib != null)
			s_lib.finish();
	}
}
