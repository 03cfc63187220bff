/*
 * Feeds FileExplorerListItem entries to a GridView, inflating one cell layout per cell and reusing
 * recycled cells through a ViewHolder kept in the view's tag. A null list becomes an empty one;
 * otherwise the adapter works on the caller's list itself, so add and clear change that list. Each
 * cell shows the item's name and either its preview bitmap or its icon resource.
 */
package com.eldator.utils.dialog.android.FileExplorerDialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendavan.iannotate.R;

import java.util.ArrayList;

public class FileGridViewAdapter extends BaseAdapter {

	public static final String CONTENTNAME = "name";
	public static final String CONTENTCOUNT = "count";

	private LayoutInflater m_inflater;
	private ArrayList<FileExplorerListItem> m_listFiles;

	/**
	 * Caches a cell's text and image views so recycled cells skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView icon;
		TextView v;
	}

	/**
	 * GridView adapter to show items in a grid.
	 * 
	 * @param context
	 * @param listFiles
	 *            list of items to present.
	 */
	public FileGridViewAdapter(Context context,
			ArrayList<FileExplorerListItem> listFiles) {

		// initiate list if null
		if (listFiles == null) {
			// A null list, as returned for a directory that can't be listed, gives a grid with
			// zero cells.
			m_listFiles = new ArrayList<FileExplorerListItem>();
		} else {
			m_listFiles = listFiles;
		}
		m_inflater = LayoutInflater.from(context);
	}

	/**
	 * Unlike clear, this does not call notifyDataSetChanged.
	 */
	public void add(FileExplorerListItem item) {
		m_listFiles.add(item);
	}

	public void clear() {
		m_listFiles.clear();
		notifyDataSetChanged();
	}

	public void recycleAllBitmaps() {
		for (FileExplorerListItem item : m_listFiles) {
			item.recyclePreviewBitmap();
		}
	}
	
	public int getCount() {
		return m_listFiles.size();
	}

	public Object getItem(int position) {
		return m_listFiles.get(position);
	}

	/**
	 * The position doubles as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Only a cell with no recycled view is inflated; a reused one brings its holder back from
		// its tag.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.fileview_grid_item, null);
			holder = new ViewHolder();
			holder.v = (TextView) convertView.findViewById(R.id.grid_item_text);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.grid_item_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FileExplorerListItem item = m_listFiles.get(position);
		holder.v.setText(item.getName());
		Bitmap bitmap = m_listFiles.get(position).getPreviewBitmap();
		// A preview takes priority over the icon; an icon of -1 means none is set.
		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
			holder.icon.setAdjustViewBounds(true);
		} else if (item.geticon() != -1) {
			holder.icon.setImageResource(item.geticon());
		} else {
			assert false; // Neither preview nor icon set
		}
		// Set on every bind so a reused cell gets the same scaling whichever image branch ran.
		holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return convertView;
	}
}
