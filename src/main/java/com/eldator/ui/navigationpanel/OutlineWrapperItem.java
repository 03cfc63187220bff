/*
 * Marks a special row in the outline list that points at an outline element: a bookmarks row, a
 * back row or a direct-navigation row.
 */
package com.eldator.ui.navigationpanel;

import com.eldator.model.APA.OutlineElement;

public class OutlineWrapperItem {
    /**
     * Each factory sets target and exactly one of the three flags; OutlinePanel checks the flags
     * to choose a row's binder and what a tap on it does.
     */
    public OutlineElement target = null;
    public boolean isBackItem = false;
    public boolean isDirectNav = false;
    public boolean isBookmark = false;
    
    public static OutlineWrapperItem bookmarksItemWithRoot(OutlineElement root) {
        OutlineWrapperItem item = new OutlineWrapperItem();
        item.target = root;
        item.isBookmark = true;
        return item;
    }
    
    public static OutlineWrapperItem backItemWithTarget(OutlineElement target) {
        OutlineWrapperItem item = new OutlineWrapperItem();
        item.target = target;
        item.isBackItem = true;
        return item;
    }
    
    public static OutlineWrapperItem dirNavItemWithTarget(OutlineElement target) {
        OutlineWrapperItem item = new OutlineWrapperItem();
        item.target = target;
        item.isDirectNav = true;
        return item;
    }
}
