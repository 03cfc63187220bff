/*
 * Tells the command machinery inherited from CommandContext three things about each command, all
 * judged against one activity: which notification values to raise after it, whether it may run
 * right now, and whether its toggle is on. The activity is held in a field that
 * iAnnotateActivityUpdate can replace, and every check reads that field again through the
 * iAnnotateActivity() accessor, so the answers follow whichever activity was set last.
 * getNotificationsForCommand and isCommandExecutableNow list the same commands in the same order.
 * For a command neither switch lists, no notification is added, the command counts as executable,
 * and its toggle reads off.
 */
package com.eldator.iannotate;

import com.eldator.fixedStrings.k;
import com.eldator.utils.dispatch.android.CommandContext;

import java.util.ArrayList;
import java.util.Observable;

/**
 * Default iAnnotate CommandContext
 */
class iAnnotateActivityCommandContext extends CommandContext
{
    /**
     * The activity that every executability and toggle check asks about. It is set in the
     * constructor and replaced only through iAnnotateActivityUpdate, so callers that re-create the
     * activity must call that method or the checks keep reading the old instance.
     */
    private iAnnotateActivity m_iaa;

    /**
     * Takes the activity, which must be non-null because its application context is read at once;
     * a null argument throws NullPointerException here.
     */
    iAnnotateActivityCommandContext(iAnnotateActivity iaa)
    {
        // The superclass gets the application-wide context rather than the activity itself, while
        // the activity reference lives only in m_iaa and can be swapped later without touching
        // what the superclass holds.
        super(iaa.getApplicationContext());
        // Stored after super() because Java requires the superclass constructor to run first;
        // nothing in this class reads m_iaa until a later call.
        m_iaa = iaa;
    }

    /**
     * Accessor used by every check below instead of reading m_iaa directly, so each check sees the
     * latest activity passed to iAnnotateActivityUpdate.
     */
    iAnnotateActivity iAnnotateActivity()
    {
        return m_iaa;
    }

    /**
     * Repoints this context at a new activity without building a new one. The argument is stored
     * as given; if it is null, any later isCommandExecutableNow call on a listed command throws
     * NullPointerException at its first check, and getToggleState throws for the scroll-lock
     * command.
     */
    void iAnnotateActivityUpdate(iAnnotateActivity iaa)
    {
        // Overwrites the single reference; there is no list of past activities, so only the most
        // recent one is ever consulted.
        m_iaa = iaa;
    }

