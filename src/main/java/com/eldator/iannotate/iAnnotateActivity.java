/*
 * Shows PDF documents as action-bar tabs, each with an AnnotatingFragment that is added, attached,
 * detached or removed as its tab is first selected, reselected, unselected or closed, and records
 * the model tabs and the active tab in the application model so initTabs can rebuild them on the
 * next start. Documents come from a file or content URI, from intent extras, or from a
 * OneCloudData stream copied into a temporary folder; those Box tabs show a cloud icon and are
 * uploaded back when closed. Closing is a chain: closeTab shows a progress dialog and starts a
 * save, onAnnotationWriteback finishes the close or starts an upload, and BoxUploadListener
 * finishes it or reports failure. Page mode and the visibility of the action bar, toolbar and
 * navigation panel are saved to preferences on pause and stop and reapplied on create and start.
 */
package com.eldator.iannotate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.eldator.annotating.AnnotatingFragment;
import com.eldator.annotating.AnnotatingPDFView;
import com.eldator.document.Annotatable;
import com.eldator.document.Document;
import com.eldator.document.Email;
import com.eldator.document.FileUtils;
import com.eldator.document.callbacks.AnnotationsWritebackCallback;
import com.eldator.fixedStrings.k;
import com.eldator.iannotate.filemanager.LibraryActivity;
import com.eldator.model.AA.AnnotateApplication;
import com.eldator.model.AA.AnnotateInterface;
import com.eldator.model.AA.Tab;
import com.eldator.model.APV.LayoutData;
import com.eldator.model.AU.Toolbar;
import com.eldator.model.ModelBasedApplication;
import com.eldator.model.Point;
import com.eldator.ui.navigationpanel.NavigationPanelFragment;
import com.eldator.ui.toolbar.ToolbarFragment;
import com.eldator.utils.StreamUtils;
import com.eldator.utils.dialog.android.ChoiceDialog;
import com.eldator.utils.dialog.android.TextEditDialog;
import com.eldator.utils.dialog.android.WarningDialog;
import com.eldator.utils.dispatch.android.Command;
import com.eldator.utils.dispatch.android.CommandContext;
import com.eldator.utils.dispatch.android.Notification;
import com.eldator.utils.widget.android.slidingdrawer.MultiDirectionSlidingDrawer;
import com.box.onecloud.android.OneCloudData;
import com.rendavan.iannotate.R;
import com.rendavan.iannotate.application.iAnnotateApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Observer;

/**
 * This is the main activity of iAnnotate. It handles opening new tabs, including handling files
 * coming from Intents and Box.  It adds or removes tabs, and handles event on tabs.
 * It allows access to document properties, the toolbar, and the navigation panel for the currently
 * active tab.
 */
