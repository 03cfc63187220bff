/*
 * Checks the three email commands of the annotator's toolbox through the ACTION_SEND intents they
 * start, and when the two summary commands are enabled. toolboxButton opens the toolbox popup,
 * gathers its buttons by walking the popup's view tree, and picks a command's button by that
 * command's position among the commands tagged k.FS_mega. send clicks that button, takes the next
 * started activity and requires it to be ACTION_SEND. setUp calls AppTestSupport.newProcess()
 * before each test.
 */
package com.eldator.document;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TableRow;

import com.eldator.fixedStrings.k;
import com.eldator.iannotate.iAnnotateActivity;
import com.eldator.utils.dispatch.android.CommandLibrary;
import com.rendavan.iannotate.AppTestSupport;
import com.rendavan.iannotate.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EmailTest {
	@Before
	public void setUp() throws Exception {
		AppTestSupport.newProcess();
	}

	/** Opens the toolbox with the toolbar's last button; returns the toolbox's button for the command. */
	private static View toolboxButton(iAnnotateActivity a, k command) throws InterruptedException {
		// The toolbox is read back as the latest popup window, so it must be fetched right after
		// this click and settle, before anything else shows a popup.
		AppTestSupport.toolbarButton(a, 5).performClick();
		AppTestSupport.settle();
		PopupWindow toolbox = shadowOf((Application) AppTestSupport.context()).getLatestPopupWindow();
		List<View> buttons = new ArrayList<>();
		collectButtons(toolbox.getContentView(), buttons);
		// the toolbox lays out the toolbox commands in the library's order
		int i = 0;
		// The index counts only the commands returned by getCommandsWithTag(k.FS_mega); if the
		// popup holds fewer buttons than that list, buttons.get(i) throws
		// IndexOutOfBoundsException instead of failing with the message below.
		for (k c : CommandLibrary.getApplicationLibrary().getCommandsWithTag(k.FS_mega)) {
			if (c == command) return buttons.get(i);
			i++;
		}
		throw new AssertionError(command + " is not in the toolbox");
	}

	private static void collectButtons(View view, List<View> into) {
		// A cell is a FrameLayout whose parent is a TableRow, and its first child is the button;
		// the walk stops at the cell, so nested views are not counted. Other ViewGroups are
		// searched depth-first in child order, which keeps buttons in layout order.
		if (view instanceof FrameLayout && view.getParent() instanceof TableRow) {
			into.add(((ViewGroup) view).getChildAt(0));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectButtons(((ViewGroup) view).getChildAt(i), into);
		}
	}

	private static Intent send(iAnnotateActivity a, k command) throws InterruptedException {
		toolboxButton(a, command).performClick();
		AppTestSupport.settle();
		// getNextStartedActivity takes the intent off the shadow's queue, so each send sees only
		// what its own click started; if nothing started it returns null and getAction throws
		// NullPointerException.
		Intent sent = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		return sent;
	}

	@Test
	public void emailsThePdfTheAnnotationSummaryAndTheSummaryWithThePdf() throws Exception {
		File pdf = AppTestSupport.makeAnnotatedPdf("mail.pdf");
		iAnnotateActivity a = AppTestSupport.openInAnnotator(pdf).get();
		// Expected start of the summary for the fixture from makeAnnotatedPdf: one entry per
		// annotation, each followed by a blank line. Only the start is compared, so trailing text
		// may differ.
		String summary = "Page 1, Line (Blue)\n\nPage 2, Highlight (Yellow)\nMarked text: beta\n\n"
				+ "Page 3, Note (Red):\nRemember this\n\n";

		Intent mail = send(a, k.FS_email);
		assertEquals("mail.pdf", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(Uri.fromFile(pdf), mail.getParcelableExtra(Intent.EXTRA_STREAM));

		Intent summaryOnly = send(a, k.FS_emailAnnotSummary);
		assertEquals("Annotation summary for mail.pdf", summaryOnly.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(summaryOnly.getStringExtra(Intent.EXTRA_TEXT).startsWith(summary));
		// The summary-only mail carries no attachment.
		assertNull(summaryOnly.getParcelableExtra(Intent.EXTRA_STREAM));

		Intent withPdf = send(a, k.FS_emailAnnotSummaryWithPDF);
		// With the PDF attached, the body begins with the same text the summary-only mail uses as
		// its subject, then a blank line, then the summary.
		assertTrue(withPdf.getStringExtra(Intent.EXTRA_TEXT).startsWith("Annotation summary for mail.pdf\n\n" + summary));
		assertEquals(Uri.fromFile(pdf), withPdf.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void summaryCommandsEnabledOnlyOnceTheDocumentHasUserAnnotations() throws Exception {
		iAnnotateActivity a = AppTestSupport.openInAnnotator(AppTestSupport.makePdf("plain.pdf", "alpha one")).get();
		// Each toolboxButton call clicks the toolbar button again and looks the buttons up afresh,
		// so every check reads current state.
		assertTrue(toolboxButton(a, k.FS_email).isEnabled());
		assertFalse(toolboxButton(a, k.FS_emailAnnotSummary).isEnabled());
		assertFalse(toolboxButton(a, k.FS_emailAnnotSummaryWithPDF).isEnabled());
		AppTestSupport.addNote(a);
		assertTrue(toolboxButton(a, k.FS_emailAnnotSummary).isEnabled());
		assertTrue(toolboxButton(a, k.FS_emailAnnotSummaryWithPDF).isEnabled());
	}

	@Test
	public void summaryOfADocumentWithABookmarkListsItsAnnotations() throws Exception {
		iAnnotateActivity a = AppTestSupport.openInAnnotator(AppTestSupport.makeAnnotatedPdf("marked.pdf")).get();
		toolboxButton(a, k.FS_bookmark).performClick();
		AppTestSupport.settle();
		// Tapping the page content places the bookmark. The summary must still open with the Line
		// entry and then the Highlight entry, so no bookmark entry appears ahead of or between
		// them.
		AppTestSupport.tap(a.findViewById(R.id.fragment_content));
		// the bookmark sits in the annotation cache of the shown page, beside the ink stroke
		Intent summary = send(a, k.FS_emailAnnotSummary);
		assertTrue(summary.getStringExtra(Intent.EXTRA_TEXT).startsWith("Page 1, Line (Blue)\n\nPage 2, Highlight"));
	}
}