    /**
     * Maps a command to the notification values to raise for it. The method never returns null: a
     * new list is built on each call, filled by the matching case, and returned even when empty.
     * Every listed command gets FS_ActivityChangedNotification first; some get one more value
     * naming the specific kind of change. A null command throws NullPointerException at the
     * switch.
     */
    @Override
    protected ArrayList<k> getNotificationsForCommand(k command)
    {
        // A new list on each call, so a caller that adds to or clears the result cannot change
        // what a later call returns for the same command.
        ArrayList<k> notifications = new ArrayList<k>();

        //Do not ever return null for any notifications.
        //Also, only notify on notifications listed below; do not add notifications that are not related to the command
        switch(command){
            // Stamp is one of 23 annotation-tool commands that add
            // FS_AnnotationToolChangeNotification after the activity notification; the same 23 are
            // the ones isCommandExecutableNow gates on supportsAnnotation().
            case FS_stamp:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            // Navigator, thumbs, search and the three navigation-panel commands raise only the
            // general activity notification, so their lists have one element each.
            case FS_navigator:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_thumbs:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_searchPDF:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_navAnnotations:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_navOutline:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_navBookmarks:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // First, last, previous and next page add FS_PDFViewControllerPageChangedNotification
            // because they move the view to a different page. Back, forward and delete page below
            // add it too, seven commands in all.
            case FS_firstPage:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerPageChangedNotification);
                break;
            // Showing the go-to-page control does not change the page itself, so only the activity
            // notification is raised here.
            case FS_showGoToPage:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Same two-element list as first page: the activity notification, then the
            // page-changed notification.
            case FS_lastPage:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerPageChangedNotification);
                break;
            // Previous page raises the page-changed notification as well; isCommandExecutableNow
            // only lets it run when there is a previous page to move to.
            case FS_prevPage:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerPageChangedNotification);
                break;
            // Next page mirrors previous page: two notifications, with the page-changed one
            // second.
            case FS_nextPage:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerPageChangedNotification);
                break;
            // Stepping between bookmarks raises only the activity notification; unlike previous or
            // next page, no page-changed value is added.
            case FS_previousBookmark:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Bookmark is grouped with the annotation tools: it adds the tool-change notification
            // and is gated on supportsAnnotation() in the executability check.
            case FS_bookmark:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            // Next bookmark matches previous bookmark: one notification.
            case FS_nextBookmark:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Back and forward through the view's navigation history raise the page-changed
            // notification as well as the activity one.
            case FS_navigateBack:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerPageChangedNotification);
                break;
            case FS_navigateForward:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerPageChangedNotification);
                break;
            // Go to page raises only the activity notification, unlike first, last, previous and
            // next page, which also raise the page-changed one.
            case FS_gotoPage:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Stepping through annotations, outline entries, and the screen up or down below each
            // yields a one-element list.
            case FS_previousAnnotation:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_nextAnnotation:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_previousOutline:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_nextOutline:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Previous and next search result add FS_SearchPanelUpdatedNotification, which no
            // other command in this switch adds.
            case FS_prevSearchResult:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_SearchPanelUpdatedNotification);
                break;
            case FS_nextSearchResult:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_SearchPanelUpdatedNotification);
                break;
            // Screen up and screen down add nothing beyond the activity notification; screen right
            // and left below differ.
            case FS_screenUp:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_screenDown:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Screen right and left add FS_PDFViewControllerLayoutChangedNotification, the only
            // commands here that do; they are executable only while horizontal scroll is locked.
            case FS_screenRight:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerLayoutChangedNotification);
                break;
            case FS_screenLeft:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerLayoutChangedNotification);
                break;
            // Note and every "WithColor", font, date or image variant that follows add the same
            // tool-change notification as their plain form, so a colour variant never yields a
            // different list from its base tool.
            case FS_note:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_noteWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_pencil:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_pencilWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_line:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_lineWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            // Grouped with the tools even though its plain form, bookmark, appears earlier; both
            // add the tool-change notification.
            case FS_bookmarkWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_underline:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_underlineWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_highlight:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_highlightWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_strikeout:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_strikeoutWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            // The three typewriter variants yield the same two-element list as the plain
            // typewriter command.
            case FS_typewriter:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_typewriterWithFont:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_typewriterWithDate:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            // The image stamp, photo and sound commands close the annotation-tool group; each
            // yields the activity notification followed by the tool-change notification.
            case FS_stampWithImage:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_photo:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_photoWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_sound:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            case FS_soundWithColor:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_AnnotationToolChangeNotification);
                break;
            // From copy image through toggle scroll lock, most commands raise only the activity
            // notification; return to mark and present are the exceptions.
            case FS_copyImage:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_fitToWidth:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_fitToHeight:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Set mark raises only the activity notification, while return to mark below adds
            // FS_PDFViewControllerMarkSetNotification; a listener for the mark-set value is told
            // only on return, not on set.
            case FS_setMark:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Two notifications: the general one, then the mark-set one.
            case FS_returnToMark:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerMarkSetNotification);
                break;
            // Present adds FS_PresentationStatusChangedNotification, which no other command here
            // adds.
            case FS_present:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PresentationStatusChangedNotification);
                break;
            // Toggling the scroll lock raises only the activity notification, although it changes
            // what getToggleState and the screen left and right checks return.
            case FS_toggleHorizontalScrollLock:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Plain email, email page, print and the upload and external-app commands below each
            // yield a one-element list.
            case FS_email:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Both annotation-summary email commands add
            // FS_PDFViewControllerStateUpdatedNotification; isCommandExecutableNow requires the
            // document to have user annotations for both.
            case FS_emailAnnotSummaryWithPDF:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerStateUpdatedNotification);
                break;
            case FS_emailAnnotSummary:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerStateUpdatedNotification);
                break;
            // Email page, unlike the summary emails above, raises only the activity notification.
            case FS_emailPage:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_print:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_printPage:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_uploadToAccount:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_openPDFInExternalApp:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // sendToGFE yields a one-element list, the same as print and the upload commands.
            case FS_sendToGFE:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Adding a page before or after raises only the activity notification, while deleting
            // a page below also raises the page-changed notification.
            case FS_addPageAfter:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_addPageBefore:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Delete page is the only page-editing command that adds the page-changed
            // notification; it is executable only when the document has more than one page.
            case FS_deletePage:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerPageChangedNotification);
                break;
            // None of the six page or document rotation commands adds a second notification.
            case FS_rotatePageClockwise:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_rotatePageCounterclockwise:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_rotatePage180:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_rotateDocumentClockwise:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_rotateDocumentCounterclockwise:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_rotateDocument180:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Both reset-markup commands add the state-updated notification, the same second value
            // as the annotation-summary emails.
            case FS_resetMarkup:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerStateUpdatedNotification);
                break;
            case FS_resetMarkupOnCurrentPage:
                notifications.add(k.FS_ActivityChangedNotification);
                notifications.add(k.FS_PDFViewControllerStateUpdatedNotification);
                break;
            // From metadata processing down to the last case, every command yields only the
            // activity notification.
            case FS_processPDFMetadata:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_stripPDFAnnotations:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_writePDFAnnotations:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_copyPDFToClipboard:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_uploadPDF:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_copyAnnotSummary:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_viz:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Search-hit and scroll events are listed alongside user commands and, like them,
            // raise the activity notification.
            case FS_showSearchHit:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_searchHitTapped:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_scrollViewTapped:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // A page change caused by scrolling raises only the activity notification, not the
            // page-changed one that first, last, previous and next page raise.
            case FS_scrollChangedPage:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_setPageMode:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_dismissMegaToolbox:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_gotoTextChunk:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            // Read mode start and end each yield a one-element list, the last cases in the switch.
            case FS_readModeStarted:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
            case FS_readModeEnded:
                notifications.add(k.FS_ActivityChangedNotification);
                break;
        }
        // Reached by every path, including commands with no case, for which the list is still
        // empty rather than null.
        return notifications;
    }

    /**
     * Maps a command to the Observable objects to notify. The switch has only a default case, so
     * every command, listed elsewhere or not, gets a new empty list; this never returns null.
     */
    @Override
    protected ArrayList<Observable> getObservablesForCommand(k command)
    {
        // A new list on each call, as in getNotificationsForCommand, so callers may change it
        // freely.
        ArrayList<Observable> obs = new ArrayList<Observable>();

        //Do not ever return null for any observable list.
        //Also, only notify on observables listed below; do not add observables that are not related to the command
        switch (command)
        {
            // The only case; a command-specific case would go above it and add to obs before the
            // break.
            default:
                break;
        }
        // Always empty as written; a null command still throws NullPointerException at the switch
        // above before this line is reached.
        return obs;
    }

    /**
     * Decides whether a command may run right now. Each listed case applies the same three checks
     * in order: the held activity is exactly the iAnnotateActivity class, a document is open, and
     * an annotating view exists. Some cases then add one more condition. Any failed check returns
     * false at once; passing all checks, or a command with no case, falls through to true.
     */
    @Override
    public boolean isCommandExecutableNow(k command)
    {
        // A null command throws NullPointerException here. A command without a case skips every
        // check and is reported as executable.
        switch(command){
            // The stamp case shows the full pattern used by the annotation tools: three baseline
            // checks, then supportsAnnotation().
            case FS_stamp:
                // Compares exact classes, so a subclass of iAnnotateActivity fails. For example,
                // if m_iaa is an instance of a class extending iAnnotateActivity, getClass()
                // returns that subclass, equals is false, and every listed command reports false.
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                // Must come before any call on the document; the page-count and user-annotation
                // checks in later cases rely on this test having passed.
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                // Must precede any call on the view, such as hasPreviousPage or
                // isHorizontalScrollLocked in later cases, or those calls would throw
                // NullPointerException when no view exists.
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                // Annotation tools also need the activity to report annotation support; with it
                // false, stamp returns false even with a document and view present.
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            // Navigator and the panel commands that follow need only the three baseline checks.
            case FS_navigator:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_thumbs:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_searchPDF:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_navAnnotations:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_navOutline:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_navBookmarks:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // First page is allowed only when the view has a previous page, so it is off while
            // already on page one. For example, on page 1 of 10, hasPreviousPage is false and this
            // returns false; on page 4 it is true.
            case FS_firstPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                // The check uses hasPreviousPage, the same test as prevPage, because reaching page
                // one is only possible from a later page.
                if(!iAnnotateActivity().getCurrentAnnotatingView().hasPreviousPage()) return false;
                break;
            // The go-to-page control needs at least two pages to choose between.
            case FS_showGoToPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                // For example, a one-page document gives 1 <= 1, so the method returns false; a
                // two-page document gives 2 <= 1, which is false, so the case falls through to
                // true. A zero page count also returns false.
                if(iAnnotateActivity().getCurrentDocument().getNumberOfPages() <= 1) return false;
                break;
            // Last page is gated on hasNextPage, so it is off while already on the final page, in
            // the same way first page uses hasPreviousPage.
            case FS_lastPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                // On page 10 of 10, hasNextPage is false and this returns false; on page 9 it
                // would pass.
                if(!iAnnotateActivity().getCurrentAnnotatingView().hasNextPage()) return false;
                break;
            // Previous and next page use the same view tests as first and last page respectively,
            // so each pair is enabled and disabled together.
            case FS_prevPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(!iAnnotateActivity().getCurrentAnnotatingView().hasPreviousPage()) return false;
                break;
            case FS_nextPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(!iAnnotateActivity().getCurrentAnnotatingView().hasNextPage()) return false;
                break;
            // Bookmark stepping needs only the baseline checks; whether a bookmark exists to step
            // to is not tested here.
            case FS_previousBookmark:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // The bookmark command is gated like the annotation tools, on supportsAnnotation()
            // after the three baseline checks.
            case FS_bookmark:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_nextBookmark:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // Back and forward depend on the view's own history: canNavigateBackward and
            // canNavigateForward must be true, after the view has been checked for null.
            case FS_navigateBack:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                // A fresh view with no earlier location would report false here, disabling back.
                if(iAnnotateActivity().getCurrentAnnotatingView().canNavigateBackward() == false) return false;
                break;
            // Forward mirrors back using canNavigateForward.
            case FS_navigateForward:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView().canNavigateForward() == false) return false;
                break;
            case FS_gotoPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_previousAnnotation:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_nextAnnotation:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_previousOutline:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_nextOutline:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // Search result stepping needs only the baseline checks; whether any search results
            // exist is not tested here.
            case FS_prevSearchResult:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_nextSearchResult:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // Screen up and down need only the baseline checks, unlike screen right and left
            // below.
            case FS_screenUp:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_screenDown:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // Screen right and left are allowed only while horizontal scroll is locked; with the
            // lock off they return false.
            case FS_screenRight:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                // The lock state read here is the same value getToggleState reports for
                // FS_toggleHorizontalScrollLock, so toggling the lock also enables or disables
                // these two commands.
                if(iAnnotateActivity().getCurrentAnnotatingView().isHorizontalScrollLocked() == false) return false;
                break;
            // Same rule as screen right: baseline checks, then the scroll lock must be on.
            case FS_screenLeft:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView().isHorizontalScrollLocked() == false) return false;
                break;
            // Note and every annotation-tool variant below repeat the stamp pattern: three
            // baseline checks, then supportsAnnotation().
            case FS_note:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_noteWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_pencil:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_pencilWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_line:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_lineWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            // Coloured bookmark follows the annotation-tool pattern like the plain bookmark case
            // above.
            case FS_bookmarkWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_underline:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_underlineWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_highlight:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_highlightWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_strikeout:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_strikeoutWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            // The typewriter variants carry no extra condition beyond annotation support.
            case FS_typewriter:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_typewriterWithFont:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_typewriterWithDate:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_stampWithImage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_photo:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_photoWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_sound:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            case FS_soundWithColor:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(iAnnotateActivity().supportsAnnotation() == false) return false;
                break;
            // From copy image on, most commands need only the baseline checks; exceptions are the
            // two summary emails and delete page.
            case FS_copyImage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_fitToWidth:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_fitToHeight:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_setMark:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // Return to mark is not gated on whether a mark was ever set; only the baseline checks
            // apply.
            case FS_returnToMark:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_present:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // Toggling the lock is allowed whether the lock is currently on or off.
            case FS_toggleHorizontalScrollLock:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_email:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // A summary of annotations is only offered when the open document reports user
            // annotations.
            case FS_emailAnnotSummaryWithPDF:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                // Safe to call on the document because the null test just above returned false
                // when there was none; hasUserAnnotations false makes this command unavailable.
                if(!iAnnotateActivity().getCurrentDocument().hasUserAnnotations()) return false;
                break;
            // The summary-only email applies the same user-annotation requirement as the
            // summary-with-document email.
            case FS_emailAnnotSummary:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                if(!iAnnotateActivity().getCurrentDocument().hasUserAnnotations()) return false;
                break;
            case FS_emailPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_print:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_printPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_uploadToAccount:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_openPDFInExternalApp:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_sendToGFE:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_addPageAfter:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_addPageBefore:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // Delete page uses the same page-count rule as show go-to-page, so the last remaining
            // page can never be deleted through this command.
            case FS_deletePage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                // With 2 pages, 2 <= 1 is false and deletion is allowed; with 1 page it is
                // refused.
                if(iAnnotateActivity().getCurrentDocument().getNumberOfPages() <= 1) return false;
                break;
            // Rotation of a page or the whole document needs only the baseline checks, whatever
            // the page count.
            case FS_rotatePageClockwise:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_rotatePageCounterclockwise:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_rotatePage180:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_rotateDocumentClockwise:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_rotateDocumentCounterclockwise:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_rotateDocument180:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // Resetting markup is not gated on hasUserAnnotations, unlike the summary emails, so
            // it stays available on a document with no annotations.
            case FS_resetMarkup:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_resetMarkupOnCurrentPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_processPDFMetadata:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_stripPDFAnnotations:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_writePDFAnnotations:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_copyPDFToClipboard:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_uploadPDF:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_copyAnnotSummary:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // viz follows the baseline pattern with no further condition.
            case FS_viz:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_showSearchHit:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_searchHitTapped:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_scrollViewTapped:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_scrollChangedPage:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_setPageMode:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_dismissMegaToolbox:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_gotoTextChunk:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            case FS_readModeStarted:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
            // The final case; commands added after it in the notification switch need a matching
            // case here, or they skip every check and report true.
            case FS_readModeEnded:
                if(!iAnnotateActivity().getClass().equals(iAnnotateActivity.class)) return false;
                if(iAnnotateActivity().getCurrentDocument() == null) return false;
                if(iAnnotateActivity().getCurrentAnnotatingView() == null) return false;
                break;
        }
        // Reached when a listed case passes all its checks or when the command has no case at all.
        return true;
    }

    /**
     * Reports whether a toggle-style command is currently on. Only the horizontal scroll lock has
     * a case; every other command reports false. Unlike isCommandExecutableNow, this does not
     * check the activity's exact class or the open document.
     */
    @Override
    public boolean getToggleState(k command)
    {
        // A null command throws NullPointerException here, as in the other switches.
        switch(command){
            case FS_toggleHorizontalScrollLock:
                // The && short-circuits, so when there is no annotating view the lock method is
                // never called and the result is false instead of a NullPointerException.
                return iAnnotateActivity().getCurrentAnnotatingView() != null && iAnnotateActivity().getCurrentAnnotatingView().isHorizontalScrollLocked();
        }
        // Covers every other command and gives a toggle that is reported off.
        return false;
    }
}