public class iAnnotateActivity extends SherlockFragmentActivity implements AnnotatingFragment.DocumentEventListener,
                                                                           ToolbarFragment.Target,
                                                                           AnnotationsWritebackCallback
{
    private final boolean doDebugTrace = false;

    /**
     * Returns the fragment the manager already holds under tag, and creates and adds one into
     * container id only when there is none, so after the activity is re-created the restored
     * fragment is reused rather than a second one stacked on top. Only the navigation panel and
     * toolbar container ids are expected here. The tag is the only key, so callers must pass the
     * same tag every time for a given container.
     */
    private Fragment initFragment(int id, String tag)
    {
        FragmentManager fragman = getSupportFragmentManager();
        Fragment fragment = fragman.findFragmentByTag(tag);
        if (fragment == null)
        {
            switch (id)
            {
            case R.id.navpanel_fragment:
                fragment = new NavigationPanelFragment();
                break;
            case R.id.toolbar_fragment:
                fragment = new ToolbarFragment();
                break;
            default:
                assert false;
            }
            FragmentTransaction fragtran = fragman.beginTransaction();
            fragtran.add(id, fragment, tag);
            // commitAllowingStateLoss lets the add go through even if the activity state has
            // already been saved; the following executePendingTransactions runs it at once so the
            // caller can use the fragment straight away.
            fragtran.commitAllowingStateLoss();
            fragman.executePendingTransactions();
        }
        return fragment;
    }

    private ToolbarFragment m_toolbarFragment;

    private MultiDirectionSlidingDrawer m_toolbarDrawer;

    private void initToolbar()
    {
        // The toolbar fragment is created before any tab exists because every AnnotatingFragment
        // made in onTabSelected is handed this instance.
        m_toolbarFragment = (ToolbarFragment) initFragment(R.id.toolbar_fragment, "toolbar fragment");
        m_toolbarDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.toolbar_drawer);
        // The drawer stays invisible until a document reports that it is open; it starts opened,
        // and onStart later toggles it to match the saved preference.
        m_toolbarDrawer.setVisibility(View.INVISIBLE);
        m_toolbarDrawer.open();
    }

    private MultiDirectionSlidingDrawer m_navPanelDrawer;
    private TabHost                     m_navPanelTabHost;
    private NavigationPanelFragment     m_navPanelFragment;

    private void initNavigationPanel()
    {
        // Like the toolbar, the navigation panel must exist before initTabs runs, since selecting
        // a restored tab may call onAnnotatingNavigableChanged on it.
        m_navPanelFragment = (NavigationPanelFragment) initFragment(R.id.navpanel_fragment, "nav panel fragment");
        m_navPanelDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.navpanel_drawer);
        // Hidden until a tab's document is open; onTabSelected and onDocumentOpenedInFragment make
        // it visible.
        m_navPanelDrawer.setVisibility(View.INVISIBLE);
    }

    /**
     * Rebuilds the action-bar tabs from the model tabs kept in the application model. Each
     * restored tab is opened with an empty password and no OneCloudData, so openNewTab looks the
     * cloud data up in the static map by path. Restored tabs already have a persisted id, so the
     * max-tabs limit in openNewTab does not stop them.
     */
    private void initTabs()
    {
        AnnotateInterface appInterface = (((AnnotateApplication)((ModelBasedApplication)getApplication())
                                                .getApplicationModel()).getTheInterface());
        LinkedList<Tab> tabs = appInterface.getTabs();
        ActionBar actionBar = getSupportActionBar();
        if (tabs != null) {
            boolean needNewActive = true;
            for (Tab tab : tabs) {
                // A model tab whose PDF no longer exists on disk is skipped, and it stays in the
                // model's tab list.
                if (new File(tab.getPdfPath()).exists()) {
                    if (tab.equals(appInterface.getActiveTab())) {
                        // The previously active tab is added already selected; openNewTab returns
                        // null when the path is already open in a tab, and then the fallback below
                        // picks a tab instead.
                        ActionBar.Tab newTab = openNewTab(tab, "", true, null, false);
                        if (newTab != null) {
                            actionBar.selectTab(newTab);
                            needNewActive = false;
                        }
                    } else {
                        openNewTab(tab, "", false, null, false);
                    }
                }
            }
            // no previously active tab could be restored: select the last one
            if (needNewActive) {
                // With no tabs at all nothing is selected, and the drawers stay invisible as set
                // in initToolbar and initNavigationPanel.
                int count = actionBar.getTabCount();
                if (count > 0) {
                    actionBar.selectTab(actionBar.getTabAt(count - 1));
                }
            }
        }
    }

    /**
     * Per-tab state stored as the tag of each ActionBar.Tab. m_fragment is filled on first
     * selection, m_documentOpened turns true once the fragment reports its document open and
     * decides in closeTab whether a save is attempted, and m_modelTab is set to null by
     * finishCloseTab once the tab is gone.
     */
    private static class TabInfo
    {
        public Tab                 m_modelTab;
        public String              m_password;
        public OneCloudData        m_oneCloudData;
        public boolean             m_readOnly;
        public String              m_name;
        public AnnotatingFragment  m_fragment;
        public boolean             m_documentOpened;

        public TabInfo(Tab modelTab, String password, OneCloudData oneCloudData, boolean readOnly)
        {
            m_modelTab = modelTab;
            m_password = password;
            m_oneCloudData = oneCloudData;
            m_readOnly = readOnly;
            // The tab title is derived from the PDF path, and for Box tabs it also names the
            // document in the writeback failure message.
            m_name = FileUtils.displayNameFromPath(modelTab.getPdfPath());
            m_fragment = null;
            m_documentOpened = false;
        }
    }

    /**
     * Each ActionBar.Tab gets its own instance, created in openNewTab; all three callbacks read
     * the TabInfo from the tab's tag, so the tag must be set before the tab is added.
     */
    public class TabListener implements ActionBar.TabListener
    {
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction unused)
        {
            TabInfo tabInfo = (TabInfo)tab.getTag();
            // A null model tab means finishCloseTab has already run for this tab, so selecting it
            // does nothing.
            if (tabInfo.m_modelTab != null) {
                FragmentManager fragman = getSupportFragmentManager();
                if (tabInfo.m_fragment == null) {
                    // After the activity is re-created the fragment manager may already hold this
                    // tab's fragment under its PDF path tag; finding it here avoids creating a
                    // second fragment for the same document.
                    tabInfo.m_fragment = (AnnotatingFragment) fragman.findFragmentByTag(tabInfo.m_modelTab.getPdfPath());
                }
                FragmentTransaction fragtran = fragman.beginTransaction();
                if (tabInfo.m_fragment != null) {
                    // Attaching rebuilds the view of a fragment that onTabUnselected detached,
                    // keeping its open document.
                    fragtran.attach(tabInfo.m_fragment);
                } else {
                    // A new fragment gets this activity as its document event listener and the
                    // toolbar fragment, and is tagged with the PDF path so the lookup above can
                    // find it later.
                    tabInfo.m_fragment = new AnnotatingFragment(tabInfo.m_modelTab.getPdfPath(),
                                                                tabInfo.m_password,
                                                                tabInfo.m_readOnly,
                                                                tabInfo.m_modelTab.getLayout(),
                                                                iAnnotateActivity.this,
                                                                m_toolbarFragment);
                    fragtran.add(R.id.fragment_content, tabInfo.m_fragment, tabInfo.m_modelTab.getPdfPath());
                }
                fragtran.commitAllowingStateLoss();
                // Runs the attach or add now so documentIsOpen below sees the fragment's current
                // state.
                fragman.executePendingTransactions();
                // On reselecting an already open document the drawers are shown at once; for a new
                // fragment they stay hidden until onDocumentOpenedInFragment reports the open.
                if (tabInfo.m_fragment.documentIsOpen()) {
                    tabInfo.m_documentOpened = true;
                    m_toolbarDrawer.setVisibility(View.VISIBLE);
                    m_navPanelDrawer.setVisibility(View.VISIBLE);
                    m_navPanelFragment.onAnnotatingNavigableChanged(getCurrentDocument(),
                                                                    getCurrentAnnotatingView());
                } else {
                    m_toolbarDrawer.setVisibility(View.INVISIBLE);
                    m_navPanelDrawer.setVisibility(View.INVISIBLE);
                }

                ModelBasedApplication theapp = ((ModelBasedApplication)getApplication());
                AnnotateInterface appInterface = (((AnnotateApplication)theapp.getApplicationModel()).getTheInterface());
                // A persisted id of zero or less marks a model tab opened in this session; it is
                // added to the engine and to the tab list once, and later selections skip this
                // because the id is then set.
                if (tabInfo.m_modelTab.getPersistedId() <= 0) { // not yet persisted
                    theapp.getApplicationEngine().addObject(tabInfo.m_modelTab);
                    appInterface.addToTabs(tabInfo.m_modelTab);
                }
                // Box tabs record their OneCloudData in the static map keyed by PDF path, so
                // initTabs can recover it when the tab is rebuilt later.
                if (null != tabInfo.m_oneCloudData)
                {
                    preserveOneCloudData(tabInfo);
                }

                // The active tab is stored and the model saved on every selection, which is what
                // initTabs uses to reselect it.
                appInterface.setActiveTab(tabInfo.m_modelTab);
                theapp.saveApplicationModel();
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction unused)
        {
            // Detaching keeps the fragment in the manager with its tag, so the next onTabSelected
            // can attach it again instead of reopening the document.
            TabInfo tabInfo = (TabInfo)tab.getTag();
            if (tabInfo.m_fragment != null) {
                FragmentTransaction fragtran = getSupportFragmentManager().beginTransaction();
                fragtran.detach(tabInfo.m_fragment);
                fragtran.commitAllowingStateLoss();
                getSupportFragmentManager().executePendingTransactions();
            }
            // The active tab is cleared here and set again by onTabSelected of whichever tab
            // becomes selected next.
            ModelBasedApplication theapp = ((ModelBasedApplication)getApplication());
            (((AnnotateApplication)theapp.getApplicationModel()).getTheInterface()).setActiveTab(null);
            theapp.saveApplicationModel();
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction unused)
        {
            // Reselecting a tab shows its document name briefly and stores it again as the active
            // tab.
            TabInfo tabInfo = (TabInfo)tab.getTag();
            Toast.makeText(iAnnotateActivity.this, tabInfo.m_name, Toast.LENGTH_SHORT).show();
            ModelBasedApplication theapp = ((ModelBasedApplication)getApplication());
            (((AnnotateApplication)theapp.getApplicationModel()).getTheInterface()).setActiveTab(tabInfo.m_modelTab);
            theapp.saveApplicationModel();
        }
    }

    /**
     * Returns null when the action bar has no selected tab, for example when every tab has been
     * closed.
     */
    private TabInfo getCurrentTabInfo()
    {
        ActionBar.Tab curTab = getSupportActionBar().getSelectedTab();
        return (null == curTab ? null : (TabInfo)curTab.getTag());
    }

    /**
     * Shared by all instances; set and recreated when needed by getTempBoxFolder.
     */
    private static File s_tempBoxPath;

    /**
     * At most one save progress dialog exists at a time; it is created in closeTab and dismissed
     * and cleared by finishCloseTab or by the writeback and upload failure paths.
     */
    private ProgressDialog m_savingProgress;
    /**
     * Guards m_savingProgress, since upload and writeback callbacks reach it through runnables as
     * well as closeTab.
     */
    private final Object m_savingProgressLock = new Object();

    private CommandHandler m_activityCommandHandler;

    static final iAACommandLibrary s_commandLibary = new iAACommandLibrary();

    /**
     * Static so it outlives a re-created activity: onCreate creates it or points it at the new
     * activity, and onDestroy points it at null.
     */
    private static iAnnotateActivityCommandContext s_commandContext;

    /**
     * Kept so displayPageModeToggle can swap the page-mode item after the menu has been built.
     */
    private Menu m_optionsMenu;

    /**
     * True only while hideActionBarIfIsShowing has hidden a visible action bar, so
     * showActionBarIfWasShowing restores it only in that case.
     */
    private boolean m_actionBarWasShowing;

    public iAnnotateActivity() { }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Registers with the application before anything else so it knows this activity while tabs
        // are being opened.
        super.onCreate(savedInstanceState);
        ((iAnnotateApplication)getApplication()).registerAnnotatorActivity(this);

        // The window feature must be requested before setContentView; with the overlay the bar is
        // drawn over the content, which is why showActionBar pads the navigation panel's tab host
        // by the bar height.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setIcon(R.drawable.library_cabinet);

        // The first activity creates the shared command context; a re-created activity repoints
        // the existing one at itself.
        if (s_commandContext == null) {
            s_commandContext = new iAnnotateActivityCommandContext(this);
        } else {
            s_commandContext.iAnnotateActivityUpdate(this);
        }

        setContentView(R.layout.iannotate);

        SharedPreferences prefs = getSharedPreferences("iAA", 0);
        // Single-page mode defaults to true. The XOR toggles the static view mode only when it
        // differs from the stored value: stored false while the view is in single-page mode gives
        // true XOR false, so it toggles once.
        boolean pageMode = prefs.getBoolean(iAA_SINGLE_PAGE_MODE, true);
        if (AnnotatingPDFView.isSinglePageMode() ^ pageMode)
            AnnotatingPDFView.togglePageMode();

        // Order matters: the toolbar and navigation panel must exist before initTabs selects a
        // tab, and tabs are restored before the intent's document so a document already open is
        // selected rather than duplicated.
        initToolbar();
        initNavigationPanel();
        initTabs();
        // The temporary Box folder is cleared only when no tab was restored, since restored Box
        // tabs still read their local copies from it.
        if (getSupportActionBar().getTabCount() == 0)
            removeTempBoxFolder();
        openBundledDocumentInTab();
        // Command handlers are registered once setup is complete and unregistered in onDestroy.
        m_activityCommandHandler = new CommandHandler();
        m_activityCommandHandler.register();

        // Fetches a notice on a background thread and shows it with clickable links if there is
        // one; every failure is swallowed, so nothing is shown when the network is unavailable.
        new AsyncTask<Activity, Void, Void>() {
            @Override
            protected Void doInBackground(final Activity ... params) { // runs off the UI thread
                // Fetch a notice line from the server and, if there is one, show it with clickable links.
                BufferedReader inf = null;
                try {
                    URL updateCheck = new URL("http://updates.example/static/check.html");
                    inf = new BufferedReader(new InputStreamReader(updateCheck.openStream()));
                    // Only the first line of the response is read; a missing or empty line shows
                    // no dialog.
                    String line = inf.readLine();
                    if ((line != null) && (line.length() > 0)) {
                        final SpannableString ss = new SpannableString(line);
                        Linkify.addLinks(ss, Linkify.ALL);
                        final Activity activity = params[0];
                        // The dialog is built on the UI thread because doInBackground runs on a
                        // worker thread.
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                                                                          .setIcon(android.R.drawable.ic_dialog_alert)
                                                                          .setMessage(ss)
                                                                          .create();
                                // The message TextView exists only once the dialog is shown, so
                                // the link movement method is set after show(); without it the
                                // links would not respond to taps.
                                alertDialog.show();
                                ((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
                            }
                        });
                    }
                } catch (Exception ex) {
                    // ignored
                } finally {
                    // The reader is closed even when opening or reading fails, and close errors
                    // are ignored.
                    if (null != inf) {
                        try {
                            inf.close();
                        } catch (Exception cex) {
                            // ignored
                        }
                    }
                }
                return null;
            }
        }.execute(this);
    }

    @Override
    public void onStart()
    {
        // Reapplies the visibility state saved in onStop; each setting defaults to shown.
        super.onStart();
        SharedPreferences prefs = getSharedPreferences("iAA", 0);
        boolean showActionBar = prefs.getBoolean(iAA_ACTIONBAR_OPEN, true);
        boolean showToolbars = prefs.getBoolean(iAA_TOOLBAR_OPEN, true);
        boolean showNavPanel = prefs.getBoolean(iAA_NAVPANEL_OPEN, true);
        // The tab host is looked up once and must be set before showActionBar or hideActionBar,
        // which both change its padding.
        if (m_navPanelTabHost == null)
            m_navPanelTabHost = (TabHost)m_navPanelDrawer.findViewById(android.R.id.tabhost);
        if (showActionBar)
            showActionBar();
        else
            hideActionBar();
        // Toggles only when the drawer's current state differs from the saved one; true XOR true
        // leaves an open drawer alone.
        if (m_toolbarDrawer.isOpened() ^ showToolbars)
            m_toolbarDrawer.toggle();
        if (m_navPanelDrawer.isOpened() ^ showNavPanel)
            m_navPanelDrawer.toggle();

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Record that this activity has come to the top.
        SharedPreferences prefs = getSharedPreferences("iAA", 0);
        // commit() writes synchronously, so the flag is on disk before onResume returns.
        prefs.edit().putBoolean("iAnnotateActivityOnTop", true).commit();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replacing the intent matters because openBundledDocumentInTab reads getIntent(); without
        // it the new document would be ignored.
        setIntent(intent);
        openBundledDocumentInTab();
    }

    /**
     * Removes both page-mode items and adds the one that switches to the other mode, using the
     * string resource id as the item id, which onOptionsItemSelected matches on. Called with no
     * menu, it changes nothing.
     */
    private void displayPageModeToggle()
    {
        if (null == m_optionsMenu) {
            assert false;
        } else {
            m_optionsMenu.removeItem(R.string.menuSinglePageMode);
            m_optionsMenu.removeItem(R.string.menuContinuousPageMode);
            if (AnnotatingPDFView.isSinglePageMode()) {
                m_optionsMenu.add(0,
                                  R.string.menuContinuousPageMode,
                                  0,
                                  R.string.menuContinuousPageMode).setIcon(R.drawable.page_mode_continuous);
            } else {
                m_optionsMenu.add(0,
                                  R.string.menuSinglePageMode,
                                  0,
                                  R.string.menuSinglePageMode).setIcon(R.drawable.page_mode_single);
            }
        }
    }

    private void togglePageMode()
    {
        // The page mode is static on AnnotatingPDFView, so the toggle applies to every open
        // document.
        AnnotatingPDFView.togglePageMode();
        displayPageModeToggle();
    }

    private void startLibraryActivity()
    {
        // REORDER_TO_FRONT brings an existing library activity forward instead of starting another
        // one.
        Intent intent = new Intent(this, LibraryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle bundle = new Bundle();
        // The extra, keyed by package name plus the launcher key, tells the library which activity
        // sent it; onKeyDown checks the same key on this activity's own intent.
        bundle.putInt(getPackageName() + k.FS_activityLauncher.toString(), k.FS_titleiAnnotate.getKey());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back goes to the library only when this activity was launched with the same launcher
        // value; otherwise the default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Bundle bundle = getIntent().getExtras();
            if (null != bundle) {
                int docSource = bundle.getInt(getPackageName() + k.FS_activityLauncher.toString(), -1);
                if (docSource == k.FS_titleiAnnotate.getKey()) {
                    startLibraryActivity();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause()
    {
        // The pause notification is broadcast before the page mode and application model are
        // saved.
        Notification.broadcastNotification(k.FS_ActivityOnPauseNotification, true);

        SharedPreferences prefs = getSharedPreferences("iAA", 0);
        // Saved here so onCreate can restore the page mode on the next start.
        prefs.edit().putBoolean(iAA_SINGLE_PAGE_MODE,
                        AnnotatingPDFView.isSinglePageMode()).commit();

        ((ModelBasedApplication)getApplication()).saveApplicationModel();

        super.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        SharedPreferences prefs = getSharedPreferences("iAA", 0);
        // Each of the three states is written with its own edit and commit, and onStart reads them
        // back with the same keys.
        prefs.edit().putBoolean(iAA_ACTIONBAR_OPEN, getSupportActionBar().isShowing()).commit();
        prefs.edit().putBoolean(iAA_TOOLBAR_OPEN, m_toolbarDrawer.isOpened()).commit();
        prefs.edit().putBoolean(iAA_NAVPANEL_OPEN, m_navPanelDrawer.isOpened()).commit();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering stops commands reaching a destroyed activity, and clearing the context's
        // activity keeps the static context from holding on to it.
        m_activityCommandHandler.unregister();
        s_commandContext.iAnnotateActivityUpdate(null);
        ((iAnnotateApplication)getApplication()).unregisterAnnotatorActivity(this);
    }

    /**
     * Saves before closing only when the document was opened, the caller asks for a save, and
     * either the fragment still has it open or the tab is a Box tab. The save ends in
     * onAnnotationWriteback or in BoxUploadListener, which call finishCloseTab; otherwise the tab
     * closes at once, and a Box tab's local copy is deleted.
     */
    private void closeTab(ActionBar.Tab tab, boolean saveChanges)
    {
        TabInfo tabInfo = (TabInfo)tab.getTag();
        if (tabInfo.m_documentOpened && saveChanges &&
            ((tabInfo.m_fragment != null && tabInfo.m_fragment.documentIsOpen()) ||
             tabInfo.m_oneCloudData != null)) {
            synchronized (m_savingProgressLock) {
                // Only one close with a save may be in progress, since there is a single progress
                // dialog field.
                assert m_savingProgress == null;
                m_savingProgress = new ProgressDialog(this);
                // Box closes get a horizontal bar because BoxUploadListener reports upload
                // progress into it; local saves only get a spinner.
                if (tabInfo.m_oneCloudData != null)
                    m_savingProgress.setProgressStyle(android.app.ProgressDialog.STYLE_HORIZONTAL);
                else
                    m_savingProgress.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
                m_savingProgress.setMessage(k.getLocalizedString(this,
                                                                 k.FS_saving));
                // Not cancelable, so the user cannot close the dialog while a save or upload is
                // still running.
                m_savingProgress.setCancelable(false);
                m_savingProgress.show();
            }

            if (tabInfo.m_fragment != null) {
                // The fragment saves with this activity as its writeback callback, so the rest of
                // the close happens in onAnnotationWriteback.
                tabInfo.m_fragment.saveChanges(this);
            } else if (tabInfo.m_oneCloudData != null) {
                // A Box tab whose fragment is gone goes straight to the upload.
                saveBackToBoxFromTab(tab);
            }
        } else {
            finishCloseTab(tab, (tabInfo.m_oneCloudData != null && tabInfo.m_modelTab != null));
        }
    }

    // NOTE: This finishes closing a tab once there is no more work to be done:  nothing to save,
    // or the document save has succeeded or failed.
    private void finishCloseTab(ActionBar.Tab closingTab, boolean deleteDocument)
    {
        // Dismissed under the lock because upload callbacks may be touching the same dialog.
        synchronized (m_savingProgressLock) {
            if (m_savingProgress != null) {
                m_savingProgress.dismiss();
                m_savingProgress = null;
            }
        }
        // Removing the tab can select another tab, which runs that tab's onTabSelected before the
        // rest of this method.
        getSupportActionBar().removeTab(closingTab);
        if (getSupportActionBar().getTabCount() == 0) {
            m_toolbarDrawer.setVisibility(View.INVISIBLE);
            m_navPanelDrawer.setVisibility(View.INVISIBLE);
        }
        // The tag is still readable after removal, so the fragment and model tab can be cleaned up
        // here.
        TabInfo tabInfo = (TabInfo)closingTab.getTag();
        if (tabInfo.m_fragment != null) {
            FragmentTransaction fragtran = getSupportFragmentManager().beginTransaction();
            fragtran.remove(tabInfo.m_fragment);
            fragtran.commitAllowingStateLoss();
            getSupportFragmentManager().executePendingTransactions();
            // Removing the fragment frees its document, and the null stops later callbacks from
            // matching this tab.
            tabInfo.m_fragment = null;
        }
        if (deleteDocument) {
            // Only Box closes pass true here, since their file is a temporary copy.
            FileUtils.deleteDocumentAtPath(this, tabInfo.m_modelTab.getPdfPath());
        }
        // The saved cloud data is dropped so a later tab for the same path does not get stale
        // upload data.
        removeSavedOneCloudData(tabInfo.m_modelTab.getPdfPath());

        ModelBasedApplication theapp = ((ModelBasedApplication)getApplication());
        AnnotateInterface appInterface = (((AnnotateApplication)theapp.getApplicationModel()).getTheInterface());
        appInterface.removeFromTabs(tabInfo.m_modelTab);
        // The model tab is removed from both the tab list and the engine before the model is
        // saved.
        theapp.getApplicationEngine().deleteObject(tabInfo.m_modelTab);
        // A null model tab makes onTabSelected ignore this tab should it be selected again.
        tabInfo.m_modelTab = null;
        TabInfo selectedTabInfo = getCurrentTabInfo();
        // The active tab becomes whichever tab the action bar selected after the removal, or null
        // when none is left.
        appInterface.setActiveTab(selectedTabInfo == null ? null : selectedTabInfo.m_modelTab);
        theapp.saveApplicationModel();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The option menu is inflated only once; later calls reuse the stored menu and just
        // refresh the page-mode item.
        if (m_optionsMenu == null) {
            getSupportMenuInflater().inflate(R.menu.option, menu);
            m_optionsMenu = menu;
        }
        displayPageModeToggle(); // refresh the page mode menu item
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Expected to run once, before any onPrepareOptionsMenu call has stored a menu.
        assert m_optionsMenu == null;
        return onPrepareOptionsMenu(menu);
    }


    private void showAboutDialog()
    {
        // Information only; OK just closes the dialog.
        final WarningDialog aboutDialog = new WarningDialog(this,
            R.drawable.icon,
            com.box.onecloud.android.R.string.app_name,
            k.getLocalizedString(this, k.FS_version_string),
            new WarningDialog.OnUserInputListener() {
                @Override
                public void onOk(WarningDialog dialog) { }
        });
        aboutDialog.show();
    }

    private void showMaxTabsDialog(final int maxTabs)
    {
        // The message includes the tab limit from resources.
        final WarningDialog maxTabsDialog = new WarningDialog(this,
            R.drawable.icon,
            com.box.onecloud.android.R.string.app_name,
            k.getLocalizedString(this,
                                 k.FS_maxTabsAlertMessage,
                                 maxTabs),
            new WarningDialog.OnUserInputListener() {
                @Override
                public void onOk(WarningDialog dialog) { }
        });
        maxTabsDialog.show();
    }

    /**
     * Returns true when the path is already open, selecting that tab as a side effect. The current
     * tab is checked first; otherwise all tabs are scanned. With tabs A and B and A selected,
     * asking for B's path selects B and returns true. Paths are compared as exact strings.
     */
    private boolean isPdfAlreadyOpenInTab(String pdfPath)
    {
        boolean retval;
        TabInfo curTabInfo = getCurrentTabInfo();
        if (curTabInfo == null || !pdfPath.equals(curTabInfo.m_modelTab.getPdfPath())) {
            retval = false;
            ActionBar actionBar = getSupportActionBar();
            for (int i = 0; i < actionBar.getTabCount(); i++) {
                ActionBar.Tab tab = actionBar.getTabAt(i);
                TabInfo tabInfo = (TabInfo)tab.getTag();
                if (pdfPath.equals(tabInfo.m_modelTab.getPdfPath())) {
                    retval = true;
                    actionBar.selectTab(tab);
                    break;
                }
            }
        } else {
            retval = true;
        }
        return retval;
    }

    /**
     * Creates and adds a tab for modelTab and returns it, or returns null when modelTab is null,
     * the path is already open (that tab gets selected), or a new tab would go over the limit. The
     * password and read-only flag are kept in TabInfo until the fragment is created on first
     * selection.
     */
    private ActionBar.Tab openNewTab(final Tab modelTab,
                                     String password,
                                     boolean selected,
                                     OneCloudData oneCloudData,
                                     boolean readOnly)
    {
        ActionBar.Tab retval;
        if (modelTab == null)
        {
            assert false;
            retval = null;
        }
        else if (isPdfAlreadyOpenInTab(modelTab.getPdfPath()))
        {
            retval = null;
        }
        else
        {
            ActionBar actionBar = getSupportActionBar();
            final int maxTabs = getResources().getInteger(R.integer.max_tabs);
            // The limit applies only to model tabs not yet persisted, so restored tabs are never
            // refused. If the limit were 4 with 4 tabs open, a fifth new document shows the dialog
            // and returns null.
            if (modelTab.getPersistedId() <= 0 && actionBar.getTabCount() >= maxTabs)
            {
                showMaxTabsDialog(maxTabs);
                retval = null;
            }
            else
            {
                if (oneCloudData == null) // if they only pass the path, recover saved OneCloudData, if available.
                {
                    oneCloudData = getSavedOneCloudData(modelTab.getPdfPath());
                }
                TabInfo newTabInfo = new TabInfo(modelTab, password, oneCloudData, readOnly);
                // Each tab gets a custom view with a title, a close button and a cloud icon.
                View tabLabel = LayoutInflater.from(this).inflate(R.layout.iaa_tab_indicator, null, false);

                TextView tabTitle = (TextView)tabLabel.findViewById(R.id.iaa_tab_title);
                tabTitle.setText(newTabInfo.m_name);
                final ImageButton tabCloseButton = (ImageButton)tabLabel.findViewById(R.id.tab_close_button);
                final ImageView cloudIcon = (ImageView)tabLabel.findViewById(R.id.tab_cloud_icon);
                // The cloud icon marks tabs whose document will be uploaded back to Box when
                // closed.
                if (oneCloudData != null)
                {
                    cloudIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    cloudIcon.setVisibility(View.GONE);
                }
                // A final copy so the close-button listener can read the OneCloudData that applies
                // after the lookup above.
                final OneCloudData finalOneCloudData = oneCloudData;

                // Each tab gets its own TabListener.
                final ActionBar.Tab tab = actionBar.newTab()
                                                   .setTabListener(new TabListener())
                                                   .setCustomView(tabLabel);
                // The close button saves ordinary tabs before closing. A Box tab with local
                // changes asks the user first and returns; one without changes falls through.
                tabCloseButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("NewApi")
                    public void onClick(View v) {
                        boolean confirmedDeleteByBox = false;
                        if (finalOneCloudData != null)
                        {
                            // If the local copy differs in size from the Box file or has unsaved annotations,
                            // ask the user whether to save back to Box or discard the changes.
                            long fileSize = finalOneCloudData.getFileSize();
                            String pdfPath = modelTab.getPdfPath();
                            if (fileSize != (new File(pdfPath)).length() ||
                                  (newTabInfo.m_fragment != null && newTabInfo.m_fragment.getDocument().hasDirtyAnnotations()))
                            {
                                // The tab is selected first so the save or discard choice applies
                                // to the document the user sees.
                                getSupportActionBar().selectTab(tab);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    PopupMenu boxPopup = new PopupMenu(iAnnotateActivity.this, cloudIcon);
                                    // The popup's save and discard items go to closeTab with a
                                    // save and to confirmDiscard, matching the two dialog buttons
                                    // below.
                                    boxPopup.setOnMenuItemClickListener(new BoxClosePopupListener(tab));
                                    boxPopup.getMenuInflater().inflate(R.menu.box_close_actions, boxPopup.getMenu());
                                    boxPopup.show();
                                    return;
                                } else {
                                    // PopupMenu is not available before Android 3.0, so offer the same
                                    // choices in a dialog.
                                    final AlertDialog fakeBoxCloseMenu = new AlertDialog.Builder(iAnnotateActivity.this)
                                        .setIcon(R.drawable.icon)
                                        .setTitle(k.getLocalizedString(iAnnotateActivity.this, k.FS_boxCloseDialogTitle))
                                        .setMessage(k.getLocalizedString(iAnnotateActivity.this, k.FS_boxCloseDialogMessage))
                                        .setPositiveButton(k.getLocalizedString(iAnnotateActivity.this, k.FS_saveToBox),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    closeTab(tab, true);
                                                }
                                            })
                                        .setNegativeButton(k.getLocalizedString(iAnnotateActivity.this, k.FS_discardBoxChanges),
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    confirmDiscard(tab);
                                                }
                                            })
                                        .create();
                                    fakeBoxCloseMenu.show();
                                    return;
                                }
                            }
                        }
                        // Ordinary tabs close with a save. A Box tab reaching here has no local
                        // changes and confirmedDeleteByBox is still false, so closeTab closes it
                        // without saving and finishCloseTab deletes its local copy.
                        closeTab(tab, (finalOneCloudData == null ? true : confirmedDeleteByBox));
                        // Covers closes that finish at once; closes that wait for a save hide the
                        // drawers in finishCloseTab.
                        if (actionBar.getTabCount() == 0) {
                            m_toolbarDrawer.setVisibility(View.INVISIBLE);
                            m_navPanelDrawer.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                // The tag must be set before addTab, because adding a tab selected runs
                // onTabSelected at once and that reads the tag.
                tab.setTag(newTabInfo);
                actionBar.addTab(tab, selected);
                retval = tab;
            }
        }
        return retval;
    }

    /**
     * OK closes the tab without saving, so a Box tab's changes are dropped and its local copy
     * deleted; Cancel leaves the tab open.
     */
    private void confirmDiscard(final ActionBar.Tab tab)
    {
        AlertDialog confirmDiscardDialog = new AlertDialog.Builder(iAnnotateActivity.this)
            .setIcon(R.drawable.icon)
            .setTitle(k.getLocalizedString(iAnnotateActivity.this, k.FS_confirmDiscardAnnosTitle))
            .setMessage(k.getLocalizedString(iAnnotateActivity.this, k.FS_confirmDiscardBoxAnnosMessage))
            .setPositiveButton(k.getLocalizedString(iAnnotateActivity.this, k.FS_dialogOK),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        closeTab(tab, false);
                    }
                })
            .setNegativeButton(k.getLocalizedString(iAnnotateActivity.this, k.FS_dialogCancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
            .create();
        confirmDiscardDialog.show();
    }

    /**
     * Opens the document the current intent carries, if any: a file URI is used as is, a content
     * URI is copied into local storage, and extras give a path, password and read-only flag or a
     * OneCloudData stream. The data or extras are cleared afterwards so calling this again on the
     * same intent opens nothing.
     */
    private void openBundledDocumentInTab()
    {
        String path = null;
        String password = "";
        OneCloudData oneCloudData = null;
        boolean readOnly = false;
        Uri intentData = getIntent().getData();
        if (intentData != null) {
            // A file URI points at a local file, so its path is used directly without copying.
            if ("file".equals(intentData.getScheme())) {
                path = intentData.getPath();
            } else if ("content".equals(intentData.getScheme())) {
                // Content URIs are copied to a local file by importPdf, which returns null on
                // failure.
                path = importPdf(intentData);
            }
            // Clearing the data stops this document from opening again if the method runs again on
            // the same intent.
            getIntent().setData(null);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Extra keys are prefixed with the package name, as startLibraryActivity does for
                // the launcher extra.
                path = bundle.getString(getPackageName() + k.FS_pdfFilePath.toString());
                password = bundle.getString(getPackageName() + k.FS_pdfFilePassword.toString());
                readOnly = bundle.getBoolean(k.FS_openReadOnly.toString());
            }
            // Box documents come as a OneCloudData parcelable rather than a path.
            oneCloudData = getIntent().getParcelableExtra(k.FS_oneCloudData.toString());
            if (oneCloudData != null) {
                assert(path == null);
                // The Box stream is copied into the temporary folder; null means the copy failed
                // and no tab is opened.
                path = getBoxFile(oneCloudData);
            }
            // Extras are cleared for the same reason as the URI data above.
            getIntent().replaceExtras((Bundle)null);
        }
        // A null or empty path opens nothing.
        if (path != null && path.length() != 0) {
            readOnly |= !(new File(path)).canWrite(); // can't write?  Then yeah, it's a read-only
                                                      // document.
            Tab modelTab = new Tab();
            modelTab.setLayout(new LayoutData());
            modelTab.setPdfPath(path);
            openNewTab(modelTab, password, true, oneCloudData, readOnly);
        }
    }

    /**
     * Copies a Box document into the temporary Box folder and returns its local path, or null when
     * there is no stream or the copy fails. If that path is already open, isPdfAlreadyOpenInTab
     * selects its tab and the path comes back without copying, and openNewTab then adds nothing.
     */
    private String getBoxFile(OneCloudData oneCloudData) {
        String path;
        InputStream inf = oneCloudData.getInputStream();
        if (inf == null) {
            path = null;
        } else {
            String boxFilename = oneCloudData.getFileName();
            if (boxFilename != null) {
                // Use the Box file name without any directory parts.
                boxFilename = new File(boxFilename).getName();
                // Names that give no usable file name after the directory parts are removed are
                // replaced by a generated one.
                if (boxFilename.length() == 0 || ".".equals(boxFilename) || "..".equals(boxFilename)) {
                    boxFilename = null;
                }
            }
            if (boxFilename == null) {
                // Probes boxFile0, boxFile1 and so on until one does not exist; with boxFile0 and
                // boxFile1 present the name is boxFile2.
                int i = 0;
                String tmpPathBase = getTempBoxFolder() + File.separator;
                while (true) {
                    boxFilename = "boxFile" + i++;
                    File tempFile = new File(tmpPathBase + boxFilename);
                    if (!tempFile.exists()) {
                        break;
                    }
                }
            }
            // getTempBoxFolder is called again here, and recreates the folder if it was deleted in
            // the meantime.
            path =  (getTempBoxFolder() + File.separator + boxFilename);
            if (!isPdfAlreadyOpenInTab(path))
            {
                try {
                    // The copy is given the size OneCloudData reports; a false result means no
                    // usable file, so null is returned.
                    if (!FileUtils.chunkedFileCopy(inf,
                                                   new FileOutputStream(path),
                                                   oneCloudData.getFileSize())) {
                        path = null;
                    }
                } catch (IOException ioe) {
                    Log.e(this.getClass().toString(), "getBoxFile() - Caught IOException:  " + ioe);
                    path = null;
                }
            }
        }
        return path;
    }

    /**
     * Copies the document behind a content URI into the default folder on external storage and
     * returns the new file path, or null with a dialog shown (or, for an empty result, silently)
     * when it cannot be read. A refused permission offers to quit the whole application through
     * ChoiceDialogListener.
     */
    private String importPdf(Uri uri)
    {
        String pdfPath;
        java.io.InputStream in = null;
        java.io.OutputStream out = null;
        ContentResolver cr = getContentResolver();
        Cursor cursor = null;
        try {
            // Some providers throw instead of returning a cursor; that case is handled like a null
            // cursor below.
            cursor = cr.query(uri, null, null, null, null);
        } catch (UnsupportedOperationException e) {
            // it can't be found, or whatever ...
        } catch (SecurityException e) {
            // Access to the content was refused; offer to quit.
            new ChoiceDialog(this,
                             R.drawable.icon,
                             R.string.app_name_title,
                             k.getLocalizedString(this, k.FS_failToImportPdfTryAgain),
                             new ChoiceDialogListener()).show();
            return null;
        }
        // A null cursor, including one from the caught unsupported query, shows a warning and
        // imports nothing.
        if (cursor == null) {
            new WarningDialog(this,
                    R.drawable.icon,
                    R.string.app_name_title,
                    k.getLocalizedString(this, k.FS_failToImportPdfFromUri),
                    null).show();
            pdfPath = null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            pdfPath = null;
        } else {
            
            // The display name column is optional; a negative index means the provider does not
            // supply it.
            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            String filename;
            if (nameIndex >= 0) {
                // The caller provides a name for the new file, so let's use this name,
                // without any directory parts.
                filename = new File(cursor.getString(nameIndex)).getName();
            } else { 
                // No name was provided; need to make one
                filename = "Imported - " + new Date().toString() + ".pdf";
            }
            // The cursor is closed before the copy since only the name was needed.
            cursor.close();

            // Make sure that filename ends with .pdf.
            if (!filename.endsWith(".pdf")) {
                // The check is case-sensitive: "notes" becomes "notes.pdf" and "a.PDF" becomes
                // "a.PDF.pdf".
                filename += ".pdf";
            }

            try {
                in = cr.openInputStream(uri);
                // The copy goes into the default folder under external storage, and opening the
                // output stream replaces any file there with the same name.
                pdfPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + k.getLocalizedString(this, k.FS_defaultiAnnotateFolder) +
                          File.separator + filename;
                out = new FileOutputStream(pdfPath);
                // Any read or write error shows its message and makes the import return null.
                StreamUtils.copyStream(in, out);
            } catch (IOException e) {
                new WarningDialog(this,
                        R.drawable.icon,
                        R.string.app_name_title,
                        e.getLocalizedMessage(),
                        null).show();
                pdfPath = null;
            } finally {
                // Both streams are closed whether the copy succeeded or failed.
                StreamUtils.closeQuietly(in);
                StreamUtils.closeQuietly(out);
            }
        }
        return pdfPath;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Unhandled items go to the superclass, whose result is returned.
        boolean retval = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            startLibraryActivity();
            break;
        // These ids are the string resource ids that displayPageModeToggle uses for the page-mode
        // item; either one toggles the mode.
        case R.string.menuSinglePageMode: // These two share the space on the popup ...
        case R.string.menuContinuousPageMode:
            togglePageMode();
            break;
        case R.id.option_about:
            showAboutDialog();
            break;
        default:
            retval = super.onOptionsItemSelected(item);
        }
        return retval;
    }

    @Override
    public void onDocumentOpenedInFragment(Document doc, AnnotatingFragment fragment)
    {
        // The selected tab is taken to be the one whose fragment opened; the assert below checks
        // this.
        ActionBar.Tab tab = getSupportActionBar().getSelectedTab();
        TabInfo tabInfo = (TabInfo)tab.getTag();
        // Only local documents are recorded in the recent list; Box copies are temporary.
        if (tabInfo.m_oneCloudData == null) {
            updateDateForRecent(doc.getPdfFilePath());
        }
        assert (tabInfo.m_fragment == fragment);
        // Drawers are shown only when the opened fragment belongs to the selected tab, so a
        // background fragment cannot show them.
        if (tabInfo.m_fragment == fragment) {
            tabInfo.m_documentOpened = true;
            m_toolbarDrawer.setVisibility(View.VISIBLE);
            m_navPanelDrawer.setVisibility(View.VISIBLE);
            m_navPanelFragment.onAnnotatingNavigableChanged(getCurrentDocument(),
                                                            getCurrentAnnotatingView());
        }
    }

    @Override
    public void onDocumentFailedToOpenInFragment(String documentPath, AnnotatingFragment fragment, String message)
    {
        // With a message the tabs close once the user dismisses the warning; without one they
        // close right away.
        if (message != null) {
            finishWithMessage(documentPath, fragment, message);
        } else {
            closeTabsForPath(documentPath);
        }
    }

    /**
     * Shows the failure message and closes the tabs for the path when the user presses OK; the
     * fragment parameter is not used.
     */
    private void finishWithMessage(final String documentPath, final SherlockFragment fragmentToFinish, String message)
    {
        final WarningDialog messageDialog = new WarningDialog(this,
                R.drawable.icon,
                R.string.app_name_title,
                message,
                new WarningDialog.OnUserInputListener() {
                    @Override
                    public void onOk(WarningDialog dialog)
                    {
                        closeTabsForPath(documentPath);
                    }
                });
        messageDialog.show();
    }

    /**
     * Closes, without saving, every tab for path whose document never opened and which still has a
     * model tab; a tab with an open document for the same path is left alone.
     */
    private void closeTabsForPath(String path)
    {
        ActionBar actionBar = getSupportActionBar();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            ActionBar.Tab tab = actionBar.getTabAt(i);
            TabInfo tabInfo = (TabInfo)tab.getTag();
            if (tabInfo != null &&
                   !tabInfo.m_documentOpened &&
                   tabInfo.m_modelTab != null &&
                   path.equals(tabInfo.m_modelTab.getPdfPath())) {
                closeTab(tab, false);
            }
        }
    }

    // NOTE: These may be called off the UI thread, so the warning is shown through runOnUiThread().
    @Override
    public void onAnnotationImportFailure(final String documentPath)
    {
        // Import failures for annotations and for the outline show the same title and message.
        warnAboutDocumentFailure(documentPath,
                                 k.FS_failedImportWarningTitle,
                                 k.FS_failedImportWarningMessage);
    }

    @Override
    public void onOutlineImportFailure(final String documentPath)
    {
        warnAboutDocumentFailure(documentPath,
                                 k.FS_failedImportWarningTitle,
                                 k.FS_failedImportWarningMessage);

    }

    /**
     * Formats the message with the document path and shows it on the UI thread, since the
     * callbacks may come from another thread.
     */
    private void warnAboutDocumentFailure(final String documentPath, final k title, final k msg)
    {
        runOnUiThread(new Runnable() {
            public void run() {
                if (!isFinishing()) {
                    new WarningDialog(iAnnotateActivity.this,
                                      R.drawable.icon,
                                      k.getLocalizableResourceID(title),
                                      k.getLocalizedString(iAnnotateActivity.this,
                                                           msg,
                                                           documentPath),
                                      new WarningDialog.OnUserInputListener() {
                        @Override
                        public void onOk(WarningDialog dialog) { }
                    }).show();
                } else {
                    // We can't show a dialog while finishing, so use a toast instead.
                    Toast.makeText(iAnnotateActivity.this,
                                   k.getLocalizedString(iAnnotateActivity.this,
                                                        msg,
                                                        documentPath),
                                   Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onAnnotationWritebackFailure(String documentPath) {
        // Only logged; a failed close-time save is reported through onAnnotationWriteback instead.
        Log.w(this.getClass().getName(), k.getLocalizedString(this,
                                                              k.FS_failedWritebackWarningMessage,
                                                              documentPath));
    }

    /**
     * Copies the local PDF into the OneCloudData output stream and, if that works, starts
     * uploading it as a new version. A failed copy or any exception goes to the listener's
     * onError, which dismisses the progress dialog, warns the user and leaves the tab open.
     */
    private void saveBackToBoxFromTab(ActionBar.Tab closingTab) {
        TabInfo tabInfo = (TabInfo)closingTab.getTag();
        String pdfPath = tabInfo.m_modelTab.getPdfPath();
        BoxUploadListener uploadListener = new BoxUploadListener(pdfPath, closingTab);
        try
        {
            if (FileUtils.copyDocumentToStream(this,
                                               pdfPath,
                                               tabInfo.m_oneCloudData.getOutputStream()))
                                                 tabInfo.m_oneCloudData.uploadNewVersion(uploadListener);
            else
                uploadListener.onError();
        } catch (Exception e) {
            Log.e(this.getClass().toString(), "saveBackToBoxFromTab() - Caught Exception:  " + e);
            uploadListener.onError();
        }
    }

    /**
     * Called when a fragment's save ends, possibly off the UI thread. The tab is found by matching
     * its fragment's document to ac by identity. On success a local tab finishes closing, while a
     * Box tab starts its upload and finishes in BoxUploadListener; on failure the user is warned
     * and the tab is then closed anyway.
     */
    @Override
    public void onAnnotationWriteback(Annotatable ac, boolean success) {
        // Find the tab whose fragment holds the document that was written back.
        ActionBar.Tab closingTab = null;
        ActionBar actionBar = getSupportActionBar();
        for (int i = 0; i < actionBar.getTabCount(); i++) {
            ActionBar.Tab tab = actionBar.getTabAt(i);
            TabInfo tmpTabInfo = (TabInfo)tab.getTag();
            if (tmpTabInfo.m_fragment != null && ac == tmpTabInfo.m_fragment.getDocument()) {
                closingTab = tab;
                break;
            }
        }
        if (closingTab == null) {
            assert(false);
        } else {
            final ActionBar.Tab closingTabFinal = closingTab;
            final TabInfo tabInfo = (TabInfo)closingTabFinal.getTag();
            final String docString;
            // The warning names a local document by its path and a Box document by its display
            // name, since its path is only the temporary copy.
            if (tabInfo.m_oneCloudData == null) {
                docString = tabInfo.m_modelTab.getPdfPath();
            } else {
                docString = tabInfo.m_name;
            }
            if (success) {
                if (tabInfo.m_oneCloudData == null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            finishCloseTab(closingTabFinal, false);
                        }
                    });
                } else {
                    // The upload starts from here; BoxUploadListener finishes the close or reports
                    // the error.
                    saveBackToBoxFromTab(closingTabFinal);
                }
            } else {
                runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (m_savingProgressLock) {
                            if (m_savingProgress != null) {
                                m_savingProgress.dismiss();
                                m_savingProgress = null;
                            }
                        }
                        // The failed tab is selected so the user sees which document the warning
                        // is about.
                        getSupportActionBar().selectTab(closingTabFinal);
                        new WarningDialog(iAnnotateActivity.this,
                                R.drawable.icon,
                                k.getLocalizableResourceID(k.FS_failedWritebackWarningTitle),
                                k.getLocalizedString(iAnnotateActivity.this,
                                                     k.FS_failedWritebackWarningMessage,
                                                     docString),
                                new WarningDialog.OnUserInputListener() {
                                    @Override
                                    public void onOk(WarningDialog dialog) {
                                        // After the warning the tab still closes: a local file is
                                        // kept, while a Box tab's temporary copy is deleted even
                                        // though its changes were not uploaded.
                                        if (tabInfo.m_oneCloudData == null)
                                        {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    finishCloseTab(closingTabFinal, false);
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                public void run() {
                                                    finishCloseTab(closingTabFinal, true);
                                                }
                                            });
                                        }
                                    }
                        }).show();
                    }
                });
            }
        }
    }

    /**
     * Stores the time the document was opened, in milliseconds, under its path in the "iAnnotate"
     * preferences; removal and put share one commit.
     */
    private void updateDateForRecent(String pdfPath)
    {
        SharedPreferences preferences = getSharedPreferences("iAnnotate", 0);
        preferences.edit().remove(pdfPath).putLong(pdfPath, System.currentTimeMillis()).commit();
    }

    /**
     * Finishes a Box close once the upload ends: completion closes the tab and deletes the local
     * copy, and an error leaves the tab open with a warning. Both clear the fields afterwards so
     * the listener ends up holding nothing.
     */
    private class BoxUploadListener implements OneCloudData.UploadListener
    {
        private String m_uploadFilePath;
        private ActionBar.Tab m_uploadTab;

        BoxUploadListener(String uploadFilePath, ActionBar.Tab uploadTab)
        {
            m_uploadFilePath = uploadFilePath;
            m_uploadTab = uploadTab;
        }

        public void onProgress(long bytesTransferred, long totalBytes) {
            if (m_savingProgress != null) {
                // Upload progress fills the upper half of the bar: 200 of 400 bytes gives 200 × 50
                // / 400 + 50 = 75.
                final int progress = Math.round(bytesTransferred * 50.0f / totalBytes + 50.0f);
                runOnUiThread(new Runnable() {
                    public void run() {
                        synchronized (m_savingProgressLock) {
                            m_savingProgress.setProgress(progress);
                        }
                    }
                });
            }
        }

        public void onComplete() {
            assert(m_uploadTab != null);
            runOnUiThread(new Runnable() {
                public void run() {
                    // The file path is only non-null before completion, so the temporary copy is
                    // deleted when the tab is removed.
                    finishCloseTab(m_uploadTab, m_uploadFilePath != null);
                    m_uploadTab = null;
                    m_uploadFilePath = null;
                }
            });
        }

        public void onError() {
            Log.w(getClass().getName(),
                  "OneCloudData.UploadListener - onError()");
            runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (m_savingProgressLock) {
                        if (m_savingProgress != null) {
                            m_savingProgress.dismiss();
                            m_savingProgress = null;
                        }
                    }
                    // The tab whose upload failed stays open and is selected so the user can try
                    // closing it again.
                    getSupportActionBar().selectTab(m_uploadTab);
                    new WarningDialog(iAnnotateActivity.this,
                                      R.drawable.icon,
                                      k.getLocalizableResourceID(k.FS_failedBoxUploadWarningTitle),
                                      k.getLocalizedString(iAnnotateActivity.this,
                                                           k.FS_failedBoxUploadWarningMessage),
                                      null).show();
                    m_uploadFilePath = null;
                    m_uploadTab = null;
                }
            });
        }
    }

    // NOTE: This is not static, as the handlers act on this activity.
    class CommandHandler extends com.eldator.utils.dispatch.android.CommandHandler
    {
        /**
         * Re-dispatches as a go-to-page command with the same index.
         */
        public void gotoTextChunk(Integer chunkIndex) {
            Command cmd = new Command(k.FS_gotoPage, chunkIndex);
            cmd.dispatch();
        }

        /**
         * A tap on the scroll view shows or hides the action bar; the tapped point is not used.
         */
        public void scrollViewTapped(Point points) {
            toggleActionBar();
        }

        /**
         * Hides the action bar and remembers it was shown, so the matching readModeStarted call
         * can bring it back.
         */
        public void readModeEnded() {
            hideActionBarIfIsShowing();
        }

        public void readModeStarted() {
            showActionBarIfWasShowing();
        }

        /**
         * Asks for a 1-based page number and dispatches a go-to-page command with the 0-based
         * index; anything outside 1 to the page count shows a warning instead.
         */
        public void showGoToPage() {
            final TextEditDialog editDialog = new TextEditDialog(iAnnotateActivity.this,
                                                                 R.drawable.show_goto_page,
                                                                 k.getLocalizableResourceID(k.FS_goToPageDialogTextEntry),
                                                                 "",
                                                                 new TextEditDialog.OnTextEditListener() {
                @Override
                public void onOk(TextEditDialog dialog, String text) {
                    // -1 stands for no valid input: empty text or text that does not parse stays
                    // -1 and fails the range check below.
                    int pageIndex = -1;
                    if (text != null && text.length() > 0) {
                        try {
                            pageIndex = Integer.parseInt(text.trim());
                        } catch (NumberFormatException nfe) {
                            pageIndex = -1;
                        }
                    }
                    // With 10 pages, "3" goes to index 2, while "0", "11" or "abc" show the
                    // warning.
                    if (pageIndex > 0 && pageIndex <= getCurrentDocument().getNumberOfPages())
                    {
                        com.eldator.utils.dispatch.android.Command cmd;
                        // NOTE: the entered page number is 1-based; the command takes a 0-based index
                        cmd = new com.eldator.utils.dispatch.android.Command(k.FS_gotoPage,
                                                                            Integer.valueOf(pageIndex - 1));
                        cmd.dispatch();
                    } else {
                        final WarningDialog alertDialog = new WarningDialog(
                                    iAnnotateActivity.this,
                                    R.drawable.icon,
                                    com.box.onecloud.android.R.string.app_name,
                                    k.getLocalizedString(
                                         iAnnotateActivity.this,
                                         k.FS_invalidPageWarningDialogTextMessage),
                                    new WarningDialog.OnUserInputListener() {
                                        @Override
                                        public void onOk(WarningDialog dialog)
                                        {
                                            // no action is going to be taken, so this is OK
                                        }
                        });
                        alertDialog.show();
                    }
                }

                @Override
                public void onCancel(TextEditDialog dialog) { }
            });
            editDialog.setCanceledOnTouchOutside(true);
            // Restricts the keyboard to digits, though the parse above still handles text that is
            // not a number.
            editDialog.setInputTypeToNumbersOnly();
            editDialog.show(true);
        }

        /**
         * The three email commands differ only in the option passed to Email for the current
         * document.
         */
        public void email() {
            emailDocument(k.FS_email);
        }

        public void emailAnnotSummaryWithPDF() {
            emailDocument(k.FS_emailAnnotSummaryWithPDF);
        }

        public void emailAnnotSummary() {
            emailDocument(k.FS_emailAnnotSummary);
        }
    }

    @Override
    public Toolbar getCurrentToolbar(ToolbarFragment tbvc) {
        // Every toolbar fragment gets the same default toolbar, whatever fragment asks.
        return iAnnotateActivityToolbars.getDefaultInitialToolbar();
    }

    @Override
    public CommandContext getCommandContext(ToolbarFragment tbvc) {
        // Toolbars dispatch their commands through the static context shared by all activity
        // instances.
        return s_commandContext;
    }

    /**
     * Null when no tab is selected or its fragment has not been created yet.
     */
    public Document getCurrentDocument() {
        TabInfo tabInfo = getCurrentTabInfo();
        return (tabInfo == null || tabInfo.m_fragment == null ? null : tabInfo.m_fragment.getDocument());
    }

    public AnnotatingPDFView getCurrentAnnotatingView() {
        TabInfo tabInfo = getCurrentTabInfo();
        return (tabInfo == null || tabInfo.m_fragment == null ? null : tabInfo.m_fragment.getAnnotatingView());
    }

    /**
     * The toolbar fragment observes annotating control changes.
     */
    public Observer getAnnotatingControlObserver() {
        return m_toolbarFragment;
    }

    public MultiDirectionSlidingDrawer getNavigationPanelDrawer() {
        return m_navPanelDrawer;
    }

    private void emailDocument(k option) {
        new Email(this, getCurrentDocument(), option);
    }

    public boolean supportsAnnotation() {
        // Requires a selected tab that already has its fragment.
        return getCurrentTabInfo().m_fragment.supportsAnnotation();
    }

    private void showActionBar()
    {
        final ActionBar actionBar = getSupportActionBar();
        actionBar.show();
        // The tab host's top padding is set to the action bar height so the navigation panel's
        // tabs sit below the overlaid bar.
        m_navPanelTabHost.post(new Runnable() { // NOTE:  This is posted so that the view can
                                                // update itself before its height is retrieved.
            @Override
            public void run() {
                Log.d(this.getClass().getName(), "actionbar height = " + actionBar.getHeight());
                m_navPanelTabHost.setPadding(m_navPanelTabHost.getPaddingLeft(),
                                             actionBar.getHeight(),
                                             m_navPanelTabHost.getPaddingRight(),
                                             m_navPanelTabHost.getPaddingBottom());
            }
        });
    }

    private void hideActionBar()
    {
        getSupportActionBar().hide();
        // With the bar hidden the padding is reset to zero at once, since no measurement is
        // needed.
        m_navPanelTabHost.setPadding(m_navPanelTabHost.getPaddingLeft(),
                                     0,
                                     m_navPanelTabHost.getPaddingRight(),
                                     m_navPanelTabHost.getPaddingBottom());
   }

    private void toggleActionBar()
    {
        if (getSupportActionBar().isShowing()) {
            hideActionBar();
        } else {
            showActionBar();
        }
    }

    /**
     * Pairs with showActionBarIfWasShowing: a hidden bar is not recorded, so read mode never shows
     * a bar the user had hidden.
     */
    private void hideActionBarIfIsShowing() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar.isShowing()) {
            m_actionBarWasShowing = true;
            hideActionBar();
        }
    }

    private void showActionBarIfWasShowing() {
        if (m_actionBarWasShowing) {
            showActionBar();
            m_actionBarWasShowing = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change, such as a rotation, dismisses the mega toolbox through a
        // command.
        Command cmd = new Command(k.FS_dismissMegaToolbox, null);
        cmd.dispatch();
    }

    private void preserveOneCloudData(TabInfo tabInfo) {
        // The map is static and shared by all activity instances, so each access synchronizes on
        // the map itself.
        synchronized (s_oneCloudDataForTabs) {
            s_oneCloudDataForTabs.put(tabInfo.m_modelTab.getPdfPath(), tabInfo.m_oneCloudData);
        }
    }

    /**
     * Returns null when no cloud data was saved for this path, which makes openNewTab treat the
     * document as local.
     */
    private OneCloudData getSavedOneCloudData(String pdfPath) {
        synchronized (s_oneCloudDataForTabs) {
            return s_oneCloudDataForTabs.get(pdfPath);
        }
    }

    private void removeSavedOneCloudData(String pdfPath) {
        synchronized (s_oneCloudDataForTabs) {
            s_oneCloudDataForTabs.remove(pdfPath);
        }
    }

    // OneCloudData kept by PDF path, so that reopened tabs can recover it.
    private static HashMap<String, OneCloudData> s_oneCloudDataForTabs = new HashMap<String, OneCloudData>();

    /**
     * Returns the temporary Box folder under FileUtils.getTmpPath(), recreating it if it was never
     * set or has been deleted since; the mkdir result is not checked.
     */
    private File getTempBoxFolder()
    {
        if (s_tempBoxPath == null || !s_tempBoxPath.exists()) {
            s_tempBoxPath = new File(FileUtils.getTmpPath()
                                     + File.separator
                                     + ".boxTemp");
            s_tempBoxPath.mkdir();
        }
        return s_tempBoxPath;
    }

    private void removeTempBoxFolder()
    {
        // Deletes the whole folder, so onCreate calls this only when no tab was restored.
        FileUtils.deleteFolder(getTempBoxFolder());
    }

    /**
     * Used when a content import is refused: OK finishes the whole application, Cancel does
     * nothing.
     */
    private class ChoiceDialogListener implements ChoiceDialog.OnUserInputListener
    {
        @Override
        public void onOk(ChoiceDialog dialog)
        {
            ((iAnnotateApplication)getApplication()).finish();
        }

        @Override
        public void onCancel(ChoiceDialog dialog) { }
    }

    /**
     * Keys in the "iAA" preferences: onStop and onPause write them, and onStart and onCreate read
     * them back.
     */
    private static final String iAA_ACTIONBAR_OPEN = "iAA_actionbar_state";
    private static final String iAA_TOOLBAR_OPEN = "iAA_toolbar_state";
    private static final String iAA_NAVPANEL_OPEN = "iAA_navpanel_state";
    private static final String iAA_SINGLE_PAGE_MODE = "iAA_single_page_mode";

    /**
     * Handles the Box close popup shown on Android 3.0 and later, with the same choices as the
     * dialog used on older versions.
     */
    private class BoxClosePopupListener implements PopupMenu.OnMenuItemClickListener {
        private ActionBar.Tab m_tab;

        BoxClosePopupListener(ActionBar.Tab tab)
        {
            m_tab = tab;
        }

        @Override
        public boolean onMenuItemClick(android.view.MenuItem item)
        {
            boolean retval = true;
            switch (item.getItemId()) {
            case R.id.saveToBox:
                closeTab(m_tab, true);
                break;
            case R.id.discardBoxChanges:
                confirmDiscard(m_tab);
                break;
            default:
                // Returning false lets other handlers deal with items this listener does not know.
                retval = false;
            }
            return retval;
        }
    }
}
