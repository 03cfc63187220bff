/*
 * List adapter for bookmark rows, built on a list of ListItemBinder entries that it keeps by
 * reference, so direct changes to that list also show in later getView calls. Each entry supplies
 * a page number, text and an icon resource. getView inflates the annotation row layout only when
 * no recycled view is given and caches the child views in a ViewHolder tag. A page number of -1
 * hides the page label and its background.
 */
package com.eldator.ui.navigationpanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldator.ui.navigationpanel.NavigationListBuilder.ListItemBinder;
import com.rendavan.iannotate.R;

import java.util.ArrayList;

public class BookmarkListAdapter extends BaseAdapter {
    private LayoutInflater m_inflater;
    private ArrayList<ListItemBinder> m_itemList;
    
    public BookmarkListAdapter(ArrayList<ListItemBinder> list, Context ctx)
    {
        m_itemList = list;
        m_inflater = LayoutInflater.from(ctx);
    }
    
    @Override
    public int getCount() {
        return m_itemList.size();
    }

    @Override
    public Object getItem(int i) {
        return m_itemList.get(i);
     }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * A null item is rejected with false. No notifyDataSetChanged is sent here, so the list view
     * updates only when something else notifies it.
     */
    public boolean addItem(ListItemBinder item)
    {
        boolean ret = false;
        if(item != null)
        {
            m_itemList.add(item);
            ret = true;
        }
        return ret;
    }
    
    public boolean insertItem(int index, ListItemBinder item)
    {
        boolean b = false;
        // Only indexes from 0 to size-1 are accepted, so this cannot append at the end, and on an
        // empty list it always returns false. Example: with 3 items, index 2 puts the item before
        // the last one, while index 3 returns false.
        if(index >= 0 && index <= m_itemList.size()-1)
        {
            m_itemList.add(index, item);
            notifyDataSetChanged();
            b = true;
        }
        return b;
    }
    
    //Delete a single item
    public boolean removeItem(int index)
    {
        boolean b = false;
        if(index >= 0 && index <= m_itemList.size()-1)
        {
            // The list view is notified only when the removed entry is non-null, but a null entry
            // still counts as a successful removal and returns true.
            ListItemBinder deletedItem = m_itemList.remove(index);
            if(deletedItem != null)
            {
                notifyDataSetChanged();
            }
            b = true;
        }
        return b;
    }
    
    public boolean updateItem(int index, ListItemBinder item)
    {
        boolean b = false;
        if(index >= 0 && index <= m_itemList.size()-1)
        {
              // Replaces the entry by removing it and inserting at the same index. The index range
              // matches insertItem, and no change notification is sent.
              m_itemList.remove(index);
              m_itemList.add(index, item);
              b = true;
        }
        return b;
    }
    
    public void clear()
    {
        m_itemList.clear();
        notifyDataSetChanged();
    }
    
    //template representing a bookmark list item
    private class ViewHolder
    {
        TextView  atPage;
        RelativeLayout bgImage;
        ImageView icon;
        TextView  content;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        if (convertView == null)
        {
            // Inflated without a parent, so the layout parameters come from the list when the row
            // is attached.
            convertView = m_inflater.inflate(R.layout.rowlayout_annotation_list, null);
            viewHolder = new ViewHolder();
            viewHolder.atPage = (TextView)convertView.findViewById(R.id.pageNO);
            viewHolder.bgImage = (RelativeLayout)convertView.findViewById(R.id.bgImage);
            viewHolder.content = (TextView)convertView.findViewById(R.id.textContent);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        
        int pageNumber = m_itemList.get(position).pageNo;
        // -1 marks an entry without a page, so both the number and the background image behind it
        // are hidden.
        if(pageNumber == -1){
        	viewHolder.atPage.setVisibility(View.GONE);
        	viewHolder.bgImage.setVisibility(View.GONE);        	
        }else{
        	viewHolder.atPage.setVisibility(View.VISIBLE);
        	viewHolder.bgImage.setVisibility(View.VISIBLE);        	
        	// The int is concatenated with an empty string to become text; passing the int
        	// directly would select setText(int resId) instead.
        	viewHolder.atPage.setText(""+pageNumber);
        }        
        viewHolder.content.setText(m_itemList.get(position).content);
        viewHolder.icon.setImageResource(m_itemList.get(position).icon);
        
        return convertView;
    }

}
