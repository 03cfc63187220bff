/*
 * Lists the PDFs found in the iAnnotate folder on external storage, and can seed that folder with
 * a tutorial bundled in the app's assets. Both places build the folder path the same way: the
 * external storage root, a separator, then the localized default folder name. doRefresh makes sure
 * the folder exists before passing it to fillListForDir. onActivityCreated runs doRefresh once, so
 * the view is filled as soon as the activity is ready.
 */
package com.eldator.iannotate.filemanager;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.eldator.fixedStrings.k;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File view listing the PDFs of the default iAnnotate folder on external storage.
 */
public class iAPDF extends FileViewFragment {

	private File m_iADocsDir;
	
  @Override
  public void onAttach(Activity activity) {
   Log.d(this.getClass().toString(), "onAttach");    
   super.onAttach(activity);
   

  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
   Log.d(this.getClass().toString(), "onActivityCreated");  
   
   super.onActivityCreated(savedInstanceState);
   // Fills the view on creation with the same code that a later refresh uses.
   doRefresh();   
   
  }
    
    
    @Override
    public void doRefresh() {    
  	 //first check if file exists
  	 File iADocsDir = new File(new StringBuilder(Environment.getExternalStorageDirectory().toString())
  	                                                             .append(File.separator)
  	                                                             .append(k.getLocalizedString(getActivity(),k.FS_defaultiAnnotateFolder)).toString());
			//create iannotate dir if it doesn't exist
  	 boolean result = iADocsDir.exists();
  	 
			if(!result)
			{
				// mkdir creates only the last path element, so it fails if the storage root is
				// missing or not writable. In that case the list is left untouched and a warning
				// is logged.
				result = iADocsDir.mkdir();
			}
			if(result)
			    fillListForDir(iADocsDir);
			else
				Log.w(this.getClass().getName(), "iADocs dir does not exist and fails to be created");
    }     
        
     
    /**
     * Copy the getting Started tutorial from assets to sdcard.
     * @param context
     */
    public static void copyFromAssets(Context context)
     {
    	 AssetManager assetManager = context.getAssets();

    	 String[] files = null;
    	 try {
    	     files = assetManager.list("");
    	 } catch (IOException e) {
    	     Log.e("iAPDF copyFromAssets", e.toString());
    	 }
    	 for(String filename : files) {

    	     //Only get files that is equal to the k.FS_gettingStarted   	     
    	     if(filename.equalsIgnoreCase(k.getLocalizedString(context, k.FS_gettingStarted)))
    	     {
    	             // The copy goes into the iAnnotate folder under the asset's own name. The
    	             // folder must already exist, as doRefresh ensures; otherwise the output
    	             // stream cannot be opened and the exception is only logged.
    	             try {
    	               InputStream in = assetManager.open(filename);
    	               OutputStream out = new FileOutputStream(
    	            		   new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator)
    	            		                     .append(k.getLocalizedString(context,k.FS_defaultiAnnotateFolder)).append(File.separator)
    	            		                     .append(filename).toString());
    	                copyFile(in, out);
    	                in.close();
    	                out.flush();
    	                out.close();
    	            } catch(Exception e) {
    	                Log.e("iAPDF copyFromAssets", e.toString());
    	            }       
    	     }
    	 }
     }
    
     
     private static void copyFile(InputStream in, OutputStream out) throws IOException {
    	    byte[] buffer = new byte[1024];
    	    int read;
    	    // Writes only the count just read, because the last chunk is usually shorter than the
    	    // 1024-byte buffer; read returns -1 at the end of the stream.
    	    while((read = in.read(buffer)) != -1){
    	      out.write(buffer, 0, read);
    	    }
	}  
    
    
    
    
}
