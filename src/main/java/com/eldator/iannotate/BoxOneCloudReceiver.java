package com.eldator.iannotate;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.eldator.fixedStrings.k;
import com.box.onecloud.android.OneCloudData;

/**
 * BoxOneCloudReceiver implementation that opens Box files in iAnnotateActivity.
 * Viewing additionally passes the k.FS_openReadOnly extra.
 */

public class BoxOneCloudReceiver extends com.box.onecloud.android.BoxOneCloudReceiver{


    /**
     * Starts iAnnotateActivity to edit the file.
     @param oneCloudData The data the activity needs to show the file content.
     */
    @Override
    public void onEditFileRequested(Context context, OneCloudData oneCloudData){
        Log.d(this.getClass().getName(), "BoxOneCloudReceiver.onEditFileRequested()");

        Intent i = new Intent(context, iAnnotateActivity.class);
        // A receiver's Context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required to start
        // an activity from here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The data travels under the FS_oneCloudData key, and iAnnotateActivity must read that
        // same key.
        i.putExtra(k.FS_oneCloudData.toString(), oneCloudData);
        context.startActivity(i);
    }

    /**
     * Creating files is not supported.
     @param oneCloudData The data passed by Box.
     */
    @Override
    public void onCreateFileRequested(Context context, OneCloudData oneCloudData) {
        Log.d(this.getClass().getName(), "BoxOneCloudReceiver.onCreateFileRequested()");
        // The assert only fires when assertions are enabled; otherwise this request is just
        // logged.
        assert(false);
    }

    /**
     * Starts iAnnotateActivity to view the file read-only.
      @param oneCloudData The data the activity needs to show the file content.
     */
    @Override
    public void onViewFileRequested(Context context, OneCloudData oneCloudData) {
        Log.d(this.getClass().getName(), "BoxOneCloudReceiver.onViewFileRequested()");


        Intent i = new Intent(context, iAnnotateActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Only the view path sets this extra; edit and launch open the file without it.
        i.putExtra(k.FS_openReadOnly.toString(), true);
        i.putExtra(k.FS_oneCloudData.toString(), oneCloudData);
        context.startActivity(i);


    }

    /**
     *  Starts iAnnotateActivity when the application is launched from Box, passing the data in the FS_oneCloudData extra.
     * @param context
     * @param oneCloudData
     */
    @Override
    public void onLaunchRequested(Context context, OneCloudData oneCloudData){
        Log.d(this.getClass().getName(), "BoxOneCloudReceiver.onLaunchRequested()");

        // This builds the same intent as onEditFileRequested; the two differ only in the log line.
        Intent i = new Intent(context, iAnnotateActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(k.FS_oneCloudData.toString(), oneCloudData);
        context.startActivity(i);


    }

}
