/*
 * Supplies the rows of a list of markup annotations kept sorted by page, then by the Y of each
 * annotation's rectangle. insertAnnotation and updateAnnotation find entries through a binary
 * search, so that order must hold; removeAnnotation matches by equality instead. Every call that
 * changes the list then calls notifyDataSetChanged so the attached view redraws. getView reuses
 * row views through a holder and fills in the page number, an icon chosen by annotation type,
 * shortened escaped text and a background color.
 */
package com.eldator.ui.navigationpanel;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldator.annotating.AnnotationView;
import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Color;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.model.APA.TextMarkup;
import com.rendavan.iannotate.R;

import java.util.ArrayList;

public class AnnotationListAdapter extends BaseAdapter{

	private LayoutInflater m_inflater;
	private ArrayList<MarkupAnnotation> m_annoList=new ArrayList<MarkupAnnotation>();
	/**
	 * Longer content is cut to this many characters and "..." is added, so a 60-character note
	 * shows 50 characters plus three dots.
	 */
	private final static int MAX_CONTENT_LENGTH=50;
	
	public AnnotationListAdapter(Context context) {
		m_inflater = LayoutInflater.from(context);
	}

	public boolean isEmpty() {
		return getCount()==0;
	}

	@Override
	public int getCount() {
		return m_annoList.size();
	}

	@Override
	public Object getItem(int location) {
		return m_annoList.get(location);
	}

	@Override
	public long getItemId(int location) {
		// The position doubles as the id, so ids shift when an annotation is inserted or removed
		// ahead of a row.
		return location;
	}
	
	
	/**
	 * Result of search: whether the annotation is present, and either its index or the index where
	 * inserting it keeps the order.
	 */
	private static class SearchResult{
		boolean m_found=false;
		int m_index=0;
	}
	
	// Binary search over the list ordered by page, then by vertical position;
	// when not found, m_index is the insertion point.
	private SearchResult search(MarkupAnnotation annoToFind)
	{
		// On an empty list end is -1, the loop never runs, and 0 is returned as the insertion
		// point.
		int size=m_annoList.size();
		int start=0,end=size-1;
		int current=0;
		
		SearchResult result=new SearchResult();
		
		int annoToFindPage=annoToFind.getPage();
		float annoToFindY=annoToFind.getRect().getY();
		
		while(start<=end)
		{
			current=(start+end)/2;
			
			MarkupAnnotation anno=m_annoList.get(current);
			
			if(anno.equals(annoToFind))
			{
				result.m_found=true;
				result.m_index=current;
				return result;
			}
			else if(isAt(anno, annoToFindPage, annoToFindY))
			{
				// Several annotations can share a page and Y; check every one of them.
				int i=current;
				// Walks back to the first entry of this page-and-Y run, then scans forward through
				// it; with no match, i stops just past the run, so a new tie is inserted after the
				// existing ones.
				while(i>0 && isAt(m_annoList.get(i-1), annoToFindPage, annoToFindY))
					i--;
				for(;i<size && isAt(m_annoList.get(i), annoToFindPage, annoToFindY);i++)
				{
					if(m_annoList.get(i).equals(annoToFind))
					{
						result.m_found=true;
						result.m_index=i;
						return result;
					}
				}
				result.m_found=false;
				result.m_index=i;
				return result;
			}
			else if(anno.getPage()<annoToFindPage || (anno.getPage()==annoToFindPage && anno.getRect().getY()<annoToFindY))
				start=current+1;
			else
				end=current-1;
			
		}
		
		result.m_found=false;
		// The loop ends with start one past end. For pages [1,3] and a search for page 2, start
		// becomes 1 and end 0, so the new entry goes between them at index 1.
		if(end<current)
			start=end+1;
		
		result.m_index=start;
		return result;
	}
	
