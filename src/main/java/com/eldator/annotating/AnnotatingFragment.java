/*
 * Opens a PDF Document from a stored path and password, builds an AnnotatingPDFView with its
 * AnnotatingControl, and adds both, with a page-number label, straight into the host container,
 * reporting success or failure to a DocumentEventListener. The lifecycle methods work in pairs:
 * onResume opens the document or re-engages it and registers observers, onPause removes them and
 * blocks until annotation writeback reports back, and onDestroy tears down the view and closes the
 * document. Import and writeback results return through the callback interfaces, and the writeback
 * callback releases onPause's wait through a shared monitor and flag. Navigation events keep the
 * page label current.
 */
package com.eldator.annotating;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.eldator.document.Annotatable;
import com.eldator.document.Document;
import com.eldator.document.StructuredTextContainer;
import com.eldator.document.callbacks.AnnotationsImportedCallback;
import com.eldator.document.callbacks.AnnotationsWritebackCallback;
import com.eldator.document.callbacks.OutlineImportedCallback;
import com.eldator.fixedStrings.k;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.model.APV.LayoutData;
import com.eldator.navigation.Destination;
import com.eldator.navigation.NavigationObserver;
import com.eldator.utils.android.CurrentActivityDelegate;
import com.eldator.utils.dialog.android.TextEditDialog;
import com.eldator.utils.dialog.android.WarningDialog;
import com.eldator.utils.dispatch.android.Notification;
import com.rendavan.iannotate.R;

import java.io.FileNotFoundException;
import java.util.Observer;

