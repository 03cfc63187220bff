/*
 * Builds a fixed set of twelve named toolbars once, when the class is first initialized, and hands
 * them out by name. The static initializer creates each Toolbar, names it from a k constant, sets
 * its dock to k.FS_float, adds ToolbarItem objects in the order written, then registers the
 * toolbar in s_namedToolbars under getName(). getNamedToolbar and getToolbarNames read that shared
 * map, and getDefaultInitialToolbar returns the first toolbar built, which is also in the map.
 * Nothing here copies a toolbar, so every caller gets, and can change, the same objects.
 */
package com.eldator.iannotate;

import com.eldator.fixedStrings.k;
import com.eldator.model.AA.InkParameter;
import com.eldator.model.AU.Color;
import com.eldator.model.AU.Toolbar;
import com.eldator.model.AU.ToolbarItem;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * All state is static, so every instance and every caller share the same toolbars; the JVM runs
 * the static initializer once, before the first static method call or instance creation.
 */
class iAnnotateActivityToolbars {
    /**
     * Set by the static initializer to the first toolbar built. This declaration must stay above
     * the static block: static initializers run in text order, so an explicit null placed after
     * the block would wipe the value the block assigned.
     */
    private static Toolbar s_defaultInitialToolbar = null;
    /**
     * Keyed by toolbar name. It must exist before the static block runs, which its position above
     * the block ensures; otherwise the first put would throw NullPointerException. A HashMap keeps
     * no insertion order, so names come back in no fixed order, and a put with a name already
     * present replaces the earlier toolbar.
     */
    private static Map<String, Toolbar> s_namedToolbars = new HashMap<>();

    /**
     * Returns the same object that is stored in s_namedToolbars, so a change made through either
     * path is seen through both.
     */
    static Toolbar getDefaultInitialToolbar(){
        return s_defaultInitialToolbar;
    }

    /**
     * Returns the map's live key set rather than a copy: removing a name from it removes that
     * toolbar from the shared map for every caller, and adding to it throws
     * UnsupportedOperationException.
     */
    Set<String> getToolbarNames(){
        return s_namedToolbars.keySet();
    }

    /**
     * Plain HashMap lookup that returns null for a name never registered, so callers must check
     * the result before using it.
     */
    static Toolbar getNamedToolbar(String tbName){
        return s_namedToolbars.get(tbName);
    }