	private static boolean isAt(MarkupAnnotation anno, int page, float y)
	{
		// Y is compared with exact float equality, so annotations tie only when their Y values are
		// identical.
		return anno.getPage()==page && anno.getRect().getY()==y;
	}
	
	
	public boolean insertAnnotation(MarkupAnnotation anno)
	{

		SearchResult result=search(anno);
		
		// An equal annotation already present leaves the list unchanged and returns false.
		if(!result.m_found)
		{
			m_annoList.add(result.m_index, anno);
			notifyDataSetChanged();
			return true;
		}
		else
			return false;
	}

	public boolean removeAnnotation(MarkupAnnotation anno)
	{
		// Matches by equals over the whole list rather than through search, so it does not depend
		// on the stored page or Y.
		if(m_annoList.remove(anno))
		{
			notifyDataSetChanged();
			return true;
		}
		
		return false;
	}
	
	
	public boolean updateAnnotation(MarkupAnnotation anno)
	{
		// The lookup uses the page and Y of the object passed in, and the replacement keeps its
		// index without re-sorting.
		SearchResult result=search(anno);
		
		if(result.m_found){
			m_annoList.set(result.m_index, anno);
			notifyDataSetChanged();
			return true;
		}else
			return false;
	}
	
	public void clear()
	{
		// No notification is sent when the list is already empty.
		if(!m_annoList.isEmpty()){
			m_annoList.clear();
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int location, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.rowlayout_annotation_list, null);
			holder = new ViewHolder();
			holder.pageNo = (TextView) convertView.findViewById(R.id.pageNO);
			holder.content = (TextView) convertView.findViewById(R.id.textContent);
			holder.imageIcon=(ImageView) convertView.findViewById(R.id.icon);
			holder.bgImage=(RelativeLayout)convertView.findViewById(R.id.bgImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MarkupAnnotation anno = m_annoList.get(location);
		// Pages are stored from zero and shown from one.
		holder.pageNo.setText(Integer.toString(anno.getPage()+1));
		
		String holderContent="";
		
		switch (anno.getType()) {
		case FS_APAText:
			{
				holderContent=anno.getContents();
				holder.imageIcon.setImageResource(R.drawable.note_icon);
			}
			break;
		case FS_APATextMarkup:
			{
				// Text markup shows the marked text, not the contents, and picks its icon by
				// markup kind.
				holderContent=((TextMarkup)anno).getMarkupText();
				k textMarkupType=((TextMarkup)anno).getTextType();
				switch (textMarkupType) {
				case FS_Highlight:
					holder.imageIcon.setImageResource(R.drawable.highlighter_icon);
					break;
				case FS_Underline:
					holder.imageIcon.setImageResource(R.drawable.underline_icon);
					break;
				case FS_StrikeOut:
					holder.imageIcon.setImageResource(R.drawable.strikeout_active);
					break;
				default:
					holder.imageIcon.setImageDrawable(null);
					break;
				}
			}
			break;
		case FS_APAInk:
			{
				holderContent=anno.getContents();
				// Ink without contents gets a localized fallback label.
				if(holderContent==null || holderContent.isEmpty())
				{
					holderContent=k.getLocalizedString(convertView.getContext(), k.FS_inkAnnotation);
				}
				holder.imageIcon.setImageResource(R.drawable.pencil_icon);
			}
			break;
		default:
			{
				holder.imageIcon.setImageDrawable(null);
				Log.w(getClass().getName(), "attempting to present an unsupported anno in annotation list");
			}
			break;
		}
		
		if(holderContent==null){
			holderContent="";
		}
		
		if(holderContent.length()>MAX_CONTENT_LENGTH){
			holderContent=holderContent.substring(0, MAX_CONTENT_LENGTH)+"...";
		}
		
		// Escaping before fromHtml makes characters such as < in the annotation text show
		// literally.
		holder.content.setText(Html.fromHtml(TextUtils.htmlEncode(holderContent)));
		
		Color color=anno.getColor();
		holder.bgImage.setBackgroundColor((color==null)?AnnotationView.defaultAndroidColorForAnnotation(anno):color.androidColor());
		
		return convertView;
	}

	private static class ViewHolder {
		TextView pageNo;
		TextView content;
		ImageView imageIcon;
		RelativeLayout bgImage;
	}

}
