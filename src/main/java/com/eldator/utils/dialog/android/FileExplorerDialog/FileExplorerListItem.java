/*
 * Holds one entry for the file explorer grid: a display name, a path, an icon resource, a count
 * and a file-or-directory flag, created only through the three static factories. An optional
 * preview bitmap is read and written under the object's lock, and replacing or clearing it
 * releases the old one first. Items sort by case-insensitive name.
 */
package com.eldator.utils.dialog.android.FileExplorerDialog;

import android.graphics.Bitmap;
import android.os.Build;

import com.rendavan.iannotate.R;

public class FileExplorerListItem implements Comparable<FileExplorerListItem> {

	private String m_name;
	private String m_path;
	private int m_icon;
	private int m_pdfCount;
	private boolean m_isFile;
	private Bitmap m_previewBitmap;

	/**
	 * Private so that each item comes from a factory, which also sets m_isFile.
	 */
	private FileExplorerListItem (int rId, String name, String path, int pdfcount) {
		m_icon = rId;
		m_name = name;
		m_path = path;
		m_pdfCount = pdfcount;
		m_previewBitmap = null;
	}
	
	public static FileExplorerListItem getListItemWithFile (String name, String path) {
		FileExplorerListItem listItem = new FileExplorerListItem(R.drawable.genericpdfitem, name, path, 0);
		listItem.m_isFile = true;
		return listItem;
	}
	
	public static FileExplorerListItem getListItemWithDir (String name, String path, int pdfcount) {
		FileExplorerListItem listItem = new FileExplorerListItem (R.drawable.folderitem_empty, name, path, pdfcount);
		listItem.m_isFile = false;
		return listItem;
	}
	
	public static FileExplorerListItem getListItemWithDocumentPreview (String name, String path, Bitmap preview) {
		FileExplorerListItem listItem = new FileExplorerListItem(R.drawable.genericpdfitem, name, path, 0);
		listItem.m_isFile = true;
		listItem.setPreviewBitmap(preview);
		return listItem;	
	}
	
	public int getPdfCount() {
		return m_pdfCount;
	}
	
	public int geticon() {
		return m_icon;
	}

	public String getName() {
		return m_name;
	}

	public String getPath() {
		return m_path;
	}
	
	public boolean isFile() {
		return m_isFile;
	}
	
	public synchronized Bitmap getPreviewBitmap() {
		return m_previewBitmap;
	}
	
	/**
	 * The old bitmap is recycled only below ICE_CREAM_SANDWICH; on newer versions the reference is
	 * just dropped, and the field always ends up null.
	 */
	public synchronized void recyclePreviewBitmap() {
		if (m_previewBitmap != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			m_previewBitmap.recycle();
		}
		m_previewBitmap = null;
	}
	
	/**
	 * Releases the previous preview before storing the new one; null clears it.
	 */
	public synchronized void setPreviewBitmap(Bitmap preview) {
		recyclePreviewBitmap();
		m_previewBitmap = preview;
	}

	@Override
	public int compareTo(FileExplorerListItem o) {
		// Compares lowercased names, so "Alpha" sorts before "beta"; a null own name throws
		// IllegalArgumentException, and a null name on the other item fails in toLowerCase.
		if(this.m_name != null)
			return this.m_name.toLowerCase().compareTo(o.getName().toLowerCase()); 
		else 
			throw new IllegalArgumentException();
	}
}
