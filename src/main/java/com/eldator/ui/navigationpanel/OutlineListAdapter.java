/*
 * List adapter for outline rows, built on a ListItemBinder list that it keeps by reference and
 * never changes itself. getView reuses row views through a ViewHolder tag, shortens long entry
 * text and renders it as HTML. It hides the page label when the page is -1 and shows the right
 * arrow only for entries whose arrow drawable id is not -1.
 */
package com.eldator.ui.navigationpanel;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldator.ui.navigationpanel.NavigationListBuilder.ListItemBinder;
import com.rendavan.iannotate.R;

import java.util.ArrayList;

public class OutlineListAdapter extends BaseAdapter {
    private LayoutInflater m_inflater;
    private ArrayList<ListItemBinder> m_itemList;
    /**
     * Text of 55 or more characters is cut to its first 55 and followed by "..."; a 60-character
     * entry shows as 58 characters, and one of exactly 55 also gets the ellipsis.
     */
    private static final int MAX_CONTENT_LENGTH = 55;
    
    public OutlineListAdapter(ArrayList<ListItemBinder> list, Context ctx)
    {
        m_itemList = list;
        m_inflater = LayoutInflater.from(ctx);
    }
    
    @Override
    public int getCount() {
        return m_itemList.size();
    }
    
    @Override
    public boolean isEmpty()
    {
        // Empty exactly when the backing list has no entries.
        final int count = getCount();
        return (count == 0);
    }

    @Override
    public Object getItem(int i) {
        return m_itemList.get(i);
     }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    //template representing an outline list item
    private class ViewHolder
    {
        TextView atPage;
        ImageView icon;
        ImageView arrowIcon;
        TextView  content;
    }

    @Override
       public View getView(final int position, View convertView, ViewGroup parent)
       {
           ViewHolder viewHolder = null;
           if (convertView == null)
           {
               convertView = m_inflater.inflate(R.layout.rowlayout_outline_list, null);
               viewHolder = new ViewHolder();
               viewHolder.atPage = (TextView)convertView.findViewById(R.id.pageNO);
               viewHolder.content = (TextView)convertView.findViewById(R.id.textContent);
               viewHolder.icon = (ImageView)convertView.findViewById(R.id.icon);
               viewHolder.arrowIcon = (ImageView)convertView.findViewById(R.id.rightArrowImage);
               convertView.setTag(viewHolder);
           }
           else
           {
               viewHolder = (ViewHolder)convertView.getTag();
           }

           String fullText = m_itemList.get(position).content;
           String partialText = fullText;
           // The cut counts raw characters, markup included, because Html.fromHtml is applied
           // after shortening.
           if(fullText.length() >= MAX_CONTENT_LENGTH)
               partialText = fullText.substring(0, MAX_CONTENT_LENGTH) + "...";
           
           if (m_itemList.get(position).pageNo == -1) {
           	viewHolder.atPage.setVisibility(View.GONE);
           }else{
           	viewHolder.atPage.setVisibility(View.VISIBLE);
           }
           
           // The number is written even when the label is hidden, so a recycled row always holds
           // this entry's value.
           viewHolder.atPage.setText(m_itemList.get(position).pageNo+"");
           viewHolder.content.setText(Html.fromHtml(partialText));
           viewHolder.icon.setImageResource(m_itemList.get(position).icon);
           // -1 means the entry has no arrow, and the arrow view is hidden instead of showing a
           // stale image from a recycled row.
           if(m_itemList.get(position).arraowIcon == -1)
           {
               viewHolder.arrowIcon.setVisibility(View.GONE);
           }
           else
           {
               viewHolder.arrowIcon.setVisibility(View.VISIBLE);
               viewHolder.arrowIcon.setImageResource(m_itemList.get(position).arraowIcon);
           }
           return convertView;
       }
}
