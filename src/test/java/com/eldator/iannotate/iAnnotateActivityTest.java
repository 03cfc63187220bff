/*
 * Covers how iAnnotateActivity opens PDFs into action-bar tabs and keeps them. PDFs arrive through
 * VIEW intents with file and content URIs and through the annotator intent, and the tests also
 * cover password prompts, warnings for bad files and the five-tab limit. Closing a tab writes its
 * notes into the file, and tabs with their pages come back in a new process. AttachmentProvider
 * serves one PDF over a content URI, the tab helpers read titles from each tab's custom view, and
 * open delivers further intents to the running activity. The last test drives SQLiteEngine
 * directly to check that a save that failed part way is completed by the next one.
 */
package com.eldator.iannotate;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.eldator.fixedStrings.k;
import com.eldator.iannotate.filemanager.LibraryActivity;
import com.eldator.model.AA.FontParameter;
import com.eldator.model.APA.Text;
import com.eldator.model.SQLiteEngine;
import com.eldator.utils.dispatch.android.Command;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;
import com.rendavan.iannotate.application.iAnnotateApplication;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.rendavan.iannotate.AppTestSupport.annotatorIntent;
import static com.rendavan.iannotate.AppTestSupport.context;
import static com.rendavan.iannotate.AppTestSupport.documentsFolder;
import static com.rendavan.iannotate.AppTestSupport.makePdf;
import static com.rendavan.iannotate.AppTestSupport.openInAnnotator;
import static com.rendavan.iannotate.AppTestSupport.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class iAnnotateActivityTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
	}

	/** A provider of one PDF, as a mail app hands an attachment out by a content URI. */
	public static class AttachmentProvider extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; a test sets the file before
		 * setupContentProvider, and every URI is answered with it.
		 */
		static File s_file;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// The display name "attachment" is what the imported copy is named after, giving
			// attachment.pdf in the documents folder, as the first test asserts.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
			cursor.addRow(new Object[] {"attachment", s_file.length()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The URI and mode are ignored; the same file is always opened read-only.
			return ParcelFileDescriptor.open(s_file, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "application/pdf";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private static List<String> tabTitles(iAnnotateActivity a) {
		List<String> titles = new ArrayList<>();
		ActionBar bar = a.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			// Each title comes from the tab's custom view; the tests expect the file name without
			// .pdf.
			titles.add(((TextView)bar.getTabAt(i).getCustomView().findViewById(R.id.iaa_tab_title)).getText().toString());
		}
		return titles;
	}

	private static String selectedTitle(iAnnotateActivity a) {
		return ((TextView)a.getSupportActionBar().getSelectedTab().getCustomView().findViewById(R.id.iaa_tab_title)).getText().toString();
	}

	/** Taps the tab whose title is given, as a user taps it in the action bar. */
	private static void tapTab(iAnnotateActivity a, String title) throws InterruptedException {
		ActionBar bar = a.getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			View custom = bar.getTabAt(i).getCustomView();
			if (title.equals(((TextView)custom.findViewById(R.id.iaa_tab_title)).getText().toString())) {
				((View)custom.getParent()).performClick();
				settle();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	private static void open(ActivityController<iAnnotateActivity> controller, Intent intent) throws InterruptedException {
		// newIntent hands a further intent to the running activity; the tests show it either adds
		// a tab or selects an existing one.
		controller.newIntent(intent);
		settle();
	}

	private static Intent viewIntent(Uri uri) {
		return new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/pdf");
	}

	private static String message(AlertDialog dialog) {
		return ((TextView)dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static void click(AlertDialog dialog, int button) throws InterruptedException {
		dialog.getButton(button).performClick();
		settle();
	}

	@Test
	public void opensFromLibraryFileUriAndContentUriAndSelectsAnOpenPdf() throws Exception {
		// a file manager's VIEW intent starts the activity that takes PDFs
		File b = makePdf("b.pdf", "beta one", "beta two", "beta three");
		Intent view = viewIntent(Uri.fromFile(b));
		// Resolving through the package manager shows that the manifest routes PDF VIEW intents to
		// this activity.
		assertEquals(iAnnotateActivity.class.getName(), context().getPackageManager().resolveActivity(view, 0).activityInfo.name);
		ActivityController<iAnnotateActivity> controller = Robolectric.buildActivity(iAnnotateActivity.class, view).setup();
		settle();
		iAnnotateActivity activity = controller.get();
		assertEquals(b.getPath(), activity.getCurrentDocument().getPdfFilePath());
		assertEquals(3, activity.getCurrentDocument().getNumberOfPages());

		File a = makePdf("a.pdf", "alpha one", "alpha two");
		open(controller, annotatorIntent(a, ""));
		assertEquals(a.getPath(), activity.getCurrentDocument().getPdfFilePath());

		AttachmentProvider.s_file = makePdf(new File(context().getCacheDir(), "mail/att.pdf"), null, "gamma one");
		Robolectric.setupContentProvider(AttachmentProvider.class, "test.attachments");
		// The 7 in the URI is never read, since the provider serves one file for any URI.
		open(controller, viewIntent(Uri.parse("content://test.attachments/7")));
		File imported = new File(documentsFolder(), "attachment.pdf");
		assertArrayEquals(Files.readAllBytes(AttachmentProvider.s_file.toPath()), Files.readAllBytes(imported.toPath()));
		assertEquals(imported.getPath(), activity.getCurrentDocument().getPdfFilePath());
		assertEquals(1, activity.getCurrentDocument().getNumberOfPages());

		// Opening b.pdf again selects its existing tab rather than adding a fourth, so the titles
		// stay b, a, attachment.
		open(controller, viewIntent(Uri.fromFile(b)));
		assertEquals(Arrays.asList("b", "a", "attachment"), tabTitles(activity));
		assertEquals("b", selectedTitle(activity));
		assertEquals(b.getPath(), activity.getCurrentDocument().getPdfFilePath());
	}

	@Test
	public void protectedPdfAsksForItsPasswordAndCancelClosesTheTab() throws Exception {
		File secret = makePdf(new File(documentsFolder(), "secret.pdf"), "s3cret", "hidden one", "hidden two");
		ActivityController<iAnnotateActivity> controller = openInAnnotator(secret);
		iAnnotateActivity activity = controller.get();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// No document is current while the prompt is open; a wrong password keeps it null and
		// shows the prompt again.
		assertNull(activity.getCurrentDocument());
		((EditText)shadowOf(prompt).getView()).setText("wrong");
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertNull(activity.getCurrentDocument());
		// After a wrong entry the prompt must be fetched again as the latest dialog.
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		((EditText)shadowOf(prompt).getView()).setText("s3cret");
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, activity.getCurrentDocument().getNumberOfPages());

		File other = makePdf(new File(documentsFolder(), "other.pdf"), "pw", "x");
		open(controller, annotatorIntent(other, ""));
		assertEquals(Arrays.asList("secret", "other"), tabTitles(activity));
		// Cancelling the second file's prompt closes only that tab; secret stays open.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("secret"), tabTitles(activity));
	}

	@Test
	public void missingOrInvalidFileWarnsAndClosesTheTab() throws Exception {
		File invalid = new File(documentsFolder(), "broken.pdf");
		try (FileOutputStream out = new FileOutputStream(invalid)) {
			// Bytes that do not form a PDF.
			out.write("this is no PDF".getBytes("US-ASCII"));
		}
		// A missing file and an unreadable one take the same path: the tab exists while the
		// warning shows and goes away on OK.
		for (File pdf : new File[] {new File(documentsFolder(), "gone.pdf"), invalid}) {
			iAnnotateActivity activity = openInAnnotator(pdf).get();
			AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
			// The message itself is the failure text, so a failing run shows what was displayed.
			assertTrue(message(warning), message(warning).length() > 0);
			assertEquals(1, activity.getSupportActionBar().getTabCount());
			click(warning, DialogInterface.BUTTON_POSITIVE);
			assertEquals(0, activity.getSupportActionBar().getTabCount());
		}
	}

	@Test
	public void tabsSwitchLimitCloseAndComeBackAfterANewStart() throws Exception {
		File[] pdfs = new File[6];
		for (int i = 0; i < pdfs.length; i++) {
			String name = "doc" + i;
			pdfs[i] = makePdf(name + ".pdf", name + " one", name + " two", name + " three");
		}
		ActivityController<iAnnotateActivity> controller = openInAnnotator(pdfs[0]);
		iAnnotateActivity activity = controller.get();
		// Opening doc1 to doc4 as well gives five tabs, with the last one opened selected.
		for (int i = 1; i < 5; i++) {
			open(controller, annotatorIntent(pdfs[i], ""));
		}
		assertEquals(Arrays.asList("doc0", "doc1", "doc2", "doc3", "doc4"), tabTitles(activity));
		assertEquals("doc4", selectedTitle(activity));

		open(controller, annotatorIntent(pdfs[5], ""));
		// A sixth file is refused with the max-tabs message formatted with 5, and no tab is added.
		assertEquals(k.getLocalizedString(activity, k.FS_maxTabsAlertMessage, 5), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(5, activity.getSupportActionBar().getTabCount());

		tapTab(activity, "doc1");
		assertEquals(pdfs[1].getPath(), activity.getCurrentDocument().getPdfFilePath());
		// Each tab keeps its own page: doc1 is left at index 1 and doc2 at 2, and both come back
		// after the restart below.
		new Command(k.FS_gotoPage, Integer.valueOf(1)).dispatch();
		tapTab(activity, "doc2");
		assertEquals(pdfs[2].getPath(), activity.getCurrentDocument().getPdfFilePath());
		new Command(k.FS_gotoPage, Integer.valueOf(2)).dispatch();
		settle();
		assertEquals(2, activity.getCurrentAnnotatingView().getCurrentPageIndex());

		// a note in doc3, then its close button: the note is written into the file, doc2 shows again
		tapTab(activity, "doc3");
		Text note = new Text();
		note.setPage(0);
		note.getRect().update(0.2f, 0.2f, 0.05f, 0.03f);
		note.setContents("remember");
		activity.getCurrentDocument().requestAddAnnotation(note, activity.getCurrentAnnotatingView());
		settle();
		// Index 3 is doc3 at this point. PDFBox then reads doc3.pdf to show the note went into the
		// PDF itself.
		activity.getSupportActionBar().getTabAt(3).getCustomView().findViewById(R.id.tab_close_button).performClick();
		settle();
		assertEquals(Arrays.asList("doc0", "doc1", "doc2", "doc4"), tabTitles(activity));
		assertEquals("doc2", selectedTitle(activity));
		try (PDDocument saved = Loader.loadPDF(pdfs[3])) {
			List<PDAnnotation> annots = saved.getPage(0).getAnnotations();
			assertEquals(1, annots.size());
			assertEquals("remember", annots.get(0).getContents());
		}

		// A full teardown and a new process; the intent names no file, so the tabs, the selection
		// and each tab's page must come back from what was saved.
		controller.pause().stop().destroy();
		AppTestSupport.newProcess();
		controller = Robolectric.buildActivity(iAnnotateActivity.class, new Intent(context(), iAnnotateActivity.class)).setup();
		settle();
		activity = controller.get();
		assertEquals(Arrays.asList("doc0", "doc1", "doc2", "doc4"), tabTitles(activity));
		assertEquals("doc2", selectedTitle(activity));
		assertEquals(2, activity.getCurrentAnnotatingView().getCurrentPageIndex());
		tapTab(activity, "doc1");
		assertEquals(1, activity.getCurrentAnnotatingView().getCurrentPageIndex());
	}

	@Test
	public void aLongTitleLeavesRoomForTheCloseButton() throws Exception {
		ActivityController<iAnnotateActivity> controller = openInAnnotator(makePdf("Dune survey of the western shore.pdf", "dunes"));
		open(controller, annotatorIntent(makePdf("Notes on the tidal flats and salt marshes.pdf", "flats"), ""));
		ActionBar bar = controller.get().getSupportActionBar();
		for (int i = 0; i < bar.getTabCount(); i++) {
			View tab = (View)bar.getTabAt(i).getCustomView().getParent();
			View close = tab.findViewById(R.id.tab_close_button);
			// getLocationInWindow fills [x, y], and only x is used. The close button needs a
			// positive width, and its right edge must not pass the tab's; for example, a tab at x
			// 100 and 300 wide passes a button ending at 390 but fails one ending at 410.
			int[] tabAt = new int[2], closeAt = new int[2];
			tab.getLocationInWindow(tabAt);
			close.getLocationInWindow(closeAt);
			assertTrue(close.getWidth() > 0 && closeAt[0] + close.getWidth() <= tabAt[0] + tab.getWidth());
		}
	}

	@Test
	public void aboutDialogAndHomeOpensTheLibrary() throws Exception {
		ActivityController<iAnnotateActivity> controller = openInAnnotator(makePdf("a.pdf", "alpha"));
		iAnnotateActivity activity = controller.get();
		assertTrue(shadowOf(activity).clickMenuItem(R.id.option_about));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The about dialog's message is the localized FS_version_string.
		assertEquals(k.getLocalizedString(activity, k.FS_version_string), message(about));

		assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(LibraryActivity.class.getName(), started.getComponent().getClassName());
		// The library is started with FS_titleiAnnotate.getKey() under the package-prefixed
		// launcher key, the same value the library puts on the intents it sends here.
		assertEquals(k.FS_titleiAnnotate.getKey(), started.getIntExtra(context().getPackageName() + k.FS_activityLauncher.toString(), -1));
	}

	@Test
	public void aSaveThatFailsPartWayIsDoneWholeByTheNextSave() throws Exception {
		SQLiteEngine engine = ((iAnnotateApplication)context()).getApplicationEngine();
		// A one-element array, so the anonymous subclass can see a flag the test changes later; a
		// captured local must be effectively final.
		boolean[] failing = {true};
		FontParameter failsFirst = new FontParameter() {
			@Override
			public boolean update(SQLiteEngine host) {
				// While the flag is set, update returns false without calling FontParameter's own
				// update; once it clears, the result is the superclass's.
				return !failing[0] && super.update(host);
			}
		};
		engine.addObject(failsFirst);
		FontParameter saved = new FontParameter();
		saved.setFamily("Serif");
		engine.addObject(saved);

		// The first save reports failure; once the flag clears, the next save returns true.
		assertFalse(engine.saveModel());
		failing[0] = false;
		assertTrue(engine.saveModel());
		// Flushing the cache makes objectForId load from the database, so reading "Serif" back
		// shows the second save wrote the object that was added alongside the failing one.
		engine.flushObjectCache();
		assertEquals("Serif", ((FontParameter)engine.objectForId(saved.getPersistedId())).getFamily());
	}
}