public class AnnotatingFragment extends SherlockFragment implements OutlineImportedCallback,
                                                                    AnnotationsImportedCallback,
                                                                    AnnotationsWritebackCallback,
                                                                    NavigationObserver,
                                                                    CurrentActivityDelegate {

  private iAnnotateActivity      m_hostActivity;
  private TextView               m_pageNumberView;
  private ViewGroup              m_hostView;
  private AnnotatingPDFView      m_annotatingView;
  private AnnotatingControl      m_annotatingControl;
  private DocumentEventListener  m_documentEventListener;
  private Document               m_document;
  private String                 m_documentPath;
  private String                 m_documentPass;
  private boolean                m_documentReadOnly;
  private LayoutData             m_layoutData;
  private Observer               m_annotatingControlObserver;

  /**
   * Monitor shared by onPause and onAnnotationWriteback: onPause sets m_savingInProgress and waits
   * here, the writeback callback clears it and calls notify, and onResume resets it to false.
   */
  private final Object m_savingBlock = new Object();
  private boolean      m_savingInProgress;

  /**
   * Set by showWarnAboutSupportAnnotation, so the protected-document warning appears once even
   * though both import callbacks check for it.
   */
  private boolean m_warnAboutWriteBack;  // have we warned about the inability to write back annotations?
  private boolean m_warnedAboutReadOnly; // have we warned about opening this document in read-only mode?

  public interface DocumentEventListener {
    public void onDocumentOpenedInFragment(Document document, AnnotatingFragment annotatingFragment);
    public void onDocumentFailedToOpenInFragment(String documentPath, AnnotatingFragment annotatingFragment, String displayableErrorMessage);
    public void onOutlineImportFailure(String documentPath);
    public void onAnnotationImportFailure(String documentPath);
    public void onAnnotationWritebackFailure(String documentPath);
  }


  /**
   * Used when the framework recreates the fragment; only path and password are then restored, from
   * the bundle in onCreate.
   */
  public AnnotatingFragment() {
    super();

  }

  /**
   * Read-only flag, layout data and observer are kept only in fields, not in the saved bundle; the
   * listener given here is replaced in onAttach.
   */
  public AnnotatingFragment(String docPath,
                            String docPass,
                            boolean readOnly,
                            LayoutData storedLayout,
                            DocumentEventListener documentEventListener,
                            Observer annotatingControlObserver) {
    super();
    m_documentPath              = docPath;
    m_documentPass              = docPass;
    m_documentReadOnly          = readOnly;
    m_layoutData                = storedLayout;
    m_documentEventListener     = documentEventListener;
    m_annotatingControlObserver = annotatingControlObserver;
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Read back under the same keys in onCreate.
    outState.putString("DOCUMENT_PATH", m_documentPath);
    outState.putString("DOCUMENT_PASS", m_documentPass);
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // The host must be an iAnnotateActivity or this cast throws ClassCastException; the host also
    // becomes the event listener, replacing any listener from the constructor.
    m_hostActivity      = (iAnnotateActivity)activity;
    m_documentEventListener = m_hostActivity;
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null) {
    	m_documentPath = savedInstanceState.getString("DOCUMENT_PATH");
      m_documentPass = savedInstanceState.getString("DOCUMENT_PASS");
    }
    // The instance, with its open document and views, survives configuration changes, which is why
    // onCreateView re-adds existing views instead of building new ones.
    setRetainInstance(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    if (m_hostView != container)
    {
      m_hostView = container;
    }
    if (m_pageNumberView == null)
    {
      // Inflated once, unattached (false), with the application context; later calls reuse the
      // same view.
      m_pageNumberView = (TextView)inflater
          .cloneInContext(getActivity().getApplicationContext())
          .inflate(R.layout.iaa_pagenumber_view, m_hostView, false);
    }
    // Only a retained instance with an open document re-adds here; on first open documentDidOpen
    // adds the views itself.
    if (documentIsOpen())
    {
      m_hostView.addView(m_annotatingView);
      m_hostView.addView(m_pageNumberView);
    }
    // Returns no view because the views are added directly to the container above.
    return null;
  }

  @Override
  public void onActivityCreated(Bundle bundle)
  {
    super.onActivityCreated(bundle);
  }

  @Override
  public void onStart()
  {
    super.onStart();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Serves both the first open and re-engaging an already open document after a pause.
    openDocument(getActivity().getApplicationContext());
    m_savingInProgress = false;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    if (documentIsOpen())
    {
      // Undoes the registrations made at the end of openDocument before the blocking save.
      m_annotatingControl.deleteObserver(m_annotatingControlObserver);
      m_annotatingControl.disengage();
      m_annotatingView.getNavigationObservable().removeObserver(this);
      m_annotatingView.pause();

      // make sure annotations have been written back before continuing
      synchronized (m_savingBlock) {
        // The callback's synchronized block cannot run until wait releases the monitor, so setting
        // the flag after the request does not lose a notify sent from another thread; the loop
        // re-checks the flag after each wakeup, and an interrupt is only logged while waiting
        // continues.
        m_document.requestWritebackAnnotations(this);
        m_savingInProgress = true;
        while (m_savingInProgress) {
          try {
            m_savingBlock.wait();
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  @Override
  public void onStop()
  {
    super.onStop();
    hide();
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Views are detached but kept, so a retained instance can re-add them in the next
    // onCreateView.
    m_hostView.removeView(m_annotatingView);
    m_hostView.removeView(m_pageNumberView);
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();

    if (documentIsOpen())
    {
      // The control is unhooked from the view before the view is destroyed, and the document is
      // closed last.
      m_annotatingView.setAnnotatingControl(null);
      m_annotatingControl = null;

      m_annotatingView.destroy();
      m_annotatingView = null;
      m_annotatingControlObserver = null;
      m_document.closeInstance();
      m_document = null;
    }
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
  }


  @Override
  public Activity getCurrentActivity() {
    return getActivity();
  }

  public void updatePageNumberView(int currentPage) {
    if (!documentIsOpen()) {
      return;
    }
    // currentPage is zero-based: index 0 of a 12-page document shows "Page 1 of 12".
    m_pageNumberView.setText("Page " + (currentPage+1) + " of " + m_document.getNumberOfPages());
  }

  public void show() {
    if (!documentIsOpen()) {
      return;
    }
    m_pageNumberView.setVisibility(View.VISIBLE);
    updatePageNumberView(m_annotatingView.getCurrentPageIndex());
    m_annotatingView.setVisibility(View.VISIBLE);
  }

  public void hide() {
    if (!documentIsOpen()) {
      return;
    }
    m_pageNumberView.setVisibility(View.GONE);
    m_annotatingView.setVisibility(View.GONE);
  }

  public void saveChanges(AnnotationsWritebackCallback callback) {
    // A null callback falls back to this fragment, whose onAnnotationWriteback reports failure and
    // clears the saving flag.
    m_document.requestWritebackAnnotations(callback != null ? callback : this);
  }

  public void openDocument(final Context context) {
    boolean alreadyOpen = documentIsOpen();

    if (!alreadyOpen) {
      try {
        // Each failure below leaves m_document null, so the block at the end is skipped and the
        // listener gets a failure report, except for the password case, which reports only if the
        // prompt is cancelled.
        m_document = Document.getDocument(context, m_documentPath, m_documentPass);
      } catch (IllegalAccessException e) {
        m_document = null;
        TextEditDialog dlg = new TextEditDialog(getActivity(),
                                                R.drawable.icon,
                                                k.getLocalizableResourceID(k.FS_passwordDialogTextEntry),
                                                "",
                                                new TextEditDialog.OnTextEditListener() {
                                                  public void onOk(TextEditDialog textEditDialog, String value) {
                                                    m_document     = null;
                                                    m_documentPass = value;
                                                    // Retries with the entered password; another
                                                    // IllegalAccessException shows the prompt again, so
                                                    // the user can keep trying until cancel.
                                                    openDocument(context);
                                                  }

                                                  public void onCancel(TextEditDialog textEditDialog) {
                                                    m_document = null;
                                                    // A cancelled prompt reports failure with a null
                                                    // message, unlike the other cases.
                                                    m_documentEventListener.onDocumentFailedToOpenInFragment(m_documentPath, AnnotatingFragment.this, null);
                                                  }
                                                });
        dlg.setSingleLine();
        dlg.setPasswordOnly();
        dlg.show(true);
      } catch (FileNotFoundException e) {
        m_document = null;
        m_documentEventListener.onDocumentFailedToOpenInFragment(m_documentPath, this, e.getMessage());
      } catch (Document.FileInvalidException e) {
        m_document = null;
        m_documentEventListener.onDocumentFailedToOpenInFragment(m_documentPath, this, e.getMessage());
      } catch (AssertionError ae) {
        m_document = null;
        Log.w(getClass().getName(), "assertion error caught with message:  " + ae.getMessage() + "  when opening  " + m_documentPath);
        m_documentEventListener.onDocumentFailedToOpenInFragment(m_documentPath, this, k.getLocalizedString(context, k.FS_failToOpenPdf, m_documentPath));
      } catch (Exception e) {
        m_document = null;
        Log.w(getClass().getName(), "exception thrown with message:  " + e.getMessage() + "  when opening  " + m_documentPath);
        m_documentEventListener.onDocumentFailedToOpenInFragment(m_documentPath, this, k.getLocalizedString(context, k.FS_failToOpenPdf, m_documentPath));
      }
    }

    // Reached both after a fresh open and when the document was already open; only a fresh open
    // builds the view.
    if (documentIsOpen()) {
      if (!alreadyOpen) {
        documentDidOpen();

        // documentDidOpen clears m_annotatingView when initialization throws an AssertionError, so
        // a null view here means display failed and the document is closed again.
        if (m_annotatingView == null) {
          m_document.closeInstance();
          m_document = null;
          m_documentEventListener.onDocumentFailedToOpenInFragment(m_documentPath, this, k.getLocalizedString(getActivity(), k.FS_failToDisplayPdf, m_documentPath));
          return;
        }
        // The read-only warning is shown at most once per fragment instance.
        if (m_documentReadOnly &&
            !m_warnedAboutReadOnly) {
          showWarnAboutReadOnly();
        }
      }

      // inform the activities that the active annotating view changed
      Notification.broadcastNotification(k.FS_ActivityChangedNotification);
      Notification.broadcastNotification(k.FS_AnnotationToolChangeNotification);
      // Resume, engage and observer registration run on every call with an open document,
      // mirroring the removals in onPause.
      m_annotatingView.resume();
      m_annotatingControl.engage();
      // Taken from the host activity each time, replacing any observer given to the constructor.
      m_annotatingControlObserver = m_hostActivity.getAnnotatingControlObserver();
      m_annotatingControl.addObserver(m_annotatingControlObserver);
      m_annotatingView.getNavigationObservable().addObserver(this);
      show();
    }
  }

  public boolean documentIsOpen() {
    return m_document != null;
  }

  private void documentDidOpen() {
    // The view is created with the application context and this fragment as its second argument.
    m_annotatingView = new AnnotatingPDFView(getActivity().getApplicationContext(), this);
    m_annotatingControl = new AnnotatingControl(m_annotatingView);

    m_annotatingView.setAnnotatingControl(m_annotatingControl);

    try {
      m_annotatingView.initialize(m_document, m_layoutData, null);
    } catch (AssertionError ae) {
      Log.w(getClass().getName(), "assertion error caught with message:  " + ae.getMessage() + "  when displaying  " + m_documentPath);
      m_annotatingControl = null;
      m_annotatingView.setAnnotatingControl(null);
      m_annotatingView = null;
      return;
    }

    // Views are added only after initialize succeeds; on failure the method returns before
    // touching the container.
    m_hostView.addView(m_annotatingView);
    m_hostView.addView(m_pageNumberView);

    // Results arrive later through onAnnotationsImported and onOutlineImported on this fragment.
    m_document.requestImportAnnotationsAndOutline(false, this, this);
    m_documentEventListener.onDocumentOpenedInFragment(m_document, this);
  }

// OutlineImportedCallback implementation
@Override
public void onOutlineImported(StructuredTextContainer documentContainer, boolean success) {
  if (!success) {
    m_documentEventListener.onOutlineImportFailure(m_documentPath);
    return;
  }

  // Warns only for this fragment's own document when its permissions lack the annotation bit.
  if (m_document != null        &&
      documentContainer == m_document &&
      (m_document.getPermissions() & Document.s_kPermissionsAllowsAnnotation) == 0 &&
      !m_warnAboutWriteBack) {
    showWarnAboutSupportAnnotation();
  }
}
// AnnotationsImportedCallback implementation
  @Override
  public void onAnnotationsImported(Annotatable annotatable, boolean success) {
    if (!success) {
      m_documentEventListener.onAnnotationImportFailure(m_documentPath);
      return;
    }

    if (m_document != null        &&
        annotatable == m_document) {
      if ((m_document.getPermissions() & Document.s_kPermissionsAllowsAnnotation) == 0 &&
          !m_warnAboutWriteBack) {
        showWarnAboutSupportAnnotation();
      }
      if (m_annotatingView != null) {
        // The refresh is posted to the view's queue so it runs on the UI thread; the null check
        // inside covers onDestroy clearing the view before the runnable runs.
        m_annotatingView.post(
            new Runnable() {
              @Override
              public void run() {
                if (m_annotatingView != null) {
                  m_annotatingView.updateAnnotationsInCurrentRange();
                }
              }
            }
        );
      }
    }
  }

// AnnotationsWritebackCallback implementation
  @Override
  public void onAnnotationWriteback(Annotatable annotatable, boolean success) {
  // Failure is reported, but the unblock below runs regardless, so onPause stops waiting even when
  // writeback fails.
  if (!success) {
    m_documentEventListener.onAnnotationWritebackFailure(m_documentPath);
  }
  // unblock
  synchronized (m_savingBlock) {
    m_savingInProgress = false;
    m_savingBlock.notify();
  }
}

// NavigationObserver implementation
  @Override
  public void willNavigateToDestination(Destination destination) {
    // do nothing for now
  }

  @Override
  public void didNavigateToDestination(Destination destination) {
    // Keeps the page label in step with each completed navigation.
    updatePageNumberView(destination.getPageIndex());
  }

  @Override
  public void failedToNavigateToDestination(Destination destination) {
    // do nothing for now
  }

  public Document getDocument() {
    return m_document;
  }
  public AnnotatingPDFView getAnnotatingView() {
    return m_annotatingView;
  }
  public AnnotatingControl getAnnotatingControl() {
    return m_annotatingControl;
  }

  public boolean supportsAnnotation() {
    // Needs an open document, since m_document is read without a null check; read-only mode or a
    // missing annotation permission bit both return false.
    return !m_documentReadOnly && (m_document.getPermissions() & Document.s_kPermissionsAllowsAnnotation) != 0;
  }

  private void showWarnAboutSupportAnnotation() {
    // Set before the dialog so later import callbacks skip the warning.
    m_warnAboutWriteBack = true;

    WarningDialog warning = new WarningDialog(getActivity(),
                                              R.drawable.icon,
                                              k.getLocalizableResourceID(k.FS_protectedDocumentWarningTitle),
                                              k.getLocalizedString(getActivity(), k.FS_protectedDocumentWarningMessage),
                                              null);
    warning.show();
    // Sends the same tool-change notification that openDocument broadcasts.
    Notification.broadcastNotification(k.FS_AnnotationToolChangeNotification);
  }

  private void showWarnAboutReadOnly() {
    new WarningDialog(getActivity(),
                      R.drawable.icon,
                      k.getLocalizableResourceID(k.FS_readOnlyDocumentWarningTitle),
                      k.getLocalizedString(getActivity().getApplicationContext(),
                                           k.FS_readOnlyDocumentWarningMessage),
                      null)
        .show();
    // Set after the dialog is shown, so openDocument skips this warning on later resumes.
    m_warnedAboutReadOnly = true;
    Notification.broadcastNotification(k.FS_AnnotationToolChangeNotification);
  }
}
