package com.eldator.utils.dispatch.android;

import android.os.Handler;
import android.os.Looper;

/**
 * A simple class for enqueing messages from non-UI thread to the UI thread
 * <p/>
 * The UiHandler class provides a simple wrapper for the Handler class
 * so that a single shared Handler posts runnables to the UI thread
 */
public class UiHandler {
    private static Handler s_sharedHandler;

    /**
     * Provides a thread-safe method of using one Handler to post
     * runnables to the UI thread
     */
    public static synchronized void post(Runnable runnable) {

        // Created on first use under the class lock, so every caller shares one main-looper
        // handler.
        if (null == s_sharedHandler) {
            s_sharedHandler = new Handler(Looper.getMainLooper());
        }
        s_sharedHandler.post(runnable);
    }
}
