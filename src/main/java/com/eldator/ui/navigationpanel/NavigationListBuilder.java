/*
 * Turns one model object into the icon, display text, one-based page number, colour and optional
 * arrow icon for a row of a navigation list, or into null when no icon applies. The three public
 * entry points each fix the back-item, direct-navigation and bookmark-heading flags and delegate
 * to one private builder. That builder switches on the object's type, then overrides page, colour
 * and empty text for markup annotations.
 */
package com.eldator.ui.navigationpanel;

import android.content.Context;
import android.text.TextUtils;

import com.eldator.fixedStrings.k;
import com.eldator.model.APA.Bookmark;
import com.eldator.model.APA.MarkupAnnotation;
import com.eldator.model.APA.OutlineElement;
import com.eldator.model.APA.TextMarkup;
import com.eldator.model.ModelObject;
import com.rendavan.iannotate.R;

public class NavigationListBuilder {

  public boolean isBackItem;
  public boolean isDirectNav;
  public boolean isBookmarks;
  
	/**
	 * Row data for one list entry; each int field left at -1 means unset, and content starts as an
	 * empty string.
	 */
	static class ListItemBinder {
		public k type;
		public int	icon;		
		public int	pageNo;
		public String content;
		public int	argbValue;		
		public int	arraowIcon;
	}
	
	
	public static ListItemBinder setupToListOutlineElements(Context context, ModelObject mo, 
  		boolean isBackItem, boolean isDirectNav) {
		return setupToList(context, mo, isBackItem, isDirectNav, false);
	}
  
	/**
	 * Passes a null object with the bookmark flag set, so the result is the section heading row.
	 */
	public static ListItemBinder setupToListBookmarks(Context context) {
		return setupToList(context, null, false, false, true);
	}
	
	public static ListItemBinder setupToList( Context context, 
	    ModelObject 	mo ) {
		return setupToList(context, mo, false, false, false);
	}
	
	private static ListItemBinder setupToList( Context context, 
	   ModelObject 	mo, boolean i_isBackItem, boolean i_isDirectNav, boolean i_isBookmarks) {
	    // A null object is routed to the FS_INVALID case, which serves both the heading row and
	    // the outline back row.
	    k moType = (mo == null) ? k.FS_INVALID : mo.getType();
    	
		ListItemBinder listItem = new ListItemBinder();
		listItem.pageNo = -1;
		listItem.content = "";
		listItem.arraowIcon = -1;
		listItem.icon = -1;
		listItem.argbValue = -1;

		switch (moType) {

		    case FS_INVALID:	   // In case of bookmarks.
		      if (i_isBookmarks) {
            // Add the BookMarks heading.
            String localizedSectionHeader = k.getLocalizedString(context, k.FS_outlines);
            // The heading text carries HTML tags on purpose, so it is not encoded, unlike the
            // outline titles below.
            listItem.content = " <big> <b> " + localizedSectionHeader + "  </b> </big>";
            listItem.icon = R.drawable.navoutline_navpanel;
            break;
		      }
		      // Otherwise falls through and is handled as an outline element.
		    
				case FS_APAOutlineElement: {
				  // May be null when reached by fall-through; every use below checks for that.
				  OutlineElement elt = (OutlineElement) mo;
					listItem.icon =  R.drawable.navoutline_navpanel;
					if (elt != null) {
					  listItem.content = TextUtils.htmlEncode(elt.getTitle());
					}
					if (elt != null && elt.getDestination() != null) {
					  if (elt.getDestination().getInternalSpot() != null) {
					    listItem.pageNo = elt.getDestination().getInternalSpot().getPage() + 1;
					  }
					}
					// Model pages are zero-based, hence the +1 above; an outline without an
					// internal spot defaults to page 1.
					if (listItem.pageNo == -1) {
					  listItem.pageNo = 1;	  
					}
					
					if (i_isBackItem) {
						listItem.icon = R.drawable.outlineback_navpanel;
						// For the root or a null element, the back row shows the localized back
						// label and resets the page to -1.
						if (elt == null || elt.getIsRoot()) {
							listItem.content = k.getLocalizedString(context, k.FS_navOutlinePanelBack);
							listItem.pageNo = -1;
						}
					} else if (!i_isDirectNav) {
						// The arrow appears only outside back and direct-navigation modes, and
						// only for elements with children.
						if (elt != null && elt.childrenCount() > 0) {
							listItem.arraowIcon =  R.drawable.outline_list_rightarrow;
						}
					}
					break;
				}				
				case FS_APABookmark: {
				  Bookmark elt = (Bookmark) mo;
					listItem.content = elt.getName();
					listItem.icon = R.drawable.apabookmark_navpanel;
					listItem.pageNo = elt.getPage() + 1;
					listItem.argbValue = elt.getColor().androidColor();
					break;
				}
				case FS_APAText:
					// Only the icon is set here; page, colour and empty text are filled by the
					// MarkupAnnotation step below if the object is one.
					listItem.icon = R.drawable.note_icon;
					break;
				case FS_APATextMarkup:
					TextMarkup mannot = (TextMarkup) mo;
					
					listItem.content = TextUtils.htmlEncode(mannot.getMarkupText());
					k textMarkupType = mannot.getTextType();
					switch (textMarkupType) {
						case FS_Highlight:
							listItem.icon = R.drawable.highlighter_icon;
							break;							
						case FS_Underline:
							listItem.icon = R.drawable.underline_icon;
							break;
						case FS_StrikeOut:
							listItem.icon = R.drawable.strikeout_active;
							break;
						// Any other markup kind leaves the icon at -1, so the whole item becomes
						// null below.
						default:
							break;
					}
					break;
				case FS_APAInk:
					listItem.content = k.getLocalizedString(context, k.FS_inkAnnotation);
					listItem.icon = R.drawable.pencil_icon;
					break;
				default:
					break;
		}
  	
		// An icon still at -1 means the type or markup kind was not handled, and null is returned
		// instead of a row.
		if (listItem.icon == -1) {
			listItem = null;
		} else {
			if (mo instanceof MarkupAnnotation) {
			  MarkupAnnotation mannot = (MarkupAnnotation) mo;
				listItem.pageNo = mannot.getPage() + 1;
				// Text already set takes precedence; the annotation's contents fill in only when
				// it is empty, so an ink item keeps its localized label.
				if (listItem.content.length() == 0) {
					listItem.content = mannot.getContents();
				}
				listItem.argbValue = mannot.getColor().androidColor();
			}
		}
		return listItem;
	}  
}