    static{
        // Each toolbar below follows the same steps: create it, name it, set its dock, add items
        // in order, then put it in the map. The k values go to setName through toString(), but to
        // setDock and setCommand as they are.
        Toolbar iAAToolbar = new Toolbar();
            iAAToolbar.setName(k.FS_iAAToolbar.toString());
            iAAToolbar.setDock(k.FS_float);
            // Assigned before any items are added; because this is the same object, the six items
            // added next are also on the default toolbar.
            s_defaultInitialToolbar = iAAToolbar;

            // A new ToolbarItem is created for every entry; reusing one object would put the same
            // item into several toolbars, or twice into one, so a change to it would show in each
            // place.
            ToolbarItem iAAToolbarItem = new ToolbarItem();
            iAAToolbarItem.setCommand(k.FS_pencil);
        iAAToolbar.addToItems(iAAToolbarItem);

        iAAToolbarItem = new ToolbarItem();
        iAAToolbarItem.setCommand(k.FS_note);
        iAAToolbar.addToItems(iAAToolbarItem);

        iAAToolbarItem = new ToolbarItem();
        iAAToolbarItem.setCommand(k.FS_highlight);
        iAAToolbar.addToItems(iAAToolbarItem);

        iAAToolbarItem = new ToolbarItem();
        iAAToolbarItem.setCommand(k.FS_toggleHorizontalScrollLock);
        iAAToolbar.addToItems(iAAToolbarItem);

        iAAToolbarItem = new ToolbarItem();
        iAAToolbarItem.setCommand(k.FS_fitToWidth);
        iAAToolbar.addToItems(iAAToolbarItem);

        iAAToolbarItem = new ToolbarItem();
        iAAToolbarItem.setCommand(k.FS_mega);
        iAAToolbar.addToItems(iAAToolbarItem);
        // Registered only after all six of its items are in place, so a lookup never sees it
        // partly filled.
        s_namedToolbars.put(iAAToolbar.getName(), iAAToolbar);

        // Ten entries; the first three use the same commands as the first toolbar but in a
        // different order, with note before pencil.
        Toolbar annotationToolbar = new Toolbar();
        annotationToolbar.setName(k.FS_annotationToolbar.toString());
        annotationToolbar.setDock(k.FS_float);

        ToolbarItem atItem = new ToolbarItem();
        atItem.setCommand(k.FS_note);
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_pencil);
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_highlight);
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_pencilWithColor);
        // Only this item and its counterpart in the useful toolbar carry an InkParameter; each
        // gets its own instance, so changing one leaves the other as it was.
        atItem.setParameter(new InkParameter());
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_underline);
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_strikeout);
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_stamp);
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_typewriter);
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_photo);
        annotationToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_sound);
        annotationToolbar.addToItems(atItem);

        // The key is whatever getName() returns for the toolbar, not the k value itself.
        s_namedToolbars.put(annotationToolbar.getName(), annotationToolbar);

        // Six entries that all use the k.FS_noteWithColor command; they differ only by position
        // and by their separate Color objects.
        Toolbar noteToolbar = new Toolbar();
        noteToolbar.setName(k.FS_noteToolbar.toString());
        noteToolbar.setDock(k.FS_float);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_noteWithColor);
        // A fresh default Color for each item, so each of the six can later be given its own color
        // without affecting the others.
        atItem.setParameter(new Color());
        noteToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_noteWithColor);
        atItem.setParameter(new Color());
        noteToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_noteWithColor);
        atItem.setParameter(new Color());
        noteToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_noteWithColor);
        atItem.setParameter(new Color());
        noteToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_noteWithColor);
        atItem.setParameter(new Color());
        noteToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_noteWithColor);
        atItem.setParameter(new Color());
        noteToolbar.addToItems(atItem);

        s_namedToolbars.put(noteToolbar.getName(), noteToolbar);

        // Built like the note toolbar: six k.FS_highlightWithColor entries, each holding its own
        // default Color.
        Toolbar highlightToolbar = new Toolbar();
        highlightToolbar.setName(k.FS_highlightToolbar.toString());
        highlightToolbar.setDock(k.FS_float);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_highlightWithColor);
        atItem.setParameter(new Color());
        highlightToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_highlightWithColor);
        atItem.setParameter(new Color());
        highlightToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_highlightWithColor);
        atItem.setParameter(new Color());
        highlightToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_highlightWithColor);
        atItem.setParameter(new Color());
        highlightToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_highlightWithColor);
        atItem.setParameter(new Color());
        highlightToolbar.addToItems(atItem);

        atItem = new ToolbarItem();
        atItem.setCommand(k.FS_highlightWithColor);
        atItem.setParameter(new Color());
        highlightToolbar.addToItems(atItem);

        s_namedToolbars.put(highlightToolbar.getName(), highlightToolbar);

        // Eight entries; k.FS_showGoToPage also appears in the page navigation toolbar, again as a
        // separate ToolbarItem.
        Toolbar navigationToolbar = new Toolbar();
        navigationToolbar.setName(k.FS_navigationToolbar.toString());
        navigationToolbar.setDock(k.FS_float);

        ToolbarItem ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_navigator);
        navigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_thumbs);
        navigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_searchPDF);
        navigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_navOutline);
        navigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_navAnnotations);
        navigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_showGoToPage);
        navigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_navigateBack);
        navigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_navigateForward);
        navigationToolbar.addToItems(ntItem);

        s_namedToolbars.put(navigationToolbar.getName(), navigationToolbar);

        // Five entries, added as previous, next, first, last, then k.FS_showGoToPage.
        Toolbar pageNavigationToolbar = new Toolbar();
        pageNavigationToolbar.setName(k.FS_pageNavigationToolbar.toString());
        pageNavigationToolbar.setDock(k.FS_float);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_prevPage);
        pageNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_nextPage);
        pageNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_firstPage);
        pageNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_lastPage);
        pageNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_showGoToPage);
        pageNavigationToolbar.addToItems(ntItem);

        s_namedToolbars.put(pageNavigationToolbar.getName(), pageNavigationToolbar);

        // Four entries added as up, down, right, left; reordering these calls changes the order of
        // the items in the toolbar.
        Toolbar screenNavigationToolbar = new Toolbar();
        screenNavigationToolbar.setName(k.FS_screenNavigationToolbar.toString());
        screenNavigationToolbar.setDock(k.FS_float);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_screenUp);
        screenNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_screenDown);
        screenNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_screenRight);
        screenNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_screenLeft);
        screenNavigationToolbar.addToItems(ntItem);
        s_namedToolbars.put(screenNavigationToolbar.getName(), screenNavigationToolbar);

        // Eight entries in pairs; the last pair adds k.FS_nextSearchResult before
        // k.FS_prevSearchResult, while the annotation, bookmark and outline pairs add the previous
        // command first.
        Toolbar itemNavigationToolbar = new Toolbar();
        itemNavigationToolbar.setName(k.FS_itemNavigationToolbar.toString());
        itemNavigationToolbar.setDock(k.FS_float);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_previousAnnotation);
        itemNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_nextAnnotation);
        itemNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_previousBookmark);
        itemNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_nextBookmark);
        itemNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_previousOutline);
        itemNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_nextOutline);
        itemNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_nextSearchResult);
        itemNavigationToolbar.addToItems(ntItem);

        ntItem = new ToolbarItem();
        ntItem.setCommand(k.FS_prevSearchResult);
        itemNavigationToolbar.addToItems(ntItem);
        s_namedToolbars.put(itemNavigationToolbar.getName(), itemNavigationToolbar);

        // Eleven entries: three page add and delete items, k.FS_halfSpacer, three page rotations,
        // k.FS_divider, then three document rotations. The spacer and divider go through the same
        // setCommand call as the other commands, so each counts as an item and takes a position.
        Toolbar assemblyToolbar = new Toolbar();
        assemblyToolbar.setName(k.FS_assemblyToolbar.toString());
        assemblyToolbar.setDock(k.FS_float);

        ToolbarItem atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_addPageBefore);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_deletePage);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_addPageAfter);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_halfSpacer);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_rotatePageClockwise);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_rotatePageCounterclockwise);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_rotatePage180);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_divider);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_rotateDocumentClockwise);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_rotateDocumentCounterclockwise);
        assemblyToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_rotateDocument180);
        assemblyToolbar.addToItems(atbItem);

        s_namedToolbars.put(assemblyToolbar.getName(), assemblyToolbar);

        // Ten entries: note, pencil, highlight, pencilWithColor and underline as in the annotation
        // toolbar, then typewriter, a k.FS_divider, and the last three commands of the first
        // toolbar.
        Toolbar usefulToolbar = new Toolbar();
        usefulToolbar.setName(k.FS_usefulToolbar.toString());
        usefulToolbar.setDock(k.FS_float);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_note);
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_pencil);
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_highlight);
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_pencilWithColor);
        atbItem.setParameter(new InkParameter());
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_underline);
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_typewriter);
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_divider);
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_toggleHorizontalScrollLock);
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_fitToWidth);
        usefulToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_mega);
        usefulToolbar.addToItems(atbItem);

        s_namedToolbars.put(usefulToolbar.getName(), usefulToolbar);

        // Seven entries; k.FS_addPageAfter and k.FS_mega are also on other toolbars, so one
        // command can appear on several toolbars.
        Toolbar shareToolbar = new Toolbar();
        shareToolbar.setName(k.FS_shareToolbar.toString());
        shareToolbar.setDock(k.FS_float);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_email);
        shareToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_uploadToAccount);
        shareToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_print);
        shareToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_openPDFInExternalApp);
        shareToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_webDownload);
        shareToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_addPageAfter);
        shareToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_mega);
        shareToolbar.addToItems(atbItem);

        s_namedToolbars.put(shareToolbar.getName(), shareToolbar);

        // Ten entries, three of them k.FS_divider, splitting the list into four groups: toolbar
        // editing, the two PDF metadata commands with k.FS_viz, the processed-metadata report, and
        // the strip and write annotation pair.
        Toolbar internalToolbar = new Toolbar();
        internalToolbar.setName(k.FS_internalToolbar.toString());
        internalToolbar.setDock(k.FS_float);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_editToolbars);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_divider);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_processPDFMetadata);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_removePDFMetadata);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_viz);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_divider);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_metadataProcessedReport);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_divider);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_stripPDFAnnotations);
        internalToolbar.addToItems(atbItem);

        atbItem = new ToolbarItem();
        atbItem.setCommand(k.FS_writePDFAnnotations);
        internalToolbar.addToItems(atbItem);

        // Last registration; the map then holds twelve entries, provided all twelve names differ.
        s_namedToolbars.put(internalToolbar.getName(), internalToolbar);

    }

}
