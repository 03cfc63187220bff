/*
 * Follows a file from a Box OneCloud broadcast into an annotator tab and back. broadcastFromBox
 * sends the action with a OneCloudData naming the two-page PDF made in setUp, idles the main
 * looper so the receiver runs, and returns the activity intent it started; start builds
 * iAnnotateActivity from that intent. The tab edits a copy under FileUtils.getTmpPath()/.boxTemp.
 * Closing a changed tab offers a menu: save writes the annotated PDF back to m_boxFile, discard
 * leaves it alone, and a failed upload keeps both tab and copy.
 */
package com.eldator.iannotate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;

import com.box.onecloud.android.OneCloudData;
import com.eldator.document.FileUtils;
import com.eldator.fixedStrings.k;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoxOneCloudReceiverTest {
	/**
	 * The file handed to the receiver, made afresh in files/box by setUp; the tests read it back
	 * to see whether an upload reached it.
	 */
	private File m_boxFile;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
		// No password (null) and two page texts, hence the page count of 2 that
		// assertOpensInCloudTab checks.
		m_boxFile = AppTestSupport.makePdf(new File(AppTestSupport.context().getFilesDir(), "box/Report.pdf"), null, "alpha one", "beta two");
	}

	/** Box hands the file over as it would: a broadcast to the receiver, which starts the annotator. */
	private Intent broadcastFromBox(String action) {
		AppTestSupport.context().sendBroadcast(new Intent(action)
				.putExtra(BoxOneCloudReceiver.EXTRA_ONE_CLOUD_DATA, new OneCloudData(m_boxFile.getPath())));
		// sendBroadcast only queues delivery; idling the main looper runs the receiver, so its
		// started activity is queued before it is read below.
		shadowOf(Looper.getMainLooper()).idle();
		// Null if the receiver started nothing.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private iAnnotateActivity start(Intent started) throws Exception {
		iAnnotateActivity a = Robolectric.buildActivity(iAnnotateActivity.class, started).setup().get();
		AppTestSupport.settle();
		return a;
	}

	private static File boxCopy() {
		// The working copy the tab edits; tests expect it while a tab is open and gone once the
		// tab closes after a save, a discard or no change.
		return new File(FileUtils.getTmpPath(), ".boxTemp/Report.pdf");
	}

	private void assertOpensInCloudTab(iAnnotateActivity a) throws Exception {
		// Exactly one tab, marked by its visible cloud icon.
		assertEquals(1, a.getSupportActionBar().getTabCount());
		View tabView = a.getSupportActionBar().getSelectedTab().getCustomView();
		assertEquals(View.VISIBLE, tabView.findViewById(R.id.tab_cloud_icon).getVisibility());
		// The tab points at the copy, not at m_boxFile, and a freshly opened copy matches the
		// source byte for byte.
		assertEquals(boxCopy().getPath(), a.getCurrentDocument().getPdfFilePath());
		assertArrayEquals(Files.readAllBytes(m_boxFile.toPath()), Files.readAllBytes(boxCopy().toPath()));
		assertEquals(2, a.getCurrentDocument().getNumberOfPages());
	}

	@Test
	public void editFromBoxOpensTheCopyInACloudTab() throws Exception {
		assertOpensInCloudTab(start(broadcastFromBox(BoxOneCloudReceiver.ACTION_EDIT_FILE)));
		// An editable open shows no alert, unlike the read-only warning that
		// viewFromBoxOpensReadOnly expects.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void viewFromBoxOpensReadOnly() throws Exception {
		Intent view = broadcastFromBox(BoxOneCloudReceiver.ACTION_VIEW_FILE);
		// The receiver marks a view as read-only with this boolean extra, keyed by
		// k.FS_openReadOnly.toString().
		assertTrue(view.getBooleanExtra(k.FS_openReadOnly.toString(), false));
		ActivityController<iAnnotateActivity> controller = Robolectric.buildActivity(iAnnotateActivity.class, view).setup();
		AppTestSupport.settle();
		iAnnotateActivity a = controller.get();
		assertOpensInCloudTab(a);
		assertEquals(k.getLocalizedString(a, k.FS_readOnlyDocumentWarningMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// pencil, note and highlight work in a writable tab only
		assertAnnotationToolsEnabled(a, false);
		// A local PDF delivered to the same activity adds a second, writable tab and selects it,
		// which enables the tools. Selecting tab 0 again disables them, so the tools follow
		// whichever tab is selected.
		controller.newIntent(AppTestSupport.annotatorIntent(AppTestSupport.makePdf("mine.pdf", "m"), ""));
		AppTestSupport.settle();
		assertAnnotationToolsEnabled(a, true);
		a.getSupportActionBar().selectTab(a.getSupportActionBar().getTabAt(0));
		AppTestSupport.settle();
		assertAnnotationToolsEnabled(a, false);
	}

	private static void assertAnnotationToolsEnabled(iAnnotateActivity a, boolean enabled) {
		// Toolbar buttons 0 to 2 are the ones checked.
		for (int i = 0; i < 3; i++) {
			assertEquals(enabled, AppTestSupport.toolbarButton(a, i).isEnabled());
		}
	}

	@Test
	public void launchFromBoxOpensAsEditDoes() throws Exception {
		assertOpensInCloudTab(start(broadcastFromBox(BoxOneCloudReceiver.ACTION_LAUNCH)));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Taps the tab's close button and picks an item of the Box menu it offers. */
	private static void closeAndPick(iAnnotateActivity a, int item) throws Exception {
		// On a changed Box tab the close button shows a PopupMenu instead of closing. The item is
		// chosen by calling the menu's registered listener with the item found by its id; findItem
		// returns null for an id the menu lacks.
		a.getSupportActionBar().getSelectedTab().getCustomView().findViewById(R.id.tab_close_button).performClick();
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
		AppTestSupport.settle();
	}

	private int annotationsInBoxFile() throws Exception {
		// Counts the annotations on the first page only; try-with-resources closes the PDFBox
		// document even when an assertion fails.
		try (PDDocument doc = Loader.loadPDF(m_boxFile)) {
			return doc.getPage(0).getAnnotations().size();
		}
	}

	@Test
	public void saveToBoxUploadsTheAnnotatedPdf() throws Exception {
		iAnnotateActivity a = start(broadcastFromBox(BoxOneCloudReceiver.ACTION_EDIT_FILE));
		AppTestSupport.addNote(a);
		closeAndPick(a, R.id.saveToBox);
		// The upload's progress dialog is the latest dialog. By the time settle returns it must
		// read 100 and be dismissed.
		ProgressDialog progress = (ProgressDialog)ShadowDialog.getLatestDialog();
		assertEquals(100, progress.getProgress());
		assertFalse(progress.isShowing());
		// The note is the one annotation that reached m_boxFile; the tab closed and the copy was
		// deleted.
		assertEquals(1, annotationsInBoxFile());
		assertEquals(0, a.getSupportActionBar().getTabCount());
		assertFalse(boxCopy().exists());
	}

	@Test
	public void discardLeavesTheBoxFileUnchanged() throws Exception {
		byte[] before = Files.readAllBytes(m_boxFile.toPath());
		iAnnotateActivity a = start(broadcastFromBox(BoxOneCloudReceiver.ACTION_EDIT_FILE));
		AppTestSupport.addNote(a);
		closeAndPick(a, R.id.discardBoxChanges);
		// Discard asks for confirmation first, and only the positive button goes on to discard.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.settle();
		assertArrayEquals(before, Files.readAllBytes(m_boxFile.toPath()));
		assertEquals(0, a.getSupportActionBar().getTabCount());
		assertFalse(boxCopy().exists());
	}

	@Test
	public void anUnchangedTabJustCloses() throws Exception {
		byte[] before = Files.readAllBytes(m_boxFile.toPath());
		iAnnotateActivity a = start(broadcastFromBox(BoxOneCloudReceiver.ACTION_EDIT_FILE));
		a.getSupportActionBar().getSelectedTab().getCustomView().findViewById(R.id.tab_close_button).performClick();
		AppTestSupport.settle();
		// With nothing changed no menu appears at all: the tab closes directly and the source
		// bytes stay as they were.
		assertNull(ShadowPopupMenu.getLatestPopupMenu());
		assertEquals(0, a.getSupportActionBar().getTabCount());
		assertFalse(boxCopy().exists());
		assertArrayEquals(before, Files.readAllBytes(m_boxFile.toPath()));
	}

	@Test
	public void aFailedUploadWarnsAndKeepsTheTab() throws Exception {
		iAnnotateActivity a = start(broadcastFromBox(BoxOneCloudReceiver.ACTION_EDIT_FILE));
		AppTestSupport.addNote(a);
		// Removing the folder of m_boxFile makes the upload fail, as the warning check below
		// confirms.
		assertTrue(FileUtils.deleteFolder(m_boxFile.getParentFile()));
		closeAndPick(a, R.id.saveToBox);
		assertEquals(k.getLocalizedString(a, k.FS_failedBoxUploadWarningMessage),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, a.getSupportActionBar().getTabCount());
		assertTrue(boxCopy().exists());

		// the kept tab differs from what Box holds, so it still offers to save, and now can
		assertTrue(m_boxFile.getParentFile().mkdirs());
		// Kept so the next assertion can show that the second close opens a new menu rather than
		// leaving the old one as the latest.
		PopupMenu failed = ShadowPopupMenu.getLatestPopupMenu();
		closeAndPick(a, R.id.saveToBox);
		assertNotSame(failed, ShadowPopupMenu.getLatestPopupMenu());
		// With the folder back, the second save reaches m_boxFile and the tab closes.
		assertEquals(1, annotationsInBoxFile());
		assertEquals(0, a.getSupportActionBar().getTabCount());
	}
}
