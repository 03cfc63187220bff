package com.eldator.iannotate.filemanager;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * File view browsing the folders and PDFs of the whole external storage, starting at its root,
 * with a breadcrumb trail of the folders entered.
 */
public class AllPDF extends FileViewFragment {

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Log.d(this.getClass().toString(), "onActivityCreated");

    super.onActivityCreated(savedInstanceState);

    // The root is the first crumb; entering a folder adds the next one. showBreadCrumb runs
    // before the first fill, since fillList scrolls the trail only once it is shown.
    File root = Environment.getExternalStorageDirectory();
    showBreadCrumb(root);
    fillListForDir(root);
  }

  /**
   * Lists the folder being shown again, so the trail stays where it is. Before anything has been
   * shown, the external storage root is listed.
   */
  @Override
  public void doRefresh() {
    File dir = getCurrentDirectory();
    if (dir == null) {
      dir = Environment.getExternalStorageDirectory();
    }
    fillListForDir(dir);
  }
}
