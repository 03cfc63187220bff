package com.eldator.utils.dialog.android.FileExplorerDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rendavan.iannotate.R;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker. A breadcrumb row shows the path from the external storage directory (or from the
 * filesystem root, if the start lies outside it) down to the current folder. A grid lists the
 * current folder's non-hidden subdirectories. Listeners read the chosen folder with
 * getCurrentDirectory.
 */
public class FileExplorerDialog implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private HorizontalScrollView m_scrollView;
	private LinearLayout m_curDirLayout;
	private LinearLayout m_folderTitle;
	/**
	 * Id for the next breadcrumb. Each crumb's id equals its child index in m_curDirLayout, so
	 * this also equals the number of crumbs. onClick and updateBreadCrumb rely on that.
	 */
	private int m_curDirId;
	private File m_currentDir;
	private GridView m_filesGridView;
	private ArrayList<FileExplorerListItem> m_fileList;
	private final AlertDialog m_dialog;

	/**
	 * interface to get buttons click callbacks.
	 * 
	 */
	public static interface OnbtnClickListener {

		public void onDone(FileExplorerDialog sender);

		public void onCancel(FileExplorerDialog sender);
	}

	private final OnbtnClickListener m_listener;
	private View m_rootView;

	/**
	 * @param context
	 * @param listener
	 *            listen to buttons actions.
	 * @param strDir
	 *            Dir to start from.
	 */
	public FileExplorerDialog(Context context,
			OnbtnClickListener listener, String strDir) {
		m_listener = listener;
		m_currentDir = new File(strDir);
		// The views must exist before the breadcrumb and the grid are filled.
		initUI(context);
		showBreadCrumb(context, m_currentDir);
		fillListForDir(context, m_currentDir);
		m_filesGridView.setOnItemClickListener(this);
		m_dialog = new AlertDialog.Builder(context)
				.setPositiveButton(R.string.fileExplorerDialogOK,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (m_listener != null)
									m_listener.onDone(FileExplorerDialog.this);
							}
						})
				.setNegativeButton(R.string.fileExplorerDialogCancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (m_listener != null)
									m_listener
											.onCancel(FileExplorerDialog.this);
							}
						}).create();

		m_rootView.setBackgroundResource(R.drawable.bg);
		m_dialog.setView(m_rootView, 0, 0, 0, 0);
	}

	/**
	 * init the UI controls.
	 * 
	 * @param context
	 */
	private void initUI(Context context) {
		m_rootView = LayoutInflater.from(context).inflate(
				R.layout.grid_view, null);
		m_filesGridView = (GridView) m_rootView.findViewById(R.id.MyGrid);
		m_folderTitle = (LinearLayout) m_rootView.findViewById(R.id.folderTitle);
		m_scrollView = (HorizontalScrollView) m_rootView.findViewById(R.id.hScroll);
		m_curDirLayout = (LinearLayout) m_rootView.findViewById(R.id.current_directory_layout);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		FileExplorerListItem item = (FileExplorerListItem) m_filesGridView
				.getAdapter().getItem(position);

		// The grid only holds directories, so every tap navigates; items built as files would be
		// ignored.
		if (!item.isFile()) {
			m_currentDir = new File(item.getPath());
			fillListForDir(view.getContext(), m_currentDir);
			// The tapped item is a child of the current folder, so appending one crumb keeps the
			// row matching the path.
			updateBreadCrumb(view.getContext(), item);
		}
	}

	@Override
	public void onClick(View view) {
		File file = new File(((FileExplorerListItem) view.getTag()).getPath());
		// Don't do anything if user click on the current selected item.
		if (m_currentDir.compareTo(file) != 0) {
			m_currentDir = file;
			// The user click somewhere in the middle of it's path, delete all
			// the elements after the selected one.
			for (int i = m_curDirId - 1; i >= view.getId() + 1; --i) {
				m_curDirLayout.removeViewAt(i);
			}
			// set the current directory to the selected one.
			m_curDirId = view.getId() + 1;
			fillListForDir(view.getContext(), m_currentDir);
			// The tapped crumb got the closed icon when a later crumb was added, and it is the
			// last one again.
			ImageView imageView = (ImageView) view
					.findViewById(R.id.folder_image);
			imageView.setBackgroundResource(R.drawable.open_folder);
		}
	}

	private void showBreadCrumb(Context context, File file) {

		ArrayList<FileExplorerListItem> arrayList = new ArrayList<FileExplorerListItem>();
		// 0 is View.VISIBLE; the 8 below is View.GONE.
		m_folderTitle.setVisibility(View.VISIBLE);

		// build file(folder) list hierarchy
		while (file.compareTo(Environment.getExternalStorageDirectory()) != 0) {
			arrayList.add(FileExplorerListItem.getListItemWithDir(file.getName(),
					file.getAbsolutePath(), 0));
			if (file.getParent() == null) {
				break;
			}
			file = new File(file.getParent());
		}
		arrayList.add(FileExplorerListItem.getListItemWithDir(file.getName(),
				file.getAbsolutePath(), 0));

		// Select the root
		View view = LayoutInflater.from(context).inflate(
				R.layout.fileview_list_item, null);
		TextView textView = (TextView) view.findViewById(R.id.folder_name);
		// The last entry is the topmost folder, which gets no arrow.
		textView.setText(arrayList.get(arrayList.size() - 1).getName());
		ImageView imageView = (ImageView) view.findViewById(R.id.folder_image);
		imageView.setBackgroundResource(R.drawable.open_folder);
		ImageView arrowView = (ImageView) view.findViewById(R.id.folder_arrow);
		arrowView.setVisibility(View.GONE);
		view.setOnClickListener(this);
		view.setTag(arrayList.get(arrayList.size() - 1));
		// m_curDirId is 0 here, so the root gets id 0, matching its child index.
		view.setId(m_curDirId++);
		// add the root folder view
		m_curDirLayout.addView(view);

		// Appends the rest top-down. Each call closes the previous crumb's icon, so only the
		// deepest one stays open.
		for (int i = arrayList.size() - 2; i >= 0; --i) {
			updateBreadCrumb(context, arrayList.get(i));
		}
	}

	/**
	 * Needs at least one crumb, since it marks the crumb at m_curDirId - 1 as closed.
	 */
	private void updateBreadCrumb(Context context, FileExplorerListItem option) {
		// remove the previous open folder image
		View preView = m_curDirLayout
				.getChildAt(m_curDirId - 1);
		ImageView previmageView = (ImageView) preView
				.findViewById(R.id.folder_image);
		previmageView.setBackgroundResource(R.drawable.closed_folder);
		m_curDirLayout.refreshDrawableState();
		// add the current selected folder
		View viewItem = LayoutInflater.from(context).inflate(
				R.layout.fileview_list_item, null);
		TextView textView = (TextView) viewItem.findViewById(R.id.folder_name);
		textView.setText(option.getName());
		ImageView imageView = (ImageView) viewItem
				.findViewById(R.id.folder_image);
		imageView.setBackgroundResource(R.drawable.open_folder);
		viewItem.setOnClickListener(this);
		viewItem.setTag(option);
		viewItem.setId(m_curDirId++);
		m_curDirLayout.addView(viewItem);
	}

	/**
	 * Fill the list with file {@link FileExplorerListItem} from a directory.
	 * 
	 * @param curDir
	 *            directory to read from.
	 */
	private void fillListForDir(Context context, File curDir) {

		ArrayList<FileExplorerListItem> items = getSubDirectories(curDir);
		fillList(context, items);
	}

	/**
	 * Fill list with FileExplorerListItem represents the item passed.
	 * 
	 * @param filelist
	 *            items to build the list.
	 */
	private void fillList(Context context, ArrayList<FileExplorerListItem> filelist) {
		// A null list (unreadable directory) shows as an empty grid.
		m_filesGridView.setAdapter(new FileGridViewAdapter(context, filelist));
		// The Handler binds to the calling thread's looper, so this must run on the UI thread.
		// Posting lets the scroll run after the crumb that onItemClick appends after this call,
		// keeping the deepest crumb in view.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				m_scrollView.fullScroll(View.FOCUS_RIGHT);
				
			}
		}, 100L);
	}

	/**
	 * Return sub-dir for a given directory.
	 * 
	 * @param directory
	 *            to start to look from..
	 * @return arraylist with all non-hidden sub-directories in this directory,
	 *         return null if the directory can't be listed.
	 */
	private ArrayList<FileExplorerListItem> getSubDirectories(
			File directory) {
		// listFiles returns null if the path is not a directory or cannot be read. Names starting
		// with "." are dropped; lower-casing does not change that check.
		File[] dirs = directory.listFiles(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				// Don't accept hidden file
				return !filename.toLowerCase().startsWith(".");
			}
		});

		if (dirs != null) {
			List<FileExplorerListItem> dirList = new ArrayList<FileExplorerListItem>();

			for (File ff : dirs) {
				if (ff.isDirectory()) {

					dirList.add(FileExplorerListItem.getListItemWithDir(
							ff.getName(), ff.getAbsolutePath(), 0));
				}
			}
			// Case-insensitive by name, via FileExplorerListItem.compareTo. The sorted list is
			// also kept in m_fileList.
			Collections.sort(dirList);
			m_fileList = (ArrayList<FileExplorerListItem>) dirList;
			return m_fileList;
		} else {
			return null;
		}
	}

	/**
	 * Show dialog.
	 */
	public void show() {
		m_dialog.show();
	}

	/**
	 * Get the generated dialog.
	 * 
	 * @return AlertDialog
	 */
	public AlertDialog getDialog() {
		return m_dialog;
	}

	/**
	 * Get current directory.
	 * 
	 * @return File current dir.
	 */
	public File getCurrentDirectory() {
		return m_currentDir;
	}
}
