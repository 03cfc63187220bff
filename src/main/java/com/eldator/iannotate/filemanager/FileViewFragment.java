/*
 * Shows one directory as a grid of its subdirectories and PDF files, with an optional breadcrumb
 * strip above it and a long-press menu for copying, moving, emailing, deleting and renaming PDFs.
 * The grid is filled by fillListForDir, which calls getListOfFiles. That method builds the list
 * and starts a chain of preview requests, one file at a time. Each request answers in
 * onRetrievedPageThumbnail, which stores the bitmap on the shared list item and asks for the next
 * file. Breadcrumb views are indexed by m_curDirId and their own view ids, and the click handlers
 * keep the two in step. The grid is only looked up in onActivityCreated, so filling must come
 * after it, and the host activity is cast to LibraryActivity throughout.
 */
package com.eldator.iannotate.filemanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldator.document.Document;
import com.eldator.document.Email;
import com.eldator.document.FileUtils;
import com.eldator.document.ThumbnailContainer;
import com.eldator.document.callbacks.ThumbnailCallback;
import com.eldator.fixedStrings.k;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.utils.dialog.android.ChoiceDialog;
import com.eldator.utils.dialog.android.FileExplorerDialog.FileExplorerDialog;
import com.eldator.utils.dialog.android.FileExplorerDialog.FileExplorerListItem;
import com.eldator.utils.dialog.android.FileExplorerDialog.FileGridViewAdapter;
import com.eldator.utils.dialog.android.TextEditDialog;
import com.eldator.utils.dialog.android.contextmenu.ContextMenuPopupController;
import com.rendavan.iannotate.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FileViewFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, ContextMenuPopupController.ContextmenuCallbacks, ThumbnailCallback 
{
  private   GridView m_filesGridView;
	private   LinearLayout m_folderTitle;
	private   LinearLayout m_curDirLayout;

	/**
	 * Number of breadcrumb views added so far, and also the id given to the next one. Because it
	 * starts at 0 and each crumb's id is assigned from it, a crumb's id equals its child index in
	 * m_curDirLayout as long as that layout starts empty. The current crumb is therefore at index
	 * m_curDirId - 1.
	 */
	private int m_curDirId;

	/**
	 * Set only by showBreadCrumb. It decides whether entering a directory appends a crumb and
	 * whether fillList scrolls the strip to its right end.
	 */
	private boolean m_showBreadCrumb;

	private View m_rootView;
	private HorizontalScrollView m_scrollView;
	/**
	 * Parsed from the fragment tag. It selects the context menu entries and the start folder of
	 * the move dialog.
	 */
	private k m_tabID;

	/**
	 * The IA tab offers no copy-to-iA or move-to-iA entries. Recent and All offer the same seven
	 * entries.
	 */
	private static final k OPTIONS_IA[] = {
	  k.FS_contextMenuCopyto,
	  k.FS_contextMenuMoveto,
	  k.FS_contextMenuEmail,
    k.FS_contextMenuDelete,
    k.FS_contextMenuRename
	};
	
	private static final k OPTIONS_RECENT[] = {
	  k.FS_contextMenuCopytoiA,
	  k.FS_contextMenuMovetoiA,
    k.FS_contextMenuCopyto,
    k.FS_contextMenuMoveto,
    k.FS_contextMenuEmail,
    k.FS_contextMenuDelete,
    k.FS_contextMenuRename
	};

  private static final k OPTIONS_ALL[] = {
      k.FS_contextMenuCopytoiA,
      k.FS_contextMenuMovetoiA,
      k.FS_contextMenuCopyto,
      k.FS_contextMenuMoveto,
      k.FS_contextMenuEmail,
      k.FS_contextMenuDelete,
      k.FS_contextMenuRename
  };
	
	/**
	 * One of the three arrays above, chosen from the tab in onActivityCreated.
	 */
	private k OPTIONS[];
	
	/**
	 * Item last long-pressed, stored even when it is a directory. The menu handler and every
	 * dialog callback read it when they run, not when the dialog opened, so a later long press
	 * changes their target.
	 */
	private FileExplorerListItem m_option;
	
	/**
	 * Every preview request asks for page 0 at half scale.
	 */
	protected final int DEFAULT_PREVIEW_PAGE = 0;
	protected final float DEFAULT_PREVIEW_SCALE = 0.5f;

  /**
   * Null until the first fillListForDir call; onClick compares taps against it.
   */
  private File m_currentDir;
  
  /**
   * Subclasses supply the refresh behaviour; no call to it appears here.
   */
  public abstract void doRefresh();
    
  @Override
  public void onAttach(Activity activity) 
  {
    super.onAttach(activity);
    Log.d(getClass().toString(), "onAttach");
  } 

  @Override
  public void onCreate(Bundle savedInstanceState) 
  {
    Log.d(getTag(), "onCreate");
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
  {
    Log.d(getTag(), "onCreateView");

    // A view is inflated only when there is a container to place it in. m_rootView is kept because
    // initUI looks up its children later.
    View rootView = null;

    if (container != null) {
      m_rootView = inflater.inflate(R.layout.grid_view, null);
      rootView = m_rootView;
    }
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) 
  {
      Log.d(getClass().toString(), "onActivityCreated");

      super.onActivityCreated(savedInstanceState);

      // The fragment must be added with one of the three library tab tags, because
      // getContextMenuOptionsForTab throws for any other tab.
      m_tabID = k.fixedStringForString(getTag());

      // initUI must run before the listeners are attached, since it is what assigns
      // m_filesGridView.
      initUI();

      OPTIONS = getContextMenuOptionsForTab(m_tabID);

      m_filesGridView.setOnItemClickListener(this);
      m_filesGridView.setOnItemLongClickListener(this);         
  }

  @Override
  public void onStart() {
    Log.d(getTag(), "onStart");
    super.onStart();
  }

  @Override
  public void onResume() 
  {
      Log.d(getTag(), "onResume");
      super.onResume();
  }

  @Override
  public void onPause() 
  {
      Log.d(getTag(), "onPause");
      super.onPause();
  }

  @Override
  public void onStop() 
  {
      Log.d(getTag(), "onStop");
      super.onStop();
  }

  @Override
  public void onDestroyView() 
  {
      Log.d(getTag(), "onDestroyView");
      super.onDestroyView();
  }

  @Override
  public void onDestroy() 
  {
      Log.d(getTag(), "onDestroy");

      // Recycles the thumbnails held by the current adapter before the fragment goes away.
      cleanupBitmaps();

      super.onDestroy();
  }

  @Override
  public void onDetach() 
  {
      Log.d(getTag(), "onDetach");
      super.onDetach();
  }
  
  /**
   * Maps a library tab to its context menu entries; any other tab raises a RuntimeException.
   */
  private k[] getContextMenuOptionsForTab(k tabID) 
  {  
      k []options;
      
      switch (tabID) {
    	    case FS_libraryTabRecentFiles:
    	      options = OPTIONS_RECENT;
      	    break;    	      
    	    case FS_libraryTabIAPDFs:
    	      options = OPTIONS_IA;
    	    break;

        case FS_libraryTabAllFiles:
          options = OPTIONS_ALL;
          break;

        default:
              throw new RuntimeException("Invalid tab id: " + tabID);			    	
      }
      return options;
  }  
  
	private void initUI() 
	{
		m_filesGridView = (GridView)m_rootView.findViewById(R.id.MyGrid);
		m_folderTitle = (LinearLayout) m_rootView.findViewById(R.id.folderTitle);
		m_scrollView = (HorizontalScrollView) m_rootView.findViewById(R.id.hScroll);
		m_curDirLayout = (LinearLayout) m_rootView.findViewById(R.id.current_directory_layout);
	}
	
	/**
	 * Walks from file up to the external storage directory, collecting items innermost first, then
	 * renders them outermost first. For /sdcard/a/b with /sdcard as storage, items are [b, a,
	 * sdcard]. The sdcard crumb is drawn directly without an arrow, then a and b are appended
	 * through updateBreadCrumb, so b ends up open. The given file must lie at or below the storage
	 * directory for the walk to stop.
	 */
	public void showBreadCrumb(File file) 
	{
	  m_showBreadCrumb = true;
		ArrayList<FileExplorerListItem> items = new ArrayList<FileExplorerListItem>();
		m_folderTitle.setVisibility(View.VISIBLE);
	
		// File.compareTo compares path strings, so the loop stops only when the spelled path
		// equals the storage path exactly.
		for (;file.compareTo(Environment.getExternalStorageDirectory()) != 0;) {
			items.add(FileExplorerListItem.getListItemWithDir(file.getName(), file.getAbsolutePath(), 0));
			file = new File(file.getParent());
		} 
			
		items.add(FileExplorerListItem.getListItemWithDir(file.getName(), file.getAbsolutePath(), 0));		
		
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fileview_list_item, null);
		((TextView)view.findViewById(R.id.folder_name)).setText(items.get(items.size() - 1).getName());
		((ImageView)view.findViewById(R.id.folder_image)).setBackgroundResource(R.drawable.open_folder);
		((ImageView)view.findViewById(R.id.folder_arrow)).setVisibility(View.GONE);
		view.setOnClickListener(this);    		
		view.setTag(items.get(items.size() - 1));		    		            			
		// The id doubles as this crumb's child index, which onClick uses to truncate the strip.
		view.setId(m_curDirId++);            		            			
		m_curDirLayout.addView(view);		
		
		for (int i = items.size() -2; i >= 0; i--) {
			updateBreadCrumb(items.get(i));
		}
	}

	/**
	 * Needs at least one crumb already present. It swaps the last crumb's icon to closed and
	 * appends the new one with the next id, keeping id and index equal.
	 */
	private void updateBreadCrumb(FileExplorerListItem option) 
	{	
	  // deselect current directory
	  View preView = m_curDirLayout.getChildAt(m_curDirId - 1);
		((ImageView)preView.findViewById(R.id.folder_image)).setBackgroundResource(R.drawable.closed_folder);
	  m_curDirLayout.refreshDrawableState();

		// select next directory
		View viewItem = LayoutInflater.from(getActivity()).inflate(R.layout.fileview_list_item, null);
		((TextView)viewItem.findViewById(R.id.folder_name)).setText(option.getName());
		((ImageView)viewItem.findViewById(R.id.folder_image)).setBackgroundResource(R.drawable.open_folder);    		
		viewItem.setOnClickListener(this);    		
		viewItem.setTag(option);		    		            			
		viewItem.setId(m_curDirId++);            		            			
		m_curDirLayout.addView(viewItem);		            		
	}

	public File getCurrentDirectory() 
	{
    return m_currentDir;
	}

  public void fillListForDir(File directory)
  {
    // Recorded before refilling so that getCurrentDirectory reflects the directory shown.
    m_currentDir = directory;
    fillList(getListOfFiles(directory));
  } 

  private void cleanupBitmaps() 
  {
  	FileGridViewAdapter prevAdapter = (FileGridViewAdapter)m_filesGridView.getAdapter();
  	if (prevAdapter != null) {
  	  prevAdapter.recycleAllBitmaps();
  	}    	
  }
  
  /**
   * Old thumbnails are recycled before the adapter that holds them is replaced. With breadcrumbs
   * shown, the strip is scrolled to its right end 100 ms later on the current thread's looper, so
   * the newest crumb is in view.
   */
  protected void fillList(ArrayList<FileExplorerListItem> listItems) 
  {
      cleanupBitmaps();

      m_filesGridView.setAdapter(new FileGridViewAdapter(getActivity(), listItems));

      if (m_showBreadCrumb) {    		     
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
              m_scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
          }, 100L);
      }    	
  }    
  
  
  /**
   * Skips names starting with a dot, keeps every directory, and keeps only files whose name ends
   * in .pdf in any case. Directories and PDFs are each sorted by the items' own ordering, with
   * directories first. For entries B.pdf, a, notes.txt and .x the result is [a, B.pdf]. Returns
   * null when listFiles does, for example for an unreadable path.
   */
  private ArrayList<FileExplorerListItem> getListOfFiles(File file) 
  {
    final File [] files = file.listFiles(new FilenameFilter() {
        @Override
        public boolean accept(File dir, String filename) {
          return (filename.toLowerCase().startsWith(".") == false);
        }
    });

    if (files == null) {
      return null;
    } else {
      // Built as an ArrayList, so the cast on return holds.
      List<FileExplorerListItem> isolatedDirList = new ArrayList<FileExplorerListItem>();
      ArrayList<FileExplorerListItem> isolatedFilePathList = new ArrayList<FileExplorerListItem>();

      // create/sort the list of files
      for (File ff : files) {
        if (ff.isDirectory()) {
          isolatedDirList.add(FileExplorerListItem.getListItemWithDir(ff.getName(), ff.getAbsolutePath(), 0));
        } else {
          if (ff.getName().toLowerCase().endsWith(".pdf")) {
            isolatedFilePathList.add(FileExplorerListItem.getListItemWithFile(ff.getName(), ff.getAbsolutePath()));
          }
        }
      }
      Collections.sort(isolatedDirList);
      Collections.sort(isolatedFilePathList);

      // add  files list to the directory listing
      isolatedDirList.addAll(isolatedFilePathList);     

      // begin getting the list of file previews to thumbnails
      if (!isolatedFilePathList.isEmpty()) {
          // Only the first PDF is requested here. The PDF list itself is passed as context and
          // becomes the queue that onRetrievedPageThumbnail drains. It holds the same item objects
          // as the returned list, so bitmaps set on them appear in the grid.
          Document.requestDocumentPreview(getActivity(), 
              isolatedFilePathList.get(0).getPath(), 
              DEFAULT_PREVIEW_PAGE, 
              DEFAULT_PREVIEW_SCALE, 
              this, isolatedFilePathList);
      }

      return (ArrayList<FileExplorerListItem>)isolatedDirList;
    }    	
  }

  /**
   * Callback for one preview. It pops the head of the queue, which is the item this bitmap belongs
   * to, and asks for the next file before applying the bitmap, so requests stay one at a time in
   * list order. For a queue [a.pdf, b.pdf], this call removes a and requests b; the next call
   * removes b and the chain ends.
   */
  @Override
  public void onRetrievedPageThumbnail(ThumbnailContainer thumbContainer, int pageIndex, float scale, Bitmap originalBitmap,  Object context) 
  {
    // When the fragment is detached or the activity is not resuming, nothing is requested and this
    // chain stops; only a new fillList starts another.
    if (context != null && isAdded() && (((LibraryActivity)getActivity()).isResuming())) {
          ArrayList<FileExplorerListItem> remainingPreviewFiles = (ArrayList<FileExplorerListItem>)context;

          if (remainingPreviewFiles.size() == 0) {
            assert(false);
          } else {
            FileExplorerListItem currentFileExplorerListItem = remainingPreviewFiles.remove(0);

            // request another file preview thumbnail (if needed)
            if (!remainingPreviewFiles.isEmpty()) {
              Document.requestDocumentPreview(getActivity(), 
                  remainingPreviewFiles.get(0).getPath(), 
                  DEFAULT_PREVIEW_PAGE,
                  DEFAULT_PREVIEW_SCALE,
                  this, remainingPreviewFiles);
            }

            // if the bitmap is not empty, set it as the preview for this file explorer item
            if (originalBitmap != null) {
              currentFileExplorerListItem.setPreviewBitmap(originalBitmap);                    

              // The adapter refresh is posted to the UI thread because this callback is not
              // assumed to arrive there.
              getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  // Checked again because the runnable runs later, when the adapter may be gone or
                  // the fragment paused.
                  if (m_filesGridView.getAdapter() != null && isResumed()) {
                    ((FileGridViewAdapter)m_filesGridView.getAdapter()).notifyDataSetChanged();
                  }
                }
              });
            }
          }
    }
  }	
  
	@Override
	public void OnContextMenuItemClick(ContextMenuPopupController popup, k controlID)
	{
    // The popup is dismissed first, whatever the choice. Each destination keeps the file's current
    // name.
    popup.dismiss();

	  // The iAnnotate folder is the localized default folder name directly under external storage.
	  String iADocsDir = Environment.getExternalStorageDirectory().toString() + File.separator + 
	      k.getLocalizedString(getActivity(), k.FS_defaultiAnnotateFolder);
      // Default start folder of the copy and move dialogs.
      String dialogCurDir = Environment.getExternalStorageDirectory().toString();
      
       switch (controlID) {
       	  case FS_contextMenuCopytoiA:	
       	    copyDocument(m_option.getPath(), iADocsDir + File.separator + m_option.getName());
         break;
       
       	  case FS_contextMenuMovetoiA:		 
       	  	moveDocument(m_option.getPath(), iADocsDir + File.separator + m_option.getName());
      	  break;
       
       	  case FS_contextMenuCopyto:
       	 	  new FileExplorerDialog(getActivity(), new FileExplorerDialog.OnbtnClickListener() {
                @Override
                public void onDone(FileExplorerDialog dialog) { 
        					copyDocument(m_option.getPath(), dialog.getCurrentDirectory() + File.separator + 
        							m_option.getName());					
                }
                @Override
                public void onCancel(FileExplorerDialog dialog) { }
            }, dialogCurDir).show();
			  break;
       
       	  case FS_contextMenuMoveto:
       	    
            // Only moving from the Recent tab starts the dialog in the document's own folder; a
            // null parent keeps the storage root.
            if (m_tabID == k.FS_libraryTabRecentFiles) {
              // in the recents tab, start the dialog at the parent directory of the document
              String parentDir = (new File(m_option.getPath())).getParent();
              if (parentDir != null) {
                dialogCurDir = parentDir;
              }
            }
            
            new FileExplorerDialog(getActivity(), new FileExplorerDialog.OnbtnClickListener() {						  
                @Override
                public void onDone(FileExplorerDialog dialog) { 
        					moveDocument(m_option.getPath(), dialog.getCurrentDirectory() + File.separator + 
        							m_option.getName());					
                }
                @Override
                public void onCancel(FileExplorerDialog dialog) { }
            }, dialogCurDir).show();
			  
       	  	break;

       	  case FS_contextMenuEmail:
       	    new Email(getActivity(), m_option.getName(), m_option.getPath(), k.FS_email);
        break;
       
       	  case FS_contextMenuDelete:
            new ChoiceDialog(getActivity(), 
                R.drawable.warning, 
                k.getLocalizableResourceID(k.FS_alertDialogEntryText), 
                k.getLocalizedString(getActivity(), k.FS_deleteDialogWarningMessage),                 
                new ChoiceDialog.OnUserInputListener() {
            					@Override
            					public void onOk(ChoiceDialog dialog) {
                  			deleteDocument(m_option.getPath());
            					}
                  @Override
                  public void onCancel(ChoiceDialog dialog) { }
            }).show();
 
       	break;
       
       	  case FS_contextMenuRename:
       	  {
                // The edit box starts with every ".pdf" removed from the name (case-sensitive). On
                // OK, every occurrence of the old name in the path is replaced by the typed text
                // plus ".pdf", and the file is moved there. For /sdcard/docs/report.pdf and
                // "final" that gives /sdcard/docs/final.pdf. Going through moveDocument also
                // updates recents.
                TextEditDialog dialog = new TextEditDialog(getActivity(), R.drawable.icon, k.getLocalizableResourceID(k.FS_renameDialogEntryText), m_option.getName().replace(".pdf", ""), new TextEditDialog.OnTextEditListener() {
                    @Override
                    public void onOk(TextEditDialog dialog, String text) {
                      moveDocument(m_option.getPath(), (m_option.getPath().replace("" + m_option.getName(), text + ".pdf")));
                    }

                    @Override
                    public void onCancel(TextEditDialog dialog) { }
                });

                dialog.setSingleLine();
                dialog.setTextSelected();
                dialog.show();

       	  	break;
       	  }
       	  default:
       	  	break;
       };       
	    
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) 
	{
	  // Stores the pressed item even for a directory; only files open the menu.
	  m_option = (FileExplorerListItem) m_filesGridView.getAdapter().getItem(pos);		  
	  
	  if (m_option.isFile()) {
      //show file context menu
      new ContextMenuPopupController(view, OPTIONS, this).show();	  	
	  }
	  // The long press is consumed when the menu shows, so no item click follows it.
	  return m_option.isFile();
	}
	
	 /**
	  * Breadcrumb tap: the view's tag holds the directory and its id holds its index. With crumbs
	  * 0 to 3 (m_curDirId 4), tapping id 1 removes children 3 and 2, sets m_curDirId to 2, fills
	  * the grid with that directory, and marks its icon open again.
	  */
	 @Override
	 public void onClick(View anchorView)
	 {
		  // break bread crumb to up level
		  String path = (((FileExplorerListItem)anchorView.getTag()).getPath());
		  File tappedFile = new File(path);

		  // cancel out the click if we are currently tapping on the current directory
		  if (getCurrentDirectory().compareTo(tappedFile) == 0) {
		    return;
		  }

  		// remove any breadcrumb entries that come after the selected one
  		for (int i = m_curDirId - 1; i >= anchorView.getId() + 1; i--) {
  			m_curDirLayout.removeViewAt(i);
  		}

  		// and move the breadcrumb index to the previous tapped element
  		m_curDirId = anchorView.getId() + 1;
  		
  		// actually switch to the directory if clicking a new crumb
		  fillListForDir(tappedFile);

      ((ImageView)anchorView.findViewById(R.id.folder_image)).setBackgroundResource(R.drawable.open_folder);			  
	 }	 
	
	/**
	 * A directory tap enters it and, when breadcrumbs are shown, appends a crumb. A PDF tap opens
	 * it in iAnnotateActivity, bringing an existing instance forward. Any failure to start it is
	 * only logged.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{	 	
  		FileExplorerListItem option = (FileExplorerListItem) m_filesGridView.getAdapter().getItem(position);
  		if (!option.isFile()) {

      		// click on dir to enter next level
      		fillListForDir(new File(option.getPath()));
      		if (m_showBreadCrumb) {
      			updateBreadCrumb(option);
      		}
  		} else if (option.isFile()) {
  		  
  			// click doc file to open as iAnnotate
  		  	try {
  		  		Intent intent = new Intent(getActivity(), iAnnotateActivity.class);		
  		  		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

  		  		// bundle extras keyed with the package name
  		  		Bundle extras = new Bundle();	
  		  		// Each extra key is the package name followed by the fixed-string name, so the
  		  		// receiving activity must build the same keys. The password is passed as an empty
  		  		// string.
  		  		extras.putInt(getActivity().getPackageName() + k.FS_activityLauncher.toString(), k.FS_titleiAnnotate.getKey());  
  		  		extras.putString(getActivity().getPackageName() + k.FS_pdfFilePath.toString(), option.getPath());  		  	  
  		  		extras.putString(getActivity().getPackageName() + k.FS_pdfFilePassword.toString(), ""); 		  		  
  		  		intent.putExtras(extras);	
  		  		        		        
  		  		startActivity(intent);
  		  	}catch(Exception e){
  		  	  Log.e(getClass().toString(), e.toString());
  		  	}
  		}     	    		      
	}

    /**
     * An IOException is only printed, and the fragments are refreshed whether or not the copy
     * worked.
     */
    private void copyDocument(String fromPath, String toPath) 
    {
    	try {
			FileUtils.copyDocument(getActivity(), fromPath, toPath);
		} catch (IOException e) {
      e.printStackTrace();
		}
    	((LibraryActivity)getActivity()).refreshFragments();
    }

    private void moveDocument(String fromPath, String toPath) 
    {
    	// Recents are updated only when the move reports success, but the fragments are refreshed
    	// either way.
    	if (FileUtils.moveDocument(getActivity(), fromPath, toPath))
    	  ((LibraryActivity)getActivity()).moveRecent(fromPath, toPath);   
    	((LibraryActivity)getActivity()).refreshFragments();
    }

    private void deleteDocument(String path) 
    {
    	// The recents entry is removed and the fragments refreshed without checking any result of
    	// the deletion.
    	FileUtils.deleteDocumentAtPath(getActivity(), path);
    	((LibraryActivity)getActivity()).deleteFromRecents(path);
    	((LibraryActivity)getActivity()).refreshFragments();
    }
}
