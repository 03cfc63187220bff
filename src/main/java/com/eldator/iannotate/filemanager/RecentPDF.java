package com.eldator.iannotate.filemanager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.eldator.document.Document;
import com.eldator.utils.dialog.android.FileExplorerDialog.FileExplorerListItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Lists the most recently opened PDFs, newest first, read from the "iAnnotate" shared preferences.
 */
public class RecentPDF extends FileViewFragment
{

	@Override
	public void onAttach(Activity activity){
		
		super.onAttach(activity);
		
	}    
        
	@Override
    public void onActivityCreated (Bundle savedInstanceState){
		
		// Runs after the activity exists, because getRecentFiles needs getActivity() for the
		// preferences.
		super.onActivityCreated(savedInstanceState);
		//fill the list of recently opened pdf
		fillList(getRecentFiles());
		
		
	}    
       
	//get the 20 of the most recently accessed pdf 
	private ArrayList<FileExplorerListItem> getRecentFiles()
	{
		
		//the shared prefs that will hold the list of recently accessed pdf
		SharedPreferences prefsObjs = getActivity().getSharedPreferences("iAnnotate", 0);
		
		// Every preference entry is read as file path to access time. All values must be mutually
		// comparable, or building the TreeSet below throws.
		Map<String,Object> recent20Map = new LinkedHashMap<String,Object>();
		// Keys and values are taken from two getAll() calls. The lookup below assumes both lists
		// come back in the same order.
		ArrayList<String> keys = new ArrayList<String>(prefsObjs.getAll().keySet());
		//get the list of times
		List<Object> values = new ArrayList<Object>(prefsObjs.getAll().values());
		
		// The TreeSet sorts times ascending and collapses equal times into one entry.
		Object[] sortedTimes = new TreeSet<Object>(values).toArray();

		int pos = sortedTimes.length;
		int count = 0;
		// Walks from the largest time down and stops after 20. The LinkedHashMap keeps that
		// newest-first order.
		while(pos >0 && count < 20)
		{
			recent20Map.put(keys.get(values.indexOf(sortedTimes[--pos])),
					          sortedTimes[pos]);
			count++;
		}
				
		ArrayList<FileExplorerListItem> result = new ArrayList<FileExplorerListItem>();

		//this list will be used to get previews
		ArrayList<FileExplorerListItem> toGetPreviews = new ArrayList<FileExplorerListItem>();  

		//retrieve the filenames with the right path;
		for(String filepath : recent20Map.keySet())
		{
			File f = new File(filepath);
			// Paths whose file no longer exists are dropped, so fewer than 20 items can be
			// returned.
			if(f.exists())
			{
					FileExplorerListItem item = FileExplorerListItem.getListItemWithFile(f.getName(), f.getAbsolutePath());
					toGetPreviews.add(item);
					result.add(item);
			}
		}
		
		// Previews are requested once, starting with the newest item's path and passing the whole
		// list.
		if(!toGetPreviews.isEmpty())
				Document.requestDocumentPreview(getActivity(), toGetPreviews.get(0).getPath(), DEFAULT_PREVIEW_PAGE, DEFAULT_PREVIEW_SCALE, this, toGetPreviews);
		
		return result;
	}
		/**
		 * Rebuilds the whole list from the preferences.
		 */
		@Override
		public void doRefresh() {
			
			fillList(getRecentFiles());
			
		}
	
}
