/*
 * A plain stand-in for the Box OneCloud SDK, written for this project: the Box app and its SDK
 * can't be had here. It holds only what the app uses, and its action names and extra key are
 * this stand-in's own.
 */
package com.box.onecloud.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the broadcasts with which Box hands a file to the app, and routes each action to the
 * matching callback with the intent's OneCloudData (null when the intent carries none).
 */
public abstract class BoxOneCloudReceiver extends BroadcastReceiver {

    public static final String ACTION_EDIT_FILE = "com.box.onecloud.android.action.EDIT_FILE";
    public static final String ACTION_CREATE_FILE = "com.box.onecloud.android.action.CREATE_FILE";
    public static final String ACTION_VIEW_FILE = "com.box.onecloud.android.action.VIEW_FILE";
    public static final String ACTION_LAUNCH = "com.box.onecloud.android.action.LAUNCH";

    /** The extra holding the OneCloudData of the file. */
    public static final String EXTRA_ONE_CLOUD_DATA = "com.box.onecloud.android.extra.ONE_CLOUD_DATA";

    public abstract void onEditFileRequested(Context context, OneCloudData oneCloudData);

    public abstract void onCreateFileRequested(Context context, OneCloudData oneCloudData);

    public abstract void onViewFileRequested(Context context, OneCloudData oneCloudData);

    public abstract void onLaunchRequested(Context context, OneCloudData oneCloudData);

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        OneCloudData oneCloudData = intent.getParcelableExtra(EXTRA_ONE_CLOUD_DATA);
        if (ACTION_EDIT_FILE.equals(action)) {
            onEditFileRequested(context, oneCloudData);
        } else if (ACTION_CREATE_FILE.equals(action)) {
            onCreateFileRequested(context, oneCloudData);
        } else if (ACTION_VIEW_FILE.equals(action)) {
            onViewFileRequested(context, oneCloudData);
        } else if (ACTION_LAUNCH.equals(action)) {
            onLaunchRequested(context, oneCloudData);
        } else {
            Log.w(BoxOneCloudReceiver.class.getName(), "ignoring unknown action " + action);
        }
    }
}
