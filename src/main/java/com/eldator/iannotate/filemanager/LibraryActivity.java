package com.eldator.iannotate.filemanager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.eldator.fixedStrings.k;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.utils.dispatch.android.Notification;
import com.rendavan.iannotate.R;
import com.rendavan.iannotate.application.iAnnotateApplication;

import java.io.File;

public class LibraryActivity extends FragmentActivity implements
		TabHost.OnTabChangeListener,	// Handle tab changes events
		View.OnClickListener {			// Handle "click" with no object identifier (intent to come back to iAnnotateActivity)
	
	private static final k[] s_tabIds = new k[] {
		k.FS_libraryTabIAPDFs,	// first displayed tab
		k.FS_libraryTabRecentFiles,
		k.FS_libraryTabAllFiles
	};
	
	private int m_currentTab;		// Index of the current tab [ 0..2, see s_tabIds ]
	private TabHost m_tabHost;		// Our (only) TabHost
	
	public ImageButton m_backToCurrentDoc;	// Button to return to iAnnotateActivity
	
	public boolean m_flagToFinish;	// Flag that is set if the LibraryActivity was launched from iAnnotateActivity
									// and must finish the application (not move to back) when exiting
	
	public static final String iAA_PREF = "iAA";					// Preference
	public static final String iAA_ON_TOP = "iAnnotateActivityOnTop";	// Key
	
	private boolean m_isResuming;	// Flag that is true when the Activity is actively resuming/running
									// (and is set to false upon 'pause'); see onResume and onPause methods below
									// Used by the tabs' fragments
	
	// Main methods
	// ------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(getClass().toString(), "onCreate");
		
		super.onCreate(savedInstanceState);
			((iAnnotateApplication)this.getApplication( )).registerLibraryActivity(this);
			m_isResuming = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE); // Must be called before setContentView()
		setContentView(R.layout.library); // Our UI definition file
			m_tabHost = (TabHost)findViewById(R.id.tabhost1);
			m_backToCurrentDoc = (ImageButton)findViewById(R.id.btnBackCurrentDoc);
		
		// Verify if we were called by iAnnotate : if yes, we'll finish()
		// if no, we'll just be put on bottom of the stack when the user goes back
		m_flagToFinish = false;
		final Bundle bundle = getIntent().getExtras();
		if (bundle != null &&
			bundle.getInt(getPackageName() + k.FS_activityLauncher.toString(), -1) == k.FS_titleiAnnotate.getKey( )) {
			m_flagToFinish = true;
		} else {
			Log.d(getClass().toString(), "Launching from outside...");
		}
		
		setupTabs();
		m_tabHost.setOnTabChangedListener(this);	// Get a callback for tab changes
		// m_currentTab is still 0 here, so the Activity always opens on the first tab in s_tabIds.
		m_tabHost.setCurrentTab(m_currentTab);
		
		m_backToCurrentDoc.setOnClickListener(this);	// LibraryActivity is onClickListener
		
		// The change listener is attached only after the tabs are added, so the first tab's
		// fragment is created explicitly here.
		updateTab(k.FS_libraryTabIAPDFs);	// show first tab
		
		// On first launch, copy the bundled sample .pdf into the iADocs folder
		if (!m_flagToFinish) firstLaunch( );
	}
	
	
	@Override
	public void onStart( ) {
		Log.d(getClass().toString(), "onStart");
		super.onStart( );
	}
	
	
	@Override
	protected void onResume( ) {
		Log.d(this.getClass( ).toString( ), "onResume");
		super.onResume( );
			m_isResuming = true;
			refreshFragments( );
		
		// Reset the "iAnnotateActivity is on top" flag to false
		final SharedPreferences prefs = getSharedPreferences(iAA_PREF, 0);
		// Cleared on every resume: the flag is meaningful only while this Activity is hidden, and
		// onNewIntent and firstLaunch read it to decide whether to restore iAnnotateActivity.
		prefs.edit( ).putBoolean(iAA_ON_TOP, false).commit( );
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(getClass().toString(), "onNewIntent");
		super.onNewIntent(intent);
		
		// If the intent was not sent by iAnnotateActivity and iAnnotateActivity
		// is flagged as being on top, bring it back
		final Bundle bundle = intent.getExtras( );
		// An intent carrying the iAnnotate launcher value came from iAnnotateActivity itself and
		// must not bounce back to it.
		if (bundle == null ||
			(bundle.getInt(getPackageName( ) + k.FS_activityLauncher.toString( ), -1) != k.FS_titleiAnnotate.getKey( ))) {
			final SharedPreferences prefs = getSharedPreferences(iAA_PREF, 0);
			if (prefs.getBoolean(iAA_ON_TOP, false))
				launchiAnnotateActivity( );
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!m_flagToFinish)
				moveTaskToBack(true);
			else
				((iAnnotateApplication)this.getApplication( )).finish( );
			// Returning true stops the default Back handling, so this Activity is never simply
			// finished by Back.
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	
	@Override
	public void onPause( ) {
		Log.d(getClass().toString(), "onPause");
		// Broadcast before the resuming flag is cleared and before super.onPause().
		Notification.broadcastNotification(k.FS_ActivityOnPauseNotification, true);
		m_isResuming = false;
		super.onPause( );
	}
	
	
	@Override
	public void onStop( ) {
		Log.d(getClass().toString(), "onStop");
		super.onStop( );
	}
	
	
	@Override
	protected void onDestroy( ) {
		Log.d(getClass().toString(), "onDestroy");
		super.onDestroy( );
			((iAnnotateApplication)this.getApplication( )).unregisterLibraryActivity(this);
	}
	
	
	// TabHost methods
	// ---------------
	
	private void setupTabs( ) {
		m_tabHost.setup( );
		for (final k tabId: s_tabIds) {
			m_tabHost.addTab(newTab(tabId));
		}
	}
	
	
	// Builds a new TabSpec from a tag id (its string form is used as the tab's tag
	// for later identification)
	private TabHost.TabSpec newTab(k tagId) {
		Log.d(getClass().toString(), "buildTab(): tag=" + tagId.toString());
		
		final View tabIndicator =
			LayoutInflater.from(this).inflate(
				R.layout.tab_indicator,
				(ViewGroup)findViewById(android.R.id.tabs),
				false);
		( (ImageView) tabIndicator.findViewById(R.id.icon) )
			.setImageResource(drawableIdForTabId(tagId));
		( (RelativeLayout) tabIndicator.findViewById(R.id.relTop) )
			.setBackgroundResource(R.drawable.library_tab_background);
		
		final TabHost.TabSpec tabSpec = m_tabHost.newTabSpec(tagId.toString( ));
		tabSpec.setIndicator(tabIndicator);
		tabSpec.setContent(resourceIdForTabId(tagId));
		
		return tabSpec;
	}
	

	public void onTabChanged(String tag) {
		Log.d(getClass().toString(), "onTabChanged(): tabId=" + tag);
		final k tabId = k.fixedStringForString(tag);
		updateTab(tabId);
		// Throws if the tag does not map to one of s_tabIds.
		m_currentTab = indexForTabId(tabId);	// remember the current tab index
	}	
	
	// Called whenever a new tab has to be shown, on the onCreate( ) method and
	// whenever a tab changes as well
	// Manages the fragment creation
	private void updateTab(k tabId) {
		final FragmentManager fm = getSupportFragmentManager( );
		Fragment fragment = fm.findFragmentById(resourceIdForTabId(tabId));
		// A fragment already in the tab's container is kept, so switching tabs reuses it instead
		// of rebuilding it.
		if (fragment == null) {
			fm.beginTransaction( ).replace(
				resourceIdForTabId(tabId),
				newFragmentForTabId(tabId),
				tabId.toString( )).commit( );
		}
	}
	
	
	// OnClickListener interface (called for the back to current doc button)
	// -----------------------------------
	
	public void onClick(View v) {
		launchiAnnotateActivity( );
	}
	
	
	// Broadcast a 'refresh' message to all fragments
	public void refreshFragments( ) {
		for (final k tabId: s_tabIds) {
			// Each tab container is assumed to hold a FileViewFragment; any other fragment type
			// there makes this cast throw.
			final FileViewFragment fragment =
				(FileViewFragment)getSupportFragmentManager( ).findFragmentById(resourceIdForTabId(tabId));
			// A fragment can exist without its view yet (or after it is gone); refreshing then is
			// skipped.
			if (fragment != null && fragment.getView( ) != null)
				fragment.doRefresh( );
		}
	}
	
	
	boolean isResuming( ) { return m_isResuming; }
	
	
	// Tab helper methods
	// ------------------
	
	// Helper so we can later reuse our code whatever the tab identification
	// system - tags, ids, resources, etc - is
	private int indexForTabId(k tabId) throws RuntimeException {
		// The index is the position in s_tabIds, so reordering that array changes which tab
		// m_currentTab names.
		for (int i = 0; i < s_tabIds.length; ++i)
			if (s_tabIds[i] == tabId) return i;
		throw new RuntimeException("Invalid tab id: " + tabId);
	}
	
	
	// Return the resource Id of the frame layout attached to (and called as
	// parameter for the fragment of same position of) a particular tab
	private int resourceIdForTabId(k tabId) throws RuntimeException {
		// These three switches must cover the same ids as s_tabIds; a tab added only to the array
		// throws here during setupTabs.
		switch (tabId) {
			case FS_libraryTabIAPDFs:		return R.id.libtab_1;
			case FS_libraryTabRecentFiles:	return R.id.libtab_2;
			case FS_libraryTabAllFiles:		return R.id.libtab_3;
			default:
				throw new RuntimeException("Invalid tab id: " + tabId);
		}
	}
	
	
	private int drawableIdForTabId(k tabId) throws RuntimeException {
		switch (tabId) {
			case FS_libraryTabIAPDFs:		return R.drawable.lib_tab_iapdfs;
			case FS_libraryTabRecentFiles:	return R.drawable.lib_tab_recentpdfs;
			case FS_libraryTabAllFiles:		return R.drawable.lib_tab_allpdfs;
			default:
				throw new RuntimeException("Invalid tab id: " + tabId);
		}
	}
	
	
	private FileViewFragment newFragmentForTabId(k tabId) throws RuntimeException {
		switch (tabId) {
			case FS_libraryTabIAPDFs:		return new iAPDF( );
			case FS_libraryTabRecentFiles:	return new RecentPDF( );
			case FS_libraryTabAllFiles:		return new AllPDF( );
			default:
				throw new RuntimeException("Invalid tab id: " + tabId);
		}
	}
	
	
	// "Recent Files" methods
	// ----------------------
	
	public void deleteFromRecents(String pdfPath) {
		// Recents live in the "iAnnotate" preferences file, one entry per path, separate from
		// iAA_PREF.
		getSharedPreferences("iAnnotate", Context.MODE_PRIVATE)
			.edit( )
			.remove(pdfPath)
				.commit( );
	}
	
	
	public void addToRecents(String pdfPath, long modifyTime) {
		getSharedPreferences("iAnnotate", Context.MODE_PRIVATE)
			.edit( )
			.putLong(pdfPath, modifyTime)
				.commit( );
	}
	
	
	public void moveRecent(String src, String dst) {
		final long modifyTime =
			getSharedPreferences("iAnnotate", Context.MODE_PRIVATE).getLong(src, -1);
		// -1 means "not in recents"; an entry stored with time -1 would be treated as absent too.
		if (modifyTime != -1) {
			// Two separate commits: the entry is briefly missing between them.
			deleteFromRecents(src);
			addToRecents(dst, modifyTime);
		}
	}
	
	
	// Intent routines
	// ---------------
	
	// Brings iAnnotateActivity back to the front (used by the "back-to-doc" button)
	private void launchiAnnotateActivity( ) {
		final Intent myIntent = new Intent(this, iAnnotateActivity.class);
		// Reorders an existing iAnnotateActivity to the front instead of stacking a new one.
		myIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		final Bundle bundle = new Bundle( );
		// Same launcher key and value that onCreate and onNewIntent test for.
		bundle.putInt(
			getPackageName( ) + k.FS_activityLauncher.toString( ),
			k.FS_titleiAnnotate.getKey( ));
		myIntent.putExtras(bundle);
		startActivity(myIntent);
	}
	
	
	// First launch: copy the given .pdf to the iADocs folder,
	// then call the .pdf
	// Allow for subsequent app launches to put iAnnotate back on top of stack if the user has put something else in between
	private void firstLaunch( ) {
		final SharedPreferences prefs = getSharedPreferences(iAA_PREF, 0);
		if (prefs.getBoolean("FirstLaunch", true)) {
			// Change the preferences
			final SharedPreferences.Editor editor = prefs.edit( );
			// Committed before the folder and copy steps, so they run at most once even if they
			// fail.
			editor.putBoolean("FirstLaunch", false);
			editor.commit( );
			
			// Create the iADocs folder, if it does not already exist
			final File iADocsDir = new File(
				Environment.getExternalStorageDirectory( ).toString( ) +
				File.separator +
				k.getLocalizedString(this, k.FS_defaultiAnnotateFolder));
			boolean success = iADocsDir.exists( );
			// mkdir creates only the last path level; the external storage root must already
			// exist.
			if (!success) success = iADocsDir.mkdir( );
			if (!success) {
				Log.w(getClass( ).getName( ), "iADocs dir does not exist and fails to be created");
			} else {
				// Copy the file to it
				iAPDF.copyFromAssets(this);
				
				// And call it!
				try {
					final Intent myIntent = new Intent(this, iAnnotateActivity.class);
					final Bundle bundle = new Bundle( );
					bundle.putInt(
						getPackageName( ) + k.FS_activityLauncher.toString( ),
						k.FS_titleiAnnotate.getKey( ));
					bundle.putString(
						getPackageName( ) + k.FS_pdfFilePath.toString( ),
						Environment.getExternalStorageDirectory( ).toString( ) +
						File.separator +
						k.getLocalizedString(this, k.FS_defaultiAnnotateFolder) +
						File.separator +
						k.getLocalizedString(this, k.FS_gettingStarted));
					bundle.putString(
						getPackageName( ) + k.FS_pdfFilePassword.toString( ),
						"");
					myIntent.putExtras(bundle);
	
					startActivity(myIntent);
				}
				catch (Exception ex) {
					Log.e(getClass( ).toString( ), ex.toString( ));
				}
			}
		} else {
			// This runs in onCreate, before onResume clears the flag, so it still reflects the
			// state left by the previous run.
			final boolean iAAtoBeOnTop =
				prefs.getBoolean(iAA_ON_TOP, false);
			if (iAAtoBeOnTop)	// iAnnotateActivity was on top: bring it back
				launchiAnnotateActivity( );
		}
	}
}
