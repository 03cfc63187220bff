/*
 * Exercises the library activity end to end: first-launch copying and opening of the guide, its
 * three tabs (documents, Recent and all storage), the long-press context menu, and the
 * back-to-document button. Helpers read grid contents by item name through each adapter's
 * FileExplorerListItem entries. They press cells with real touch events, tap items, pick folders
 * in FileExplorerDialog, and idle the main looper so that a refilled grid is laid out before a
 * cell is found by position. Tab fragments are found by tag tab.toString(), and tabs are switched
 * by their index in the TabWidget.
 */
package com.eldator.iannotate.filemanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.eldator.fixedStrings.k;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.utils.dialog.android.FileExplorerDialog.FileExplorerListItem;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
	}

	/** Starts the library as the device launcher does and lets it settle. */
	private static LibraryActivity launch() throws InterruptedException {
		Context context = AppTestSupport.context();
		// The package's launch intent carries the launcher's action and category, as the device
		// would send; the class started is still the one given to buildActivity.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
		AppTestSupport.settle();
		return library;
	}

	private static GridView grid(LibraryActivity library, k tab) {
		// Each tab's FileViewFragment is registered under tab.toString() as its tag; a
		// ClassCastException or NullPointerException here means that fragment was never added.
		FileViewFragment fragment = (FileViewFragment)library.getSupportFragmentManager().findFragmentByTag(tab.toString());
		return (GridView)fragment.getView().findViewById(R.id.MyGrid);
	}

	private static GridView showTab(LibraryActivity library, k tab, int index) throws InterruptedException {
		((TabWidget)library.findViewById(android.R.id.tabs)).getChildTabViewAt(index).performClick();
		AppTestSupport.settle();
		return grid(library, tab);
	}

	private static List<String> names(GridView grid) {
		List<String> names = new ArrayList<String>();
		// Reading through the adapter includes items that are scrolled out of view.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((FileExplorerListItem)grid.getAdapter().getItem(i)).getName());
		return names;
	}

	private static List<String> crumbNames(ViewGroup crumbs) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < crumbs.getChildCount(); i++)
			names.add(((TextView)crumbs.getChildAt(i).findViewById(R.id.folder_name)).getText().toString());
		return names;
	}

	/**
	 * Long-presses the named item of the grid with touch events and picks the option in the context
	 * menu that opens; the press opens no document.
	 */
	private static List<k> longPress(GridView grid, String name, k option) {
		shadowOf(Looper.getMainLooper()).idle();	// lays out a refilled grid
		// Clearing earlier starts lets the assertion below show that the long press itself started
		// nothing.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		int pos = names(grid).indexOf(name);
		// A GridView has child views only for visible positions, so the adapter position is offset
		// by the first visible one. A name missing from the grid gives index -1 and a wrong or
		// null cell.
		View cell = grid.getChildAt(pos - grid.getFirstVisiblePosition());
		// The touch lands at the cell's centre in grid coordinates; for example, a cell at left 0
		// and width 200 gives x = 100.
		float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Time is advanced past the long-press timeout with a 200 ms margin, so the long click
		// fires while the finger is down; the following ACTION_UP must then not count as a tap
		// that opens the document.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		grid.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		List<View> items = new ArrayList<View>();
		// Options are the views whose tag is an instance of k, gathered depth-first, so the
		// returned list follows the menu's layout order. The matching option is clicked, but the
		// loop keeps going, so the full list is still returned.
		collectTagged(menu.getContentView(), items);
		List<k> options = new ArrayList<k>();
		for (View item : items) {
			options.add((k)item.getTag());
			if (item.getTag() == option)
				item.performClick();
		}
		return options;
	}

	private static void collectTagged(View view, List<View> out) {
		if (view.getTag() instanceof k)
			out.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				collectTagged(((ViewGroup)view).getChildAt(i), out);
	}

	/** The start of each document's key (its name's first letters) among the files of the folder. */
	private static List<String> keyPrefixes(File dir) {
		List<String> prefixes = new ArrayList<String>();
		for (String name : dir.list())
			prefixes.add(name.substring(0, name.indexOf('_')));
		return prefixes;
	}

	private static void tap(GridView grid, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		int pos = names(grid).indexOf(name);
		// performItemClick goes straight to the item click listener, without touch events, so it
		// cannot turn into a long press.
		grid.performItemClick(grid.getChildAt(pos - grid.getFirstVisiblePosition()), pos, pos);
	}

	/** In the FileExplorerDialog that the last menu option opened, enters the folder and confirms. */
	private static void pickFolder(String name) {
		tap((GridView)ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.MyGrid), name);
		// The folder is entered by tapping it in the dialog's grid, and the positive button then
		// accepts the folder now shown.
		press(AlertDialog.BUTTON_POSITIVE);
	}

	private static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String extra(Intent intent, k key) {
		// Extras are keyed by the package name followed by key.toString().
		return intent.getStringExtra(AppTestSupport.context().getPackageName() + key.toString());
	}

	@Test
	public void firstLaunchCopiesTheGuideAndOpensIt() throws Exception {
		LibraryActivity library = launch();
		File guide = new File(AppTestSupport.documentsFolder(), "Getting Started.pdf");
		// A non-empty file shows the guide was copied, not just created.
		assertTrue(guide.length() > 0);
		Intent opened = shadowOf(library).getNextStartedActivity();
		assertEquals(iAnnotateActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(guide.getAbsolutePath(), extra(opened, k.FS_pdfFilePath));

		// Once the guide is deleted, a second launch neither copies it again nor opens anything,
		// so copy-and-open does not repeat.
		assertTrue(guide.delete());
		LibraryActivity again = launch();
		assertFalse(guide.exists());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void iaTabListsFoldersAndPdfsWithPreviewsAndOpensThem() throws Exception {
		File pdf = AppTestSupport.makePdf("report.pdf", "one");
		AppTestSupport.makePdf("sub/inner.pdf", "two");
		LibraryActivity library = launch();
		shadowOf(library).clearNextStartedActivities();
		GridView grid = grid(library, k.FS_libraryTabIAPDFs);
		// Folders come first, then the PDFs; index 2 is report.pdf, whose preview bitmap must have
		// been built.
		assertEquals(List.of("sub", "Getting Started.pdf", "report.pdf"), names(grid));
		assertNotNull(((FileExplorerListItem)grid.getAdapter().getItem(2)).getPreviewBitmap());

		tap(grid, "report.pdf");
		Intent opened = shadowOf(library).getNextStartedActivity();
		assertEquals(iAnnotateActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(pdf.getAbsolutePath(), extra(opened, k.FS_pdfFilePath));
		// An unlocked PDF is opened with an empty password extra, and the launcher extra holds
		// FS_titleiAnnotate.getKey() as an int under the package-prefixed key.
		assertEquals("", extra(opened, k.FS_pdfFilePassword));
		assertEquals(k.FS_titleiAnnotate.getKey(), opened.getIntExtra(library.getPackageName() + k.FS_activityLauncher, -1));

		tap(grid, "sub");
		// Tapping a folder refills this same grid with that folder's contents.
		assertEquals(List.of("inner.pdf"), names(grid));
	}

	@Test
	public void recentTabListsOpenedPdfsNewestFirst() throws Exception {
		File a = AppTestSupport.makePdf("a.pdf", "a");
		File gone = AppTestSupport.makePdf("gone.pdf", "g");
		File c = AppTestSupport.makePdf("c.pdf", "c");
		AppTestSupport.openInAnnotator(a);
		AppTestSupport.openInAnnotator(gone);
		AppTestSupport.openInAnnotator(c);
		assertTrue(gone.delete());
		LibraryActivity library = launch();
		List<String> expected = new ArrayList<String>(List.of("c.pdf", "a.pdf"));
		for (int i = 1; i <= 20; i++) {	// older entries; the 20 newest include gone.pdf, left out
			library.addToRecents(AppTestSupport.makePdf("old" + i + ".pdf", "o").getAbsolutePath(), i);
			// Worked through: c, gone and a were opened now, so they are newer than every old
			// file, and a larger i ranks newer. The 20 newest are therefore c, gone, a and old20
			// down to old4. gone.pdf no longer exists, leaving 19 names: c, a, old20 … old4.
			// Inserting each old file with i > 3 at index 2 builds exactly that order.
			if (i > 3)
				expected.add(2, "old" + i + ".pdf");
		}
		GridView grid = showTab(library, k.FS_libraryTabRecentFiles, 1);
		assertEquals(expected, names(grid));
	}

	@Test
	public void allTabBrowsesStorageWithBreadcrumbs() throws Exception {
		// The PDFs are made directly under external storage, which is the folder the All tab opens
		// at.
		File root = Environment.getExternalStorageDirectory();
		AppTestSupport.makePdf(new File(root, "top.pdf"), null, "t");
		AppTestSupport.makePdf(new File(root, "x/y/deep.pdf"), null, "d");
		LibraryActivity library = launch();
		GridView grid = showTab(library, k.FS_libraryTabAllFiles, 2);
		List<String> top = names(grid);
		top.remove("tmp");	// the PDF library's work folder, made once a JVM
		assertEquals(List.of("Annotator", "x", "top.pdf"), top);

		tap(grid, "x");
		tap(grid, "y");
		assertEquals(List.of("deep.pdf"), names(grid));
		// The breadcrumb row belongs to the third tab's layout, libtab_3, with one crumb per
		// level, starting with the storage root's name.
		ViewGroup crumbs = (ViewGroup)library.findViewById(R.id.libtab_3).findViewById(R.id.current_directory_layout);
		assertEquals(List.of(root.getName(), "x", "y"), crumbNames(crumbs));

		// Tapping the first crumb brings the same grid back to the root and drops the crumbs after
		// it.
		crumbs.getChildAt(0).performClick();
		List<String> back = names(grid);
		back.remove("tmp");
		assertEquals(top, back);
		assertEquals(List.of(root.getName()), crumbNames(crumbs));
	}

	@Test
	public void contextMenuCopiesAndMovesToTheDocumentsFolderAndAPickedFolder() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File a = AppTestSupport.makePdf(new File(root, "a.pdf"), null, "a");
		File b = AppTestSupport.makePdf(new File(root, "b.pdf"), null, "b");
		new File(root, "x").mkdir();
		LibraryActivity library = launch();
		GridView all = showTab(library, k.FS_libraryTabAllFiles, 2);
		// The All tab lists FS_contextMenuCopytoiA and FS_contextMenuMovetoiA ahead of the five
		// options every tab has, in exactly this order.
		assertEquals(List.of(k.FS_contextMenuCopytoiA, k.FS_contextMenuMovetoiA, k.FS_contextMenuCopyto, k.FS_contextMenuMoveto,
				k.FS_contextMenuEmail, k.FS_contextMenuDelete, k.FS_contextMenuRename), longPress(all, "a.pdf", k.FS_contextMenuCopytoiA));
		longPress(all, "b.pdf", k.FS_contextMenuMovetoiA);
		// Copy leaves a.pdf where it was and move removes b.pdf; both then appear in the documents
		// tab, ahead of the guide.
		assertTrue(a.exists());
		assertFalse(b.exists());
		GridView ia = showTab(library, k.FS_libraryTabIAPDFs, 0);
		assertEquals(List.of("a.pdf", "b.pdf", "Getting Started.pdf"), names(ia));

		// In the documents tab the two ...toiA options are absent, leaving five.
		assertEquals(List.of(k.FS_contextMenuCopyto, k.FS_contextMenuMoveto, k.FS_contextMenuEmail, k.FS_contextMenuDelete,
				k.FS_contextMenuRename), longPress(ia, "a.pdf", k.FS_contextMenuCopyto));
		// x is the folder made under the storage root; the picker that this option opened is the
		// latest alert dialog.
		pickFolder("x");
		longPress(ia, "b.pdf", k.FS_contextMenuMoveto);
		pickFolder("x");
		assertTrue(new File(root, "x/a.pdf").exists());
		assertTrue(new File(root, "x/b.pdf").exists());
		// The move took b.pdf out of the documents grid, while the copy left a.pdf in it.
		assertEquals(List.of("a.pdf", "Getting Started.pdf"), names(ia));
	}

	@Test
	public void renameKeepsTheRecentsEntryAndTheDocumentsData() throws Exception {
		File x = AppTestSupport.makePdf("x.pdf", "x");
		ActivityController<iAnnotateActivity> annotator = AppTestSupport.openInAnnotator(x);
		AppTestSupport.addNote(annotator.get(), 300, 300, "kept");
		// The annotator is destroyed and a new process begins, so the library works from what the
		// annotator wrote out rather than from objects still in memory.
		annotator.pause().stop().destroy();
		AppTestSupport.newProcess();
		LibraryActivity library = launch();
		GridView recent = showTab(library, k.FS_libraryTabRecentFiles, 1);
		longPress(recent, "x.pdf", k.FS_contextMenuRename);
		assertEquals("Rename", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		((EditText)shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("notes");
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(x.exists());
		File notes = new File(AppTestSupport.documentsFolder(), "notes.pdf");
		assertTrue(notes.exists());
		assertEquals(List.of("notes.pdf"), names(recent));
		// the annotator's database and page thumbnails now go by the new name
		assertEquals(List.of("notes"), keyPrefixes(library.getDir("infos", 0)));
		// The thumbs folder may hold several files, so only membership is checked, and none may
		// remain under the old prefix.
		assertTrue(keyPrefixes(library.getDir("thumbs", 0)).contains("notes"));
		assertFalse(keyPrefixes(library.getDir("thumbs", 0)).contains("x"));

		// a rename to the name of another PDF is refused, and Recent keeps the entry
		AppTestSupport.makePdf("other.pdf", "o");
		longPress(recent, "notes.pdf", k.FS_contextMenuRename);
		((EditText)shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("other");
		press(AlertDialog.BUTTON_POSITIVE);
		// The positive button was pressed, yet the file keeps its name and Recent still lists it
		// once.
		assertTrue(notes.exists());
		assertEquals(List.of("notes.pdf"), names(recent));

		AppTestSupport.openInAnnotator(notes);
		// Reopening the renamed file must bring back the note text written before the rename; the
		// query joins the annotation and markup tables on IID, and the list's toString reads
		// [kept].
		assertEquals("[kept]", AppTestSupport.query("SELECT m.contents FROM APAAnnotation a JOIN APAMarkupAnnotation m ON m.IID = a.IID").toString());
	}

	@Test
	public void contextMenuEmailsAndDeletesAfterConfirming() throws Exception {
		File pdf = AppTestSupport.makePdf("report.pdf", "r");
		LibraryActivity library = launch();
		shadowOf(library).clearNextStartedActivities();
		GridView ia = grid(library, k.FS_libraryTabIAPDFs);
		longPress(ia, "report.pdf", k.FS_contextMenuEmail);
		Intent mail = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		longPress(ia, "report.pdf", k.FS_contextMenuDelete);
		// The negative button keeps the file; only the positive one deletes it and refreshes the
		// grid.
		assertEquals("Delete this PDF?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(pdf.exists());
		longPress(ia, "report.pdf", k.FS_contextMenuDelete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertFalse(pdf.exists());
		assertEquals(List.of("Getting Started.pdf"), names(ia));
	}

	@Test
	public void backToDocButtonRaisesTheAnnotatorAndBackMovesTheTaskBack() throws Exception {
		LibraryActivity library = launch();
		shadowOf(library).clearNextStartedActivities();
		library.findViewById(R.id.btnBackCurrentDoc).performClick();
		Intent raise = shadowOf(library).getNextStartedActivity();
		assertEquals(iAnnotateActivity.class.getName(), raise.getComponent().getClassName());
		// Only this flag bit is compared, since other flags may be set as well.
		assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, raise.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		// BACK is sent as a down-up pair; the library moves its task back instead of finishing.
		library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		library.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(library).isTaskMovedToBack());
		assertFalse(library.isFinishing());
	}

	@Test
	public void aPdfWithoutPreviewStaysListed() throws Exception {
		AppTestSupport.makePdf(new File(AppTestSupport.documentsFolder(), "agenda.pdf"), "secret", "a");	// locked: no preview
		LibraryActivity library = launch();
		// The locked file is still listed, ahead of the guide.
		assertEquals(List.of("agenda.pdf", "Getting Started.pdf"), names(grid(library, k.FS_libraryTabIAPDFs)));
	}
}
